/*
 * Maps each DisplayValue.Message symbol to the drawable resource and description text used to show
 * it. A single eagerly created instance holds an int-keyed Trove map whose keys are the enum
 * ordinals of the messages. load clears the map and refills it from the given Resources, and
 * getSymbolInfo reads from it. Both public methods lock the same instance, so a lookup never sees
 * the map half rebuilt. Lookups return null until load has run. The description text is resolved
 * once at load time, so load must run again for new resources to take effect.
 */
package com.cytefen.android.util;

import android.content.res.Resources;

import com.cytefen.android.R;
import com.cytefen.smsheet.DisplayValue;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

/**
 * The final class and its private constructor leave getInstance as the only way to reach the map.
 */
public final class SymbolMap
{
    /**
     * Created during class initialization, so getInstance needs no locking and every caller gets
     * this same object. Its map stays empty until load is called.
     */
    private static final SymbolMap s_instance = new SymbolMap();

    /**
     * Keyed by Message.ordinal() rather than by the enum itself, using Trove's primitive int map.
     * Ordinals are only meaningful within one build, which holds here because the private map is
     * only ever filled and read in memory.
     */
    private final TIntObjectMap<SymbolInfo> m_symbolInfoMap = new TIntObjectHashMap<SymbolInfo>();

    /**
     * Returns the shared instance. It is created up front rather than lazily, so this never
     * returns null.
     */
    public static SymbolMap getInstance()
    {
        return s_instance;
    }

    /**
     * Returns the entry stored under the message's ordinal. It returns null when load has not run
     * yet or when reset put no entry for that message, so callers must handle null. A null message
     * throws NullPointerException from ordinal(). The method is synchronized so a read cannot
     * overlap a clear-and-refill in load.
     */
    public synchronized SymbolInfo getSymbolInfo(DisplayValue.Message message)
    {
        return m_symbolInfoMap.get(message.ordinal());
    }

    /**
     * Rebuilds every entry from these resources. Call it before the first lookup, and again
     * whenever the Resources change, such as after a locale change, because the description
     * strings are copied into the map rather than looked up on each call. The instance lock is
     * held for the whole rebuild, so readers never see the cleared, partly filled map.
     */
    public synchronized void load(Resources resources)
    {
        reset(resources);
    }

    /**
     * Does nothing, because no Resources are available when the static instance is built; the map
     * is filled later by load.
     */
    private SymbolMap()
    {

    }

    /**
     * Not synchronized itself; it relies on being called only from load, which holds the lock.
     * Each put pairs one message ordinal with a compile-time drawable id and a string fetched
     * right now. The order of the puts has no effect on lookups, because each key is a distinct
     * ordinal. If two puts ever used the same message, the later one would silently replace the
     * earlier one.
     */
    private void reset(Resources resources)
    {
        // Clearing first means a message dropped from the list below stops resolving after the
        // next load, instead of keeping a stale entry from an earlier load.
        m_symbolInfoMap.clear();

        // The blank and plain unchecked states share one drawable and one description, so both
        // render identically; only Checked differs. A separate SymbolInfo object is still built
        // for each message.
        m_symbolInfoMap.put(DisplayValue.Message.UncheckedBlank.ordinal(), new SymbolInfo(R.drawable.ic_symbol_checkbox_unchecked_24, resources.getString(R.string.symbol_content_description_checkbox_unchecked)));
        m_symbolInfoMap.put(DisplayValue.Message.Unchecked.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_checkbox_unchecked_24, resources.getString(R.string.symbol_content_description_checkbox_unchecked)));
        m_symbolInfoMap.put(DisplayValue.Message.Checked.ordinal(),        new SymbolInfo(R.drawable.ic_symbol_checkbox_checked_24,   resources.getString(R.string.symbol_content_description_checkbox_checked)));

        // Colored dots, with one entry per color, each having its own drawable and description.
        m_symbolInfoMap.put(DisplayValue.Message.Red.ordinal(),    new SymbolInfo(R.drawable.ic_symbol_dot_red_un_16,    resources.getString(R.string.symbol_content_description_dot_red)));
        m_symbolInfoMap.put(DisplayValue.Message.Yellow.ordinal(), new SymbolInfo(R.drawable.ic_symbol_dot_yellow_un_16, resources.getString(R.string.symbol_content_description_dot_yellow)));
        m_symbolInfoMap.put(DisplayValue.Message.Green.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_dot_green_un_16,  resources.getString(R.string.symbol_content_description_dot_green)));
        m_symbolInfoMap.put(DisplayValue.Message.Blue.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_dot_blue_un_16,   resources.getString(R.string.symbol_content_description_dot_blue)));
        m_symbolInfoMap.put(DisplayValue.Message.Grey.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_dot_grey_un_16,   resources.getString(R.string.symbol_content_description_dot_grey)));

        // Harvey ball levels in steps of 25. For example, Harvey_75 resolves to the three_qtr
        // drawable and the 75 description, and Harvey_0 resolves to the zero drawable.
        m_symbolInfoMap.put(DisplayValue.Message.Harvey_0.ordinal(),    new SymbolInfo(R.drawable.ic_symbol_harvey_zero_16,     resources.getString(R.string.symbol_content_description_harvey_ball_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Harvey_25.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_harvey_quarter_16,  resources.getString(R.string.symbol_content_description_harvey_ball_25)));
        m_symbolInfoMap.put(DisplayValue.Message.Harvey_50.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_harvey_half_16,     resources.getString(R.string.symbol_content_description_harvey_ball_50)));
        m_symbolInfoMap.put(DisplayValue.Message.Harvey_75.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_harvey_three_qtr_16, resources.getString(R.string.symbol_content_description_harvey_ball_75)));
        m_symbolInfoMap.put(DisplayValue.Message.Harvey_100.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_harvey_full_16,      resources.getString(R.string.symbol_content_description_harvey_ball_100)));

        // The drawable numbering runs opposite to the names: PriorityHigh uses the priority_3
        // drawable, PriorityMedium uses 2 and PriorityLow uses 1.
        m_symbolInfoMap.put(DisplayValue.Message.PriorityHigh.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_priority_3_un_16, resources.getString(R.string.symbol_content_description_priority_high)));
        m_symbolInfoMap.put(DisplayValue.Message.PriorityMedium.ordinal(), new SymbolInfo(R.drawable.ic_symbol_priority_2_un_16, resources.getString(R.string.symbol_content_description_priority_medium)));
        m_symbolInfoMap.put(DisplayValue.Message.PriorityLow.ordinal(),    new SymbolInfo(R.drawable.ic_symbol_priority_1_un_16, resources.getString(R.string.symbol_content_description_priority_low)));

        // As with the checkbox, StarOffBlank and StarOff both map to the empty-star drawable and
        // the star-off text; only StarOn uses the filled star.
        m_symbolInfoMap.put(DisplayValue.Message.StarOffBlank.ordinal(), new SymbolInfo(R.drawable.ic_symbol_star_empty_un_16, resources.getString(R.string.symbol_content_description_star_off)));
        m_symbolInfoMap.put(DisplayValue.Message.StarOff.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_star_empty_un_16, resources.getString(R.string.symbol_content_description_star_off)));
        m_symbolInfoMap.put(DisplayValue.Message.StarOn.ordinal(),       new SymbolInfo(R.drawable.ic_symbol_star_filled_16,   resources.getString(R.string.symbol_content_description_star_on)));

        // FlagOffBlank and FlagOff share the same flag drawable and flag-off text, while FlagOn
        // uses a different flag drawable.
        m_symbolInfoMap.put(DisplayValue.Message.FlagOffBlank.ordinal(), new SymbolInfo(R.drawable.ic_symbol_flag_un_16,  resources.getString(R.string.symbol_content_description_flag_off)));
        m_symbolInfoMap.put(DisplayValue.Message.FlagOff.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_flag_un_16,  resources.getString(R.string.symbol_content_description_flag_off)));
        m_symbolInfoMap.put(DisplayValue.Message.FlagOn.ordinal(),       new SymbolInfo(R.drawable.ic_symbol_flag_rd_16,  resources.getString(R.string.symbol_content_description_flag_on)));

        // Two families of yes, hold and no. The Symbol messages use checkmark, stop and x
        // drawables, while the Shape messages use circle, diamond and square; each of the six has
        // its own description.
        m_symbolInfoMap.put(DisplayValue.Message.DecisionSymbolYes.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_decision_checkmark_24, resources.getString(R.string.symbol_content_description_decision_symbol_yes)));
        m_symbolInfoMap.put(DisplayValue.Message.DecisionSymbolHold.ordinal(), new SymbolInfo(R.drawable.ic_symbol_decision_stop_24,     resources.getString(R.string.symbol_content_description_decision_symbol_hold)));
        m_symbolInfoMap.put(DisplayValue.Message.DecisionSymbolNo.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_decision_x_24,        resources.getString(R.string.symbol_content_description_decision_symbol_no)));
        m_symbolInfoMap.put(DisplayValue.Message.DecisionShapeYes.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_decision_circle_24,   resources.getString(R.string.symbol_content_description_decision_shape_yes)));
        m_symbolInfoMap.put(DisplayValue.Message.DecisionShapeHold.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_decision_diamond_24,  resources.getString(R.string.symbol_content_description_decision_shape_hold)));
        m_symbolInfoMap.put(DisplayValue.Message.DecisionShapeNo.ordinal(),    new SymbolInfo(R.drawable.ic_symbol_decision_square_24,   resources.getString(R.string.symbol_content_description_decision_shape_no)));

        // Media-control symbols, each with its own drawable and description.
        m_symbolInfoMap.put(DisplayValue.Message.VcrStop.ordinal(),        new SymbolInfo(R.drawable.ic_symbol_vcr_stop_24,           resources.getString(R.string.symbol_content_description_vcr_stop)));
        m_symbolInfoMap.put(DisplayValue.Message.VcrRewind.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_vcr_rewind_24,         resources.getString(R.string.symbol_content_description_vcr_rewind)));
        m_symbolInfoMap.put(DisplayValue.Message.VcrPlay.ordinal(),        new SymbolInfo(R.drawable.ic_symbol_vcr_play_24,           resources.getString(R.string.symbol_content_description_vcr_play)));
        m_symbolInfoMap.put(DisplayValue.Message.VcrFastForward.ordinal(), new SymbolInfo(R.drawable.ic_symbol_vcr_fast_forward_24, resources.getString(R.string.symbol_content_description_vcr_fast_forward)));
        m_symbolInfoMap.put(DisplayValue.Message.VcrPause.ordinal(),       new SymbolInfo(R.drawable.ic_symbol_vcr_pause_24,          resources.getString(R.string.symbol_content_description_vcr_pause)));

        // The weather resource names do not follow the message names: Sunny uses sun, PartlySunny
        // uses day, Cloudy uses cloud, Rainy uses rain and Stormy uses lightning, for both the
        // drawable and the string.
        m_symbolInfoMap.put(DisplayValue.Message.WeatherSunny.ordinal(),       new SymbolInfo(R.drawable.ic_symbol_weather_sun_24,     resources.getString(R.string.symbol_content_description_weather_sun)));
        m_symbolInfoMap.put(DisplayValue.Message.WeatherPartlySunny.ordinal(), new SymbolInfo(R.drawable.ic_symbol_weather_day_24,     resources.getString(R.string.symbol_content_description_weather_day)));
        m_symbolInfoMap.put(DisplayValue.Message.WeatherCloudy.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_weather_cloud_24,   resources.getString(R.string.symbol_content_description_weather_cloud)));
        m_symbolInfoMap.put(DisplayValue.Message.WeatherRainy.ordinal(),       new SymbolInfo(R.drawable.ic_symbol_weather_rain_24,    resources.getString(R.string.symbol_content_description_weather_rain)));
        m_symbolInfoMap.put(DisplayValue.Message.WeatherStormy.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_weather_lightning_24,resources.getString(R.string.symbol_content_description_weather_lightning)));

        // Progress bar levels follow the same 0 to 100 pattern in steps of 25 as the Harvey balls,
        // using the progress drawables; Progress_25 gets the quarter drawable.
        m_symbolInfoMap.put(DisplayValue.Message.Progress_0.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_progress_zero_16,     resources.getString(R.string.symbol_content_description_progress_bar_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Progress_25.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_progress_quarter_16,  resources.getString(R.string.symbol_content_description_progress_bar_25)));
        m_symbolInfoMap.put(DisplayValue.Message.Progress_50.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_progress_half_16,     resources.getString(R.string.symbol_content_description_progress_bar_50)));
        m_symbolInfoMap.put(DisplayValue.Message.Progress_75.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_progress_three_qtr_16, resources.getString(R.string.symbol_content_description_progress_bar_75)));
        m_symbolInfoMap.put(DisplayValue.Message.Progress_100.ordinal(), new SymbolInfo(R.drawable.ic_symbol_progress_full_16,      resources.getString(R.string.symbol_content_description_progress_bar_100)));

        // Each compass arrow message maps to the drawable and description for the same direction,
        // so ArrowSouthEast gets arrow_south_east for both.
        m_symbolInfoMap.put(DisplayValue.Message.ArrowNorth.ordinal(),     new SymbolInfo(R.drawable.ic_symbol_arrow_north_16,      resources.getString(R.string.symbol_content_description_arrow_north)));
        m_symbolInfoMap.put(DisplayValue.Message.ArrowNorthEast.ordinal(), new SymbolInfo(R.drawable.ic_symbol_arrow_north_east_16, resources.getString(R.string.symbol_content_description_arrow_north_east)));
        m_symbolInfoMap.put(DisplayValue.Message.ArrowEast.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_arrow_east_16,       resources.getString(R.string.symbol_content_description_arrow_east)));
        m_symbolInfoMap.put(DisplayValue.Message.ArrowSouthEast.ordinal(), new SymbolInfo(R.drawable.ic_symbol_arrow_south_east_16, resources.getString(R.string.symbol_content_description_arrow_south_east)));
        m_symbolInfoMap.put(DisplayValue.Message.ArrowSouth.ordinal(),     new SymbolInfo(R.drawable.ic_symbol_arrow_south_16,      resources.getString(R.string.symbol_content_description_arrow_south)));

        // Direction3 messages have three states and Direction4 messages four. The Direction4 puts
        // run Down, Right, Up, Left, but that order does not matter, because entries are found by
        // ordinal, not by position.
        m_symbolInfoMap.put(DisplayValue.Message.Direction3Up.ordinal(),        new SymbolInfo(R.drawable.ic_symbol_direction3_up_16,        resources.getString(R.string.symbol_content_description_direction3_up)));
        m_symbolInfoMap.put(DisplayValue.Message.Direction3Unchanged.ordinal(), new SymbolInfo(R.drawable.ic_symbol_direction3_unchanged_16, resources.getString(R.string.symbol_content_description_direction3_unchanged)));
        m_symbolInfoMap.put(DisplayValue.Message.Direction3Down.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_direction3_down_16,      resources.getString(R.string.symbol_content_description_direction3_down)));
        m_symbolInfoMap.put(DisplayValue.Message.Direction4Down.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_direction4_down_16,      resources.getString(R.string.symbol_content_description_direction4_down)));
        m_symbolInfoMap.put(DisplayValue.Message.Direction4Right.ordinal(),     new SymbolInfo(R.drawable.ic_symbol_direction4_right_16,     resources.getString(R.string.symbol_content_description_direction4_right)));
        m_symbolInfoMap.put(DisplayValue.Message.Direction4Up.ordinal(),        new SymbolInfo(R.drawable.ic_symbol_direction4_up_16,        resources.getString(R.string.symbol_content_description_direction4_up)));
        m_symbolInfoMap.put(DisplayValue.Message.Direction4Left.ordinal(),      new SymbolInfo(R.drawable.ic_symbol_direction4_left_16,      resources.getString(R.string.symbol_content_description_direction4_left)));

        // Ski difficulty levels, each with its own drawable and description.
        m_symbolInfoMap.put(DisplayValue.Message.SkiEasy.ordinal(),         new SymbolInfo(R.drawable.ic_symbol_ski_easy_16,        resources.getString(R.string.symbol_content_description_ski_easy)));
        m_symbolInfoMap.put(DisplayValue.Message.SkiIntermediate.ordinal(), new SymbolInfo(R.drawable.ic_symbol_ski_intermediate_16,resources.getString(R.string.symbol_content_description_ski_intermediate)));
        m_symbolInfoMap.put(DisplayValue.Message.SkiHard.ordinal(),         new SymbolInfo(R.drawable.ic_symbol_ski_hard_16,        resources.getString(R.string.symbol_content_description_ski_hard)));
        m_symbolInfoMap.put(DisplayValue.Message.SkiExpertsOnly.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_ski_experts_only_16,resources.getString(R.string.symbol_content_description_ski_experts_only)));

        // Signal bars in the same 0, 25, 50, 75 and 100 steps. For example, Signal_50 resolves to
        // the signal half drawable and the signal_bars_50 text.
        m_symbolInfoMap.put(DisplayValue.Message.Signal_0.ordinal(),   new SymbolInfo(R.drawable.ic_symbol_signal_zero_16,     resources.getString(R.string.symbol_content_description_signal_bars_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Signal_25.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_signal_quarter_16,  resources.getString(R.string.symbol_content_description_signal_bars_25)));
        m_symbolInfoMap.put(DisplayValue.Message.Signal_50.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_signal_half_16,     resources.getString(R.string.symbol_content_description_signal_bars_50)));
        m_symbolInfoMap.put(DisplayValue.Message.Signal_75.ordinal(),  new SymbolInfo(R.drawable.ic_symbol_signal_three_qtr_16, resources.getString(R.string.symbol_content_description_signal_bars_75)));
        m_symbolInfoMap.put(DisplayValue.Message.Signal_100.ordinal(), new SymbolInfo(R.drawable.ic_symbol_signal_full_16,      resources.getString(R.string.symbol_content_description_signal_bars_100)));

        // The 0 to 5 rating scales for stars, hearts, money, effort and pain all follow one
        // scheme: the count in the message name picks the drawable with the matching number word.
        // For example, Stars_3 gets the star_three drawable and the stars_3 text.
        m_symbolInfoMap.put(DisplayValue.Message.Stars_0.ordinal(), new SymbolInfo(R.drawable.ic_symbol_star_zero_16, resources.getString(R.string.symbol_content_description_stars_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Stars_1.ordinal(), new SymbolInfo(R.drawable.ic_symbol_star_one_16,  resources.getString(R.string.symbol_content_description_stars_1)));
        m_symbolInfoMap.put(DisplayValue.Message.Stars_2.ordinal(), new SymbolInfo(R.drawable.ic_symbol_star_two_16,  resources.getString(R.string.symbol_content_description_stars_2)));
        m_symbolInfoMap.put(DisplayValue.Message.Stars_3.ordinal(), new SymbolInfo(R.drawable.ic_symbol_star_three_16,resources.getString(R.string.symbol_content_description_stars_3)));
        m_symbolInfoMap.put(DisplayValue.Message.Stars_4.ordinal(), new SymbolInfo(R.drawable.ic_symbol_star_four_16, resources.getString(R.string.symbol_content_description_stars_4)));
        m_symbolInfoMap.put(DisplayValue.Message.Stars_5.ordinal(), new SymbolInfo(R.drawable.ic_symbol_star_five_16, resources.getString(R.string.symbol_content_description_stars_5)));

        // Hearts from 0 to 5, using the same scheme as the stars; Hearts_4 gets heart_four and
        // hearts_4.
        m_symbolInfoMap.put(DisplayValue.Message.Hearts_0.ordinal(), new SymbolInfo(R.drawable.ic_symbol_heart_zero_16, resources.getString(R.string.symbol_content_description_hearts_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Hearts_1.ordinal(), new SymbolInfo(R.drawable.ic_symbol_heart_one_16,  resources.getString(R.string.symbol_content_description_hearts_1)));
        m_symbolInfoMap.put(DisplayValue.Message.Hearts_2.ordinal(), new SymbolInfo(R.drawable.ic_symbol_heart_two_16,  resources.getString(R.string.symbol_content_description_hearts_2)));
        m_symbolInfoMap.put(DisplayValue.Message.Hearts_3.ordinal(), new SymbolInfo(R.drawable.ic_symbol_heart_three_16,resources.getString(R.string.symbol_content_description_hearts_3)));
        m_symbolInfoMap.put(DisplayValue.Message.Hearts_4.ordinal(), new SymbolInfo(R.drawable.ic_symbol_heart_four_16, resources.getString(R.string.symbol_content_description_hearts_4)));
        m_symbolInfoMap.put(DisplayValue.Message.Hearts_5.ordinal(), new SymbolInfo(R.drawable.ic_symbol_heart_five_16, resources.getString(R.string.symbol_content_description_hearts_5)));

        // The Money messages use dollar drawables and dollars strings, so Money_2 gets dollar_two
        // and dollars_2.
        m_symbolInfoMap.put(DisplayValue.Message.Money_0.ordinal(), new SymbolInfo(R.drawable.ic_symbol_dollar_zero_16, resources.getString(R.string.symbol_content_description_dollars_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Money_1.ordinal(), new SymbolInfo(R.drawable.ic_symbol_dollar_one_16,  resources.getString(R.string.symbol_content_description_dollars_1)));
        m_symbolInfoMap.put(DisplayValue.Message.Money_2.ordinal(), new SymbolInfo(R.drawable.ic_symbol_dollar_two_16,  resources.getString(R.string.symbol_content_description_dollars_2)));
        m_symbolInfoMap.put(DisplayValue.Message.Money_3.ordinal(), new SymbolInfo(R.drawable.ic_symbol_dollar_three_16,resources.getString(R.string.symbol_content_description_dollars_3)));
        m_symbolInfoMap.put(DisplayValue.Message.Money_4.ordinal(), new SymbolInfo(R.drawable.ic_symbol_dollar_four_16, resources.getString(R.string.symbol_content_description_dollars_4)));
        m_symbolInfoMap.put(DisplayValue.Message.Money_5.ordinal(), new SymbolInfo(R.drawable.ic_symbol_dollar_five_16, resources.getString(R.string.symbol_content_description_dollars_5)));

        // Effort levels from 0 to 5; Effort_1 gets effort_one and effort_1.
        m_symbolInfoMap.put(DisplayValue.Message.Effort_0.ordinal(), new SymbolInfo(R.drawable.ic_symbol_effort_zero_16, resources.getString(R.string.symbol_content_description_effort_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Effort_1.ordinal(), new SymbolInfo(R.drawable.ic_symbol_effort_one_16,  resources.getString(R.string.symbol_content_description_effort_1)));
        m_symbolInfoMap.put(DisplayValue.Message.Effort_2.ordinal(), new SymbolInfo(R.drawable.ic_symbol_effort_two_16,  resources.getString(R.string.symbol_content_description_effort_2)));
        m_symbolInfoMap.put(DisplayValue.Message.Effort_3.ordinal(), new SymbolInfo(R.drawable.ic_symbol_effort_three_16,resources.getString(R.string.symbol_content_description_effort_3)));
        m_symbolInfoMap.put(DisplayValue.Message.Effort_4.ordinal(), new SymbolInfo(R.drawable.ic_symbol_effort_four_16, resources.getString(R.string.symbol_content_description_effort_4)));
        m_symbolInfoMap.put(DisplayValue.Message.Effort_5.ordinal(), new SymbolInfo(R.drawable.ic_symbol_effort_five_16, resources.getString(R.string.symbol_content_description_effort_5)));

        // Pain levels from 0 to 5, the last group to be filled. Once these puts finish, load
        // releases the lock and lookups see the complete map.
        m_symbolInfoMap.put(DisplayValue.Message.Pain_0.ordinal(), new SymbolInfo(R.drawable.ic_symbol_pain_zero_16, resources.getString(R.string.symbol_content_description_pain_0)));
        m_symbolInfoMap.put(DisplayValue.Message.Pain_1.ordinal(), new SymbolInfo(R.drawable.ic_symbol_pain_one_16,  resources.getString(R.string.symbol_content_description_pain_1)));
        m_symbolInfoMap.put(DisplayValue.Message.Pain_2.ordinal(), new SymbolInfo(R.drawable.ic_symbol_pain_two_16,  resources.getString(R.string.symbol_content_description_pain_2)));
        m_symbolInfoMap.put(DisplayValue.Message.Pain_3.ordinal(), new SymbolInfo(R.drawable.ic_symbol_pain_three_16,resources.getString(R.string.symbol_content_description_pain_3)));
        m_symbolInfoMap.put(DisplayValue.Message.Pain_4.ordinal(), new SymbolInfo(R.drawable.ic_symbol_pain_four_16, resources.getString(R.string.symbol_content_description_pain_4)));
        m_symbolInfoMap.put(DisplayValue.Message.Pain_5.ordinal(), new SymbolInfo(R.drawable.ic_symbol_pain_five_16, resources.getString(R.string.symbol_content_description_pain_5)));
    }

    /**
     * An immutable pair that only SymbolMap can build, because the constructor is private. Callers
     * can read entries but not create them.
     */
    public static final class SymbolInfo
    {
        /**
         * Android drawable resource id taken from R at compile time, so it stays the same however
         * often load is called.
         */
        public final int drawable;
        /**
         * Description text fetched from the Resources passed to the load call that built this
         * entry.
         */
        public final String text;

        private SymbolInfo(int drawable, String text)
        {
            this.drawable = drawable;
            this.text = text;
        }
    }
}
