/*
 * Lays out up to three feature cards for the intro screen, filling each with a title, description
 * and image taken by index from parallel array resources. The constructor loads those arrays, and
 * onFinishInflate collects the cards already in the inflated layout under three fixed view IDs. On
 * tablets, onMeasure compares width and height before each measure pass. When the orientation
 * changes, it discards the cards and rebuilds them, stacking them in one vertical column in
 * portrait or spreading them in a horizontal row in landscape. m_featureViews always holds the
 * cards currently attached, and m_initializedForTabletLandscape records which arrangement they
 * were built for.
 */
package com.cytefen.android.activity.intro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cytefen.android.R;
import com.cytefen.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the feature views between a vertical layout and a horizontal one on tablets in landscape.
 */
public final class IntroView extends ConstraintLayout {
    /**
     * Matches the three IDs getViewId can return; any higher index throws.
     */
    private static final int MAX_FEATURES = 3;

    /**
     * Titles, descriptions and images share an index; the number of titles decides how many cards
     * are filled, so the other two arrays must be at least as long.
     */
    private final String[] m_featureTitles;
    private final String[] m_featureDescriptions;
    private final Drawable[] m_featureImages;
    private final boolean m_isTablet;
    private final List<View> m_featureViews;
    /**
     * Starts false, so a tablet measured in portrait keeps the cards from XML, while a first
     * landscape measure triggers a rebuild.
     */
    private boolean m_initializedForTabletLandscape;

    public IntroView(Context context) {
        this(context, null);
    }

    public IntroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_isTablet = ScreenUtil.isTablet(getContext());

        m_featureTitles = context.getResources().getStringArray(R.array.whats_new_feature_titles);
        m_featureDescriptions = context.getResources().getStringArray(R.array.whats_new_feature_description);
        TypedArray imagesArray = getResources().obtainTypedArray(R.array.whats_new_feature_image);
        try {
            m_featureImages = new Drawable[imagesArray.length()];
            for (int i = 0; i < m_featureImages.length; ++i) {
                m_featureImages[i] = imagesArray.getDrawable(i);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if loading a drawable throws.
            imagesArray.recycle();
        }

        m_featureViews = new ArrayList<>(MAX_FEATURES);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview the cards are neither collected nor filled, leaving
        // m_featureViews empty.
        if (isInEditMode()) {
            return;
        }
        // All three cards are tracked even when fewer titles exist; only the first titles.length
        // are filled.
        for (int i = 0; i < MAX_FEATURES; i++) {
            View featureView = findViewById(getViewId(i));
            m_featureViews.add(featureView);
            if (i < m_featureTitles.length) {
                fillFeatureInfo(i, featureView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_isTablet) {
            // Runs before super.onMeasure so swapped views or changed widths take effect in this
            // same pass.
            adjustViewsForTablet(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void adjustViewsForTablet(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width carries no usable size, so the layout is left as it is.
        if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.EXACTLY) {
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        boolean isTabletLandscape = widthSize > heightSize;
        // Rebuilds only when the orientation flips. Otherwise, in landscape, only the card widths
        // are refreshed for the new parent width. In landscape the list holds exactly
        // titles.length cards, so the indexed loop stays in range.
        if (m_initializedForTabletLandscape != isTabletLandscape) {
            m_initializedForTabletLandscape = isTabletLandscape;
            clearViews();
            createViews(isTabletLandscape, widthSize);
        } else if (isTabletLandscape) {
            int width = getDesiredFeatureWidth(widthSize);
            for (int i = 0; i < m_featureTitles.length; ++i) {
                View v = m_featureViews.get(i);
                v.getLayoutParams().width = width;
            }
        }
    }

    /**
     * With a 300 px maximum, 20 px minimum margin and 3 titles, the threshold is 300*3 + 20*2 =
     * 940. A 1000 px parent gets 300 px cards, and a 700 px parent gets (700 - 40) / 3 = 220 px
     * cards.
     */
    private int getDesiredFeatureWidth(int parentWidth) {
        int maxFeatureWidth = getResources().getDimensionPixelSize(R.dimen.intro_feature_max_width_landscape);
        int minMargin = getResources().getDimensionPixelSize(R.dimen.intro_feature_min_margin_landscape);
        if (parentWidth > maxFeatureWidth * m_featureTitles.length + minMargin * (m_featureTitles.length - 1)) {
            return maxFeatureWidth;
        }
        return (parentWidth - minMargin * (m_featureTitles.length - 1)) / m_featureTitles.length;
    }

    /**
     * Portrait always builds three cards, leaving cards past the title count unfilled. Landscape
     * stops at the title count.
     */
    private void createViews(boolean landscape, int parentWidth) {
        int margin = getResources().getDimensionPixelSize(R.dimen.intro_margin_horizontal);
        for (int i = 0; i < MAX_FEATURES; i++) {
            if (landscape && i >= m_featureTitles.length) {
                break;
            }
            int layoutResId = landscape
                    ? R.layout.intro_feature_tablet_landscape
                    : R.layout.intro_feature_regular;
            // Inflated without a parent, so layout params are set explicitly below before addView.
            View featureView = ViewGroup.inflate(getContext(), layoutResId, null);
            if (i < m_featureTitles.length) {
                fillFeatureInfo(i, featureView);
            }
            // Reuses the fixed IDs so each rebuilt card takes the place of the card it replaces.
            featureView.setId(getViewId(i));
            if (!landscape) {
                // Width 0 stretches between the parent's left and right edges, with the margins,
                // up to the configured maximum width.
                ConstraintLayout.LayoutParams lp = new LayoutParams(
                        0, // match_constraint value
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                lp.rightToRight = ConstraintSet.PARENT_ID;
                lp.leftToLeft = ConstraintSet.PARENT_ID;
                lp.matchConstraintMaxWidth = getResources().getDimensionPixelSize(R.dimen.intro_feature_max_width);
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                featureView.setLayoutParams(lp);
            } else {
                int width = getDesiredFeatureWidth(parentWidth);
                featureView.setLayoutParams(new ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            }
            addView(featureView);
            m_featureViews.add(featureView);
        }
        // For big screen change chain style to horizontal to place views to the center of the inner
        // layout area, using spread style so views are equidistant among themselves.
        // For less space change chain style to vertical to place views in one column.
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning captures the constraints of the children just added, so the chains below can be
        // built on top of them.
        constraintSet.clone(this);

        // Each card is chained vertically between the header and the dismiss text. In portrait
        // each card links to the one before, forming one column. In landscape every card links
        // straight to the header, so they share one row that is chained horizontally across the
        // parent.
        int lastViewId = R.id.intro_header;
        for (int i = 0; i < m_featureViews.size(); i++) {
            int id = m_featureViews.get(i).getId();
            constraintSet.addToVerticalChain(id, lastViewId, R.id.intro_got_it);
            if (!landscape) {
                lastViewId = id;
            } else {
                if (i == 0) {
                    constraintSet.addToHorizontalChain(id, ConstraintSet.PARENT_ID, ConstraintSet.PARENT_ID);
                    // The chain style is set on the head card, which is the first card in the
                    // chain.
                    constraintSet.setHorizontalChainStyle(id, ConstraintSet.CHAIN_SPREAD);
                } else {
                    constraintSet.addToHorizontalChain(id, m_featureViews.get(i - 1).getId(), ConstraintSet.PARENT_ID);
                }
            }
        }
        constraintSet.applyTo(this);
    }

    /**
     * Both card layouts must contain these three child IDs.
     */
    private void fillFeatureInfo(int featureIndex, View view) {
        ImageView image = view.findViewById(R.id.intro_feature_image);
        TextView title = view.findViewById(R.id.intro_feature_title);
        TextView description = view.findViewById(R.id.intro_feature_description);

        image.setImageDrawable(getIconViewResource(featureIndex));
        title.setText(m_featureTitles[featureIndex]);
        description.setText(m_featureDescriptions[featureIndex]);
    }

    private int getViewId(int index) {
        switch (index) {
            case 0:
                return R.id.intro_main_feature;
            case 1:
                return R.id.intro_feature2;
            case 2:
                return R.id.intro_feature3;
            default:
                throw new UnsupportedOperationException("No more than 3 features in What's New");
        }
    }

    /**
     * Guards only against indexes of MAX_FEATURES or more; a smaller index beyond the image
     * array's length fails on the array access.
     */
    private Drawable getIconViewResource(int index) {
        if (index < MAX_FEATURES) {
            return m_featureImages[index];
        }
        throw new UnsupportedOperationException("No more than 3 features in What's New");
    }

    /**
     * On the first rebuild this also removes the cards that came from XML, then empties the list
     * so createViews can refill it.
     */
    private void clearViews() {
        for (int i = 0; i < m_featureViews.size(); i++) {
            removeView(m_featureViews.get(i));
        }
        m_featureViews.clear();
    }
}
