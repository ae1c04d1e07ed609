/*
 * Maps work apps to and from the "workapps" table, keyed by id. This Column enum has no id
 * constant, so the primary key and the id read and write use HomeObjectSerializer.Column.id, whose
 * name() is "id". LocalBean keeps the leaf bean's fields but replaces pack and unpack without
 * calling the superclass versions. pack writes id, name and six app fields. On read, parentId and
 * parentType are cleared, and readOnly, favorite and lastUpdatedForAppIndex are neither written
 * nor read.
 */
package com.cytefen.android.model.serialization;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

public final class WorkAppSerializer extends ShareableHomeLeafObjectSerializer {

    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] {
                    HomeObjectSerializer.Column.id.name()
            };
        }

        @Override
        public String getTable() {
            return "workapps";
        }
    };

    public enum Column {

        directId,
        name,
        description,
        appLogo,
        appImage,
        appIcon,
        brandColor
    }

    public static final class LocalBean extends HomeLeafObjectSerializer.LocalBean {

        public String directId;
        public String description;
        public String appLogo;
        public String appImage;
        public String appIcon;
        public String brandColor;

        /**
         * This private map hides the inherited m_values. pack fills and returns this map, not the
         * superclass one.
         */
        private final ContentValues m_values = new ContentValues();

        @SuppressLint("MissingSuperCall")
        @Override
        public ContentValues pack() {
            m_values.put(HomeObjectSerializer.Column.id.name(), id);
            m_values.put(Column.directId.name(), directId);
            m_values.put(Column.name.name(), name);
            m_values.put(Column.description.name(), description);
            m_values.put(Column.appLogo.name(), appLogo);
            m_values.put(Column.appImage.name(), appImage);
            m_values.put(Column.appIcon.name(), appIcon);
            m_values.put(Column.brandColor.name(), brandColor);
            return m_values;
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            id = cursor.getLong(columns.get(HomeObjectSerializer.Column.id));
            name = cursor.getString(columns.get(Column.name));
            directId = cursor.getString(columns.get(Column.directId));
            // No parent columns are read for work apps. Both fields are reset so a reused bean
            // does not keep an earlier row's parent.
            parentId = null;
            parentType = null;
            description = cursor.getString(columns.get(Column.description));
            appLogo = cursor.getString(columns.get(Column.appLogo));
            appImage = cursor.getString(columns.get(Column.appImage));
            appIcon = cursor.getString(columns.get(Column.appIcon));
            brandColor = cursor.getString(columns.get(Column.brandColor));
        }

        /**
         * super.recycle clears the inherited id, name, parent, favorite, timestamp and readOnly
         * fields before the six app fields are nulled here.
         */
        @Override
        public void recycle() {
            super.recycle();
            description = null;
            appImage = null;
            appLogo = null;
            appIcon = null;
            brandColor = null;
            directId = null;
        }
    }

    public abstract static class QueryMultiple extends DbOperations.QueryMultiple<LocalBean> {

        /**
         * getBean returns this same instance on every call, so its fields always reflect the last
         * row unpacked into it.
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
