// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


/**
 * The work circle, kept per company: GET /workteam/?pages=&limit=&lat=&lng= (newest first) and
 * GET /workteam/?id= (one post), POST /workteam/ (publish), DELETE /workteam/ (one's own post),
 * POST /workteam/praise/ (praise, or take the praise back), POST and DELETE /workteam/comment/.
 */
final class WorkTeamHandler extends BaseHandler {
    WorkTeamHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Store.User me = user(r);
        if (r.path.equals("/workteam/")) {
            if (r.method.equals("GET")) {
                return r.query.containsKey("id") ? Json.ok("获取成功", item(post(me, r.param("id")))) : list(me, r);
            }
            if (r.method.equals("POST")) return publish(me, r.json());
            r.requireMethod("DELETE");
            return delete(me, r.json());
        } else if (r.path.equals("/workteam/praise/")) {
            r.requireMethod("POST");
            return praise(me, r.json());
        } else if (r.path.equals("/workteam/comment/")) {
            if (r.method.equals("POST")) return comment(me, r.json());
            r.requireMethod("DELETE");
            return deleteComment(me, r.json());
        }
        throw Refusal.notFound(r.path);
    }

    private JsonObject list(Store.User me, Req r) {
        JsonArray data = new JsonArray();
        for (Store.WorkPost p : page(newestOfCompany(store.workPosts, me), r)) data.add(item(p));
        return Json.ok("获取成功", data);
    }

    private JsonObject publish(Store.User me, JsonObject in) {
        Store.WorkPost p = new Store.WorkPost();
        p.content = Json.str(in, "todaycontent");
        p.picurl = Json.strList(in, "picurl");
        Refusal.check(!Json.blank(p.content) || !p.picurl.isEmpty(), "请写点内容或添加图片");
        p.id = store.nextId();
        p.companyId = me.companyId;
        p.userId = me.id;
        p.userName = me.name;
        p.uposition = Json.str(in, "position");
        p.lng = Json.num(in, "lng");
        p.lat = Json.num(in, "lat");
        p.createtime = Json.now();
        store.workPosts.add(p);
        return Json.ok("发表成功", item(p));
    }

    private JsonObject delete(Store.User me, JsonObject in) {
        Store.WorkPost p = post(me, Json.str(in, "id"));
        Refusal.check(p.userId.equals(me.id), "只能删除自己发表的工作圈");
        store.workPosts.remove(p);
        return Json.ok("删除成功", null);
    }

    private JsonObject praise(Store.User me, JsonObject in) {
        return praise(me, post(me, Json.str(in, "workteamid")));
    }

    private JsonObject comment(Store.User me, JsonObject in) {
        return comment(me, post(me, Json.str(in, "workteamid")), in);
    }

    private JsonObject deleteComment(Store.User me, JsonObject in) {
        return deleteComment(me, post(me, Json.str(in, "workteamid")), in);
    }

    /** The post of this id in the caller's company. */
    private Store.WorkPost post(Store.User me, String id) {
        for (Store.WorkPost p : store.workPosts) {
            if (String.valueOf(p.id).equals(id) && p.companyId.equals(me.companyId)) return p;
        }
        throw new Refusal(2, "该工作圈不存在或已删除");
    }

    /** A post as the feed and the details read it: the author as userID / faceurl. */
    private JsonObject item(Store.WorkPost p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("todaycontent", p.content);
        o.addProperty("userID", p.userId);
        o.addProperty("username", name(p.userId, p.userName));
        o.addProperty("faceurl", face(p.userId));
        o.addProperty("createtime", p.createtime);
        o.add("picurl", Json.array(p.picurl));
        o.add("praise", praiseList(p));
        o.add("comment", commentList(p));
        return o;
    }
}
