package com.bribeno.android.interfaces

/**
 * A locked match slot is to be unlocked.
 */
interface InterfaceMatchClick {
    /**
     * Receives the slot id, not the row position.
     */
    fun onItemClick(slotId: String)
}
