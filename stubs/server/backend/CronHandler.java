// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Project tasks: GET /cron/?pages=&limit= (the company's, newest first) and GET /cron/?id= (its
 * remarks, newest first, under the top-level "mark"); POST /cron/ answers the new task's id under a
 * top-level "id"; POST /cron/mark/ adds a remark (加钉).
 */
final class CronHandler extends BaseHandler {
    CronHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Store.User me = user(r);
        if (r.path.equals("/cron/")) {
            if (r.method.equals("POST")) return newTask(me, r.json());
            r.requireMethod("GET");
            return r.query.containsKey("id") ? detail(me, r.param("id")) : list(me, r);
        } else if (r.path.equals("/cron/mark/")) {
            r.requireMethod("POST");
            return mark(me, r.json());
        }
        throw Refusal.notFound(r.path);
    }

    private JsonObject newTask(Store.User me, JsonObject in) {
        Store.CronTask t = new Store.CronTask();
        t.name = Json.str(in, "name");
        Refusal.check(!Json.blank(t.name), "请填写任务名称");
        t.starttime = Json.str(in, "starttime");
        t.endtime = Json.str(in, "endtime");
        Refusal.check(isTime(t.starttime) && isTime(t.endtime), "请选择开始时间和结束时间");
        Refusal.check(t.endtime.compareTo(t.starttime) >= 0, "结束时间不能早于开始时间");
        t.leaders = people(me, in, "leader");
        t.joiners = people(me, in, "joiner");
        t.id = store.nextId();
        t.companyId = me.companyId;
        t.userId = me.id;
        t.content = Json.str(in, "content");
        t.position = Json.str(in, "position");
        t.lng = Json.num(in, "lng");
        t.lat = Json.num(in, "lat");
        t.picurl = Json.strList(in, "picurl");
        t.createtime = Json.now();
        store.cronTasks.add(t);
        JsonObject reply = Json.ok("新建任务成功", item(t));
        reply.addProperty("id", String.valueOf(t.id));
        return reply;
    }

    private static boolean isTime(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setLenient(false);
        try {
            f.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** The user ids of a leader/joiner array ([{userid,…}]), each a colleague of me, once each. */
    private List<String> people(Store.User me, JsonObject in, String key) {
        List<String> ids = new ArrayList<String>();
        JsonElement e = in.get(key);
        if (e == null || !e.isJsonArray()) return ids;
        for (JsonElement p : e.getAsJsonArray()) {
            String id = p.isJsonObject() ? Json.str(p.getAsJsonObject(), "userid") : "";
            Store.User u = store.userById(id);
            Refusal.check(u != null && u.companyId.equals(me.companyId), "成员不存在: " + id);
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    private JsonObject list(Store.User me, Req r) {
        List<Store.CronTask> ours = new ArrayList<Store.CronTask>();
        for (int i = store.cronTasks.size() - 1; i >= 0; i--) {
            if (store.cronTasks.get(i).companyId.equals(me.companyId)) ours.add(store.cronTasks.get(i));
        }
        JsonArray data = new JsonArray();
        for (Store.CronTask t : page(ours, r)) data.add(item(t));
        return Json.ok("获取成功", data);
    }

    /** The company's task of this id; else refused. */
    private Store.CronTask task(Store.User me, String id) {
        for (Store.CronTask t : store.cronTasks) {
            if (String.valueOf(t.id).equals(id) && t.companyId.equals(me.companyId)) return t;
        }
        throw new Refusal(2, "任务不存在");
    }

    private JsonObject detail(Store.User me, String id) {
        Store.CronTask t = task(me, id);
        JsonObject reply = Json.ok("获取成功", item(t));
        JsonArray marks = new JsonArray();
        for (int i = t.marks.size() - 1; i >= 0; i--) {
            Store.CronMark m = t.marks.get(i);
            Store.User u = store.userById(m.userId);
            JsonObject o = new JsonObject();
            o.addProperty("createtime", m.createtime);
            o.addProperty("content", m.content);
            o.addProperty("faceurl", u == null ? "" : u.faceurl);
            o.addProperty("username", u == null ? "" : u.name);
            marks.add(o);
        }
        reply.add("mark", marks);
        return reply;
    }

    private JsonObject mark(Store.User me, JsonObject in) {
        Store.CronTask t = task(me, Json.str(in, "cronid"));
        Store.CronMark m = new Store.CronMark();
        m.content = Json.str(in, "content");
        Refusal.check(!Json.blank(m.content), "请输入要加钉的内容");
        Refusal.check(m.content.length() <= 100, "加钉的内容不要超过100字");
        m.userId = me.id;
        m.createtime = Json.now();
        t.marks.add(m);
        return Json.ok("加钉成功", null);
    }

    private JsonObject item(Store.CronTask t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(t.id));
        o.addProperty("name", t.name);
        o.addProperty("content", t.content);
        o.addProperty("starttime", t.starttime);
        o.addProperty("endtime", t.endtime);
        o.addProperty("createtime", t.createtime);
        o.addProperty("userID", t.userId);
        Store.User u = store.userById(t.userId);
        o.addProperty("username", u == null ? "" : u.name);
        o.add("picurl", Json.array(t.picurl));
        o.add("leader", people(t.leaders));
        o.add("joiner", people(t.joiners));
        return o;
    }

    private JsonArray people(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            Store.User u = store.userById(id);
            JsonObject o = new JsonObject();
            o.addProperty("userid", id);
            o.addProperty("username", u == null ? "" : u.name);
            o.addProperty("faceurl", u == null ? "" : u.faceurl);
            a.add(o);
        }
        return a;
    }
}
