/*
 * Shows the unmatched users held by UnMatchViewModel in a RecyclerView and lets the user delete
 * one after a confirmation dialog. onCreate obtains the view model, then setUnMatchesList wires
 * the adapter and observers before asking for the list. The observers toggle the progress bar,
 * swap the list for an empty-state layout, and reload when unMatchStatus turns true. A one-page
 * tutorial dialog appears on resume while a preference flag is set, or on the info click.
 */
package com.bribeno.android.ui.matching.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.interfaces.InterfaceUnMatchesListItemClick
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.TutorialAdapter
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.matching.adapters.UnMatchesListAdapter
import com.bribeno.android.ui.matching.viewmodels.UnMatchViewModel
import com.bribeno.android.views.CirclePageIndicator
import com.bribeno.android.views.TutorialDialog
import kotlinx.android.synthetic.main.activity_unmatch.*
import java.util.ArrayList

class UnMatchActivity : BaseActivity(), InterfaceUnMatchesListItemClick {

    private lateinit var unMatchesAdapter: UnMatchesListAdapter
    private lateinit var unMatchViewModel: UnMatchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unmatch)

        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes, so loaded data is not refetched on rotation.
        unMatchViewModel = ViewModelProvider(this).get(UnMatchViewModel::class.java)
        setUnMatchesList()
    }

    private fun setUnMatchesList() {
        // Clears the isUnmatchedUser preference flag each time the list is set up.
        PreferenceHelper.isUnmatchedUser = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
        unMatchesAdapter = UnMatchesListAdapter(unMatchViewModel, this)
        recyclerView.adapter = unMatchesAdapter

        unMatchViewModel.unMatchedList.observe(this) {
            unMatchesAdapter.notifyDataSetChanged()
        }

        // A true status leads to a fresh fetch; false is ignored.
        unMatchViewModel.unMatchStatus.observe(this) {
            if (it) {
                unMatchViewModel.getUnMathcedList()
            }
        }

        unMatchViewModel.isLoading.observe(this) {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        unMatchViewModel.isEmpty.observe(this) {
            recyclerView.visibility = if (it) View.GONE else View.VISIBLE
            llEmpty.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Requested only after every observer is registered, so loading, empty and list updates
        // from this first fetch all reach the views.
        unMatchViewModel.getUnMathcedList()
    }

    /**
     * The confirmation listener asks the view model to delete by message_id and user_id, then
     * drops the row at position from the observed list and refreshes the adapter, so the row
     * disappears without a refetch.
     */
    override fun onDeleteClick(mObject: DiscoverDetails?, position: Int) {
        showConfirmationDialog(
            getString(R.string.title_un_match),
            getString(R.string.alt_un_match_delete, mObject?.name),
            listener = {
                unMatchViewModel.deleteUnmatched(mObject?.message_id, mObject?.user_id)
                unMatchViewModel.unMatchedList.value?.unmatch_user_detail_list?.removeAt(position)
                unMatchesAdapter.notifyDataSetChanged()
            }
        )
    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so the tutorial returns whenever this screen comes back while
        // the flag stays true.
        if (PreferenceHelper.isUnMatchingTutorial) {
            showTutorialDialog()
        }
    }

    private fun showTutorialDialog() {
        val dialog = TutorialDialog(this, false)
        dialog.setContentView(R.layout.dialog_tutorial_discover)
        dialog.setTransparency()
        val viewPager = dialog.findViewById(R.id.viewPager) as ViewPager
        val circleIndicator = dialog.findViewById(R.id.circleIndicator) as CirclePageIndicator
        val list = ArrayList<Int>()

        list.add(R.drawable.tutorial_unmatch_1)

        viewPager.adapter = TutorialAdapter(this, list, dialog, "unmatch", viewPager)
        circleIndicator.setViewPager(viewPager)
        circleIndicator.setRadius(15f)
        dialog.showDialog()
    }

    fun onInfoClick(view: View) {
        showTutorialDialog()
    }

    fun onGoToDiscoverClick(view: View) {
        // Replaces the activity's intent with an empty one used only to carry RESULT_OK;
        // onBackClick finishes without setting a result, which leaves the caller with
        // RESULT_CANCELED.
        intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
