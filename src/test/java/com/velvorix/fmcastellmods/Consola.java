/*
 * Runs the app by hand under Robolectric, looping until the console sends salir. A daemon thread
 * feeds console lines into a queue. Each pass of the main loop idles the main looper and prints
 * the scripts the page received since the last pass. It also turns an intent the app started into
 * a running CastellActivity. A new line goes to the bridge only when every earlier call has its
 * answer. While a game is open, the next line closes the game and hands its result back to
 * MainActivity.
 */
package com.velvorix.fmcastellmods;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.castell.bridge.JsBridge;
import cloud.CloudServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * La app en su anfitrión de aquí, Robolectric, fuera de las pruebas (run/app.sh): arranca la api
 * de prueba (cloud.CloudServer, carpeta -Dnube, por omisión run/nube), crea MainActivity y lee
 * líneas "método [args json]" que llama por el puente como la página, mostrando cada respuesta y
 * evento. Cuando la app lanza el juego, lo crea; una línea lo cierra y devuelve su resultado.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaginaSombra.class)
public class Consola {
    @Test
    public void consola() throws Exception {
        // The server url must be in the fmcastell.api property before the activity is built, so
        // the app uses this server.
        CloudServer nube = new CloudServer(0, new File(System.getProperty("nube", "run/nube")));
        System.setProperty("fmcastell.api", nube.url());
        System.out.println("api de prueba en " + nube.url());
        // setup() takes the activity through create, start and resume, so the page is loaded and
        // its FM interface registered before it is looked up.
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls go through the object exposed to the page as FM, so they reach the app just as the
        // page's own calls would.
        JsBridge puente = (JsBridge) shadowOf(app.web).getJavascriptInterface("FM");
        // The queue lets the loop keep idling the looper while waiting for input, instead of
        // blocking on System.in.
        BlockingQueue<String> lineas = new LinkedBlockingQueue<>();
        Thread lector = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String linea; (linea = in.readLine()) != null; ) lineas.add(linea);
            } catch (Exception e) {
            }
            // When input ends or reading fails, a final salir makes the loop exit and stop the
            // server.
            lineas.add("salir");
        });
        // Daemon, so a reader still blocked on System.in does not keep the JVM alive.
        lector.setDaemon(true);
        lector.start();
        System.out.println("escribe: método [args json], p. ej. catalogo · preferencias · jugar [\"id\"] · speedrun [1, true] · salir");
        ActivityController<CastellActivity> juego = null;
        Intent pedido = null;
        // id counts calls sent, contestadas counts Resp scripts seen, and visto counts how many
        // recorded scripts are already printed.
        int id = 0, contestadas = 0, visto = 0;
        while (true) {
            // Runs the work queued on the main thread, so answers and events reach the recorded
            // script list before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (; visto < PaginaSombra.scripts.size(); visto++) {
                JSONArray s = PaginaSombra.leer(PaginaSombra.scripts.get(visto));
                if (s.getString(0).equals("Resp")) contestadas++;
                // An answer prints as an arrow, an event as an asterisk, each followed by its id
                // or name and its json.
                System.out.println((s.getString(0).equals("Resp") ? "<- " : "* ") + s.get(1) + " " + s.get(2));
            }
            Intent lanzado = juego == null ? shadowOf(app).getNextStartedActivity() : null;
            // An intent without a component, such as a link to view, is only printed, never
            // started.
            if (lanzado != null && lanzado.getComponent() == null) {
                System.out.println("abre: " + lanzado.getAction() + " " + lanzado.getData());
            } else if (lanzado != null) {
                pedido = lanzado;
                StringBuilder extras = new StringBuilder("juego:");
                for (String clave : lanzado.getExtras().keySet()) extras.append(' ').append(clave).append('=').append(lanzado.getExtras().get(clave));
                System.out.println(extras + "\n(escribe una palabra para cerrarlo)");
                // The game is built with the exact intent the app sent, so it sees the same
                // extras.
                juego = Robolectric.buildActivity(CastellActivity.class, lanzado).setup();
            }
            // una llamada por vez: la siguiente línea espera la respuesta de la anterior
            if (contestadas < id) {
                Thread.sleep(20);
                continue;
            }
            // Waits at most 50 ms, so the looper keeps being idled when nothing is typed.
            String linea = lineas.poll(50, TimeUnit.MILLISECONDS);
            if (linea == null || linea.isBlank()) continue;
            // While a game is open, any non-blank line closes it, even salir. The game is finished
            // and destroyed first, and only then are its code and data delivered as the result for
            // pedido.
            if (juego != null) {
                juego.get().finishWithError(null);
                CastellActivityTest.destruir(juego);
                shadowOf(app).receiveResult(pedido, shadowOf(juego.get()).getResultCode(), shadowOf(juego.get()).getResultIntent());
                juego = null;
                continue;
            }
            if (linea.trim().equals("salir")) break;
            // Splits at the first whitespace: "speedrun [1, true]" gives the method speedrun with
            // the args "[1, true]". A bare method name gets "[]".
            String[] partes = linea.trim().split("\\s+", 2);
            // id is raised before sending, so contestadas < id holds until this call's answer is
            // printed.
            puente.llamar(++id, partes[0], partes.length > 1 ? partes[1] : "[]");
        }
        nube.stop();
    }
}
