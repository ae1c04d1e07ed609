/*
 * Lays out one fixed-size cell per template in a single row, but keeps child views only for the
 * cells near the visible part and recycles them as the row scrolls. setTemplates builds an Entry
 * for each template, which registers its image with the cache, and onMeasure makes the strip as
 * wide as the cell width times the template count. Layout, and scroll calls from the host, run
 * updateContent, which turns the visible rectangle into an index range and has moveStrip add or
 * drop views at either end of m_visibleStrip. Dropped views are reset and parked in m_spares, and
 * procureTemplateView reuses them before it inflates new ones. The selection is an index into
 * m_templates, changed by clicks or selectTemplate and reported to the SelectionListener. The cell
 * size is computed only by setWide, so setWide must run before the strip is laid out while
 * visible, because updateContent divides by the cell width.
 */
package com.cytefen.android.activity.newsheet;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytefen.android.R;
import com.cytefen.android.model.SheetTemplate;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ImageCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal strip of template views, meant to be hosted in a scrolling container.
 */
public final class TemplateStrip extends ViewGroup
{
    /**
     * One Entry per template, in display order; each attached view's tag is its index in this
     * list.
     */
    private final List<Entry> m_templates = new ArrayList<>();

    /**
     * Attached views ordered by ascending, contiguous index, so the first and last tags give the
     * shown range [first, last + 1).
     */
    private final List<TemplateView> m_visibleStrip = new LinkedList<>();
    /**
     * Detached views waiting for reuse; rebuild empties it because they were inflated for the
     * other layout size.
     */
    private final List<TemplateView> m_spares = new LinkedList<>();

    /**
     * Visible area in this view's own coordinates, filled by refreshVisibleRect.
     */
    private final Rect m_visibleRect = new Rect();
    private final Point m_globalOffset = new Point();

    private final View.OnClickListener m_itemOnClickListener = new ItemOnClickListener();

    private ImageCache m_imageCache;

    private SelectionListener m_selectionListener;

    /**
     * Index into m_templates; setTemplates resets it to 0, which is out of range when the list is
     * empty.
     */
    private int m_selectedIndex;

    /**
     * Cell size, measured from a probe view in calcEntrySize; zero until setWide has run.
     */
    private int m_entryHeight;
    private int m_entryWidth;
    /**
     * Picks the large layout, the large image URL of each Entry and the cache bitmap size.
     */
    private boolean m_useLargeImages;

    public TemplateStrip(Context context)
    {
        super(context);
    }

    public TemplateStrip(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    void setSelectionListener(SelectionListener selectionListener)
    {
        m_selectionListener = selectionListener;
    }

    void setWide(boolean wide)
    {
        rebuild(wide);
    }

    void setTemplates(Iterable<SheetTemplate> templates, ImageCache imageCache)
    {
        // Views go first so that no view keeps a tag pointing into the list that is about to be
        // replaced.
        clearVisibleStrip();
        m_templates.clear();

        if (templates != null)
        {
            for (SheetTemplate template : templates)
            {
                Entry entry = new Entry(template, imageCache, m_useLargeImages);
                m_templates.add(entry);
            }
        }

        m_imageCache = imageCache;
        // imageCache must be non-null even when templates is null; the bitmap size follows the
        // current large/small choice, the same pair rebuild passes.
        imageCache.cacheBitmaps(new Point(m_useLargeImages ? 755 : 130, m_useLargeImages ? 262 : 100));
        // Selection returns to the first template and the listener hears at once; with no
        // templates it receives null.
        m_selectedIndex = 0;
        notifySelected();

        requestLayout();
    }

    /**
     * Matches by identity, not equals; if the template is not in the list nothing changes and the
     * listener is not called.
     */
    void selectTemplate(final SheetTemplate template)
    {
        for (int i = 0; i < m_templates.size(); ++i)
        {
            Entry entry = m_templates.get(i);
            if (entry.template == template)
            {
                m_selectedIndex = i;
                // Only attached views need updating; views attached later get their state in
                // procureTemplateView.
                for (TemplateView view : m_visibleStrip)
                {
                    view.setSelected((Integer) view.getTag() == i);
                }
                // let the layouting happen first
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (m_selectionListener != null)
                        {
                            // Pixel span of the selected cell, e.g. index 4 with 200 px cells
                            // gives 800 to 1000.
                            m_selectionListener.centerRange(m_selectedIndex * m_entryWidth, (m_selectedIndex + 1) * m_entryWidth);
                        }
                    }
                });
                // Runs synchronously, before the posted centring.
                notifySelected();
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The specs are ignored; 12 templates of 200 px give 2400 px, so the host can scroll over
        // every cell though only a few views exist.
        setMeasuredDimension(m_templates.size() * m_entryWidth, m_entryHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // This may attach new views, which procureTemplateView already positions by index.
        updateContent();
        for (TemplateView view : m_visibleStrip)
        {
            // Re-applies each view's own bounds, because cells are placed by index, not from l, t,
            // r and b.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    /**
     * Turns the visible pixel span into cell indices widened by padding on both sides and clamped
     * to [0, size]; e.g. visible 0..1080 with 200 px cells gives padding max(5, 3) = 5 and range
     * [0, min(size, 10)). Nothing changes while no part of the strip is visible.
     */
    void updateContent()
    {
        if (refreshVisibleRect())
        {
            int visibleLeft = m_visibleRect.left;
            int visibleRight = m_visibleRect.right;

            // keep at least three extra items on each side of the visible area
            int padding = Math.max((visibleRight - visibleLeft) / m_entryWidth, 3);

            moveStrip(Math.max(0, visibleLeft / m_entryWidth - padding), Math.min(m_templates.size(), visibleRight / m_entryWidth + padding));
        }
    }

    /**
     * Inflates a throwaway view of the current layout and measures it unconstrained; it reads
     * m_useLargeImages, so that flag must be set first, as rebuild does.
     */
    private void calcEntrySize()
    {
        TemplateView probeView = inflateTemplateView();
        probeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        m_entryWidth = probeView.getMeasuredWidth();
        m_entryHeight = probeView.getMeasuredHeight();
    }

    /**
     * All views, spares included, are dropped because their layout no longer matches; each entry
     * re-registers its image for the new size, and centring is posted so it uses the new cell
     * width.
     */
    private void rebuild(boolean useLargeImages)
    {
        clearVisibleStrip();
        m_spares.clear();

        m_useLargeImages = useLargeImages;
        calcEntrySize();
        if (m_imageCache != null)
        {
            m_imageCache.cacheBitmaps(new Point(m_useLargeImages ? 755 : 130, m_useLargeImages ? 262 : 100));
        }

        for (Entry entry : m_templates)
        {
            // Each entry unloads its old image and registers the other size's URL.
            entry.setUseLargeImages(m_imageCache, m_useLargeImages);
        }

        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_selectionListener != null)
                {
                    m_selectionListener.centerRange(m_selectedIndex * m_entryWidth, (m_selectedIndex + 1) * m_entryWidth);
                }
            }
        });
    }

    private void clearVisibleStrip()
    {
        while (!m_visibleStrip.isEmpty())
        {
            // Removes from the front, recycling each view into m_spares.
            clearTemplateView(m_visibleStrip.remove(0));
        }
    }

    /**
     * Move visible strip from [currentStart, currentEnd) to [desiredStart, desiredEnd)
     *
     * @param desiredStart index of the first item in desired range
     * @param desiredEnd   index of the last+1 item in desired range
     */
    private void moveStrip(int desiredStart, int desiredEnd)
    {
        // With no views attached the current range is the empty [0, 0).
        int currentStart = 0;
        int currentEnd = 0;

        if (!m_visibleStrip.isEmpty())
        {
            TemplateView start = m_visibleStrip.get(0);
            TemplateView end = m_visibleStrip.get(m_visibleStrip.size() - 1);
            currentStart = (Integer) start.getTag();
            currentEnd = ((Integer) end.getTag()) + 1;
        }

        // check if complete replacement is required
        if (desiredStart > currentEnd || desiredEnd < currentStart)
        {
            // Disjoint ranges recycle every view and leave an empty range at desiredStart, so only
            // the append loop adds views. Adjacent ranges are not disjoint: current [0, 10) and
            // desired [10, 20) trim all ten from the front, then append 10..19.
            while (!m_visibleStrip.isEmpty())
            {
                clearTemplateView(m_visibleStrip.remove(0));
            }
            currentStart = currentEnd = desiredStart;
        }

        // Trims the front; current [2, 12) with desired [5, 15) removes views 2, 3 and 4 and sets
        // currentStart to 5.
        if (desiredStart > currentStart)
        {
            int difference = desiredStart - currentStart;
            for (int i = 0; i < difference; i++)
            {
                clearTemplateView(m_visibleStrip.remove(0));
            }
            currentStart += difference;
        }

        // Trims the back the same way, keeping the list contiguous.
        if (desiredEnd < currentEnd)
        {
            int difference = currentEnd - desiredEnd;
            for (int i = 0; i < difference; i++)
            {
                clearTemplateView(m_visibleStrip.remove(m_visibleStrip.size() - 1));
            }
            currentEnd -= difference;
        }

        if (currentStart > desiredStart)
        {
            // Walks downward and inserts at the front, so the list stays ascending: index i - 1 is
            // added for each i from currentStart down to desiredStart + 1.
            for (int i = currentStart; i > desiredStart; --i)
            {
                TemplateView view = procureTemplateView(i - 1);
                m_visibleStrip.add(0, view);
            }
        }

        if (currentEnd < desiredEnd)
        {
            // Appends indices currentEnd to desiredEnd - 1 in order.
            for (int i = currentEnd; i < desiredEnd; ++i)
            {
                TemplateView view = procureTemplateView(i);
                m_visibleStrip.add(view);
            }
        }
    }

    /**
     * Detaches and resets the view so a reused one shows no old name, image or selection;
     * setTemplate with a null image releases its cache callback, and the null tag marks it unbound
     * for setCurrentItem.
     */
    private void clearTemplateView(TemplateView view)
    {
        removeView(view);
        view.setSelected(false);
        view.setTemplate(null, null, m_useLargeImages);
        view.setTag(null);

        m_spares.add(view);
    }

    /**
     * Takes a spare when one exists; only new views need the click listener, since spares keep
     * theirs. The view is bound, tagged and given its selection, measured at exactly the cell
     * width and at most the strip height, attached, then placed at index × cell width.
     */
    private TemplateView procureTemplateView(int index)
    {
        TemplateView result;
        if (!m_spares.isEmpty())
        {
            result = m_spares.remove(0);
        }
        else
        {
            result = inflateTemplateView();
            result.setOnClickListener(m_itemOnClickListener);
        }
        Entry entry = m_templates.get(index);
        result.setTemplate(entry.template, entry.image, m_useLargeImages);
        result.setTag(index);
        result.setSelected(index == m_selectedIndex);
        result.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, m_entryWidth), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        addView(result, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int templateLeft = getLeftFromPosition(index);
        result.layout(templateLeft, 0, templateLeft + m_entryWidth, getHeight());
        return result;
    }

    private int getLeftFromPosition(int index)
    {
        return index * m_entryWidth;
    }

    /**
     * Views with a null tag are recycled ones and are ignored; clicking the already selected cell
     * only notifies again.
     */
    private void setCurrentItem(TemplateView templateView)
    {
        Integer index = (Integer) templateView.getTag();
        if (index == null)
        {
            return;
        }
        if (index != m_selectedIndex)
        {
            TemplateView start = m_visibleStrip.get(0);
            TemplateView end = m_visibleStrip.get(m_visibleStrip.size() - 1);
            int currentStart = (Integer) start.getTag();
            int currentEnd = ((Integer) end.getTag()) + 1;

            if (m_selectedIndex >= currentStart && m_selectedIndex < currentEnd)
            {
                // The offset into m_visibleStrip depends on the list being contiguous and
                // ascending; shown range [3, 9) with old selection 5 gives element 2. An old
                // selection outside that range has no view to clear.
                View oldSelected = m_visibleStrip.get(m_selectedIndex - currentStart);
                oldSelected.setSelected(false);
            }

            m_selectedIndex = index;
            templateView.setSelected(true);

            if (m_selectionListener != null)
            {
                // Uses the clicked view's actual bounds rather than index arithmetic.
                m_selectionListener.centerRange(templateView.getLeft(), templateView.getRight());
            }
        }

        notifySelected();
    }

    private void notifySelected()
    {
        if (m_selectionListener != null)
        {
            SheetTemplate template = null;
            // Guards the empty list, where the index 0 from setTemplates is out of range, so the
            // listener gets null.
            if (m_selectedIndex < m_templates.size())
            {
                Entry selectedEntry = m_templates.get(m_selectedIndex);
                template = selectedEntry.template;
            }
            m_selectionListener.onTemplateSelected(template);
        }
    }

    /**
     * getGlobalVisibleRect gives the rectangle in global coordinates plus this view's global
     * origin; subtracting the origin makes it local, as the index arithmetic needs. Returns false
     * when nothing is visible.
     */
    private boolean refreshVisibleRect()
    {
        boolean visible = getGlobalVisibleRect(m_visibleRect, m_globalOffset);
        m_visibleRect.offset(-m_globalOffset.x, -m_globalOffset.y);
        return visible;
    }

    private TemplateView inflateTemplateView()
    {
        Context context = getContext();
        Assume.notNull(context);
        // The layout follows m_useLargeImages; this view is passed as parent for layout params,
        // but the result is not attached.
        return (TemplateView) LayoutInflater.from(context).inflate(m_useLargeImages ? R.layout.view_sheet_template_large : R.layout.view_sheet_template, this, false);
    }

    /**
     * A template paired with its cache registration for the current image size; whichever view
     * shows the template gets this image.
     */
    private static final class Entry
    {
        private final SheetTemplate template;

        private ImageCache.Image image;

        Entry(SheetTemplate template, ImageCache imageCache, boolean useLargeImages)
        {
            this.template = template;
            setUseLargeImages(imageCache, useLargeImages);
        }

        /**
         * Unloads the previous image, then registers the URL for the new size under an id built
         * from the template id, e.g. id 42 becomes "42" or "42_large", so both sizes stay separate
         * cache entries. With no URL the image is null and TemplateView shows a built-in blank
         * thumbnail.
         */
        void setUseLargeImages(ImageCache imageCache, boolean useLargeImages)
        {
            if (image != null)
            {
                image.unloadFromMemory();
            }
            String imageUrl = useLargeImages ? template.getLargeImage() : template.getImage();
            if (imageUrl != null)
            {
                Uri imageUri = Uri.parse(imageUrl);
                String imageId = Long.toString(template.getId()) + (useLargeImages ? "_large" : "");
                image = imageCache.registerImage(imageId, imageUri);
            }
            else
            {
                image = null;
            }
        }
    }

    private final class ItemOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            setCurrentItem((TemplateView) view);
        }
    }

    /**
     * centerRange receives pixel bounds in the strip's coordinates; onTemplateSelected may receive
     * null.
     */
    interface SelectionListener
    {
        void centerRange(int left, int right);

        void onTemplateSelected(SheetTemplate template);
    }
}
