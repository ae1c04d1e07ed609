/*
 * Shows a group of people as overlapping faces inside one square area, with a different layout for
 * 1, 2, 3 or more people. init creates all children once: three FaceViews and a CircleTextView for
 * a "more" count. setPersons first hides every child, then builds a FaceBehavior whose constructor
 * fills and shows only the children it needs. onLayout hands the layout pass to that behavior.
 * Each behavior places its children using fixed dp offsets and m_smallCircleWidth, and throws if
 * the view is not square.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.NotificationUserViewModel;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.smsheet.TextStyle;

import java.util.List;

/**
 * Custom views for displaying the group face in the Notification Center item list.
 *
 * Supports 1, 2, 3, or multiple (>3) names/faces in a group.
 *
 * This group face view does not handle user clicks. If one wants clickable views for individual
 * names/faces, they will need to be handled outside of this view.
 */
public final class GroupFaceView extends FrameLayout {

    /**
     * Methods inside this interface will be called to position and
     * modify internal face views.
     */
    public interface FaceBehavior {
        /**
         * Receives the same arguments as GroupFaceView.onLayout. Implementations position children
         * by calling child.layout with coordinates relative to this view, so they use only the
         * width and height derived from the arguments.
         */
        void onLayout(boolean changed, int left, int top, int right, int bottom);
    }

    /**
     * Pixel size read from a dimension resource, used as both the width and height of each face in
     * the two-, three- and many-person layouts.
     */
    public int m_smallCircleWidth;

    /**
     * Created once in init and reused for every setPersons call; behaviors only change their
     * content, visibility and bounds.
     */
    public FaceView m_first;
    public FaceView m_second;
    public FaceView m_third;
    public CircleTextView m_circleTextView;

    /**
     * Stays null until the first non-empty setPersons call. Neither reset nor an empty list clears
     * it.
     */
    public FaceBehavior m_faceBehavior;

    public GroupFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the given list of users to create the views in
     * the notification center list
     *
     * @param persons A list of persons
     */
    public void setPersons(List<NotificationUserViewModel> persons) {

        // Hiding everything first matters because behaviors only ever set children VISIBLE.
        // Without it, going from three people to two would leave m_third showing the old person.
        reset();

        if (persons == null || persons.isEmpty()) {
            return;
        }

        // For example, five people select MultiFaceBehavior, which shows persons 0 and 1 and a
        // circle for the remaining 3.
        int size = persons.size();
        if (size == 1) {
            m_faceBehavior = new OneFaceBehavior(persons);
        } else if (size == 2) {
            m_faceBehavior = new TwoFaceBehavior(persons);
        } else if (size == 3) {
            m_faceBehavior = new TripleFaceBehavior(persons);
        } else {
            m_faceBehavior = new MultiFaceBehavior(persons);
        }
    }

    /**
     * Sets bitmap cache on all internal FaceViews
     *
     * @param bitmapCache
     */
    public void setBitmapCache(BitmapCache bitmapCache) {
        // The CircleTextView draws only text and an outline, so it takes no cache.
        m_first.setBitmapCache(bitmapCache);
        m_second.setBitmapCache(bitmapCache);
        m_third.setBitmapCache(bitmapCache);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Without a behavior no child is positioned at all, because this override replaces
        // FrameLayout's own child layout.
        if (m_faceBehavior != null) {
            m_faceBehavior.onLayout(changed, left, top, right, bottom);
        }
    }

    public final void init() {
        // Clears the flag that would make the framework skip this view group's own draw pass.
        setWillNotDraw(false);
        m_smallCircleWidth = getResources().getDimensionPixelSize(R.dimen.notification_center_group_face_width);

        m_first = new FaceView(getContext());

        m_second = new FaceView(getContext());

        m_third = new FaceView(getContext());

        m_circleTextView = new CircleTextView(getContext());

        // Children added later draw on top. So m_first overlaps m_second, m_second overlaps
        // m_third, and the count circle is drawn beneath all faces.
        addView(m_circleTextView);
        addView(m_third);
        addView(m_second);
        addView(m_first);
    }

    public final void reset() {
        m_first.setVisibility(GONE);
        m_second.setVisibility(GONE);
        m_third.setVisibility(GONE);
        m_circleTextView.setVisibility(GONE);
    }

    public static void initFaceView(FaceView faceView, NotificationUserViewModel person) {
        // A custom profile image takes precedence over the person's own face.
        if (person.getCustomProfileImage() != null) {
            faceView.setCustomProfileImage(person.getCustomProfileImage(),
                    person.getCustomBitmapBackgroundColor());
        } else {
            faceView.setPerson(person.getPerson(), false);
        }
        faceView.setVisibility(VISIBLE);
    }

    /* pixel and dp conversion functions */
    public static int convertDpToPixel(Resources resources, float dp) {
        // Example: 5.5 dp at density 2.0 gives 11.0 px. The cast truncates toward zero, so 2.6 dp
        // at density 1.5 (3.9) becomes 3 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /*
     * Circle outline with centered text, used to show how many more
     * persons are in the group.
     */
    public static final class CircleTextView extends View {
        /**
         * Ratio between a circle's diameter and the side of the square inscribed in it, used by
         * drawText.
         */
        public static final float SQRT_TWO = (float) Math.sqrt(2);

        /**
         * While null, onDraw draws only the circle outline.
         */
        public String m_text;

        public final Paint m_circlePaint;
        public final SizedTextPaint m_textPaint;

        public CircleTextView(Context context) {
            super(context);
            m_circlePaint = createCirclePaint(context);
            m_textPaint = createTextPaint(context);
        }

        public void setText(String text) {
            m_text = text;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The radius is inset by the full stroke width. Because the stroke is centered on the
            // path, this leaves a gap of half a stroke between the outline and the view's edge.
            canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2,
                    canvas.getWidth()/2 - m_circlePaint.getStrokeWidth(), m_circlePaint);

            drawText(canvas);
        }

        public final Paint createCirclePaint(Context context) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.notification_center_group_face_stroke));
            paint.setColor(ContextCompat.getColor(getContext(), R.color.sm_impactblue));
            return paint;
        }

        public final SizedTextPaint createTextPaint(Context context) {
            SizedTextPaint paint= new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

            paint.setColor(ContextCompat.getColor(context, R.color.sm_impactblue));
            paint.setTypeface(getTypeFace(context));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.font_size_group_face_custom));

            return paint;
        }

        /**
         * Builds a sans-serif descriptor and asks FontUtil for its bold variant.
         */
        public final Typeface getTypeFace(Context context) {
            TextStyle.Typeface typeface = new TextStyle.Typeface();
            typeface.name = "sans-serif";
            typeface.isSansSerif = true;
            return FontUtil.getTypeface(context.getResources(), typeface, Typeface.BOLD);
        }

        public final void drawText(Canvas canvas) {
            if (m_text == null) {
                return;
            }

            // The inscribed rectangle can be derived from the 45-45-90 triangle relationships
            float inscribedRectDiameter = (Math.min(canvas.getWidth(), canvas.getHeight()) / 2f) / SQRT_TWO * 2;

            // Worked example for a 60 x 60 canvas: radius 30, side 30 / 1.414 * 2 ≈ 42.43, top =
            // left = (60 - 42.43) / 2 ≈ 8.79. The text box therefore spans about 8.79 to 51.21 on
            // both axes and stays inside the circle.
            float top = (canvas.getHeight() - inscribedRectDiameter) / 2f;
            float left = (canvas.getWidth() - inscribedRectDiameter) / 2f;

            float bottom = top + inscribedRectDiameter;
            float right = left + inscribedRectDiameter;

            m_textPaint.drawTextInRect(canvas, m_text, left, top, right, bottom);
        }
    }

    /**********************************************************
     * Behavior
     **********************************************************/

    public final class TwoFaceBehavior implements FaceBehavior {

        /**
         * Offsets from this view's top-left corner, converted once per behavior instance. The
         * first face sits up and left, the second down and right, so the two overlap diagonally.
         */
        public final int m_firstFaceTopMargin = convertDpToPixel(getResources(), 2.6f);
        public final int m_firstFaceLeftMargin = convertDpToPixel(getResources(), 5.5f);
        public final int m_secondFaceLeftMargin = convertDpToPixel(getResources(), 15.5f);
        public final int m_secondFaceTopMargin = convertDpToPixel(getResources(), 18.6f);

        public TwoFaceBehavior(List<NotificationUserViewModel> persons) {
            initFaceView(m_first, persons.get(0));
            initFaceView(m_second, persons.get(1));
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // The exception is thrown from inside the layout pass, so the view must be given equal
            // width and height whenever two people are shown.
            if ((right - left) != (bottom - top)) {
                throw new IllegalStateException("FaceView should be square");
            }

            m_first.layout(
                    m_firstFaceLeftMargin,
                    m_firstFaceTopMargin,
                    m_firstFaceLeftMargin + m_smallCircleWidth,
                    m_firstFaceTopMargin + m_smallCircleWidth
            );

            m_second.layout(
                    m_secondFaceLeftMargin,
                    m_secondFaceTopMargin,
                    m_secondFaceLeftMargin + m_smallCircleWidth,
                    m_secondFaceTopMargin + m_smallCircleWidth
            );
        }
    }

    public final class TripleFaceBehavior implements FaceBehavior {

        /**
         * Gap kept between the faces and the top and bottom edges.
         */
        public final int m_verticalMargin = convertDpToPixel(getResources(), 2.5f);

        public TripleFaceBehavior(List<NotificationUserViewModel> persons) {
            initFaceView(m_first, persons.get(0));
            initFaceView(m_second, persons.get(1));
            initFaceView(m_third, persons.get(2));
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {

            int width = right - left;
            int height = bottom - top;

            if (width != height) {
                throw new IllegalStateException("FaceView should be square");
            }

            // The first face goes top-left, the second top-right and the third bottom-centre.
            // Example with width 60, m_smallCircleWidth 24 and a 5 px margin: the third face spans
            // x 18 to 42 and y 31 to 55. An odd width such as 25 halves to 12, so that face comes
            // out one pixel narrower.
            m_first.layout(
                    0,
                    m_verticalMargin,
                    m_smallCircleWidth,
                    m_verticalMargin + m_smallCircleWidth
            );

            m_second.layout(
                    width - m_smallCircleWidth,
                    m_verticalMargin,
                    width,
                    m_verticalMargin + m_smallCircleWidth
            );

            m_third.layout(
                    width/2 - m_smallCircleWidth/2,
                    height - m_smallCircleWidth - m_verticalMargin,
                    width/2 + m_smallCircleWidth/2,
                    height - m_verticalMargin
            );
        }
    }

    public final class MultiFaceBehavior implements FaceBehavior {

        public final int m_verticalMargin = convertDpToPixel(getResources(), 2.5f);

        public MultiFaceBehavior(List<NotificationUserViewModel> persons) {
            initFaceView(m_first, persons.get(0));
            initFaceView(m_second, persons.get(1));

            // The count passed to the format string is the number of people without a face, that
            // is the list size minus the two shown.
            String moreText = getContext().getString(R.string.notification_group_faces_more, persons.size() - 2);

            m_circleTextView.setText(moreText);
            m_circleTextView.setVisibility(VISIBLE);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {

            int width = right - left;
            int height = bottom - top;

            if (width != height) {
                throw new IllegalStateException("FaceView should be square");
            }

            m_first.layout(
                    0,
                    m_verticalMargin,
                    m_smallCircleWidth,
                    m_verticalMargin + m_smallCircleWidth
            );

            m_second.layout(
                    width - m_smallCircleWidth,
                    m_verticalMargin,
                    width,
                    m_verticalMargin + m_smallCircleWidth
            );

            // The count circle takes the bottom-centre slot that the third face uses in
            // TripleFaceBehavior.
            m_circleTextView.layout(
                    width/2 - m_smallCircleWidth/2,
                    height - m_smallCircleWidth - m_verticalMargin,
                    width/2 + m_smallCircleWidth/2,
                    height - m_verticalMargin
            );
        }
    }

    public final class OneFaceBehavior implements FaceBehavior {

        public OneFaceBehavior(List<NotificationUserViewModel> persons) {
            initFaceView(m_first, persons.get(0));
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {

            final int width = right - left;
            final int height = bottom - top;

            if (width != height) {
                throw new IllegalStateException("FaceView should be square");
            }
            // A single face fills the whole square view.
            m_first.layout(0, 0, width, height);
        }
    }

}
