package app.castell.bridge

import com.velvorix.fmcastellmods.MainActivity
import app.mods.util.ModFiles

internal class DelayedRestart(
    private val activity: MainActivity,
    private val path: String) {
    /** Waits for the game to close, then deletes the mod files. */
    suspend operator fun invoke() {
        // Mod files are deleted only if the game closed within five seconds.
        if (activity.waitForGameClose(5000L)) {
            MainActivity.deleteModFiles(ModFiles.getMemcardFile(path, activity))
        }
    }
}
