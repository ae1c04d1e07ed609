/*
 * Holds int layout IDs for the native form: the form itself, one layout per field kind
 * (attachments, boolean, calendar, checkbox group, contact, data, divider, heading, phone,
 * picklist and radio group), rows for checkbox, radio and phone-region options, an attachment row,
 * a submit section and a dropdown clear button.
 */
package com.cytefen.android.forms;

public final class R$layout {
  public static final int dropdown_picker_clear_button = 2131558575;

  public static final int native_form = 2131558760;

  public static final int native_form_attachment_item = 2131558761;

  public static final int native_form_attachments_field = 2131558762;

  public static final int native_form_boolean_field = 2131558763;

  public static final int native_form_calendar_field = 2131558764;

  public static final int native_form_checkbox_option = 2131558765;

  public static final int native_form_checkboxgroup_field = 2131558766;

  public static final int native_form_contact_field = 2131558767;

  public static final int native_form_data_field = 2131558768;

  public static final int native_form_divider_field = 2131558769;

  public static final int native_form_heading_field = 2131558770;

  public static final int native_form_phone_field = 2131558771;

  public static final int native_form_phone_region_option = 2131558772;

  public static final int native_form_picklist_field = 2131558773;

  public static final int native_form_radio_option = 2131558774;

  public static final int native_form_radiogroup_field = 2131558775;

  public static final int native_forms_submit_section = 2131558780;
}
