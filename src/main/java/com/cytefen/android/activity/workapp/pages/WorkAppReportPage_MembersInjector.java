/*
 * Stores the given ReportGrid in a WorkAppReportPage's report field by direct assignment.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.model.ReportGrid;

public final class WorkAppReportPage_MembersInjector {
	public static void injectReport(WorkAppReportPage instance, ReportGrid report) {
		instance.report = report;
	}
}
