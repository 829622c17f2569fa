package app.castell.bridge

import com.velvorix.fmcastellmods.MainActivity
import app.mods.util.ModFiles
import kotlinx.coroutines.CoroutineScope

internal class DelayedRestart(
    private val activity: MainActivity,
    private val path: String) : suspend (CoroutineScope) -> Unit {
    /** Waits for the game to close, then deletes the mod files. */
    override suspend fun invoke(scope: CoroutineScope) {
        // Mod files are deleted only if the game closed within five seconds.
        if (activity.waitForGameClose(5000L)) {
            MainActivity.deleteModFiles(ModFiles.getMemcardFile(path, activity))
        }
    }
}
