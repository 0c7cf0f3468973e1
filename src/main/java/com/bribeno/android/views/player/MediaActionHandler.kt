/*
 * Defines a single-method callback contract that takes no arguments and returns nothing.
 */
package com.bribeno.android.views.player

interface MediaActionHandler {
    fun onAction()
}
