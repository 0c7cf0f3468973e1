/*
 * Callback for a list row tap that reports only the row's position.
 */
package com.bribeno.android.interfaces

interface InterfaceListItemClick {
    fun onItemClick(position: Int)
}
