// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The modules of a company's home grid (Store.modulesOf): GET /modules/ (the caller's home grid), GET
 * /modules/all/ (data0 built in, data1 web pages); admins change them: PUT /modules/visible/, POST, PUT and DELETE /modules/ (web pages
 * only). POST and PUT /modules/ answer with the caller's home grid in data, as GET /modules/ would.
 */
final class ModuleHandler extends BaseHandler {
    /** The role ids a web page may be for (R.array.my_role_type: 超级管理员, 管理员, 员工). */
    private static final List<String> ROLES = Arrays.asList("1", "2", "3");

    ModuleHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Store.User me = user(r);
        if (r.path.equals("/modules/all/")) {
            r.requireMethod("GET");
            return all(me);
        }
        if (!r.path.equals("/modules/") && !r.path.equals("/modules/visible/")) throw Refusal.notFound(r.path);
        if (r.method.equals("GET")) {
            if (!r.path.equals("/modules/")) throw Refusal.badMethod(r.method, r.path);
            return Json.ok("获取成功", homeModules(me));
        }
        Refusal.check(CustomerHandler.isAdmin(me), "只有管理员可以设置模块");
        JsonObject in = r.json();
        if (r.path.equals("/modules/visible/")) {
            r.requireMethod("PUT");
            Store.Module m = module(me, in, false);
            int visible = (int) Json.num(in, "isvisible");
            Refusal.check(visible == 0 || visible == 1, "isvisible应为0或1");
            m.isvisible = visible;
            return Json.ok(visible == 1 ? "已显示" : "已隐藏", null);
        }
        if (r.method.equals("DELETE")) {
            store.modulesOf(me.companyId).remove(module(me, in, true));
            return Json.ok("删除成功", null);
        }
        Store.Module m;
        if (r.method.equals("POST")) {
            m = new Store.Module();
            m.apptype = 1;
            m.isvisible = 1;
        } else {
            r.requireMethod("PUT");
            m = module(me, in, true);
        }
        String title = Json.str(in, "title");
        String weburl = Json.str(in, "weburl");
        String myrole = Json.str(in, "myrole");
        Refusal.check(!Json.blank(title), "请填写模块名称");
        Refusal.check(!Json.blank(weburl), "请填写模块地址");
        Refusal.check(ROLES.contains(myrole), "请选择操作员");
        m.title = title;
        m.weburl = weburl;
        m.myrole = myrole;
        m.picurl = Json.str(in, "picurl");
        if (m.id == 0) {
            m.id = (int) store.nextId();
            store.modulesOf(me.companyId).add(m);
        }
        return Json.ok(r.method.equals("POST") ? "新建模块成功" : "修改模块成功", homeModules(me));
    }

    /** The company's module of the request's id (a web page when webOnly); else refused. */
    private Store.Module module(Store.User me, JsonObject in, boolean webOnly) {
        String id = Json.str(in, "id");
        for (Store.Module m : store.modulesOf(me.companyId)) {
            if (String.valueOf(m.id).equals(id)) {
                Refusal.check(!webOnly || m.apptype != 0, "内置模块不能修改或删除");
                return m;
            }
        }
        throw new Refusal(2, "模块不存在");
    }

    private JsonObject all(Store.User me) {
        JsonArray data0 = new JsonArray();
        JsonArray data1 = new JsonArray();
        for (Store.Module m : store.modulesOf(me.companyId)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("sysCompanyID", Integer.parseInt(me.companyId));
            o.addProperty("apptype", m.apptype);
            o.addProperty("title", m.title);
            o.addProperty("weburl", m.weburl);
            o.addProperty("myrole", m.myrole);
            o.addProperty("isvisible", m.isvisible);
            if (m.apptype == 0) {
                data0.add(o);
            } else {
                o.addProperty("picurl", m.picurl);
                data1.add(o);
            }
        }
        JsonObject reply = Json.ok("获取成功", null);
        reply.add("data0", data0);
        reply.add("data1", data1);
        return reply;
    }

    /** The home grid of the user: the shown modules, web pages only for their role and those above it. */
    JsonArray homeModules(Store.User me) {
        JsonArray data = new JsonArray();
        for (Store.Module m : store.modulesOf(me.companyId)) {
            if (m.isvisible != 1 || m.apptype != 0 && !forRole(me.role, m.myrole)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("apptype", String.valueOf(m.apptype));
            o.addProperty("title", m.title);
            o.addProperty("weburl", m.weburl);
            o.addProperty("picurl", m.picurl);
            o.addProperty("islock", m.locked ? "1" : "0");
            data.add(o);
        }
        return data;
    }

    private static boolean forRole(String userRole, String moduleRole) {
        try {
            return Integer.parseInt(userRole) <= Integer.parseInt(moduleRole);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
