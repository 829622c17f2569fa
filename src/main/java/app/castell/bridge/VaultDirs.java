package app.castell.bridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Destino de los pedidos de la tienda: la tarjeta de la partida y lo que la rodea. */
public final class VaultDirs {
    /** Ids de los mods a los que puede ir un pedido. */
    public final List configDir;
    /** La tarjeta (.mcd) de la partida. */
    public final File baseDir;
    /** Tarjetas que esperan pasar a la de la partida (copias del juego). */
    public final ArrayList key;
    /** Datos del mod (economia, banlist...). */
    public final JSONObject modsDir;

    /**
     * Go by the field comments, not the names: configDir holds mod ids, baseDir the card, key the
     * pending cards, modsDir the mod data.
     */
    public VaultDirs(List modIds, File card, ArrayList pending, JSONObject modData) {
        this.configDir = modIds;
        this.baseDir = card;
        this.key = pending;
        this.modsDir = modData;
    }

    /**
     * Returns the game's card file.
     */
    public final File getBaseDir() {
        return baseDir;
    }
}
