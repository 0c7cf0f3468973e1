package com.bribeno.android.views.videotrimmer

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs tasks off the main thread, each after its delay in milliseconds.
 */
object BackgroundTask {

    private val executor = Executors.newScheduledThreadPool(2) { runnable ->
        Thread(runnable, "BackgroundTask").apply { isDaemon = true }
    }

    fun execute(task: Task) {
        executor.schedule({ task.execute() }, task.delay, TimeUnit.MILLISECONDS)
    }

    /**
     * id and serial name the task for its caller; only the delay changes how it runs.
     */
    abstract class Task(val id: String, val delay: Long, val serial: String) {
        abstract fun execute()
    }
}
