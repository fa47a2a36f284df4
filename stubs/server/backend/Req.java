// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** One request: method, path, query parameters and the whole body, read at once. */
final class Req {
    final HttpExchange ex;
    final String method;
    final String path;
    final Map<String, String> query;
    final byte[] body;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getRawPath();
        this.query = parseQuery(ex.getRequestURI().getRawQuery());
        this.body = readAll(ex.getRequestBody());
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String param(String name) {
        String v = query.get(name);
        return v == null ? "" : v.trim();
    }

    /** A query parameter as a non-negative whole number, or def when absent or malformed. */
    int intParam(String name, int def) {
        try {
            int v = Integer.parseInt(param(name));
            return v < 0 ? def : v;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    JsonObject json() {
        return Json.parseObject(body);
    }

    void requireMethod(String m) {
        if (!method.equals(m)) throw Refusal.badMethod(method, path);
    }

    /** The multipart part of this name, or null. */
    Multipart.Part part(String name) {
        return Multipart.parse(header("Content-Type"), body).get(name);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<String, String>();
        if (raw == null || raw.length() == 0) return out;
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
