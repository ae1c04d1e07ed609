/*
 * Shows the proofs of a grid child object as a list that the user can re-sort. onCreate injects
 * the session component, runs the base setup, then inflates the layout and toolbar, builds a
 * ProofListViewModel from the object's proofs and hands it to ProofListView. The options menu's
 * sort item opens a single-choice dialog. A pick sorts the view by that index and reports a
 * metrics label for it.
 */
package com.cytefen.android.activity.proof

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Locator
import com.cytefen.android.model.ProofHolder

class ProofListActivity : GridChildObjectInfoActivity<ProofHolder>() {
    private lateinit var viewModel: ProofListViewModel
    private var sortDialog: Dialog? = null
    private lateinit var proofListView: ProofListView

    override fun getGrid(): Grid = getObject().grid

    override fun reportMetricsScreen() {
        MetricsScreen.PROOF_LIST.report()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)
        // When base setup fails, this returns before the lateinit view and view model are
        // assigned, so nothing later in this method may run.
        if (!super.isInitialized()) {
            return
        }
        setContentView(R.layout.activity_proofs_list)

        proofListView = findViewById(R.id.proof_list_view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)

        // The view model must exist before load, which receives it.
        createViewModel()
        proofListView.load(viewModel)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_proof_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sort_by) {
            showSortDialog()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    fun showSortDialog() {
        // The dialog is built once and reused, so later opens show the same dialog rather than a
        // new one checked at index 0.
        if (sortDialog == null) {
            sortDialog = AlertDialog.Builder(this)
                    .setTitle(R.string.sort_by)
                    .setSingleChoiceItems(R.array.attachment_sort_types, 0) { _, i ->
                        proofListView.sortList(i)
                        // The index is the chosen position in the sort types array; for example 2
                        // reports NAME_ASCENDING.
                        MetricsEvents.makeUIAction(Action.PROOF_LIST_SORTED, getSortMetricsLabel(i)).report()
                        dismissActiveDialog()
                    }
                    .create()
            sortDialog?.setCanceledOnTouchOutside(true)
        }
        showDialog(sortDialog!!)
    }

    private fun createViewModel() {
        viewModel = ProofListViewModel(getObject().allProofs)
    }

    /**
     * Positions 0 to 7 map to a label; any other value, such as 8 or -1, gives UNKNOWN.
     */
    fun getSortMetricsLabel(field: Int): Label {
        return when (field) {
            0 -> Label.DATE_DESCENDING
            1 -> Label.DATE_ASCENDING
            2 -> Label.NAME_ASCENDING
            3 -> Label.NAME_DESCENDING
            4 -> Label.TYPE_ASCENDING
            5 -> Label.TYPE_DESCENDING
            6 -> Label.ROW_NUMBER_ASCENDING
            7 -> Label.ROW_NUMBER_DESCENDING
            else -> Label.UNKNOWN
        }
    }

    companion object {
        fun startActivity(context: Activity, holder: Locator<out ProofHolder>) {
            val intent = Intent(context, ProofListActivity::class.java)
            // fillIntent adds the holder locator to the intent before the launch.
            fillIntent(intent, holder)
            context.startActivity(intent)
        }
    }
}
