/*
 * Draws a contact as one pill token: a circular avatar followed by the display name on the text
 * baseline. The avatar is either the contact's bitmap fetched through the style or a coloured
 * circle with initials. Every size derives from the style's avatar diameter: measure adds the
 * diameter, a padding and the name width, while getAscent and getDescent centre the circle on the
 * text's vertical middle. truncate only records the limit, and draw uses m_unscaledWidth for the
 * pill when both this run and the style say the pill was cut. The static path and rects are shared
 * by all instances and rebuilt inside each draw.
 */
package com.cytefen.android.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.cytefen.android.util.ContactUtil;
import com.cytefen.android.util.FallibleResult;
import com.cytefen.smsheet.Contact;

/**
 * A run that draws a contact's avatar followed by the contact's name.
 */
public final class ContactRun implements IndivisibleRun {

    public static final Path s_clipPath = new Path();
    public static final RectF s_imageDestRect = new RectF();
    public static final RectF s_tokenRect = new RectF();

    public static final Paint s_avatarPaint;

    public static final PorterDuffXfermode s_clearXferMode;
    public static final PorterDuffXfermode s_dstOverXferMode;

    static {
        s_avatarPaint = new Paint();
        s_avatarPaint.setAntiAlias(true);
        s_avatarPaint.setStyle(Paint.Style.FILL);

        s_clearXferMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        s_dstOverXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    }

    /**
     * Built at construction and never shortened, even by truncate.
     */
    public final String m_text;
    public final Contact.Avatar m_avatar;

    // Variables below here are mutable; should be initialized in constructor or in measure
    public float m_width; // the run's calculated width
    public float m_unscaledWidth; // the scale independent width computed by measure

    /**
     * Set by truncate; draw reads it together with the style's truncation flag to pick the pill
     * width.
     */
    public boolean m_textWasTruncated;

    /**
     * Avatar bitmap size in pixels from the last draw; a change forces the style to rebuild the
     * bitmap.
     */
    public int m_scaledImageSize;
    /**
     * Set when the initials were drawn for a contact that has an image id and whose fetch was not
     * reported failed, so the next draw asks again with force set.
     */
    public boolean m_imageNeedsRedraw;

    public ContactRun(Contact contact, boolean large) {
        m_text = ContactUtil.makeDisplayNameWithoutEscaping(contact);
        // createAvatar gets 1 for large runs and 2 otherwise.
        m_avatar = contact.createAvatar(large ? 1 : 2);
    }

    @Override
    public float getWidth() {
        return m_width;
    }

    @Override
    public void setWidth(float width) {
        m_width = width;
    }

    @Override
    public void truncate(float maxWidth, WrappedTextStyle style) {
        m_width = maxWidth;
        m_textWasTruncated = true;
    }

    @Override
    public float measure(WrappedTextStyle style) {
        double avatarSize = style.avatarCircleDiameter();
        // The text padding is 0.68 of the radius. With a 40 px diameter it is 13.6, so a 100 px
        // name gives 40 + 13.6 + 100 = 153.6.
        double textPadding = 0.6799999999999999 * avatarSize / 2.0;
        // Catches the case where window size is too small for pill to be displayed properly
        double padding = style.shouldTruncatePillForOversizedText() ? textPadding + 0.73 * avatarSize / 2.0 : textPadding;
        Paint textPaint = style.plainTextPaint();
        m_unscaledWidth = (float) (avatarSize + padding + textPaint.measureText(m_text, 0, m_text.length()));
        return m_unscaledWidth;
    }

    @Override
    public float getAscent(WrappedTextStyle style) {
        Paint paint = style.plainTextPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Top of the avatar circle relative to the baseline: the text middle minus the radius.
        // With ascent -30, descent 10 and a 40 px avatar, the middle is -10 and the result is -30.
        return (float) (((double) metrics.descent + metrics.ascent) / 2.0 - style.avatarCircleDiameter() / 2);
    }

    @Override
    public float getDescent(WrappedTextStyle style) {
        Paint paint = style.plainTextPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        double textCenter = ((double) metrics.descent + metrics.ascent) / 2.0;
        double avatarRadius = style.avatarCircleDiameter() / 2f;
        double gapPercentage = style.getTokenImageVerticalLineGapPercentage();

        // Bottom of the circle plus a gap that is a fraction of the radius; in the example above
        // with a 0.1 gap, -10 + 20 + 2 = 12.
        return (float) (textCenter + avatarRadius + gapPercentage * avatarRadius);
    }

    @Override
    public void draw(Canvas canvas, float x, float y, float scale, int paddingX, WrappedTextStyle style) {
        Paint textPaint = style.plainTextPaint();
        Paint imagePaint = style.avatarTextPaint();

        // These are nullable
        Paint staffPaint = style.tokenPaint();
        Paint gradientPaint = style.tokenGradientPaint();

        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        float avatarSize = style.avatarCircleDiameter();
        double avatarRadius = avatarSize / 2f;
        // Absolute y of the text's vertical middle; the pill, avatar circle and initials are all
        // centred on it.
        double textCenter = y + ((double) metrics.descent + metrics.ascent) / 2.0;

        // Figure out location of token rect. (We don't always need it, but when we do we want
        // its values precomputed since they'll be used in several places.)
        s_tokenRect.left = x;
        float avatarCenterX = (float) (x + avatarRadius);
        boolean textWasTruncated = style.shouldTruncatePillForOversizedText();

        boolean hasStaffPaint = staffPaint != null;
        if (hasStaffPaint) {
            // Uses the measured unscaled width only when the style allows truncating pills and
            // truncate was called on this run; otherwise it uses the width set by layout.
            float w = textWasTruncated && m_textWasTruncated ? m_unscaledWidth : m_width;
            float width = w * scale;
            s_tokenRect.top = (float) (textCenter - avatarRadius);

            if (style.shouldKeepRightMargin()) {
                // Shrinks the pill by the same 0.73-of-radius amount that measure can add, leaving
                // that margin clear on the right.
                width -= (float) (avatarRadius * 0.73);
            }

            s_tokenRect.right = s_tokenRect.left + width;
            s_tokenRect.bottom = s_tokenRect.top + avatarSize;
            // The pill is exactly one avatar diameter tall, with corner radius equal to the avatar
            // radius, so its ends are fully round.
            canvas.drawRoundRect(s_tokenRect, (float) avatarRadius, (float) avatarRadius, staffPaint);
        }

        // The image is drawn at 0.84 of the radius, leaving a ring of pill colour around it.
        // Radius 20 gives 16.8 and an image size of (int)(33.6 + 0.5) = 34 px.
        float drawTokenRadius = (float) (0.84 * avatarRadius);
        s_clipPath.reset();
        s_clipPath.addCircle(avatarCenterX, (float) textCenter, drawTokenRadius, Path.Direction.CW);
        // Saved so the circular clip can be dropped before the name is drawn.
        int saveCount = canvas.save();
        canvas.clipPath(s_clipPath);
        int scaledImageSize = (int) (drawTokenRadius * 2 + 0.5);
        boolean scaledImageSizeChanged = scaledImageSize != m_scaledImageSize;
        m_scaledImageSize = scaledImageSize;
        boolean forceRedraw = scaledImageSizeChanged || m_imageNeedsRedraw;
        String imageId = m_avatar.imageId;
        // Without an image id the style is not queried, and WrappedTextStyle.MISSING_BITMAP is
        // used instead.
        FallibleResult<Bitmap> avatarResult = imageId != null ?
                style.getTokenImage(imageId, scaledImageSize, scaledImageSize, forceRedraw) :
                WrappedTextStyle.MISSING_BITMAP;

        Bitmap avatarBitmap = avatarResult.getValue();
        if (avatarBitmap != null) {
            int avatarLeft = (int) (avatarCenterX - drawTokenRadius + 0.5);
            int avatarTop = (int) (textCenter - drawTokenRadius + 0.5);
            s_imageDestRect.set(avatarLeft, avatarTop, avatarLeft + scaledImageSize, avatarTop + scaledImageSize);
            canvas.drawBitmap(avatarBitmap, null, s_imageDestRect, null);
            if (!scaledImageSizeChanged) {
                m_imageNeedsRedraw = false;
            }
        } else {
            // Fill the clipped avatar circle with the contact's color and draw the initials on it
            canvas.drawARGB(Color.alpha(m_avatar.color),
                    Color.red(m_avatar.color),
                    Color.green(m_avatar.color),
                    Color.blue(m_avatar.color));
            // The drawARGB above fills only the circle because the clip is still active. The
            // initials are centred vertically on the text middle using the avatar paint's own
            // metrics.
            Paint.FontMetrics avatarMetrics = imagePaint.getFontMetrics();
            float drawAvatarY = (float) ((textCenter - (avatarMetrics.descent + avatarMetrics.ascent) / 2));
            canvas.drawText(m_avatar.initials, avatarCenterX, drawAvatarY, imagePaint);
            // Asks for a forced fetch on the next draw only when an image exists and this attempt
            // was not reported failed, so a failed image is not requested again with force.
            m_imageNeedsRedraw = m_avatar.imageId != null && !avatarResult.isFailed();
        }

        canvas.restoreToCount(saveCount);

        // Draw text next to avatar
        double pillOffsetPercentage = 0.18;
        // The name starts 1.18 radii right of the avatar centre, which is 0.18 radius past the
        // circle's edge.
        float textLeft = (float) (avatarCenterX + (avatarRadius + pillOffsetPercentage * avatarRadius));
        canvas.save();

        // Clip the text to the token unless the pill may be truncated
        if (hasStaffPaint && !textWasTruncated) {
            // The name is clipped to the pill when a pill was drawn and the style does not allow
            // truncated pills, so a long name cannot spill past the pill's rounded right end.
            s_clipPath.rewind();
            s_clipPath.addRoundRect(s_tokenRect, (float) avatarRadius, (float) avatarRadius, Path.Direction.CW);
            canvas.clipPath(s_clipPath);
        }

        canvas.drawText(m_text, 0, m_text.length(), textLeft, y, textPaint);

        boolean hasGradient = gradientPaint != null;
        if (hasStaffPaint && hasGradient) {
            // Clip the gradient and draw it at the end
            float gradientWidth = style.getGradientWidth();
            s_clipPath.rewind();
            // The gradient covers the last gradientWidth pixels of the pill, clipped to its
            // rounded right end. The translation places the gradient paint's origin at the
            // gradient's top-left.
            s_clipPath.addRoundRect(s_tokenRect.right - gradientWidth, s_tokenRect.top,
                    s_tokenRect.right, s_tokenRect.bottom, (float) avatarRadius, (float) avatarRadius,
                    Path.Direction.CW);
            canvas.clipPath(s_clipPath);
            canvas.translate(s_tokenRect.right - gradientWidth, s_tokenRect.top);
            canvas.drawRoundRect(0, 0, gradientWidth, avatarSize, (float) avatarRadius, (float) avatarRadius,
                    gradientPaint);
        }

        // Undoes the text clip, the gradient clip and the translation together.
        canvas.restore();
    }

    @Override
    public int getUrlIndex() {
        return -1;
    }

    @Override
    public boolean containsImage(String imageId) {
        // Called on imageId, so imageId must be non-null, while the avatar's id may be null.
        return imageId.equals(m_avatar.imageId);
    }
}
