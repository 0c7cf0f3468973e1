package com.bribeno.android.interfaces

/**
 * Called by BaseActivity once the permission it asked for has been granted.
 */
interface InterfacePermissionRequestAllow {
    /**
     * Takes no arguments, so the implementer must know which permission it asked for.
     */
    fun onAllowPermission()
}
