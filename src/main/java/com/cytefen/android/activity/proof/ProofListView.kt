/*
 * Shows a ProofListViewModel's proofs as a vertical list with dividers, one row per proof. `load`
 * must run before anything else. It sets the lateinit `viewModel` and `proofs`, and it is the only
 * place an adapter is attached, so `sortList` or any adapter call made before it throws. The inner
 * adapter and holder read the outer `proofs` and `viewModel` directly. Rows refresh by replacing
 * `proofs` and then notifying the adapter.
 */
package com.cytefen.android.activity.proof

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.model.Proof
import com.cytefen.smsheet.DateFormatter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Locale

class ProofListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val layoutManager = LinearLayoutManager(context)
    lateinit var proofs: List<Proof>
    lateinit var viewModel: ProofListViewModel


    init {
        setLayoutManager(layoutManager)
        itemAnimator = DefaultItemAnimator()
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    fun load(viewModel: ProofListViewModel) {
        this.viewModel = viewModel
        proofs = viewModel.getProofList()
        // The first call attaches a new adapter. Later calls keep the existing adapter and just
        // notify it, because `proofs` was replaced above.
        if (adapter == null) {
            adapter = ProofListViewAdapter()
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    fun sortList(sortSelection: Int) {
        // The list returned by `sortProofs` replaces `proofs`. A full data-set notification
        // follows because any row may have moved.
        proofs = viewModel.sortProofs(sortSelection)
        adapter?.notifyDataSetChanged()
    }

    inner class ProofListViewAdapter : RecyclerView.Adapter<ProofListViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProofListViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.proof_item, parent, false)
            return ProofListViewHolder(view)
        }

        override fun getItemCount(): Int = proofs.size

        override fun onBindViewHolder(holder: ProofListViewHolder, position: Int) =
            holder.bindValue(proofs[position])

    }

    inner class ProofListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val proofTypeIcon: ImageView = itemView.findViewById(R.id.proof_type_icon)
        private val proofTitle: TextView = itemView.findViewById(R.id.proof_title)
        private val proofDescription: TextView = itemView.findViewById(R.id.proof_description)
        private val proofVersion: TextView = itemView.findViewById(R.id.proof_version)

        fun bindValue(proof: Proof) {
            // This `when` is an expression with no else branch, so every ProofType value must
            // appear here. Adding a type means adding a branch.
            val icon: Int = when (proof.proofType) {
                Proof.ProofType.DOCUMENT -> R.drawable.ic_file_type_generic
                Proof.ProofType.IMAGE -> R.drawable.ic_file_type_image
                Proof.ProofType.VIDEO -> R.drawable.ic_file_type_movie
                Proof.ProofType.WORD -> R.drawable.ic_file_type_ms_word
                Proof.ProofType.POWERPOINT -> R.drawable.ic_file_type_ms_powerpoint
                Proof.ProofType.EXCEL -> R.drawable.ic_file_type_ms_excel
                Proof.ProofType.PDF -> R.drawable.ic_file_type_pdf
                Proof.ProofType.NONE -> R.drawable.ic_file_type_proof_empty
            }
            proofTypeIcon.setImageResource(icon)

            // Lowercasing with Locale.ROOT keeps the spoken type name independent of the device
            // language.
            proofTypeIcon.contentDescription = context.getString(
                R.string.proof_list_icon_content_description,
                viewModel.getRowNumber(proof.holder),
                proof.proofType.toString().lowercase(Locale.ROOT)
            )

            proofTitle.text = proof.info.name

            // The timestamp is read in UTC before the time is dropped, so the day shown is the UTC
            // calendar day, not the device's local day.
            val date = DateFormatter.format(DateTime(proof.lastUpdatedAt, DateTimeZone.UTC).toLocalDate())
            // A null or empty name falls back to the email address.
            val userName = if (proof.lastUpdatedBy.name.isNullOrEmpty()) {
                proof.lastUpdatedBy.email
            } else {
                proof.lastUpdatedBy.name
            }
            proofDescription.text = context.getString(
                R.string.proof_item_description,
                date,
                userName,
                viewModel.getRowNumber(proof.holder)
            )

            proofVersion.text = context.getString(R.string.proof_version_abbreviated, proof.currentVersion)

            // The listener is set again on every bind because holders are recycled. This way the
            // click always opens the proof currently bound rather than an earlier one.
            itemView.setOnClickListener {
                val activityContext = context
                activityContext.startActivity(
                    OpenProofActivity.getStartIntent(activityContext, proof.info)
                )
            }
        }
    }
}
