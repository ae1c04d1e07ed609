/*
 * Turns plain text, link-marked text, URLs, contacts and mixed lists into a RunList, has a
 * LineBreakContext break it into lines, then measures, draws and hit-tests the result. doWrap
 * calls the context's wrap until its line count equals the limit, then collapseToOneLine, until
 * the context reports end of input. Break entries separate lines; the measuring, drawing and touch
 * helpers walk the list alike, taking each line's lowest ascent and highest descent against the
 * style defaults and summing run widths. A SingleRun holds one unwrapped run and takes a shortcut
 * in every helper.
 */
package com.cytefen.android.text;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

import com.cytefen.android.util.Assume;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.Linkifier;
import com.cytefen.smsheet.VerticalAlign;

import java.text.BreakIterator;
import java.util.Collection;
import java.util.List;

public final class TextWrapper
{
    /** The common base of the test hooks that watch wrapped text being drawn (grid, dashboard). */
    public interface DrawLinesListener
    {
    }

    /**
     * Shared by every LineBreakContext this wrapper builds; doWrap is synchronized on the wrapper,
     * so two wraps through the same instance never run their break loops at once.
     */
    public final BreakIterator m_lineBreakIterator = BreakIterator.getLineInstance();

    /**
     * Character-boundary iterator, shared across wraps in the same way as the line iterator.
     */
    public final BreakIterator m_characterBreakIterator = BreakIterator.getCharacterInstance();

    /**
     * Reused by handleTextForSingleLineWithoutLinks, which sets its paint before each measurement;
     * nothing else in TextWrapper sets it.
     */
    public final CachedTextStyle m_cachedTextStyle = new CachedTextStyle();

    /**
     * No links and no link paint, with wrapWords true through the next overload, so the whole text
     * becomes a single TextRun.
     */
    public WrappedText wrapText(CharSequence text, int lineCount, float maxWidth, SizedTextPaint textPaint)
    {
        return wrapText(text, null, lineCount, maxWidth, textPaint, null);
    }

    public WrappedText wrapText(CharSequence text, List<Linkifier.LinkSpec> links,
        int lineCount, float maxWidth, SizedTextPaint textPaint, SizedTextPaint linkPaint)
    {
        return this.wrapText(text, links, lineCount, maxWidth, true, textPaint, linkPaint);
    }

    /**
     * Null or empty text yields null, not an empty list, so callers must handle a null result.
     * Text that already is a CharArrayAccessor is used as is; anything else is wrapped in one.
     * With links the text is cut into alternating TextRun and UrlRun entries by makeLinkifiedRuns;
     * without, it stays one TextRun. The context gets no avatar paint and showFullContactName
     * false.
     */
    public WrappedText wrapText(CharSequence text, List<Linkifier.LinkSpec> links,
        int lineCount, float maxWidth, boolean wrapWords, SizedTextPaint textPaint, SizedTextPaint linkPaint)
    {
        if(text == null || text.length() == 0)
        {
            return null;
        }

        CharArrayAccessor accessor;
        if(text instanceof CharArrayAccessor)
        {
            accessor = (CharArrayAccessor) text;
        }
        else
        {
            accessor = new CharArrayAccessor(text);
        }

        RunList runs = new RunList();
        if (links != null)
        {
            makeLinkifiedRuns(accessor, links, runs);
        }
        else
        {
            runs.add(new TextRun(accessor));
        }

        return this.doWrap(
            runs,
            new LineBreakContext(runs, maxWidth, textPaint, linkPaint, null, false, wrapWords, m_lineBreakIterator, m_characterBreakIterator),
            lineCount);
    }

    /**
     * Lays out text on one line with no break iterator and returns a SingleRun. Without truncation
     * the run's width is simply set to maxWidth, whatever the text measures, so alignment and
     * touch tests treat it as filling the box. With truncation the text is measured using the
     * cached style: a narrower run keeps its measured width, otherwise it is truncated to
     * maxWidth.
     */
    public WrappedText handleTextForSingleLineWithoutLinks(CharSequence text, float maxWidth, boolean truncatedText, SizedTextPaint textPaint)
    {
        if(text == null || text.length() == 0)
        {
            return null;
        }

        CharArrayAccessor accessor;
        if(text instanceof CharArrayAccessor)
        {
            accessor = (CharArrayAccessor) text;
        }
        else
        {
            accessor = new CharArrayAccessor(text);
        }

        TextRun textRun = new TextRun(accessor);

        if (!truncatedText) {
            textRun.setWidth(maxWidth);
        }
        else {
            m_cachedTextStyle.setTextPaint(textPaint);
            float textWidth = textRun.measure(m_cachedTextStyle);

            // Strictly less: text exactly maxWidth wide is still passed to truncate. Example:
            // maxWidth 100 and measured 80 keeps width 80; measured 100 or 120 goes to truncate
            // with 100.
            if (textWidth < maxWidth) {
                textRun.setWidth(textWidth);
            } else {
                textRun.truncate(maxWidth, m_cachedTextStyle);
            }
        }

        return new SingleRun(textRun);
    }

    /**
     * Unlike wrapText, the default here is wrapWords false.
     */
    public WrappedText wrapUrl(CharSequence text, int lineCount, float maxWidth, SizedTextPaint linkPaint)
    {
        return this.wrapUrl(text, lineCount, maxWidth, false, linkPaint);
    }

    /**
     * The whole text becomes one UrlRun with link index 0; the context gets only the link paint,
     * with no plain text paint and no avatar paint.
     */
    public WrappedText wrapUrl(CharSequence text, int lineCount, float maxWidth, boolean wrapWords, SizedTextPaint linkPaint)
    {
        if(text == null || text.length() == 0)
        {
            return null;
        }

        CharArrayAccessor accessor;
        if(text instanceof CharArrayAccessor)
        {
            accessor = (CharArrayAccessor) text;
        }
        else
        {
            accessor = new CharArrayAccessor(text);
        }

        RunList runs = new RunList();
        runs.add(new UrlRun(accessor, 0));

        return this.doWrap(
            runs,
            new LineBreakContext(runs, maxWidth, null, linkPaint, null, false, wrapWords, m_lineBreakIterator, m_characterBreakIterator),
            lineCount);
    }

    /**
     * One ContactRun per contact, in array order; contacts must be non-null since its length is
     * read directly. forceAvatarWrap takes the argument slot that wrapText fills with wrapWords,
     * and textPaint and avatarPaint go to the context with no link paint.
     */
    public WrappedText wrapContacts(Contact[] contacts, int lineCount, float maxWidth,
        boolean forceAvatarWrap, SizedTextPaint textPaint, SizedTextPaint avatarPaint, boolean showFullContactName)
    {
        int length = contacts.length;

        RunList runs = new RunList(length);
        for(Contact contact : contacts)
        {
            runs.add(new ContactRun(contact, showFullContactName));
        }

        return this.doWrap(
            runs,
            new LineBreakContext(runs, maxWidth, textPaint, null, avatarPaint, showFullContactName, forceAvatarWrap, m_lineBreakIterator, m_characterBreakIterator),
            lineCount);
    }

    /**
     * Each list item becomes a FreeListRun, followed by one TextRun for freeText unless
     * StringUtil.isBlank says it is blank; the list is presized for that extra run. Example: three
     * items and freeText "abc" give capacity 4 and four runs, while a blank freeText gives three.
     */
    public WrappedText wrapMultiFreeText(String[] freeTextList, String freeText, int lineCount, float maxWidth, boolean forceAvatarWrap, SizedTextPaint textPaint)
    {
        boolean isBlank = StringUtil.isBlank(freeText);

        RunList runs = new RunList(freeTextList.length + (isBlank ? 0 : 1));
        for(String freeTextItem : freeTextList)
        {
            runs.add(new FreeListRun(freeTextItem));
        }

        if(!isBlank)
        {
            CharSequence notBlankFreeText = Assume.notNull(freeText);
            CharArrayAccessor accessor = new CharArrayAccessor(notBlankFreeText);
            runs.add(new TextRun(accessor));
        }

        return this.doWrap(runs, new LineBreakContext(runs, maxWidth, textPaint, null, null, false, forceAvatarWrap, m_lineBreakIterator, m_characterBreakIterator), lineCount);
    }

    /**
     * Contacts become ContactRuns and Strings become TextRuns, even empty ones; null entries and
     * any other type are skipped, so the list may hold fewer runs than its presized capacity. This
     * context uses the constructor without a wrap flag.
     */
    public WrappedText wrapMultiValue(Object[] multiValue, int lineCount, float maxWidth,
        SizedTextPaint textPaint, SizedTextPaint avatarPaint, boolean showFullContactName)
    {
        RunList runs = new RunList(multiValue.length);
        for(Object item : multiValue)
        {
            if(item instanceof Contact)
            {
                runs.add(new ContactRun((Contact) item, showFullContactName));
            }
            else if(item instanceof String)
            {
                CharArrayAccessor accessor = new CharArrayAccessor((String) item);
                runs.add(new TextRun(accessor));
            }
        }

        return this.doWrap(runs, new LineBreakContext(runs, maxWidth, textPaint, null, avatarPaint, showFullContactName, m_lineBreakIterator, m_characterBreakIterator), lineCount);
    }

    /**
     * The loop ends only when eof() turns true, so each wrap or collapseToOneLine call has to move
     * the context forward. While getLineCount equals lineCount each step collapses rather than
     * wraps; trimToSize then drops spare capacity and the same RunList passed in is returned.
     */
    public final synchronized WrappedText doWrap(RunList runs, LineBreakContext lineBreakContext, int lineCount)
    {
        while(!lineBreakContext.eof())
        {
            if(lineBreakContext.getLineCount() == lineCount)
            {
                lineBreakContext.collapseToOneLine();
            }
            else
            {
                lineBreakContext.wrap();
            }
        }

        runs.trimToSize();

        return runs;
    }

    /**
     * A SingleRun is always one line; otherwise the count is one plus the number of Break entries.
     * Example: A, Break, B gives 2; an empty list gives 1.
     */
    public static int getLineCount(WrappedText text)
    {
        if(text instanceof SingleRun)
        {
            return 1;
        }

        RunList runs = RunList.from(text);

        int length = runs.size();
        int lineCount = 1;
        for(int i = 0; i < length; ++i)
        {
            if(runs.get(i) instanceof Break)
            {
                ++lineCount;
            }
        }

        return lineCount;
    }

    /**
     * <b>NOTE:</b> Contract is to always return the line height of the text, NOT the requested bounds height.
     * @return the actual height of the text given the wrapping and selected style.
     */
    public static float getHeight(WrappedText text, float spacing, WrappedTextStyle textStyle)
    {
        // One line: the union of the default extents and the run's own, plus spacing. Example:
        // default ascent -10 and descent 3, run ascent -12 and descent 2 give 3 - (-12) = 15, plus
        // spacing.
        if (text instanceof SingleRun)
        {
            SingleRun singleRun = (SingleRun)text;
            DrawableRun run = (DrawableRun)singleRun.getRun();
            float defaultTop = textStyle.getDefaultAscent();
            float top = run.getAscent(textStyle);
            float defaultBottom = textStyle.getDefaultDescent();
            float bottom = run.getDescent(textStyle);
            float runHeight = Math.max(defaultBottom, bottom) - Math.min(defaultTop, top);
            return runHeight + spacing;
        }
        else
        {
            RunList runs = RunList.from(text);

            float height = 0;

            float lineTop = textStyle.getDefaultAscent();
            float lineBottom = textStyle.getDefaultDescent();
            float defaultTop = lineTop;
            float defaultBottom = lineBottom;

            int length = runs.size();
            boolean isEmptyLine = true;
            for(int i = 0; i < length; ++i)
            {
                Run item = runs.get(i);
                if(item instanceof Break)
                {
                    float runHeight = lineBottom - lineTop;
                    height += runHeight + spacing;

                    lineTop = defaultTop;
                    lineBottom = defaultBottom;

                    isEmptyLine = true;
                }
                else
                {
                    DrawableRun run = (DrawableRun)item;
                    float top = run.getAscent(textStyle);
                    if(top < lineTop)
                    {
                        lineTop = top;
                    }

                    float bottom = run.getDescent(textStyle);
                    if(bottom > lineBottom)
                    {
                        lineBottom = bottom;
                    }

                    isEmptyLine = false;
                }
            }

            if(!isEmptyLine)
            {
                float runHeight = lineBottom - lineTop;
                height += runHeight + spacing;
            }

            return height;
        }
    }

    /**
     * Widest line as the sum of its run widths, not scaled by any font size multiplier. A
     * SingleRun returns its run's width, which for handleTextForSingleLineWithoutLinks without
     * truncation is the maxWidth it was given.
     */
    public static float getMaxWidth(WrappedText text)
    {
        if(text instanceof SingleRun)
        {
            SingleRun singleRun = (SingleRun)text;
            DrawableRun run = (DrawableRun)singleRun.getRun();
            return run.getWidth();
        }
        else
        {
            RunList runs = RunList.from(text);

            float maxWidth = 0;
            float lineWidth = 0;

            int length = runs.size();
            for(int i = 0; i < length; ++i)
            {
                Run item = runs.get(i);
                if(item instanceof Break)
                {
                    if(lineWidth > maxWidth)
                    {
                        maxWidth = lineWidth;
                    }

                    lineWidth = 0;
                }
                else
                {
                    DrawableRun run = (DrawableRun)item;
                    lineWidth += run.getWidth();
                }
            }

            if(lineWidth > maxWidth)
            {
                maxWidth = lineWidth;
            }

            return maxWidth;
        }
    }

    /**
     * True as soon as any drawable run reports the image cookie; Break entries fail the
     * DrawableRun check and are skipped. A SingleRun asks its one run.
     */
    @SuppressLint("LambdaLast")
    public static boolean containsImage(WrappedText text, String imageCookie)
    {
        if(text instanceof SingleRun)
        {
            SingleRun singleRun = (SingleRun)text;
            DrawableRun run = (DrawableRun)singleRun.getRun();
            return run.containsImage(imageCookie);
        }
        else
        {
            RunList runs = RunList.from(text);
            int length = runs.size();
            for(int i = 0; i < length; ++i)
            {
                Run item = runs.get(i);
                if(item instanceof DrawableRun)
                {
                    DrawableRun run = (DrawableRun) item;
                    if(run.containsImage(imageCookie))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Shorthand with rightIsFixed false, so each line is aligned by its own width.
     */
    public void drawLines(Canvas canvas, WrappedText text, int lineCount, float left, float top, float right, float bottom,
        float lineSpacing, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign, float fontSizeMultiplier, WrappedTextStyle textStyle)
    {
        this.drawLines(canvas, text, lineCount, left, top, right, bottom, lineSpacing, horizontalAlign, verticalAlign, fontSizeMultiplier, textStyle, false);
    }

    /** The listener is a test hook and takes no part in the drawing. */
    public void drawLines(Canvas canvas, WrappedText text, int lineCount, float left, float top, float right, float bottom,
        float lineSpacing, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign, float fontSizeMultiplier,
        WrappedTextStyle textStyle, DrawLinesListener drawLinesListener, boolean rightIsFixed)
    {
        this.drawLines(canvas, text, lineCount, left, top, right, bottom, lineSpacing, horizontalAlign, verticalAlign, fontSizeMultiplier, textStyle, rightIsFixed);
    }

    /**
     * Places the block with getTextStartY using the getHeight total, then draws line by line: each
     * baseline is the line's top y minus its ascent, which is negative, so the baseline sits below
     * the top. Each line's start x comes from getTextStartX with its width scaled by
     * fontSizeMultiplier, or with rightIsFixed the widest line's, so all lines share one start.
     * Drawing stops after lineCount lines.
     */
    @SuppressLint("LambdaLast")
    public void drawLines(Canvas canvas, WrappedText text, int lineCount, float left, float top, float right, float bottom,
        float lineSpacing, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign, float fontSizeMultiplier,
        WrappedTextStyle textStyle, boolean rightIsFixed)
    {
        if (text instanceof SingleRun)
        {
            SingleRun singleRun = (SingleRun) text;

            float textHeight = getHeight(text, lineSpacing, textStyle);
            if (textHeight == 0)
            {
                return;
            }

            float lineStartY = getTextStartY(top, bottom, textHeight, verticalAlign);

            float defaultTop = textStyle.getDefaultAscent();
            DrawableRun run = (DrawableRun)singleRun.getRun();
            // Baseline uses the higher of the default and run ascents. Example: lineStartY 50 with
            // ascents -10 and -12 gives 62.
            float baseline = lineStartY - Math.min(defaultTop, run.getAscent(textStyle));

            // Alignment uses the width scaled by fontSizeMultiplier, the same factor passed to
            // draw.
            float lineWidth = run.getWidth() * fontSizeMultiplier;
            float lineStartX = getTextStartX(left, right, lineWidth, horizontalAlign);

            // The only line, so it gets line index 0.
            drawSingleLine(canvas, run, baseline, lineStartX, fontSizeMultiplier, textStyle, 0);
        }
        else
        {
            RunList runs = RunList.from(text);

            float textHeight = getHeight(text, lineSpacing, textStyle);
            //if there are no lines, the text height will be 0.
            if (textHeight == 0)
            {
                return;
            }

            float lineStartY = getTextStartY(top, bottom, textHeight, verticalAlign);

            float lineTop = textStyle.getDefaultAscent();
            float lineBottom = textStyle.getDefaultDescent();
            float defaultLineTop = lineTop;
            float defaultLineBottom = lineBottom;

            // with a fixed right edge every line is aligned using the widest line
            float lineWidth = 0;
            // Otherwise lineWidth sums the current line's scaled run widths and resets at each
            // Break.
            if (rightIsFixed)
            {
                lineWidth = getMaxWidth(text) * fontSizeMultiplier;
            }

            int lineIndex = 0;
            int lineStartIndex = 0;

            int length = runs.size();
            boolean isEmptyLine = true;
            for (int i = 0; i < length; ++i)
            {
                Run item = runs.get(i);
                if (item instanceof Break)
                {
                    // A line's extents and width are known only when its Break arrives, so runs
                    // from lineStartIndex up to this Break are drawn here, then the next line's y
                    // moves down by this line's height plus spacing.
                    float lineStartX = getTextStartX(left, right, lineWidth, horizontalAlign);
                    float baseline = lineStartY - lineTop;
                    drawLine(canvas, runs, lineStartIndex, i, baseline, lineStartX, fontSizeMultiplier, textStyle, lineIndex);

                    float lineHeight = lineBottom - lineTop + lineSpacing;
                    lineStartY += lineHeight;
                    if (!rightIsFixed)
                    {
                        lineWidth = 0;
                    }

                    lineIndex++;
                    lineStartIndex = i + 1;

                    // lineIndex was already incremented, so it is at least 1 here; a lineCount of
                    // 0 or less never matches and every line is drawn. Example: lineCount 2
                    // returns at the second Break, leaving later runs undrawn.
                    if (lineIndex == lineCount)
                    {
                        return;
                    }

                    lineTop = defaultLineTop;
                    lineBottom = defaultLineBottom;

                    isEmptyLine = true;
                }
                else
                {
                    DrawableRun run = (DrawableRun)item;

                    float top2 = run.getAscent(textStyle);
                    if (top2 < lineTop)
                    {
                        lineTop = top2;
                    }

                    float bottom2 = run.getDescent(textStyle);
                    if (bottom2 > lineBottom)
                    {
                        lineBottom = bottom2;
                    }

                    if (!rightIsFixed)
                    {
                        lineWidth += (run.getWidth() * fontSizeMultiplier);
                    }

                    isEmptyLine = false;
                }
            }

            // The last line has no Break after it and is drawn here if it holds any run; a
            // trailing Break leaves nothing to draw.
            if (!isEmptyLine)
            {
                float lineStartX = getTextStartX(left, right, lineWidth, horizontalAlign);
                float baseline = lineStartY - lineTop;
                drawLine(canvas, runs, lineStartIndex, runs.size(), baseline, lineStartX, fontSizeMultiplier, textStyle, lineIndex);
            }
        }
    }

    /**
     * Draws runs from startIndex up to but not including endIndex, moving x right by each scaled
     * width; every entry in the range must be a DrawableRun, so callers pass ranges that exclude
     * Breaks. The last argument receives the line index from drawLines.
     */
    public final void drawLine(Canvas canvas, RunList runs, int startIndex, int endIndex, float baseline, float left, float fontSizeMultiplier, WrappedTextStyle textStyle, int runIndex)
    {
        for(int i = startIndex; i != endIndex; ++i)
        {
            DrawableRun run = (DrawableRun)runs.get(i);
            run.draw(canvas, left, baseline, fontSizeMultiplier, runIndex, textStyle);
            left = left + (run.getWidth() * fontSizeMultiplier);
        }
    }

    public final void drawSingleLine(Canvas canvas, DrawableRun run, float baseline, float left, float fontSizeMultiplier, WrappedTextStyle textStyle, int runIndex)
    {
        run.draw(canvas, left, baseline, fontSizeMultiplier, runIndex, textStyle);
    }

    /**
     * Returns the link index of the run under the touch, or -1. Lines are laid out as drawLines
     * does without rightIsFixed, each aligned by its own width, with scale in place of
     * fontSizeMultiplier; each line box includes its spacing below.
     */
    public int findUrlAt(float touchX, float touchY, WrappedText text, int lineCount, float left, float top, float right,
        float bottom, float lineSpacing, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign, float scale,
        WrappedTextStyle textStyle)
    {
        if (touchY < top || touchY > bottom || touchX < left || touchX > right)
        {
            return -1;
        }

        float textHeight = getHeight(text, lineSpacing, textStyle);
        if (textHeight == 0)
        {
            return -1;
        }

        float lineStartY = getTextStartY(top, bottom, textHeight, verticalAlign);

        float defaultLineTop = textStyle.getDefaultAscent();
        float defaultLineBottom = textStyle.getDefaultDescent();

        if (text instanceof SingleRun)
        {
            SingleRun singleRun = (SingleRun) text;
            DrawableRun run = (DrawableRun)singleRun.getRun();

            float lineTop = Math.min(defaultLineTop, run.getAscent(textStyle));
            float lineBottom = Math.max(defaultLineBottom, run.getDescent(textStyle));

            float lineWidth = run.getWidth() * scale;
            float lineStartX = getTextStartX(left, right, lineWidth, horizontalAlign);
            float lineHeight = lineBottom - lineTop + lineSpacing;

            //only consider the single line that the finger is touching
            float lineTopY = lineStartY;
            float lineBottomY = lineStartY + lineHeight;
            return findUrlOnSingleLine(touchX, touchY, run, lineStartX, lineTopY, lineStartX + lineWidth, lineBottomY, scale);
        }
        else
        {
            RunList runs = RunList.from(text);
            float lineTop = defaultLineTop;
            float lineBottom = defaultLineBottom;
            float lineWidth = 0;

            int lineIndex = 0;
            int lineStartIndex = 0;

            int length = runs.size();
            boolean isEmptyLine = true;
            for (int i = 0; i < length; ++i)
            {
                Run item = runs.get(i);
                if (item instanceof Break)
                {
                    float lineStartX = getTextStartX(left, right, lineWidth, horizontalAlign);
                    float lineHeight = lineBottom - lineTop + lineSpacing;

                    float lineTopY = lineStartY;
                    float lineBottomY = lineStartY + lineHeight;

                    int urlIndex = findUrlInLine(touchX, touchY, runs, lineStartIndex, i, lineStartX, lineTopY, lineStartX + lineWidth, lineBottomY, scale);
                    if (urlIndex >= 0)
                    {
                        return urlIndex;
                    }
                    else if (touchY < lineBottomY)
                    {
                        return -1;
                    }

                    lineStartIndex = i + 1;
                    lineIndex++;

                    // As in drawLines, only the first lineCount lines are searched.
                    if (lineIndex == lineCount)
                    {
                        return -1;
                    }

                    lineTop = defaultLineTop;
                    lineBottom = defaultLineBottom;
                    lineWidth = 0;
                    // The next line begins at this line's bottom, spacing included.
                    lineStartY = lineBottomY;

                    isEmptyLine = true;
                }
                else
                {
                    DrawableRun run = (DrawableRun) item;

                    float top2 = run.getAscent(textStyle);
                    if (top2 < lineTop)
                    {
                        lineTop = top2;
                    }

                    float bottom2 = run.getDescent(textStyle);
                    if (bottom2 > lineBottom)
                    {
                        lineBottom = bottom2;
                    }

                    lineWidth += (run.getWidth() * scale);

                    isEmptyLine = false;
                }
            }

            if (!isEmptyLine)
            {
                float lineStartX = getTextStartX(left, right, lineWidth, horizontalAlign);
                float lineHeight = lineBottom - lineTop + lineSpacing;

                float lineTopY = lineStartY;
                float lineBottomY = lineStartY + lineHeight;

                // The last line has no Break after it and is tested here only if it holds a run.
                return findUrlInLine(touchX, touchY, runs, lineStartIndex, runs.size(), lineStartX, lineTopY, lineStartX + lineWidth, lineBottomY, scale);
            }
        }

        return -1;
    }

    /**
     * Checks the line box first, then walks the runs left to right, returning getUrlIndex of the
     * first run whose span covers touchX; ends are inclusive, so a touch on a shared edge goes to
     * the left run. Example: widths 30 and 40 starting at x 10 with scale 1 span 10 to 40 and 40
     * to 80, and a touch at 40 hits the first run.
     */
    public final int findUrlInLine(float touchX, float touchY, RunList runs, int startIndex, int endIndex, float lineStartX,
        float lineTopY, float lineEndX, float lineBottomY, float scale)
    {
        if (touchY < lineTopY || touchY > lineBottomY || touchX < lineStartX || touchX > lineEndX)
        {
            return -1;
        }

        for(int i = startIndex; i != endIndex; ++i)
        {
            DrawableRun run = (DrawableRun)runs.get(i);
            float currentWidth = run.getWidth() * scale;
            if (touchX < lineStartX || touchX > lineStartX + currentWidth)
            {
                lineStartX = lineStartX + currentWidth;
            }
            else
            {
                return run.getUrlIndex();
            }
        }

        return -1;
    }

    /**
     * Same test for a single run, whose span is the line itself.
     */
    public final int findUrlOnSingleLine(float touchX, float touchY, DrawableRun run, float lineStartX, float lineTopY,
        float lineEndX, float lineBottomY, float scale)
    {
        if (touchY < lineTopY || touchY > lineBottomY || touchX < lineStartX || touchX > lineEndX)
        {
            return -1;
        }

        float currentWidth = run.getWidth() * scale;
        if (touchX >= lineStartX && touchX <= lineStartX + currentWidth)
        {
            return run.getUrlIndex();
        }

        return -1;
    }

    public static float getMiddleOfLine(WrappedText text, int lineIndex, float top, float bottom, float lineSpacing, VerticalAlign verticalAlign, WrappedTextStyle textStyle)
    {
        float textHeight = getHeight(text, lineSpacing, textStyle);
        if (textHeight == 0)
        {
            return -1.0f;
        }

        float lineStartY = getTextStartY(top, bottom, textHeight, verticalAlign);

        float defaultLineTop = textStyle.getDefaultAscent();
        float defaultLineBottom = textStyle.getDefaultDescent();

        if (text instanceof SingleRun)
        {
            SingleRun singleRun = (SingleRun) text;
            DrawableRun run = (DrawableRun)singleRun.getRun();

            float lineTop = Math.min(defaultLineTop, run.getAscent(textStyle));
            float lineBottom = Math.max(defaultLineBottom, run.getDescent(textStyle));

            float lineHeight = lineBottom - lineTop + lineSpacing;
            return lineStartY + (lineHeight / 2);
        }
        else
        {
            RunList runs = RunList.from(text);

            float lineTop = defaultLineTop;
            float lineBottom = defaultLineBottom;

            int currentLineIndex = 0;
            int length = runs.size();
            boolean isEmptyLine = true;
            for (int i = 0; i < length; ++i)
            {
                Run item = runs.get(i);
                if (item instanceof Break)
                {
                    float lineHeight = lineBottom - lineTop + lineSpacing;
                    currentLineIndex++;
                    // currentLineIndex counts finished lines, so exceeding lineIndex means the
                    // line just closed is the one asked for.
                    if (currentLineIndex > lineIndex)
                    {
                        return lineStartY + (lineHeight / 2);
                    }

                    lineStartY += lineHeight;

                    lineTop = defaultLineTop;
                    lineBottom = defaultLineBottom;

                    isEmptyLine = true;
                }
                else
                {
                    DrawableRun run = (DrawableRun) item;

                    float top2 = run.getAscent(textStyle);
                    if (top2 < lineTop)
                    {
                        lineTop = top2;
                    }

                    float bottom2 = run.getDescent(textStyle);
                    if (bottom2 > lineBottom)
                    {
                        lineBottom = bottom2;
                    }

                    isEmptyLine = false;
                }
            }

            // The unfinished last line matches only when it holds a run and every earlier line has
            // been passed.
            if (!isEmptyLine && currentLineIndex == lineIndex)
            {
                float lineHeight = lineBottom - lineTop + lineSpacing;
                return lineStartY + (lineHeight / 2);
            }
        }

        return bottom;
    }

    /**
     * Example: left 0, right 100, width 40 gives 30 centered and 60 right-aligned; a line wider
     * than the box starts left of left, e.g. width 120 centered gives -10. LEFT and any other
     * value start at left.
     */
    public static float getTextStartX(float left, float right, float maxWidth, HorizontalAlign horizontalAlign)
    {
        float lineStartX;
        switch(horizontalAlign)
        {
            case CENTER:
                lineStartX = (left + right - maxWidth) / 2;
                break;
            case RIGHT:
                lineStartX = right - maxWidth;
                break;
            case LEFT:
            default:
                lineStartX = left;
                break;
        }

        return lineStartX;
    }

    /**
     * Example: top 0, bottom 100, height 40 gives 30 in the middle and 60 at the bottom; TOP and
     * any other value start at top.
     */
    public static float getTextStartY(float top, float bottom, float textHeight, VerticalAlign verticalAlign)
    {
        float lineStartY;
        switch(verticalAlign)
        {
            case MIDDLE:
                lineStartY = (top + bottom - textHeight) / 2;
                break;
            case BOTTOM:
                lineStartY = bottom - textHeight;
                break;
            case TOP:
            default:
                lineStartY = top;
                break;
        }

        return lineStartY;
    }

    /**
     * Inner style holding only a plain paint; link and avatar paints and the default ascent and
     * descent all fall back to it through the interface defaults. setTextPaint must be called
     * before use, or plainTextPaint returns null.
     */
    public final class CachedTextStyle implements WrappedTextStyle
    {
        public SizedTextPaint m_textPaint;

        @Override
        public SizedTextPaint plainTextPaint()
        {
            return m_textPaint;
        }

        public void setTextPaint(SizedTextPaint textPaint)
        {
            m_textPaint = textPaint;
        }
    }

    /**
     * Cuts the text into TextRuns between links and UrlRuns over them, each UrlRun taking its
     * link's position in the list as its index. The walk needs links sorted by start, not
     * overlapping and inside the text. Example: "go here now" (length 11) with one link from 3 to
     * 7 gives TextRun "go ", UrlRun "here" with index 0, and TextRun " now". Adjacent links
     * produce no empty TextRun between them, and a link ending the text leaves no tail.
     */
    public static void makeLinkifiedRuns(CharArrayAccessor accessor, List<Linkifier.LinkSpec> links, Collection<Run> runs)
    {
        final int LINK_COUNT = links.size();
        if (LINK_COUNT == 0)
        {
            runs.add(new TextRun(accessor));
            return;
        }

        int linkIndex = 0;
        Linkifier.LinkSpec link = links.get(0);

        final int LENGTH = accessor.length();
        for (int position = 0; position < LENGTH; ) {
            if (position == link.start)
            {
                CharArrayAccessor run = accessor.subSequence(link.start, link.end);
                runs.add(new UrlRun(run, linkIndex));

                position = link.end;
                ++linkIndex;
                if (linkIndex < LINK_COUNT) {
                    link = links.get(linkIndex);
                }
                else
                {
                    if (position < LENGTH)
                    {
                        CharArrayAccessor tail = accessor.subSequence(position, LENGTH);
                        runs.add(new TextRun(tail));
                    }
                    return;
                }
            }
            else
            {
                // Text before the next link; the next pass starts exactly at that link.
                CharArrayAccessor run = accessor.subSequence(position, link.start);
                runs.add(new TextRun(run));

                position = link.start;
            }
        }
    }
}
