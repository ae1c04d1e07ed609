/*
 * Gathers, from an Android theme, resources and context, the data that cell drawing needs: text
 * paint pools, message bitmaps, the device-to-server font size ratio, image colours and sizes,
 * HTML templates read from assets, and cell styles. Almost every field is final and set once in
 * the constructor; only m_canFetchImage and m_useMobileStyle change later, through their setters,
 * and their getters return the current value. Each paint pool method first resolves a Typeface,
 * then asks the shared CellPaintCache for a pool keyed by typeface, colour, font style, underline,
 * strikethrough and alignment.
 */
package com.cytefen.android.cellview;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.DashboardHyperlink;
import com.cytefen.android.model.ReportHyperlink;
import com.cytefen.android.model.SheetHyperlink;
import com.cytefen.android.model.StringHyperlink;
import com.cytefen.android.model.widgets.ShortcutWidget;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.util.StreamUtil;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.android.ux.celldraw.CellPaintCache;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.CellStyleManager.Style;
import com.cytefen.android.ux.util.FileTypeIconLookup;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.TextStyle;

import gnu.trove.map.TIntObjectMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains skinnable data used for drawing cells.
 */
@SuppressWarnings("ConstantConditions")
final public class DisplayData implements CellDisplayContext {

    public final Resources.Theme m_theme;
    public final Resources m_resources;
    public final CellPaintCache m_cache;
    /**
     * Keyed by the ordinal of DisplayValue.Message, which is how getMessageBitmap looks entries
     * up.
     */
    public final TIntObjectMap<Bitmap> m_messageBitmaps;
    public final TextWrapper m_wrapper;
    public final int m_widgetMinColumnUnitWidth;
    /**
     * Computed once in the constructor; mapServerFontSize and getDeviceToServerFontSizeRatio both
     * read this stored value.
     */
    public final float m_deviceToServerFontSizeRatio;
    public final BitmapCache m_bitmapCache;
    public final int m_imageLoadingBackgroundColor;
    public final int m_imageErrorBackgroundColor;
    public final int m_imageMaxHeight;
    /**
     * Not assigned in the constructor, so it starts as false until setUseMobileStyle is called.
     */
    public boolean m_useMobileStyle;
    /**
     * Starts as true in the constructor and can be turned off with setCanFetchImage.
     */
    public boolean m_canFetchImage;

    /**
     * Holds the full text of an asset file, or an empty string if getStringFromAsset could not
     * read it.
     */
    public final String richTextTemplate;
    public final String embeddedTemplate;

    public final double widgetAspectRatio;
    public final CellStyleManager m_cellStyleManager;
    public final int m_profileImageOriginalSize;

    public final int expandButtonImageSize;
    public final int expandButtonImageMinSize;
    public final @StyleRes int errorTextAppearanceResourceId;
    public final float errorTextFontSize;

    public DisplayData(Context context, BitmapCache bitmapCache) {
        // Takes the theme and resources from the context itself.
        this(context.getTheme(), context.getResources(), context, bitmapCache);
    }

    public DisplayData(Resources.Theme theme, Resources resources, Context context, BitmapCache bitmapCache) {
        m_theme = theme;
        m_resources = resources;
        m_cache = new CellPaintCache();
        m_messageBitmaps = CellDrawUtil.loadMessageBitmaps(resources);
        m_wrapper = new TextWrapper();
        // The pixel size is scaled by the system font scale, and the int cast truncates: 90 px at
        // scale 1.15 gives 103.5, stored as 103.
        m_widgetMinColumnUnitWidth = (int) (resources.getDimensionPixelSize(
                R.dimen.widget_min_column_unit_width) * FontUtil.getSystemFontScale(resources));

        // mapping server sizes to device sizes
        final int defaultSmallTextAppearanceStyle = android.R.attr.textAppearanceSmall;
        // Derived from the small text appearance, so font mapping follows the platform's small
        // text size.
        m_deviceToServerFontSizeRatio = FontUtil.getDeviceToServerFontRatio(
                theme, resources, defaultSmallTextAppearanceStyle);

        m_bitmapCache = bitmapCache;
        m_imageLoadingBackgroundColor = ContextCompat.getColor(context, R.color.cellview_image_loading_color);
        m_imageErrorBackgroundColor = ContextCompat.getColor(context, R.color.sm_lightergray);
        m_imageMaxHeight = resources.getDimensionPixelSize(R.dimen.widget_image_maximum_height);
        m_canFetchImage = true;

        widgetAspectRatio = 1.0;

        // Both templates are read synchronously while the object is being built.
        richTextTemplate = getStringFromAsset(context, "dashboard_richtext_template.html");
        embeddedTemplate = getStringFromAsset(context, "dashboard_embedded_template.html");

        expandButtonImageSize = resources.getDimensionPixelSize(R.dimen.widget_expand_button_size);
        expandButtonImageMinSize = resources.getDimensionPixelSize(R.dimen.widget_expand_button_min_size);

        TypedValue typedValue = new TypedValue();
        // Resolved against the context's theme, not the theme parameter.
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, typedValue, true);
        errorTextAppearanceResourceId = typedValue.resourceId;
        int textSize = FontUtil.getTextSizeFromTextAppearanceStyle(
                context.getTheme(), android.R.attr.textAppearanceSmall);
        // A negative size means the appearance gave no usable size, so the format default is used;
        // for example, -1 falls back to FormatDefinitionsBuilder.getDefaultFontSize().
        errorTextFontSize = textSize < 0 ? FormatDefinitionsBuilder.getDefaultFontSize() : textSize;

        m_cellStyleManager = new CellStyleManager();
        m_profileImageOriginalSize = m_resources.getInteger(R.integer.cellview_profile_image_original_size);
    }

    // Implementation for CellDisplayContext

    @Override
    public TextWrapper getTextWrapper() {
        return m_wrapper;
    }

    @Override
    public float mapServerFontSize(float fontSize) {
        return FontUtil.mapServerFontSize(m_resources, fontSize, m_deviceToServerFontSizeRatio);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellTextPaintPool(Style style) {
        // The server typeface name and the style's font style are mapped to a device Typeface by
        // FontUtil.
        final TextStyle.Typeface typefaceName = style.getServerTypeface();

        Typeface typeface = FontUtil.getTypeface(m_resources, typefaceName, style.getFontStyle());
        int color = style.getTextColor();
        boolean underline = style.isUnderlineText();
        boolean strikeThrough = style.isStrikethroughText();

        // Because the cache key includes every attribute passed here, styles that agree on all of
        // them share one pool.
        return m_cache.getTextPaintPool(typeface, color, style.getFontStyle(),
                underline, strikeThrough, Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellTextPaintPool(String fontFamily, Style style) {
        // Looks the font up by family name, applying the style's font style, instead of using the
        // server typeface.
        Typeface typeface = Typeface.create(fontFamily, style.getFontStyle());
        int color = style.getTextColor();
        boolean underline = style.isUnderlineText();
        boolean strikeThrough = style.isStrikethroughText();

        return m_cache.getTextPaintPool(typeface, color, style.getFontStyle(),
                underline, strikeThrough, Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellLinkPaintPool(Style style, int linkColor) {
        final TextStyle.Typeface typefaceName = style.getServerTypeface();

        Typeface typeface = FontUtil.getTypeface(m_resources, typefaceName, style.getFontStyle());
        // Links always draw underlined and never struck through, and use linkColor in place of the
        // style's text colour.
        return m_cache.getTextPaintPool(typeface, linkColor, style.getFontStyle(),
                true, false, Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellLinkPaintPool(String fontFamily, Style style, int linkColor) {
        // Same as the other link pool, but with the typeface built from the given font family.
        Typeface typeface = Typeface.create(fontFamily, style.getFontStyle());
        return m_cache.getTextPaintPool(typeface, linkColor, style.getFontStyle(),
                true, false, Paint.Align.LEFT);
    }

    @Override
    public ObjectPool<SizedTextPaint> getCellAvatarPaintPool() {
        // Avatar text is bold sans-serif, white from the theme, and centred, unlike the
        // left-aligned cell text pools.
        Typeface typeface = FontUtil.getTypeface(m_resources, "sans-serif", Typeface.BOLD);
        int color = ResourcesCompat.getColor(m_resources, R.color.white_fore, m_theme);
        return m_cache.getTextPaintPool(typeface, color, Typeface.BOLD, false, false, Paint.Align.CENTER);
    }

    @Override
    public Bitmap getMessageBitmap(DisplayValue.Message message) {
        // A null message gives null; otherwise the result is whatever the map holds for that
        // ordinal.
        if (message != null) {
            return m_messageBitmaps.get(message.ordinal());
        }
        return null;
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
    public Style obtainStyle(Style baseStyle, int styleOverride, int displayOverride) {
        return m_cellStyleManager.obtainStyle(baseStyle, styleOverride, displayOverride);
    }

    @Override
    public Style.Builder getStyleBuilder() {
        return m_cellStyleManager.getBuilder();
    }

    @Override
    public int getProfileImageOriginalSize() {
        return m_profileImageOriginalSize;
    }

    // End CellDisplayContext implementation

    /**
     * Returns the minimum column width in pixels required for unit display for dashboard widgets.
     */
    public int getWidgetMinColumnUnitWidth() {
        return m_widgetMinColumnUnitWidth;
    }

    /**
     * Reads the whole asset into memory and decodes it as UTF-8; on an IOException the exception
     * is dropped and an empty string is returned.
     */
    public final String getStringFromAsset(Context context, String filename) {
        AssetManager assets = context.getAssets();
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = assets.open(filename);

            out = new ByteArrayOutputStream();
            StreamUtil.copyStreams(in, out);
            return new String(out.toByteArray(), "utf-8");
        } catch (IOException e) {
            // ignore
        } finally {
            // Closing happens in finally, so both streams are closed whether reading succeeds or
            // fails.
            StreamUtil.closeStreamIgnoreIOException(in);
            StreamUtil.closeStreamIgnoreIOException(out);
        }
        return "";
    }

    /**
     * Picks the icon for a shortcut item: with no hyperlink, the icon comes from the item's MIME
     * type and attachment type.
     */
    public Drawable getIcon(final ShortcutWidget.DataItem item) {
        CellHyperlink link = item.getHyperlink();
        if (link == null) {
            return FileTypeIconLookup.INSTANCE.getFileIcon(
                    m_theme, m_resources, item.getMimeType(), item.getAttachmentType());
        }

        // The visitor stores the chosen drawable in its icon field, which is read back from the
        // object that accept returns.
        return link.accept(new CellHyperlink.Visitor() {
            public Drawable icon;

            @Override
            public void visit(SheetHyperlink sheetHyperlink) {
                // Sheet, report and dashboard links each map to a fixed drawable, themed with
                // m_theme.
                icon = ResourcesCompat.getDrawable(m_resources, R.drawable.ic_sheet_ursa, m_theme);
            }

            @Override
            public void visit(ReportHyperlink reportHyperlink) {
                icon = ResourcesCompat.getDrawable(m_resources, R.drawable.ic_report_ursa, m_theme);
            }

            @Override
            public void visit(DashboardHyperlink dashboardHyperlink) {
                icon = ResourcesCompat.getDrawable(m_resources, R.drawable.ic_dashboard_ursa, m_theme);
            }

            @Override
            public void visit(StringHyperlink stringHyperlink) {
                // A string hyperlink uses the same file-type lookup as an item with no link.
                icon = FileTypeIconLookup.INSTANCE.getFileIcon(
                        m_theme, m_resources, item.getMimeType(), item.getAttachmentType());
            }
        }).icon;
    }

    /**
     * Turns remote image fetching on or off; canFetchImage reports this value.
     */
    public void setCanFetchImage(boolean m_canFetchImage) {
        this.m_canFetchImage = m_canFetchImage;
    }

    /**
     * Selects whether mobile-specific styles apply; shouldUseMobileStyle reports this value.
     */
    public void setUseMobileStyle(boolean m_useMobileStyle) {
        this.m_useMobileStyle = m_useMobileStyle;
    }

}
