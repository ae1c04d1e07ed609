/*
 * Turns a sheet filter into a styled, readable summary. generate writes a note on sharing, the
 * highlighted conjunction, one line per criterion and a closing line about parent rows, with small
 * paragraph breaks between these sections. Each criterion line starts with a label (the column
 * title or a row label), then looks up its operator in one of four static maps to get a
 * CriterionLine that fills a localized template. formatArguments first turns the raw argument
 * objects into display strings, using the column's type where a value needs it. Formatter holds
 * the HTML tag strings built from theme colors, and every styled fragment is parsed into spans
 * through it before being appended.
 */
package com.cytefen.android.activity.filter;

import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.filter.ColumnFilterCriterion;
import com.cytefen.android.framework.sheetengine.filter.FilterCriterion;
import com.cytefen.android.framework.sheetengine.filter.RowFilterCriterion;
import com.cytefen.android.framework.sheetengine.filter.SheetFilter;
import com.cytefen.android.model.CppSheetFilter;
import com.cytefen.android.model.filter.KMMColumnFilterCriterion;
import com.cytefen.android.model.filter.KMMRowFilterCriterion;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.ux.symbols.SymbolMap;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.Filter;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.Value;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Only static helpers; apart from the operator maps filled when the class loads, nothing is kept
 * between calls, and per-call styling lives in a Formatter.
 */
public final class FilterPrinter {
    /**
     * CppSheetFilter column operators mapped to their renderers. An operator given one string
     * becomes a SimpleCriterionLine whose argument count comes from the operator itself. An
     * operator given two strings becomes a ListCriterionLine, which uses the first for a single
     * value and the second as a heading for several. s_kmmColumnOperatorsLines repeats the same
     * pairings for the other criterion type, so an operator added to one map needs its twin in the
     * other.
     */
    public static final Map<CppSheetFilter.ColumnCriterion.Operator, CriterionLine> s_columnOperatorsLines =
            new HashMap<CppSheetFilter.ColumnCriterion.Operator, CriterionLine>() {{
                // These add calls run in the instance initializer of an anonymous HashMap
                // subclass, once at class load, and resolve to the helper overloads declared
                // below.
                add(CppSheetFilter.ColumnCriterion.Operator.TODAY, R.string.filter_is_today);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_TODAY, R.string.filter_is_not_today);
                add(CppSheetFilter.ColumnCriterion.Operator.PAST, R.string.filter_is_past);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_PAST, R.string.filter_is_not_past);
                add(CppSheetFilter.ColumnCriterion.Operator.FUTURE, R.string.filter_is_future);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_FUTURE, R.string.filter_is_not_future);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_BLANK, R.string.filter_is_blank);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_NOT_BLANK, R.string.filter_is_not_blank);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_NUMBER, R.string.filter_is_number);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_NOT_NUMBER, R.string.filter_is_not_number);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_DATE, R.string.filter_is_date);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_NOT_DATE, R.string.filter_is_not_date);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_CHECKED, R.string.filter_is_checked);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_UNCHECKED, R.string.filter_is_unchecked);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_CURRENT_USER, R.string.filter_is_current_user);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_CURRENT_USER, R.string.filter_is_not_current_user);
                add(CppSheetFilter.ColumnCriterion.Operator.MULTI_IS_EQUAL, R.string.filter_is_equal_to, R.string.filter_multi_is_equal_to);
                add(CppSheetFilter.ColumnCriterion.Operator.MULTI_IS_NOT_EQUAL, R.string.filter_is_not_equal_to, R.string.filter_multi_is_not_equal_to);
                add(CppSheetFilter.ColumnCriterion.Operator.EQUAL, R.string.filter_is_equal_to);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_EQUAL, R.string.filter_is_not_equal_to);
                add(CppSheetFilter.ColumnCriterion.Operator.GREATER_THAN, R.string.filter_is_greater_than);
                // The inclusive comparisons reuse negated wording: less-than-or-equal reads as not
                // greater than, and greater-than-or-equal, two lines down, as not less than.
                add(CppSheetFilter.ColumnCriterion.Operator.LESS_THAN_OR_EQUAL, R.string.filter_is_not_greater_than);
                add(CppSheetFilter.ColumnCriterion.Operator.LESS_THAN, R.string.filter_is_less_than);
                add(CppSheetFilter.ColumnCriterion.Operator.GREATER_THAN_OR_EQUAL, R.string.filter_is_not_less_than);
                add(CppSheetFilter.ColumnCriterion.Operator.CONTAINS, R.string.filter_contains);
                add(CppSheetFilter.ColumnCriterion.Operator.DOES_NOT_CONTAIN, R.string.filter_does_not_contain);
                add(CppSheetFilter.ColumnCriterion.Operator.LAST_N_DAYS, R.string.filter_is_in_last_n_days);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_LAST_N_DAYS, R.string.filter_is_not_in_last_n_days);
                add(CppSheetFilter.ColumnCriterion.Operator.NEXT_N_DAYS, R.string.filter_is_in_next_n_days);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_NEXT_N_DAYS, R.string.filter_is_not_in_next_n_days);
                add(CppSheetFilter.ColumnCriterion.Operator.BETWEEN, R.string.filter_is_between);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_BETWEEN, R.string.filter_is_not_between);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_ONE_OF, R.string.filter_is_value, R.string.filter_is_in_the_list);
                add(CppSheetFilter.ColumnCriterion.Operator.IS_NOT_ONE_OF, R.string.filter_is_not_value, R.string.filter_is_not_in_the_list);
                add(CppSheetFilter.ColumnCriterion.Operator.HAS_ANY_OF, R.string.filter_has_value, R.string.filter_has_any_in_the_list);
                add(CppSheetFilter.ColumnCriterion.Operator.HAS_NONE_OF, R.string.filter_does_not_have_value, R.string.filter_does_not_have_any_in_the_list);
                add(CppSheetFilter.ColumnCriterion.Operator.HAS_ALL_OF, R.string.filter_has_value, R.string.filter_has_all_in_the_list);
                add(CppSheetFilter.ColumnCriterion.Operator.NOT_ALL_OF, R.string.filter_does_not_have_value, R.string.filter_does_not_have_all_in_the_list);
            }

            // The argument count is read from the operator so that the line can later check the
            // array it is given.
            public final void add(CppSheetFilter.ColumnCriterion.Operator operator, int stringRes) {
                put(operator, new SimpleCriterionLine(stringRes, operator.getArgumentsCount()));
            }

            // No argument count is stored, since a list line accepts any number of values.
            public final void add(CppSheetFilter.ColumnCriterion.Operator operator, int singleStringRes, int listStringRes) {
                put(operator, new ListCriterionLine(singleStringRes, listStringRes));
            }
        };

    /**
     * Same operator-to-line table as s_columnOperatorsLines, keyed by KMMColumnFilterCriterion
     * operators; appendCriterion picks the map by the criterion's runtime class.
     */
    public static final Map<KMMColumnFilterCriterion.Operator, CriterionLine> s_kmmColumnOperatorsLines =
            new HashMap<KMMColumnFilterCriterion.Operator, CriterionLine>() {{
                add(KMMColumnFilterCriterion.Operator.TODAY, R.string.filter_is_today);
                add(KMMColumnFilterCriterion.Operator.NOT_TODAY, R.string.filter_is_not_today);
                add(KMMColumnFilterCriterion.Operator.PAST, R.string.filter_is_past);
                add(KMMColumnFilterCriterion.Operator.NOT_PAST, R.string.filter_is_not_past);
                add(KMMColumnFilterCriterion.Operator.FUTURE, R.string.filter_is_future);
                add(KMMColumnFilterCriterion.Operator.NOT_FUTURE, R.string.filter_is_not_future);
                add(KMMColumnFilterCriterion.Operator.IS_BLANK, R.string.filter_is_blank);
                add(KMMColumnFilterCriterion.Operator.IS_NOT_BLANK, R.string.filter_is_not_blank);
                add(KMMColumnFilterCriterion.Operator.IS_NUMBER, R.string.filter_is_number);
                add(KMMColumnFilterCriterion.Operator.IS_NOT_NUMBER, R.string.filter_is_not_number);
                add(KMMColumnFilterCriterion.Operator.IS_DATE, R.string.filter_is_date);
                add(KMMColumnFilterCriterion.Operator.IS_NOT_DATE, R.string.filter_is_not_date);
                add(KMMColumnFilterCriterion.Operator.IS_CHECKED, R.string.filter_is_checked);
                add(KMMColumnFilterCriterion.Operator.IS_UNCHECKED, R.string.filter_is_unchecked);
                add(KMMColumnFilterCriterion.Operator.IS_CURRENT_USER, R.string.filter_is_current_user);
                add(KMMColumnFilterCriterion.Operator.NOT_CURRENT_USER, R.string.filter_is_not_current_user);
                add(KMMColumnFilterCriterion.Operator.MULTI_IS_EQUAL, R.string.filter_is_equal_to, R.string.filter_multi_is_equal_to);
                add(KMMColumnFilterCriterion.Operator.MULTI_IS_NOT_EQUAL, R.string.filter_is_not_equal_to, R.string.filter_multi_is_not_equal_to);
                add(KMMColumnFilterCriterion.Operator.EQUAL, R.string.filter_is_equal_to);
                add(KMMColumnFilterCriterion.Operator.NOT_EQUAL, R.string.filter_is_not_equal_to);
                add(KMMColumnFilterCriterion.Operator.GREATER_THAN, R.string.filter_is_greater_than);
                add(KMMColumnFilterCriterion.Operator.LESS_THAN_OR_EQUAL, R.string.filter_is_not_greater_than);
                add(KMMColumnFilterCriterion.Operator.LESS_THAN, R.string.filter_is_less_than);
                add(KMMColumnFilterCriterion.Operator.GREATER_THAN_OR_EQUAL, R.string.filter_is_not_less_than);
                add(KMMColumnFilterCriterion.Operator.CONTAINS, R.string.filter_contains);
                add(KMMColumnFilterCriterion.Operator.DOES_NOT_CONTAIN, R.string.filter_does_not_contain);
                add(KMMColumnFilterCriterion.Operator.LAST_N_DAYS, R.string.filter_is_in_last_n_days);
                add(KMMColumnFilterCriterion.Operator.NOT_LAST_N_DAYS, R.string.filter_is_not_in_last_n_days);
                add(KMMColumnFilterCriterion.Operator.NEXT_N_DAYS, R.string.filter_is_in_next_n_days);
                add(KMMColumnFilterCriterion.Operator.NOT_NEXT_N_DAYS, R.string.filter_is_not_in_next_n_days);
                add(KMMColumnFilterCriterion.Operator.BETWEEN, R.string.filter_is_between);
                add(KMMColumnFilterCriterion.Operator.NOT_BETWEEN, R.string.filter_is_not_between);
                add(KMMColumnFilterCriterion.Operator.IS_ONE_OF, R.string.filter_is_value, R.string.filter_is_in_the_list);
                add(KMMColumnFilterCriterion.Operator.IS_NOT_ONE_OF, R.string.filter_is_not_value, R.string.filter_is_not_in_the_list);
                add(KMMColumnFilterCriterion.Operator.HAS_ANY_OF, R.string.filter_has_value, R.string.filter_has_any_in_the_list);
                add(KMMColumnFilterCriterion.Operator.HAS_NONE_OF, R.string.filter_does_not_have_value, R.string.filter_does_not_have_any_in_the_list);
                add(KMMColumnFilterCriterion.Operator.HAS_ALL_OF, R.string.filter_has_value, R.string.filter_has_all_in_the_list);
                add(KMMColumnFilterCriterion.Operator.NOT_ALL_OF, R.string.filter_does_not_have_value, R.string.filter_does_not_have_all_in_the_list);
            }

            public final void add(KMMColumnFilterCriterion.Operator operator, int stringRes) {
                put(operator, new SimpleCriterionLine(stringRes, operator.getArgumentsCount()));
            }

            public final void add(KMMColumnFilterCriterion.Operator operator, int singleStringRes, int listStringRes) {
                put(operator, new ListCriterionLine(singleStringRes, listStringRes));
            }
        };

    /**
     * Row operators for CppSheetFilter criteria; each has a single template, so every entry is a
     * SimpleCriterionLine.
     */
    public static final Map<CppSheetFilter.RowCriterion.Operator, CriterionLine> s_rowOperatorsLines =
            new HashMap<CppSheetFilter.RowCriterion.Operator, CriterionLine>() {{
                add(CppSheetFilter.RowCriterion.Operator.ON_CRITICAL_PATH, R.string.filter_row_on_critical_path);
                add(CppSheetFilter.RowCriterion.Operator.NOT_ON_CRITICAL_PATH, R.string.filter_row_not_on_critical_path);
                add(CppSheetFilter.RowCriterion.Operator.HAS_ATTACHMENTS, R.string.filter_row_has_attachments);
                add(CppSheetFilter.RowCriterion.Operator.NO_ATTACHMENTS, R.string.filter_row_has_no_attachments);
                add(CppSheetFilter.RowCriterion.Operator.HAS_COMMENTS, R.string.filter_row_has_comments);
                add(CppSheetFilter.RowCriterion.Operator.NO_COMMENTS, R.string.filter_row_has_no_comments);
                add(CppSheetFilter.RowCriterion.Operator.IS_LOCKED, R.string.filter_row_is_locked);
                add(CppSheetFilter.RowCriterion.Operator.NOT_LOCKED, R.string.filter_row_is_not_locked);
            }

            public final void add(CppSheetFilter.RowCriterion.Operator operator, int stringRes) {
                put(operator, new SimpleCriterionLine(stringRes, operator.getArgumentsCount()));
            }
        };

    /**
     * Twin of s_rowOperatorsLines for KMMRowFilterCriterion operators; the two lists must stay in
     * step.
     */
    public static final Map<KMMRowFilterCriterion.Operator, CriterionLine> s_kmmRowOperatorsLines =
            new HashMap<KMMRowFilterCriterion.Operator, CriterionLine>() {{
                add(KMMRowFilterCriterion.Operator.ON_CRITICAL_PATH, R.string.filter_row_on_critical_path);
                add(KMMRowFilterCriterion.Operator.NOT_ON_CRITICAL_PATH, R.string.filter_row_not_on_critical_path);
                add(KMMRowFilterCriterion.Operator.HAS_ATTACHMENTS, R.string.filter_row_has_attachments);
                add(KMMRowFilterCriterion.Operator.NO_ATTACHMENTS, R.string.filter_row_has_no_attachments);
                add(KMMRowFilterCriterion.Operator.HAS_COMMENTS, R.string.filter_row_has_comments);
                add(KMMRowFilterCriterion.Operator.NO_COMMENTS, R.string.filter_row_has_no_comments);
                add(KMMRowFilterCriterion.Operator.IS_LOCKED, R.string.filter_row_is_locked);
                add(KMMRowFilterCriterion.Operator.NOT_LOCKED, R.string.filter_row_is_not_locked);
            }

            public final void add(KMMRowFilterCriterion.Operator operator, int stringRes) {
                put(operator, new SimpleCriterionLine(stringRes, operator.getArgumentsCount()));
            }
        };

    /**
     * The section order is fixed: shared note, conjunction, break, criteria one per line, break,
     * parent-rows line. An IOException from the conjunction or from a column that cannot be found
     * ends the call, so no partial summary is returned.
     */
    public static Spannable generate(Resources resources, Resources.Theme theme, SheetFilter sheetFilter,
                              SheetEngineWrapper sheetEngineWrapper) throws IOException {
        // A fresh Formatter per call makes the HTML colors follow the theme passed in.
        Formatter formatter = new Formatter(resources, theme);
        // SpannableStringBuilder keeps the spans of each parsed fragment appended to it.
        Editable text = new SpannableStringBuilder();

        // Note styling, small and gray, marks the sharing state as secondary text.
        text.append(formatter.makeNote(resources.getString(sheetFilter.isShared()
                ? R.string.filter_shared : R.string.filter_not_shared))).append("\n");

        // The conjunction string is a format template whose placeholders receive the highlight
        // tags, so only the part between them is colored.
        text.append(getConjunctionDescription(sheetFilter.getConjunction(), formatter)).append("\n").append(formatter.paragraphBreak());

        // Criteria are printed in the order the filter returns them.
        for (FilterCriterion filterCriterion : sheetFilter.getCriteria()) {
            if (filterCriterion instanceof ColumnFilterCriterion) {
                appendCriterion(text, (ColumnFilterCriterion) filterCriterion, sheetEngineWrapper, formatter);
            } else {
                // A criterion of neither kind writes nothing but still gets the newline below,
                // leaving an empty line.
                if (filterCriterion instanceof RowFilterCriterion) {
                    appendCriterion(text, (RowFilterCriterion) filterCriterion, formatter);
                }
            }
            text.append("\n");
        }

        text.append(formatter.paragraphBreak());

        // Like the conjunction, these resources are format templates that receive the highlight
        // tags.
        text.append(formatter.insertHighlight(resources.getString(sheetFilter.showParents()
                ? R.string.filter_include_parent_rows
                : R.string.filter_exclude_parent_rows))).append("\n");

        return text;
    }

    /**
     * Only And and Or have text; any other value raises IOException, which generate passes on. The
     * chosen string goes through insertHighlight, so placeholders in it mark where the highlight
     * starts and ends.
     */
    public static Spanned getConjunctionDescription(Filter.Conjunction conjunction, Formatter formatter) throws IOException {
        String result;
        switch (conjunction) {
            case And:
                result = formatter.getResources().getString(R.string.filter_conjunction_and);
                break;
            case Or:
                result = formatter.getResources().getString(R.string.filter_conjunction_or);
                break;
            default:
                throw new IOException("Unsupported conjunction " + conjunction);
        }
        return formatter.insertHighlight(result);
    }

    /**
     * Writes the emphasized column title, a space, then the operator's sentence with its formatted
     * arguments. The column is found by ID on the engine's current sheet.
     */
    public static Editable appendCriterion(Editable editable, ColumnFilterCriterion criterion,
                                            SheetEngineWrapper sheetEngineWrapper, Formatter formatter) throws IOException {
        // ColumnInfo is closed when this block ends, after formatArguments has used its type, so
        // it must not be kept beyond the block.
        try (ColumnInfo columnInfo = new ColumnInfo()) {
            // findColumnById gives -1 for an unknown ID; that case raises IOException before
            // getColumn would fill columnInfo.
            int index = sheetEngineWrapper.findColumnById(criterion.getColumnId());
            if (index != -1) {
                sheetEngineWrapper.getColumn(index, sheetEngineWrapper.getSheetId(), columnInfo);
            } else {
                throw new IOException("Column with ID " + criterion.getColumnId() + " is not present");
            }

            // The title is HTML-encoded because emphasize parses its input as markup; a title with
            // < or & would otherwise be read as tags or entities.
            editable.append(formatter.emphasize(TextUtils.htmlEncode(columnInfo.title))).append(" ");

            CriterionLine line;
            // Only two criterion types are handled: anything that is not the CppSheetFilter type
            // is cast to the KMM type.
            if (criterion instanceof CppSheetFilter.ColumnCriterion) {
                CppSheetFilter.ColumnCriterion cppCriterion = (CppSheetFilter.ColumnCriterion) criterion;
                line = s_columnOperatorsLines.get(cppCriterion.getOperator());
            } else {
                KMMColumnFilterCriterion kmmCriterion = (KMMColumnFilterCriterion) criterion;
                line = s_kmmColumnOperatorsLines.get(kmmCriterion.getOperator());
            }
            // The map result is used without a null check, so every operator that reaches this
            // point must have an entry in the matching map.
            line.append(editable, formatter, formatArguments(criterion.getArguments(), columnInfo, formatter));
        }
        return editable;
    }

    /**
     * Writes an emphasized row label, a space, then the operator's sentence; unlike the column
     * version it needs no sheet lookup and throws no checked exception.
     */
    public static Editable appendCriterion(Editable editable, RowFilterCriterion criterion, Formatter formatter) {
        // The label resource goes into emphasize without encoding, so it is read as markup.
        editable.append(formatter.emphasize(formatter.getResources().getString(R.string.filter_on_row))).append(" ");
        CriterionLine line;
        if (criterion instanceof CppSheetFilter.RowCriterion) {
            CppSheetFilter.RowCriterion cppCriterion = (CppSheetFilter.RowCriterion) criterion;
            line = s_rowOperatorsLines.get(cppCriterion.getOperator());
        } else {
            KMMRowFilterCriterion kmmCriterion = (KMMRowFilterCriterion) criterion;
            line = s_kmmRowOperatorsLines.get(kmmCriterion.getOperator());
        }
        // No column is passed, so the arguments here must be kinds that formatArguments renders
        // without a column type: null, the current-user marker, or anything shown through
        // toString.
        line.append(editable, formatter, formatArguments(criterion.getArguments(), null, formatter));

        return editable;
    }

    /**
     * Converts raw criterion arguments into display strings index for index, so the output always
     * has the input's length. Null entries stay null, and the line renderers later show them as
     * the blank-value text. Example: [null, "abc"] gives [null, "abc"], while a Double is
     * formatted by the column's type, so its text follows that column's formatting.
     */
    public static String[] formatArguments(Object[] arguments, ColumnInfo columnInfo, Formatter formatter) {
        String[] result = new String[arguments.length];
        // The two scratch objects are registered with multiClose, which this try block closes on
        // exit, including when an exception is thrown.
        try (MultiClose multiClose = new MultiClose()) {
            DisplayValue displayValue = multiClose.add(new DisplayValue());
            // One Value and one DisplayValue serve every argument; each typed branch sets value
            // and calls formatValue before displayValue is read, so nothing carries over from the
            // previous argument.
            Value value = multiClose.add(new Value());
            for (int i = 0; i < arguments.length; i++) {
                Object arg = arguments[i];
                if (arg != null) {
                    // Boolean, Double, LocalDate and Duration arguments are loaded into value and
                    // formatted by the column's type into displayValue.
                    if (arg instanceof Boolean) {
                        value.setBoolean((Boolean) arg);
                        columnInfo.getType().formatValue(value, null, displayValue);
                    } else if (arg instanceof Double) {
                        value.setDouble((Double) arg);
                        columnInfo.getType().formatValue(value, null, displayValue);
                    } else if (arg instanceof LocalDate) {
                        value.setDate((LocalDate) arg);
                        columnInfo.getType().formatValue(value, null, displayValue);
                    } else if (arg instanceof Value.Duration) {
                        value.setProjectDuration((Value.Duration) arg);
                        columnInfo.getType().formatValue(value, null, displayValue);
                    } else if (arg instanceof CppSheetFilter.CurrentUserValue) {
                        result[i] = formatter.getResources().getString(R.string.filter_current_user);
                        continue;
                    } else {
                        // Any other type, strings included, is shown through toString and also
                        // skips formatting.
                        result[i] = arg.toString();
                        continue;
                    }

                    // A Message result carries a symbol key rather than text, so the text is
                    // looked up in SymbolMap.
                    if (displayValue.type == DisplayValue.Type.Message) {
                        result[i] = SymbolMap.getInstance().getSymbolInfo(displayValue.message).text;
                    } else {
                        result[i] = displayValue.text;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Holds the resources and three pairs of HTML tags: highlight (sm_collaborationblue color,
     * bold italic), emphasize (bold italic) and note (sm_lightgray color, small). Every method
     * builds markup and parses it with HtmlUtil.fromHtml into a Spanned, so text given to
     * highlight, emphasize or makeNote is read as HTML and must be encoded by the caller when it
     * comes from user data.
     */
    public static final class Formatter {
        public final Resources m_resources;

        public final String m_highlightPrefix;
        public final String m_highlightSuffix;
        public final String m_emphasizePrefix;
        public final String m_emphasizeSuffix;
        public final String m_notePrefix;
        public final String m_noteSuffix;

        /**
         * Colors are resolved once against the given theme, so a Formatter reflects the theme as
         * it was at construction.
         */
        public Formatter(Resources resources, Resources.Theme theme) {
            m_resources = resources;

            int blueCollab = ResourcesCompat.getColor(resources, R.color.sm_collaborationblue, theme);
            String blueColabHtml = ColorUtil.getHtmlFormattedColor(blueCollab);
            // The suffix closes bold, italic and font in the reverse order of the prefix, keeping
            // the markup well nested.
            m_highlightPrefix = "<font color=\"" + blueColabHtml + "\"><i><b>";
            m_highlightSuffix = "</b></i></font>";
            m_emphasizePrefix = "<i><b>";
            m_emphasizeSuffix = "</b></i>";

            int grayNote = ResourcesCompat.getColor(resources, R.color.sm_lightgray, theme);
            String grayNoteHTML = ColorUtil.getHtmlFormattedColor(grayNote);
            m_notePrefix = "<font color=\"" + grayNoteHTML + "\"><small>";
            m_noteSuffix = "</small></font>";
        }

        /**
         * Treats source as a format template rather than text to wrap: the prefix and suffix are
         * its first and second format arguments. Example: "%1$sAll%2$s match" highlights only All.
         * A literal percent sign in the template must be written as %%.
         */
        public Spanned insertHighlight(String source) {
            return HtmlUtil.fromHtml(String.format(source, m_highlightPrefix, m_highlightSuffix));
        }

        /**
         * Wraps all of source in the highlight tags without encoding it.
         */
        public Spanned highlight(String source) {
            return HtmlUtil.fromHtml(m_highlightPrefix + source + m_highlightSuffix);
        }

        /**
         * Fills the resource formatResId with the arguments, each wrapped in highlight tags, and
         * parses the result; placeholders are filled in array order. Example: "a<b" is inserted as
         * the highlighted a&lt;b, so it shows as typed. formatNullString is inserted without
         * encoding. A null array is passed on as null, which suits only templates without
         * placeholders.
         */
        public Spanned formatAndHighlightArguments(int formatResId, String formatNullString, String... arguments) {
            String [] highlightedArguments = null;
            if (arguments != null) {
                highlightedArguments = new String[arguments.length];
                for (int i = 0; i < arguments.length; i++) {
                    // A null argument is shown as formatNullString, still wrapped in the highlight
                    // tags. The argument text is escaped before it goes into the HTML markup and
                    // is parsed.
                    highlightedArguments[i] = m_highlightPrefix + (arguments[i] == null ? formatNullString : TextUtils.htmlEncode(arguments[i])) + m_highlightSuffix;
                }
            }

            // The cast passes the array itself as the varargs, one element per placeholder.
            return HtmlUtil.fromHtml(m_resources.getString(formatResId, (Object []) highlightedArguments));
        }

        public Spanned emphasize(String source) {
            return HtmlUtil.fromHtml(m_emphasizePrefix + source + m_emphasizeSuffix);
        }

        public Spanned makeNote(String source) {
            return HtmlUtil.fromHtml(m_notePrefix + source + m_noteSuffix);
        }

        /**
         * A line break wrapped in two small tags; generate puts it between the header, the
         * criteria and the footer.
         */
        public Spanned paragraphBreak() {
            return HtmlUtil.fromHtml("<small><small><br></small></small>");
        }

        public Resources getResources() {
            return m_resources;
        }
    }

    /**
     * Appends one operator's sentence, given argument strings that formatArguments has already
     * produced; the maps above choose the implementation per operator.
     */
    public abstract static class CriterionLine {
        public abstract void append(Editable editable, Formatter formatter, String[] arguments);
    }

    /**
     * Renders operators that have one template and a fixed argument count taken from the operator.
     */
    public static final class SimpleCriterionLine extends CriterionLine {
        public final int m_stringRes;
        public final int m_argCount;

        public SimpleCriterionLine(int stringRes, int argCount) {
            m_stringRes = stringRes;
            m_argCount = argCount;
        }

        /**
         * When the count is above zero, the array must be non-null and exactly that long, or an
         * AssertionError is thrown; with a count of zero nothing is checked. Example: a count of 2
         * with ["1", null] passes and fills the second placeholder with the highlighted
         * blank-value text, while ["1"] fails the length check.
         */
        @Override
        public void append(Editable editable, Formatter formatter, String[] arguments) {
            if (m_argCount > 0) {
                if (arguments == null) {
                    throw new AssertionError("arguments are null");
                } else if (arguments.length != m_argCount) {
                    throw new AssertionError("invalid number of arguments, expected " + arguments.length + ", given: " + m_argCount);
                }
            }
            // Text shown for null arguments, passed down so formatAndHighlightArguments can put it
            // in their place.
            String blankRepresentation = formatter.getResources().getString(R.string.filter_blank_value);
            editable.append(formatter.formatAndHighlightArguments(m_stringRes, blankRepresentation, arguments));
        }
    }

    /**
     * Renders operators that take either one value or a list, choosing the wording by how many
     * values arrive.
     */
    public static final class ListCriterionLine extends CriterionLine {
        public final int m_singleStringRes;
        public final int m_listStringRes;

        public ListCriterionLine(int singleStringRes, int listStringRes) {
            m_singleStringRes = singleStringRes;
            m_listStringRes = listStringRes;
        }

        /**
         * Exactly one argument fills the single-value template. Any other count, zero included,
         * writes the list heading followed by each value on its own line: ["A", "B"] gives the
         * heading and two highlighted lines, while an empty array leaves only the heading.
         */
        @Override
        public void append(Editable editable, Formatter formatter, String[] arguments) {
            if (arguments == null) {
                throw new AssertionError("arguments are null");
            }
            String blankRepresentation = formatter.getResources().getString(R.string.filter_blank_value);
            if (arguments.length == 1) {
                editable.append(formatter.formatAndHighlightArguments(m_singleStringRes, blankRepresentation, arguments[0]));
            } else {
                // The heading is appended as plain resource text, not parsed as HTML.
                editable.append(formatter.getResources().getString(m_listStringRes));
                // One value per line, indented with an em space
                for (String arg : arguments) {
                    // Values are encoded here because highlight does not encode; a null value gets
                    // the blank-value text, which is not encoded.
                    arg = arg == null ? blankRepresentation : TextUtils.htmlEncode(arg);
                    editable.append("\n\u2003").append(formatter.highlight(arg));
                }
            }
        }
    }
}
