package app.castell.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Triple;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DeckValidator {

    public static final Set divineCardNames = SetsKt.setOf(new String[]{
            "obelisk the tormentor",
            "slifer the sky dragon",
            "the winged dragon of ra"
    });

    // Listas de cartas que ArchetypeClassifier no cuenta; el código no nombra ninguna.
    public static final Set excluded = Collections.emptySet();

    // True when the effect's template is one of plantillas and its ATK threshold does not exceed the rule's umbralMax.
    public static boolean isWithinUmbral(JSONObject o, HashSet plantillas, JSONObject card) {
        if (card == null || !plantillas.contains(card.optString("plantilla"))) return false;
        if (!o.isNull("umbralMax") && o.has("umbralMax")) {
            int atk = card.has("umbralAtk") ? card.optInt("umbralAtk")
                    : (card.has("atkMin") ? card.optInt("atkMin")
                    : (card.optJSONObject("params") != null ? card.optJSONObject("params").optInt("atkMin", 0) : 0));
            if (atk > o.optInt("umbralMax")) return false;
        }
        return true;
    }

    // Reads a little-endian 16-bit value.
    public static final int u16(byte[] s, int o) {
        return ((s[o] & 0xFF) | ((s[o + 1] & 0xFF) << 8));
    }

    // Checks the deck in a 128 KiB save against the mod's copy limits and the online deck rules.
    // Returns null when it passes, otherwise a message in the current language.
    public static String validateDeck(byte[] save, JSONObject data, JSONArray rules) {
        if (save.length != 131072) return null;

        // Copy limits from the banlist; 3 per card when it is off.
        JSONObject economia = data != null ? data.optJSONObject("economia") : null;
        JSONObject ban = economia != null ? economia.optJSONObject("banlist") : null;
        boolean banOn = ban != null && ban.optBoolean("activo");
        int def3 = ban != null ? ban.optInt("limitePorDefecto", 0) : 0;
        int defaultLimit = (banOn && 1 <= def3 && def3 < 4) ? def3 : 3; // def3 in 1..3, 3 with the banlist off
        HashMap limits = new HashMap();
        if (banOn) {
            if (ban != null) {
                JSONArray l2 = ban.optJSONArray("limite2");
                if (l2 != null) {
                    for (int i = 0; i < l2.length(); i++) limits.put(l2.optInt(i), Math.min(2, defaultLimit));
                }
            }
            if (ban != null) {
                JSONArray l1 = ban.optJSONArray("limite1");
                if (l1 != null) {
                    for (int i = 0; i < l1.length(); i++) limits.put(l1.optInt(i), 1);
                }
            }
        }
        JSONObject cartas = data != null ? data.optJSONObject("cartas") : null;
        int lastId = Math.max(722, Math.min(999, cartas != null ? cartas.optInt("total", 722) : 722));
        JSONObject banNames = (!banOn || ban == null) ? null : ban.optJSONObject("nombres");
        // God names by card id (as a string) from reglas.dioses.
        HashMap godNames = new HashMap();
        {
            JSONObject reglas = data != null ? data.optJSONObject("reglas") : null;
            JSONObject dioses = reglas != null ? reglas.optJSONObject("dioses") : null;
            JSONArray gods = dioses != null ? dioses.optJSONArray("cartas") : null;
            if (gods != null) {
                for (int i = 0; i < gods.length(); i++) {
                    JSONObject g = gods.optJSONObject(i);
                    if (g != null) godNames.put(String.valueOf(g.optInt("carta")), g.optString("nombre"));
                }
            }
        }
        String attachName = (banOn && ban != null) ? (ban.optString("partida") != null ? ban.optString("partida") : "") : "";

        // With a save name in the banlist the slot of that name is used, otherwise only a lone slot.
        List slots = SaveFormat.findSlotOffsets(save);
        List mine = new ArrayList();
        for (Object s0 : slots) if (SaveFormat.isValidSlot(save, ((Number) s0).intValue())) mine.add(s0);
        Integer slot = null;
        if (attachName.length() > 0) {
            for (Object s0 : mine) {
                int s = ((Number) s0).intValue();
                // the save's name: 20 bytes in the directory frame of its block
                String name = new String(save, s / 8192 * 128 + 10, 20, Charsets.ISO_8859_1);
                if (StringsKt.substringBefore(name, '\u0000', name).equals(attachName)) {
                    slot = (Integer) s0;
                    break;
                }
            }
        } else {
            slot = mine.size() == 1 ? (Integer) mine.get(0) : null;
        }
        if (slot == null) {
            // Several saves of the mod and no name to choose by: nothing to check.
            if (attachName.length() == 0 && !mine.isEmpty()) return null;
            return Localizer.translate("Para jugar en l\u00EDnea necesitas una partida guardada de este mod: empieza la campa\u00F1a, guarda (SAVE) y vuelve.",
                    "To play online you need a saved game of this mod: start the campaign, save (SAVE) and come back.");
        }
        int base = slot + 512; // deck: 40 cards, card i = 2-byte word at base + i*2

        // Count copies of each id in 1..lastId; the first other nonzero id is remembered as unknown.
        HashMap counts = new HashMap(); // id -> copies
        int total = 0, strange = 0;
        for (int i = 0; i < 40; i++) {
            int id = u16(save, base + i * 2);
            if (1 <= id && id <= lastId) {
                Integer id2 = Integer.valueOf(id);
                Integer prev = (Integer) counts.get(id);
                counts.put(id2, Integer.valueOf((prev != null ? prev.intValue() : 0) + 1));
                total++;
            } else if (id != 0 && strange == 0) strange = id;
        }
        Triple worst = null; // (id, copies, limit) with the largest overrun
        for (Map.Entry e0 : (Set<Map.Entry>) counts.entrySet()) {
            int id = ((Number) e0.getKey()).intValue();
            int q = ((Number) e0.getValue()).intValue();
            Integer limi = (Integer) limits.get(id);
            int lim = limi != null ? limi.intValue() : defaultLimit;
            if (q > lim && (worst == null || q - lim > ((Number) worst.getSecond()).intValue() - ((Number) worst.getThird()).intValue()))
                worst = new Triple(Integer.valueOf(id), Integer.valueOf(q), Integer.valueOf(lim));
        }
        // Card name from the banlist, else from the gods; without one the card number is shown.
        if (worst != null) {
            int id = ((Number) worst.getFirst()).intValue();
            int q = ((Number) worst.getSecond()).intValue();
            int lim = ((Number) worst.getThird()).intValue();
            String nom = null;
            String fromBan = null;
            if (banNames != null) { String s0 = banNames.optString(String.valueOf(id)); fromBan = (s0 != null && s0.length() > 0) ? s0 : null; }
            if (fromBan != null) {
                nom = fromBan;
            } else {
                String fromGod = (String) godNames.get(String.valueOf(id));
                nom = (fromGod != null && fromGod.length() > 0) ? fromGod : null;
            }
            String name = nom != null ? nom : ("la carta n.\u00BA " + id);
            String nameEn = nom != null ? nom : ("card no. " + id);
            return Localizer.translate("Tu mazo tiene " + q + " copias de " + name + " y el l\u00EDmite actual de este mod es " + lim + ". Aj\u00FAstalo en Build Deck para jugar en l\u00EDnea.",
                            "Your deck has " + q + " copies of " + nameEn + " and this mod's current limit is " + lim + ". Adjust it in Build Deck to play online.");
        }
        if (strange != 0) return Localizer.translate("Tu mazo tiene una carta que no existe en este mod (n.\u00BA " + strange + "). Aj\u00FAstalo en Build Deck para jugar en l\u00EDnea.",
                "Your deck has a card that doesn't exist in this mod (no. " + strange + "). Adjust it in Build Deck to play online.");
        if (total != 40) return Localizer.translate("Tu mazo tiene " + total + " cartas y deben ser 40. Aj\u00FAstalo en Build Deck para jugar en l\u00EDnea.",
                "Your deck has " + total + " cards and it must have 40. Adjust it in Build Deck to play online.");

        if (rules == null) return null;
        return validateDeckStructure(save, data, rules, slot);
    }

    // Deck structure rules. Returns null if it passes; otherwise a user-facing message.
    private static String validateDeckStructure(byte[] save, JSONObject data, JSONArray rules, int slot) {
        int base = slot + 512;
        // Current deck ids, empty places (0) included.
        List deckIds = new ArrayList();
        for (int i = 0; i < 40; i++) {
            int id = u16(save, base + i * 2);
            deckIds.add(Integer.valueOf(id));
        }
        // Card names by id from cartas.lista.
        HashMap names = new HashMap();
        JSONObject cartasBlk = data != null ? data.optJSONObject("cartas") : null;
        JSONArray lista = cartasBlk != null ? cartasBlk.optJSONArray("lista") : null;
        if (lista != null) for (int i = 0; i < lista.length(); i++) {
            JSONObject c = lista.optJSONObject(i);
            if (c != null && c.optString("nombre").length() > 0) names.put(Integer.valueOf(c.optInt("carta")), c.optString("nombre"));
        }
        // Names from the banlist fill the ids the card list left out.
        JSONObject economia = data != null ? data.optJSONObject("economia") : null;
        JSONObject ban = economia != null ? economia.optJSONObject("banlist") : null;
        JSONObject nombresBan = ban != null ? ban.optJSONObject("nombres") : null;
        if (nombresBan != null) {
            Iterator it = nombresBan.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                Number key2 = StringsKt.toIntOrNull(key);
                if (key2 == null) continue;
                int k = key2.intValue();
                if (!names.containsKey(Integer.valueOf(k))) names.put(Integer.valueOf(k), nombresBan.optString(key));
            }
        }
        // God card ids from reglas.dioses.cartas; their names fill any still missing.
        HashSet divines = new HashSet();
        JSONObject dioses = data != null ? data.optJSONObject("reglas") : null;
        dioses = dioses != null ? dioses.optJSONObject("dioses") : null;
        JSONArray dCartas = dioses != null ? dioses.optJSONArray("cartas") : null;
        if (dCartas != null) {
            for (int i = 0; i < dCartas.length(); i++) {
                JSONObject dc = dCartas.optJSONObject(i);
                if (dc == null) continue;
                int id = dc.optInt("carta");
                if (id >= 1) divines.add(Integer.valueOf(id));
                if (dc.optString("nombre").length() > 0 && !names.containsKey(Integer.valueOf(id)))
                    names.put(Integer.valueOf(id), dc.optString("nombre"));
            }
        }
        // Without god ids in the data, the gods are recognised by their English names.
        if (divines.isEmpty())
            for (Map.Entry e0 : (Set<Map.Entry>) names.entrySet()) {
                int id = ((Number) e0.getKey()).intValue();
                String nom = (String) e0.getValue();
                if (divineCardNames.contains(nom.toLowerCase(Locale.ROOT))) divines.add(Integer.valueOf(id));
            }
        // Effect lists by card id from efectos.cartas.
        HashMap effectsCards = new HashMap();
        JSONObject efectosBlk = data != null ? data.optJSONObject("efectos") : null;
        JSONArray efectosLista = efectosBlk != null ? efectosBlk.optJSONArray("cartas") : null;
        if (efectosLista != null) for (int i = 0; i < efectosLista.length(); i++) {
            JSONObject ce = efectosLista.optJSONObject(i);
            JSONArray arr = ce != null ? ce.optJSONArray("efectos") : null;
            if (arr != null) effectsCards.put(Integer.valueOf(ce.optInt("carta")), arr);
        }
        // The Oracle effects, when the mod has them and left them on, decide which effect each
        // deck card carries; without them the effect lists above do.
        JSONObject or = data != null ? data.optJSONObject("oraculo") : null;
        if (or != null) { if (!or.optBoolean("on", true)) or = null; }
        JSONArray oracleEfs = or != null ? or.optJSONArray("efectos") : null;
        if (oracleEfs != null && oracleEfs.length() <= 0) oracleEfs = null;
        HashMap oracleById = new HashMap();
        if (oracleEfs != null) for (int i = 0; i < oracleEfs.length(); i++) {
            JSONObject ee = oracleEfs.optJSONObject(i);
            if (ee != null) oracleById.put(Integer.valueOf(ee.optInt("id")), ee);
        }
        // The effect table stored in the save slot ("ORAC", format 1, up to 500 records of 8 bytes),
        // used only when its 12 signature bytes match the slot and its FNV-1a hash is right.
        HashMap oracleIndex = null; // "carta:copy" -> [template id]
        if (oracleEfs != null && slot + 3864 <= save.length
                && new String(save, slot + 3840, 4, Charsets.ISO_8859_1).equals("ORAC")) {
            boolean tpl = true;
            for (int i = 0; i < 12; i++)
                if (save[slot + 3848 + i] != save[slot + 1548 + i]) { tpl = false; break; }
            if (tpl && (save[slot + 3844] & 0xFF) == 1) {
                int n = u16(save, slot + 3846);
                if (n <= 500
                        && slot + 3864 + n * 8 <= slot + 8192) {
                    long h = 2166136261L;
                    for (int x = 0; x < n * 8; x++)
                        h = ((h ^ (save[slot + 3864 + x] & 0xFF)) * 16777619L) & 0xFFFFFFFFL;
                    long stored = (u16(save, slot + 3860)) | ((long) (u16(save, slot + 3862)) << 16);
                    if (h == stored) {
                        oracleIndex = new HashMap();
                        for (int i = 0; i < n; i++) {
                            int rec = slot + 3864 + i * 8;
                            if ((save[rec + 3] & 0xFF) != 1) continue; // only records of type 1 are indexed
                            String key = u16(save, rec + 4) + ":" + (save[rec + 6] & 0xFF);
                            if (!oracleIndex.containsKey(key)) oracleIndex.put(key, new ArrayList());
                            ((List) oracleIndex.get(key)).add(u16(save, rec));
                        }
                    }
                }
            }
        }
        List errores = new ArrayList();
        for (int ri = 0; ri < rules.length(); ri++) {
            JSONObject o = rules.optJSONObject(ri);
            if (o == null) continue;
            Integer maxR = o.optInt("max", -1); if (maxR < 0) maxR = null;
            if (maxR == null) continue;
            int max = maxR.intValue();
            List group = new ArrayList();
            String tipo = o.optString("tipo");
            if (tipo.equals("dioses")) {
                for (Object id : deckIds) if (divines.contains(Integer.valueOf(((Number) id).intValue()))) group.add(id);
            } else if (tipo.equals("efecto")) {
                // Cards whose effect matches the rule's templates within its ATK threshold; with
                // contarMagia the rule's field spell counts as well.
                HashSet plantillas = new HashSet();
                JSONArray ps = o.optJSONArray("plantillas");
                if (ps != null) for (int i = 0; i < ps.length(); i++) plantillas.add(ps.optString(i));
                if (plantillas.isEmpty()) continue;
                boolean field = o.optBoolean("contarMagia");
                int fieldSpell = 0; // the spell id a matching effect names in "magia"
                if (field) {
                    inner: for (Object e0 : effectsCards.values()) {
                        JSONArray efs = (JSONArray) e0;
                        for (int j = 0; j < efs.length(); j++) {
                            JSONObject e = efs.optJSONObject(j);
                            if (isWithinUmbral(o, plantillas, e) && (e != null ? e.optInt("magia") : 0) > 0) { fieldSpell = e.optInt("magia"); break inner; }
                        }
                    }
                    // Otherwise the card whose name is the rule's "magia".
                    if (fieldSpell == 0 && !o.isNull("magia")) {
                        for (Map.Entry ne : (Set<Map.Entry>) names.entrySet()) {
                            String value = (String) ne.getValue();
                            if (value != null && value.equalsIgnoreCase(o.optString("magia"))) { fieldSpell = ((Number) ((Map.Entry) ne).getKey()).intValue(); break; }
                        }
                    }
                }
                HashMap den = new HashMap(); // copy ordinal for repeated cards
                for (Number idN : (List<Number>) deckIds) {
                    int id = idN.intValue();
                    Integer prevDen = (Integer) den.get(id);
                    int di = (prevDen != null ? prevDen.intValue() : 0) + 1;
                    den.put(id, Integer.valueOf(di));
                    if (field && fieldSpell != 0 && id == fieldSpell) { group.add(Integer.valueOf(id)); continue; }
                    boolean has = false;
                    if (oracleEfs != null) {
                        List tplIds = oracleIndex != null && oracleIndex.containsKey(id + ":" + di) ? (List) oracleIndex.get(id + ":" + di) : Collections.emptyList();
                        check: {
                            for (Object tid : tplIds) if (isWithinUmbral(o, plantillas, (JSONObject) oracleById.get(Integer.valueOf(((Number) tid).intValue())))) { has = true; break check; }
                            has = false;
                        }
                    } else {
                        JSONArray efs = (JSONArray) effectsCards.get(Integer.valueOf(id));
                        if (efs == null) { has = false; } else {
                            check2: {
                                for (int j = 0; j < efs.length(); j++)
                                    if (isWithinUmbral(o, plantillas, efs.optJSONObject(j))) { has = true; break check2; }
                                has = false;
                            }
                        }
                    }
                    if (has) group.add(Integer.valueOf(id));
                }
            } else continue;
            if (group.size() > max) {
                int n = group.size();
                // Copies per card id, in the order first met.
                LinkedHashMap counts = new LinkedHashMap();
                for (Number o2 : (List<Number>) group) {
                    int k = o2.intValue();
                    Integer prevC = (Integer) counts.get(k);
                    counts.put(Integer.valueOf(k), Integer.valueOf(prevC != null ? prevC.intValue() + 1 : 1));
                }
                Set entries = counts.entrySet();
                String lista0 = CollectionsKt.joinToString(entries, ", ", "", "", -1, "...", new ExportAction(1, names));
                String nombre = "";
                if (tipo.equals("dioses")) {
                    nombre = Localizer.translate("Dioses Egipcios", "Egyptian Gods");
                } else {
                    String efeit = o.optString("efecto");
                    // Fixed names for the known effects; otherwise the rule's nombre.es / nombre.en,
                    // falling back to its efecto id.
                    if (efeit.equals("espadas")) nombre = Localizer.translate("Espadas de la Luz Reveladora", "Swords of Revealing Light");
                    else if (efeit.equals("raigeki")) nombre = Localizer.translate("Raigeki", "Raigeki");
                    else if (efeit.equals("destruir-mas-1500")) nombre = Localizer.translate("destruir monstruos de más de 1500", "Destroy Monsters Over 1500");
                    else {
                        JSONObject nobl = o.optJSONObject("nombre");
                        nombre = o.optString("efecto");
                        if (nobl != null) {
                            String es = nobl.optString("es");
                            if (es != null) { if (es.length() <= 0) es = null; }
                            nombre = es != null ? es : nombre;
                            if (!"es".equals(Localizer.currentLanguage)) {
                                String en = nobl.optString("en");
                                if (en != null) { if (en.length() <= 0) en = null; }
                                nombre = en != null ? en : nombre;
                            }
                        }
                    }
                }
                String msg = tipo.equals("dioses")
                        ? Localizer.translate(("Tu mazo tiene " + n + " Dioses Egipcios (" + lista0 + ") y en Ranked y torneos el máximo es " + max + ": quita " + (n - max) + " en Build Deck."),
                    ("Your deck has " + n + " Egyptian Gods (" + lista0 + ") and the limit in Ranked and tournaments is " + max + ": remove " + (n - max) + " in Build Deck."))
                        : o.optBoolean("contarMagia") ? Localizer.translate(("Tu mazo tiene " + n + " cartas con el efecto de " + nombre + " (" + lista0 + ") y en Ranked y torneos el máximo es " + max + ": quita " + (n - max) + " en Build Deck."),
                    ("Your deck has " + n + " cards with the " + nombre + " effect (" + lista0 + ") and the limit in Ranked and tournaments is " + max + ": remove " + (n - max) + " in Build Deck."))
                        : Localizer.translate(("Tu mazo tiene " + n + " monstruos con el efecto de " + nombre + " (" + lista0 + ") y en Ranked y torneos el máximo es " + max + ": quita " + (n - max) + " en Build Deck."),
                    ("Your deck has " + n + " monsters with the " + nombre + " effect (" + lista0 + ") and the limit in Ranked and tournaments is " + max + ": remove " + (n - max) + " in Build Deck."));
                errores.add(msg);
            }
        }
        if (errores.isEmpty()) errores = null;
        return errores != null ? CollectionsKt.joinToString(errores, "\n", "", "", -1, "...", null) : null;
    }
}
