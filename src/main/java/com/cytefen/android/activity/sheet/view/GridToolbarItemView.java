/*
 * Builds one grid toolbar item from a label, a badge, an icon, a long-press tip and a title color.
 * The constructors read these from XML attributes into fields, then inflate the item layout and
 * replay the fields through the public setters so the child views match. Each setter stores its
 * value first and only touches views once inflate has looked them up, so calls made earlier are
 * not lost. A shown badge hides the icon's top-margin spacer, and a hidden badge shows it again.
 */
package com.cytefen.android.activity.sheet.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytefen.android.util.StringUtil;
import com.cytefen.android.util.ToastUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Single menu item of the grid toolbar
 */

public class GridToolbarItemView extends ConstraintLayout {
    @Nullable
    private Drawable m_icon;
    @Nullable
    private CharSequence m_text;
    @Nullable
    private CharSequence m_badge;
    @Nullable
    private CharSequence m_tip;
    @Nullable
    private ColorStateList m_titleColor;

    @Nullable
    private ImageView m_iconImageView;
    @Nullable
    private TextView m_textTextView;
    @Nullable
    private TextView m_badgeTextView;
    @Nullable
    private View m_topMarginForIcon;

    public GridToolbarItemView(Context context) {
        super(context);
        init(null, 0);
    }

    public GridToolbarItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GridToolbarItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Attributes must be read before inflating, because inflate pushes the stored field values
     * into the freshly found child views.
     */
    private void init(AttributeSet attrs, int defStyle) {
        initValuesFromAttributes(attrs, defStyle);
        inflate();
    }

    private void inflate() {
        // Clears any existing children so the layout is added into an empty container.
        removeAllViews();
        inflate(getContext(), com.cytefen.android.R.layout.grid_toolbar_item, this);
        setBackgroundResource(com.cytefen.android.R.drawable.grid_toolbar_item_background);

        m_iconImageView = findViewById(R.id.icon);
        m_textTextView = findViewById(R.id.text);
        m_badgeTextView = findViewById(com.cytefen.android.R.id.badge);
        m_topMarginForIcon = findViewById(com.cytefen.android.R.id.icon_top_margin);

        // Until this point the setters only stored values, since the view references were still
        // null; calling them now applies what was read from attributes.
        setText(m_text);
        setBadge(m_badge);
        setIcon(m_icon);

        // Only a non-blank tip installs a long-click listener; items without a tip get none.
        if (!StringUtil.isBlank(m_tip)) {
            final GridToolbarItemView toolbarItem = this;
            setOnLongClickListener((View v) -> {
                ToastUtil.displayFabTooltip(
                   toolbarItem,
                   m_tip,
                   ToastUtil.FabTooltipAlignment.ABOVE,
                    com.cytefen.android.R.dimen.grid_toolbar_tooltip_offset);
                // Returning true marks the long click as consumed once the tooltip is shown.
                return true;
            });
        }
    }

    /**
     * The numeric indexes are positions within the GridToolbarItemView styleable array, resolved
     * against the theme with defStyle as the default style attribute.
     */
    private void initValuesFromAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, com.cytefen.android.R.styleable.GridToolbarItemView, defStyle, 0);
        try {
            m_text = a.getString(3);
            m_badge = a.getString(0);
            m_icon = a.getDrawable(1);
            m_tip = a.getString(2);

            // The title color is taken only when the attribute is present; otherwise m_titleColor
            // stays null and setText leaves the layout's own text color.
            if (a.hasValue(4)) {
                m_titleColor = a.getColorStateList(4);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if one of the getters throws.
            a.recycle();
        }
    }

    public void setText(@StringRes int resId) {
        setText(getResources().getString(resId));
    }

    /**
     * A null text hides the label with GONE, so it takes no layout space; an empty but non-null
     * text keeps it visible with no characters.
     */
    public void setText(@Nullable CharSequence text) {
        m_text = text;
        if (m_textTextView == null) {
            // init is not completed yet
            return;
        }

        if (text != null) {
            m_textTextView.setVisibility(VISIBLE);
            m_textTextView.setText(text);

            if (m_titleColor != null) {
                m_textTextView.setTextColor(m_titleColor);
            }
        } else {
            m_textTextView.setVisibility(GONE);
        }
    }

    /**
     * Badge and spacer are kept mutually exclusive: setBadge("3") shows the badge and removes the
     * spacer, while setBadge(null) hides the badge and restores the spacer above the icon.
     */
    public void setBadge(@Nullable CharSequence text) {
        m_badge = text;
        if (m_badgeTextView == null || m_topMarginForIcon == null) {
            // init is not completed yet
            return;
        }

        if (text != null) {
            m_badgeTextView.setVisibility(VISIBLE);
            m_badgeTextView.setText(text);

            m_topMarginForIcon.setVisibility(GONE);
        } else {
            m_badgeTextView.setVisibility(GONE);

            m_topMarginForIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Resolves the drawable through the context; an id that is not a drawable resource makes the
     * lookup throw instead of clearing the icon.
     */
    public void setIcon(@DrawableRes int resId) {
        setIcon(getContext().getDrawable(resId));
    }

    /**
     * A null icon hides the image view with GONE rather than showing an empty image.
     */
    public void setIcon(@Nullable Drawable icon) {
        m_icon = icon;
        if (m_iconImageView == null) {
            // init is not completed yet
            return;
        }

        if (icon != null) {
            m_iconImageView.setVisibility(VISIBLE);
            m_iconImageView.setImageDrawable(icon);
        } else {
            m_iconImageView.setVisibility(GONE);
        }
    }
}
