package com.cytefen.android.activity.sheet.view.card.lanescroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * The floating copy of a card that follows the finger while it is dragged between lanes. The lane
 * scroller puts its view above the lanes; setOffset places it over the lane being dragged in and
 * setPosition moves it with the touch, which is relative to that lane.
 */
public class DragItem {
    private static final int ANIMATION_DURATION_MS = 250;

    private final View mDragView;
    private boolean mSnapToTouch = true;
    private float mOffsetX;
    private float mOffsetY;
    private float mTouchDx;
    private float mTouchDy;

    public DragItem(Context context) {
        mDragView = new View(context);
        hide();
    }

    public DragItem(Context context, int layoutId) {
        mDragView = View.inflate(context, layoutId, null);
        hide();
    }

    public View getDragItemView() {
        return mDragView;
    }

    public boolean isSnapToTouch() {
        return mSnapToTouch;
    }

    public void setSnapToTouch(boolean snapToTouch) {
        mSnapToTouch = snapToTouch;
    }

    /** Draws the clicked view into the drag view. */
    protected void onBindDragView(View clickedView, View dragView) {
        if (clickedView.getWidth() <= 0 || clickedView.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(clickedView.getWidth(), clickedView.getHeight(), Bitmap.Config.ARGB_8888);
        clickedView.draw(new Canvas(bitmap));
        dragView.setBackground(new BitmapDrawable(clickedView.getResources(), bitmap));
    }

    /** Gives the drag view the clicked view's size. */
    protected void onMeasureDragView(View clickedView, View dragView) {
        dragView.setLayoutParams(new FrameLayout.LayoutParams(clickedView.getMeasuredWidth(), clickedView.getMeasuredHeight()));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(clickedView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(clickedView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        dragView.measure(widthSpec, heightSpec);
    }

    /** Lifts the drag view a little as the drag starts. */
    protected void onStartDragAnimation(View dragView) {
        dragView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(ANIMATION_DURATION_MS).start();
    }

    /** Sets the drag view down again as the drag ends. */
    protected void onEndDragAnimation(View dragView) {
        dragView.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION_MS).start();
    }

    /**
     * Shows the drag view over the clicked view. touchX and touchY are relative to the lane, as
     * setPosition's are.
     */
    void startDrag(View startFromView, float touchX, float touchY) {
        mDragView.setVisibility(View.VISIBLE);
        onBindDragView(startFromView, mDragView);
        onMeasureDragView(startFromView, mDragView);
        onStartDragAnimation(mDragView);
        mTouchDx = startFromView.getX() - touchX;
        mTouchDy = startFromView.getY() - touchY;
        setPosition(touchX, touchY);
    }

    /**
     * Moves the drag view into place over endToView, then tells the listener (which ends the
     * drag).
     */
    public void endDrag(View endToView, Animator.AnimatorListener listener) {
        onEndDragAnimation(mDragView);
        int[] target = new int[2];
        endToView.getLocationInWindow(target);
        int[] parent = new int[2];
        if (mDragView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mDragView.getParent()).getLocationInWindow(parent);
        }
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat("X", mDragView.getX(), target[0] - parent[0]);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat("Y", mDragView.getY(), target[1] - parent[1]);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mDragView, x, y);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addListener(listener);
        animator.start();
    }

    /** The lane's position in the lane scroller, which setPosition adds to the touch. */
    public void setOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    /**
     * Centres the drag view on the touch when it snaps to touch; otherwise keeps the point where
     * the card was grabbed under the finger.
     */
    public void setPosition(float touchX, float touchY) {
        float dx = mSnapToTouch ? -mDragView.getMeasuredWidth() / 2f : mTouchDx;
        float dy = mSnapToTouch ? -mDragView.getMeasuredHeight() / 2f : mTouchDy;
        mDragView.setX(mOffsetX + touchX + dx);
        mDragView.setY(mOffsetY + touchY + dy);
    }

    void hide() {
        mDragView.setVisibility(View.GONE);
    }

    /** Ends a drag whose view has landed: the listener first, then the view goes. */
    static Animator.AnimatorListener endListener(final Runnable onEnd) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        };
    }
}
