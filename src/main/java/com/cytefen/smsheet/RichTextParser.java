/*
 * Turns rich text into an Android Spanned. parse hands the text to native parseImpl and returns
 * whatever SpannableString is in m_result when that call returns; setString creates that string
 * and the set methods decorate it with spans. m_result is shared state, reset to the shared
 * s_empty after each parse, and setSpan ignores calls while it is s_empty, so spans land only
 * after a string has been set. Sizes and indents arrive in px units, are scaled to device pixels
 * by fromPx and are scaled back by toPx.
 */
package com.cytefen.smsheet;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public final class RichTextParser
{
  public interface TypefaceNameResolver
  {
    public String resolveTypefaceName(String typefaceName);
  }

  public interface URLResolver
  {
    public Object resolveUrl(String url);
  }

  public RichTextParser()
  {
    // The default font size is 18 px units.
    this(18);
  }

  public RichTextParser(float defaultFontSizeInPx)
  {
    final Resources res = Resources.getSystem();

    m_defaultFontSizeInPx = defaultFontSizeInPx;
    // Scaling starts from the system display metrics, and setScaling replaces both factors.
    m_pixelsPerInch = res.getDisplayMetrics().xdpi;
    m_pixelsPerPx = res.getDisplayMetrics().scaledDensity;
    m_result = s_empty;
  }

  public void setScaling(float pixelsPerInch,float pixelsPerPx)
  {
    m_pixelsPerInch = pixelsPerInch;
    m_pixelsPerPx = pixelsPerPx;
  }

  public void setDefaultStyle(String style)
  {
    m_defaultStyle = style;
  }

  public void setUrlResolver(URLResolver urlResolver)
  {
    m_urlResolver = urlResolver;
  }

  public void setTypefaceNameResolver(TypefaceNameResolver typefaceNameResolver)
  {
    m_typefaceNameResolver = typefaceNameResolver;
  }

  public Spanned parse(String richText)
  {
    // The inch scale goes through toPx, so the native side receives xdpi divided by scaledDensity:
    // with xdpi 320 and scaledDensity 2 it gets 160.
    parseImpl(richText, m_defaultFontSizeInPx, toPx(m_pixelsPerInch), m_defaultStyle);

    final SpannableString result = m_result;

    // Resetting drops the parser's reference, so later span calls cannot touch the returned text
    // and the next parse starts from the empty state.
    m_result = s_empty;

    return result;
  }

  public float measureText(String text, String family, int style, float sizeInPx)
  {
    if (m_measurePaint == null) {
      m_measurePaint = new TextPaint();
    }

    final Typeface actualFace = Typeface.create(getTypefaceFamily(family), style);
    // Only style bits the created typeface lacks are simulated. For BOLD|ITALIC on a family whose
    // face is already bold, applyStyle is ITALIC, so only the skew is applied.
    int applyStyle = style & ~actualFace.getStyle();

    m_measurePaint.setFakeBoldText((applyStyle & Typeface.BOLD) != 0);

    if ((applyStyle & Typeface.ITALIC) != 0)
      m_measurePaint.setTextSkewX(-0.25f);
    else
      m_measurePaint.setTextSkewX(0);

    m_measurePaint.setTypeface(actualFace);
    // The size is scaled to device pixels for measuring, and the measured width is scaled back
    // into px units.
    m_measurePaint.setTextSize(fromPx(sizeInPx));

    return toPx(m_measurePaint.measureText(text));
  }

  private void setString(String string)
  {
    // Null text becomes the shared empty instance, which takes no spans.
    m_result = string != null ? new SpannableString(string) : s_empty;
  }

  private void setImage(int start, int end, String uri, float size)
  {
    // Images are not supported at the moment.
  }

  private void setFont(int start,int end,String typefaceName,int style,float sizeInPx)
  {
    String typeface = getTypefaceFamily(typefaceName);
    // The size is rounded because TextAppearanceSpan takes an integer size.
    int size = Math.round(fromPx(sizeInPx));

    setSpan(new TextAppearanceSpan(typeface, style, size,  null, null), start, end);
  }

  private void setTextStyle(
    int start, int end, boolean hasUnderline, boolean hasStrikeThrough,
    boolean hasForegroundColor, int foreground,
    boolean hasBackgroundColor, int background,
    int superOrSub, String url
  ) {
    if (hasUnderline) {
      setSpan(new UnderlineSpan() , start, end);
    }

    if (hasStrikeThrough) {
      setSpan(new StrikethroughSpan() , start, end);
    }

    if (hasForegroundColor) {
      setSpan(new ForegroundColorSpan(foreground) , start, end);
    }

    if (hasBackgroundColor) {
      setSpan(new BackgroundColorSpan(background) , start, end);
    }

    // A positive superOrSub gives superscript, a negative one gives subscript, and zero gives
    // neither.
    if (superOrSub > 0) {
      setSpan(new SuperscriptSpan(), start, end);
    }

    if (superOrSub < 0) {
      setSpan(new SubscriptSpan(), start, end);
    }

    if (url != null) {
      // A resolver may return a single span, an array of spans that all cover the same range, or
      // null to add nothing; without a resolver a plain URLSpan is used.
      Object urlSpan = m_urlResolver != null ? m_urlResolver.resolveUrl(url) : new URLSpan(url);
      
      if (urlSpan != null) {
        if (urlSpan instanceof Object[]) {
          for (Object span : (Object[]) urlSpan) {
            setSpan(span, start, end);
          }
        } else {
          setSpan(urlSpan, start, end);
        } 
      } 
    }
  }

  public void setListItem(
    float baseIndentInPx, int start, int end,
    float bulletIndentInPx, int indexStart, int indexEnd, float bodyIndentInPx
  ) {
    final int baseIndent = Math.round(fromPx(baseIndentInPx));
    final int bulletIndent = Math.round(fromPx(bulletIndentInPx));
    final int bodyIndent = Math.round(fromPx(bodyIndentInPx));

    // Scans from indexStart for the first newline, stopping at indexEnd, to find where the item's
    // first line ends.
    int firstLineEnd = indexStart;

    while (firstLineEnd < indexEnd) {
      final char ch = m_result.charAt(firstLineEnd);

      if (ch == '\n') break;

      ++firstLineEnd;
    }

    // The first line gets a negative first-line margin of baseIndent, which pulls the bullet back,
    // and bodyIndent for its wrapped lines.
    setSpan(new LeadingMarginSpan.Standard(-baseIndent, bodyIndent), start, firstLineEnd);

    // Lines after the newline at firstLineEnd get bodyIndent for both margins; if no newline comes
    // before indexEnd, there are no such lines.
    if (firstLineEnd < indexEnd) {
      setSpan(new LeadingMarginSpan.Standard(bodyIndent, bodyIndent), firstLineEnd + 1, indexEnd);
    }

    // The replacement span covers start to end and receives the indents already rounded to device
    // pixels.
    setSpan(new ListItemIndentSpan(baseIndent, bulletIndent, bodyIndent), start, end);
  }

  public void setAlignment(int start, int end, int alignment)
  {
    Layout.Alignment androidAlignment = null;

    // Codes 0, 1 and 2 map to normal, center and opposite alignment; any other value adds no span.
    switch (alignment) {
      case 0: androidAlignment = Layout.Alignment.ALIGN_NORMAL; break;
      case 1: androidAlignment = Layout.Alignment.ALIGN_CENTER; break;
      case 2: androidAlignment = Layout.Alignment.ALIGN_OPPOSITE; break;
    }

    if (androidAlignment != null) {
      setSpan(new AlignmentSpan.Standard(androidAlignment), start, end);
    }
  }

  public void setQuote(int start, int end)
  {
    QuoteSpan span = new QuoteSpan();

    setSpan(span, start, end);
  }

  private String getDefaultTypeface()
  {
    final TypefaceNameResolver resolver = m_typefaceNameResolver;

    return resolver != null
      ? resolver.resolveTypefaceName(null)
      : "sans-serif"
    ;
  }

  /**
   * Returns the text size in px units of the last TextAppearanceSpan found at the character before
   * start and at the character at end. Each entry stays 0 where no span is found or the position
   * is out of range.
   */
  private float[] getSurroundingSizes(int start, int end)
  {
    float[] result = new float[2];

    result[0] = 0;
    result[1] = 0;

    if (start > 0) {
      TextAppearanceSpan[] spans = m_result.getSpans(start - 1, start, TextAppearanceSpan.class);

      if (spans.length > 0) {
        result[0] = toPx(spans[spans.length - 1].getTextSize());
      }
    }

    if (end >= 0 && end < m_result.length()) {
      TextAppearanceSpan[] spans = m_result.getSpans(end, end + 1, TextAppearanceSpan.class);

      if (spans.length > 0) {
        result[1] = toPx(spans[spans.length - 1].getTextSize());
      }
    }

    return result;
  }

  public final void setSpan(Object span, int start, int end)
  {
    // The shared empty result takes no spans.
    if (m_result == s_empty) return;

    // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at start join the span, while text inserted at
    // end does not.
    m_result.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
  }

  public final String getTypefaceFamily(String typefaceName)
  {
    final TypefaceNameResolver resolver = m_typefaceNameResolver;

    return resolver != null
      ? resolver.resolveTypefaceName(typefaceName)
      : typefaceName
    ;
  }

  public final float fromPx(float valueInPx)
  {
    // With scaledDensity 2, a 12 px-unit size becomes 24 device pixels; toPx divides instead and
    // reverses this.
    return valueInPx * m_pixelsPerPx;
  }

  public final float toPx(float valueInDp)
  {
    return valueInDp / m_pixelsPerPx;
  }

  private native void parseImpl(String richText, float defaultFontSizeInPx, float pixelsPerInchInPx, String defaultStyle);

  /**
   * Shared by every parser as the empty marker; setSpan compares against it by identity.
   */
  public static final SpannableString s_empty = new SpannableString("");

  public TextPaint m_measurePaint;

  public final float m_defaultFontSizeInPx;
  public SpannableString m_result;
  public float m_pixelsPerInch;
  public float m_pixelsPerPx;
  public String m_defaultStyle;

  public URLResolver m_urlResolver;

  public TypefaceNameResolver m_typefaceNameResolver;

  public final class ListItemIndentSpan extends ReplacementSpan
  {
    public ListItemIndentSpan(float baseIndentInPx, float bulletIndentInPx, float bodyIndentInPx)
    {
      m_baseIndent = baseIndentInPx;
      m_bulletIndent = bulletIndentInPx;
      m_bodyIndent = bodyIndentInPx;
    }

    @Override
    public int getSize(
      Paint paint,
      CharSequence text, int start, int end,
      Paint.FontMetricsInt fm
    ) {
      // The width reserved in the line is baseIndent plus bodyIndent, so indents of 10 and 30
      // reserve 40.
      return Math.round(m_baseIndent + m_bodyIndent);
    }

    @Override
    public void draw(
      Canvas canvas, CharSequence text, int start, int end,
      float x, int top, int y, int bottom, Paint paint
    ) {
      // The paint's alignment is saved and restored so the LEFT alignment set here does not carry
      // over to other text drawn with this paint.
      Paint.Align oldAlignment = paint.getTextAlign();

      paint.setTextAlign(Paint.Align.LEFT);
      // The text is drawn at baseIndent plus bulletIndent from the canvas origin, independent of
      // the x passed in.
      canvas.drawText(text, start, end, m_baseIndent + m_bulletIndent, y, paint);
      paint.setTextAlign(oldAlignment);
    }

    public final float m_baseIndent;
    public final float m_bodyIndent;
    public final float m_bulletIndent;
  }
}
