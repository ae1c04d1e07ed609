/*
 * Stores sheet templates in the "sheet_templates" table, keyed by id. BeanBase holds the template
 * fields and supports reset and copy. LocalBean adds the database mapping: pack writes all ten
 * fields into a reused ContentValues, and unpack reads them back by cursor index. QueryMultiple
 * pairs the package-private Column enum with one bean per query object for DbOperations.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

import com.cytefen.android.util.Copyable;
import com.cytefen.android.util.Recyclable;

/**
 * A launch template
 */
public final class SheetTemplateSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String getTable() {
            return "sheet_templates";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] {
                    Column.id.name(),
            };
        }
    };

    /**
     * This enum is package-private, so code outside this package cannot refer to these column
     * constants directly.
     */
    enum Column {

        id,
        name,

        blank,
        description,
        accessLevel,

        locale,
        categories,
        tags,

        image,
        largeImage,
    }

    /**
     * Holds the template fields with no database code, so values can be reset or copied without
     * any cursor or ContentValues.
     */
    public static abstract class BeanBase implements Recyclable, Copyable {

        public long id;
        public String name;

        public boolean blank;
        public String description;
        public String accessLevel;

        public String locale;
        public String categories;
        public String tags;

        public String image;
        public String largeImage;

        @Override
        public void recycle() {
            id = 0;
            name = null;
            blank = false;
            description = null;
            accessLevel = null;
            locale = null;
            categories = null;
            tags = null;
            image = null;
            largeImage = null;
        }

        /**
         * Object.clone makes a shallow field-by-field copy when the class is Cloneable; otherwise
         * the checked exception is rethrown as an Error. Because clone copies references, a copied
         * LocalBean shares the same m_values map as its source.
         */
        @Override
        public final BeanBase makeCopy() {
            try {
                return (BeanBase) clone();
            } catch (CloneNotSupportedException e) {
                throw new Error("clone() not supported in Cloneable", e);
            }
        }
    }

    public static final class LocalBean extends BeanBase implements DatabaseBean {

        private final ContentValues m_values = new ContentValues();

        public ContentValues pack() {
            m_values.put(Column.id.name(), id);
            m_values.put(Column.name.name(), name);
            // blank is stored as a boolean and read back with getInt, so any non-zero stored value
            // gives true.
            m_values.put(Column.blank.name(), blank);
            m_values.put(Column.description.name(), description);
            m_values.put(Column.accessLevel.name(), accessLevel);
            m_values.put(Column.locale.name(), locale);
            m_values.put(Column.categories.name(), categories);
            m_values.put(Column.tags.name(), tags);
            m_values.put(Column.image.name(), image);
            m_values.put(Column.largeImage.name(), largeImage);
            return m_values;
        }

        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            id = cursor.getLong(columns.get(Column.id));
            name = cursor.getString(columns.get(Column.name));
            blank = cursor.getInt(columns.get(Column.blank)) != 0;
            description = cursor.getString(columns.get(Column.description));
            accessLevel = cursor.getString(columns.get(Column.accessLevel));
            locale = cursor.getString(columns.get(Column.locale));
            categories = cursor.getString(columns.get(Column.categories));
            tags = cursor.getString(columns.get(Column.tags));
            image = cursor.getString(columns.get(Column.image));
            largeImage = cursor.getString(columns.get(Column.largeImage));
        }

        /**
         * Resets only the BeanBase fields. m_values keeps whatever the last pack put into it.
         */
        @Override
        public void recycle() {
            super.recycle();
        }
    }

    public static abstract class QueryMultiple extends DbOperations.QueryMultiple<LocalBean> {

        /**
         * getBean returns this same instance on every call, so data kept from it is overwritten
         * when another row is unpacked into it.
         */
        private final LocalBean m_bean = new LocalBean();

        @Override
        protected final Enum<?>[] getColumns() {
            return Column.values();
        }

        @Override
        protected final LocalBean getBean() {
            return m_bean;
        }
    }
}
