/*
 * Shows one row per unmatched user from the view model's live list, with the name, the formatted
 * unmatch date and the unmatch message. Binding and both click handlers index that same list by
 * adapter position and expect its value to be non-null whenever the adapter is used. Tapping a row
 * hides or shows its content section, and the state is tracked by user id in a set shared by all
 * holders. The close icon hands the item and its position to the listener.
 */
package com.bribeno.android.ui.matching.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telbeno.android.utils.DateUtils
import com.bribeno.android.R
import com.bribeno.android.interfaces.InterfaceUnMatchesListItemClick
import com.bribeno.android.ui.matching.models.UnMatchesListMoedel
import com.bribeno.android.ui.matching.viewmodels.UnMatchViewModel

class UnMatchesListAdapter(
    var unMatchViewModel: UnMatchViewModel,
    listener: InterfaceUnMatchesListItemClick
) :
    RecyclerView.Adapter<UnMatchesListAdapter.MatchesViewHolder>() {

    var interfaceListener: InterfaceUnMatchesListItemClick = listener
    /** The users whose rows the user has tapped closed, so each bind shows the row's own state. */
    private val hiddenContent = HashSet<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchesViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_un_matches, parent, false)
        return MatchesViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Reads the live list on every call instead of caching it, so the count follows the view
        // model's current value.
        return unMatchViewModel.unMatchedList.value!!.unmatch_user_detail_list.size
    }

    override fun onBindViewHolder(holder: MatchesViewHolder, position: Int) {
        val item = unMatchViewModel.unMatchedList.value!!.unmatch_user_detail_list[position]

        holder.tvName.text = item.name
        holder.tvTime.text =
            "| " + DateUtils.getFormatDate(item.unmatch_date, DateUtils.DATE_FORMAT_1)
        // An empty unmatch message falls back to a string resource filled in with the user's name.
        if (item.unmatch_message.isEmpty())
            holder.tvLastMessage.text =
                holder.tvLastMessage.context.getString(R.string.lbl_un_matched_empty_message, item.name)
        else
            holder.tvLastMessage.text = item.unmatch_message
        // Visibility is set both ways on every bind because a recycled holder may still carry the
        // previous row's hidden state.
        holder.viewContent.visibility = if (item.user_id in hiddenContent) View.GONE else View.VISIBLE
    }

    inner class MatchesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView by lazy { view.findViewById<TextView>(R.id.r_un_matches_tv_name) }
        val tvLastMessage: TextView by lazy { view.findViewById<TextView>(R.id.r_un_matches_tv_last_msg) }
        val tvTime: TextView by lazy { view.findViewById<TextView>(R.id.r_un_matches_tv_date) }
        private val viewIconClose: ImageView by lazy { view.findViewById<ImageView>(R.id.r_un_matches_iv_close) }
        val viewContent: RelativeLayout by lazy { view.findViewById<RelativeLayout>(R.id.r_un_matches_rl_content) }

        /**
         * The expanded state is kept per user in hiddenContent, so a reused holder takes the state
         * of the row it is bound to.
         */
        init {
            // Tapping the row toggles the content section
            view.setOnClickListener {
                // The user is looked up at click time through adapterPosition, so the id matches
                // the row the holder shows now rather than the one it was created for.
                val userId = unMatchViewModel.unMatchedList.value!!.unmatch_user_detail_list[adapterPosition].user_id
                // The current visibility decides which way to toggle, and the set is updated
                // alongside so a later rebind restores the same state.
                if (viewContent.visibility == View.VISIBLE) {
                    viewContent.visibility = View.GONE
                    hiddenContent.add(userId)
                } else {
                    viewContent.visibility = View.VISIBLE
                    hiddenContent.remove(userId)
                }
            }

            viewIconClose.setOnClickListener {
                // Passes the item together with its current position so the listener can act on
                // the right row.
                interfaceListener.onDeleteClick(
                    unMatchViewModel.unMatchedList.value!!.unmatch_user_detail_list[adapterPosition],
                    adapterPosition
                )
            }
        }
    }
}
