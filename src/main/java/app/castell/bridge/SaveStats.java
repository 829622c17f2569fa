/*
 * Carries a saved game's summary in final fields set once by the constructor.
 */
package app.castell.bridge;

import java.util.ArrayList;

/** Resumen de una partida guardada. */
public final class SaveStats {
    public final int victories;
    public final boolean campaignDone;
    public final boolean pharaohDone;
    public final int cardCount;
    public final long stars;
    /** Niveles vencidos (1 a 39). */
    public final ArrayList defeatedLevels;

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to that list show here.
     */
    public SaveStats(int victories, boolean campaignDone, boolean pharaohDone, int cardCount, long stars, ArrayList defeatedLevels) {
        this.victories = victories;
        this.campaignDone = campaignDone;
        this.pharaohDone = pharaohDone;
        this.cardCount = cardCount;
        this.stars = stars;
        this.defeatedLevels = defeatedLevels;
    }
}
