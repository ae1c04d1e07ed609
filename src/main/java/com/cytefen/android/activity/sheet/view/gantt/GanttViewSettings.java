package com.cytefen.android.activity.sheet.view.gantt;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.timeline.TimelineSettings;
import com.cytefen.android.util.Assume;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Arrays;

/**
 * Helper object for fetching various resources used by GanttView.
 */
public final class GanttViewSettings {
    /**
     * Shared with the timeline view; getBackgroundColor reads from it rather than from a
     * Gantt-specific color.
     */
    public final TimelineSettings m_timelineSettings;

    //
    // Dimensions
    //

    public final float m_rowHeight;
    /**
     * Holds a whole-pixel value from getDimensionPixelSize despite the float type.
     */
    public final float m_dayWidth;
    /**
     * The int minimums are whole-pixel sizes and sit alongside the float defaults of the same
     * quantities.
     */
    public final int m_minRowHeight;
    public final int m_minDayWidth;
    /**
     * Fractional pixel widths are kept unrounded for these float fields.
     */
    public final float m_shapeBorderWidth;
    public final float m_maxGroupBracketWidth;
    public final float m_taskNameRightMargin;
    public final float m_taskNameTextPadding;
    public final float m_labelLeftMargin;
    /**
     * Whole-pixel line width.
     */
    public final int m_dependencyWidth;
    public final int m_taskDecorationWidth;
    /**
     * Whole-pixel width below which a shape's tap area is not allowed to shrink.
     */
    public final int m_minShapeTapAreaWidth;
    public final int m_minTaskWidth;

    //
    // Colors
    //

    public final int m_groupColor;
    public final int m_groupBorderColor;
    public final int m_milestoneColor;
    public final int m_milestoneBorderColor;
    public final int m_taskColor;
    public final int m_taskBorderColor;
    public final int m_sourceShapeBorderColor;
    public final int m_destinationShapeBorderColor;
    public final int m_highlightShapeBorderColor;
    public final int m_shapeGreyedBorderColor;
    public final int m_nameTextColor;
    public final int m_nameBackgroundColor;
    /**
     * Chosen by mapProgressColor for shape colors listed in
     * m_taskColorsRequireLightPercentComplete.
     */
    public final int m_percentCompleteLightColor;
    /**
     * Chosen by mapProgressColor for every shape color that is not listed.
     */
    public final int m_percentCompleteDarkColor;
    public final int m_dependencyColor;
    public final int m_criticalPathColor;
    public final int m_nameTextCriticalPathColor;

    //
    // Fractions
    //

    public final float m_taskRowHeightFraction;
    public final float m_nameRowHeightFraction;
    public final float m_percentCompleteHeightFraction;
    public final float m_taskNameArrowWidthToHeightFraction;
    public final float m_milestoneWidthToHeightFraction;
    public final float m_arrowHeightToTaskMarginFraction;
    public final float m_arrowHalfWidthToHeightFraction;
    public final float m_labelFadeStartToMarginFraction;
    public final float m_labelFadeEndToMarginFraction;

    /**
     * Used as f in getGreyedOutTaskColor. Values between 0 and 1 keep the greyed color between the
     * original (1) and white (0).
     */
    public final float m_taskGreyedOutFactorFraction;

    //
    // Data structures
    //

    public final TIntSet m_taskColorsRequireLightPercentComplete;

    /**
     * Pre-allocated HSV array that is reused when calculating the greyed out colors.
     */
    public final float[] m_colorHsv;

    /**
     * Greyed out colors, computed once at construction.
     */
    public final int m_greyedOutTaskColor;
    /**
     * Greyed from m_groupColor with the same factor as tasks.
     */
    public final int m_greyedOutGroupColor;
    /**
     * Greyed from m_milestoneColor with the same factor as tasks.
     */
    public final int m_greyedOutMilestoneColor;

    /**
     * Constructor
     *
     * @param resources a resources object
     * @param theme a theme object
     */
    public GanttViewSettings(Resources resources, Resources.Theme theme) {
        m_timelineSettings = new TimelineSettings(resources, theme);

        // getDimensionPixelSize rounds to whole pixels, unlike the getDimension calls below, which
        // keep fractional pixels. Row height and day width are stored as floats but always hold
        // integral values.
        m_rowHeight = resources.getDimensionPixelSize(R.dimen.gantt_default_row_height);
        m_dayWidth = resources.getDimensionPixelSize(R.dimen.gantt_default_day_width);
        m_minRowHeight = resources.getDimensionPixelSize(R.dimen.gantt_min_row_height);
        m_minDayWidth = resources.getDimensionPixelSize(R.dimen.gantt_min_day_width);
        // Kept as a float so that thin borders are not rounded to a whole pixel.
        m_shapeBorderWidth = resources.getDimension(R.dimen.gantt_shape_border_width);
        m_maxGroupBracketWidth = resources.getDimension(R.dimen.gantt_max_group_bracket_width);
        m_taskNameRightMargin = resources.getDimension(R.dimen.gantt_task_name_right_margin);
        m_taskNameTextPadding = resources.getDimension(R.dimen.gantt_task_name_text_padding);
        m_labelLeftMargin = resources.getDimension(R.dimen.gantt_label_left_margin);
        m_dependencyWidth = resources.getDimensionPixelSize(R.dimen.gantt_dependency_width);
        // Whole pixels, like the other int dimensions, so callers can use these values directly as
        // integer widths.
        m_taskDecorationWidth = resources.getDimensionPixelSize(R.dimen.gantt_task_decoration_width);
        m_minShapeTapAreaWidth = resources.getDimensionPixelSize(R.dimen.gantt_min_shape_tap_area_width);
        m_minTaskWidth = resources.getDimensionPixelSize(R.dimen.gantt_min_task_width);

        m_groupColor = ResourcesCompat.getColor(resources, R.color.gantt_group, theme);
        m_groupBorderColor = ResourcesCompat.getColor(resources, R.color.gantt_group_border, theme);
        m_milestoneColor = ResourcesCompat.getColor(resources, R.color.gantt_milestone, theme);
        m_milestoneBorderColor = ResourcesCompat.getColor(resources, R.color.gantt_milestone_border, theme);
        m_taskColor = ResourcesCompat.getColor(resources, R.color.gantt_task, theme);
        m_taskBorderColor = ResourcesCompat.getColor(resources, R.color.gantt_task_border, theme);
        m_sourceShapeBorderColor = ResourcesCompat.getColor(resources, R.color.gantt_shape_border_source, theme);
        m_destinationShapeBorderColor = ResourcesCompat.getColor(resources, R.color.gantt_shape_border_destination, theme);
        m_highlightShapeBorderColor = ResourcesCompat.getColor(resources, R.color.gantt_shape_border_highlight, theme);
        m_shapeGreyedBorderColor = ResourcesCompat.getColor(resources, R.color.gantt_shape_border_greyed, theme);
        m_nameTextColor = ResourcesCompat.getColor(resources, R.color.gantt_name_text, theme);
        m_nameBackgroundColor = ResourcesCompat.getColor(resources, R.color.gantt_name_background, theme);
        m_percentCompleteLightColor = ResourcesCompat.getColor(resources, R.color.gantt_percent_complete_light, theme);
        m_percentCompleteDarkColor = ResourcesCompat.getColor(resources, R.color.gantt_percent_complete_dark, theme);
        m_dependencyColor = ResourcesCompat.getColor(resources, R.color.gantt_dependency_color, theme);
        m_criticalPathColor = ResourcesCompat.getColor(resources, R.color.gantt_critical_path, theme);
        m_nameTextCriticalPathColor = ResourcesCompat.getColor(resources, R.color.gantt_name_text_critical_path, theme);

        // Base and parent base are both 1, so a resource of "50%" or "50%p" yields 0.5 and the
        // stored value is a plain multiplier.
        m_taskRowHeightFraction = resources.getFraction(R.fraction.gantt_shape_height_in_row, 1, 1);
        m_nameRowHeightFraction = resources.getFraction(R.fraction.gantt_name_height_in_row, 1, 1);
        m_percentCompleteHeightFraction = resources.getFraction(R.fraction.gantt_percent_complete_height, 1, 1);
        // Ratios to the task height. Multiply these by the drawn task height to get pixel sizes.
        m_taskNameArrowWidthToHeightFraction = resources.getFraction(R.fraction.gantt_task_name_arrow_width_to_height, 1, 1);
        m_milestoneWidthToHeightFraction = resources.getFraction(R.fraction.gantt_milestone_width_to_height, 1, 1);
        m_arrowHeightToTaskMarginFraction = resources.getFraction(R.fraction.gantt_arrow_height_to_task_margin, 1, 1);
        // The angle resource is an integer in degrees, and the division by 2 is integer division,
        // so an odd angle is truncated. For example, 45 becomes 22 degrees, giving tan ≈ 0.404,
        // while 60 gives 30 degrees and tan ≈ 0.577.
        m_arrowHalfWidthToHeightFraction = (float) Math.tan(Math.toRadians(resources.getInteger(R.integer.gant_arrow_angle) / 2));
        m_labelFadeStartToMarginFraction = resources.getFraction(R.fraction.gantt_label_fade_start_to_margin, 1, 1);
        m_labelFadeEndToMarginFraction = resources.getFraction(R.fraction.gantt_label_fade_end_to_margin, 1, 1);
        m_taskGreyedOutFactorFraction = resources.getFraction(R.fraction.gantt_task_greyed_out_factor, 1, 1);

        // Each entry is read as a color. An entry that is not a color falls back to 0x00000000,
        // which is then added to the set as a transparent black key.
        TypedArray taskRequiresLightPercentCompleteArray = Assume.notNull(resources.obtainTypedArray(R.array.gantt_task_require_light_percent_complete));
        m_taskColorsRequireLightPercentComplete = new TIntHashSet();
        // An empty array leaves the set empty, so mapProgressColor then always returns the dark
        // percent-complete color.
        for (int i = 0; i < taskRequiresLightPercentCompleteArray.length(); i++) {
            m_taskColorsRequireLightPercentComplete.add(taskRequiresLightPercentCompleteArray.getColor(i, 0x00000000));
        }
        taskRequiresLightPercentCompleteArray.recycle();

        // Must be allocated before the greyed-out colors below are computed, because
        // getGreyedOutTaskColor writes into this array. It also depends on
        // m_taskGreyedOutFactorFraction, which is assigned above.
        m_colorHsv = new float[3];

        // Greyed-out colors are derived once from the theme colors resolved above. They do not
        // follow later theme changes unless a new settings object is built.
        m_greyedOutTaskColor = getGreyedOutTaskColor(m_taskColor);
        m_greyedOutGroupColor = getGreyedOutTaskColor(m_groupColor);
        m_greyedOutMilestoneColor = getGreyedOutTaskColor(m_milestoneColor);
    }

    //
    // Dimensions
    //

    /**
     * Gets the shared TimelineSettings object
     *
     * @return The TimelineSettings object
     */
    public TimelineSettings getTimelineSettings() {
        return m_timelineSettings;
    }

    /**
     * Gets the default row height
     *
     * @return The default row height
     */
    public float getRowHeight() {
        return m_rowHeight;
    }

    /**
     * Gets the minimum row height
     *
     * @return The minimum row height
     */
    public int getMinRowHeight() {
        return m_minRowHeight;
    }

    /**
     * Gets the default day width
     *
     * @return The default day width
     */
    public float getDayWidth() {
        return m_dayWidth;
    }

    /**
     * Gets the minimum day width
     *
     * @return The minimum day width
     */
    public int getMinDayWidth() {
        return m_minDayWidth;
    }

    /**
     * Gets the fraction of the row height that tasks should be drawn.
     *
     * @return The fraction of the row height that tasks should be drawn.
     */
    public float getTaskRowHeightFraction() {
        return m_taskRowHeightFraction;
    }

    /**
     * Gets the fraction of the row height that names should be drawn.
     *
     * @return The fraction of the row height that names should be drawn.
     */
    public float getNameRowHeightFraction() {
        return m_nameRowHeightFraction;
    }

    /**
     * Gets the fraction of the task height that percent complete should be drawn.
     *
     * @return The fraction of the task height that percent complete should be drawn
     */
    public float getPercentCompleteHeightFraction() {
        return m_percentCompleteHeightFraction;
    }

    /**
     * Gets the width of the border in shapes.
     *
     * @return The width of the border in shapes.
     */
    public float getShapeBorderWidth() {
        return m_shapeBorderWidth;
    }

    /**
     * Gets the minimum task width.
     *
     * @return The minimum task width.
     */
    public float getMinimumTaskWidth() {
        // The minimum task width is stored as whole pixels and widened to float here, so it never
        // has a fractional part.
        return m_minTaskWidth;
    }

    /**
     * Gets maximum width of the group bracket.
     *
     * @return The maximum width of the group bracket
     */
    public float getMaxGroupBracketWidth() {
        return m_maxGroupBracketWidth;
    }

    /**
     * Gets the ratio of the width of the connected task name arrow to the task height.
     *
     * @return The ratio of the width of the connected task name arrow to the task height.
     */
    public float getTaskNameArrowWidthToHeightFraction() {
        return m_taskNameArrowWidthToHeightFraction;
    }

    /**
     * Gets the ratio of the width of the milestone to the task height.
     *
     * @return The ratio of the width of the milestone to the task height.
     */
    public float getMilestoneWidthToHeightFraction() {
        return m_milestoneWidthToHeightFraction;
    }

    /**
     * Gets the ratio of the size of the margin around the arrow when next to the task to the height of the task.
     *
     * @return The ratio of the size of the margin around the arrow to the height of the task.
     */
    public float getArrowHeightToTaskMarginFraction() {
        return m_arrowHeightToTaskMarginFraction;
    }

    /**
     * Gets the tangent of half the angle of the arrow; this is the ratio of half the
     * width of the arrow to the height of the arrow.
     *
     * @return The tangent of half the angle of the arrow.
     */
    public float getArrowHalfWidthToHeightFraction() {
        return m_arrowHalfWidthToHeightFraction;
    }

    /**
     * Gets the right margin for drawing the task name.
     *
     * @return The right margin for drawing the task name.
     */
    public float getTaskNameRightMargin() {
        return m_taskNameRightMargin;
    }

    /**
     * Gets the text padding for drawing the task name.
     *
     * @return The text padding for drawing the task name.
     */
    public float getTaskNameTextPadding() {
        return m_taskNameTextPadding;
    }

    /**
     * Gets the left label margin
     *
     * @return The left label margin
     */
    public float getLabelLeftMargin() {
        return m_labelLeftMargin;
    }

    /**
     * Gets the distance from the left label margin where the labels should begin to
     * fade.
     *
     * @return The distance from the left label margin where the labels should begin to
     * fade.
     */
    public float getLabelFadeStart() {
        // The fade start is measured as a multiple of the left label margin. With a margin of 20
        // px and a fraction of 0.5, fading starts 10 px from the margin.
        return m_labelFadeStartToMarginFraction * m_labelLeftMargin;
    }

    /**
     * Gets the distance from the left label margin where the labels should end to
     * fade.
     *
     * @return The distance from the left label margin where the labels should end to
     * fade.
     */
    public float getLabelFadeEnd() {
        // Computed the same way as the fade start. With a margin of 20 px and a fraction of 1.5,
        // fading ends 30 px from the margin.
        return m_labelFadeEndToMarginFraction * m_labelLeftMargin;
    }

    /**
     * Gets the width of dependency lines
     *
     * @return The width of the dependency lines.
     */
    public int getDependencyWidth() {
        return m_dependencyWidth;
    }

    /**
     * Gets the width of the task decoration
     *
     * @return The width of the task decoration.
     */
    public int getTaskDecorationWidth() {
        return m_taskDecorationWidth;
    }

    /**
     * Gets the minimum shape area that can be tapped to hit the shape
     *
     * @return The minimum area of the shape that can be tapped for the shape to be selected
     */
    public int getMinShapeTapAreaWidth() {
        return m_minShapeTapAreaWidth;
    }

    //
    // Colors
    //

    /**
     * Gets the group color
     *
     * @return The group color
     */
    public int getGroupColor() {
        return m_groupColor;
    }

    /**
     * Gets the group color in greyed out mode
     *
     * @return The group color in greyed out mode
     */
    public int getGreyedOutGroupColor() {
        return m_greyedOutGroupColor;
    }

    /**
     * Gets the group border color
     *
     * @return The group border color
     */
    public int getGroupBorderColor() {
        return m_groupBorderColor;
    }

    /**
     * Gets the milestone color
     *
     * @return The milestone color
     */
    public int getMilestoneColor() {
        return m_milestoneColor;
    }

    /**
     * Gets the milestone color in greyed out mode
     *
     * @return The milestone color in greyed out mode
     */
    public int getGreyedOutMilestoneColor() {
        return m_greyedOutMilestoneColor;
    }

    /**
     * Gets the milestone border color
     *
     * @return The milestone border color
     */
    public int getMilestoneBorderColor() {
        return m_milestoneBorderColor;
    }

    /**
     * Gets the task color
     *
     * @return The task color
     */
    public int getTaskColor() {
        return m_taskColor;
    }

    /**
     * Gets the task color in greyed out mode
     *
     * @return The task color in greyed out mode
     */
    public int getGreyedOutTaskColor() {
        return m_greyedOutTaskColor;
    }

    /**
     * Gets the task border color
     *
     * @return The task border color
     */
    public int getTaskBorderColor() {
        return m_taskBorderColor;
    }

    /**
     * Gets the shape border color for greyed out shapes
     *
     * @return The shape border color for greyed out shapes
     */
    public int getShapeGreyedBorderColor() {
        return m_shapeGreyedBorderColor;
    }

    /**
     * Gets shape border color for a source of a dependency
     *
     * @return The shape border color for a source of a dependency
     */
    public int getSourceShapeBorderColor() {
        return m_sourceShapeBorderColor;
    }

    /**
     * Gets shape border color for a destination of a dependency
     *
     * @return The shape border color for a destination of a dependency
     */
    public int getDestinationShapeBorderColor() {
        return m_destinationShapeBorderColor;
    }

    /**
     * Gets shape border color for a shape with a dependency (or both) that is highlighted
     *
     * @return Shape border color for a shape with a dependency (or both) that is highlighted
     */
    public int getHighlightShapeBorderColor() {
        return m_highlightShapeBorderColor;
    }

    /**
     * Gets the background color for the gantt pane
     *
     * @return The background color for the gantt pane
     */
    public int getBackgroundColor() {
        // Delegates to the timeline settings, so both panes report the same background color.
        return m_timelineSettings.getBackgroundColor();
    }

    /**
     * Gets the text color for task and row names
     *
     * @return The text color for task and row names
     */
    public int getNameTextColor() {
        return m_nameTextColor;
    }

    /**
     * Gets the task name and row text background colors
     *
     * @return The task name and row text background colors
     */
    public int getNameBackgroundColor() {
        return m_nameBackgroundColor;
    }

    /**
     * Gets the dependency line color
     *
     * @return The dependency line color
     */
    public int getDependencyColor() {
        return m_dependencyColor;
    }

    /**
     * Gets the dependency critical path color
     *
     * @return The dependency critical path color
     */
    public int getCriticalPathColor() {
        return m_criticalPathColor;
    }

    /**
     * Gets the name text critical path color
     *
     * @return The name text critical path color
     */
    public int getNameTextCriticalPathColor() {
        return m_nameTextCriticalPathColor;
    }

    /**
     * Calculates the appropriate color for the percent complete.
     *
     * @param shapeColor The task's color
     * @return The color to show the percent complete
     */
    public int mapProgressColor(int shapeColor) {
        // Matching is an exact comparison of the full ARGB int. A shape color that differs only in
        // alpha from a listed color gets the dark color.
        return m_taskColorsRequireLightPercentComplete.contains(shapeColor) ? m_percentCompleteLightColor : m_percentCompleteDarkColor;
    }

    /**
     * Gets the color for greying out a shape.
     *
     * @param shapeColor The shape's color
     * @return The greyed out version of the shape's color
     */
    public int getGreyedOutTaskColor(int shapeColor) {
        // Reuses the pre-allocated HSV array instead of allocating a new one.
        Arrays.fill(m_colorHsv, 0);
        // Every call writes the shared m_colorHsv, so calls from different threads must not
        // overlap, and the array holds the last color's HSV afterwards.
        Color.colorToHSV(shapeColor, m_colorHsv);
        final float f = m_taskGreyedOutFactorFraction;
        final float originalV = m_colorHsv[2];
        final float originalS = m_colorHsv[1];
        // Moves value toward 1 by the factor f: newV = 1 - (1 - V) * f. With f = 0.5 and V = 0.4,
        // newV = 1 - 0.6 * 0.5 = 0.7. With f = 1 the value is unchanged, and with f = 0 it becomes
        // 1.
        final float newV = 1.0f - (1.0f - originalV) * f;
        // Scales saturation by both the value ratio and f, so the lightened color also loses
        // saturation. Continuing the example with S = 0.8: (0.4 / 0.7) * 0.5 * 0.8 ≈ 0.229. With f
        // = 1 saturation is unchanged, and with f = 0 it drops to 0, giving white.
        m_colorHsv[1] = (originalV / newV) * f * originalS;
        m_colorHsv[2] = newV;
        // Hue and the original alpha are carried over unchanged; only saturation and value are
        // altered.
        return Color.HSVToColor(Color.alpha(shapeColor), m_colorHsv);
    }
}
