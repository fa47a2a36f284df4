// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Envelope building and lenient reading of request fields. */
final class Json {
    private Json() {
    }

    /** {"resid":0,"resmsg":msg,"data":data}; handlers add any top-level keys the app reads. */
    static JsonObject ok(String msg, JsonElement data) {
        return envelope(0, msg, data);
    }

    static JsonObject envelope(int resid, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("resid", resid);
        o.addProperty("resmsg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** The body as a JSON object; a blank or malformed body is refused. */
    static JsonObject parseObject(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        Refusal.check(text.length() > 0, "请求内容为空");
        try {
            JsonElement e = JsonParser.parseString(text);
            Refusal.check(e.isJsonObject(), "请求格式错误");
            return e.getAsJsonObject();
        } catch (RuntimeException ex) {
            if (ex instanceof Refusal) throw ex;
            throw new Refusal(2, "请求格式错误");
        }
    }

    /** The trimmed text of a key; "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    /** A number sent as a JSON number or numeric text; 0 when absent or not numeric. */
    static double num(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s.length() == 0 ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The non-blank strings of an array key (a single string is taken as one item). */
    static List<String> strList(JsonObject o, String key) {
        List<String> out = new ArrayList<String>();
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item != null && item.isJsonPrimitive() && item.getAsString().trim().length() > 0) {
                    out.add(item.getAsString().trim());
                }
            }
        } else if (e.isJsonPrimitive() && e.getAsString().trim().length() > 0) {
            out.add(e.getAsString().trim());
        }
        return out;
    }

    static JsonArray array(List<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        return a;
    }

    static boolean blank(String s) {
        return s == null || s.trim().length() == 0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
