/*
 * Shows one template cell with a caption, a thumbnail and a selected look. setTemplate binds a
 * name and a cache image; when the image changes, it detaches the old image's callback, clears the
 * thumbnail and unloads it before attaching a callback to the new one and asking the cache to load
 * it. The callback swaps the drawable in or out as the image loads, unloads or fails. Templates
 * without an image get a built-in blank drawable, chosen by comparing the name with string
 * resources. The child views are looked up in onFinishInflate, so the view must come from a layout
 * containing template_image and template_title.
 */
package com.cytefen.android.activity.newsheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.SheetTemplate;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ImageCache;

public class TemplateView extends LinearLayout
{
    private Drawable m_nonNullBroder;
    private ImageView m_thumbnail;
    private TextView m_caption;
    private ImageCache.Image m_cachedImage;

    public TemplateView(Context context)
    {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The framework calls this when setSelected changes: the thumbnail takes the selected state,
     * the caption turns bold and the background is tinted.
     */
    @Override
    public void dispatchSetSelected(boolean selected)
    {
        m_thumbnail.setSelected(selected);
        m_caption.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        Resources resources = getResources();
        Assume.notNull(resources);
        setBackgroundColor(selected ? resources.getColor(R.color.impact_blue_opacity_12) : Color.TRANSPARENT);
    }

    void setTemplate(SheetTemplate template, ImageCache.Image image, boolean useLargeImage)
    {
        m_caption.setText(template != null ? template.getName() : null);

        // dont change image if it's same
        if (m_cachedImage != image)
        {
            if (m_cachedImage != null)
            {
                // The callback goes first so the old image's callbacks no longer reach this view
                // once it shows another template.
                m_cachedImage.setLoadCallback(null);
                m_thumbnail.setImageDrawable(null);
                m_thumbnail.setBackgroundDrawable(m_nonNullBroder);
                m_cachedImage.unloadFromMemory();
            }
            m_cachedImage = image;
            if (m_cachedImage != null)
            {
                initCachedImage();
            }
        }

        // for Blank sheets that doesn't have image data need to set blank project or sheet template
        if (m_cachedImage == null && template != null)
        {
            // Blank drawables are shown without the border background, unlike cached images.
            initBlankImage(template.getName(), useLargeImage);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_thumbnail = (ImageView) findViewById(R.id.template_image);
        m_caption = (TextView) findViewById(R.id.template_title);
        Resources resources = getResources();
        Assume.notNull(resources);
        m_nonNullBroder = resources.getDrawable(R.drawable.bg_sheet_template_border);
    }

    /**
     * The callback is set before loadInMemory so a finished load is reported; the drawable is also
     * checked directly afterwards, for an image already in memory. onLoaded requests layout
     * because the new drawable may change the cell's size, and a failure is reported to metrics
     * and leaves an empty bordered thumbnail.
     */
    private void initCachedImage()
    {
        m_cachedImage.setLoadCallback(new ImageCache.LoadCallback()
        {
            @Override
            public void onLoaded()
            {
                setThumbnail(m_cachedImage.getDrawable(), m_nonNullBroder);
                requestLayout();
            }

            @Override
            public void onUnloaded()
            {
                setThumbnail(null, m_nonNullBroder);
            }

            @Override
            public void onLoadFailure(Exception e)
            {
                AppController.getInstance().getMetricsReporter().reportException(e, false, "failed to load image");
                setThumbnail(null, m_nonNullBroder);
            }

        });
        m_cachedImage.loadInMemory();
        if (m_cachedImage.getDrawable() != null)
        {
            setThumbnail(m_cachedImage.getDrawable(), m_nonNullBroder);
        }
    }

    /**
     * Compares the name with three string resources, so it follows the current locale's strings; a
     * name equal to create_sheet_blank_project_name gets the project drawable. With no resources,
     * no thumbnail is set.
     */
    private void initBlankImage(String name, boolean useLargeImage)
    {
        Resources resources = getResources();
        if (resources == null)
        {
            return;
        }

        if (name.equals(resources.getString(R.string.create_sheet_blank_sheet_name)))
        {
            setThumbnail(resources.getDrawable(useLargeImage ? R.drawable.blank_sheet_large : R.drawable.blank_sheet_small), null);
        }
        else if (name.equals(resources.getString(R.string.create_sheet_blank_project_name)))
        {
            setThumbnail(resources.getDrawable(useLargeImage ? R.drawable.blank_project_sheet_large : R.drawable.blank_project_sheet_small), null);
        }
        else if (name.equals(resources.getString(R.string.create_sheet_blank_task_list_name)))
        {
            setThumbnail(resources.getDrawable(useLargeImage ? R.drawable.blank_task_list_sheet_large : R.drawable.blank_task_list_sheet_small), null);
        }
        else
        {
            // template with unknown name, fall back to the plain blank sheet image
            Logger.e("Unknown blank sheet name %s", name);
            setThumbnail(resources.getDrawable(useLargeImage ? R.drawable.blank_sheet_large : R.drawable.blank_sheet_small), null);
        }
    }

    /**
     * Image and background are set together: cached images pass the border, blank drawables pass
     * null.
     */
    private void setThumbnail(Drawable image, Drawable background)
    {
        m_thumbnail.setImageDrawable(image);
        m_thumbnail.setBackgroundDrawable(background);
    }
}
