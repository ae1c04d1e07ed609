/*
 * Gathers the theme-dependent resources, caches and settings that cell and widget drawing code
 * reads through the CellDisplayContext interface. The constructor resolves everything once from a
 * Context: scaled dimensions, the device-to-server font ratio, colors, message bitmaps, HTML
 * templates read from assets and the error text appearance. Paint pools come from one shared
 * CellPaintCache, and style lookups go through one CellStyleManager owned by this instance. Two
 * flags, image fetching and mobile style, stay mutable through package-private setters, while
 * DisplayDataAccessor exposes the widget sizing values outside the package.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.celldisplay.CellPaintCache;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.DashboardHyperlink;
import com.cytefen.android.model.ReportHyperlink;
import com.cytefen.android.model.SheetHyperlink;
import com.cytefen.android.model.StringHyperlink;
import com.cytefen.android.model.cellimage.BitmapCache;
import com.cytefen.android.model.widgets.ShortcutWidget;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.util.CellDrawUtil;
import com.cytefen.android.util.FileTypeLookup;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.util.StreamUtil;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.FormatDefinitionsBuilder;

import gnu.trove.map.TIntObjectMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One instance holds one shared paint cache, text wrapper and style manager, so callers that need
 * consistent styles and pooled paints should reuse it rather than build new ones.
 */
public final class DisplayData implements CellDisplayContext {
    private final Resources.Theme m_theme;
    private final Resources m_resources;
    private final int m_widgetMinColumnUnitWidth;
    /**
     * Fixed at 1.0 in the constructor; DisplayDataAccessor divides the minimum column unit width
     * by it, so a row height unit currently equals a column width unit.
     */
    final double widgetAspectRatio;
    private final float m_deviceToServerFontSizeRatio;
    private final CellPaintCache m_cache;
    private final TextWrapper m_wrapper;
    private final TIntObjectMap<Bitmap> m_messageBitmaps;
    private final BitmapCache m_bitmapCache;
    private final int m_imageLoadingBackgroundColor;
    private final int m_imageErrorBackgroundColor;
    private final int m_imageMaxHeight;
    /**
     * Starts true and is changed only through setCanFetchImage, then reported by canFetchImage().
     */
    private boolean m_canFetchImage;
    final String richTextTemplate;
    final String embeddedTemplate;
    /**
     * Left at the Java default of false until setUseMobileStyle is called.
     */
    private boolean m_useMobileStyle;
    final int expandButtonImageSize;
    final int expandButtonImageMinSize;
    final int errorTextAppearanceResourceId;
    final float errorTextFontSize;

    private final CellStyleManager m_cellStyleManager;
    private final int m_profileImageOriginalSize;

    /**
     * Uses the context's own theme and resources, so both constructors produce the same values for
     * an ordinary Context.
     */
    public DisplayData(Context context, BitmapCache bitmapCache) {
        this(context.getTheme(), context.getResources(), context, bitmapCache);
    }

    public DisplayData(Resources.Theme theme, Resources resources, Context context, BitmapCache bitmapCache) {
        m_theme = theme;
        m_resources = resources;

        m_cache = new CellPaintCache();
        m_messageBitmaps = CellDrawUtil.loadMessageBitmaps(resources);
        m_wrapper = new TextWrapper();
        // The pixel dimension grows with the user's system font scale and is then truncated to
        // int; for example, 45 px at a scale of 1.15 gives 51.75, stored as 51.
        m_widgetMinColumnUnitWidth = (int)(resources.getDimensionPixelSize(R.dimen.widget_min_column_unit_width) * FontUtil.getSystemFontScale(resources));

        // Computed once from textAppearanceSmall; mapServerFontSize and
        // getDeviceToServerFontSizeRatio both reuse this stored ratio.
        m_deviceToServerFontSizeRatio = FontUtil.getDeviceToServerFontRatio(theme, resources, android.R.attr.textAppearanceSmall);

        m_bitmapCache = bitmapCache;

        m_imageLoadingBackgroundColor = ContextCompat.getColor(context, R.color.image_loading_color);
        m_imageErrorBackgroundColor = ContextCompat.getColor(context, R.color.sm_lightergray);
        m_imageMaxHeight = resources.getDimensionPixelSize(R.dimen.widget_image_maximum_height);

        // can fetch image by default.
        m_canFetchImage = true;
        widgetAspectRatio = 1.0;

        // Each template is read fully into memory here; if an asset cannot be opened or read, the
        // field holds an empty string instead of failing construction.
        richTextTemplate = getStringFromAsset(context, "dashboard_richtext_template.html");
        embeddedTemplate = getStringFromAsset(context, "dashboard_embedded_template.html");

        expandButtonImageSize = resources.getDimensionPixelSize(R.dimen.widget_expand_button_size);
        expandButtonImageMinSize = resources.getDimensionPixelSize(R.dimen.widget_expand_button_min_size);

        TypedValue attributeValue = new TypedValue();
        // Resolves against the context's theme, following references so resourceId points at the
        // text appearance style itself.
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, attributeValue, true);
        errorTextAppearanceResourceId = attributeValue.resourceId;

        int textSize = FontUtil.getTextSizeFromTextAppearanceStyle(context.getTheme(), android.R.attr.textAppearanceSmall);
        // fall back to the default font size when the text appearance has no size
        errorTextFontSize = (textSize < 0) ? FormatDefinitionsBuilder.getDefaultFontSize() : Float.valueOf(textSize);

        m_cellStyleManager = new CellStyleManager();

        m_profileImageOriginalSize = resources.getInteger(R.integer.profile_image_original_size);
    }

    @Override
    public TextWrapper getTextWrapper() {
        return m_wrapper;
    }

    @Override
    public float mapServerFontSize(float serverFontSize) {
        return FontUtil.mapServerFontSize(m_resources, serverFontSize, m_deviceToServerFontSizeRatio);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellTextPaintPool(CellStyleManager.Style style) {
        // Maps the server typeface name and font style to a device Typeface, then asks the cache
        // for the pool matching that typeface together with the style's color, decorations and
        // left alignment.
        Typeface typeface = FontUtil.getTypeface(m_resources, style.getServerTypeface(), style.getFontStyle());
        return m_cache.getTextPaintPool(typeface, style.getTextColor(), style.getFontStyle(), style.isUnderlineText(), style.isStrikethroughText(), Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellLinkPaintPool(CellStyleManager.Style style, int linkColor) {
        Typeface typeface = FontUtil.getTypeface(m_resources, style.getServerTypeface(), style.getFontStyle());
        // Link text ignores the style's own color and decorations: it always uses the given link
        // color, is always underlined and is never struck through.
        return m_cache.getTextPaintPool(typeface, linkColor, style.getFontStyle(), /*underline*/ true, /*strikethrough*/ false, Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellTextPaintPool(String fontFamily, CellStyleManager.Style style) {
        // These overloads build the Typeface directly from a family name and skip FontUtil's
        // server typeface mapping; everything else matches the style-only versions.
        Typeface typeface = Typeface.create(fontFamily, style.getFontStyle());
        return m_cache.getTextPaintPool(typeface, style.getTextColor(), style.getFontStyle(), style.isUnderlineText(), style.isStrikethroughText(), Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellLinkPaintPool(String fontFamily, CellStyleManager.Style style, int linkColor) {
        Typeface typeface = Typeface.create(fontFamily, style.getFontStyle());
        return m_cache.getTextPaintPool(typeface, linkColor, style.getFontStyle(), /*underline*/ true, /*strikethrough*/ false, Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellAvatarPaintPool() {
        // Avatar text is always bold sans-serif in the theme's white_fore color and centered,
        // unlike cell text, which is left-aligned.
        Typeface typeface = FontUtil.getTypeface(m_resources, "sans-serif", Typeface.BOLD);
        int color = ResourcesCompat.getColor(m_resources, R.color.white_fore, m_theme);
        return m_cache.getTextPaintPool(typeface, color, Typeface.BOLD, /*underline*/ false, /*strikethrough*/ false, Paint.Align.CENTER);
    }

    @Override
    public Bitmap getMessageBitmap(DisplayValue.Message message) {
        // Looks bitmaps up by enum ordinal, so the keys must match the ordinals used when
        // CellDrawUtil.loadMessageBitmaps built the map; a message with no entry yields null.
        return m_messageBitmaps.get(message.ordinal());
    }

    @Override
    public float getDeviceToServerFontSizeRatio() {
        return m_deviceToServerFontSizeRatio;
    }

    @Override
    public BitmapCache getBitmapCache() {
        return m_bitmapCache;
    }

    @Override
    public boolean canFetchImage() {
        return m_canFetchImage;
    }

    @Override
    public int getImageLoadingBackgroundColor() {
        return m_imageLoadingBackgroundColor;
    }

    @Override
    public int getImageErrorBackgroundColor() {
        return m_imageErrorBackgroundColor;
    }

    @Override
    public int getImageMaxHeight() {
        return m_imageMaxHeight;
    }

    @Override
    public boolean shouldUseMobileStyle() {
        return m_useMobileStyle;
    }

    @Override
    public CellStyleManager.Style obtainStyle(CellStyleManager.Style serverStyles, int conditionalFormatStyle, int rowOverrideStyle) {
        // Combines the server style with the conditional-format and row-override style codes
        // through this instance's single style manager.
        return m_cellStyleManager.obtainStyle(serverStyles, conditionalFormatStyle, rowOverrideStyle);
    }

    @Override
    public CellStyleManager.Style.Builder getStyleBuilder() {
        return m_cellStyleManager.getBuilder();
    }

    @Override
    public int getProfileImageOriginalSize() {
        return m_profileImageOriginalSize;
    }

    /*package*/ int getWidgetMinColumnUnitWidth() {
        return m_widgetMinColumnUnitWidth;
    }

    /**
     * Copies the whole asset into a byte buffer and decodes it as UTF-8; an IOException at any
     * step returns an empty string, and both streams are closed in finally whether or not the read
     * succeeded.
     */
    private String getStringFromAsset(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();
        InputStream stream = null;
        ByteArrayOutputStream output = null;
        try {
            stream = assetManager.open(assetName);
            output = new ByteArrayOutputStream();
            StreamUtil.copyStreams(stream, output);
            return output.toString("utf-8");
        } catch (IOException e) {
            // fall through
        } finally {
            StreamUtil.closeStreamIgnoreIOException(stream);
            StreamUtil.closeStreamIgnoreIOException(output);
        }
        return "";
    }

    /**
     * Items without a hyperlink get an icon chosen from their MIME type and attachment type; items
     * with a link get an icon chosen by the link's kind.
     */
    Drawable getIcon(final ShortcutWidget.DataItem item) {
        CellHyperlink link = item.getHyperlink();
        if (link == null) {
            return FileTypeLookup.getFileIcon(m_theme, m_resources, item.getMimeType(), item.getAttachmentType());
        }

        // A local holder object lets the anonymous visitor pass its result back, since it cannot
        // assign to a local variable of the enclosing method.
        class Holder {
            Drawable icon;
        }
        final Holder result = new Holder();

        link.accept(new CellHyperlink.Visitor() {
            @Override public void visit(SheetHyperlink sheetHyperlink) {
                result.icon = ResourcesCompat.getDrawable(m_resources, R.drawable.ic_link_sheet, m_theme);
            }

            @Override public void visit(ReportHyperlink reportHyperlink) {
                result.icon = ResourcesCompat.getDrawable(m_resources, R.drawable.ic_link_report, m_theme);
            }

            @Override public void visit(DashboardHyperlink dashboardHyperlink) {
                result.icon = ResourcesCompat.getDrawable(m_resources, R.drawable.ic_link_dashboard, m_theme);
            }

            // String hyperlinks get no link icon of their own and fall back to the same file-type
            // icon used for items with no link.
            @Override public void visit(StringHyperlink stringHyperlink) {
                result.icon = FileTypeLookup.getFileIcon(m_theme, m_resources, item.getMimeType(), item.getAttachmentType());
            }
        });
        // Returns whatever the visit method that matched the link's type stored.
        return result.icon;
    }

    void setCanFetchImage(boolean canFetch) {
        m_canFetchImage = canFetch;
    }

    void setUseMobileStyle(boolean useMobileStyle) {
        m_useMobileStyle = useMobileStyle;
    }
}
