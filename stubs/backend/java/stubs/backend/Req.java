// Stand-in for the app's backend, which can't be had: one parsed request to the stand-in.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import stubs.backend.BackendServer.Fail;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters come from the query string (GET, DELETE) and from the body: form-urlencoded (POST, PUT)
 * or multipart/form-data (update_profile), where text parts are parameters and file parts are kept
 * by name in {@link #files}.
 */
final class Req {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

    final String method, path, token;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Store store;
    String arg = "";
    String message = "Success";

    private Req(String method, String path, String token, Store store) {
        this.method = method;
        this.path = path;
        this.token = token;
        this.store = store;
    }

    static Req parse(HttpExchange ex, Store store) throws IOException, Fail {
        String uri = ex.getRequestURI().getRawPath();
        if (ex.getRequestURI().getRawQuery() != null) uri += "?" + ex.getRequestURI().getRawQuery();
        // The app's ApiRequest joins even the first query parameter with '&', so the path ends at
        // the first '?' or '&'.
        int cut = uri.replace('&', '?').indexOf('?');
        String path = cut < 0 ? uri : uri.substring(0, cut);
        if (!path.startsWith("/customer/")) throw new Fail("Unknown path " + path, 404, 404);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Req req = new Req(ex.getRequestMethod().toUpperCase(), path.substring(10).replaceAll("/+$", ""),
                auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null, store);
        if (cut >= 0) req.form(uri.substring(cut + 1));
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = BOUNDARY.matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) req.multipart(body, boundary.group(1));
        else req.form(new String(body, StandardCharsets.UTF_8));
        return req;
    }

    private void form(String text) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) { // the app sends query values unencoded; keep a stray '%' as it is
            return s;
        }
    }

    private void multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (!name.find()) continue;
            if (part.substring(0, headEnd).contains("filename=")) {
                files.put(name.group(1), part.substring(headEnd + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1));
            } else {
                String value = part.substring(headEnd + 4).replaceAll("\r\n$", "");
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The parameter trimmed, or "" when absent (a literal "null" counts as absent). */
    String get(String key) {
        String value = params.get(key);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    boolean has(String key) {
        return !get(key).isEmpty();
    }

    /** The parameter as a whole number, or the fallback when absent or not a number. */
    int number(String key, int fallback) {
        return get(key).matches("-?\\d{1,9}") ? Integer.parseInt(get(key)) : fallback;
    }

    String need(String key, String messageIfMissing) throws Fail {
        if (!has(key)) throw new Fail(messageIfMissing);
        return get(key);
    }

    /** The account of the Bearer token; HTTP 401 when the token is missing or not a live session, 430 when blocked. */
    Account me() throws Fail {
        Account account = session();
        if (account.blocked) throw new Fail("Your account is blocked", 430, 200);
        return account;
    }

    /** The account of the Bearer token, blocked or not: a blocked customer still sees home and verifies to lift it. */
    Account session() throws Fail {
        Account account = token == null ? null : store.sessions.get(token);
        if (account == null) throw new Fail("Your session has ended, please sign in again", 401, 401);
        HomeEndpoints.checkAppVersion(this, account);
        return account;
    }
}
