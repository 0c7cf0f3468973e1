package com.bribeno.android.views.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import java.lang.ref.WeakReference

/**
 * App-wide record of the CustomAudioPlayerView that is playing, so at most one plays at a time and
 * any screen can stop it (before a video plays, or when it leaves the foreground).
 */
class AudioListObserver private constructor() : LifecycleEventObserver {

    private var current: WeakReference<CustomAudioPlayerView>? = null

    /** Called by a player that starts: stops whichever other player was playing. */
    fun onStart(player: CustomAudioPlayerView) {
        if (current?.get() !== player) stop()
        current = WeakReference(player)
    }

    fun stop() {
        val player = current?.get()
        current = null
        player?.stop()
    }

    /** Playback stops when this lifecycle pauses; adding the same lifecycle twice has no effect. */
    fun registerLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_PAUSE) stop()
        if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
    }

    companion object {
        private val instance = AudioListObserver()

        @JvmStatic
        fun getInstance(): AudioListObserver = instance
    }
}
