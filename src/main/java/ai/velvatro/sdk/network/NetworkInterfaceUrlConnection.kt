/*
 * Sends a JSON body by HTTPS POST and returns the status code and body text as a
 * VelvaTroNetworkResponse. The public doPost starts a private recursive overload at a retry count
 * of zero. After a 5xx reply, a timeout or an I/O failure, it sleeps for the configured interval
 * and calls itself with the count raised by one. Once MAX_RETRIES is reached, and for any other
 * exception, the failure becomes a VelvaTroNetworkException with the no-connectivity code.
 */
package ai.velvatro.sdk.network

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.helpers.AppPrefHelper
import ai.velvatro.sdk.utils.VelvaTroCode
import ai.velvatro.sdk.utils.VelvaTroLogger
import ai.velvatro.sdk.utils.VelvaTroUtil
import android.net.TrafficStats
import android.os.Build
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InterruptedIOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

class NetworkInterfaceUrlConnection internal constructor(private val velvaTro: VelvaTro) : NetworkInterface() {

    override fun doPost(url: String, payload: JSONObject): VelvaTroNetworkResponse {
        return doPost(url, payload, 0)
    }

    /**
     * retries counts the attempts already made. With MAX_RETRIES of 2, a request that keeps
     * failing runs at retries 0, 1 and 2, three attempts in all, before the exception is thrown.
     */
    private fun doPost(url: String, payload: JSONObject, retries: Int): VelvaTroNetworkResponse {
        var urlConnection: HttpsURLConnection? = null

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Tags the sockets this thread opens so their traffic is counted under this tag in
                // network statistics, on Android 8.0 and later only.
                TrafficStats.setThreadStatsTag(102)
            }
            val urlObj = URL(url)
            urlConnection = urlObj.openConnection() as HttpsURLConnection
            urlConnection.connectTimeout = AppPrefHelper.CONNECT_TIMEOUT
            urlConnection.readTimeout = AppPrefHelper.READ_TIMEOUT
            urlConnection.doInput = true
            urlConnection.doOutput = true

            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty("Accept", "application/json")

            val bearerString = String.format("Bearer %s", AppPrefHelper.KEY_APPKEY)
            urlConnection.setRequestProperty("Authorization", bearerString)

            urlConnection.requestMethod = "POST"
            // Writing the body sends the request, and the writer is closed before the status is
            // read.
            val wr = OutputStreamWriter(urlConnection.outputStream)
            wr.write(payload.toString())
            wr.flush()
            wr.close()

            val responseCode = urlConnection.responseCode

            // Retry request if sdk gets 5xx error.
            if (responseCode >= 500 && retries < AppPrefHelper.MAX_RETRIES) {
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (e: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + e.message)
                }

                // The recursive call runs inside this try, so this connection is only disconnected
                // by the finally block after the retried request has returned.
                return doPost(url, payload, retries + 1)
            }

            var response: VelvaTroNetworkResponse
            try {
                // A non-200 reply that has an error stream is read from that stream. A 200, or a
                // non-200 without one, is read from the normal input stream. A 5xx only reaches
                // here once its retries are used up.
                response = if (responseCode != HttpURLConnection.HTTP_OK && urlConnection.errorStream != null)
                    VelvaTroNetworkResponse(
                        responseCode, VelvaTroUtil.getInputStreamString(urlConnection.errorStream)
                    )
                else
                    VelvaTroNetworkResponse(
                        responseCode, VelvaTroUtil.getInputStreamString(urlConnection.inputStream)
                    )
            } catch (e: FileNotFoundException) {
                // Reading the normal input stream for an error status can throw
                // FileNotFoundException, so the status code is kept with an empty body.
                VelvaTroLogger.v("A exception occurred with this request $url")
                response = VelvaTroNetworkResponse(responseCode, "")
            }

            response.requestId = ""
            return response
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException extends InterruptedIOException, which extends IOException, so
            // these handlers must stay in this order for each one to be reached.
            VelvaTroLogger.v("Occurred exception while attempting network request, SocketTimeoutException: " + e.message)

            // Retry on socket timeout
            if (retries < AppPrefHelper.MAX_RETRIES) {
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (iae: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + iae.message)
                }

                return doPost(url, payload, retries + 1)
            }
            throw VelvaTroNetworkException(
                VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message.orEmpty()
            )
        } catch (e: InterruptedIOException) {
            VelvaTroLogger.v("Occurred exception while attempting network request, InterruptedIOException: " + e.message)

            // Retry on interrupted I/O
            if (retries < AppPrefHelper.MAX_RETRIES) {
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (iae: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + iae.message)
                }

                return doPost(url, payload, retries + 1)
            }

            throw VelvaTroNetworkException(
                VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message.orEmpty()
            )
        } catch (e: IOException) {
            VelvaTroLogger.v("Occurred exception while attempting network request, IOException: " + e.message)

            // Retry on I/O error
            if (retries < AppPrefHelper.MAX_RETRIES) {
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (iae: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + iae.message)
                }

                return doPost(url, payload, retries + 1)
            }

            throw VelvaTroNetworkException(
                VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message.orEmpty()
            )
        } catch (e: Exception) {
            // Other failures, such as a URL whose connection fails the HTTPS cast, are not
            // retried.
            VelvaTroLogger.v("Occurred exception while attempting network request, Exception: " + e.message)
            throw VelvaTroNetworkException(
                VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message.orEmpty()
            )
        } finally {
            // Runs on every return and throw, and does nothing when no connection was opened.
            urlConnection?.disconnect()
        }
    }

    override fun doGet(url: String) {
    }
}
