// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Check-in: POST /sign/ and GET /sign/?pages=&limit=&lat=&lng=, POST /signpoint/ and
 * GET /signpoint/?pages=&limit=&lat=&lng=. Kept per company, listed newest first.
 */
final class SignHandler extends BaseHandler {
    private static final List<String> TYPES = Arrays.asList("签到", "签退", "打点");

    SignHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        if (r.path.equals("/sign/")) {
            Store.User me = user(r);
            if (r.method.equals("POST")) return newSign(me, r.json());
            r.requireMethod("GET");
            return listSigns(me, r);
        } else if (r.path.equals("/signpoint/")) {
            Store.User me = user(r);
            if (r.method.equals("POST")) return newPoint(me, r.json());
            r.requireMethod("GET");
            return listPoints(me, r);
        }
        throw Refusal.notFound(r.path);
    }

    private JsonObject newSign(Store.User me, JsonObject in) {
        Store.Sign s = new Store.Sign();
        s.atype = Json.str(in, "atype");
        s.uposition = Json.str(in, "uposition");
        Refusal.check(TYPES.contains(s.atype), "请选择签到类型");
        Refusal.check(!Json.blank(s.uposition), "请填写当前位置");
        fill(s, me, in);
        store.signs.add(s);
        return Json.ok(s.atype + "成功", signItem(s));
    }

    private JsonObject listSigns(Store.User me, Req r) {
        JsonArray data = new JsonArray();
        for (Store.Sign s : page(newestOfCompany(store.signs, me), r)) data.add(signItem(s));
        return Json.ok("获取成功", data);
    }

    private JsonObject signItem(Store.Sign s) {
        JsonObject o = item(s);
        o.addProperty("atype", s.atype);
        return o;
    }

    private JsonObject newPoint(Store.User me, JsonObject in) {
        Store.SignPoint p = new Store.SignPoint();
        p.name = Json.str(in, "name");
        p.linkman = Json.str(in, "linkman");
        p.mobileno = Json.str(in, "mobileno");
        p.uposition = Json.str(in, "uposition");
        Refusal.check(!Json.blank(p.name), "请输入签到点名称");
        Refusal.check(!Json.blank(p.uposition), "请输入签到点地址");
        Refusal.check(!Json.blank(p.linkman), "请输入联系人");
        Refusal.check(!Json.blank(p.mobileno), "请输入联系电话");
        fill(p, me, in);
        store.signPoints.add(p);
        return Json.ok("签到点\"" + p.name + "\"添加成功", pointItem(p));
    }

    private JsonObject listPoints(Store.User me, Req r) {
        JsonArray data = new JsonArray();
        for (Store.SignPoint p : page(newestOfCompany(store.signPoints, me), r)) data.add(pointItem(p));
        return Json.ok("获取成功", data);
    }

    private JsonObject pointItem(Store.SignPoint p) {
        JsonObject o = item(p);
        o.addProperty("name", p.name); // the point's name (the list shows "签到点名称:" + name)
        o.addProperty("linkman", p.linkman);
        o.addProperty("mobileno", p.mobileno);
        return o;
    }

    /** The rest of a new record: its id, its author, the note, position and pictures, the time now. */
    private void fill(Store.Placed x, Store.User me, JsonObject in) {
        x.id = store.nextId();
        x.companyId = me.companyId;
        x.userId = me.id;
        x.userName = me.name;
        x.content = Json.str(in, "content");
        x.gposition = Json.str(in, "gposition");
        x.lng = Json.num(in, "lng");
        x.lat = Json.num(in, "lat");
        x.picurl = Json.strList(in, "picurl");
        x.createtime = Json.now();
    }

    /** The keys both lists read; username and faceurl of the author as they are now (the name kept at writing if the user is gone). */
    private JsonObject item(Store.Placed x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(x.id));
        o.addProperty("userid", x.userId);
        Store.User u = store.userById(x.userId);
        o.addProperty("username", u == null ? x.userName : u.name);
        o.addProperty("faceurl", u == null ? "" : u.faceurl);
        o.addProperty("content", x.content);
        o.addProperty("createtime", x.createtime);
        o.addProperty("uposition", x.uposition);
        o.addProperty("gposition", x.gposition);
        o.addProperty("lat", String.valueOf(x.lat));
        o.addProperty("lng", String.valueOf(x.lng));
        o.add("picurl", Json.array(x.picurl));
        return o;
    }
}
