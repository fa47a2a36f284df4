// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** POST /feedback/: keeps the JSON body the app sends (whatever its keys); an empty one is refused. */
final class FeedbackHandler extends BaseHandler {
    FeedbackHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        if (!r.path.equals("/feedback/")) throw Refusal.notFound(r.path);
        r.requireMethod("POST");
        Store.User me = user(r);
        JsonObject in = r.json();
        boolean any = false;
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String v = Json.str(in, e.getKey());
            if (!Json.blank(v) && !v.equals("[]") && !v.equals("{}")) any = true;
        }
        Refusal.check(any, "请填写反馈内容");
        Store.Feedback f = new Store.Feedback();
        f.id = store.nextId();
        f.companyId = me.companyId;
        f.userId = me.id;
        f.body = in.toString();
        f.createtime = Json.now();
        store.feedback.add(f);
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(f.id));
        data.addProperty("createtime", f.createtime);
        return Json.ok("感谢您的反馈", data);
    }
}
