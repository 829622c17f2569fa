/*
 * Four seconds after being invoked, refreshes activity.nube, then collects downloaded matches
 * through the card store and, when any came in, dispatches a partidasNube event listing them.
 */
package app.castell.bridge

import com.velvorix.fmcastellmods.MainActivity
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

internal class StartupTask(
    private val activity: MainActivity) {
    /** Refreshes the cloud and reports matches brought in from it. */
    suspend fun invoke() {
        delay(4000)
        try {
            activity.nube.refresh()
        } catch (e: Exception) {
        }
        // Separate try blocks let the download step run even when the refresh fails.
        try {
            val cleaned: Boolean = MainActivity.cleanupDownloads(activity)
            val done = activity.getCardStore().collectDownloads(GameBusyCheck(cleaned, activity))
            if (!done.isEmpty()) {
                activity.dispatchEvent(
                    "partidasNube",
                    JSONObject().put("traidas", JSONArray(done))
                )
            }
        } catch (e: Exception) {
        }
    }

}
