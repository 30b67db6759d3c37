/*
 * Downloads a release on a background thread into a sibling ".part" file, checking the announced
 * size and the SHA-256 as bytes arrive. It renames the file to the target only when both checks
 * pass. Progress and the final result are posted to the installer's main handler. Any failure,
 * including cancellation, deletes the partial file and goes to finishDownload as its exception,
 * while success passes null.
 */
package app.update

import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import progress.ProgressTarget

class DownloadTask(
    val target: File,
    val installer: UpdateInstaller,
    val info: Release,
    val progressBar: ProgressTarget,
    val progressView: TextView,
) : Runnable {
    override fun run() {
        val temporary = File(target.parentFile, "${target.name}.part")
        val outcome = runCatching { download(temporary) }
        // The partial file is removed before the result is reported, so a failed run leaves no
        // ".part" behind.
        if (outcome.isFailure) temporary.delete()
        installer.mainHandler.post { installer.finishDownload(outcome.exceptionOrNull(), target, info) }
    }

    private fun download(temporary: File) {
        val connection = URL(info.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.instanceFollowRedirects = false
            // With redirects off, only a direct 200 is accepted.
            if (connection.responseCode != 200) throw IOException("HTTP ${connection.responseCode}")
            val sha256 = MessageDigest.getInstance("SHA-256")
            val expectedSize = info.size
            var received = 0L
            var lastPercent = -1
            connection.inputStream.use { input ->
                FileOutputStream(temporary).use { output ->
                    val buffer = ByteArray(65_536)
                    while (true) {
                        // Cancellation is checked before every read, so it takes effect within one
                        // 64 KiB buffer.
                        if (installer.cancelRequested.get()) throw CancelledException()
                        val count = input.read(buffer)
                        if (count < 0) break
                        received += count
                        // Stops as soon as the stream exceeds info.size instead of writing the
                        // excess.
                        if (received > expectedSize) throw IOException("larger than announced")
                        sha256.update(buffer, 0, count)
                        output.write(buffer, 0, count)
                        // Integer division truncates, so 32768 of 100000 bytes gives 32; a UI
                        // update is posted only when the percentage changes.
                        val percent = (received * 100 / expectedSize).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            installer.mainHandler.post {
                                FileTransferTask(progressBar, percent, progressView, info).run()
                            }
                        }
                    }
                }
            }
            // A stream that ends cleanly but short is still rejected.
            if (received != expectedSize) throw IOException("incomplete")
            // The digest is lowercase hex, so info.sha256 must also be lowercase to compare equal.
            val digest = sha256.digest().joinToString("") { "%02x".format(it) }
            if (digest != info.sha256) throw SecurityException("checksum")
            // The target appears only after the size and checksum checks pass.
            if (!temporary.renameTo(target)) throw IOException("rename")
        } finally {
            connection.disconnect()
        }
    }
}
