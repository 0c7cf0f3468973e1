/*
 * Sets up process-wide services at launch and reacts when the whole app moves between foreground
 * and background. onCreate configures the downloader with its database enabled, creates the shared
 * CommonViewModel, registers this object with the process lifecycle, and installs a ViewPump
 * interceptor that applies a default font. On process stop it passes "logout" to the view model
 * and deletes three hidden media folders. On process start it passes "login" after a one-second
 * delay.
 */
package com.bribeno.android

import android.app.Application
import android.os.Handler

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.bribeno.android.ui.commons.viewmodels.CommonViewModel
import com.bribeno.android.utils.FileUtils

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class MyApplication : Application(), LifecycleObserver{

    private lateinit var mCommonViewModel:CommonViewModel

    override fun onCreate() {
        super.onCreate()
        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .build()
        PRDownloader.initialize(this, config)

        // This must be assigned before the observer is registered on the next line, since both
        // lifecycle callbacks read this lateinit field.
        mCommonViewModel = CommonViewModel(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/Signika_Light.otf")
                            .setFontAttrId(R.attr.fontPath)
                            .setFontMapper { font -> font }
                            .build()
                    )
                )
                .build())
    }

    // App in background
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        mCommonViewModel.setUserLoginHistory("logout")
        // All three deletions share one try block, so a failure on one folder skips the folders
        // after it.
        try {
            FileUtils.deleteRecursive(this, ".photos")
            FileUtils.deleteRecursive(this, ".audios")
            FileUtils.deleteRecursive(this, ".videos")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // App in foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // Handler() binds to the calling thread's looper, and process lifecycle callbacks arrive
        // on the main thread, so the delayed call runs there.
        Handler().postDelayed({
            mCommonViewModel.setUserLoginHistory("login")
        }, 1000)

    }


}
