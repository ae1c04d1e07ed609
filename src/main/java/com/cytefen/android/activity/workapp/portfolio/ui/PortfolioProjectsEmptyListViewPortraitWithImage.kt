/*
 * Renders the portrait empty-portfolio view unchanged under a with-image name.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.runtime.Composable

@Composable
@Suppress("FunctionName")
internal fun PortfolioProjectsEmptyListViewPortraitWithImage() = PortfolioProjectsEmptyListViewPortrait()
