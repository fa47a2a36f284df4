// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book: POST /address_register_check/ answers which of the sent numbers belong to
 * users, POST /upload_address/ keeps the user's book, GET /get_upload_address_num/ tells how many
 * entries of it are kept (top-level "num").
 */
final class AddressHandler extends BaseHandler {
    AddressHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Store.User me = user(r);
        switch (r.path) {
            case "/address_register_check/": {
                r.requireMethod("POST");
                JsonArray data = new JsonArray();
                for (String[] entry : book(r)) {
                    List<Store.User> users = store.usersByMobile(entry[0]);
                    if (users.isEmpty()) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("mobileno", entry[0]);
                    item.addProperty("userid", users.get(0).id);
                    data.add(item);
                }
                return Json.ok("查询成功", data);
            }
            case "/upload_address/": {
                r.requireMethod("POST");
                List<String[]> book = book(r);
                Refusal.check(!book.isEmpty(), "通讯录为空");
                store.addressBooks.put(me.id, book);
                return Json.ok("上传成功", null);
            }
            case "/get_upload_address_num/": {
                r.requireMethod("GET");
                List<String[]> book = store.addressBooks.get(me.id);
                JsonObject reply = Json.ok("查询成功", null);
                reply.addProperty("num", book == null ? 0 : book.size());
                return reply;
            }
            default:
                throw Refusal.notFound(r.path);
        }
    }

    /** The {data:[{mobileno, username}]} of the request as {mobile, name} entries, in the order sent. */
    private static List<String[]> book(Req r) {
        List<String[]> out = new ArrayList<String[]>();
        JsonElement data = r.json().get("data");
        Refusal.check(data != null && data.isJsonArray(), "缺少通讯录");
        for (JsonElement item : data.getAsJsonArray()) {
            if (!item.isJsonObject()) continue;
            String mobile = Json.str(item.getAsJsonObject(), "mobileno");
            if (!Json.blank(mobile)) out.add(new String[]{mobile, Json.str(item.getAsJsonObject(), "username")});
        }
        return out;
    }
}
