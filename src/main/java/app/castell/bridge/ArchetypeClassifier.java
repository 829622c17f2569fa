/*
 * Maps an Integer id to a category string, or null. Ids in specialIds are classed by their
 * lowercased name in namesById, and all other ids by their entries in listsById, checked against
 * DeckValidator.excluded. The three maps are kept by reference, so later changes to them show in
 * later calls.
 */
package app.castell.bridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import kotlin.text.StringsKt;

/** Asigna una categoría al id: por su nombre si está en el conjunto especial, si no por sus listas. */
public final class ArchetypeClassifier implements kotlin.jvm.functions.Function1 {
    public final HashSet specialIds;
    public final HashMap namesById;
    public final HashMap listsById;

    public ArchetypeClassifier(HashSet specialIds, HashMap namesById, HashMap listsById) {
        this.specialIds = specialIds;
        this.namesById = namesById;
        this.listsById = listsById;
    }

    @Override
    public final Object invoke(Object value) {
        String category;
        Integer id = (Integer) value;
        if (this.specialIds.contains(id)) {
            String name = (String) this.namesById.get(id);
            // A missing name becomes an empty string, which matches no keyword and ends as e2.
            // Locale.ROOT keeps the lowercasing the same whatever the device language.
            String lowerCase = (name == null ? "" : name).toLowerCase(Locale.ROOT);
            if (StringsKt.contains(lowerCase, "obelisk", false)) {
                category = "obelisk";
            } else {
                category = "slifer";
                if (!StringsKt.contains(lowerCase, "slifer", false)) {
                    // Matches ra after a space or as the last letters, so " rage" and any name
                    // ending in ra also give ra.
                    if (StringsKt.contains(lowerCase, " ra", false) || lowerCase.endsWith("ra")) {
                        category = "ra";
                    } else {
                        category = "e2";
                    }
                }
            }
        } else {
            List<String> sets = (List) this.listsById.get(id);
            category = null;
            if (sets != null && !sets.isEmpty()) {
                // Decide la primera lista que no esté excluida; si todas lo están, no hay categoría.
                for (String set : sets) {
                    if (!DeckValidator.excluded.contains(set)) {
                        // The category depends on how many lists the id has, not on which one
                        // passed: lists [A, B] with only A excluded give e2, and one non-excluded
                        // list gives e1.
                        if (sets.size() >= 2) {
                            category = "e2";
                        } else {
                            category = "e1";
                        }
                        break;
                    }
                }
            }
        }
        return category;
    }
}
