/*
 * Fills the sheet and listActionViewRepository fields of a WorkAppListActionViewPage by direct
 * assignment, one static method each. The two calls are independent, so their order does not
 * matter.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;

public final class WorkAppListActionViewPage_MembersInjector {
	public static void injectSheet(
			WorkAppListActionViewPage instance,
			SheetGrid sheet) {
		instance.sheet = sheet;
	}

	public static void injectListActionViewRepository(
			WorkAppListActionViewPage instance,
			ListActionViewRepository listActionViewRepository) {
		instance.listActionViewRepository = listActionViewRepository;
	}
}
