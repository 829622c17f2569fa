package app.castell.bridge

import com.velvorix.fmcastellmods.MainActivity
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * One JavaScript -> Kotlin call coming over the bridge. Runs the handler, then
 * hands the result back to the WebView under its request id.
 */
internal class JsBridgeCall(
    private val activity: MainActivity,
    private val method: String,
    private val args: JSONArray,
    private val requestId: Int) : suspend (CoroutineScope) -> Unit {

    /** Dispatches the call, then responds. */
    override suspend fun invoke(scope: CoroutineScope) {
        // Any Throwable from the handler becomes an ok=false result, so the page still gets a
        // reply for this request id.
        val result: Any? = try {
            activity.handleCall(method, args)
        } catch (t: Throwable) {
            JSONObject().put("ok", false).put("error", t.message ?: "Algo falló.")
        }
        // The encoded value is passed to the page as a quoted string literal.
        val encoded = JSONObject.quote(when (result) {
            // Strings end up quoted twice ("hi" becomes "\"hi\""); objects, arrays, booleans and
            // null are quoted once.
            null -> "null"
            is JSONObject, is JSONArray -> result.toString()
            is Boolean -> result.toString()
            else -> JSONObject.quote(result.toString())
        })
        activity.runOnUiThread(ScriptRunnable(
            activity, "window.__fmResp($requestId, $encoded)", 0))
    }
}
