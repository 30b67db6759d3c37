/*
 * Sends JSON requests to the API and keeps the session token AES-GCM encrypted in shared
 * preferences. send validates the path and method, then decrypts the stored token while holding
 * the lock on tokenStore. It calls doRequest and then acts on the path and status: a successful
 * verify stores the new token and strips it from the body, logout clears the token, a 401 on an
 * authenticated call clears it, and a 426 hands the update object to listener. Network failures
 * become an error body with status 0 instead of an exception.
 */
package app.update

import android.content.SharedPreferences
import android.util.Base64
import bridge.CompatBridge
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

class ApiClient(
    val tokenStore: CompatBridge,
    val listener: FileChooserResultHandler,
) {
    fun send(path: String, method: String, body: String?): ApiResponse {
        // The path must be lowercase letter segments joined by slashes, with hyphens allowed after
        // the first segment; "auth/otp-code" passes, while "Verify" or "../x" throws before any
        // I/O.
        require(PATH_PATTERN.matches(path)) { "invalid path" }
        require(method in ALLOWED_METHODS) { "invalid method" }

        // Decrypting under the same monitor as the write below keeps a read from interleaving with
        // a token update; with no stored token the request is sent without Authorization.
        val sessionToken = synchronized(tokenStore) {
            val encoded = (tokenStore.delegate as SharedPreferences).getString("token", null)
                ?: return@synchronized null
            try {
                // Stored token layout: 12-byte GCM IV followed by the ciphertext.
                val raw = Base64.decode(encoded, Base64.NO_WRAP)
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    CompatBridge.getOrCreateSessionKey(),
                    GCMParameterSpec(128, raw, 0, 12),
                )
                cipher.doFinal(raw, 12, raw.size - 12).toString(Charsets.UTF_8)
            } catch (_: Exception) {
                tokenStore.clearToken()
                null
            }
        }

        val response = try {
            doRequest(path, method, body, sessionToken)
        } catch (error: IOException) {
            // Logout counts as done even when the network fails, because the local token is
            // cleared either way.
            if (path == "logout") {
                tokenStore.clearToken()
                return ApiResponse("{}", 200)
            }
            val message = when (error) {
                is UnknownHostException -> "اتصال اینترنت برقرار نیست. اتصال را بررسی کنید؛ پس از وصل شدن دوباره تلاش می‌شود."
                is SocketTimeoutException -> "سرور فریم دیر پاسخ داد. اتصال اینترنت را بررسی کنید و دوباره تلاش کنید."
                else -> "ارتباط با سرور فریم برقرار نشد. اتصال اینترنت را بررسی کنید و دوباره تلاش کنید."
            }
            // Status 0 marks a transport failure and cannot collide with an HTTP status; the
            // message is picked by exception type.
            return ApiResponse(JSONObject().put("error", message).toString(), 0)
        }

        if (path == "verify" && response.status == 200) {
            val json = JSONObject(response.body ?: "{}")
            val newToken = json.optString("token")
            // Only a 64-character lowercase hex token is accepted; otherwise nothing is stored and
            // 502 is returned.
            if (!TOKEN_PATTERN.matches(newToken)) {
                return ApiResponse(
                    JSONObject().put("error", "پاسخ ورود از سرور معتبر نیست.").toString(),
                    502,
                )
            }
            synchronized(tokenStore) {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                // No IV is passed, so the cipher generates a fresh one, which is prepended to the
                // ciphertext to match the 12-byte split used when decrypting. commit writes
                // synchronously, so the token is saved before send returns.
                cipher.init(Cipher.ENCRYPT_MODE, CompatBridge.getOrCreateSessionKey())
                val encrypted = cipher.iv + cipher.doFinal(newToken.toByteArray(Charsets.UTF_8))
                (tokenStore.delegate as SharedPreferences).edit()
                    .putString("token", Base64.encodeToString(encrypted, Base64.NO_WRAP))
                    .commit()
            }
            // Callers get the verify body without the token or its expiry.
            json.remove("token")
            json.remove("expires")
            return ApiResponse(json.toString(), 200)
        }

        if (path == "logout") {
            tokenStore.clearToken()
            return ApiResponse("{}", 200)
        }

        // A 401 clears the token only when one was sent and the call is not part of login (otp or
        // verify).
        if (response.status == 401 && sessionToken != null && path !in setOf("otp", "verify")) {
            tokenStore.clearToken()
        } else if (response.status == 426) {
            // A missing or malformed body yields null, which the listener still receives.
            val update = runCatching { JSONObject(response.body ?: "").optJSONObject("update") }
                .getOrNull()
            listener.invoke(update)
        }
        return response
    }

    fun doRequest(
        path: String,
        method: String,
        payload: String?,
        sessionToken: String?,
    ): ApiResponse {
        // The path is appended to baseUrl as is, so baseUrl must end in a slash, giving for
        // example baseUrl followed by "auth/otp".
        val connection = URL("$baseUrl$path").openConnection()
            as HttpURLConnection
        return try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.useCaches = false
            // Redirects are not followed, so a 3xx status comes back as the response.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("X-Frame-Client", "android")
            connection.setRequestProperty("X-Frame-App-Version", "5")
            sessionToken?.let {
                connection.setRequestProperty("Authorization", "Bearer $it")
            }
            // For GET any payload is dropped.
            if (payload != null && method != "GET") {
                val bytes = payload.toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // A fixed length sends the body with a Content-Length header instead of buffering
                // it.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            val code = connection.responseCode
            // Statuses of 400 and above are read from errorStream, which may be null; a null or
            // blank body becomes null.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            ApiResponse(stream?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?.takeIf { !it.isBlank() }, code)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** The API's base address; runs point it at another server. */
        @JvmField
        var baseUrl = "https://service.example/api/"
        @JvmField
        val PATH_PATTERN = Regex("^[a-z]+(?:/[a-z-]+)*$")
        @JvmField
        val TOKEN_PATTERN = Regex("^[a-f0-9]{64}$")
        @JvmField
        val ALLOWED_METHODS = setOf("GET", "POST", "PUT")
    }
}
