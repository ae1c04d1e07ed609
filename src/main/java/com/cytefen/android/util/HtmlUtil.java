package com.cytefen.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;

import com.cytefen.smsheet.RichTextParser;

public final class HtmlUtil {
    /**
     * Returns styled text derived from an HTML fragment.
     */
    public static Spanned fromHtml(String html) {
        RichTextParser parser = new RichTextParser();
        // Gives paragraphs a one-em bottom margin by default.
        parser.setDefaultStyle("p {margin-bottom:1em}");
        return parser.parse(html);
    }

    /**
     * Returns styled text derived from an HTML fragment.
     *
     * This form of the method uses the text size and font family from the specified Android
     * style as the parser's defaults.
     */
    public static Spanned fromHtml(Context context, String content, int styleResId) {
        return makeHtmlParser(context, styleResId).parse(content);
    }

    /**
     * Returns a default configured html parser.
     *
     * This form of the method uses the text size and font family from the specified Android
     * style as the parser's defaults.
     */
    public static RichTextParser makeHtmlParser(Context context, int styleResId) {
        final float defaultTextSize;
        final String fontFamily;

        TypedArray attrs = context.obtainStyledAttributes(styleResId, new int[] {
                android.R.attr.textSize, android.R.attr.fontFamily });
        try {
            //noinspection ResourceType
            float dpTextSize = attrs.getDimension(0, 0)
                    / context.getResources().getDisplayMetrics().scaledDensity;
            defaultTextSize = dpTextSize == 0 ? 18.0f : dpTextSize;

            fontFamily = attrs.getString(1);
        } finally {
            attrs.recycle();
        }

        RichTextParser parser = new RichTextParser(defaultTextSize);
        parser.setTypefaceNameResolver(new RichTextParser.TypefaceNameResolver() {
            @Override
            public String resolveTypefaceName(String typefaceName) {
                // Only typefaces the markup leaves unnamed get the style's fontFamily, or
                // "sans-serif" when the style has none.
                if (typefaceName != null) {
                    return typefaceName;
                }
                return fontFamily != null ? fontFamily : "sans-serif";
            }
        });
        return parser;
    }
}
