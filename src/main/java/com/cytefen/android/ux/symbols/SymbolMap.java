/*
 * Maps each spreadsheet display-value message to an Android drawable resource id and a text label,
 * so UI code can show a symbol for a cell value. One shared instance, built when the class
 * initialises, holds a Trove int-keyed hash map whose keys are the ordinals of the message enum
 * constants. Callers must call load with a Resources object before lookups return anything. load
 * rebuilds the whole table through reset, reading each label from string resources at that moment.
 * getSymbolInfo then answers with a single ordinal lookup, and both of these methods hold the
 * instance lock.
 */
package com.cytefen.android.ux.symbols;

import android.content.res.Resources;

import com.cytefen.android.ux.R;
import com.cytefen.smsheet.DisplayValue;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import static com.cytefen.smsheet.DisplayValue.Message.*;

/**
 * Keeps no state besides the map, so every answer comes from whatever the last reset put into
 * m_symbolInfoMap.
 */
public final class SymbolMap
{

    /**
     * base data
     */

    /**
     * Gets the single instance of this class
     *
     * @return the single instance of this class
     */
    public static SymbolMap getInstance()
    {
        // Returns the object created during class initialisation, so every caller reads and
        // reloads the same single map rather than a copy.
        return s_instance;
    }

    /**
     * Gets the symbol information for the specified message
     *
     * @param message   the display value message (REQUIRED)
     */
    public synchronized SymbolInfo getSymbolInfo(DisplayValue.Message message)
    {
        // The key is the constant's ordinal, its position in the enum, and the map is built from
        // the same ordinals during this run. A message with no entry gets null, and so does every
        // message before load has run. A null message throws NullPointerException at ordinal()
        // before the map is touched.
        return m_symbolInfoMap.get(message.ordinal());
    }

    /**
     * Loads the symbol map
     *
     * @param resources the resources context (REQUIRED)
     */
    public synchronized void load(Resources resources)
    {
        // Rebuilding under the instance lock makes a concurrent getSymbolInfo wait until the table
        // is finished rather than read it half filled. Calling load again, for example with
        // Resources for a different locale, replaces every label, because each text is read from
        // the resources afresh.
        reset(resources);
    }

    /**
     * internals
     */

    // reset
    public final void reset(Resources resources)
    {
        // establish map
        m_symbolInfoMap.clear();

        // generic
        m_symbolInfoMap.put(Unchecked.ordinal(), new SymbolInfo(R.drawable.ic_checkbox_off, resources.getString(R.string.symbol_checkbox_off)));
        // UncheckedBlank gets the same drawable and label as Unchecked, so the two render
        // identically. StarOffBlank with StarOff and FlagOffBlank with FlagOff follow the same
        // pattern further down. Because the map was cleared first, it ends up holding only what
        // this pass adds. If getString throws Resources.NotFoundException on a missing id, the map
        // is left holding only the entries put before the failure.
        m_symbolInfoMap.put(UncheckedBlank.ordinal(), new SymbolInfo(R.drawable.ic_checkbox_off, resources.getString(R.string.symbol_checkbox_off)));
        m_symbolInfoMap.put(Checked.ordinal(), new SymbolInfo(R.drawable.ic_checkbox_on, resources.getString(R.string.symbol_checkbox_on)));

        // Each colour constant pairs a drawable and a string that share the same suffix. For
        // example, Red maps to ic_ryg_red and symbol_ryg_red.
        m_symbolInfoMap.put(Red.ordinal(), new SymbolInfo(R.drawable.ic_ryg_red, resources.getString(R.string.symbol_ryg_red)));
        m_symbolInfoMap.put(Yellow.ordinal(), new SymbolInfo(R.drawable.ic_ryg_yellow, resources.getString(R.string.symbol_ryg_yellow)));
        m_symbolInfoMap.put(Green.ordinal(), new SymbolInfo(R.drawable.ic_ryg_green, resources.getString(R.string.symbol_ryg_green)));
        m_symbolInfoMap.put(Blue.ordinal(), new SymbolInfo(R.drawable.ic_ryg_blue, resources.getString(R.string.symbol_ryg_blue)));
        m_symbolInfoMap.put(Grey.ordinal(), new SymbolInfo(R.drawable.ic_ryg_grey, resources.getString(R.string.symbol_ryg_grey)));

        // The number in the constant name carries through to both resources. For example,
        // Harvey_25 maps to ic_harvey_ball_25 and symbol_harvey_25, and the Progress and Signal
        // groups below use the same scheme.
        m_symbolInfoMap.put(Harvey_0.ordinal(), new SymbolInfo(R.drawable.ic_harvey_ball_0, resources.getString(R.string.symbol_harvey_0)));
        m_symbolInfoMap.put(Harvey_25.ordinal(), new SymbolInfo(R.drawable.ic_harvey_ball_25, resources.getString(R.string.symbol_harvey_25)));
        m_symbolInfoMap.put(Harvey_50.ordinal(), new SymbolInfo(R.drawable.ic_harvey_ball_50, resources.getString(R.string.symbol_harvey_50)));
        m_symbolInfoMap.put(Harvey_75.ordinal(), new SymbolInfo(R.drawable.ic_harvey_ball_75, resources.getString(R.string.symbol_harvey_75)));
        m_symbolInfoMap.put(Harvey_100.ordinal(), new SymbolInfo(R.drawable.ic_harvey_ball_100, resources.getString(R.string.symbol_harvey_100)));

        // Three priority levels, each with its own drawable and label, with no sharing between
        // them.
        m_symbolInfoMap.put(PriorityHigh.ordinal(), new SymbolInfo(R.drawable.ic_priority_high, resources.getString(R.string.symbol_priority_high)));
        m_symbolInfoMap.put(PriorityMedium.ordinal(), new SymbolInfo(R.drawable.ic_priority_medium, resources.getString(R.string.symbol_priority_medium)));
        m_symbolInfoMap.put(PriorityLow.ordinal(), new SymbolInfo(R.drawable.ic_priority_low, resources.getString(R.string.symbol_priority_low)));

        m_symbolInfoMap.put(StarOffBlank.ordinal(), new SymbolInfo(R.drawable.ic_star_off, resources.getString(R.string.symbol_star_off)));
        m_symbolInfoMap.put(StarOff.ordinal(), new SymbolInfo(R.drawable.ic_star_off, resources.getString(R.string.symbol_star_off)));
        m_symbolInfoMap.put(StarOn.ordinal(), new SymbolInfo(R.drawable.ic_star_on, resources.getString(R.string.symbol_star_on)));

        m_symbolInfoMap.put(FlagOffBlank.ordinal(), new SymbolInfo(R.drawable.ic_flag_off, resources.getString(R.string.symbol_flag_off)));
        m_symbolInfoMap.put(FlagOff.ordinal(), new SymbolInfo(R.drawable.ic_flag_off, resources.getString(R.string.symbol_flag_off)));
        m_symbolInfoMap.put(FlagOn.ordinal(), new SymbolInfo(R.drawable.ic_flag_on, resources.getString(R.string.symbol_flag_on)));

        // Decision symbols and decision shapes are separate constants with separate resources,
        // even though both use the same yes, hold and no steps.
        m_symbolInfoMap.put(DecisionSymbolYes.ordinal(), new SymbolInfo(R.drawable.ic_decision_symbols_yes, resources.getString(R.string.symbol_decision_symbols_yes)));
        m_symbolInfoMap.put(DecisionSymbolHold.ordinal(), new SymbolInfo(R.drawable.ic_decision_symbols_hold, resources.getString(R.string.symbol_decision_symbols_hold)));
        m_symbolInfoMap.put(DecisionSymbolNo.ordinal(), new SymbolInfo(R.drawable.ic_decision_symbols_no, resources.getString(R.string.symbol_decision_symbols_no)));

        m_symbolInfoMap.put(DecisionShapeYes.ordinal(), new SymbolInfo(R.drawable.ic_decision_shapes_yes, resources.getString(R.string.symbol_decision_shapes_yes)));
        m_symbolInfoMap.put(DecisionShapeHold.ordinal(), new SymbolInfo(R.drawable.ic_decision_shapes_hold, resources.getString(R.string.symbol_decision_shapes_hold)));
        m_symbolInfoMap.put(DecisionShapeNo.ordinal(), new SymbolInfo(R.drawable.ic_decision_shapes_no, resources.getString(R.string.symbol_decision_shapes_no)));

        // The VCR drawables use the ic_decision_vcr_ prefix, while their labels use symbol_vcr_.
        // Both prefixes must be kept when adding another VCR entry.
        m_symbolInfoMap.put(VcrStop.ordinal(), new SymbolInfo(R.drawable.ic_decision_vcr_stop, resources.getString(R.string.symbol_vcr_stop)));
        m_symbolInfoMap.put(VcrRewind.ordinal(), new SymbolInfo(R.drawable.ic_decision_vcr_rewind, resources.getString(R.string.symbol_vcr_rewind)));
        m_symbolInfoMap.put(VcrPlay.ordinal(), new SymbolInfo(R.drawable.ic_decision_vcr_play, resources.getString(R.string.symbol_vcr_play)));
        m_symbolInfoMap.put(VcrFastForward.ordinal(), new SymbolInfo(R.drawable.ic_decision_vcr_fast_forward, resources.getString(R.string.symbol_vcr_fast_forward)));
        m_symbolInfoMap.put(VcrPause.ordinal(), new SymbolInfo(R.drawable.ic_decision_vcr_pause, resources.getString(R.string.symbol_vcr_pause)));

        m_symbolInfoMap.put(WeatherSunny.ordinal(), new SymbolInfo(R.drawable.ic_weather_sunny, resources.getString(R.string.symbol_weather_sunny)));
        // WeatherPartlySunny is drawn with ic_weather_partly_cloudy but labelled with
        // symbol_weather_partly_sunny, so the picture and the text come from differently named
        // resources.
        m_symbolInfoMap.put(WeatherPartlySunny.ordinal(), new SymbolInfo(R.drawable.ic_weather_partly_cloudy, resources.getString(R.string.symbol_weather_partly_sunny)));
        m_symbolInfoMap.put(WeatherCloudy.ordinal(), new SymbolInfo(R.drawable.ic_weather_cloudy, resources.getString(R.string.symbol_weather_cloudy)));
        m_symbolInfoMap.put(WeatherRainy.ordinal(), new SymbolInfo(R.drawable.ic_weather_rainy, resources.getString(R.string.symbol_weather_rainy)));
        m_symbolInfoMap.put(WeatherStormy.ordinal(), new SymbolInfo(R.drawable.ic_weather_stormy, resources.getString(R.string.symbol_weather_stormy)));

        m_symbolInfoMap.put(Progress_0.ordinal(), new SymbolInfo(R.drawable.ic_progress_0, resources.getString(R.string.symbol_progress_0)));
        m_symbolInfoMap.put(Progress_25.ordinal(), new SymbolInfo(R.drawable.ic_progress_25, resources.getString(R.string.symbol_progress_25)));
        m_symbolInfoMap.put(Progress_50.ordinal(), new SymbolInfo(R.drawable.ic_progress_50, resources.getString(R.string.symbol_progress_50)));
        m_symbolInfoMap.put(Progress_75.ordinal(), new SymbolInfo(R.drawable.ic_progress_75, resources.getString(R.string.symbol_progress_75)));
        m_symbolInfoMap.put(Progress_100.ordinal(), new SymbolInfo(R.drawable.ic_progress_100, resources.getString(R.string.symbol_progress_100)));

        // The compass constants map to coloured arrows. ArrowNorth maps to a green up arrow,
        // NorthEast, East and SouthEast map to orange arrows, and ArrowSouth maps to a red down
        // arrow.
        m_symbolInfoMap.put(ArrowNorth.ordinal(), new SymbolInfo(R.drawable.ic_arrows_green_up, resources.getString(R.string.symbol_arrows_green_up)));
        m_symbolInfoMap.put(ArrowNorthEast.ordinal(), new SymbolInfo(R.drawable.ic_arrows_orange_up_angle, resources.getString(R.string.symbol_arrows_orange_up_angle)));
        m_symbolInfoMap.put(ArrowEast.ordinal(), new SymbolInfo(R.drawable.ic_arrows_orange_right, resources.getString(R.string.symbol_arrows_orange_right)));
        m_symbolInfoMap.put(ArrowSouthEast.ordinal(), new SymbolInfo(R.drawable.ic_arrows_orange_down_angle, resources.getString(R.string.symbol_arrows_orange_down_angle)));
        m_symbolInfoMap.put(ArrowSouth.ordinal(), new SymbolInfo(R.drawable.ic_arrows_red_down, resources.getString(R.string.symbol_arrows_red_down)));

        // Three-way direction: each constant maps to the direction3 resource with the matching
        // suffix.
        m_symbolInfoMap.put(Direction3Up.ordinal(), new SymbolInfo(R.drawable.ic_direction3_up, resources.getString(R.string.symbol_direction3_up)));
        m_symbolInfoMap.put(Direction3Unchanged.ordinal(), new SymbolInfo(R.drawable.ic_direction3_unchanged, resources.getString(R.string.symbol_direction3_unchanged)));
        m_symbolInfoMap.put(Direction3Down.ordinal(), new SymbolInfo(R.drawable.ic_direction3_down, resources.getString(R.string.symbol_direction3_down)));

        // These entries are listed in the order Down, Right, Up, Left. Listing order has no
        // effect, because each entry is found by its own ordinal in a hash map.
        m_symbolInfoMap.put(Direction4Down.ordinal(), new SymbolInfo(R.drawable.ic_direction4_down, resources.getString(R.string.symbol_direction4_down)));
        m_symbolInfoMap.put(Direction4Right.ordinal(), new SymbolInfo(R.drawable.ic_direction4_right, resources.getString(R.string.symbol_direction4_right)));
        m_symbolInfoMap.put(Direction4Up.ordinal(), new SymbolInfo(R.drawable.ic_direction4_up, resources.getString(R.string.symbol_direction4_up)));
        m_symbolInfoMap.put(Direction4Left.ordinal(), new SymbolInfo(R.drawable.ic_direction4_left, resources.getString(R.string.symbol_direction4_left)));

        // The Ski constants read difficulty_ resources rather than anything named ski. For
        // example, SkiExpertsOnly maps to ic_difficulty_experts_only.
        m_symbolInfoMap.put(SkiEasy.ordinal(), new SymbolInfo(R.drawable.ic_difficulty_easy, resources.getString(R.string.symbol_difficulty_easy)));
        m_symbolInfoMap.put(SkiIntermediate.ordinal(), new SymbolInfo(R.drawable.ic_difficulty_intermediate, resources.getString(R.string.symbol_difficulty_intermediate)));
        m_symbolInfoMap.put(SkiHard.ordinal(), new SymbolInfo(R.drawable.ic_difficulty_hard, resources.getString(R.string.symbol_difficulty_hard)));
        m_symbolInfoMap.put(SkiExpertsOnly.ordinal(), new SymbolInfo(R.drawable.ic_difficulty_experts_only, resources.getString(R.string.symbol_difficulty_experts_only)));

        m_symbolInfoMap.put(Signal_0.ordinal(), new SymbolInfo(R.drawable.ic_signal_0, resources.getString(R.string.symbol_signal_0)));
        m_symbolInfoMap.put(Signal_25.ordinal(), new SymbolInfo(R.drawable.ic_signal_25, resources.getString(R.string.symbol_signal_25)));
        m_symbolInfoMap.put(Signal_50.ordinal(), new SymbolInfo(R.drawable.ic_signal_50, resources.getString(R.string.symbol_signal_50)));
        m_symbolInfoMap.put(Signal_75.ordinal(), new SymbolInfo(R.drawable.ic_signal_75, resources.getString(R.string.symbol_signal_75)));
        m_symbolInfoMap.put(Signal_100.ordinal(), new SymbolInfo(R.drawable.ic_signal_100, resources.getString(R.string.symbol_signal_100)));

        // 5-scale
        m_symbolInfoMap.put(Stars_0.ordinal(), new SymbolInfo(R.drawable.ic_star_rating_0, resources.getString(R.string.symbol_star_rating_0)));
        // Stars_0 through Stars_5 give six entries. The "5-scale" group name therefore counts the
        // steps above zero, and Hearts, Money and Effort below follow the same 0 to 5 pattern.
        m_symbolInfoMap.put(Stars_1.ordinal(), new SymbolInfo(R.drawable.ic_star_rating_1, resources.getString(R.string.symbol_star_rating_1)));
        m_symbolInfoMap.put(Stars_2.ordinal(), new SymbolInfo(R.drawable.ic_star_rating_2, resources.getString(R.string.symbol_star_rating_2)));
        m_symbolInfoMap.put(Stars_3.ordinal(), new SymbolInfo(R.drawable.ic_star_rating_3, resources.getString(R.string.symbol_star_rating_3)));
        m_symbolInfoMap.put(Stars_4.ordinal(), new SymbolInfo(R.drawable.ic_star_rating_4, resources.getString(R.string.symbol_star_rating_4)));
        m_symbolInfoMap.put(Stars_5.ordinal(), new SymbolInfo(R.drawable.ic_star_rating_5, resources.getString(R.string.symbol_star_rating_5)));

        m_symbolInfoMap.put(Hearts_0.ordinal(), new SymbolInfo(R.drawable.ic_hearts_0, resources.getString(R.string.symbol_hearts_0)));
        m_symbolInfoMap.put(Hearts_1.ordinal(), new SymbolInfo(R.drawable.ic_hearts_1, resources.getString(R.string.symbol_hearts_1)));
        m_symbolInfoMap.put(Hearts_2.ordinal(), new SymbolInfo(R.drawable.ic_hearts_2, resources.getString(R.string.symbol_hearts_2)));
        m_symbolInfoMap.put(Hearts_3.ordinal(), new SymbolInfo(R.drawable.ic_hearts_3, resources.getString(R.string.symbol_hearts_3)));
        m_symbolInfoMap.put(Hearts_4.ordinal(), new SymbolInfo(R.drawable.ic_hearts_4, resources.getString(R.string.symbol_hearts_4)));
        m_symbolInfoMap.put(Hearts_5.ordinal(), new SymbolInfo(R.drawable.ic_hearts_5, resources.getString(R.string.symbol_hearts_5)));

        // The Money constants use the same numeric suffix scheme. For example, Money_3 maps to
        // ic_money_3 and symbol_money_3.
        m_symbolInfoMap.put(Money_0.ordinal(), new SymbolInfo(R.drawable.ic_money_0, resources.getString(R.string.symbol_money_0)));
        m_symbolInfoMap.put(Money_1.ordinal(), new SymbolInfo(R.drawable.ic_money_1, resources.getString(R.string.symbol_money_1)));
        m_symbolInfoMap.put(Money_2.ordinal(), new SymbolInfo(R.drawable.ic_money_2, resources.getString(R.string.symbol_money_2)));
        m_symbolInfoMap.put(Money_3.ordinal(), new SymbolInfo(R.drawable.ic_money_3, resources.getString(R.string.symbol_money_3)));
        m_symbolInfoMap.put(Money_4.ordinal(), new SymbolInfo(R.drawable.ic_money_4, resources.getString(R.string.symbol_money_4)));
        m_symbolInfoMap.put(Money_5.ordinal(), new SymbolInfo(R.drawable.ic_money_5, resources.getString(R.string.symbol_money_5)));

        m_symbolInfoMap.put(Effort_0.ordinal(), new SymbolInfo(R.drawable.ic_effort_0, resources.getString(R.string.symbol_effort_0)));
        m_symbolInfoMap.put(Effort_1.ordinal(), new SymbolInfo(R.drawable.ic_effort_1, resources.getString(R.string.symbol_effort_1)));
        m_symbolInfoMap.put(Effort_2.ordinal(), new SymbolInfo(R.drawable.ic_effort_2, resources.getString(R.string.symbol_effort_2)));
        m_symbolInfoMap.put(Effort_3.ordinal(), new SymbolInfo(R.drawable.ic_effort_3, resources.getString(R.string.symbol_effort_3)));
        m_symbolInfoMap.put(Effort_4.ordinal(), new SymbolInfo(R.drawable.ic_effort_4, resources.getString(R.string.symbol_effort_4)));
        m_symbolInfoMap.put(Effort_5.ordinal(), new SymbolInfo(R.drawable.ic_effort_5, resources.getString(R.string.symbol_effort_5)));

        // 6-scale
        m_symbolInfoMap.put(Pain_0.ordinal(), new SymbolInfo(R.drawable.ic_pain_no, resources.getString(R.string.symbol_pain_no)));
        // In the pain group the numbers become words. Pain_0 maps to "no", Pain_1 to "mild",
        // Pain_2 to "moderate", and so on up to Pain_5, which maps to "extreme". These six levels
        // are what the "6-scale" group name counts.
        m_symbolInfoMap.put(Pain_1.ordinal(), new SymbolInfo(R.drawable.ic_pain_mild, resources.getString(R.string.symbol_pain_mild)));
        m_symbolInfoMap.put(Pain_2.ordinal(), new SymbolInfo(R.drawable.ic_pain_moderate, resources.getString(R.string.symbol_pain_moderate)));
        m_symbolInfoMap.put(Pain_3.ordinal(), new SymbolInfo(R.drawable.ic_pain_severe, resources.getString(R.string.symbol_pain_severe)));
        m_symbolInfoMap.put(Pain_4.ordinal(), new SymbolInfo(R.drawable.ic_pain_very_severe, resources.getString(R.string.symbol_pain_very_severe)));
        // This is the last entry. A Message constant that has no put in this method gets null from
        // getSymbolInfo, so any new constant that needs a symbol must be added here.
        m_symbolInfoMap.put(Pain_5.ordinal(), new SymbolInfo(R.drawable.ic_pain_extreme, resources.getString(R.string.symbol_pain_extreme)));
    }

    /**
     * Container for symbol information
     */
    public static final class SymbolInfo
    {
        /**
         * Stores both arguments unchecked. A zero drawable or a null text is kept as given.
         */
        public SymbolInfo(int aDrawable, String aText)
        {
            this.drawable = aDrawable;
            this.text = aText;
        }

        /**
         * An R.drawable resource id that the caller must resolve itself. It is fixed when the
         * object is built and is never changed.
         */
        public final int drawable;
        /**
         * Already resolved to a string at load time. It stays in the language of the Resources
         * passed to the last load until load runs again, because reset builds new SymbolInfo
         * objects rather than updating these ones.
         */
        public final String text;
    }

    // data
    public final TIntObjectMap<SymbolInfo> m_symbolInfoMap = new TIntObjectHashMap<>();

    // singleton
    public static final SymbolMap s_instance = new SymbolMap();
}
