/*
 * Draws a round avatar. It shows a cached profile image clipped to a circle when one can be
 * loaded, and otherwise a filled colored circle with either a custom drawable or initials centred
 * inside it. The setters for text, person, contact or contact info each reset the view and then
 * derive color, initials and an optional image id from a Contact avatar. A BitmapCache supplies
 * the image, and a load callback registered only while the view is attached triggers a redraw once
 * a matching image arrives. An optional decoration drawable is drawn at the bottom-right corner.
 */
package com.cytefen.android.widgets;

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

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.model.Person;
import com.cytefen.android.model.ProfileImage;
import com.cytefen.android.model.cellimage.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.model.contacts.ContactInfo;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;

public final class FaceView extends View
{
    public FaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FaceView(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * The old cache's callback is removed before switching. The new cache is registered at once
     * only when attached; otherwise onAttachedToWindow registers it later, so a detached view
     * never holds a registration.
     */
    public void setBitmapCache(BitmapCache bitmapCache)
    {
        if (m_bitmapCache != bitmapCache)
        {
            if (m_bitmapCache != null)
            {
                m_bitmapCache.removeLoadCallback(m_bitmapLoadCallback);
            }
            m_bitmapCache = bitmapCache;
            // make sure we register for callbacks for the new bitmap cache
            if (m_bitmapCache != null && isAttachedToWindow())
            {
                m_bitmapCache.addLoadCallback(m_bitmapLoadCallback);
            }
        }
    }

    public void setCustomProfileImage(Drawable drawable, int backgroundColor)
    {
        // reset clears the previous image and initials and posts an invalidate; the draw runs
        // later, so it sees the values set after it.
        reset();
        m_customProfileImage = drawable;
        m_circleColor = backgroundColor;
    }

    public void setDecoration(Drawable drawable)
    {
        m_decoration = drawable;
    }

    public void setText(String text, boolean includeFamilyName)
    {
        reset();

        // Two-word names and a flag choose the avatar's initials; the 1 or 2 is passed to the
        // avatar factory unchanged.
        Contact.Avatar avatar = Contact.createAvatarForText(text, includeFamilyName ? 1 : 2);

        m_circleColor = avatar.color;
        m_text = StringUtil.makeNonNull(avatar.initials);
    }

    public void setPerson(Person person, boolean includeFamilyName)
    {
        reset();
        // A person without an email keeps the reset state, the default gray circle with no text.
        if(person != null && person.getEmail() != null)
        {
            Contact.Avatar avatar = new Contact(person.getEmail(), person.getName()).
                createAvatar(includeFamilyName ? 1 : 2);


            m_circleColor = avatar.color;
            m_text = StringUtil.makeNonNull(avatar.initials);

            // A person's own profile image takes priority; the avatar's image id is used only when
            // the person has none, with 0 for width and height so the draw falls back to 512.
            m_profileImage = person.getProfileImage();

            if (m_profileImage == null && avatar.imageId != null)
            {
                m_profileImage = new ProfileImage(avatar.imageId, 0, 0);
            }
        }
    }

    public void setContactInfo(ContactInfo contact, boolean includeFamilyName)
    {
        reset();
        if(contact == null)
        {
            return;
        }
        Contact.Avatar avatar = new Contact(contact.email, contact.name).
            createAvatar(includeFamilyName ? 1 : 2);

        m_circleColor = avatar.color;
        m_text = StringUtil.makeNonNull(avatar.initials);

        // As in setPerson, the contact's stored image wins over the avatar's image id.
        m_profileImage = contact.profileImage;

        if (m_profileImage == null && avatar.imageId != null)
        {
            m_profileImage = new ProfileImage(avatar.imageId, 0, 0);
        }
    }

    public void setContact(Contact contact, boolean includeFamilyName)
    {
        reset();
        if (contact == null)
        {
            return;
        }

        Contact.Avatar avatar = contact.createAvatar(includeFamilyName ? 1 : 2);
        m_circleColor = avatar.color;
        m_text = StringUtil.makeNonNull(avatar.initials);

        // A Contact has no stored image here, so only the avatar's image id can supply one.
        if (avatar.imageId != null)
        {
            m_profileImage = new ProfileImage(avatar.imageId, 0, 0);
        }
    }

    /**
     * Every setter above calls this first, so a view reused for a new entry never keeps the
     * previous image, custom drawable or initials.
     */
    public void reset()
    {
        m_customProfileImage = null;

        m_circleColor = getDefaultCircleBackgroundColor();
        m_text = "";
        m_profileImage = null;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        if (m_bitmapCache != null)
        {
            m_bitmapCache.addLoadCallback(m_bitmapLoadCallback);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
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
        // When the cached image draws, the background circle, text and custom drawable are all
        // skipped.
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
     * Returns false, leaving onDraw to fall back to circle and text, when there is no cache or
     * image, the request fails or has no bitmap yet, or the view has zero size.
     */
    private boolean drawProfileImageBitmap(Canvas canvas)
    {
        if (m_bitmapCache == null || m_profileImage == null)
        {
            return false;
        }

        // a max dimension that isn't given defaults to 512
        int maxImageWidth = m_profileImage.getWidth();
        int maxImageHeight = m_profileImage.getHeight();
        if (maxImageWidth == 0)
        {
            maxImageWidth = 512;
        }
        if (maxImageHeight == 0)
        {
            maxImageHeight = 512;
        }

        m_bitmapCache.startRequestSet();
        try
        {
            m_bitmapCache.request(m_profileImage.getImageId(), getWidth(), getHeight(),
                    maxImageWidth, maxImageHeight,
                    true, SCALE_TYPE, m_bitmapRequestResult);
        }
        finally
        {
            // The finally block closes the request set even if request throws.
            m_bitmapCache.endRequestSet();
        }

        if (m_bitmapRequestResult.error || (m_bitmapRequestResult.bitmap == null))
        {
            return false;
        }

        Bitmap bitmap = m_bitmapRequestResult.bitmap;
        // The result object is reused for every draw, so its bitmap reference is cleared once
        // taken.
        m_bitmapRequestResult.bitmap = null;

        m_bitmapDrawRect.set(0, 0, getWidth(), getHeight());

        if (m_bitmapDrawRect.isEmpty())
        {
            return false;
        }

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        m_shaderPaint.setShader(bitmapShader);
        // The clamped bitmap shader fills a circle whose radius is half the view width, centred in
        // the view.
        canvas.drawCircle(m_bitmapDrawRect.centerX(), m_bitmapDrawRect.centerY(), m_bitmapDrawRect.width() / 2, m_shaderPaint);
        drawDecoration(canvas, (int) m_bitmapDrawRect.right, (int) m_bitmapDrawRect.bottom);
        return true;
    }

    private void drawBackgroundCircle(Canvas canvas)
    {
        m_circlePaint.setColor(m_circleColor);
        // The oval fills the whole view (its own size: a window's canvas is larger), so a non-square view gets an ellipse.
        canvas.drawOval(0, 0, getWidth(), getHeight(), m_circlePaint);
    }

    private void drawCustomBitmap(Canvas canvas)
    {
        // The rect is set only to give drawDecoration the view's right and bottom edges.
        m_bitmapDrawRect.set(0, 0, getWidth(), getHeight());
        Assume.notNull(m_customProfileImage);
        m_customProfileImage.setBounds(0, 0, getWidth(), getHeight());
        m_customProfileImage.draw(canvas);
        drawDecoration(canvas, (int) m_bitmapDrawRect.right, (int) m_bitmapDrawRect.bottom);
    }

    private void drawText(Canvas canvas)
    {
        // to draw text inside a circle:
        // - treat it as a square draw, where the square will live within the circle,
        // - eval the square's side length:
        // - the full circle's diameter is the min of the canvas' width and height
        // - the draw square needs to have a diagonal the same size as the circle's diameter
        final float diameter = Math.min(getWidth(), getHeight());
        // Worked example: a 100 by 100 view gives diameter 100 and boxSize about 70.7, so the box
        // starts near 14.6 on each axis and the text size is 35.
        final float boxSize = (diameter / 2 / SQRT_TWO) * 2;
        // - calculate and set the starting and ending draw rect corner values to center the square
        final float boxX0 = (getWidth() - boxSize) / 2;
        final float boxY0 = (getHeight() - boxSize) / 2;
        final float boxX1 = boxX0 + boxSize;
        final float boxY1 = boxY0 + boxSize;
        // - set the font size to fill most of the box space
        m_textPaint.setTextSize((int)(boxSize * 0.5f));

        m_textPaint.drawTextInRect(canvas, m_text, boxX0, boxY0, boxX1, boxY1);
        // Here the decoration is placed at the corner of a diameter-sized square from the origin,
        // not at the view's own edges.
        drawDecoration(canvas, (int) diameter, (int) diameter);
    }

    private void drawDecoration(Canvas canvas, int rightEdge, int bottomEdge)
    {
        if (m_decoration == null)
        {
            return;
        }
        // The decoration keeps its minimum size and is anchored with its bottom-right corner on
        // the given edges.
        m_decoration.setBounds(rightEdge - m_decoration.getMinimumWidth(),
                bottomEdge - m_decoration.getMinimumHeight(),
                rightEdge, bottomEdge);
        m_decoration.draw(canvas);
    }

    private void init(Context context)
    {
        // The paints and reusable request result are made once here so onDraw does not allocate
        // them on each frame.
        m_bitmapRequestResult = new BitmapCache.RequestResult();
        m_circleColor = getDefaultCircleBackgroundColor();
        m_circlePaint = createCirclePaint();
        m_shaderPaint = createShaderPaint();
        m_textPaint = createTextPaint(context);
        reset();
    }

    private int getDefaultCircleBackgroundColor()
    {
        return ContextCompat.getColor(getContext(), R.color.sm_lightestgray);
    }

    private static Paint createShaderPaint()
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    private static Paint createCirclePaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        return paint;
    }

    private static SizedTextPaint createTextPaint(Context context)
    {
        SizedTextPaint paint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG |
                                                  Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.white_fore));
        final Typeface face = getTypeFace(context);
        paint.setTypeface(face);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private static Typeface getTypeFace(Context context)
    {
        return FontUtil.getTypeface(context.getResources(), "sans-serif", Typeface.BOLD);
    }

    private final BitmapCache.LoadCallback m_bitmapLoadCallback = new BitmapCache.LoadCallback()
    {
        @Override
        public void onLoaded(String bitmapUrl, int requestedTargetWidth, int requestedTargetHeight, ScaleType scaleType)
        {
            // Loads for other scale types come from other requests and are ignored.
            if (scaleType != SCALE_TYPE)
            {
                return;
            }

            // Only a load of this view's current image triggers a redraw, which then finds the
            // bitmap in the cache.
            if (m_profileImage != null && m_profileImage.getImageId().equals(bitmapUrl))
            {
                invalidate();
            }
        }
    };

    /**
     * A square inscribed in a circle has side diameter divided by this value.
     */
    private static final float SQRT_TWO = (float)Math.sqrt(2.f);

    /**
     * Used both for requests and for filtering load callbacks, so the two stay matched.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.PreserveAspect;

    private SizedTextPaint m_textPaint;

    private BitmapCache.RequestResult m_bitmapRequestResult;
    private BitmapCache m_bitmapCache;

    private Drawable m_decoration;
    private ProfileImage m_profileImage;

    private Paint m_circlePaint;
    private Paint m_shaderPaint;
    private String m_text;
    private Drawable m_customProfileImage;

    private int m_circleColor;

    private final RectF m_bitmapDrawRect = new RectF();
}
