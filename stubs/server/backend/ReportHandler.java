// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Daily reports and notices, kept per company: GET /report/?pages=&limit=&lat=&lng= (newest first) and
 * GET /report/?id= (one report), POST /report/ (write), DELETE /report/ (one's own), POST /report/praise/
 * (praise, or take the praise back), POST and DELETE /report/comment/; POST /publisher/ (a notice).
 */
final class ReportHandler extends BaseHandler {
    private static final List<String> NOTICE_TYPES = Arrays.asList("公告", "会议", "资料", "通知");

    ReportHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Store.User me = user(r);
        if (r.path.equals("/report/")) {
            if (r.method.equals("GET")) {
                return r.query.containsKey("id") ? Json.ok("获取成功", item(report(me, r.param("id")))) : list(me, r);
            }
            if (r.method.equals("POST")) return write(me, r.json());
            r.requireMethod("DELETE");
            return delete(me, r.json());
        } else if (r.path.equals("/report/praise/")) {
            r.requireMethod("POST");
            return praise(me, r.json());
        } else if (r.path.equals("/report/comment/")) {
            if (r.method.equals("POST")) return comment(me, r.json());
            r.requireMethod("DELETE");
            return deleteComment(me, r.json());
        } else if (r.path.equals("/publisher/")) {
            r.requireMethod("POST");
            return publish(me, r.json());
        }
        throw Refusal.notFound(r.path);
    }

    private JsonObject list(Store.User me, Req r) {
        JsonArray data = new JsonArray();
        for (Store.Report p : page(newestOfCompany(store.reports, me), r)) data.add(item(p));
        return Json.ok("获取成功", data);
    }

    private JsonObject write(Store.User me, JsonObject in) {
        Store.Report p = new Store.Report();
        p.content = Json.str(in, "todaycontent");
        p.tomorrow = Json.str(in, "tomorcontent");
        Refusal.check(!Json.blank(p.content), "请填写今日工作");
        p.picurl = Json.strList(in, "picurl");
        Refusal.check(p.picurl.size() <= 9, "最多9张图片");
        p.id = store.nextId();
        p.companyId = me.companyId;
        p.userId = me.id;
        p.userName = me.name;
        p.uposition = Json.str(in, "position");
        p.lng = Json.num(in, "lng");
        p.lat = Json.num(in, "lat");
        p.createtime = Json.now();
        store.reports.add(p);
        return Json.ok("提交成功", item(p));
    }

    private JsonObject delete(Store.User me, JsonObject in) {
        Store.Report p = report(me, Json.str(in, "id"));
        Refusal.check(p.userId.equals(me.id), "只能删除自己的日报");
        store.reports.remove(p);
        return Json.ok("删除成功", null);
    }

    private JsonObject praise(Store.User me, JsonObject in) {
        return praise(me, report(me, Json.str(in, "reportid")));
    }

    private JsonObject comment(Store.User me, JsonObject in) {
        return comment(me, report(me, Json.str(in, "reportid")), in);
    }

    private JsonObject deleteComment(Store.User me, JsonObject in) {
        return deleteComment(me, report(me, Json.str(in, "reportid")), in);
    }

    /** A notice for departments of the caller's company (none: the whole company); its pictures must be uploaded ones. */
    private JsonObject publish(Store.User me, JsonObject in) {
        Store.Notice n = new Store.Notice();
        n.atype = Json.str(in, "atype");
        Refusal.check(NOTICE_TYPES.contains(n.atype), "请选择公告类型");
        n.title = Json.str(in, "title");
        n.author = Json.str(in, "author");
        n.content = Json.str(in, "content");
        Refusal.check(!Json.blank(n.title) && !Json.blank(n.author) && !Json.blank(n.content), "请填写标题、作者和内容");
        n.picurl = uploaded(Json.str(in, "picurl"));
        n.departIds = Json.strList(in, "departids");
        for (String id : n.departIds) {
            boolean found = false;
            for (Store.Department d : store.departments) {
                found |= d.id.equals(id) && d.companyId.equals(me.companyId);
            }
            Refusal.check(found, "部门不存在");
        }
        JsonElement body = in.get("body");
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                Refusal.check(e.isJsonObject(), "子公告格式错误");
                JsonObject sub = e.getAsJsonObject();
                String[] kept = {Json.str(sub, "title"), Json.str(sub, "clickurl"), uploaded(Json.str(sub, "picurl"))};
                Refusal.check(!Json.blank(kept[0]) && !Json.blank(kept[1]), "请填写子公告名称和网址");
                n.body.add(kept);
            }
        }
        Refusal.check(n.body.size() <= 5, "最多5个子公告");
        n.id = store.nextId();
        n.companyId = me.companyId;
        n.userId = me.id;
        n.createtime = Json.now();
        store.notices.add(n);
        return Json.ok("已发布给" + (n.departIds.isEmpty() ? "全公司" : n.departIds.size() + "个部门"), null);
    }

    /** "" or the address of a file uploaded here; anything else is refused. */
    private String uploaded(String url) {
        String files = server.baseUrl() + "/files/";
        Refusal.check(url.isEmpty() || url.startsWith(files) && store.files.containsKey(url.substring(files.length())),
                "图片未上传");
        return url;
    }

    /** The report of this id in the caller's company. */
    private Store.Report report(Store.User me, String id) {
        for (Store.Report p : store.reports) {
            if (String.valueOf(p.id).equals(id) && p.companyId.equals(me.companyId)) return p;
        }
        throw new Refusal(2, "该日报不存在或已删除");
    }

    /** A report as the list and the details read it: the author as userID / faceurl. */
    private JsonObject item(Store.Report p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("todaycontent", p.content);
        o.addProperty("tomorcontent", p.tomorrow);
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
