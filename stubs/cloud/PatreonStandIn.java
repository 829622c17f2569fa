/*
 * Stand-in for Patreon's sign-in (an outside service: its pages and the session it hands to the
 * app), served under /patreon/ by CloudServer. It refuses every sign-in, so no run ever gets a
 * session; no served package stands behind it.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class PatreonStandIn {
    static void handle(HttpExchange ex, String path) throws IOException {
        if (path.equals("/patreon/entrar")) {
            CloudServer.send(ex, 403, "text/html; charset=utf-8",
                    "<p>Patreon sign-in is not available here.</p>".getBytes(StandardCharsets.UTF_8));
        } else {
            CloudServer.send(ex, 403, "application/json",
                    "{\"ok\":false,\"error\":\"rechazado\"}".getBytes(StandardCharsets.UTF_8));
        }
    }
}
