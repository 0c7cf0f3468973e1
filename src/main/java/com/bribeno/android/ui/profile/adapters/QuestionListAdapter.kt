/*
 * Lists question names in a RecyclerView, showing at most the first 10 until showMore() lifts the
 * limit, and reports taps to the supplied listener by position. Each holder registers its click
 * handler once, at creation, and reads its current adapter position when clicked.
 */
package com.bribeno.android.ui.profile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.interfaces.InterfaceListItemClick
import com.bribeno.android.ui.profile.models.QuestionDetails
import java.util.ArrayList

class QuestionListAdapter(
    private var arrayList: ArrayList<QuestionDetails>,
    private var showMore: Boolean,
    var interfaceListener: InterfaceListItemClick
) : RecyclerView.Adapter<QuestionListAdapter.CommonViewHolder>() {
    inner class CommonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up on first access, then kept for the holder's life.
         */
        val tvName: TextView by lazy { view.findViewById<View>(R.id.r_question_list_tv_question) as TextView }

        init {
            view.setOnClickListener {
                // adapterPosition is read at click time, so it reflects moves since binding; it
                // can be -1 if the holder has no current position.
                interfaceListener.onItemClick(adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        holder.tvName.text = arrayList[position].question_name
    }

    /**
     * A one-way switch; nothing sets showMore back to false.
     */
    fun showMore() {
        showMore = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_question_list, parent, false)
        return CommonViewHolder(view)
    }

    /**
     * For example, 15 questions give 10 rows before showMore() and 15 after. Fewer than 10 are all
     * shown either way, and an empty list gives 0.
     */
    override fun getItemCount(): Int {
        return if (arrayList.size > 0) {
            if (showMore) {
                arrayList.count()
            } else {
                minOf(arrayList.size, 10)
            }
        } else 0
    }
}
