/*
 * Preview entry point that renders the landscape empty-portfolio view unchanged.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.runtime.Composable

@Composable
@Suppress("FunctionName")
internal fun PortfolioProjectsEmptyListViewLandscapePreview() = PortfolioProjectsEmptyListViewLandscape()
