package com.bribeno.android.views.videotrimmer

/**
 * Events of a CustomRangeSeekBar; index 0 is the start thumb, 1 the end thumb, value a percentage.
 */
interface OnRangeSeekBarChangeListener {
    fun onCreate(customRangeSeekBarNew: CustomRangeSeekBar?, index: Int, value: Float)

    fun onSeek(customRangeSeekBarNew: CustomRangeSeekBar?, index: Int, value: Float)

    fun onSeekStart(customRangeSeekBarNew: CustomRangeSeekBar?, index: Int, value: Float)

    fun onSeekStop(customRangeSeekBarNew: CustomRangeSeekBar?, index: Int, value: Float)
}
