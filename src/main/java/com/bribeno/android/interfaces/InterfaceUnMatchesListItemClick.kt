/*
 * Callback to delete an unmatched profile row, given its data and position.
 */
package com.bribeno.android.interfaces

import com.bribeno.android.ui.discover.models.DiscoverDetails

interface InterfaceUnMatchesListItemClick {
    fun onDeleteClick(mObject: DiscoverDetails?, position: Int)
}
