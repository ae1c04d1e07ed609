/*
 * Draws a round contact avatar: a bitmap from the BitmapCache painted as a circle when one is
 * ready, otherwise a filled circle holding a custom drawable or centred initials, with an optional
 * decoration drawable at the bottom-right. Each content setter calls reset first, then fills in
 * the circle colour, initials and image id that the next onDraw uses. The load callback is
 * registered with the cache only while the view is attached. When the cache reports a load for the
 * current image id, the callback invalidates and onDraw requests the bitmap again. One
 * RequestResult object is reused by every draw.
 */
package com.cytefen.android.contacts.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.cytefen.android.contacts.R;
import com.cytefen.android.contacts.model.ContactInfo;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.framework.model.ProfileImage;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;

public final class FaceView extends View
{
    public FaceView(Context context)
    {
        super(context);
        init(context);
    }

    public FaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Keeps the load callback registered with the current cache only while attached. The old cache
     * loses it, and the new one gets it here only if the view is already attached, because
     * onAttachedToWindow adds it otherwise. Passing the same cache again returns early and leaves
     * the registration as it is.
     */
    public void setBitmapCache(BitmapCache bitmapCache)
    {
        if (m_bitmapCache == bitmapCache)
        {
            return;
        }

        if (m_bitmapCache != null)
        {
            m_bitmapCache.removeLoadCallback(m_bitmapLoadCallback);
        }

        m_bitmapCache = bitmapCache;

        if (m_bitmapCache != null && isAttachedToWindow())
        {
            m_bitmapCache.addLoadCallback(m_bitmapLoadCallback);
        }
    }

    /**
     * reset clears any image id, so onDraw shows a circle in the given colour with the drawable
     * stretched over the whole view.
     */
    public void setCustomProfileImage(Drawable drawable, @ColorInt int color)
    {
        reset();
        m_customProfileImage = drawable;
        m_circleColor = color;
    }

    public void setDecoration(Drawable drawable)
    {
        m_decoration = drawable;
    }

    /**
     * Only the colour and initials come from this avatar. The flag selects argument 1 when true
     * and 2 when false.
     */
    public void setText(String text, boolean largeFont)
    {
        reset();

        Contact.Avatar avatar = Contact.createAvatarForText(text, largeFont ? 1 : 2);
        m_circleColor = avatar.color;
        m_text = StringUtil.makeNonNull(avatar.initials);
    }

    /**
     * A null person or null email leaves the reset state: the default colour and no text. The
     * person's own profile image is preferred. Otherwise the avatar's image id is used with a zero
     * size, which drawProfileImageBitmap requests as 512 by 512.
     */
    public void setPerson(Person person, boolean largeFont)
    {
        reset();

        if (person == null || person.getEmail() == null)
        {
            return;
        }

        Contact contact = new Contact(person.getEmail(), person.getName());
        Contact.Avatar avatar = contact.createAvatar(largeFont ? 1 : 2);
        m_circleColor = avatar.color;
        m_text = StringUtil.makeNonNull(avatar.initials);

        m_profileImage = person.getProfileImage();

        if (m_profileImage == null && avatar.imageId != null)
        {
            m_profileImage = new ProfileImage(avatar.imageId, 0, 0);
        }
    }

    /**
     * Same flow as setPerson, but only a null contactInfo returns early; its name and email are
     * passed on even when null.
     */
    public void setContactInfo(ContactInfo contactInfo, boolean largeFont)
    {
        reset();

        if (contactInfo == null)
        {
            return;
        }

        Contact contact = new Contact(contactInfo.email, contactInfo.name);
        Contact.Avatar avatar = contact.createAvatar(largeFont ? 1 : 2);
        m_circleColor = avatar.color;
        m_text = StringUtil.makeNonNull(avatar.initials);

        m_profileImage = contactInfo.profileImage;

        if (m_profileImage == null && avatar.imageId != null)
        {
            m_profileImage = new ProfileImage(avatar.imageId, 0, 0);
        }
    }

    public void setContact(Contact contact, boolean largeFont)
    {
        reset();

        if (contact == null)
        {
            return;
        }

        Contact.Avatar avatar = contact.createAvatar(largeFont ? 1 : 2);
        m_circleColor = avatar.color;
        m_text = StringUtil.makeNonNull(avatar.initials);

        if (avatar.imageId != null)
        {
            m_profileImage = new ProfileImage(avatar.imageId, 0, 0);
        }
    }

    /**
     * Returns to an empty avatar: default colour, no text, no image id and no custom drawable. The
     * cache and the decoration are kept.
     */
    public void reset()
    {
        m_customProfileImage = null;
        m_circleColor = getDefaultCircleBackgroundColor();

        m_text = "";
        m_profileImage = null;

        // invalidate only schedules a redraw, so fields that a setter assigns after calling reset
        // on the same thread are what the next draw shows.
        invalidate();
    }

    /**
     * Paired with onDetachedFromWindow, so loads that finish while the view is detached do not
     * invalidate it.
     */
    @Override
    public void onAttachedToWindow()
    {
        if (m_bitmapCache != null)
        {
            m_bitmapCache.addLoadCallback(m_bitmapLoadCallback);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        if (m_bitmapCache != null)
        {
            m_bitmapCache.removeLoadCallback(m_bitmapLoadCallback);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The bitmap wins whenever it can be drawn. With no cache, no image, a load still pending,
        // an error or an empty view, the view falls back to the circle.
        if (drawProfileImageBitmap(canvas))
        {
            return;
        }

        drawBackgroundCircle(canvas);

        if (m_customProfileImage != null)
        {
            drawCustomBitmap(canvas);
        }
        else
        {
            drawText(canvas);
        }
    }

    /**
     * Called by the cache for each finished load. Loads for another image id, or with a scale type
     * other than SCALE_TYPE, are ignored. A match only invalidates, and the next onDraw fetches
     * the bitmap through request.
     */
    public final BitmapCache.LoadCallback m_bitmapLoadCallback = new BitmapCache.LoadCallback()
    {
        @Override
        public void onLoaded(String imageId, int width, int height, ScaleType scaleType)
        {
            if (scaleType == SCALE_TYPE && m_profileImage != null && m_profileImage.getImageId().equals(imageId))
            {
                invalidate();
            }
        }
    };

    public final RectF m_bitmapDrawRect = new RectF();

    /**
     * Returns true only when a circle was painted from a bitmap the cache returned; false sends
     * onDraw to its fallback.
     */
    public final boolean drawProfileImageBitmap(Canvas canvas)
    {
        if (m_bitmapCache == null || m_profileImage == null)
        {
            return false;
        }

        int imageWidth = m_profileImage.getWidth();
        int imageHeight = m_profileImage.getHeight();

        // A stored size of zero, as in the ProfileImage(id, 0, 0) that the setters build, is
        // requested as 512 pixels on that side.
        if (imageWidth == 0)
        {
            imageWidth = 512;
        }

        if (imageHeight == 0)
        {
            imageHeight = 512;
        }

        // The finally block makes sure endRequestSet runs even if request throws.
        m_bitmapCache.startRequestSet();

        try
        {
            m_bitmapCache.request(m_profileImage.getImageId(),
                                  getWidth(), getHeight(), imageWidth, imageHeight,
                                  true,
                                  SCALE_TYPE,
                                  m_bitmapRequestResult);
        }
        finally
        {
            m_bitmapCache.endRequestSet();
        }

        if (m_bitmapRequestResult.error || m_bitmapRequestResult.bitmap == null)
        {
            return false;
        }

        Bitmap bitmap = m_bitmapRequestResult.bitmap;
        // The result object is reused on every draw, so the bitmap is taken out of it here.
        m_bitmapRequestResult.bitmap = null;

        m_bitmapDrawRect.set(0, 0, getWidth(), getHeight());

        // With zero width or height this returns false, and onDraw takes the fallback path.
        if (m_bitmapDrawRect.isEmpty())
        {
            return false;
        }

        // The shader does not scale the bitmap. It is painted from the origin at its own size with
        // edges clamped, and the request passes the view's size for this reason. The radius is
        // half the width.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        m_shaderPaint.setShader(bitmapShader);

        canvas.drawCircle(m_bitmapDrawRect.centerX(), m_bitmapDrawRect.centerY(), m_bitmapDrawRect.width() / 2f, m_shaderPaint);
        drawDecoration(canvas, (int) m_bitmapDrawRect.right, (int) m_bitmapDrawRect.bottom);

        return true;
    }

    public final void drawBackgroundCircle(Canvas canvas)
    {
        m_circlePaint.setColor(m_circleColor);
        // Fills the whole view (its own size: a window's canvas is larger), so the shape is a true
        // circle only on a square view.
        canvas.drawOval(0, 0, getWidth(), getHeight(), m_circlePaint);
    }

    /**
     * m_bitmapDrawRect is filled only to supply the bottom-right corner where the decoration goes.
     */
    public final void drawCustomBitmap(Canvas canvas)
    {
        m_bitmapDrawRect.set(0, 0, getWidth(), getHeight());

        Assume.notNull(m_customProfileImage).setBounds(0, 0, getWidth(), getHeight());
        m_customProfileImage.draw(canvas);

        drawDecoration(canvas, (int) m_bitmapDrawRect.right, (int) m_bitmapDrawRect.bottom);
    }

    public final void drawText(Canvas canvas)
    {
        // For a 100 by 80 view: the diameter is 80, and the side is 80 / 2 / 1.414 * 2 ≈ 56.6. The
        // text square therefore starts at x ≈ 21.7, y ≈ 11.7.
        float diameter = Math.min(getWidth(), getHeight());
        // side of the square inscribed in the circle
        float size = diameter;
        size /= 2f;
        size /= SQRT_TWO;
        size *= 2f;

        float x = (getWidth() - size) / 2f;
        float y = (getHeight() - size) / 2f;

        // The text size is half the square's side, truncated to whole pixels: 28 for the 56.6
        // square above.
        m_textPaint.setTextSize(((int) (size * .5f)));
        m_textPaint.drawTextInRect(canvas, m_text, x, y, x + size, y + size);
        // The decoration corner uses the diameter on both axes, so on a 100 by 80 view it sits at
        // (80, 80) rather than at the view's right edge.
        drawDecoration(canvas, (int) diameter, (int) diameter);
    }

    /**
     * Pins the decoration's bottom-right corner at (x, y) at its minimum size. For example, corner
     * (48, 48) and a 16 by 16 minimum give bounds 32, 32, 48, 48.
     */
    public final void drawDecoration(Canvas canvas, int x, int y)
    {
        if (m_decoration == null)
        {
            return;
        }

        m_decoration.setBounds(x - m_decoration.getMinimumWidth(), y - m_decoration.getMinimumHeight(),
                               x, y);
        m_decoration.draw(canvas);
    }

    /**
     * Runs from both constructors after super, so getContext is available to the colour lookups.
     * reset comes last and sets the empty avatar state.
     */
    public final void init(Context context)
    {
        m_bitmapRequestResult = new BitmapCache.RequestResult();

        m_circleColor = getDefaultCircleBackgroundColor();
        m_circlePaint = createCirclePaint();

        m_shaderPaint = createShaderPaint();

        m_textPaint = createTextPaint(context);

        reset();
    }

    private @ColorInt int getDefaultCircleBackgroundColor()
    {
        return ContextCompat.getColor(getContext(), R.color.sm_lightestgray);
    }

    /**
     * Image id and size to request from the cache; null makes onDraw use the circle.
     */
    public ProfileImage m_profileImage;
    public BitmapCache.RequestResult m_bitmapRequestResult;
    public BitmapCache m_bitmapCache;

    public Paint m_circlePaint;
    public Paint m_shaderPaint;
    public int m_circleColor;

    public SizedTextPaint m_textPaint;
    public String m_text;

    public Drawable m_customProfileImage;

    public Drawable m_decoration;

    /**
     * Divisor that turns the circle's diameter into the side of its inscribed square in drawText.
     */
    public static final float SQRT_TWO = (float) Math.sqrt(2f);
    /**
     * Sent with every request, and a load must carry it before onLoaded invalidates.
     */
    public static final ScaleType SCALE_TYPE = ScaleType.PreserveAspect;

    public static Paint createShaderPaint()
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    public static Paint createCirclePaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        return paint;
    }

    public static SizedTextPaint createTextPaint(Context context)
    {
        SizedTextPaint paint = new SizedTextPaint(Paint.LINEAR_TEXT_FLAG |
                                                  Paint.SUBPIXEL_TEXT_FLAG |
                                                  Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.white_fore));
        paint.setTypeface(getTypeFace(context));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public static Typeface getTypeFace(Context context)
    {
        return FontUtil.getTypeface(context.getResources(), "sans-serif", Typeface.BOLD);
    }
}
