package app.castell.bridge

import android.util.Base64
import app.mods.util.ModFiles
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature

/**
 * The app's cloud API client: the signed-in session, the catalog, cloud saves, store orders
 * and the installed mods. appId is the device's ANDROID_ID (null when unknown).
 */
class CloudClient(
    @JvmField val storage: CloudStore,
    @JvmField val session: CloudSession,
    @JvmField val appId: String?) {

    /** Key that verifies store orders. The app ships none, so every order is refused. */
    @JvmField
    var orderKey: PublicKey? = null

    /** Hashed device id (ResultHandler kind 1), sent with each upload. */
    private val device by lazy { ResultHandler(1, this).invoke() as String }

    /** The session as (licence token, data with "usuario"); null when not signed in. */
    fun getLicense(): Pair<String, JSONObject>? {
        val saved = session.load() ?: return null
        val licence = saved.optString("licencia")
        // A session without a licence counts as signed out. Missing datos becomes an empty object.
        if (licence.isEmpty()) {
            return null
        }
        return Pair(licence, saved.optJSONObject("datos") ?: JSONObject())
    }

    private fun licence() = getLicense()?.first

    /** POSTs to the API; failures throw. */
    fun post(path: String, body: JSONObject): JSONObject =
        request(path, body, licence())

    /** Calls the API (GET when body is null); a failure answers {ok:false, error:"red"}. */
    fun callApi(path: String, body: JSONObject?): JSONObject = try {
        // Unlike post, path is given here without its leading slash.
        request("/$path", body, licence())
    } catch (e: Exception) {
        // Any failure gives this same answer, whether it is a network error, a timeout or a reply
        // that isn't JSON.
        JSONObject().put("ok", false).put("error", "red")
    }

    /** Calls the online-duel service. */
    fun callOnline(action: String, body: JSONObject): JSONObject = post("/online/$action", body)

    /** The mod catalog for this app version; failures throw. */
    fun fetchCatalog(appVersion: String): JSONObject =
        request("/catalogo?app=" + URLEncoder.encode(appVersion, "UTF-8"), null, licence())

    /** Cards saved in the cloud: {conectado, lista:[{tarjeta, partidas, fecha, plat}]} or an error. */
    fun listSaves(): JSONObject {
        // No request is made when signed out.
        if (getLicense() == null) {
            return JSONObject().put("conectado", false)
        }
        // conectado is added to whatever came back, including an error answer.
        return callApi("partidas", null).put("conectado", true)
    }

    /** The card saved in the cloud under this key, or null when there is none or it can't be read. */
    fun fetchSave(key: String): SaveData? {
        // Also null when the request failed, since callApi's error answer has no "partida".
        val save = callApi("partida?tarjeta=" + URLEncoder.encode(key, "UTF-8"), null).optJSONObject("partida")
            ?: return null
        return try {
            // Base64 that can't be decoded lands in the catch and gives null.
            SaveData(Base64.decode(save.optString("datos"), Base64.DEFAULT), save.optString("fecha"),
                save.optInt("partidas"), save.optString("plat"), save.optBoolean("forzada"), save.optBoolean("sellada"))
        } catch (e: Exception) {
            null
        }
    }

    /** Renews the session's licence, when there is a session. */
    fun refresh() {
        if (getLicense() == null) {
            return
        }
        val answer = callApi("sesion", null)
        // Otherwise the stored session stays as it was.
        if (answer.optBoolean("ok") && answer.optString("licencia").isNotEmpty()) {
            session.save(answer.optString("licencia"), answer.optJSONObject("datos") ?: JSONObject())
        }
    }

    /** The installed mod's mod.json, or null when it isn't installed. */
    fun getInstalledMod(id: String): JSONObject? {
        // Building an AppStorage also creates the data folders and resets Crypto's key paths.
        val dir = AppStorage(storage.context).installedModDir(id) ?: return null
        return try {
            JSONObject(File(dir, "mod.json").readText())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Deletes folders of the mods folder left without a mod.json, unless inUse says the game uses
     * them; hidden ones are packages still being extracted.
     */
    fun cleanOrphanMods(inUse: (String) -> Any?) {
        val folders = AppStorage(storage.context).modsDir.listFiles() ?: return
        for (folder in folders) {
            // Only a Boolean true from inUse keeps a folder. Null or any other value lets it be
            // deleted.
            if (folder.isDirectory && !folder.name.startsWith(".") && !File(folder, "mod.json").isFile
                && inUse(folder.name) != true) {
                folder.deleteRecursively()
            }
        }
    }

    /**
     * Signs in through Patreon: sends the login code (avisar) for the page to show, opens the
     * sign-in page (abrir) and waits up to five minutes for the session. Answers {ok, error?}.
     */
    suspend fun loginWithPatreon(abrir: ((String) -> Any?)?, avisar: ((String) -> Any?)?): JSONObject {
        // 16 random bytes, sent as 32 hex characters with every poll.
        val salt = ByteArray(16)
        SecureRandom().nextBytes(salt)
        val saltHex = salt.joinToString("") { "%02x".format(it) }
        val code = ModFiles.getString(saltHex)
        avisar?.invoke(code)
        abrir?.invoke(api() + "/patreon/entrar?codigo=" + URLEncoder.encode(code, "UTF-8"))
        // 5 × 60 × 1000 = 300000 ms. With the 3 s wait, that is at most about 100 polls.
        val until = System.currentTimeMillis() + 5 * 60 * 1000L
        while (System.currentTimeMillis() < until) {
            // The wait comes first, and a cancelled coroutine stops here.
            delay(3000)
            val answer = callApi("patreon/sesion", JSONObject().put("codigo", code).put("sal", saltHex))
            if (answer.optBoolean("ok")) {
                session.save(answer.optString("licencia"), answer.optJSONObject("datos") ?: JSONObject())
                return JSONObject().put("ok", true)
            }
            // Only "esperando" keeps polling. Any other error, including "red" from a failed
            // request, ends the sign-in at once.
            if (answer.optString("error") != "esperando") {
                return answer
            }
        }
        return JSONObject().put("ok", false).put("error", "tiempo")
    }

    /** The order inside a signed store order ("payload.signature", base64url), or null if the signature fails. */
    fun parseOrder(signed: String): JSONObject? {
        // With no key, every order is refused.
        val key = orderKey ?: return null
        return try {
            val parts = signed.split('.')
            if (parts.size != 2) {
                return null
            }
            val verifier = Signature.getInstance("SHA256withECDSA")
            verifier.initVerify(key)
            // The signature covers the base64url text of the payload, not its decoded bytes.
            verifier.update(parts[0].toByteArray(Charsets.US_ASCII))
            // Flags 11 = URL_SAFE | NO_WRAP | NO_PADDING. The JCA verifier expects a DER-encoded
            // ECDSA signature.
            if (!verifier.verify(Base64.decode(parts[1], 11))) null
            else JSONObject(String(Base64.decode(parts[0], 11), Charsets.UTF_8))
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /** The API's base URL: the system property fmcastell.api, else production. */
        @JvmStatic
        fun api(): String = System.getProperty("fmcastell.api", "https://mods-updates.example")

        /** Sends a request to the API with the licence, if any; GET when body is null. */
        @JvmStatic
        fun request(path: String, body: JSONObject?, licence: String?): JSONObject {
            val conn = URL(api() + path).openConnection() as HttpURLConnection
            // 15 s to connect and 60 s per read.
            conn.connectTimeout = 15000
            conn.readTimeout = 60000
            if (licence != null) {
                conn.setRequestProperty("Authorization", "Bearer $licence")
            }
            if (body != null) {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            // Error statuses read the error body, so the server's JSON error comes back instead of
            // an exception. A reply that isn't JSON throws.
            val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
            return JSONObject(stream.bufferedReader().use { it.readText() })
        }

        /**
         * Uploads a card under its key. mask is Kotlin's default-argument mask: bit 8 leaves force
         * false, bit 16 leaves base null. Answers {ok, estado, fecha} or {ok:false, error}.
         */
        @JvmStatic
        fun uploadSave(client: CloudClient, key: String, card: ByteArray, app: String?, force: Boolean, base: String?, mask: Int): JSONObject {
            // sellada reports whether the player has a key at all, not whether this card is
            // sealed.
            val body = JSONObject().put("tarjeta", key).put("datos", Base64.encodeToString(card, Base64.NO_WRAP))
                .put("partidas", MemoryCardManager.countSaves(card)).put("avance", ModFiles.findBestSaveScore(card))
                .put("plat", "android").put("app", app).put("dispositivo", client.device)
                .put("sellada", Crypto.instance.hasKey())
                .put("forzada", (mask and 8) == 0 && force).put("base", if ((mask and 16) == 0) base else null)
            // Goes through callApi, so a failed request answers {ok:false, error:"red"}.
            return client.callApi("partidas", body)
        }
    }
}
