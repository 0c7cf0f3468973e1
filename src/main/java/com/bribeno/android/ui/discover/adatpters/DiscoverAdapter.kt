/*
 * Binds DiscoverDetails items to rows inflated from view_discover_user, each holding a
 * DiscoveryView. The activity and DiscoverVM stored by setBaseActivity are handed to every row's
 * DiscoveryView on each bind. setBaseActivity should therefore run before rows are bound,
 * otherwise each view receives null for both.
 */
package com.bribeno.android.ui.discover.adatpters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.base.BaseRecyclerViewAdapter
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.discover.viewmodels.DiscoverVM
import com.bribeno.android.views.DiscoveryView

class DiscoverAdapter : BaseRecyclerViewAdapter<DiscoverDetails, DiscoverAdapter.MyViewHolder>() {
    var mActivity: BaseActivity? = null
    var viewModel: DiscoverVM? = null

    fun setBaseActivity(
        activity: BaseActivity,
        discoverVM: DiscoverVM
    ) {
        mActivity = activity
        viewModel = discoverVM
    }

    override fun createItemViewHolder(parent: ViewGroup): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_discover_user, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Profile details are set before the view model on every bind, so a recycled row is fully
     * refreshed for its new position.
     */
    override fun bindItemViewHolder(viewHolder: MyViewHolder, position: Int) {
        val details = items[position]
        viewHolder.profileView.setProfileDetails(details, mActivity)
        viewHolder.profileView.setViewModel(viewModel)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The lookup runs once per holder rather than per bind; the cast throws if the
         * discoveryView element is not a DiscoveryView.
         */
        val profileView: DiscoveryView = view.findViewById<View>(R.id.discoveryView) as DiscoveryView
    }
}
