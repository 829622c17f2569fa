/*
 * Exercises save-slot rules on memory cards built by Cards: checksum repair, buying cards with
 * stars under a per-card copy limit, deck validation messages, translation lookup and achievement
 * summaries. Localizer keeps its language, assets and table cache in static fields, so the
 * translation and deck tests change shared state and an @After hook puts it back after each test.
 * Offsets are relative to Cards.SLOT; tests read back SLOT + 591 + id as the count of card id and
 * SLOT + 2016 as the star total.
 */
package app.castell.bridge;

import static org.junit.Assert.*;

import app.mods.util.ModFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveRulesTest {
    static final int SLOT = Cards.SLOT;
    /**
     * JUnit creates a new instance for each test, so this records the language in effect before
     * that test runs.
     */
    final String language = Localizer.currentLanguage;

    @After public void restoreLocalizer() {
        Localizer.currentLanguage = language;
        Localizer.assets = null;
        Localizer.tableCache.clear();
    }

    /**
     * Returns a raw, resizable list copy, matching the list type applyCardCollection takes.
     */
    static ArrayList ids(Integer... ids) {
        return new ArrayList(Arrays.asList(ids));
    }

    @Test public void checksumsAndCardCollection() throws Exception {
        byte[] card = Cards.withSave(1, Cards.deck(5));
        SaveFormat.writeUint32(100, card, SLOT + 2016);
        // Changing the star word leaves the stored checksums stale, so the slot reads as invalid
        // until fixChecksums runs.
        assertFalse(SaveFormat.isValidSlot(card, SLOT));
        SaveFormat.fixChecksums(card, SLOT);
        assertTrue(SaveFormat.isValidSlot(card, SLOT));

        // Paying 30 from 100 stars leaves 70, and each id in the list adds one copy, so card 5
        // goes from 0 to 2.
        ApplyResult bought = SaveFormat.applyCardCollection(card, SLOT, 30, ids(5, 5), null);
        assertEquals(70, bought.stars);
        assertEquals(2, bought.data[SLOT + 591 + 5]);
        assertTrue(SaveFormat.isValidSlot(bought.data, SLOT));

        // Two copies kept plus one in the deck: a third is turned into stars.
        JSONObject copies = new JSONObject().put("activa", true).put("conservar", 2).put("estrellasPorCopia", 10);
        // With a cost of 0 and a keep limit of 2, the extra copy of card 5 is not added; it pays
        // 10 stars instead, taking the total from 70 to 80.
        ApplyResult over = SaveFormat.applyCardCollection(bought.data, SLOT, 0, ids(5), copies);
        assertEquals(80, over.stars);
        assertEquals(2, over.data[SLOT + 591 + 5]);
        assertFalse(over.results.getJSONObject(0).getBoolean("entro"));

        // A cost of 101 exceeds the 100 stars held, so no result is returned.
        assertNull(SaveFormat.applyCardCollection(card, SLOT, 101, ids(1), null));
    }

    @Test public void deckValidation() throws Exception {
        Localizer.currentLanguage = "es";
        // The default deck with no mod rules passes, signalled by a null message.
        assertNull(DeckValidator.validateDeck(Cards.withSave(1, Cards.deck()), null, null));

        JSONObject ban = new JSONObject().put("economia", new JSONObject().put("banlist",
                new JSONObject().put("activo", true).put("limite1", new JSONArray().put(9))));
        // Card 9 appears three times against a ban-list limit of 1; only the start of the message
        // is fixed by the test.
        String worst = DeckValidator.validateDeck(Cards.withSave(1, Cards.deck(7, 7, 7, 7, 9, 9, 9)), ban, null);
        assertTrue(worst, worst.startsWith("Tu mazo tiene 3 copias de la carta n.º 9 y el límite actual de este mod es 1."));

        // An id outside the card list is named by its number in the message.
        assertTrue(DeckValidator.validateDeck(Cards.withSave(1, Cards.deck(800)), null, null).contains("(n.º 800)"));
        assertTrue(DeckValidator.validateDeck(Cards.withSave(1, Cards.deck(0)), null, null).startsWith("Tu mazo tiene 39 cartas"));

        JSONObject gods = new JSONObject().put("reglas", new JSONObject().put("dioses", new JSONObject().put("cartas",
                new JSONArray().put(new JSONObject().put("carta", 1).put("nombre", "Obelisk"))
                        .put(new JSONObject().put("carta", 2).put("nombre", "Slifer")))));
        JSONArray rules = new JSONArray().put(new JSONObject().put("tipo", "dioses").put("max", 1));
        // Two god cards against a maximum of 1: both names are listed and the player is told to
        // remove 2 - 1 = 1.
        assertEquals("Tu mazo tiene 2 Dioses Egipcios (Obelisk, Slifer) y en Ranked y torneos el máximo es 1: quita 1 en Build Deck.",
                DeckValidator.validateDeck(Cards.withSave(1, Cards.deck(1, 2)), gods, rules));
    }

    @Test public void translations() {
        // Real app assets are needed so that languages other than Spanish and English can be
        // looked up from tables.
        Localizer.assets = RuntimeEnvironment.getApplication().getAssets();
        Localizer.currentLanguage = "en";
        assertEquals("Quit", Localizer.translate("Salir", "Quit"));
        Localizer.currentLanguage = "es";
        assertEquals("Salir", Localizer.translate("Salir", "Quit"));
        Localizer.currentLanguage = "pt";
        assertEquals("Sair", Localizer.translate("Salir", "Quit"));
        assertEquals("Seu deck tem 39 cartas e deve ter 40. Ajuste-o no Build Deck para jogar online.",
                DeckValidator.validateDeck(Cards.withSave(1, Cards.deck(0)), null, null));
        // The expected Portuguese result here is the English argument itself.
        assertEquals("Quit the game?", Localizer.translate("¿Salir del todo?", "Quit the game?"));
    }

    @Test public void achievementsAndBestSave() throws Exception {
        byte[] card = Cards.withSave(1, Cards.deck());
        for (int level = 1; level <= 3; level++) {
            // Levels 1 to 3 map to bits 32 to 34. For example, bit 33 sets mask 128 >> 1 = 64 in
            // byte SLOT + 1560 + 4, so the bits run from high to low within each byte.
            int bit = 31 + level;
            card[SLOT + 1560 + (bit >> 3)] |= (byte) (128 >> (bit & 7));
        }
        card[SLOT + 591 + 700] = 1;
        SaveFormat.writeUint32(1200, card, SLOT + 2016);
        // Score expected as defeated opponents times 1000 plus distinct cards: 3 * 1000 + 41, with
        // card 700 giving the 41st.
        assertEquals(3 * 1000 + 41, ModFiles.findBestSaveScore(card));
        assertEquals(-1, ModFiles.findBestSaveScore(MemoryCardManager.createBlankCard()));

        JSONObject shown = ModFiles.buildAchievements(card, false, Collections.emptySet());
        assertEquals(3, shown.getInt("vencidos"));
        assertEquals(41, shown.getInt("cartas"));
        assertEquals(1200, shown.getLong("estrellas"));
        assertEquals(8, shown.getInt("campana"));
        assertEquals("[1,2,3]", shown.getJSONArray("derrotados").toString());
        JSONArray medals = shown.getJSONArray("medallas");
        assertTrue(medals.getJSONObject(0).getBoolean("logrado"));
        assertFalse(medals.getJSONObject(1).getBoolean("logrado"));
        assertTrue(medals.getJSONObject(6).getBoolean("logrado"));

        JSONObject done = ModFiles.buildAchievements(card, false, new HashSet(Arrays.asList("campana")));
        // Passing "campana" as completed lifts campaign progress from 8 to 100 and unlocks the
        // medal at index 2.
        assertEquals(100, done.getInt("campana"));
        assertTrue(done.getJSONArray("medallas").getJSONObject(2).getBoolean("logrado"));
    }
}
