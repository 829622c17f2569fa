package app.castell.bridge;

import android.util.Base64;
import android.util.Log;

import app.mods.util.ModFiles;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sincronía de partidas con la nube: sube las partidas, las trae de la nube
 * (solas o a mano) y arma las filas de la tabla comparativa.
 */
public final class CloudMatchSync {

	public final AppStorage datos;
	public final CloudClient nube;
	public final ActivityValueSupplier helper;

	public CloudMatchSync(AppStorage datos, CloudClient nube, ActivityValueSupplier helper) {
		this.datos = datos;
		this.nube = nube;
		this.helper = helper;
	}

	public static String hashOf(byte[] d) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(d);
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
		String encoded = Base64.encodeToString(digest, 11);
		return encoded;
	}

	// La partida a mostrar está en ModFiles.shownGame: acá se resume en la forma corta.
	public static JSONObject summaryOf(String fecha, byte[] card) throws JSONException {
		JSONObject partidaMostrable = ModFiles.buildAchievements(card, false, SetsKt.emptySet());
		return new JSONObject().put("partidas", MemoryCardManager.countSaves(card)).put("vencidos", partidaMostrable != null ? partidaMostrable.optInt("vencidos") : 0).put("cartas", partidaMostrable != null ? partidaMostrable.optInt("cartas") : 0).put("estrellas", partidaMostrable != null ? partidaMostrable.optLong("estrellas") : 0L).put("terminada", partidaMostrable != null ? partidaMostrable.optBoolean("terminada") : false).put("avance", ModFiles.findBestSaveScore(card)).put("fecha", fecha == null ? JSONObject.NULL : fecha);
	}

	/**
	 * Trae de la nube las tarjetas locales cuya partida cambió allá, después
	 * sube las que cambiaron acá y devuelve las claves de las que se trajeron.
	 * Se corta cuando terminando da true.
	 */
	public final ArrayList collectDownloads(GameBusyCheck terminando) {
		ArrayList traidas = new ArrayList();
		if (this.nube.getLicense() == null || ((Boolean) terminando.invoke()).booleanValue()) {
			return traidas;
		}
		JSONObject listarPartidas = this.nube.listSaves();
		JSONArray lista = null;
		if (listarPartidas.optBoolean("conectado") && !listarPartidas.has("error")) {
			lista = listarPartidas.optJSONArray("lista");
		}
		if (lista != null) {
			int length = lista.length();
			for (int i = 0; i < length; i++) {
				JSONObject entry = lista.optJSONObject(i);
				if (entry != null) {
					String tarjeta = entry.optString("tarjeta");
					if (tarjeta.length() != 0 && entry.optInt("partidas") > 0 && !((Boolean) terminando.invoke()).booleanValue()) {
						File file = fileFor(tarjeta);
						if (file.exists() && FilesKt.getNameWithoutExtension(file).equals(tarjeta)) {
							String fecha = entry.optString("fecha");
							if (fecha.length() > 0) {
								JSONObject indiceNube = loadIndex().optJSONObject(tarjeta);
								if (Objects.equals(indiceNube != null ? indiceNube.optString("fecha") : null, fecha)) {
									continue;
								}
							}
							try {
								if (restoreFromCloud(file) != 0) {
									traidas.add(tarjeta);
								}
							} catch (Exception ignored) {
							}
						}
					}
				}
			}
		}
		if (!((Boolean) terminando.invoke()).booleanValue()) {
			syncAll("al abrir");
		}
		return traidas;
	}

	/**
	 * Guarda en el índice (partidas-nube.json) hash, fecha y estado de la
	 * partida. Si quedó conservada, mantiene la base anterior; si no, la base
	 * pasa a ser esta fecha.
	 */
	public final synchronized void saveIndexEntry(String clave, String hash, String fecha, String estado) {
		try {
			JSONObject index = loadIndex();
			JSONObject previous = index.optJSONObject(clave);
			Object base;
			if (estado.equals("conservada")) {
				if (previous != null) {
					String previousBase = previous.isNull("base") ? "" : previous.optString("base");
					base = previousBase;
					if (base != null) {
						if (previousBase.length() <= 0) {
							base = null;
						}
						if (base == null) {
							base = JSONObject.NULL;
						}
					} else {
						base = JSONObject.NULL;
					}
				} else {
					base = JSONObject.NULL;
				}
			} else {
				base = fecha;
			}
			index.put(clave, new JSONObject().put("hash", hash).put("fecha", fecha).put("estado", estado).put("base", base));
			try {
				File file = new File((File) this.datos.configDir, "partidas-nube.json");
				String text = index.toString();
				FilesKt.writeText(file, text, Charsets.UTF_8);
			} catch (Exception ignored) {
			}
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	/**
	 * Registra en partidas-economia.json el hash de la tarjeta con las compras
	 * de la tienda ya puestas, para que hasUnsyncedStorePurchases no la deje
	 * reemplazar por la de la nube hasta que se suba.
	 */
	public final synchronized void recordEconomyHash(File archivo) throws JSONException {
		byte[] card = MemoryCardManager.readValidCard(archivo);
		if (card == null) {
			return;
		}
		JSONObject economia;
		try {
			economia = new JSONObject(FilesKt.readText(new File((File) this.datos.configDir, "partidas-economia.json"), Charsets.UTF_8));
		} catch (Exception ignored) {
			economia = new JSONObject();
		}
		economia.put(FilesKt.getNameWithoutExtension(archivo), hashOf(card));
		try {
			File file = new File((File) this.datos.configDir, "partidas-economia.json");
			String text = economia.toString();
			FilesKt.writeText(file, text, Charsets.UTF_8);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Las filas de la comparación de partidas. Cada fila reúne la tarjeta de
	 * la memoria con la copia de esa partida que hay en la nube: un resumen de
	 * cada lado y quién va adelante. ocupada se copia en todas las filas.
	 */
	public final JSONObject buildComparisonRows(boolean ocupada) throws JSONException {
		if (this.nube.getLicense() == null) {
			return new JSONObject().put("conectado", false).put("filas", new JSONArray());
		}
		JSONObject listarPartidas = this.nube.listSaves();
		JSONArray lista = null;
		if (listarPartidas.optBoolean("conectado") && !listarPartidas.has("error")) {
			lista = listarPartidas.optJSONArray("lista");
		}
		if (lista == null) {
			return new JSONObject().put("conectado", true).put("filas", new JSONArray()).put("error", "red");
		}
		HashMap enNube = new HashMap();
		int length = lista.length();
		for (int i = 0; i < length; i++) {
			JSONObject entry = lista.optJSONObject(i);
			if (entry != null) {
				enNube.put(entry.optString("tarjeta"), entry);
			}
		}
		LinkedHashSet claves = new LinkedHashSet();
		File[] listFiles = ((File) this.datos.memoryCardsDir).listFiles(new DumpFileFilter(0));
		for (File archivo : (List<File>) ArraysKt.sortedWith(listFiles == null ? new File[0] : listFiles, new SortComparator(4))) {
			claves.add(FilesKt.getNameWithoutExtension(archivo));
		}
		Set keySet = enNube.keySet();
		CollectionsKt.addAll(claves, keySet);
		JSONObject index = loadIndex();
		ArrayList filas = new ArrayList();
		// Las tarjetas de prueba y las DELUXE no entran en la tabla.
		Pattern pruebas = Pattern.compile("\\(\\s*(DELUXE|PRUEBA[^)]*)\\s*\\)|\\bPRUEBA\\s+HD\\b", 66);
		Iterator it = claves.iterator();
		while (it.hasNext()) {
			Object next = it.next();
			String clave = (String) next;
			if (pruebas.matcher(clave).find()) {
				continue;
			} else {
				File file = fileFor(clave);
				boolean hayLocal = file.exists() && FilesKt.getNameWithoutExtension(file).equals(clave);
				byte[] localCard = hayLocal ? MemoryCardManager.readValidCard(file) : null;
				JSONObject localSummary;
				Object localValue;
				if (localCard != null && MemoryCardManager.countSaves(localCard) > 0) {
					String iso8601 = Instant.ofEpochMilli(file.lastModified()).toString();
					localSummary = summaryOf(iso8601, localCard);
					localValue = localSummary;
				} else {
					localSummary = null;
					localValue = null;
				}
				JSONObject cloudEntry = (JSONObject) enNube.get(clave);
				SaveData cloudSave = (cloudEntry == null || cloudEntry.optInt("partidas") <= 0) ? null : nube.fetchSave(clave);
				JSONObject cloudSummary = null;
				Object cloudValue = null;
				if (cloudSave != null) {
					String fecha = cloudSave.name;
					if (fecha.length() == 0) {
						fecha = cloudEntry != null ? cloudEntry.optString("fecha") : null;
					}
					JSONObject summary = summaryOf(fecha, cloudSave.data);
					String plat = cloudSave.label;
					if (plat.length() == 0) {
						plat = cloudEntry != null ? cloudEntry.optString("plat") : null;
						if (plat == null) {
							plat = "";
						}
					}
					cloudSummary = summary.put("plat", plat);
					cloudValue = cloudSummary;
				}
				if (localValue == null && cloudValue == null) {
					continue;
				} else {
					boolean igual = (localCard == null || cloudSave == null) ? false : hashOf(localCard).equals(hashOf(cloudSave.data));
					String adelante;
					if (localValue == null) {
						adelante = "nube";
					} else if (cloudValue != null) {
						adelante = cloudSummary.optInt("avance") > localSummary.optInt("avance") ? "nube" : localSummary.optInt("avance") > cloudSummary.optInt("avance") ? "local" : "empate";
					} else {
						adelante = "local";
					}
					JSONObject fila = new JSONObject().put("clave", clave).put("nombre", clave);
					if (localValue == null) {
						localValue = JSONObject.NULL;
					}
					fila = fila.put("local", localValue);
					if (cloudValue == null) {
						cloudValue = JSONObject.NULL;
					}
					fila = fila.put("nube", cloudValue).put("igual", igual).put("adelante", adelante);
					JSONObject indexEntry = index.optJSONObject(clave);
					Object estadoValue = null;
					String estado = indexEntry != null ? indexEntry.optString("estado") : null;
					if (estado != null) {
						if (estado.length() <= 0) {
							estado = null;
						}
						estadoValue = estado != null ? estado : JSONObject.NULL;
					} else {
						estadoValue = JSONObject.NULL;
					}
					filas.add(fila.put("estado", estadoValue).put("ocupada", ocupada).put("soloNube", !hayLocal));
				}
			}
		}
		if (filas.size() > 1) {
			CollectionsKt.sortWith(filas, new SortComparator(3));
		}
		return new JSONObject().put("conectado", true).put("filas", new JSONArray(filas));
	}

	/**
	 * ¿La tarjeta tiene compras de la tienda (su hash coincide con el de
	 * partidas-economia.json) que todavía no llegaron a la nube?
	 */
	public final boolean hasUnsyncedStorePurchases(String clave, byte[] card) {
		String economyHash;
		try {
			economyHash = new JSONObject(FilesKt.readText(new File((File) this.datos.configDir, "partidas-economia.json"), Charsets.UTF_8)).optString(clave);
		} catch (Exception ignored) {
			economyHash = "";
		}
		if (economyHash.length() == 0 || !economyHash.equals(hashOf(card))) {
			return false;
		}
		// Si el índice ya tiene este hash y no quedó conservada, las compras
		// ya están en la nube.
		JSONObject indexEntry = loadIndex().optJSONObject(clave);
		return !Objects.equals(indexEntry != null ? indexEntry.optString("hash") : null, economyHash) || Objects.equals(indexEntry.optString("estado"), "conservada");
	}

	public final JSONObject loadIndex() {
		JSONObject index;
		try {
			index = new JSONObject(FilesKt.readText(new File((File) this.datos.configDir, "partidas-nube.json"), Charsets.UTF_8));
		} catch (Exception ignored) {
			index = new JSONObject();
		}
		return index;
	}

	/**
	 * Sube la partida del archivo si cambió desde lo registrado en el índice.
	 * Devuelve "sin-sesion", "error", "vacia", "igual" (la nube ya la tiene, o
	 * tiene una más adelantada que acá nunca se registró), "conservada" o
	 * "subida". La base que se manda es la del índice o, si no la hay y la
	 * entrada no quedó conservada, su fecha.
	 */
	public final synchronized String uploadOne(File f, String motivo) throws JSONException {
		String base = null;
		if (this.nube.getLicense() == null) {
			return "sin-sesion";
		}
		byte[] card = MemoryCardManager.readValidCard(f);
		if (card == null) {
			return "error";
		}
		if (MemoryCardManager.countSaves(card) == 0) {
			return "vacia";
		}
		String clave = FilesKt.getNameWithoutExtension(f);
		String hash = hashOf(card);
		JSONObject index = loadIndex();
		JSONObject indexEntry = index.optJSONObject(clave);
		if (Objects.equals(indexEntry != null ? indexEntry.optString("hash") : null, hash)) {
			return "igual";
		}
		if (!index.has(clave)) {
			SaveData cloudSave = this.nube.fetchSave(clave);
			if (cloudSave != null && cloudSave.count > 0 && ModFiles.findBestSaveScore(cloudSave.data) > ModFiles.findBestSaveScore(card)) {
				return "igual";
			}
		}
		CloudClient cloudClient = this.nube;
		String device = (String) helper.invoke();
		JSONObject entry = index.optJSONObject(clave);
		if (entry != null) {
			String saved;
			if (entry.has("base")) {
				if (!entry.isNull("base")) {
					saved = entry.optString("base");
					if (saved.length() > 0) {
						base = saved;
					}
				}
			} else if (!Objects.equals(entry.optString("estado"), "conservada")) {
				saved = entry.optString("fecha");
				if (saved.length() > 0) {
					base = saved;
				}
			}
		}
		JSONObject uploadSave = CloudClient.uploadSave(cloudClient, clave, card, device, false, base, 8);
		if (!uploadSave.optBoolean("ok")) {
			Log.w("FMCastell", "partidas en la nube: " + clave + " no se subió (" + uploadSave.optString("error") + ")");
			return "error";
		}
		String estado = uploadSave.optString("estado");
		if (estado.length() == 0) {
			estado = "guardada";
		}
		String fecha = uploadSave.optString("fecha");
		saveIndexEntry(clave, hash, fecha, estado);
		Log.i("FMCastell", "partidas en la nube: " + clave + " → " + estado + " (" + motivo + ")");
		return estado.equals("conservada") ? "conservada" : "subida";
	}

	/** Sube a mano la partida con esta clave, reemplazando la de la nube. */
	public final synchronized JSONObject forceUpload(String clave) throws JSONException {
		if (this.nube.getLicense() == null) {
			return new JSONObject().put("ok", false).put("error", "sin-sesion");
		}
		File file = fileFor(clave);
		byte[] card = file.exists() ? MemoryCardManager.readValidCard(file) : null;
		if (card == null || MemoryCardManager.countSaves(card) == 0) {
			return new JSONObject().put("ok", false).put("error", "vacia");
		}
		JSONObject uploadSave = CloudClient.uploadSave(this.nube, clave, card, (String) this.helper.invoke(), true, null, 16);
		if (!uploadSave.optBoolean("ok")) {
			JSONObject failed = new JSONObject().put("ok", false);
			String error = uploadSave.optString("error");
			return failed.put("error", error.length() == 0 ? "red" : error);
		}
		String hash = hashOf(card);
		String fecha = uploadSave.optString("fecha");
		saveIndexEntry(clave, hash, fecha, "guardada");
		Log.i("FMCastell", "partidas en la nube: " + clave + " → " + uploadSave.optString("estado") + " (a mano, reemplazando la de la nube)");
		return new JSONObject().put("ok", true).put("estado", uploadSave.optString("estado"));
	}

	/** Sube todas las tarjetas de la memoria y cuenta cómo le fue a cada una. */
	public final JSONObject syncAll(String motivo) {
		try {
			if (this.nube.getLicense() == null) {
				return new JSONObject().put("conectado", false).put("subidas", 0).put("iguales", 0).put("errores", 0);
			}
			File[] listFiles = ((File) this.datos.memoryCardsDir).listFiles(new DumpFileFilter(0));
			int subidas = 0;
			int iguales = 0;
			int conservadas = 0;
			int errores = 0;
			for (File file : (List<File>) ArraysKt.sortedWith(listFiles == null ? new File[0] : listFiles, new SortComparator(4))) {
				switch (uploadOne(file, motivo)) {
					case "subida":
						subidas++;
						break;
					case "conservada":
						conservadas++;
						break;
					case "error":
						errores++;
						break;
					case "igual":
					case "vacia":
						iguales++;
						break;
					default:
						break;
				}
			}
			return new JSONObject().put("conectado", true).put("subidas", subidas).put("iguales", iguales).put("conservadas", conservadas).put("errores", errores);
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	/**
	 * El archivo .mcd de la memoria para esta clave, con los caracteres que no
	 * valen en un nombre de archivo cambiados por espacios.
	 */
	public final File fileFor(String clave) {
		Pattern compile = Pattern.compile("[<>:\"/\\\\|?*\\u0000-\\u001f]+");
		String replaced = compile.matcher(clave).replaceAll(" ");
		String name = StringsKt.trim(replaced).toString();
		if (name.length() == 0) {
			name = "partida";
		}
		return new File((File) this.datos.memoryCardsDir, name + ".mcd");
	}

	/** Trae a mano la partida de la nube con esta clave, reemplazando el archivo local. */
	public final synchronized JSONObject forceDownload(String clave) throws JSONException {
		if (this.nube.getLicense() == null) {
			return new JSONObject().put("ok", false).put("error", "sin-sesion");
		}
		SaveData cloudSave = this.nube.fetchSave(clave);
		if (cloudSave != null && cloudSave.count > 0) {
			File file = fileFor(clave);
			byte[] card = file.exists() ? MemoryCardManager.readValidCard(file) : null;
			if (card != null && hashOf(card).equals(hashOf(cloudSave.data))) {
				saveIndexEntry(clave, hashOf(card), cloudSave.name, "bajada");
				return new JSONObject().put("ok", true).put("estado", "igual");
			}
			if (!MemoryCardManager.INSTANCE.replaceCard(file, cloudSave.data, "antes-de-traer")) {
				return new JSONObject().put("ok", false).put("error", "invalida");
			}
			saveIndexEntry(clave, hashOf(cloudSave.data), cloudSave.name, "bajada");
			Log.i("FMCastell", "partidas en la nube: " + clave + " traída a mano");
			return new JSONObject().put("ok", true).put("estado", "traida");
		}
		return new JSONObject().put("ok", false).put("error", "no-hay");
	}

	/**
	 * Trae la partida de la nube sobre la tarjeta local cuando corresponde.
	 * Devuelve cuántas partidas se recuperaron (en negativo si reemplazó una
	 * tarjeta que ya tenía partidas) o 0 si no se trajo.
	 */
	public final synchronized int restoreFromCloud(File f) {
		String motivo = "antes-nube";
		byte[] card = MemoryCardManager.readValidCard(f);
		SaveData cloudSave = this.nube.fetchSave(FilesKt.getNameWithoutExtension(f));
		if (cloudSave == null) {
			return 0;
		}
		if (cloudSave.count <= 0) {
			return 0;
		}
		boolean fromOtherDevice;
		if (card != null && MemoryCardManager.countSaves(card) > 0) {
			String localHash = hashOf(card);
			String cloudHash = hashOf(cloudSave.data);
			if (localHash.equals(cloudHash)) {
				saveIndexEntry(FilesKt.getNameWithoutExtension(f), cloudHash, cloudSave.name, "bajada");
				return 0;
			}
			if (hasUnsyncedStorePurchases(FilesKt.getNameWithoutExtension(f), card)) {
				Log.i("FMCastell", "partidas en la nube: " + f.getName() + " tiene compras de la tienda que la nube todavía no tiene: no se reemplaza");
				return 0;
			}
			JSONObject indexEntry = loadIndex().optJSONObject(FilesKt.getNameWithoutExtension(f));
			boolean sameHash = Objects.equals(indexEntry != null ? indexEntry.optString("hash") : null, hashOf(card));
			fromOtherDevice = true;
			boolean alreadyUploaded = sameHash && !Objects.equals(indexEntry.optString("estado"), "conservada");
			int localProgress = ModFiles.findBestSaveScore(card);
			int cloudProgress = ModFiles.findBestSaveScore(cloudSave.data);
			boolean fromCreator = cloudSave.enabled && cloudSave.label.equals("creador");
			// Una tarjeta con cabecera "FMCS" no cuenta como en claro.
			boolean withHeader = false;
			try {
				byte[] raw = FilesKt.readBytes(f);
				withHeader = raw.length == Crypto.SEALED_LENGTH && raw[0] == 70 && raw[1] == 77 && raw[2] == 67 && raw[3] == 83;
			} catch (Exception ignored) {
			}
			boolean foreignPlain = !withHeader && cloudSave.locked && Crypto.instance.hasKey()
					&& !MemoryCardManager.hasBackups(f) && !MemoryCardManager.isCoveredBy(card, cloudSave.data);
			if (foreignPlain) {
				motivo = "en-claro-ajena";
			}
			if (!foreignPlain && !fromCreator && cloudProgress <= localProgress && (!alreadyUploaded || (cloudProgress < localProgress && !cloudSave.enabled))) {
				return 0;
			}
		} else {
			fromOtherDevice = false;
		}
		if (fromOtherDevice) {
			if (!MemoryCardManager.INSTANCE.replaceCard(f, cloudSave.data, motivo)) {
				return 0;
			}
		} else {
			String stored = MemoryCardManager.INSTANCE.storeCard(f, cloudSave.data);
			if (!stored.equals("guardada") && !stored.equals("igual")) {
				return 0;
			}
		}
		saveIndexEntry(FilesKt.getNameWithoutExtension(f), hashOf(cloudSave.data), cloudSave.name, "bajada");
		Log.i("FMCastell", "partidas en la nube: " + f.getName() + " recuperada (" + cloudSave.count + " partidas" + (fromOtherDevice ? ", de otro aparato" : "") + ")");
		return fromOtherDevice ? -cloudSave.count : cloudSave.count;
	}

	// Relanza cualquier excepción sin tener que declararla.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
