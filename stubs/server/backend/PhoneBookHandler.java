// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The company's phone book: /user/ (GET the company's people, one by ?id= (the caller's own with its login keys),
 * anyone by ?mobileno=; admins POST, PUT and DELETE employees), /user/face/change/ (PUT the caller's face) and
 * /department/ (GET the company's departments). A department is made the first
 * time its name is used.
 */
final class PhoneBookHandler extends BaseHandler {

    PhoneBookHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Store.User me = user(r);
        if (r.path.equals("/department/")) {
            r.requireMethod("GET");
            JsonArray list = new JsonArray();
            for (Store.Department d : store.departments) {
                if (!d.companyId.equals(me.companyId)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(d.id));
                o.addProperty("name", d.name);
                list.add(o);
            }
            return Json.ok("获取部门成功", list);
        }
        if (r.path.equals("/user/face/change/")) {
            r.requireMethod("PUT");
            String face = Json.str(r.json(), "faceurl");
            Refusal.check(!Json.blank(face), "请上传头像");
            me.faceurl = face;
            return Json.ok("头像修改成功", null);
        }
        if (!r.path.equals("/user/")) throw Refusal.notFound(r.path);
        if (r.method.equals("GET")) {
            if (r.param("id").equals(me.id)) {
                return ownRecord(me);
            } else if (!r.param("id").isEmpty()) {
                return Json.ok("获取成功", userJson(colleague(me, r.param("id"))));
            } else if (!r.param("mobileno").isEmpty()) {
                return Json.ok("获取成功", userJson(byMobile(me, r.param("mobileno"))));
            }
            JsonArray list = new JsonArray();
            for (Store.User u : store.users) {
                if (u.companyId.equals(me.companyId)) list.add(userJson(u));
            }
            return Json.ok("获取通讯录成功", list);
        }
        Refusal.check("1".equals(me.role) || "2".equals(me.role), "没有权限");
        JsonObject in = r.json();
        if (r.method.equals("POST")) {
            check(in, me.companyId, null);
            String mobile = Json.str(in, "mobileno");
            String pwd = Json.str(in, "password");
            Store.User u = store.newUser(me.companyId, mobile, pwd.isEmpty() ? mobile.substring(7) : pwd,
                    "", "3", "");
            fill(u, in);
            return Json.ok("添加员工成功", userJson(u));
        } else if (r.method.equals("PUT")) {
            Store.User u = colleague(me, Json.str(in, "id"));
            check(in, me.companyId, u);
            fill(u, in);
            return Json.ok("编辑员工成功", userJson(u));
        } else if (r.method.equals("DELETE")) {
            Store.User u = colleague(me, Json.str(in, "id"));
            Refusal.check(u != me, "不能删除自己");
            store.users.remove(u);
            store.endSessionsOf(u);
            return Json.ok("删除员工成功", null);
        }
        throw Refusal.badMethod(r.method, r.path);
    }

    /** The caller's own record, with the keys the app keeps of its user (as the login reply has them) at the top level. */
    private JsonObject ownRecord(Store.User me) {
        Store.Company c = store.companies.get(me.companyId);
        JsonObject reply = Json.ok("获取成功", userJson(me));
        reply.addProperty("userid", me.id);
        reply.addProperty("name", me.name);
        reply.addProperty("faceurl", me.faceurl);
        reply.addProperty("mobileno", me.mobile);
        reply.addProperty("myrole", me.role);
        reply.addProperty("sys_company_id", me.companyId);
        reply.addProperty("sys_company_name", c == null ? "" : c.name);
        reply.addProperty("sys_department_name", me.department);
        reply.addProperty("sex", me.sex);
        return reply;
    }

    /** The user of this id in the caller's company. */
    private Store.User colleague(Store.User me, String id) {
        Store.User u = store.userById(id);
        Refusal.check(u != null && u.companyId.equals(me.companyId), "该用户不存在");
        return u;
    }

    /** Anyone with this mobile (a friend may be of another company), the caller's colleague first. */
    private Store.User byMobile(Store.User me, String mobile) {
        List<Store.User> found = store.usersByMobile(mobile);
        Refusal.check(!found.isEmpty(), "未搜索到该用户信息");
        for (Store.User u : found) {
            if (u.companyId.equals(me.companyId)) return u;
        }
        return found.get(0);
    }

    /** Refuses a blank name or a malformed mobile, and a mobile another of the company has. */
    private void check(JsonObject in, String companyId, Store.User self) {
        Refusal.check(!Json.blank(Json.str(in, "name")), "请输入姓名");
        String mobile = Json.str(in, "mobileno");
        Store.checkMobile(mobile);
        for (Store.User o : store.usersByMobile(mobile)) {
            Refusal.check(o == self || !o.companyId.equals(companyId), "该手机号已存在");
        }
    }

    /** Sets the employee's fields from the checked form; the department is made when its name is new. */
    private void fill(Store.User u, JsonObject in) {
        u.name = Json.str(in, "name");
        u.mobile = Json.str(in, "mobileno");
        String role = Json.str(in, "myrole");
        if (!role.isEmpty()) u.role = role;
        u.department = Json.str(in, "departname");
        u.departmentId = u.department.isEmpty() ? "" : store.department(u.companyId, u.department).id;
        u.rank = Json.str(in, "rank");
        u.jobno = Json.str(in, "jobno");
        u.email = Json.str(in, "email");
        u.remark = Json.str(in, "remark");
        u.sex = Json.str(in, "sex");
        JsonElement rights = in.get("myrights");
        if (rights != null && !rights.isJsonNull()) {
            u.myrights = rights.isJsonPrimitive() ? rights.getAsString() : rights.toString();
        }
        if (in.has("status")) u.status = Json.str(in, "status");
    }

    /** A person as the app reads them (deparidID as the app spells it; myrights as JSON text). */
    static JsonObject userJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(u.id));
        o.addProperty("name", u.name);
        o.addProperty("mobileno", u.mobile);
        o.addProperty("faceurl", u.faceurl);
        o.addProperty("deparidID", u.departmentId);
        o.addProperty("departname", u.department);
        o.addProperty("rank", u.rank);
        o.addProperty("jobno", u.jobno);
        o.addProperty("email", u.email);
        o.addProperty("remark", u.remark);
        o.addProperty("sex", u.sex);
        o.addProperty("myrole", u.role);
        o.addProperty("myrights", u.myrights);
        o.addProperty("status", u.status);
        return o;
    }
}
