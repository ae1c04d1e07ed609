/*
 * Holds one template of the template gallery: data loaded from the server into a Bean is copied
 * into fields by update, checked against a newer bean by sameAs, and written into a LocalBean by
 * fill so that save can store it as a row of the template table. The constructor fixes the
 * identity (gallery and id) and leaves every other field to update, so first construction and
 * later refreshes take the same path. The name is paired with a CollationKey from the gallery
 * session's collator for collator-based comparison. Categories and tags travel as '|'-joined
 * strings and are kept wrapped in DelimitedStringIterable.
 */
package com.cytefen.android.model;

import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.SheetTemplateSerializer;
import com.cytefen.android.util.Comparison;
import com.cytefen.android.util.DelimitedStringIterable;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.LocaleParser;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.text.CollationKey;
import java.util.Locale;

/**
 * A <code>SheetTemplate</code> identifies a template available in the sheet template gallery.
 */
public final class SheetTemplate implements Template {
    @Override
    public long getId() {
        return m_id;
    }

    public synchronized String getName() {
        return m_name;
    }

    /**
     * The key is rebuilt by every update, so it always matches the current name.
     */
    public synchronized CollationKey getCollationKey() {
        return m_nameKey;
    }

    /**
     * Returns {@code true} if this is a blank template.
     *
     * @return {@code true} if the template is blank; <code>false</code> otherwise.
     */
    public synchronized boolean isBlank() {
        return m_blank;
    }

    public synchronized String getDescription() {
        return m_description;
    }

    public synchronized Locale getLocale() {
        return m_locale;
    }

    /**
     * Returns null, not an empty iterable, when the bean had no categories.
     */
    public Iterable<CharSequence> getCategories() {
        return m_categories;
    }

    public synchronized String getImage() {
        return m_image;
    }

    public synchronized String getLargeImage() {
        return m_largeImage;
    }

    /**
     * Creates a template of the gallery and fills it from the bean.
     *
     * @param gallery the template gallery that created the template.
     * @param id      the ID of the template.
     * @param bean    the template data.
     */
    SheetTemplate(SheetTemplateGallery gallery, long id, SheetTemplateSerializer.BeanBase bean) {
        m_gallery = gallery;
        m_id = id;
        // update reads the gallery's session collator, so it can run only after m_gallery has been
        // assigned above.
        update(bean);
    }

    /**
     * Each field is compared in the bean's string form: the access level by its name, the locale
     * in server format, and categories and tags through getAll of the delimited text, where null
     * on both sides counts as equal.
     */
    synchronized boolean sameAs(SheetTemplateSerializer.BeanBase bean) {
        // The ID is not compared.
        return Comparison.equals(m_name, bean.name) &&
                Comparison.equals(m_blank, bean.blank) &&
                Comparison.equals(m_description, bean.description) &&
                Comparison.equals(Share.getAccessLevelName(m_accessLevel), bean.accessLevel) &&
                Comparison.equals(LocaleParser.formatServerLocale(m_locale), bean.locale) &&
                Comparison.equals(m_categories != null ? m_categories.getAll() : null, bean.categories) &&
                Comparison.equals(m_tags != null ? m_tags.getAll() : null, bean.tags) &&
                Comparison.equals(m_image, bean.image) &&
                Comparison.equals(m_largeImage, bean.largeImage);
    }

    synchronized void update(SheetTemplateSerializer.BeanBase bean) {

        m_name = bean.name;
        // The collator comes from the gallery's session, so templates of one gallery compare their
        // names under the same rules.
        m_nameKey = m_gallery.getSession().getCollator().getCollationKey(m_name);
        m_blank = bean.blank;
        m_description = bean.description;
        m_accessLevel = Share.getAccessLevel(bean.accessLevel);
        // The server locale string is parsed here; formatServerLocale reverses it in fill and in
        // sameAs.
        m_locale = LocaleParser.parseServerLocale(bean.locale);
        // Splitting on '|' matches the delimiter that Bean.load joins with; a missing list stays
        // null.
        m_categories = bean.categories != null ? new DelimitedStringIterable(bean.categories, '|') : null;
        m_tags = bean.tags != null ? new DelimitedStringIterable(bean.tags, '|') : null;
        m_image = bean.image;
        m_largeImage = bean.largeImage;
    }

    synchronized void fill(SheetTemplateSerializer.LocalBean bean) {
        // Unlike sameAs, fill writes the id as well, so the saved row carries its key for a later
        // delete.
        bean.id = m_id;
        bean.name = m_name;
        bean.blank = m_blank;
        bean.description = m_description;
        bean.accessLevel = Share.getAccessLevelName(m_accessLevel);
        bean.locale = LocaleParser.formatServerLocale(m_locale);
        // getAll gives back the delimited text, and toString turns it into the plain string the
        // bean holds, e.g. "Sales|HR".
        bean.categories = m_categories != null ? m_categories.getAll().toString() : null;
        bean.tags = m_tags != null ? m_tags.getAll().toString() : null;
        bean.image = m_image;
        bean.largeImage = m_largeImage;
    }

    synchronized void save(Database.Transaction trans, DbOperations encoder) {
        // fill overwrites each field it sets on the shared static bean, null values included,
        // before pack, so a previous template's image or tags are not carried into this row.
        fill(s_dbSaveBean);

        encoder.replaceTableRowUnsafe(trans, SheetTemplateSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack());
    }

    synchronized void delete(Database.Transaction trans, DbOperations encoder) {
        // Rows are removed by id alone, the same id that fill writes when saving.
        encoder.deleteTableRow(trans, SheetTemplateSerializer.TABLE_DESCRIPTOR, m_id);
    }

    /**
     * Reusable local bean for saving a template to the DB.
     */
    private static final SheetTemplateSerializer.LocalBean s_dbSaveBean = new SheetTemplateSerializer.LocalBean();

    private final SheetTemplateGallery m_gallery;
    private final long m_id;

    private String m_name;
    private CollationKey m_nameKey;
    private boolean m_blank;
    private String m_description;
    private AccessLevel m_accessLevel;
    private Locale m_locale;
    private DelimitedStringIterable m_categories;
    private DelimitedStringIterable m_tags;
    private String m_image;
    private String m_largeImage;

    /**
     * Carrier for template data loaded from the server.
     */
    final static class Bean extends SheetTemplateSerializer.BeanBase implements RemoteBean {
        public void load(StructuredObject structuredObject, long token) throws IOException {
            // The id and name are read without a value for the missing case, unlike the fields
            // that follow.
            this.id = JsonUtil.parseLongValue("id", structuredObject, structuredObject.getMapFieldValueToken(token, "id"));
            this.name = JsonUtil.parseStringValue("name", structuredObject, structuredObject.getMapFieldValueToken(token,
                    "name"));
            // The calls below pass a fallback as their last argument: false for blank, an empty
            // description, VIEWER for the access level, and null for the locale and the two
            // images.
            this.blank = JsonUtil.parseBooleanValue("blank", structuredObject, structuredObject.getMapFieldValueToken(token,
                    "blank"), false);
            this.description = JsonUtil.parseStringValue("description", structuredObject, structuredObject.getMapFieldValueToken
                    (token, "description"), "");
            this.accessLevel = JsonUtil.parseStringValue("access level", structuredObject, structuredObject
                    .getMapFieldValueToken(token, "accessLevel"), "VIEWER");
            this.locale = JsonUtil.parseStringValue("locale", structuredObject, structuredObject.getMapFieldValueToken(token,
                    "locale"), null);
            this.image = JsonUtil.parseStringValue("image", structuredObject, structuredObject.getMapFieldValueToken(token,
                    "image"), null);
            this.largeImage = JsonUtil.parseStringValue("large image", structuredObject, structuredObject.getMapFieldValueToken(
                    token, "largeImage"), null);
            String[] categories = JsonUtil.parseStringArrayValue("categories", structuredObject, structuredObject
                    .getMapFieldValueToken(token, "categories"), null);
            // The array is joined with '|', the delimiter update splits on, so {"Sales","HR"} is
            // stored as "Sales|HR" and reads back as two categories; a missing array stays null.
            this.categories = categories == null ? null : StringUtil.join(categories, '|');
            String[] tags = JsonUtil.parseStringArrayValue("tags", structuredObject, structuredObject.getMapFieldValueToken
                    (token, "tags"), null);
            // Tags take the same join as categories and the same null case, so update can split
            // both in one way.
            this.tags = tags != null ? StringUtil.join(tags, '|') : null;
        }
    }
}
