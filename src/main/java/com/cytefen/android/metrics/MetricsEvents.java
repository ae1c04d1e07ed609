package com.cytefen.android.metrics;

import com.cytefen.android.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Factory methods and types for metrics events.
 */
public final class MetricsEvents {

    /**
     * Reports that the user went back (the back key or the up arrow).
     */
    public static MetricsEvent makeBack() {
        return new UIAction(Action.BACK);
    }

    public static MetricsEvent makeLongPress() {
        return new UIAction(Action.LONG_PRESS);
    }

    public static MetricsEvent makeColumnDescriptionHyperlinkTapped() {
        return new UIAction(Action.COLUMN_DESCRIPTIONS_HYPERLINK_TAPPED);
    }

    // Report a task title was double clicked
    public static MetricsEvent makeGanttTaskDoubleClick() {
        return new UIAction(Action.GANTT_TASK_DOUBLE_CLICK);
    }

    // Report a task title was a single click
    public static MetricsEvent makeGanttTaskClick() {
        return new UIAction(Action.GANTT_TASK_CLICK);
    }

    /**
     * The position travels as label text, not as the quantity, so pos 3 reports label "3" and no
     * value.
     */
    public static MetricsEvent makeEMailRecipientSuggestionSelected(int pos) {
        return new UIAction(Action.EMAIL_RCPT_SUGGESTION_SELECTED, pos);
    }

    /**
     * Report the tap of an options-menu item.
     */
    public static MetricsEvent makeMenuClick(Action action) {
        return new UIAction(action, ActionSource.MENU.getLabel());
    }

    /**
     * Report the tap of an item's context-menu (action mode) entry.
     */
    public static MetricsEvent makeContextMenuClick(Action action) {
        return new UIAction(action, Label.CONTEXT_MENU);
    }

    /**
     * Report a user action.
     *
     * @param action The action reported by the event.
     */
    public static MetricsEvent makeUIAction(Action action) {
        return new UIAction(action);
    }

    /**
     * Report a user action with a label.
     *
     * @param action The action reported by the event.
     * @param label Additional information about the action.
     */
    public static MetricsEvent makeUIAction(Action action, Label label) {
        return new UIAction(action, label);
    }

    /**
     * Report a user action with a quantity.
     *
     * @param action The action reported by the event.
     * @param quantity A quantity associated with the action.
     */
    public static MetricsEvent makeUIAction(Action action, Long quantity) {
        return new UIAction(action, quantity);
    }

    /**
     * The what's-new intro was closed; page is the intro page the user was on.
     */
    public static MetricsEvent makeIntroDismissed(int page) {
        return makeUIAction(Action.INTRO_DISMISSED, (long) page);
    }

    /**
     * Report a user action with a label and quantity.
     *
     * @param action The action reported by the event.
     * @param label Additional information about the action.
     * @param quantity Quantity associated with the action.
     */
    public static MetricsEvent makeUIAction(Action action, Label label, Long quantity) {
        return new UIAction(action, label, quantity);
    }

    /**
     * Report a user action with a label and an on/off flag, sent as the quantity 1 or 0.
     */
    public static MetricsEvent makeActionWithFlag(Action action, Label label, boolean flag) {
        return new UIAction(action, label, flag ? 1L : 0L);
    }

    /**
     * Report a user action with a map of properties.
     *
     * @param action The action reported by the event.
     * @param properties Map of properties to add to user action.
     */
    public static MetricsEvent makeUIAction(Action action, Map<Label, Object> properties) {
        return new UIAction(action, properties);
    }

    /**
     * Report a user action with a label and a map of properties.
     *
     * @param action The action reported by the event.
     * @param label Additional information about the action.
     * @param properties Map of properties to add to user action.
     */
    public static MetricsEvent makeUIAction(Action action, Label label, Map<Label, Object> properties) {
        return new UIAction(action, label, properties);
    }

    /**
     * Report a user action with a {@link ActionSource}.
     *
     * @param action     The action reported by the event.
     * @param actionSource Source of action.
     */
    public static MetricsEvent makeUIAction(Action action, ActionSource actionSource) {
        // The event keeps only the source's label text. A null actionSource throws
        // NullPointerException here.
        return new UIAction(action, actionSource.getLabel());
    }

    /**
     * Report a user action with a free-form label.
     *
     * @param action The action reported by the event.
     * @param helpArticleTitle Label text for the action.
     */
    public static MetricsEvent makeUIAction(Action action, String helpArticleTitle) {
        return new UIAction(action, helpArticleTitle);
    }

    // UI_ACTION Event
    public static class UIAction extends MetricsEvent {

        /**
         * Every constructor assigns all four fields. Anything a constructor does not take stays
         * null.
         */
        public final Action m_action;

        public final String m_label;

        public final Long m_quantity;

        public final Map<String, Object> m_properties;

        public UIAction(Action action) {
            m_action = action;
            m_label = null;
            m_quantity = null;
            m_properties = null;
        }

        /**
         * An int argument lands here because int cannot box to Long. The number becomes the label,
         * so callers wanting a numeric value must pass a Long.
         */
        public UIAction(Action action, int quantity) {
            m_action = action;
            m_label = Integer.toString(quantity);
            m_quantity = null;
            m_properties = null;
        }

        public UIAction(Action action, String label) {
            m_action = action;
            m_label = label;
            m_quantity = null;
            m_properties = null;
        }

        /**
         * A null Label throws NullPointerException, since its value is read right away.
         */
        public UIAction(Action action, Label label) {
            m_action = action;
            m_label = label.getValue();
            m_quantity = null;
            m_properties = null;
        }

        public UIAction(Action action, Long quantity) {
            m_action = action;
            m_label = null;
            m_quantity = quantity;
            m_properties = null;
        }

        public UIAction(Action action, Label label, Long quantity) {
            m_action = action;
            m_label = label.getValue();
            m_quantity = quantity;
            m_properties = null;
        }

        public UIAction(Action action, Map<Label, Object> properties) {
            m_action = action;
            m_label = null;
            m_quantity = null;
            m_properties = processProperties(properties);
        }

        public UIAction(Action action, Label label, Map<Label, Object> properties) {
            m_action = action;
            m_label = label.getValue();
            m_quantity = null;
            m_properties = processProperties(properties);
        }

        @Override
        public String getCategory() {
            return Category.UI_ACTION.getValue();
        }

        @Override
        public String getAction() {
            return m_action.getValue();
        }

        @Override
        public String getLabel() {
            return m_label;
        }

        @Override
        public Long getValue() {
            return m_quantity;
        }

        @Override
        public Map<String, Object> getProperties() {
            // Callers get a read-only view, or null when the event was built without properties.
            // reportAmplitudeEvent checks for that null.
            return m_properties != null ? Collections.unmodifiableMap(m_properties) : null;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof UIAction) {
                final UIAction ui = (UIAction) o;
                // Properties are left out of this comparison, so two events that differ only in
                // properties are equal. Actions are compared by reference.
                return ui.m_action == m_action
                        && StringUtil.makeNonNull(m_label).equals(StringUtil.makeNonNull(ui.m_label))
                        && Objects.equals(ui.m_quantity, m_quantity);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_action, StringUtil.makeNonNull(m_label), m_quantity);
        }

        // Converts label keys to their string values, dropping null values
        public final Map<String, Object> processProperties(Map<Label, Object> properties) {
            // This builds a new map, so later changes to the caller's map do not reach the event.
            // A null properties map throws NullPointerException. If two labels share the same
            // string value, whichever the HashMap iterates last wins.
            Map<String, Object> returnProperties = new HashMap<>();
            for (Label label : properties.keySet()) {
                Object property = properties.get(label);
                if (property != null) {
                    returnProperties.put(label.getValue(), property);
                }
            }
            return returnProperties;
        }
    }

    /**
     * Source of an action.
     */
    public enum ActionSource {
        /**
         * Each source reports as the label text of its Label.
         */
        GESTURE(Label.GESTURE),
        MENU(Label.MENU),
        TOOLBAR(Label.TOOLBAR),
        ACTIVITY_PAUSED(Label.ACTIVITY_PAUSED);

        public final Label m_label;

        ActionSource(Label label) {
            m_label = label;
        }

        public Label getLabel() {
            return m_label;
        }
    }
}
