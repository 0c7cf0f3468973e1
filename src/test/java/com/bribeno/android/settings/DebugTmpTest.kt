package com.bribeno.android.settings

import com.bribeno.android.TestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugTmpTest {
    @Test
    fun debug() {
        Settings.signIn()
        TestSupport.installProviders()
        val app = RuntimeEnvironment.getApplication()
        var a = TestSupport.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        repeat(4) {
            TestSupport.idleUntil { true }
            val i = shadowOf(a).nextStartedActivity
            println("DEBUG from ${a.javaClass.simpleName}: $i extras=${i?.extras?.keySet()} data=${i?.data}")
            if (i == null || i.component == null) return
            a = TestSupport.launch(i)
        }
    }
}
