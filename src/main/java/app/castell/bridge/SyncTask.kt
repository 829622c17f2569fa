/*
 * Fetches android.json from the cloud API, compares its versionCode with the installed one and,
 * when the remote one is higher, stores the manifest and dispatches an actualizacion event. Every
 * path, including failures and non-200 responses, ends with activity.ready set to true.
 */
package app.castell.bridge

import android.os.Build
import com.velvorix.fmcastellmods.MainActivity
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Checks the update manifest and tells the page when a newer app version
 * is available.
 */
internal class SyncTask(private val activity: MainActivity) {
    suspend operator fun invoke() {
        try {
            val conn = URL(CloudClient.api() + "/app/android.json").openConnection()
                    as HttpURLConnection
            conn.connectTimeout = 15000
            if (conn.responseCode != 200) {
                activity.ready = true
                return
            }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            val rel = JSONObject(text)
            val pi = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // longVersionCode is available from API 28; older devices fall back to the int
            // versionCode.
            val current = if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else pi.versionCode.toLong()
            // optLong gives 0 for a missing versionCode, so such a manifest never counts as newer
            // than a positive installed code.
            if (rel.optLong("versionCode") > current) {
                activity.newVersionInfo = rel
                activity.ready = true
                delay(800)
                try {
                    activity.dispatchEvent(
                        "actualizacion",
                        JSONObject().put("version", rel.optString("version")))
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        activity.ready = true
    }
}
