/*
 * Compares two objects by the mode chosen at construction. The arguments must be the type that
 * mode reads: JSONObject for 0, 2 and 3, TranslationEntry for 1, and File for every other mode.
 */
package app.castell.bridge;

import java.io.File;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;
import org.json.JSONObject;

/**
 * Orden según el modo: 0 nombre sin mayúsculas, 1 clave descendente, 2 instalado/en construcción/resto,
 * 3 nombre, 4 y 5 nombre de archivo, otro nombre de archivo descendente.
 */
public final class SortComparator implements java.util.Comparator {
    public final int order;
    public SortComparator(int order) { this.order = order; }

    @Override
    public final int compare(Object obj1, Object obj2) {
        switch (order) {
            case 0:
                String firstName = ((JSONObject) obj1).optString("nombre");
                String firstLower = firstName.toLowerCase(Locale.ROOT);
                String secondName = ((JSONObject) obj2).optString("nombre");
                String secondLower = secondName.toLowerCase(Locale.ROOT);
                // Lowercasing makes Apple and apple equal. A missing nombre reads as an empty
                // string and sorts first.
                return ComparisonsKt.compareValues(firstLower, secondLower);
            case 1:
                // The arguments are swapped to get descending order. Lengths 3 and 7 give
                // compareValues(7, 3) > 0, so the longer entry comes first.
                return ComparisonsKt.compareValues(((TranslationEntry) obj2).length, ((TranslationEntry) obj1).length);
            case 2:
                JSONObject first = (JSONObject) obj1;
                JSONObject second = (JSONObject) obj2;
                // construccion counts by key presence, whatever its value. Ties return 0, so a
                // stable sort keeps input order inside each group.
                Integer firstRank = Integer.valueOf(first.optBoolean("instalado") ? 0 : first.has("construccion") ? 1 : 2);
                Integer secondRank = Integer.valueOf(second.optBoolean("instalado") ? 0 : second.has("construccion") ? 1 : 2);
                return ComparisonsKt.compareValues(firstRank, secondRank);
            case 3:
                // Unlike mode 0 this is case-sensitive, so Zeta sorts before alpha.
                return ComparisonsKt.compareValues(((JSONObject) obj1).optString("nombre"), ((JSONObject) obj2).optString("nombre"));
            case 4:
                return ComparisonsKt.compareValues(((File) obj1).getName(), ((File) obj2).getName());
            case 5:
                return ComparisonsKt.compareValues(((File) obj1).getName(), ((File) obj2).getName());
            default:
                // Any other mode reverses name order, so z.txt comes before a.txt.
                return ComparisonsKt.compareValues(((File) obj2).getName(), ((File) obj1).getName());
        }
    }
}
