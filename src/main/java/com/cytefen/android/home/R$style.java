/*
 * Names six text-appearance styles as int identifiers in three pairs, each base style beside a
 * _Read counterpart whose value is exactly one higher.
 */
package com.cytefen.android.home;

public final class R$style {
    public static final int TextAppearance_Cytefen_Notification_Message = 2132083504;
    public static final int TextAppearance_Cytefen_Notification_Message_Read = 2132083505;
    public static final int TextAppearance_Cytefen_Notification_Subject = 2132083506;
    public static final int TextAppearance_Cytefen_Notification_Subject_Read = 2132083507;
    public static final int TextAppearance_Cytefen_Notification_Timestamp = 2132083508;
    public static final int TextAppearance_Cytefen_Notification_Timestamp_Read = 2132083509;
}
