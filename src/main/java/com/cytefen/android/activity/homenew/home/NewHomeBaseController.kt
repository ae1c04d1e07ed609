package com.cytefen.android.activity.homenew.home

import android.content.DialogInterface
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.activity.base.DialogTracker
import com.cytefen.android.activity.form.FormActivity
import com.cytefen.android.activity.homenew.home.viewmodel.INewHomeItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeBetaReportFormItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeDataItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeWorkAppsItem
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeWorkspacesItem
import com.cytefen.android.activity.webdoc.WebFormActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.Form
import com.cytefen.android.model.Home
import com.cytefen.android.model.HomeDisplayItem
import com.cytefen.android.util.await
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class NewHomeBaseController {
    private inner class ViewEventsHandler {
        fun onItemClick(newHomeItem: INewHomeItem) {
            newHomeItem.accept(ItemClickVisitor())
        }

        fun onItemLongClick(newHomeItem: INewHomeItem): Boolean {
            val visitor = ItemLongClickVisitor()
            newHomeItem.accept(visitor)
            // The result stays null when a visitor never sets one, and null counts as not handled.
            return visitor.result == true
        }

        private val _homeItemVisitor = HomeItemVisitor()

        private inner class ItemClickVisitor : INewHomeItem.NewHomeItemVisitor {
            override fun visit(newHomeDataItem: NewHomeDataItem) {
                newHomeDataItem.homeDisplayItem.accept(_homeItemVisitor)
            }

            override fun visit(newHomeWorkspacesItem: NewHomeWorkspacesItem) {
                navigateForward(
                    DataNavigationHistoryRecord(
                        home,
                        NavigationHistoryRecord.ContainerType.WORKSPACES
                    )
                )
            }

            override fun visit(newHomeWorkAppsItem: NewHomeWorkAppsItem) {
                navigateForward(
                    DataNavigationHistoryRecord(
                        home,
                        NavigationHistoryRecord.ContainerType.WORKAPPS
                    )
                )
            }

            override fun visit(newHomeGroupItem: NewHomeBetaReportFormItem) {
                WebFormActivity.showBetaFormReport(context)
            }
        }

        private inner class ItemLongClickVisitor :
            INewHomeItem.ResultVisitor<Boolean?>() {
            override fun visit(newHomeDataItem: NewHomeDataItem) {
                // The long-press metric is reported before action mode starts.
                MetricsEvents.makeUIAction(Action.LONG_PRESS, NewHomeMetric.getLabel(newHomeDataItem.homeDisplayItem))
                    .report()
                onEnterActionMode(newHomeDataItem)
                setResult(java.lang.Boolean.TRUE)
            }

            /**
             * Only data items enter action mode on a long press; these report false.
             */
            override fun visit(newHomeWorkspacesItem: NewHomeWorkspacesItem) {
                setResult(java.lang.Boolean.FALSE)
            }

            override fun visit(newHomeWorkAppsItem: NewHomeWorkAppsItem) {
                setResult(java.lang.Boolean.FALSE)
            }

            override fun visit(newHomeGroupItem: NewHomeBetaReportFormItem) {
                setResult(java.lang.Boolean.FALSE)
            }
        }

        inner class HomeItemVisitor {
            fun visit(form: Form) {
                // Passing CoroutineExceptionHandler as the key installs this element as the
                // launch's exception handler, so a failure in refresh or in starting the activity
                // goes to FormExceptionHandler.
                CoroutineScope(Dispatchers.Main).launch(FormExceptionHandler(CoroutineExceptionHandler, form)) {
                    // The activity is read when the coroutine starts; if the controller is already
                    // detached, the form is not opened.
                    val activity = _activity ?: return@launch
                    // The form is refreshed before it opens, so the metric and the activity start
                    // happen only after a successful refresh.
                    home.refresh(form).await()
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.FORM_OPENED))
                    FormActivity.startActivity(activity.activity, form)
                }
            }

            private inner class FormExceptionHandler(key: CoroutineContext.Key<*>, private val form: Form) :
                AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, throwable: Throwable) {
                    // With no host or activity there is nowhere to show an error, so the failure
                    // is dropped.
                    if (_host == null || _activity == null) {
                        return
                    }
                    object : DefaultErrorHandler(_activity!!) {
                        // A form that no longer exists is removed from home once the alert is dismissed
                        override fun onObjectNotFound(): Boolean {
                            // The qualified this is needed because handleException's own parameter
                            // named context is a CoroutineContext, not the controller's context.
                            val context = this@NewHomeBaseController.context
                            if (_host == null || context == null) {
                                return false
                            }
                            val message = context.getString(R.string.format_error_home_object_not_found)
                            _host!!.errorAlert(
                                String.format(message, form.name),
                                object : DialogTracker.OnErrorDismissListener {
                                    override fun onDismiss() {
                                        doDeleteItem(form)
                                    }
                                })
                            return true
                        }
                    }.onError(throwable, null)
                }
            }
        }
    }

    /**
     * Adapts a lambda to DialogInterface.OnClickListener; the lambda's return value is discarded.
     */
    private class DialogClickListener(private val function: (
        dialog: DialogInterface?,
        which: Int
    ) -> Any?) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            function(dialog, which)
        }
    }

    private inner class RefreshOnDismiss : DialogTracker.OnErrorDismissListener {
        override fun onDismiss() {
            // After the error is dismissed, home is fetched again instead of reusing cached data.
            _homeRefresher.refreshHome(Home.Freshness.ForceFetch)
        }
    }

    private inner class DeleteItemExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val item: HomeDisplayItem
    ) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Delete and rename failures are handled the same way, labelled with the item's name.
         */
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            BlockingCallErrorHandler(item.name).onError(throwable, null)
        }
    }

    private inner class RenameItemExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val item: HomeDisplayItem
    ) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            BlockingCallErrorHandler(item.name).onError(throwable, null)
        }
    }

    private inner class MakeFavoriteExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            if (_host == null || _activity == null) {
                return
            }
            // Any open dialog is dismissed first so the error is not shown behind it.
            _host!!.dismissActiveDialog()

            object : DefaultErrorHandler(_activity!!) {
                override fun onObjectNotFound(): Boolean {
                    // A missing item is not reported to the user; home is fetched again so the
                    // stale entry disappears.
                    _homeRefresher.refreshHome(Home.Freshness.ForceFetch)
                    return true
                }
            }.onError(throwable) { _homeRefresher.refreshHome(Home.Freshness.ForceFetch) }
        }
    }

    private class NewHomeDataItemFinder(homeDisplayItem: HomeDisplayItem) :
        INewHomeItem.ResultVisitor<NewHomeDataItem?>() {
        private val homeDisplayItem: HomeDisplayItem

        init {
            this.homeDisplayItem = homeDisplayItem
        }

        override fun visit(newHomeDataItem: NewHomeDataItem) {
            // Matching uses identity (===), so an equal but separate HomeDisplayItem instance is
            // not found and the result stays null.
            if (newHomeDataItem.homeDisplayItem === homeDisplayItem) {
                setResult(newHomeDataItem)
            }
        }

        /**
         * Non-data items never match, so they leave the result unset.
         */
        override fun visit(newHomeGroupItem: NewHomeWorkspacesItem) {}
        override fun visit(newHomeGroupItem: NewHomeWorkAppsItem) {}
        override fun visit(newHomeGroupItem: NewHomeBetaReportFormItem) {}
    }
}
