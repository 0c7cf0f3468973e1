package com.bribeno.android

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.stub.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.IntBuffer

/** What the tests share: the backend's stand-in, a signed-in user, waiting for the app's background work. */
object TestSupport {

    /**
     * One backend stand-in per Robolectric sandbox (a test with another GraphicsMode gets its own); each use points
     * the app at it, so that a test never reaches another sandbox's stand-in.
     */
    val server: StubServer get() = stub.first.also { System.setProperty("bribeno.backend", stub.second) }
    private val stub: Pair<StubServer, String> by lazy { StubServer().let { it to it.start() } }

    /** Stores a session for a user of the server, as a verified OTP does; returns the user's id. */
    fun signIn(mobile: String = "+15550000001", name: String = "Alex"): String {
        val id = server.addUser(mobile, name, "Male", 30)
        server.completeProfile(id)
        PreferenceHelper.init(RuntimeEnvironment.getApplication())
        PreferenceHelper.userId = id
        PreferenceHelper.userToken = server.signIn(id)
        PreferenceHelper.mobile = mobile
        PreferenceHelper.email = server.user(id).email
        PreferenceHelper.isLogin = true
        return id
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Builds a view model while the backend setting points at a closed port, so its requests fail to connect. */
    fun <T> withUnreachableBackend(make: () -> T): T {
        val backend = System.getProperty("bribeno.backend")
        System.setProperty("bribeno.backend", "https://localhost:1/")
        try {
            return make()
        } finally {
            System.setProperty("bribeno.backend", backend)
        }
    }

    /** Waits until the latest dialog is the expired-session alert. */
    fun idleUntilSessionExpiredShown() {
        val expired = RuntimeEnvironment.getApplication().getString(R.string.alt_token_expired)
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == expired }
    }

    /** Starts and resumes the activity an intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Creates the manifest's content providers (FirebaseInitProvider, the lifecycle-process initializer),
     * as Android does when the app's process starts; Robolectric leaves that to the test.
     */
    @Suppress("UNCHECKED_CAST")
    fun installProviders() {
        // Robolectric's native runtime must first load on this (the main) thread: loaded first from a
        // background thread (SQLite or bitmaps in Firebase's or the stand-ins' executors) it aborts the JVM.
        // Its JNI helpers also look up java.nio's buffer classes on first use (a pixel copy): done first on
        // an image loader's thread, that lookup has overflowed the thread's stack and aborted or hung the JVM.
        SQLiteDatabase.create(null).close()
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1))
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** Starts the launcher activity of the manifest and follows the screens it leads to. */
    fun startApp(): Activity {
        installProviders()
        val app = RuntimeEnvironment.getApplication()
        return follow(launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
    }

    /** Follows the activities each screen starts and returns the last one. */
    fun follow(from: Activity): Activity {
        var activity = from
        while (true) {
            idleUntil { true }
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            if (next.component == null) { println("(not followed: $next)"); return activity }
            activity = launch(next)
        }
    }

    /** The texts of the visible text views on the screen. */
    fun texts(view: View): List<String> =
        when {
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
            else -> emptyList()
        }

    /** Saves a picture of the activity's window. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
