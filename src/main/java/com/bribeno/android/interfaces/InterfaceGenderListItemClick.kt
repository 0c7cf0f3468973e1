package com.bribeno.android.interfaces

/**
 * A gender row was chosen; objects is the row's GenderDetails.
 */
interface InterfaceGenderListItemClick {
    /**
     * Implementers must cast objects, because the parameter is typed Any.
     */
    fun onItemClick(position: Int, objects: Any)
}
