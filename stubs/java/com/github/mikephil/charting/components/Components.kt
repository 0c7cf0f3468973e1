/*
 * Stand-in for MPAndroidChart's chart components (com.github.mikephil.charting.components; the
 * library is not served). The stand-in PieChart draws neither a legend nor a description, so only
 * their enabled switch is kept.
 */
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled = true
}

class Legend : ComponentBase()

class Description : ComponentBase()
