/*
 * Stores the given SheetGrid in a WorkAppSheetPage's sheet field by direct assignment.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.model.SheetGrid;

public final class WorkAppSheetPage_MembersInjector {
	public static void injectSheet(WorkAppSheetPage instance, SheetGrid sheet) {
		instance.sheet = sheet;
	}
}
