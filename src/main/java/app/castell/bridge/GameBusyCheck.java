package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;
import kotlin.jvm.functions.Function0;

/** Devuelve true si se fuerza o si hay partida, slot activo o proceso del juego en marcha. */
public final class GameBusyCheck implements Function0 {
    public final boolean ignoreState;
    public final MainActivity activity;

    public GameBusyCheck(boolean ignoreState, MainActivity activity) {
        this.ignoreState = ignoreState;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        boolean score;
        // When forced, the result is true without looking at any state. Otherwise it is false only
        // when there is no matchId, no activeSlot, and no game process running.
        if (!this.ignoreState) {
            if (this.activity.matchId == null && this.activity.activeSlot == null) {
                // ActivityManager is queried only when both fields are null, so the field checks
                // settle most calls first.
                if (!this.activity.isGameProcessRunning()) { score = false; return score; }
            }
        }
        score = true;
        return score;
    }
}
