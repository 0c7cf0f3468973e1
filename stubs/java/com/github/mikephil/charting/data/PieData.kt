/*
 * Stand-in for MPAndroidChart's pie data classes (com.github.mikephil.charting.data; the library
 * is not served): the entries, their colours and value text size, as PieChart draws them.
 */
package com.github.mikephil.charting.data

import android.graphics.Color

class PieEntry(val value: Float)

class PieDataSet(internal val entries: List<PieEntry>, label: String) {
    /** In dp, as in the library. 0 draws no values. */
    var valueTextSize = 13f
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
}

class PieData(val dataSet: PieDataSet)
