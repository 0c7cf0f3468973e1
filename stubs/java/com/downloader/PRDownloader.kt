/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, package com.downloader; not served).
 * download(url, dirPath, fileName).build().start(listener) fetches the URL with java.net on a
 * background thread into dirPath/fileName (through fileName.temp, resumed with a Range request when
 * the config enables the database), and calls the start, progress, completion and error listeners
 * on the main thread.
 */
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class PRDownloaderConfig private constructor(internal val isDatabaseEnabled: Boolean) {
    class Builder {
        private var databaseEnabled = false
        fun setDatabaseEnabled(databaseEnabled: Boolean) = apply { this.databaseEnabled = databaseEnabled }
        fun build() = PRDownloaderConfig(databaseEnabled)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class Progress(@JvmField val currentBytes: Long, @JvmField val totalBytes: Long)

class Error(val isServerError: Boolean, val isConnectionError: Boolean)

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}

class DownloadRequestBuilder internal constructor(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest internal constructor(private val url: String, private val dirPath: String, private val fileName: String) {
    private var onStart: OnStartOrResumeListener? = null
    private var onProgress: OnProgressListener? = null

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener) = apply { onStart = listener }
    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgress = listener }

    fun start(listener: OnDownloadListener): Int {
        val main = Handler(Looper.getMainLooper())
        PRDownloader.executor.execute {
            main.post { onStart?.onStartOrResume() }
            var server = false
            try {
                val temp = File(dirPath, "$fileName.temp")
                var done = if (PRDownloader.config?.isDatabaseEnabled == true && temp.exists()) temp.length() else 0L
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 20000
                connection.readTimeout = 20000
                if (done > 0) connection.setRequestProperty("Range", "bytes=$done-")
                if (connection.responseCode >= 400) {
                    server = true
                    throw IOException("HTTP ${connection.responseCode}")
                }
                if (connection.responseCode != HttpURLConnection.HTTP_PARTIAL) done = 0
                val total = if (connection.contentLengthLong < 0) -1 else done + connection.contentLengthLong
                File(dirPath).mkdirs()
                FileOutputStream(temp, done > 0).use { out ->
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            done += n
                            val progress = Progress(done, total)
                            main.post { onProgress?.onProgress(progress) }
                        }
                    }
                }
                if (!temp.renameTo(File(dirPath, fileName))) throw IOException("cannot rename $temp")
                main.post { listener.onDownloadComplete() }
            } catch (e: Exception) {
                val error = Error(server, !server)
                main.post { listener.onError(error) }
            }
        }
        // The id here is a fresh counter value for each start, unlike PRDownloader, which derives
        // it from the URL, folder and file name, so the same download keeps the same id.
        return PRDownloader.ids.incrementAndGet()
    }
}

object PRDownloader {
    internal val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    internal val ids = AtomicInteger()
    internal var config: PRDownloaderConfig? = null

    @JvmStatic
    fun initialize(context: Context, config: PRDownloaderConfig) {
        this.config = config
    }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}
