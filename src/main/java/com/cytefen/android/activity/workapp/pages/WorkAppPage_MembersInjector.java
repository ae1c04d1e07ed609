/*
 * Sets the three fields of WorkAppPage, namely saved state, page data and metric reporter, each by
 * direct assignment. The Bundle is stored by reference, so later changes to that Bundle show
 * through the page.
 */
package com.cytefen.android.activity.workapp.pages;

import android.os.Bundle;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.metrics.WorkAppMetricReporter;

public final class WorkAppPage_MembersInjector {
	public static void injectSavedState(WorkAppPage instance, Bundle savedState) {
		instance.savedState = savedState;
	}

	public static void injectPage(WorkAppPage instance, WorkAppData.Page page) {
		instance.page = page;
	}

	public static void injectWorkAppMetricReporter(
			WorkAppPage instance,
			WorkAppMetricReporter workAppMetricReporter) {
		instance.workAppMetricReporter = workAppMetricReporter;
	}
}
