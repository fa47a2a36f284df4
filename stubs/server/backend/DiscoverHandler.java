// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The entries of a company's discover tab: GET /discover/ lists them, POST /discover/ adds one, PUT /discover/ changes
 * one (the reply's data is the entry), an admin's DELETE /discover/ removes one.
 */
final class DiscoverHandler extends BaseHandler {
    DiscoverHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        if (!r.path.equals("/discover/")) throw Refusal.notFound(r.path);
        Store.User me = user(r);
        if (r.method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (Store.Discover x : store.discover) {
                if (x.companyId.equals(me.companyId)) list.add(entry(x));
            }
            return Json.ok("获取成功", list);
        }
        JsonObject in = r.json();
        Store.Discover d = null;
        if (r.method.equals("PUT") || r.method.equals("DELETE")) {
            String id = Json.str(in, "id");
            for (Store.Discover x : store.discover) {
                if (String.valueOf(x.id).equals(id) && x.companyId.equals(me.companyId)) d = x;
            }
            Refusal.check(d != null, "条目不存在");
            if (r.method.equals("DELETE")) {
                Refusal.check(CustomerHandler.isAdmin(me), "只有管理员可以删除");
                store.discover.remove(d);
                return Json.ok("删除成功", null);
            }
        } else {
            r.requireMethod("POST");
        }
        String title = Json.str(in, "title");
        String weburl = Json.str(in, "weburl");
        Refusal.check(!Json.blank(title), "请填写模块名称");
        Refusal.check(!Json.blank(weburl), "请填写模块地址");
        if (d == null) {
            d = new Store.Discover();
            d.id = store.nextId();
            d.companyId = me.companyId;
            store.discover.add(d);
        }
        d.title = title;
        d.weburl = weburl;
        d.picurl = Json.str(in, "picurl");
        return Json.ok(r.method.equals("POST") ? "添加成功" : "修改成功", entry(d));
    }

    /** An entry as the tab reads it. */
    private static JsonObject entry(Store.Discover d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(d.id));
        o.addProperty("title", d.title);
        o.addProperty("picurl", d.picurl);
        o.addProperty("weburl", d.weburl);
        o.addProperty("issplit", "0");
        return o;
    }
}
