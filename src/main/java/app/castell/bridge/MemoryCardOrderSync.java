/*
 * Applies signed orders to a local memory card file and keeps a JSON ledger of which orders were
 * written, then confirms or cancels them with the api. syncAndApply fetches pending orders from
 * the tienda (per mod), baul and canje endpoints and passes them to applyOrders. applyOrders
 * filters each payload and resolves any interrupted write by hashing the card on disk. It then
 * applies new orders in a chain onto one slot and stores the card. Ledger changes in applyOrders
 * happen under the shared lock, and the escribiendo entries are saved before the card is stored.
 * After the lock is released, aplicado orders are confirmed per type and anulado ones are
 * cancelled. Static helpers read card bytes, hash them and collect card data from nested JSON.
 */
package app.castell.bridge;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aplica a la memory card los pedidos firmados (tienda, baúl y canjes),
 * lleva el ledger de pedidos aplicados y los confirma o anula con la api.
 */
public final class MemoryCardOrderSync {
    /** Tipos de pedido que cobran su costo del saldo de la partida. */
    public static final Set confirmTypes = SetsKt.setOf(new String[]{"sobre-partida", "canje-partida"});
    /** tipo → ruta de la api que confirma el pedido. */
    public static final LinkedHashMap confirmPaths;
    /** tipo → ruta de la api que anula el pedido. */
    public static final Object cancelPaths;
    /**
     * Guards the ledger load–modify–save cycle in applyOrders, so a concurrent call sees the
     * entries the first one saved.
     */
    public final Object lock = new Object();
    public final CloudClient api;
    public final ActivityValueSupplier online;
    /**
     * Called with a File and must return its bytes; used only by imageDataUrl.
     */
    public final BridgeActionCallback fileReader;
    /**
     * Invoked with the card file only after a verified write, outside the lock; its exceptions are
     * ignored.
     */
    public final BridgeActionCallback fileSync;
    /** idPedido → {estado, tipo, en, antes?, despues?} — sha chequeados (ledger). */
    public final File appliedFile;
    public final HashMap cache = new HashMap();
    public final HashMap pending = new HashMap();

    static {
        // Insertion order here sets the order of the confirmation calls in applyOrders. envio-baul
        // has a confirm path but no cancel path, so a voided baul order falls back to
        // tienda/anular.
        Pair[] paths = {new Pair("sobre-partida", "tienda/confirmar"), new Pair("envio-baul", "baul/recibido"),
                new Pair("canje-partida", "canje/confirmar")};
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(3));
        MapsKt.putAll(map, paths);
        confirmPaths = map;
        cancelPaths = MapsKt.mapOf(new Pair("sobre-partida", "tienda/anular"), new Pair("canje-partida", "canje/anular"));
    }

    public MemoryCardOrderSync(AppStorage datos, CloudClient nube, ActivityValueSupplier online, BridgeActionCallback fileReader, BridgeActionCallback fileSync) {
        this.api = nube;
        this.online = online;
        this.fileReader = fileReader;
        this.fileSync = fileSync;
        // The ledger is pedidos-aplicados.json inside datos.configDir; loadLedger treats a missing
        // file as an empty ledger.
        this.appliedFile = new File((File) datos.configDir, "pedidos-aplicados.json");
    }

    /** Recorre el JSON (hasta 8 niveles) y junta cada objeto con "carta" numérica. */
    public static final void collectCards(JSONObject names, JSONObject stats, JSONObject classes, Object node, int depth)
            throws JSONException {
        // Limits recursion on deeply nested input: nodes at depth 9 or more are skipped, cards
        // included.
        if (depth > 8) {
            return;
        }
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            int length = array.length();
            for (int index = 0; index < length; index++) {
                collectCards(names, stats, classes, array.opt(index), depth + 1);
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            // A card object is still walked afterwards, so cards nested inside it are collected
            // too. A non-numeric carta, such as a string, is not treated as a card.
            if (object.has("carta") && object.opt("carta") instanceof Number) {
                addCard(names, stats, classes, object);
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                collectCards(names, stats, classes, object.opt(keys.next()), depth + 1);
            }
        }
    }

    /** Guarda nombre, [atk, def] y clase de la carta, sin pisar lo ya cargado. */
    public static final void addCard(JSONObject names, JSONObject stats, JSONObject classes, JSONObject card)
            throws JSONException {
        // Reads carta when present, else id. optInt yields 0 for a missing or non-numeric value,
        // which falls outside 1..722 and skips the card.
        int id = card.optInt(!card.has("carta") ? "id" : "carta");
        if (1 <= id && id < 723) {
            String name = StringsKt.trim(card.optString("nombre")).toString();
            // First value wins for each id and later duplicates never overwrite it; a name that is
            // blank after trimming is not stored. Example: {carta:5, nombre:" Dragon ", atk:2500,
            // def:1200} stores names["5"]="Dragon" and stats["5"]=[2500,1200].
            if (name.length() > 0 && !names.has(String.valueOf(id))) {
                names.put(String.valueOf(id), name);
            }
            // Both atk and def must be present and non-null. A non-numeric value still passes and
            // is stored as 0 by optInt.
            if (card.has("atk") && card.has("def") && !card.isNull("atk") && !card.isNull("def")
                    && !stats.has(String.valueOf(id))) {
                stats.put(String.valueOf(id),
                        new JSONArray().put(card.optInt("atk")).put(card.optInt("def")));
            }
            String cardClass = card.optString("clase");
            if (cardClass.length() > 0 && !classes.has(String.valueOf(id))) {
                classes.put(String.valueOf(id), cardClass);
            }
        }
    }

    public static String sha256Hex(byte[] data) throws IOException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        // Joins the digest bytes with no separator, each formatted by JoinFormatter(2).
        // applyOrders compares these strings with the ledger's antes and despues.
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", new JoinFormatter(2));
    }

    /** Verifica que la tarjeta en disco sea la escrita y que no quede ninguna pendiente por absorber. */
    public static boolean isBackupIntact(VaultDirs dirs, byte[] written, int slot, long finalStars) {
        // Re-reads the card from disk rather than trusting the store result, so a write that left
        // different bytes fails here.
        byte[] current = MemoryCardManager.readValidCard((File) dirs.baseDir);
        if (current == null || !Arrays.equals(current, written)) {
            return false;
        }
        // The slot must still validate, and its uint32 at slot+2016 (what readSaveSummary reports
        // as estrellas) must equal the stars after the last applied order.
        if (!SaveFormat.isValidSlot(current, slot) || SaveFormat.readUint32(current, slot + 2016) != finalStars) {
            return false;
        }
        // Any file in dirs.key that exists and holds a valid card is a transfer not yet absorbed,
        // so the write does not count as final.
        ArrayList backups = (ArrayList) dirs.key;
        if (!backups.isEmpty()) {
            for (File name : (ArrayList<File>) backups) {
                if (name.exists() && MemoryCardManager.readValidCard(name) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public final JSONObject applyOrders(List signed, VaultDirs dirs, boolean forceOffline) throws IOException, NoSuchAlgorithmException, JSONException {
        // The result always has these five keys; error and saldoCuenta are added only in their own
        // cases.
        JSONObject result = new JSONObject().put("aplicados", new JSONArray()).put("anulados", new JSONArray()).put("confirmados", new JSONArray()).put("pendiente", false).put("faltaPartida", false);
        Pair lic = this.api.getLicense();
        String usuario;
        JSONObject licData;
        Object usuarioValue;
        // No license, no payload or no usuario all end as an empty user. The skeleton is then
        // returned without touching the ledger, the card or the api.
        if (lic != null && (licData = (JSONObject) lic.getSecond()) != null && (usuarioValue = licData.opt("usuario")) != null) {
            usuario = usuarioValue.toString();
        } else {
            usuario = null;
        }
        if (usuario == null) {
            usuario = "";
        }
        if (usuario.length() == 0) {
            return result;
        }
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : (List<JSONObject>) signed) {
            JSONObject payload = this.api.parseOrder(order.optString("firmado"));
            // An order is kept only if firmado parses and the payload has v == 1, a type with a
            // confirm path, the licensed user, a mod listed in dirs.configDir and a cartas array.
            // Anything else is dropped silently and is neither applied, confirmed nor cancelled.
            if (payload == null || payload.optInt("v") != 1
                    || !confirmPaths.keySet().contains(payload.optString("tipo"))
                    || !Intrinsics.areEqual(payload.optString("usuario"), usuario)
                    || !((List) dirs.configDir).contains(payload.optString("mod"))
                    || payload.optJSONArray("cartas") == null) {
                payload = null;
            }
            if (payload != null) {
                orders.add(payload);
            }
        }
        List<String> voided = new ArrayList<>();
        HashMap voidedTypes = new HashMap<>();
        JSONObject ledger;
        List<JSONObject> fresh;
        List<JSONObject> ya;
        boolean written = false;
        synchronized (this.lock) {
            ledger = loadLedger();
            boolean recoveryNeeded = false;
            Iterator<JSONObject> pendingIterator = orders.iterator();
            while (true) {
                if (!pendingIterator.hasNext()) {
                    break;
                }
                // An order still in escribiendo means an earlier run saved the ledger but did not
                // verify the card, so recovery runs before anything new is applied.
                JSONObject entry = ledger.optJSONObject(pendingIterator.next().optString("id"));
                if (Intrinsics.areEqual(entry != null ? entry.optString("estado") : null, "escribiendo")) {
                    recoveryNeeded = true;
                    break;
                }
            }
            // Una escritura quedó a medias: el sha de la tarjeta actual dice si llegó a completarse.
            if (recoveryNeeded) {
                // Pending transfers are absorbed first, when online.invoke() is false, so the hash
                // below is taken after them.
                backupFiles(dirs);
                String cartasArchivo = null;
                if (dirs.getBaseDir().exists()) {
                    byte[] readCard = MemoryCardManager.readValidCard(dirs.getBaseDir());
                    cartasArchivo = readCard != null ? sha256Hex(readCard) : null;
                }
                ArrayList backups = (ArrayList) dirs.key;
                // noBackup ends true only if no file in dirs.key exists with a valid card.
                boolean noBackup = true;
                if (!backups.isEmpty()) {
                    Iterator backupIterator = backups.iterator();
                    while (true) {
                        if (backupIterator.hasNext()) {
                            File backup = (File) backupIterator.next();
                            if (backup.exists()) {
                                if (MemoryCardManager.readValidCard(backup) != null) {
                                    noBackup = false;
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
                boolean dejoRespaldo = noBackup;
                for (JSONObject order : orders) {
                    JSONObject entry = ledger.optJSONObject(order.optString("id"));
                    if (entry != null && Intrinsics.areEqual(entry.optString("estado"), "escribiendo")) {
                        // Hash equals despues: the write landed. It becomes aplicado only when no
                        // transfer is waiting; otherwise it stays escribiendo and is neither
                        // reapplied nor confirmed this time. Hash equals antes: the write never
                        // landed, so the entry is dropped and the order is treated as fresh below.
                        // Any other hash leaves the entry in escribiendo.
                        if (cartasArchivo != null && Intrinsics.areEqual(cartasArchivo, entry.optString("despues"))) {
                            if (dejoRespaldo) {
                                entry.put("estado", "aplicado");
                            }
                        } else if (cartasArchivo != null && Intrinsics.areEqual(cartasArchivo, entry.optString("antes"))) {
                            ledger.remove(order.optString("id"));
                        } else {
                            Log.w("FMCastell", "economía: el pedido " + order.optString("id") + " quedó a medias y la tarjeta cambió: no se confirma");
                        }
                    }
                }
                saveLedger(ledger);
            }
            // fresh holds orders with no ledger entry at all. An escribiendo or anulado entry
            // keeps an order out of both fresh and ya.
            fresh = new ArrayList<>();
            for (JSONObject order : orders) {
                if (!ledger.has(order.optString("id"))) {
                    fresh.add(order);
                }
            }
            // ya holds orders already aplicado, including those just recovered. They are confirmed
            // again below without touching the card.
            ya = new ArrayList<>();
            for (JSONObject order : orders) {
                JSONObject entry = ledger.optJSONObject(order.optString("id"));
                if (Intrinsics.areEqual(entry != null ? entry.optString("estado") : null, "aplicado")) {
                    ya.add(order);
                }
            }
            if (!fresh.isEmpty()) {
                // The card is written only when forced or when online.invoke() is false; otherwise
                // the caller gets "pendiente".
                if (forceOffline || !((Boolean) this.online.invoke())) {
                    backupFiles(dirs);
                    byte[] card = null;
                    if (dirs.getBaseDir().exists()) {
                        card = MemoryCardManager.readValidCard(dirs.getBaseDir());
                    }
                    // findBestSlot chooses the slot using dirs.modsDir. With no readable card or
                    // no slot, faltaPartida is set and fresh orders get no ledger entry, so a
                    // later call can try them again.
                    Integer targetSlot = card != null ? SaveFormat.findBestSlot(card, (JSONObject) dirs.modsDir) : null;
                    if (card == null || targetSlot == null) {
                        result.put("faltaPartida", true);
                    } else {
                        JSONArray aplicados = new JSONArray();
                        byte[] current = card;
                        for (JSONObject order : fresh) {
                            // Only sobre-partida and canje-partida deduct costo; an envio-baul
                            // order with costo 50 is applied with cost 0.
                            long cost = confirmTypes.contains(order.optString("tipo")) ? order.optLong("costo") : 0L;
                            JSONArray cartas = order.optJSONArray("cartas");
                            IntRange range = RangesKt.until(0, cartas.length());
                            ArrayList cardIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                            IntIterator rangeIterator = range.iterator();
                            while (rangeIterator.hasNext()) {
                                // A non-numeric element of cartas becomes card id 0.
                                cardIds.add(Integer.valueOf(cartas.optInt(rangeIterator.nextInt())));
                            }
                            // Each order is applied on top of the previous result, so three orders
                            // yield one card holding all three. A null result voids only that
                            // order, recording it as anulado, and the chain continues from the
                            // unchanged bytes.
                            ApplyResult applied = SaveFormat.applyCardCollection(current, targetSlot, cost, cardIds, order.optJSONObject("copias"));
                            if (applied == null) {
                                voided.add(order.optString("id"));
                                voidedTypes.put(order.optString("id"), order.optString("tipo"));
                                ledger.put(order.optString("id"), new JSONObject().put("estado", "anulado").put("tipo", order.optString("tipo")).put("en", System.currentTimeMillis()));
                            } else {
                                current = applied.data;
                                JSONObject put = new JSONObject().put("id", order.optString("id")).put("tipo", order.optString("tipo"));
                                Object nombre = order.opt("nombre");
                                if (nombre == null) {
                                    nombre = JSONObject.NULL;
                                }
                                // antes and ahora here are the copies and stars from
                                // applyCardCollection, not the ledger hashes.
                                JSONObject detail = put.put("nombre", nombre).put("costo", cost).put("detalle", applied.results).put("antes", applied.copies).put("ahora", applied.stars);
                                if (Intrinsics.areEqual(order.optString("tipo"), "canje-partida")) {
                                    detail.put("da", order.optLong("da"));
                                }
                                aplicados.put(detail);
                            }
                        }
                        IntRange appliedRange = RangesKt.until(0, aplicados.length());
                        ArrayList aplicadosIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(appliedRange, 10));
                        IntIterator appliedIterator = appliedRange.iterator();
                        while (appliedIterator.hasNext()) {
                            aplicadosIds.add(aplicados.getJSONObject(appliedIterator.nextInt()).optString("id"));
                        }
                        int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(fresh, 10));
                        int capacity = mapCapacity < 16 ? 16 : mapCapacity;
                        // Maps every fresh id to its type so the escribiendo entries can record
                        // it; capacity is at least 16.
                        Map tipos = new LinkedHashMap(capacity);
                        for (JSONObject order : fresh) {
                            Pair idAndType = app.mods.util.ModFiles.pairOf(order.optString("id"), order.optString("tipo"));
                            tipos.put(idAndType.getFirst(), idAndType.getSecond());
                        }
                        // antes hashes the card as read and despues the fully chained bytes. All
                        // orders written together share both, which is what recovery compares the
                        // disk hash against.
                        String antes = sha256Hex(card);
                        String despues = sha256Hex(current);
                        long at = System.currentTimeMillis();
                        Iterator idIterator = aplicadosIds.iterator();
                        while (idIterator.hasNext()) {
                            String id = (String) idIterator.next();
                            ledger.put(id, new JSONObject().put("estado", "escribiendo").put("tipo", tipos.get(id)).put("en", at).put("antes", antes).put("despues", despues));
                        }
                        // Saved before storeCard, so a crash between the two leaves entries that
                        // recovery can resolve by hash; anulado entries from this loop are saved
                        // here as well.
                        saveLedger(ledger);
                        // If every fresh order was voided, the card is not written.
                        if (aplicados.length() > 0) {
                            String storeCard = MemoryCardManager.INSTANCE.storeCard(dirs.getBaseDir(), current);
                            // The last detail's ahora is the stars after all chained orders,
                            // matching the final bytes.
                            long ahora = aplicados.getJSONObject(aplicados.length() - 1).optLong("ahora");
                            // Success needs storeCard to return guardada or igual and the disk
                            // check to pass; only then do the written ids become aplicado.
                            if ((Intrinsics.areEqual(storeCard, "guardada") || Intrinsics.areEqual(storeCard, "igual")) && isBackupIntact(dirs, current, targetSlot, ahora)) {
                                for (String next : (ArrayList<String>) aplicadosIds) {
                                    JSONObject entry = ledger.optJSONObject(next);
                                    if (entry != null) {
                                        entry.put("estado", "aplicado");
                                    }
                                }
                                saveLedger(ledger);
                                result.put("aplicados", aplicados);
                                Log.i("FMCastell", "economía: " + aplicadosIds.size() + " pedido(s) a " + dirs.getBaseDir().getName() + " (" + CollectionsKt.joinToString(aplicadosIds, ", ", "", "", -1, "...", null) + ") → " + storeCard + ", verificada");
                                written = true;
                            } else {
                                // The card is re-read. If it still hashes to antes, nothing
                                // reached disk and the entries are removed so the orders come back
                                // as fresh; otherwise they stay escribiendo for recovery.
                                byte[] rereadCard = MemoryCardManager.readValidCard(dirs.getBaseDir());
                                String cartasEscritura = rereadCard != null ? sha256Hex(rereadCard) : null;
                                if (Intrinsics.areEqual(cartasEscritura, antes)) {
                                    for (String next : (ArrayList<String>) aplicadosIds) {
                                        ledger.remove(next);
                                    }
                                    saveLedger(ledger);
                                }
                                Log.w("FMCastell", "economía: " + dirs.getBaseDir().getName() + " → " + storeCard + " sin verificar: no se confirma (" + CollectionsKt.joinToString(aplicadosIds, ", ", "", "", -1, "...", null) + ")");
                                result.put("error", Localizer.translate("No pude escribir tu memory card: tus cartas siguen esperando.", "Couldn't write your memory card: your cards are still waiting."));
                            }
                        }
                    }
                } else {
                    result.put("pendiente", true);
                }
            }
        }
        // Runs outside the lock and only after a verified write; failures are ignored.
        if (written) {
            try {
                this.fileSync.invoke(dirs.getBaseDir());
            } catch (Exception e) {
            }
        }
        List<JSONObject> toApplied = new ArrayList<>();
        for (JSONObject order : fresh) {
            JSONObject entry = ledger.optJSONObject(order.optString("id"));
            if (Intrinsics.areEqual(entry != null ? entry.optString("estado") : null, "aplicado")) {
                toApplied.add(order);
            }
        }
        // Previously applied orders plus fresh ones that ended aplicado in this call; these are
        // the ids sent for confirmation.
        ArrayList toConfirm = (ArrayList) CollectionsKt.plus(ya, toApplied);

        JSONArray confirmados = result.getJSONArray("confirmados");
        // One call per type, in confirmPaths order, skipping types with no ids. Ids enter
        // confirmados only when the response has ok true. The ledger is not changed here, so
        // aplicado orders are sent again on later calls.
        for (Map.Entry entry : (Set<Map.Entry>) confirmPaths.entrySet()) {
            String palo = (String) entry.getKey();
            String path = (String) entry.getValue();
            List<JSONObject> sameType = new ArrayList<>();
            for (JSONObject order : (List<JSONObject>) toConfirm) {
                if (Intrinsics.areEqual(order.optString("tipo"), palo)) {
                    sameType.add(order);
                }
            }
            ArrayList<String> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sameType, 10));
            for (JSONObject order : sameType) {
                ids.add(order.optString("id"));
            }
            if (!ids.isEmpty()) {
                JSONObject response = this.api.callApi(path, new JSONObject().put("ids", new JSONArray(ids)));
                if (response.optBoolean("ok")) {
                    for (String id : ids) {
                        confirmados.put(id);
                    }
                    // Only a canje-partida response carrying saldo sets saldoCuenta.
                    if (Intrinsics.areEqual(palo, "canje-partida") && response.has("saldo")) {
                        result.put("saldoCuenta", response.optLong("saldo"));
                    }
                }
            }
        }
        // Orders voided in this call are cancelled with motivo saldo-partida and listed in
        // anulados whatever the api answers.
        for (String id : voided) {
            String cancelPath = (String) ((Map) cancelPaths).get(voidedTypes.get(id));
            if (cancelPath == null) {
                cancelPath = "tienda/anular";
            }
            this.api.callApi(cancelPath, new JSONObject().put("id", id).put("motivo", "saldo-partida"));
            result.getJSONArray("anulados").put(id);
        }
        // Orders already anulado from an earlier call are cancelled again but not listed in
        // anulados. Orders voided now were handled above, and types without a cancel path are
        // skipped.
        for (JSONObject order : orders) {
            String id = order.optString("id");
            String cancelPath = (String) ((Map) cancelPaths).get(order.optString("tipo"));
            if (cancelPath == null || voided.contains(id)) {
                continue;
            }
            JSONObject entry = ledger.optJSONObject(id);
            if (Intrinsics.areEqual(entry != null ? entry.optString("estado") : null, "anulado")) {
                this.api.callApi(cancelPath, new JSONObject().put("id", id).put("motivo", "saldo-partida"));
            }
        }
        return result;
    }

    /** Junta los pedidos pendientes de tienda (por mod), baúl y canje, y los aplica. */
    public final JSONObject syncAndApply(VaultDirs dirs, boolean forceOffline) throws IOException, NoSuchAlgorithmException, JSONException {
        // Without a license only an empty aplicados array is returned, not the full shape that
        // applyOrders builds.
        if (api.getLicense() == null) {
            return new JSONObject().put("aplicados", new JSONArray());
        }
        List<Object> signed = new ArrayList<>();
        Iterator it = ((List) dirs.configDir).iterator();
        while (it.hasNext()) {
            String mod = (String) it.next();
            // One tienda request per mod in dirs.configDir, the same list applyOrders checks
            // payload mods against; the mod is URL-encoded as UTF-8.
            JSONObject tienda = api.callApi("tienda?mod=" + URLEncoder.encode(mod, "UTF-8"), null);
            JSONArray pendientes = tienda.optJSONArray("pendientes");
            if (pendientes != null) {
                int length = pendientes.length();
                for (int i = 0; i < length; i++) {
                    JSONObject order = pendientes.optJSONObject(i);
                    if (order != null) {
                        signed.add(order);
                    }
                }
            }
        }
        // Baul orders come under envios and canje ones under pendientes; null elements are
        // skipped.
        JSONArray envios = api.callApi("baul", null).optJSONArray("envios");
        if (envios != null) {
            int length2 = envios.length();
            for (int i2 = 0; i2 < length2; i2++) {
                JSONObject order = envios.optJSONObject(i2);
                if (order != null) {
                    signed.add(order);
                }
            }
        }
        JSONArray canjes = api.callApi("canje", null).optJSONArray("pendientes");
        if (canjes != null) {
            int length3 = canjes.length();
            for (int i3 = 0; i3 < length3; i3++) {
                JSONObject order = canjes.optJSONObject(i3);
                if (order != null) {
                    signed.add(order);
                }
            }
        }
        // With no pending orders, applyOrders and its ledger work are skipped.
        if (signed.isEmpty()) {
            return new JSONObject().put("aplicados", new JSONArray());
        }
        return applyOrders(signed, dirs, forceOffline);
    }

    public final String imageDataUrl(File file) {
        try {
            String name = file.getName();
            // The type is chosen by a case-sensitive suffix: photo.png gives image/png, while
            // photo.PNG or anything else gives image/jpeg. Flag 2 is Base64.NO_WRAP, so the URL
            // has no line breaks. Any failure, including one in fileReader, returns null.
            String ct = name.endsWith(".png") ? "png" : "jpeg";
            return "data:image/" + ct + ";base64," + Base64.encodeToString((byte[]) fileReader.invoke(file), 2);
        } catch (Exception e) {
            return null;
        }
    }

    /** Pasa a la tarjeta de la partida las que esperan en la lista de pendientes. */
    public final void backupFiles(VaultDirs dirs) {
        // Nothing is imported while online.invoke() is true.
        if ((Boolean) this.online.invoke()) {
            return;
        }
        // Each file in dirs.key is released into the card at dirs.baseDir separately; an exception
        // skips only that file.
        for (File file : (ArrayList<File>) (ArrayList) dirs.key) {
            try {
                MemoryCardManager.INSTANCE.releaseTransfer(file, (File) dirs.baseDir);
            } catch (Exception e) {
            }
        }
    }

    /** Poda entradas viejas (>60 días) así el ledger no crece para siempre. */
    public final void saveLedger(JSONObject ledger) {
        // 60 days in milliseconds; the 1000L keeps the product in long. Entries that are older,
        // lack en or are not objects read as 0 and are pruned.
        long cut = System.currentTimeMillis() - 60 * 24 * 60 * 60 * 1000L;
        Iterator<String> keys = ledger.keys();
        // Keys are copied to a list first, so removing entries does not disturb the key iterator.
        for (String key : (List<String>) SequencesKt.toList(SequencesKt.asSequence(keys))) {
            JSONObject entry = ledger.optJSONObject(key);
            if ((entry != null ? entry.optLong("en") : 0L) < cut) {
                ledger.remove(key);
            }
        }
        File dest = this.appliedFile;
        try {
            // Writes a .nuevo sibling and renames it over the ledger; if the rename fails, the
            // ledger file is written directly. Exceptions are swallowed, so callers never learn
            // that a save failed.
            String path = dest.getPath() + ".nuevo";
            File temp = new File(path);
            String text = ledger.toString();
            FilesKt.writeText(temp, text, Charsets.UTF_8);
            if (!temp.renameTo(dest)) {
                String fallbackText = ledger.toString();
                FilesKt.writeText(dest, fallbackText, Charsets.UTF_8);
            }
        } catch (Exception ignored) {
        }
    }

    /** Vencidos, estrellas y baúl de la tarjeta. */
    public final JSONObject readSaveSummary(VaultDirs dirs) throws JSONException {
        // Absorbs pending transfers first, unless online.invoke() is true, so the summary includes
        // them.
        backupFiles(dirs);
        File cardFile = (File) dirs.baseDir;
        byte[] card = null;
        if (cardFile.exists()) {
            card = MemoryCardManager.readValidCard(cardFile);
        }
        Integer targetSlot = card != null ? SaveFormat.findBestSlot(card, (JSONObject) dirs.modsDir) : null;
        if (card == null || targetSlot == null) {
            // No card or no usable slot yields tienePartida false with empty fields rather than an
            // error.
            return new JSONObject().put("tienePartida", false).put("estrellas", 0).put("vencidos", new JSONArray()).put("baul", new JSONObject());
        }
        JSONArray vencidos = new JSONArray();
        // Ids 1..39 are listed when flag id+31 or flag id+1760 is set; for example, id 1 checks
        // flags 32 and 1761.
        for (int id = 1; id < 40; id++) {
            if (isFlagSet(card, targetSlot, id + 31) || isFlagSet(card, targetSlot, id + 1760)) {
                vencidos.put(id);
            }
        }
        JSONObject baul = new JSONObject();
        for (int id2 = 1; id2 < 723; id2++) {
            // One unsigned byte per card id 1..722 at slot+591+id, so id 1 reads slot+592. Only
            // nonzero counts go into baul, keyed by the id as a string.
            int copias = card[targetSlot.intValue() + 591 + id2] & 255;
            if (copias > 0) {
                baul.put(String.valueOf(id2), copias);
            }
        }
        return new JSONObject().put("tienePartida", true).put("estrellas", SaveFormat.readUint32(card, targetSlot.intValue() + 2016)).put("vencidos", vencidos).put("baul", baul);
    }

    public final JSONObject loadLedger() {
        try {
            // A missing or unparsable file yields an empty ledger, which makes every order look
            // fresh.
            return new JSONObject(FilesKt.readText(this.appliedFile, Charsets.UTF_8));
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    /** Bit flagIndex del bloque de flags del slot (desde el offset 1560), el más alto primero. */
    public static final boolean isFlagSet(byte[] card, Integer slot, int flagIndex) {
        // flagIndex 10 reads byte slot+1561 with mask 128>>2 = 32, the third bit from the top.
        return (card[slot.intValue() + 1560 + (flagIndex >> 3)] & (128 >> (flagIndex & 7))) != 0;
    }
}
