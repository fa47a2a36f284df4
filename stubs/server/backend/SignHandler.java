// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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
        s.id = store.nextId();
        s.companyId = me.companyId;
        s.userId = me.id;
        s.userName = me.name;
        s.content = Json.str(in, "content");
        s.gposition = Json.str(in, "gposition");
        s.lng = Json.num(in, "lng");
        s.lat = Json.num(in, "lat");
        s.picurl = Json.strList(in, "picurl");
        s.createtime = Json.now();
        store.signs.add(s);
        return Json.ok(s.atype + "成功", signItem(s));
    }

    private JsonObject listSigns(Store.User me, Req r) {
        List<Store.Sign> mine = new ArrayList<Store.Sign>();
        for (int i = store.signs.size() - 1; i >= 0; i--) {
            if (store.signs.get(i).companyId.equals(me.companyId)) mine.add(store.signs.get(i));
        }
        JsonArray data = new JsonArray();
        for (Store.Sign s : page(mine, r)) data.add(signItem(s));
        return Json.ok("获取成功", data);
    }

    private JsonObject signItem(Store.Sign s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(s.id));
        o.addProperty("userid", s.userId);
        author(o, s.userId, s.userName);
        o.addProperty("atype", s.atype);
        o.addProperty("content", s.content);
        o.addProperty("createtime", s.createtime);
        o.addProperty("uposition", s.uposition);
        o.addProperty("gposition", s.gposition);
        o.addProperty("lat", String.valueOf(s.lat));
        o.addProperty("lng", String.valueOf(s.lng));
        o.add("picurl", Json.array(s.picurl));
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
        p.id = store.nextId();
        p.companyId = me.companyId;
        p.userId = me.id;
        p.userName = me.name;
        p.content = Json.str(in, "content");
        p.gposition = Json.str(in, "gposition");
        p.lng = Json.num(in, "lng");
        p.lat = Json.num(in, "lat");
        p.picurl = Json.strList(in, "picurl");
        p.createtime = Json.now();
        store.signPoints.add(p);
        return Json.ok("签到点\"" + p.name + "\"添加成功", pointItem(p));
    }

    private JsonObject listPoints(Store.User me, Req r) {
        List<Store.SignPoint> mine = new ArrayList<Store.SignPoint>();
        for (int i = store.signPoints.size() - 1; i >= 0; i--) {
            if (store.signPoints.get(i).companyId.equals(me.companyId)) mine.add(store.signPoints.get(i));
        }
        JsonArray data = new JsonArray();
        for (Store.SignPoint p : page(mine, r)) data.add(pointItem(p));
        return Json.ok("获取成功", data);
    }

    private JsonObject pointItem(Store.SignPoint p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("userid", p.userId);
        author(o, p.userId, p.userName);
        o.addProperty("name", p.name); // the point's name (the list shows "签到点名称:" + name)
        o.addProperty("linkman", p.linkman);
        o.addProperty("mobileno", p.mobileno);
        o.addProperty("content", p.content);
        o.addProperty("createtime", p.createtime);
        o.addProperty("uposition", p.uposition);
        o.addProperty("gposition", p.gposition);
        o.addProperty("lat", String.valueOf(p.lat));
        o.addProperty("lng", String.valueOf(p.lng));
        o.add("picurl", Json.array(p.picurl));
        return o;
    }

    /** username and faceurl of the author as they are now (the name kept at writing if the user is gone). */
    private void author(JsonObject o, String userId, String nameThen) {
        Store.User u = store.userById(userId);
        o.addProperty("username", u == null ? nameThen : u.name);
        o.addProperty("faceurl", u == null ? "" : u.faceurl);
    }
}
