/*
 * Chooses string resource IDs that explain data validation for a column's cell type.
 * getValidationErrorInstructionsId picks admin or non-admin wording, while
 * getValidationErrorDescriptionId returns the dialog text for either role. Both return null for
 * cell types that are not listed. Both throw IllegalStateException for a BOOLEAN column whose
 * boolean type is not Checkbox, Star or Flag.
 */
package com.cytefen.android.util;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.smsheet.ColumnType;

public final class DataValidationUtil {

    public static Integer getValidationErrorInstructionsId(ColumnViewModel column,
                                                            boolean isAdmin,
                                                            boolean isValidationMixedContent) {
        switch (Assume.notNull(column.getCellType())) {
            default:
                return null;
            // The inner switch either returns or throws in every case, so BOOLEAN never falls
            // through to SYMBOL.
            case BOOLEAN:
                switch (Assume.notNull(column.getBooleanType())) {
                    default:
                        throw new IllegalStateException();
                    case Checkbox:
                        return isAdmin ? R.string.validation_error_admin_type_checkbox : R.string.validation_error_not_valid_checkbox;
                    case Star:
                        return isAdmin ? R.string.validation_error_admin_type_star : R.string.validation_error_not_valid_star;
                    case Flag:
                        return isAdmin ? R.string.validation_error_admin_type_flag : R.string.validation_error_not_valid_flag;
                }
            case SYMBOL:
                return isAdmin ? R.string.validation_error_admin_type_symbol : R.string.validation_error_not_valid_symbol;
            // Date and project date columns share the same wording.
            case DATE:
            case PROJECT_DATE:
                return isAdmin ? R.string.validation_error_admin_type_date : R.string.validation_error_not_valid_date;
            case FREE_LIST:
                return isAdmin ? R.string.validation_error_admin_type_dropdown : R.string.validation_error_not_valid_dropdown;
            case CONTACT_LIST:
                // Mixed contact content takes precedence over isAdmin; the message then depends
                // only on whether the column is validated.
                if (isValidationMixedContent) {
                    return column.isValidated() ? R.string.error_mixed_content_contacts_preferred_only
                            : R.string.error_mixed_content_contacts;
                }
                return isAdmin ? R.string.validation_error_admin_type_contact_list : R.string.validation_error_not_valid_contact;
        }
    }

    public static Integer getValidationErrorDescriptionId(ColumnViewModel column) {
        switch (Assume.notNull(column.getCellType())) {
            default:
                return null;
            case BOOLEAN:
                // Same subtype rules as the instructions: an unknown subtype throws.
                switch (Assume.notNull(column.getBooleanType())) {
                    default:
                        throw new IllegalStateException();
                    case Checkbox:
                        return R.string.dialog_validation_text_checkbox;
                    case Star:
                        return R.string.dialog_validation_text_star;
                    case Flag:
                        return R.string.dialog_validation_text_flag;
                }
            case SYMBOL:
                return R.string.dialog_validation_text_symbol;
            case DATE:

            case PROJECT_DATE:
                return R.string.dialog_validation_text_date;
            case FREE_LIST:
                return R.string.dialog_validation_text_dropdown;
            case CONTACT_LIST:
                return R.string.dialog_validation_text_contact;
        }
    }
}
