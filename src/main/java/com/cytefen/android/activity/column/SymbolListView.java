/*
 * Shows a picker list of column symbols. Each symbol category appears as a non-clickable header
 * row, followed by one selectable row per symbol in that category. ColumnSymbol ties each choice
 * to its category, its list image and the spreadsheet type it maps to. init builds a flat m_items
 * list of presenters once and wraps it in an adapter that hands row views, view types and enabled
 * state to those presenters. The selection is kept in m_selectedColumnSymbol, and setting it later
 * only redraws rows so the checkmark moves.
 */
package com.cytefen.android.activity.column;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class SymbolListView extends ListView {
    /**
     * Each category holds a string resource used as its header text. The order of the headers in
     * the list follows ColumnSymbol's order, not the order declared here.
     */
    public enum SymbolCategory {
        FLAG(R.string.symbol_category_flag),
        PRIORITY(R.string.symbol_category_priority),
        DECISION(R.string.symbol_category_decision),
        STATUS(R.string.symbol_category_status),
        DIRECTION(R.string.symbol_category_direction),
        MEASURE(R.string.symbol_category_measure);

        public final int m_titleResource;

        SymbolCategory(int titleResource) {
            m_titleResource = titleResource;
        }

        public int getTitleResource() {
            return m_titleResource;
        }
    }

    /**
     * Declaration order is the display order, and the members of one category must stay next to
     * each other. initItems adds a header whenever the category differs from the previous
     * symbol's, so splitting a category would give it a second header. As declared, 25 symbols in
     * 6 categories produce 31 rows.
     */
    public enum ColumnSymbol {
        FLAG(SymbolCategory.FLAG, R.drawable.column_type_flag_list, false, ColumnType.Boolean.Type.Flag),
        STAR(SymbolCategory.FLAG, R.drawable.column_type_star_list, false, ColumnType.Boolean.Type.Star),
        PRIORITY(SymbolCategory.PRIORITY, R.drawable.column_type_priority_list, false, ColumnType.Symbol.Type.Priority),
        PRIORITY_HML(SymbolCategory.PRIORITY, R.drawable.column_type_priority_hml_list, false, ColumnType.Symbol.Type.PriorityHml),
        DECISION_SYMBOLS(SymbolCategory.DECISION, R.drawable.column_type_decision_symbols_list, false, ColumnType.Symbol.Type.DecisionSymbols),
        DECISION_SHAPES(SymbolCategory.DECISION, R.drawable.column_type_decision_shapes_list, false, ColumnType.Symbol.Type.DecisionShapes),
        VCR(SymbolCategory.DECISION, R.drawable.column_type_vcr_list, false, ColumnType.Symbol.Type.Vcr),
        RYG(SymbolCategory.STATUS, R.drawable.column_type_ryg_list, false, ColumnType.Symbol.Type.RYG),
        RYGB(SymbolCategory.STATUS, R.drawable.column_type_rygb_list, false, ColumnType.Symbol.Type.Rygb),
        RYGG(SymbolCategory.STATUS, R.drawable.column_type_rygg_list, false, ColumnType.Symbol.Type.Rygg),
        WEATHER(SymbolCategory.STATUS, R.drawable.column_type_weather_list, false, ColumnType.Symbol.Type.Weather),
        HARVEY_BALLS(SymbolCategory.STATUS, R.drawable.column_type_harvey_balls_list, false, ColumnType.Symbol.Type.HarveyBalls),
        PROGRESS(SymbolCategory.STATUS, R.drawable.column_type_progress_list, true, ColumnType.Symbol.Type.Progress),
        ARROWS_3_WAY(SymbolCategory.STATUS, R.drawable.column_type_arrows_list, false, ColumnType.Symbol.Type.Arrows3Way),
        ARROWS_4_WAY(SymbolCategory.STATUS, R.drawable.column_type_arrows_four_list, false, ColumnType.Symbol.Type.Arrows4Way),
        ARROWS_5_WAY(SymbolCategory.STATUS, R.drawable.column_type_arrows_five_list, false, ColumnType.Symbol.Type.Arrows5Way),
        DIRECTIONS_3_WAY(SymbolCategory.DIRECTION, R.drawable.column_type_directions_list, false, ColumnType.Symbol.Type.Directions3Way),
        DIRECTIONS_4_WAY(SymbolCategory.DIRECTION, R.drawable.column_type_directions_four_list, false, ColumnType.Symbol.Type.Directions4Way),
        SKI(SymbolCategory.MEASURE, R.drawable.column_type_ski_list, false, ColumnType.Symbol.Type.Ski),
        SIGNAL(SymbolCategory.MEASURE, R.drawable.column_type_signal_list, false, ColumnType.Symbol.Type.Signal),
        STAR_RATING(SymbolCategory.MEASURE, R.drawable.column_type_star_rating_list, true, ColumnType.Symbol.Type.StarRating),
        HEARTS(SymbolCategory.MEASURE, R.drawable.column_type_heart_rating_list, true, ColumnType.Symbol.Type.Hearts),
        MONEY(SymbolCategory.MEASURE, R.drawable.column_type_money_list, true, ColumnType.Symbol.Type.Money),
        EFFORT(SymbolCategory.MEASURE, R.drawable.column_type_effort_list, true, ColumnType.Symbol.Type.Effort),
        PAIN(SymbolCategory.MEASURE, R.drawable.column_type_pain_list, false, ColumnType.Symbol.Type.Pain);

        public final SymbolCategory category;
        public final int listImage;
        public final boolean wide;
        public final ColumnType.Symbol.Type symbolType;
        /**
         * Exactly one of symbolType and booleanType is non-null for each constant. Java picks the
         * constructor from the static type of the fourth argument, so FLAG and STAR, which pass a
         * Boolean type, use the second constructor and leave symbolType null.
         */
        public final ColumnType.Boolean.Type booleanType;

        ColumnSymbol(SymbolCategory category, int listImage, boolean wide, ColumnType.Symbol.Type symbolType) {
            this.category = category;
            this.listImage = listImage;
            this.wide = wide;
            this.symbolType = symbolType;
            this.booleanType = null;
        }

        ColumnSymbol(SymbolCategory category, int listImage, boolean wide, ColumnType.Boolean.Type booleanType) {
            this.category = category;
            this.listImage = listImage;
            this.wide = wide;
            this.symbolType = null;
            this.booleanType = booleanType;
        }
    }

    /**
     * One row of the list. getViewType must return 0 or 1 because the adapter declares two view
     * types, and getData returns null for rows that cannot be chosen.
     */
    public interface Presentable {
        int getViewType();

        View getView(Context context, int position, View convertView, ViewGroup parent);

        ColumnSymbol getData();
    }

    /**
     * The adapter reads this list directly through getCount and getItem. It must be filled before
     * the adapter is set, and any later change needs a notifyDataSetChanged.
     */
    public final List<Presentable> m_items = new ArrayList<>();

    /**
     * Compared by identity in SymbolPresenter.getView; when it is null, no row shows the
     * checkmark.
     */
    public ColumnSymbol m_selectedColumnSymbol;
    public BaseAdapter m_adapter;

    public final class SymbolPresenter implements Presentable {
        public final ColumnSymbol m_symbol;

        public SymbolPresenter(ColumnSymbol symbol) {
            m_symbol = symbol;
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public View getView(Context context, int position, View convertView, ViewGroup parent) {
            // ListView recycles views by view type, so a non-null convertView here is a symbol row
            // that has both image views.
            if (convertView == null) {
                convertView = Assume.notNull(LayoutInflater.from(getContext()).inflate(R.layout.view_type_row, null));
            }

            final ImageView symbolTypeImage = (ImageView)convertView.findViewById(R.id.symbol_type_image);
            final ImageView selectedImage = (ImageView)convertView.findViewById(R.id.column_type_selected_image);

            symbolTypeImage.setImageResource(m_symbol.listImage);
            // Visibility is set on every bind because a recycled row may have shown the checkmark
            // for another symbol. GONE also removes the space the image takes.
            selectedImage.setVisibility(m_selectedColumnSymbol == m_symbol ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public ColumnSymbol getData() {
            return m_symbol;
        }
    }

    public final class SymbolCategoryPresenter implements Presentable {
        public final SymbolCategory m_symbolCategory;

        public SymbolCategoryPresenter(SymbolCategory symbolCategory) {
            m_symbolCategory = symbolCategory;
        }

        @Override
        public int getViewType() {
            // Type 0 also makes the adapter's isEnabled report header rows as disabled, so they
            // cannot be clicked.
            return 0;
        }

        @Override
        public View getView(Context context, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Assume.notNull(LayoutInflater.from(getContext()).inflate(R.layout.view_type_header_row, null));
            }

            final TextView symbolCategory = (TextView)convertView.findViewById(R.id.symbol_category);
            symbolCategory.setText(context.getString(m_symbolCategory.getTitleResource()));

            return convertView;
        }

        @Override
        public ColumnSymbol getData() {
            // Headers map to no symbol, which is why SymbolListView.getItem returns null for them.
            return null;
        }
    }

    public SymbolListView(Context context) {
        super(context);
    }

    public SymbolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final BaseAdapter createAdapter() {
        // Resource 0 is never used because getView is overridden. The ArrayAdapter's own array
        // stays empty, and getCount and getItem read m_items instead.
        return new ArrayAdapter<Presentable>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position).getView(getContext(), position, convertView, parent);
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position).getViewType();
            }

            @Override
            public boolean areAllItemsEnabled() { return false; }

            // Only symbol rows (type 1) are clickable. Because areAllItemsEnabled returns false,
            // ListView asks this method for each position.
            @Override
            public boolean isEnabled(int position) {
                return 1 == getItemViewType(position);
            }

            @Override
            public int getCount() {
                return m_items.size();
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public Presentable getItem(int position) {
                return m_items.get(position);
            }
        };
    }

    /**
     * Returns null both for header rows and for positions outside m_items, so callers such as
     * click handlers must check the result.
     */
    public ColumnSymbol getItem(int position) {
        if (position >= 0 && position < m_items.size()) {
            return m_items.get(position).getData();
        }
        return null;
    }

    /**
     * The first call builds the rows and attaches the adapter. Later calls only notify the
     * adapter, so the visible rows rebind and the checkmark moves.
     */
    public void setSelectedColumnSymbol(ColumnSymbol selectedColumnSymbol) {
        m_selectedColumnSymbol = selectedColumnSymbol;
        init();
    }

    public ColumnSymbol getSelectedColumnSymbol() {
        return m_selectedColumnSymbol;
    }

    /**
     * Appends without clearing, so a second call would duplicate every row; init calls it only
     * while m_adapter is null. Trace: FLAG starts a FLAG header, STAR shares that category and
     * adds no header, and PRIORITY differs and adds a PRIORITY header. The list begins header,
     * FLAG, STAR, header, PRIORITY and so on.
     */
    public final void initItems() {
        final ColumnSymbol[] columnTypes = ColumnSymbol.values();
        SymbolCategory lastType = null;

        for (ColumnSymbol option : columnTypes) {
            if (lastType == null || lastType != option.category) {
                lastType = option.category;
                m_items.add(new SymbolCategoryPresenter(lastType));
            }
            m_items.add(new SymbolPresenter(option));
        }
    }

    /**
     * A null m_adapter marks that the rows have not been built yet.
     */
    public final void init() {
        if (m_adapter == null) {
            initItems();
            m_adapter = createAdapter();
            setAdapter(m_adapter);
        } else {
            m_adapter.notifyDataSetChanged();
        }
    }
}
