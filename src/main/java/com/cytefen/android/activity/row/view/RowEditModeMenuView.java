/*
 * Menu of up to eight edit-mode buttons, shown in a popup built by makePopup. Each entry in the
 * button table pairs a view id with a single-bit type. onFinishInflate looks up the button views
 * and wires each click to report its bit, while taps on the menu's own background report a
 * dismissal. init takes a bit mask of wanted buttons, drops the camera bit when the device has no
 * camera and hides the other buttons. On the next layout it slides the visible buttons in from the
 * right while fading them and the frame in. Clicks are only reported once init has set the
 * listener.
 */
package com.cytefen.android.activity.row.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cytefen.android.R;
import com.cytefen.android.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row Edit mode menu view.
 */
public class RowEditModeMenuView extends RelativeLayout {
    public View m_frame;
    /**
     * Pairs a button's view id with its bit in the button mask.
     */
    public class ButtonInfo {
        public int resourceId;
        public int type;
        public String description;

        public ButtonInfo(int id, int menuType, String menuDescription) {
            resourceId = id;
            type = menuType;
            description = menuDescription;
        }
    }

    // Button Ids order must correspond to their corresponding Button Type order
    public final ButtonInfo[] buttonsInfo = new ButtonInfo[] {
            new ButtonInfo(R.id.location_btn, 1, "menu_location_btn"),
            new ButtonInfo(R.id.barcode_btn,  2, "menu_barcode_btn"),
            new ButtonInfo(R.id.camera_btn, 4, "menu_camera_btn"),
            new ButtonInfo(R.id.image_app_btn, 8, "menu_image_app_btn"),
            new ButtonInfo(R.id.date_picker_btn, 16, "menu_date_picker_btn"),
            new ButtonInfo(R.id.list_btn, 32, "menu_list_btn"),
            new ButtonInfo(R.id.checkbox_btn, 64, "menu_checkbox_btn"),
            new ButtonInfo(R.id.text_btn, 128, "menu_text_btn")
    };

    public List<Object> buttonViewWrappers = new ArrayList<>(buttonsInfo.length);

    /**
     * Indexed like buttonsInfo and filled in onFinishInflate, so the view must be inflated before
     * init uses it.
     */
    public final View[] m_buttons = new View[buttonsInfo.length];
    /**
     * Menu items consumer. Fires an event when any of the menu elements are clicked.
     */
    public interface RowEditModeMenuClickListener {
        void onButtonClicked(int type);
        void onDismissedClicked();
    }

    public RowEditModeMenuClickListener m_listener;

    /**
     * Creates a popup holding the menu with the given buttons enabled.
     */
    public static PopupWindow makePopup(Context context, RowEditModeMenuClickListener onClickListener, int buttons) {
        // The cast needs the root of view_row_menu to be this class; inflation runs
        // onFinishInflate before init is called.
        RowEditModeMenuView view = (RowEditModeMenuView) View.inflate(context, R.layout.view_row_menu, null);
        view.init(onClickListener, buttons);

        // Focusable popup (the last argument is true) sized to the menu's content.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return popupWindow;
    }

    public RowEditModeMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RowEditModeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowEditModeMenuView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        m_frame = findViewById(R.id.menu_frame);
        // Taps that reach the root rather than a button count as a dismissal.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onDismissedClicked();
                }
            }
        });

        for (int i = 0; i < buttonsInfo.length; i++) {
            m_buttons[i] = findViewById(buttonsInfo[i].resourceId);
            // The reported type is computed from the index rather than read from buttonsInfo, so
            // the table must keep entry i's type equal to 1 << i. Example: index 2 reports 4, the
            // camera bit.
            final int type = 1 << i;
            m_buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onButtonClicked(type);
                    }
                }
            });
        }
    }

    public void init(final RowEditModeMenuClickListener satelliteClickListener, int buttons) {
        m_listener = satelliteClickListener;

        // Example: mask 6 on a device with no camera becomes 2, so only the barcode button shows.
        if ((buttons & 4) != 0 && !DeviceUtil.deviceHasCamera(getContext())) {
            // Remove camera button from clipbutton list if camera is not available
            buttons = buttons & ~4;
        }

        buttonViewWrappers.clear();
        final List<View> enabledViews = new ArrayList<>(buttonsInfo.length);

        for (int i = 0; i < buttonsInfo.length; ++i) {
            // Buttons whose bit is not in the mask become GONE and take no space in the layout.
            if ((buttonsInfo[i].type & buttons) != 0) {
                m_buttons[i].setVisibility(View.VISIBLE);
                enabledViews.add(m_buttons[i]);
            } else {
                m_buttons[i].setVisibility(View.GONE);
            }
        }

        // Runs on the next layout, once widths are known, and then removes itself, so the entry
        // animation plays once per init.
        OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                final int animationDuration = 400;

                // Start point should be off the right edge of the view.
                int previousRight = RowEditModeMenuView.this.getWidth();

                // The width is divided by the count of enabled buttons, if any. Example: width 600
                // with 3 buttons gives starts of 600, 400 and 200, all sliding to 0.
                int width = enabledViews.isEmpty() ? 0 : previousRight / enabledViews.size();
                AnimationSet[] animationSets = new AnimationSet[enabledViews.size()];
                for (int i = 0; i < enabledViews.size(); ++i) {
                    animationSets[i] = getAnimationSet(alphaAnimation, animationDuration, previousRight);
                    previousRight -= width;
                }

                for (int i = 0; i < enabledViews.size(); ++i) {
                    View layoutButton = enabledViews.get(i);
                    layoutButton.startAnimation(animationSets[i]);
                }

                // The same alpha animation object is shared by every button's set and by the
                // frame.
                m_frame.startAnimation(alphaAnimation);

                removeOnLayoutChangeListener(this);
            }
        };

        addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Slides a view from start pixels right of its place back to its place while fading it in over
     * duration ms; fill-after keeps the end state.
     */
    public final AnimationSet getAnimationSet(AlphaAnimation alphaAnimation, int duration, int start) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new TranslateAnimation(start, 0, 0, 0));
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setFillAfter(true);
        return animationSet;
    }
}
