package com.bribeno.android.interfaces

/**
 * A Facebook or Instagram photo was picked; path is its URL.
 */
interface InterfaceFacebookPhotoClick {
    /**
     * Only the URL is passed, not the photo model.
     */
    fun onItemClick(path: String)
}
