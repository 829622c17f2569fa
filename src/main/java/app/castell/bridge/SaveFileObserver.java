/*
 * Watches a directory and asks the activity to schedule a save 1500 ms later whenever an event
 * names the watched file.
 */
package app.castell.bridge;

import android.os.FileObserver;

import com.velvorix.fmcastellmods.CastellActivity;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class SaveFileObserver extends FileObserver {
    public final CastellActivity activity;
    public final File file;

    public SaveFileObserver(File file, CastellActivity castellActivity, String path) {
        // The mask 136 is CLOSE_WRITE (8) plus MOVED_TO (128), so it reports finished writes and
        // files renamed into the directory.
        super(path, 136);
        this.file = file;
        this.activity = castellActivity;
    }

    @Override
    public final void onEvent(int event, String path) {
        // path is relative to the watched directory, so it is compared with the file's bare name.
        // areEqual also handles a null path.
        if (Intrinsics.areEqual(path, this.file.getName())) {
            int delayMs = CastellActivity.DEFAULT_SAVE_DELAY_MS;
            this.activity.scheduleSave("guardó el juego", 1500L);
        }
    }
}
