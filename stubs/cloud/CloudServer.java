/*
 * Stand-in for the app's cloud API server (what CloudClient, ErrorReport and SyncTask call), for
 * tests and the README's start command. An HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver; JSON with org.json from android-all) that keeps in memory what it is
 * sent: saves by card name with their date and platform, speedruns, diagnostics, reports, the last
 * deck slot, and the store orders (pending, confirmed, cancelled). It serves the catalog and the
 * mod packages from <folder>/mods (<id>.json is a catalog entry, <id>.zip or <id>.fmc its package)
 * and the update manifest from <folder>/android.json. Sign-in goes to PatreonStandIn, which
 * refuses. Sessions are only those a test puts in `sessions`.
 *
 * Alone: java -cp target/classes:<android-all jar> cloud.CloudServer [port] [folder]
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudServer {
    public final HttpServer http;
    public final File folder;
    /** licence → user. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user → card name → {tarjeta, datos, fecha, plat, partidas, avance, forzada, sellada, app}. */
    public final Map<String, Map<String, JSONObject>> saves = new HashMap<>();
    public final List<JSONObject> speedruns = new ArrayList<>();
    public final List<JSONObject> diagnostics = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    /** user|mod → last deck slot. */
    public final Map<String, Integer> lastSlots = new HashMap<>();
    /** Store orders: {id, tipo, mod, usuario, firmado, estado: pendiente | confirmado | anulado, motivo?}. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** user → account balance, answered on redeem confirmations. */

    public CloudServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a signed order ("payload.signature") as pending; id, tipo, mod and usuario come from its payload. */
    public synchronized void addOrder(String signed) throws Exception {
        JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(signed.split("\\.")[0]), StandardCharsets.UTF_8));
        orders.add(new JSONObject().put("id", payload.getString("id")).put("tipo", payload.getString("tipo"))
                .put("mod", payload.optString("mod")).put("usuario", payload.getString("usuario"))
                .put("firmado", signed).put("estado", "pendiente"));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/patreon/")) {
                PatreonStandIn.handle(ex, path);
                return;
            }
            if (path.equals("/app/android.json")) {
                sendFile(ex, new File(folder, "android.json"));
                return;
            }
            if (path.startsWith("/paquetes/")) {
                String name = path.substring("/paquetes/".length());
                sendFile(ex, name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".") ? new File(new File(folder, "mods"), name) : null);
                return;
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            JSONObject body = in.length == 0 ? new JSONObject() : new JSONObject(new String(in, StandardCharsets.UTF_8));
            JSONObject answer = answer(ex.getRequestMethod() + " " + path, query(ex.getRequestURI().getRawQuery()), user(ex), body);
            String error = answer.optString("error");
            send(ex, error.equals("sin-sesion") ? 401 : error.equals("no-existe") ? 404 : 200, "application/json",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json", ("{\"ok\":false,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String route, Map<String, String> q, String user, JSONObject body) throws Exception {
        switch (route) {
            case "GET /catalogo":
                return catalog();
            case "POST /speedrun/subir": {
                byte[] recording = Base64.getDecoder().decode(body.optString("grabacion"));
                if (recording.length == 0 || body.optLong("ms") <= 0) {
                    return fail("invalida");
                }
                speedruns.add(body.put("usuario", user == null ? JSONObject.NULL : user).put("bytes", recording.length));
                return ok().put("id", String.valueOf(speedruns.size()));
            }
            case "POST /barajas/ultima":
                lastSlots.put((user == null ? "" : user) + "|" + body.optString("mod"), body.getInt("slot"));
                return ok();
            case "POST /online/diagnostico":
                diagnostics.add(body);
                return ok();
        }
        if (user == null) {
            return fail("sin-sesion");
        }
        Map<String, JSONObject> mine = saves.computeIfAbsent(user, k -> new LinkedHashMap<>());
        switch (route) {
            case "GET /sesion":
                return ok().put("licencia", licenceOf(user)).put("datos", new JSONObject().put("usuario", user));
            case "GET /partidas": {
                JSONArray list = new JSONArray();
                for (JSONObject s : mine.values()) {
                    list.put(new JSONObject().put("tarjeta", s.get("tarjeta")).put("partidas", s.optInt("partidas"))
                            .put("fecha", s.get("fecha")).put("plat", s.optString("plat")));
                }
                return ok().put("lista", list);
            }
            case "GET /partida": {
                JSONObject s = mine.get(q.get("tarjeta"));
                return s == null ? fail("no-hay") : ok().put("partida", s);
            }
            case "POST /partidas":
                return upload(mine, body);
            case "POST /reportes":
                reports.add(body.put("usuario", user));
                return ok();
            case "GET /tienda":
                return ok().put("pendientes", pending(user, "sobre-partida", q.get("mod")));
            case "GET /baul":
                return ok().put("envios", pending(user, "envio-baul", null));
            case "GET /canje":
                return ok().put("pendientes", pending(user, "canje-partida", null));
            case "POST /tienda/confirmar":
                return confirm(user, "sobre-partida", body);
            case "POST /baul/recibido":
                return confirm(user, "envio-baul", body);
            case "POST /canje/confirmar":
                return confirm(user, "canje-partida", body);
            case "POST /tienda/anular":
            case "POST /canje/anular": {
                JSONObject order = order(user, body.optString("id"));
                if (order == null) {
                    return fail("no-hay");
                }
                order.put("estado", "anulado").put("motivo", body.optString("motivo"));
                return ok();
            }
            default:
                return fail("no-existe");
        }
    }

    /** A save replaces the one held when forced, when there is none, when its base is the held date or when it is further on; otherwise the held one is kept. */
    private JSONObject upload(Map<String, JSONObject> mine, JSONObject body) throws Exception {
        String card = body.getString("tarjeta");
        Base64.getDecoder().decode(body.getString("datos"));
        JSONObject held = mine.get(card);
        if (held != null && !body.optBoolean("forzada") && !held.getString("fecha").equals(body.optString("base"))
                && body.optInt("avance") <= held.optInt("avance")) {
            return ok().put("estado", "conservada").put("fecha", held.getString("fecha"));
        }
        String date = Instant.now().toString();
        mine.put(card, body.put("fecha", date));
        return ok().put("estado", "guardada").put("fecha", date);
    }

    private JSONArray pending(String user, String type, String mod) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject o : orders) {
            if (o.getString("usuario").equals(user) && o.getString("tipo").equals(type) && o.getString("estado").equals("pendiente")
                    && (mod == null || mod.equals(o.getString("mod")))) {
                list.put(new JSONObject().put("id", o.get("id")).put("firmado", o.get("firmado")));
            }
        }
        return list;
    }

    private JSONObject confirm(String user, String type, JSONObject body) throws Exception {
        JSONArray ids = body.getJSONArray("ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject order = order(user, ids.getString(i));
            if (order == null || !order.getString("tipo").equals(type) || order.getString("estado").equals("anulado")) {
                return fail("no-hay");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            order(user, ids.getString(i)).put("estado", "confirmado");
        }
        return ok();
    }

    private JSONObject order(String user, String id) throws Exception {
        for (JSONObject o : orders) {
            if (o.getString("id").equals(id) && o.getString("usuario").equals(user)) {
                return o;
            }
        }
        return null;
    }

    /** Catalog: every <folder>/mods/<id>.json, with its package's URL and size when there is one. */
    private JSONObject catalog() throws Exception {
        JSONArray mods = new JSONArray();
        File[] files = new File(folder, "mods").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String id = f.getName().substring(0, f.getName().length() - 5);
                JSONObject mod = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).put("id", id);
                for (String ext : new String[]{".zip", ".fmc"}) {
                    File pack = new File(f.getParentFile(), id + ext);
                    if (pack.isFile()) {
                        mod.put("paquete", url() + "/paquetes/" + pack.getName()).put("tamano", pack.length());
                    }
                }
                mods.put(mod);
            }
        }
        return ok().put("mods", mods);
    }

    private String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
    }

    private String licenceOf(String user) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(user)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ok", true);
    }

    private static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("ok", false).put("error", error);
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, file.getName().endsWith(".json") ? "application/json" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "."));
        System.out.println("cloud stand-in on " + server.url() + " (folder " + server.folder.getAbsolutePath() + ")");
    }
}
