package com.bribeno.android.interfaces

/**
 * Success of a NetworkApi call made by DiscoverVM; apiName is the endpoint path that answered.
 */
interface APICallback {
    /**
     * apiName lets one callback tell several calls apart.
     */
    fun onSuccess(mObject: Any?, apiName: String)
}
