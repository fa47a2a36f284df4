// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts: /login/, /company/ (register a company), /experience/ (demo account), /password/ (reset
 * and change), /mobileno/ (change the number), with their verification codes.
 */
final class AccountHandler extends BaseHandler {
    private static final Pattern COMPANY_CODE = Pattern.compile("^/company/vericode/([^/]+)/$");
    private static final Pattern EXPERIENCE_CODE = Pattern.compile("^/experience/vericode/([^/]+)/$");
    private static final Pattern RESET_CODE = Pattern.compile("^/password/reset/vericode/([^/]+)/$");

    AccountHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Matcher m;
        if (r.path.equals("/login/")) {
            r.requireMethod("POST");
            return login(r.json());
        } else if ((m = COMPANY_CODE.matcher(r.path)).matches()) {
            r.requireMethod("GET");
            String mobile = m.group(1);
            Store.checkMobile(mobile);
            Refusal.check(store.usersByMobile(mobile).isEmpty(), "该手机号已注册，请直接登录");
            return sendCode("company", mobile, "1".equals(r.param("voice")));
        } else if (r.path.equals("/company/")) {
            r.requireMethod("POST");
            return register(r.json());
        } else if ((m = EXPERIENCE_CODE.matcher(r.path)).matches()) {
            r.requireMethod("GET");
            Store.checkMobile(m.group(1));
            return sendCode("experience", m.group(1), false);
        } else if (r.path.equals("/experience/")) {
            r.requireMethod("POST");
            JsonObject in = r.json();
            String mobile = Json.str(in, "mobileno");
            Store.checkMobile(mobile);
            store.checkCode("experience", mobile, Json.str(in, "vericode"));
            store.consumeCode("experience", mobile);
            return loginReply(store.demoUser, "欢迎体验");
        } else if ((m = RESET_CODE.matcher(r.path)).matches()) {
            r.requireMethod("GET");
            String mobile = m.group(1);
            Store.checkMobile(mobile);
            Refusal.check(!store.usersByMobile(mobile).isEmpty(), "该手机号未注册");
            return sendCode("reset", mobile, false);
        } else if (r.path.equals("/password/reset/")) {
            r.requireMethod("POST");
            return resetPassword(r.json());
        } else if (r.path.equals("/password/change/")) {
            r.requireMethod("POST");
            return changePassword(user(r), r.json());
        } else if (r.path.equals("/mobileno/change/vericode/")) {
            r.requireMethod("GET");
            user(r);
            String mobile = r.param("mobileno");
            Store.checkMobile(mobile);
            Refusal.check(store.usersByMobile(mobile).isEmpty(), "该手机号已被使用");
            return sendCode("mobileno", mobile, false);
        } else if (r.path.equals("/mobileno/change/")) {
            r.requireMethod("POST");
            return changeMobile(user(r), r.json());
        }
        throw Refusal.notFound(r.path);
    }

    private JsonObject sendCode(String purpose, String mobile, boolean voice) {
        store.makeCode(purpose, mobile, voice);
        return Json.ok(voice ? "语音验证码已发出，请注意接听来电" : "验证码已发送至" + mobile, null);
    }

    private JsonObject login(JsonObject in) {
        String mobile = Json.str(in, "mobileno");
        String code = Json.str(in, "code");
        Refusal.check(!Json.blank(mobile), "请输入手机号");
        List<Store.User> found = store.usersByMobile(mobile);
        Refusal.check(!found.isEmpty(), "该手机号未注册");
        Store.User u = found.get(0);
        if (found.size() > 1) {
            if (Json.blank(code)) throw new Refusal(1, "请输入企业码");
            u = null;
            for (Store.User c : found) {
                if (c.companyId.equals(code)) u = c;
            }
            if (u == null) throw new Refusal(1, "企业码错误，请重新输入");
        }
        Refusal.check(u.password.equals(Json.str(in, "password")), "密码错误");
        return loginReply(u, "登录成功");
    }

    private JsonObject register(JsonObject in) {
        String name = Json.str(in, "name");
        String linkman = Json.str(in, "linkman");
        String mobile = Json.str(in, "mobileno");
        String password = Json.str(in, "password");
        Refusal.check(!Json.blank(name), "请输入公司名称");
        Refusal.check(!Json.blank(linkman), "请输入联系人");
        Store.checkMobile(mobile);
        Refusal.check(!Json.blank(password), "请输入登录密码");
        Refusal.check(store.usersByMobile(mobile).isEmpty(), "该手机号已注册，请直接登录");
        store.checkCode("company", mobile, Json.str(in, "vericode"));
        store.consumeCode("company", mobile);
        Store.Company c = store.newCompany(name, linkman, Json.str(in, "email"), Json.str(in, "company_website"));
        c.lng = Json.num(in, "lng");
        c.lat = Json.num(in, "lat");
        Store.User admin = store.newUser(c.id, mobile, password, linkman, "1", "");
        return loginReply(admin, "企业注册成功");
    }

    private JsonObject resetPassword(JsonObject in) {
        String mobile = Json.str(in, "mobileno");
        String password = Json.str(in, "password");
        Store.checkMobile(mobile);
        List<Store.User> found = store.usersByMobile(mobile);
        Refusal.check(!found.isEmpty(), "该手机号未注册");
        Refusal.check(!Json.blank(password), "请输入新密码");
        store.checkCode("reset", mobile, Json.str(in, "vericode"));
        store.consumeCode("reset", mobile);
        for (Store.User u : found) u.password = password;
        return Json.ok("密码重置成功，请用新密码登录", null);
    }

    private JsonObject changePassword(Store.User me, JsonObject in) {
        String newPassword = Json.str(in, "newpassword");
        Refusal.check(me.password.equals(Json.str(in, "oldpassword")), "原密码错误");
        Refusal.check(!Json.blank(newPassword), "请输入新密码");
        for (Store.User u : store.usersByMobile(me.mobile)) u.password = newPassword;
        return Json.ok("密码修改成功", null);
    }

    private JsonObject changeMobile(Store.User me, JsonObject in) {
        String newMobile = Json.str(in, "newmobileno");
        Store.checkMobile(newMobile);
        Refusal.check(store.usersByMobile(newMobile).isEmpty(), "该手机号已被使用");
        store.checkCode("mobileno", newMobile, Json.str(in, "vericode"));
        store.consumeCode("mobileno", newMobile);
        for (Store.User u : store.usersByMobile(me.mobile)) {
            u.mobile = newMobile;
            store.endSessionsOf(u);
        }
        return Json.ok("手机号已改为" + newMobile + "，请重新登录", null);
    }

    /** Opens a session for u; the login keys sit at the top level (where the app reads them) and in data. */
    private JsonObject loginReply(Store.User u, String msg) {
        Store.Company c = store.companies.get(u.companyId);
        JsonObject info = new JsonObject();
        info.addProperty("userid", u.id);
        info.addProperty("register_hx_pwd", u.hxPwd);
        info.addProperty("sessionid", store.newSession(u));
        info.addProperty("myrole", u.role);
        info.addProperty("faceurl", u.faceurl);
        info.addProperty("name", u.name);
        info.addProperty("mobileno", u.mobile);
        info.addProperty("sys_company_id", u.companyId);
        info.addProperty("sys_company_name", c == null ? "" : c.name);
        info.addProperty("sys_department_name", u.department);
        info.addProperty("sex", u.sex);
        JsonObject reply = Json.ok(msg, info.deepCopy());
        for (String k : info.keySet()) reply.add(k, info.get(k));
        return reply;
    }
}
