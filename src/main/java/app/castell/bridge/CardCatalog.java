/*
 * Holds three card lookup collections (names and stats as maps, classes as a list) in untyped
 * final fields.
 */
package app.castell.bridge;

import java.util.List;
import java.util.Map;

/** Catálogo de cartas: nombres, stats y clases. */
public final class CardCatalog {
    public final Object classes;
    public final Object names;
    public final Object stats;

    public CardCatalog(Map names, Map stats, List classes) {
        this.names = names;
        this.stats = stats;
        this.classes = classes;
    }
}
