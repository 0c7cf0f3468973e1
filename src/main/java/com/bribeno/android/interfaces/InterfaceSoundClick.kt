package com.bribeno.android.interfaces

/**
 * Told by a CustomAudioPlayerView when it starts playing, so the listener can stop other media.
 */
interface InterfaceSoundClick {
    /**
     * Takes no arguments, so the listener must stop every other player itself.
     */
    fun onSoundClick()
}
