/*
 * Polls a status file until it contains sala= followed by the room, then records the room as
 * currentMod, runs syncPending and dispatches an empezo event with the id and room.
 */
package app.castell.bridge

import com.velvorix.fmcastellmods.MainActivity
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.File

internal class DuelRoomWaiter(
    private val activity: MainActivity,
    private val id: String,
    private val status: File,
    private val room: String) {

    /** Polls the status file until it reports the duel room. */
    suspend fun invoke() {
        delay(3000)
        // The loop runs only while matchId still equals id, so a newer match ends this wait.
        while (activity.matchId == id) {
            val s = try {
                if (status.exists()) status.readText() else ""
            } catch (e: Exception) {
                ""
            }
            if (s.contains("sala=$room")) {
                activity.currentMod = room
                MainActivity.syncPending(activity)
                activity.dispatchEvent(
                    "empezo", JSONObject().put("id", id)
                        .put("sala", room)
                        .put("duelo", true))
                break
            }
            delay(2000)
        }
    }
}
