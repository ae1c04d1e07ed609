/*
 * Sorts the gallery's templates into the categories shown by the new-sheet picker, in a TreeMap
 * keyed by Category. Categories come out ordered by their order number, then by the session
 * collator, then by plain string order. Each category's list is kept sorted by the default
 * template comparator through binary-search insertion. refresh rebuilds the whole map under the
 * gallery's read lock and runs once from the constructor. Which categories a template joins
 * depends on whether the device language is English and on the template's own language.
 */
package com.cytefen.android.activity.newsheet;

import android.content.Context;
import android.content.res.Resources;

import com.cytefen.android.R;
import com.cytefen.android.model.DefaultComparator;
import com.cytefen.android.model.SheetTemplate;
import com.cytefen.android.model.SheetTemplateGallery;

import java.text.CollationKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/* package */ final class SheetTemplateData {

    private static final String TEMPLATE_CATEGORY_FEATURED = "Featured Templates";

    /* package */ final class Category implements Comparable<Category> {

        private final String m_displayName;
        private final CollationKey m_collationKey;

        /**
         * Primary sort key: 0 for featured and for the device-language "all" group, 1 for blank, 2
         * for categories named by templates, 3 for "all English"; featured only appears on English
         * devices and the device-language group only on other devices, so the two order-0 entries
         * never meet.
         */
        private final int m_order;

        /* package */ Category(String displayName, int order) {
            m_displayName = displayName;
            // Reads the outer instance's gallery, so m_gallery must be assigned before any
            // Category is built; the constructor assigns it first.
            m_collationKey = m_gallery.getSession().getCollator().getCollationKey(displayName);
            m_order = order;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final Category other = (Category) obj;

            // Order is part of identity, so "Featured Templates" at order 0 and a template-defined
            // category with the same text at order 2 are different keys.
            return m_order == other.m_order && m_displayName.equals(other.m_displayName);
        }

        @Override
        public int hashCode() {
             // Built from the same two fields as equals, so equal categories hash alike.
             return 31 * m_displayName.hashCode() + m_order;
        }

        @Override
        public int compareTo(Category other) {
            if (m_order != other.m_order) {
                return m_order < other.m_order ? -1 : 1;
            }

            final int collationCompare = m_collationKey.compareTo(other.m_collationKey);
            if (collationCompare != 0) {
                return collationCompare;
            }

            // Used when the collator ranks two different names as equal; distinct names then still
            // compare non-zero, which keeps compareTo consistent with equals and stops the TreeMap
            // from merging them.
            return m_displayName.compareTo(other.m_displayName);
        }

        @Override
        public String toString() {
            return m_displayName;
        }
    }

    private final SheetTemplateGallery m_gallery;
    private final Locale m_deviceLocale;
    private final boolean m_isDeviceEnglish;
    private final Category m_featuredCategory;
    private final Category m_allNonEnglishCategory;
    private final Category m_allEnglishCategory;
    private final Category m_blankCategory;
    private final SortedMap<Category, List<SheetTemplate>> m_templatesByCategory;
    private final Comparator<SheetTemplate> m_templateComparator;

    /* package */ SheetTemplateData(Context context, SheetTemplateGallery gallery) {
        m_gallery = gallery;

        m_deviceLocale = Locale.getDefault();
        // Compares language codes only, so English in any country counts as English.
        m_isDeviceEnglish = Locale.ENGLISH.getLanguage().equals(m_deviceLocale.getLanguage());
        m_featuredCategory = new Category(TEMPLATE_CATEGORY_FEATURED, 0);
        m_allNonEnglishCategory = new Category(context.getString(R.string.create_template_category_all_language), 0);
        m_allEnglishCategory = new Category(context.getString(R.string.create_template_category_all_english), 3);
        m_blankCategory = new Category(context.getString(R.string.create_template_category_blank), 1);
        // The TreeMap finds keys through Category.compareTo, not hashCode.
        m_templatesByCategory = new TreeMap<Category, List<SheetTemplate>>();
        m_templateComparator = new DefaultComparator.ForSheetTemplate();

        // refresh needs every field above, so it must stay the last step.
        refresh();
    }

    /* package */ void refresh() {
        // Rebuilds from scratch; categories named by templates are created anew on each pass and
        // merge again through compareTo.
        m_templatesByCategory.clear();

        // The cast requires the gallery's lock to be a ReentrantReadWriteLock read lock, otherwise
        // it throws ClassCastException; finally releases it even when addTemplate throws on a
        // duplicate.
        final ReentrantReadWriteLock.ReadLock readLock = (ReentrantReadWriteLock.ReadLock) m_gallery.getReadLock();
        readLock.lock();

        try {
            for (SheetTemplate template : m_gallery.getTemplates()) {
                addTemplate(template);
            }
        } finally {
            readLock.unlock();
        }
    }

    /* package */ Collection<Category> getCategories() {
        // Live key view of the map in category order, so it changes when refresh runs again.
        return m_templatesByCategory.keySet();
    }

    /* package */ Collection<SheetTemplate> getTemplateForCategory(Category category) {
        // Hands back the stored list itself, or null for a category that is not in the map.
        return m_templatesByCategory.get(category);
    }

    /* package */ SheetTemplate getTemplateById(long id) {
        final ReentrantReadWriteLock.ReadLock readLock = (ReentrantReadWriteLock.ReadLock) m_gallery.getReadLock();
        readLock.lock();

        try {
            // May return null for an unknown id; the picker checks for that.
            return m_gallery.getTemplateById(id);
        } finally {
            readLock.unlock();
        }
    }

    /* package */ String getNewSheetName(Resources resources, SheetTemplate template) {
        // Three built-in templates are matched by their localized names and get a localized
        // default sheet name; any other template's name is used as the sheet name.
        final String templateName = template.getName();

        if (templateName.equals(resources.getString(R.string.create_template_name_blank_sheet))) {
            return resources.getString(R.string.create_blank_sheet_name_default);
        } else if (templateName.equals(resources.getString(R.string.create_template_name_blank_column_sheet))) {
            return resources.getString(R.string.create_blank_column_sheet_name_default);
        } else if (templateName.equals(resources.getString(R.string.create_template_name_floor_plan))) {
            return resources.getString(R.string.create_floor_plan_name_default);
        }

        return templateName;
    }

    /**
     * @param template Template to add.
     */
    private void addTemplate(SheetTemplate template) {
        // Example: on a French device a French template joins the device-language "all" group and
        // an English one joins "all English"; a German template joins neither. On English devices
        // neither group is used.
        if (!m_isDeviceEnglish) {
            if (m_deviceLocale.getLanguage().equals(template.getLocale().getLanguage())) {
                addTemplate(m_allNonEnglishCategory, template);
            } else if (Locale.ENGLISH.getLanguage().equals(template.getLocale().getLanguage())) {
                addTemplate(m_allEnglishCategory, template);
            }
        }

        // Blank templates skip their own category names; they go to the blank group and, on
        // English devices, also to featured.
        if (template.isBlank()) {
            addTemplate(m_blankCategory, template);
            if (m_isDeviceEnglish) {
                addTemplate(m_featuredCategory, template);
            }
        } else {
            final Iterable<CharSequence> rawCategories = template.getCategories();

            for (CharSequence rawCategory : rawCategories) {
                final String templateCategory = rawCategory.toString();

                // The featured literal only maps to the featured group on English devices;
                // elsewhere it is treated like any other name and becomes an order-2 category.
                if (m_isDeviceEnglish && templateCategory.equals(TEMPLATE_CATEGORY_FEATURED)) {
                    addTemplate(m_featuredCategory, template);
                } else if (m_deviceLocale.getLanguage().equals(template.getLocale().getLanguage())) {
                    // Only templates in the device language get their named categories, so on an
                    // English device a German template appears only under featured, if tagged.
                    addTemplate(new Category(templateCategory, 2), template);
                }
            }
        }
    }

    private void addTemplate(Category category, SheetTemplate template) {
        List<SheetTemplate> templateList = m_templatesByCategory.get(category);

        if (templateList == null) {
            templateList = new ArrayList<SheetTemplate>();
            m_templatesByCategory.put(category, templateList);
        }

        // binarySearch needs the list sorted by m_templateComparator, which holds because every
        // insert goes to the returned insertion point; a match means the comparator sees the
        // template as already present, so a template naming the same category twice throws.
        int index = Collections.binarySearch(templateList, template, m_templateComparator);

        if (index >= 0) {
            throw new IllegalStateException("duplicate template");
        }

        // Decodes the negative result: -3 means insert at index 2.
        index = -(index + 1);
        templateList.add(index, template);
    }
}
