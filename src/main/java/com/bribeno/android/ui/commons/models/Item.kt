package com.bribeno.android.ui.commons.models

/**
 * One basic-info tag: id picks the icon (StaticData.getDrawableIcon), name is the shown text.
 */
data class Item(val id: Int, val name: String)
