package com.velvorix.fmcastellmods;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** La página en Robolectric: anota cada script que la app corre en ella (respuestas y eventos). */
@Implements(WebView.class)
public class PaginaSombra extends ShadowWebView {
    /**
     * Static, so it is shared by every WebView in the run, and tests clear it. It is synchronized
     * because scripts may be added while another thread reads them.
     */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Keeps ShadowWebView's own behaviour, then records the script.
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }

    /** window.__fmResp(id, "json") o window.__fmEvento("nombre", "json") como [función, id o nombre, json]. */
    public static JSONArray leer(String script) throws Exception {
        // Expects "window.__fm<name>(a, "json")" ending in ")". For example, window.__fmResp(3,
        // "{}") gives ["Resp", 3, "{}"], with the json still as text.
        int abre = script.indexOf('(');
        JSONArray args = new JSONArray("[" + script.substring(abre + 1, script.length() - 1) + "]");
        return new JSONArray().put(script.substring("window.__fm".length(), abre)).put(args.get(0)).put(args.getString(1));
    }

    /** El json de la primera respuesta ("Resp", su id) o evento ("Evento", su nombre) que recibió la página. */
    public static String esperar(String funcion, Object clave) throws Exception {
        // Waits up to 20 s, idling the main looper each round so that replies posted by background
        // work get run.
        long hasta = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates over a copy, since scripts can grow during the loop.
            for (String script : new ArrayList<>(scripts)) {
                JSONArray leido = leer(script);
                // The id or name is compared as text, so an int key 3 matches a parsed 3.
                if (leido.getString(0).equals(funcion) && leido.get(1).toString().equals(clave.toString())) return leido.getString(2);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < hasta);
        throw new AssertionError("la página no recibió " + funcion + " " + clave);
    }
}
