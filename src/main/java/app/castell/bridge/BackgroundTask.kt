/*
 * Waits eight seconds, then calls cleanOrphanMods on activity.nube with a BridgeActionCallback,
 * silently ignoring any exception thrown.
 */
package app.castell.bridge

import com.velvorix.fmcastellmods.MainActivity
import kotlinx.coroutines.delay

internal class BackgroundTask(private val activity: MainActivity) {
    suspend fun invoke() {
        delay(8000)
        try {
            activity.nube.cleanOrphanMods(
                BridgeActionCallback(activity, 4))
        } catch (e: Exception) {
        }
    }
}
