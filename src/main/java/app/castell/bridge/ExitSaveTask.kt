/*
 * Calls waitForGameClose(5000L); if it reports closed, copies fm over con, then uploads con
 * through the card store.
 */
package app.castell.bridge

import com.velvorix.fmcastellmods.MainActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ExitSaveTask(
    private val activity: MainActivity,
    private val fm: File,
    private val con: File) : suspend (CoroutineScope) -> Unit {
    /** Copies the save once the game has closed, then backs it up. */
    override suspend fun invoke(scope: CoroutineScope) {
        val closed = activity.waitForGameClose(5000L)
        if (closed) {
            try {
                fm.copyTo(con, true)
            } catch (e: Exception) {
            }
        }
        // The upload runs even when the game did not close, sending whatever con already holds.
        try {
            activity.getCardStore().uploadOne(con, "al salir del juego")
        } catch (e: Exception) {
        }
    }
}
