package com.velvorix.fmcastellmods

import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.castell.bridge.ActivityResultHandler
import app.castell.bridge.ActivityValueSupplier
import app.castell.bridge.AppStorage
import app.castell.bridge.AssetWebViewClient
import app.castell.bridge.BackgroundTask
import app.castell.bridge.BridgeActionCallback
import app.castell.bridge.BytesSupplier
import app.castell.bridge.CloudClient
import app.castell.bridge.CloudMatchSync
import app.castell.bridge.CloudSession
import app.castell.bridge.CloudStore
import app.castell.bridge.CounterStep
import app.castell.bridge.Crypto
import app.castell.bridge.DeckValidator
import app.castell.bridge.DuelRoomWaiter
import app.castell.bridge.FileChooserClient
import app.castell.bridge.GameBusyCheck
import app.castell.bridge.GameLaunchTask
import app.castell.bridge.JsBridge
import app.castell.bridge.KeyVault
import app.castell.bridge.Localizer
import app.castell.bridge.McdFileReader
import app.castell.bridge.MemoryCardManager
import app.castell.bridge.MemoryCardOrderSync
import app.castell.bridge.ModResourceLoader
import app.castell.bridge.PackageProgressReporter
import app.castell.bridge.ScreenFlagAcquire
import app.castell.bridge.ScreenFlagRelease
import app.castell.bridge.ScreenFlagReset
import app.castell.bridge.ScriptRunnable
import app.castell.bridge.SpeedrunLauncher
import app.castell.bridge.StartupTask
import app.castell.bridge.SyncTask
import app.castell.bridge.VaultDirs
import app.mods.util.ModFiles
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * La pantalla de la app: la página (assets/app/index.html) en un WebView, el puente FM con
 * ella y el arranque del juego en CastellActivity.
 */
class MainActivity : ComponentActivity() {
    /** Las carpetas de datos ("datos"). */
    lateinit var dataStore: AppStorage
    /** El cofre de los mods ("cofre"). */
    lateinit var vault: KeyVault
    /** La api de la nube ("nube"). */
    lateinit var cloud: CloudClient
    /**
     * Read-only alias of cloud.
     */
    val nube: CloudClient get() = cloud
    lateinit var web: WebView
    /** Selector de imágenes para la página. */
    lateinit var launcherFiles: ActivityResultLauncher<String>
    /** Lanza el juego y recibe su resultado. */
    lateinit var launcherSettings: ActivityResultLauncher<Intent>
    @JvmField var fileCallback: ValueCallback<Array<Uri>>? = null
    /** Mod del duelo en línea lanzado; null al volver del juego. */
    @JvmField var matchId: String? = null
    /** Nivel del speedrun en curso. */
    @JvmField var activeSlot: Int? = null
    /** Mod de la partida en curso. */
    @JvmField var idPartida: String? = null
    /** Tarjeta de la partida, que se sube al volver. */
    @JvmField var baseDir: File? = null
    /** Partida descartable (duelo en línea): al volver se borra su memcard. */
    @JvmField var loading = false
    /** Sala del duelo en línea que empezó. */
    @JvmField var currentMod = ""
    @JvmField var catalog: JSONObject? = null
    @JvmField var newVersionInfo: JSONObject? = null
    @JvmField var ready = false
    /** Pedidos de pantalla encendida en curso. */
    @JvmField var selectedSlot = 0
    /**
     * by lazy builds each sync object only on first access. Kotlin's default lazy is synchronized,
     * so it is built once even across threads.
     */
    private val partidas by lazy { ActivityValueSupplier(this, 2).invoke() as CloudMatchSync }
    private val tienda by lazy { ActivityValueSupplier(this, 3).invoke() as MemoryCardOrderSync }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so assets are there for translations before the page and the background tasks
        // start.
        Localizer.assets = assets
        dataStore = AppStorage(this)
        vault = KeyVault(dataStore)
        val store = CloudStore(this)
        // The device's ANDROID_ID goes to the cloud client together with the stored session.
        cloud = CloudClient(store, CloudSession(store), Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        // Launchers must be registered here, before the activity is started. Registering them
        // later throws.
        @Suppress("UNCHECKED_CAST")
        launcherFiles = registerForActivityResult(ActivityResultContracts.GetContent(),
            ActivityResultHandler(this, 0) as ActivityResultCallback<Uri?>)
        @Suppress("UNCHECKED_CAST")
        launcherSettings = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultHandler(this, 1) as ActivityResultCallback<ActivityResult>)
        web = WebView(this)
        // The page and the FM bridge both need JavaScript.
        web.settings.javaScriptEnabled = true
        // La primera ruta que calza gana; ModResourceLoader espera la ruta con su "mods/".
        web.webViewClient = AssetWebViewClient(W.d(listOf(
            W.c_2(HOST, "/app/", webkit.AssetsPathHandler(this, "app/")),
            W.c_2(HOST, "/", ModResourceLoader(dataStore)))), this)
        web.webChromeClient = FileChooserClient(this)
        // Added before loadUrl, because an interface takes effect on the next page load, so the
        // first load already sees window.FM.
        web.addJavascriptInterface(JsBridge(this), "FM")
        setContentView(web)
        // Requests to HOST are answered by the path handlers above, not by the network.
        web.loadUrl("https://$HOST/app/index.html")
        // These are three independent IO coroutines running at the same time. lifecycleScope
        // cancels them when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) { StartupTask(this@MainActivity).invoke() }
        lifecycleScope.launch(Dispatchers.IO) { SyncTask(this@MainActivity)() }
        lifecycleScope.launch(Dispatchers.IO) { BackgroundTask(this@MainActivity).invoke() }
    }

    /** Las partidas de la memoria y de la nube. */
    fun getCardStore(): CloudMatchSync = partidas

    /**
     * versionName can be null, so it falls back to "".
     */
    fun getAppVersion(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /** Avisa a la página: window.__fmEvento(nombre, json). */
    fun dispatchEvent(name: String, json: JSONObject) {
        // Both arguments are quoted as string literals, so the page gets the payload as JSON text.
        // runOnUiThread lets IO threads call this.
        runOnUiThread(ScriptRunnable(this,
            "window.__fmEvento(${JSONObject.quote(name)}, ${JSONObject.quote(json.toString())})", 2))
    }

    fun openInBrowser(url: String) {
        // If no app can open the url, the error is swallowed and nothing opens.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
        }
    }

    /** ¿Corre el proceso del juego (CastellActivity, ":castell")? */
    fun isGameProcessRunning(): Boolean =
        (getSystemService(ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.any { it.processName == "$packageName:castell" } == true

    /** Espera hasta ms a que se cierre el juego; true si se cerró. */
    suspend fun waitForGameClose(ms: Long): Boolean {
        // Polls every 200 ms against a wall-clock deadline, so it can answer up to one poll late.
        // With ms 0 a running game gives false at once.
        val hasta = System.currentTimeMillis() + ms
        while (isGameProcessRunning()) {
            if (System.currentTimeMillis() >= hasta) return false
            delay(200)
        }
        return true
    }

    /** La api del puente: cada método de la página con sus argumentos. */
    suspend fun handleCall(method: String, args: JSONArray): Any? = when (method) {
        "catalogo" -> {
            // Marks each mod as installed or not, then caches the result for modDelCatalogo and
            // the speedrun notice.
            val cat = cloud.fetchCatalog(getAppVersion())
            val mods = cat.optJSONArray("mods") ?: JSONArray()
            for (i in 0 until mods.length()) {
                // Entries that aren't objects are skipped, not treated as errors.
                val mod = mods.optJSONObject(i) ?: continue
                mod.put("instalado", cloud.getInstalledMod(mod.optString("id")) != null)
            }
            catalog = cat
            cat
        }
        "instalar" -> installMod(args.getString(0), null)
        "jugar" -> openMod(args.getString(0), args.optJSONObject(1))
        "speedrun" -> startGame(args.optInt(0, 1), args.optBoolean(1))
        "partidas" -> getCardStore().buildComparisonRows(GameBusyCheck(false, this).invoke() as Boolean)
        "subirPartida" -> getCardStore().forceUpload(args.getString(0))
        "traerPartida" -> getCardStore().forceDownload(args.getString(0))
        "tienda" -> {
            val id = args.getString(0)
            val mod = modInstalado(id)
            // The mod's memcard is the only pending card. A mod without a data file gets an empty
            // JSONObject.
            val dirs = VaultDirs(listOf(id), tarjetaDe(id, mod), arrayListOf(ModFiles.getMemcardFile(id, this)),
                datosDe(id, mod)?.let { leerDatos(it) } ?: JSONObject())
            val pedidos = tienda.syncAndApply(dirs, false)
            // The summary is read after syncAndApply has run, and the applied orders go under
            // pedidos.
            tienda.readSaveSummary(dirs).put("pedidos", pedidos)
        }
        "logros" -> {
            val id = args.getString(0)
            // If readValidCard gives null, the call returns null instead of achievements.
            MemoryCardManager.readValidCard(tarjetaDe(id, modInstalado(id)))
                ?.let { ModFiles.buildAchievements(it, true, emptySet<String>()) }
        }
        "preferencias" -> Crypto.savePreferences(this, args.optJSONObject(0))
        "entrar" -> cloud.loginWithPatreon(BridgeActionCallback(this, 2), BridgeActionCallback(this, 3))
        "abrir" -> {
            BridgeActionCallback(this, 2).invoke(args.getString(0))
            JSONObject().put("ok", true)
        }
        else -> JSONObject().put("ok", false).put("error", "método desconocido: $method")
    }

    /** Baja el paquete del mod del catálogo y lo deja en la carpeta de mods; uno sellado (.fmc) queda sellado en el cofre. */
    suspend fun installMod(id: String, mod: JSONObject?): JSONObject {
        // A given entry skips the catalog lookup. Otherwise the cached or freshly fetched catalog
        // is searched.
        val entrada = mod ?: modDelCatalogo(id)
        val url = entrada.optString("paquete")
        // Named after the url's last path segment, inside cache/descargas, which cleanupDownloads
        // empties.
        val paquete = File(File(cacheDir, "descargas"), url.substringAfterLast('/'))
        // Each Acquire is paired: Release after a successful extract, Reset if anything in the try
        // fails.
        enPrincipal(ScreenFlagAcquire(this, null))
        try {
            descargar(url, paquete, PackageProgressReporter(this, id, 1))
            // use closes the reader before the finally deletes the package file under it.
            val carpetas = McdFileReader(paquete, BytesSupplier(null, vault))
                .use { ModFiles.extractZip(it, dataStore.modsDir, if (it.encrypted) vault else null, it.name) }
            enPrincipal(ScreenFlagRelease(this, null))
            return JSONObject().put("ok", true).put("id", id).put("carpetas", JSONArray(carpetas))
        } catch (e: Exception) {
            enPrincipal(ScreenFlagReset(this, null))
            throw e
        } finally {
            // The package is deleted after success and failure alike, so only the extracted
            // folders remain.
            paquete.delete()
        }
    }

    /**
     * Lanza el mod instalado; red es la sala de un duelo en línea, que antes pasa el control
     * del mazo.
     */
    suspend fun openMod(id: String, red: JSONObject?): JSONObject {
        val mod = modInstalado(id)
        val tarjeta = tarjetaDe(id, mod)
        val datos = datosDe(id, mod)
        val estado = File(ModFiles.getProfileDir(id, this), "en-linea-duelo.txt")
        // For an online duel the deck is checked first. A rejection returns ok false before any
        // field changes or any launch.
        if (red != null) {
            val reglas = red.optString("reglas")
            // A card that can't be read is checked as empty bytes. An empty reglas means no rules.
            val error = DeckValidator.validateDeck(MemoryCardManager.readValidCard(tarjeta) ?: ByteArray(0),
                datos?.let { leerDatos(it) }, if (reglas.isEmpty()) null else JSONArray(reglas))
            if (error != null) {
                return JSONObject().put("ok", false).put("error", error)
            }
            // Removed before the launch, so a leftover from an earlier duel is gone when the
            // waiter starts.
            estado.delete()
        }
        idPartida = id
        baseDir = tarjeta
        loading = red != null
        // A non-null matchId makes GameBusyCheck report busy. It is set only for online duels.
        matchId = if (red != null) id else null
        // Suspends until the launch task has run on the main thread.
        enPrincipal(GameLaunchTask(this, juegoDe(id, mod), tarjeta, mod, id,
            null, datos, red, null))
        if (red != null) {
            // The waiter starts after the launch and runs on IO. This call returns without waiting
            // for it.
            lifecycleScope.launch(Dispatchers.IO) { DuelRoomWaiter(this@MainActivity, id, estado, red.optString("sala")).invoke() }
        }
        return JSONObject().put("ok", true)
    }

    /** Lanza el speedrun de ese nivel (1, 5 o 15 cartas por duelo) con el juego de su mod. */
    suspend fun startGame(level: Int?, promo: Boolean): JSONObject {
        val nivel = level ?: 1
        val id = speedrunId(nivel)
        val mod = modInstalado(id)
        // A non-null activeSlot makes GameBusyCheck report busy.
        activeSlot = nivel
        idPartida = id
        // El aviso del speedrun mira el catálogo: se trae acá, fuera del hilo principal.
        if (promo && catalog == null) catalog = runCatching { cloud.fetchCatalog(getAppVersion()) }.getOrNull()
        enPrincipal(SpeedrunLauncher(this, juegoDe(id, mod), id, nivel, promo, null))
        return JSONObject().put("ok", true)
    }

    /** El mod.json del mod instalado. */
    private fun modInstalado(id: String): JSONObject = cloud.getInstalledMod(id)
        ?: throw Exception(Localizer.translate("El mod no está instalado.", "The mod isn't installed."))

    /** La tarjeta del mod, creada o reparada si hace falta. */
    private fun tarjetaDe(id: String, mod: JSONObject) =
        MemoryCardManager.INSTANCE.resolveCard(dataStore, id, mod.optString("nombre", id), null)

    private fun juegoDe(id: String, mod: JSONObject) = File(dataStore.installedModDir(id), mod.optString("juego"))

    /**
     * Read through the vault, so sealed and plain data files both work. Kotlin's String(bytes)
     * decodes UTF-8.
     */
    private fun leerDatos(archivo: File) = JSONObject(String(vault.readModFile(archivo)))

    /** El archivo de datos del mod (economía, cartas, reglas), sellado en el cofre. */
    private fun datosDe(id: String, mod: JSONObject): File? =
        mod.optString("datos").takeIf { it.isNotEmpty() }?.let { File(dataStore.installedModDir(id), it) }

    private fun modDelCatalogo(id: String): JSONObject {
        // The cached catalog wins when present, so an id added since then isn't found until
        // catalogo refreshes it.
        val mods = (catalog ?: cloud.fetchCatalog(getAppVersion())).optJSONArray("mods") ?: JSONArray()
        for (i in 0 until mods.length()) {
            val mod = mods.optJSONObject(i)
            if (mod != null && mod.optString("id") == id) return mod
        }
        throw Exception(Localizer.translate("El mod no está en el catálogo.", "The mod isn't in the catalog."))
    }

    /** Baja url a destino avisando (hecho, total) a avance; CounterStep suma lo ya bajado a cada trozo. */
    private fun descargar(url: String, destino: File, avance: PackageProgressReporter) {
        // The result is ignored. If the folder can't be made, the failure shows when the output
        // stream opens.
        destino.parentFile?.mkdirs()
        val conn = URL(url).openConnection()
        val hecho = Ref.LongRef()
        // contentLengthLong is -1 when the server sends no length, so the total can be -1.
        val paso = CounterStep(avance, hecho, conn.contentLengthLong)
        conn.getInputStream().use { entrada ->
            FileOutputStream(destino).use { salida ->
                val buffer = ByteArray(262144)
                while (true) {
                    val leidos = entrada.read(buffer)
                    if (leidos < 0) break
                    salida.write(buffer, 0, leidos)
                    // paso gets the chunk while hecho still holds only earlier bytes. On the
                    // second full read that is 262144 done plus a 262144 chunk.
                    paso.invoke(leidos.toLong())
                    hecho.element += leidos
                }
            }
        }
    }

    /** Corre en el hilo principal una corrutina escrita en Java (GameLaunchTask, ScreenFlag*...). */
    private suspend fun enPrincipal(tarea: Any) {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, tarea as suspend CoroutineScope.() -> Unit)
    }

    companion object {
        /**
         * The androidx.webkit asset domain. The page URL and both path handlers use it.
         */
        const val HOST = "appassets.androidplatform.net"

        /** El id (y carpeta) del speedrun de ese nivel: speedrun, speedrun-x5, speedrun-x15. */
        @JvmStatic
        fun speedrunId(level: Int): String = if (level > 1) "speedrun-x$level" else "speedrun"

        /** El nivel de un id de speedrun, o null si no lo es. */
        @JvmStatic
        fun parseSpeedrunLevel(id: String): Int? =
            Regex("speedrun(-x(\\d+))?").matchEntire(id)?.let { it.groupValues[2].toIntOrNull() ?: 1 }

        /** Las líneas de un archivo de tiempos del speedrun (números cuando lo son); vacío si no está. */
        @JvmStatic
        fun readRecords(file: File): JSONArray = JSONArray(
            if (file.isFile) file.readLines().map { it.trim() }.filter { it.isNotEmpty() }.map { it.toLongOrNull() ?: it }
            else emptyList<Any>())

        /** Borra el memcard de un mod y sus marcas. */
        @JvmStatic
        fun deleteModFiles(file: File) {
            // The memcard and its three marker files. Deleting a file that isn't there just
            // returns false.
            for (f in listOf(file, File("$file.tarjeta"), File("$file.descartar"), File("$file.sellada"))) {
                f.delete()
            }
        }

        /**
         * Borra las descargas a medias y, si el juego no corre, la carpeta de trabajo de una
         * partida que no volvió a la app; true si la había (su tarjeta no se trae de la nube ahora).
         */
        @JvmStatic
        fun cleanupDownloads(activity: MainActivity): Boolean {
            // Partial downloads are always dropped. The work folder is dropped only when the game
            // process isn't running.
            File(activity.cacheDir, "descargas").deleteRecursively()
            val trabajo = activity.dataStore.key
            // The && chain skips the deletion while the game runs. The result is true only if the
            // folder existed and was fully deleted.
            return !activity.isGameProcessRunning() && trabajo.exists() && trabajo.deleteRecursively()
        }

        /** Sube a la nube las partidas que cambiaron (al empezar un duelo en línea). */
        @JvmStatic
        fun syncPending(activity: MainActivity) {
            // Runs on IO without waiting, so the caller returns before the upload finishes.
            activity.lifecycleScope.launch(Dispatchers.IO) { activity.getCardStore().syncAll("duelo en línea") }
        }
    }
}
