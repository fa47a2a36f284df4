// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Meetings of the caller's company: /meeting/ (GET, ?status=, POST, DELETE), /meeting/status/,
 * /meeting/participant/ (GET, POST), /meeting/staff/ (GET, POST, DELETE), /meeting/participant/staff/
 * (signed and not signed, with the counts), /meeting/participant/qrcode/ (by id, code or mobile) and
 * /meeting/sign/ (PUT). A new participant's sign-in code is written to the log as the SMS it stands in for
 * (and is StubServer.lastCode of the mobile).
 */
final class MeetingHandler extends BaseHandler {
    private static final List<Integer> STATES = Arrays.asList(0, 1, 2, -1);
    private static final String[] STATE_NAMES = {"未开始", "进行中", "已结束"};

    MeetingHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        Store.User me = user(r);
        if (r.path.equals("/meeting/")) {
            if (r.method.equals("POST")) return newMeeting(me, r.json());
            if (r.method.equals("DELETE")) return deleteMeeting(me, r.json());
            r.requireMethod("GET");
            return listMeetings(me, r);
        } else if (r.path.equals("/meeting/status/")) {
            r.requireMethod("POST");
            return setStatus(me, r.json());
        } else if (r.path.equals("/meeting/participant/")) {
            if (r.method.equals("POST")) return newParticipant(me, r.json());
            r.requireMethod("GET");
            JsonArray data = new JsonArray();
            for (Store.Participant p : participantsOf(meeting(me, r.param("meetingid")))) data.add(item(p));
            return Json.ok("获取成功", data);
        } else if (r.path.equals("/meeting/staff/")) {
            if (r.method.equals("POST")) return setStaff(me, r.json());
            if (r.method.equals("DELETE")) return deleteStaff(me, r.json());
            r.requireMethod("GET");
            JsonArray data = new JsonArray();
            for (String id : meeting(me, r.param("meetingid")).staff) {
                JsonObject o = new JsonObject();
                o.addProperty("staffID", Integer.parseInt(id));
                data.add(o);
            }
            return Json.ok("获取成功", data);
        } else if (r.path.equals("/meeting/participant/staff/")) {
            r.requireMethod("GET");
            return signOverview(meeting(me, r.param("meetingid")));
        } else if (r.path.equals("/meeting/participant/qrcode/")) {
            r.requireMethod("GET");
            return Json.ok("获取成功", lookUp(me, r));
        } else if (r.path.equals("/meeting/sign/")) {
            r.requireMethod("PUT");
            return sign(me, r.json());
        }
        throw Refusal.notFound(r.path);
    }

    private JsonObject listMeetings(Store.User me, Req r) {
        String status = r.param("status");
        JsonArray data = new JsonArray();
        for (int i = store.meetings.size() - 1; i >= 0; i--) {
            Store.Meeting m = store.meetings.get(i);
            if (!m.companyId.equals(me.companyId)) continue;
            if (status.length() > 0 && !status.equals(String.valueOf(m.status))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("datestart", m.datestart);
            o.addProperty("dateend", m.dateend);
            o.addProperty("addtime", m.addtime);
            o.addProperty("content", m.content);
            o.addProperty("linkman", m.linkman);
            o.addProperty("linkmobile", m.linkmobile);
            o.addProperty("linkphone", m.linkphone);
            o.addProperty("address", m.address);
            o.addProperty("status", m.status);
            data.add(o);
        }
        return Json.ok("获取成功", data);
    }

    private JsonObject newMeeting(Store.User me, JsonObject in) {
        Store.Meeting m = new Store.Meeting();
        m.name = Json.str(in, "name");
        m.address = Json.str(in, "address");
        m.datestart = Json.str(in, "datestart");
        m.dateend = Json.str(in, "dateend");
        m.linkman = Json.str(in, "linkman");
        Refusal.check(!Json.blank(m.name), "会议标题不能为空");
        Refusal.check(!Json.blank(m.address), "会议所在地不能为空");
        Refusal.check(!Json.blank(m.linkman), "联系人不能为空");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setLenient(false);
        try {
            Refusal.check(!f.parse(m.dateend).before(f.parse(m.datestart)), "结束时间不能早于开始时间");
        } catch (ParseException e) {
            throw new Refusal(2, "时间格式有误");
        }
        m.id = (int) store.nextId();
        m.companyId = me.companyId;
        m.content = Json.str(in, "content");
        m.linkphone = Json.str(in, "linkphone");
        m.linkmobile = Json.str(in, "linkmobile");
        m.addtime = Json.now();
        store.meetings.add(m);
        return Json.ok("会议\"" + m.name + "\"创建成功", null);
    }

    private JsonObject deleteMeeting(Store.User me, JsonObject in) {
        Store.Meeting m = meeting(me, Json.str(in, "id"));
        store.meetings.remove(m);
        store.participants.removeAll(participantsOf(m));
        return Json.ok("会议\"" + m.name + "\"已删除", null);
    }

    private JsonObject setStatus(Store.User me, JsonObject in) {
        Store.Meeting m = meeting(me, Json.str(in, "meetingid"));
        int status = (int) Json.num(in, "statusid");
        Refusal.check(STATES.contains(status) && Json.str(in, "statusid").length() > 0, "会议状态有误");
        m.status = status;
        return Json.ok("会议状态已设为" + (status < 0 ? "已取消" : STATE_NAMES[status]), null);
    }

    private JsonObject newParticipant(Store.User me, JsonObject in) {
        Store.Meeting m = meeting(me, Json.str(in, "meetingid"));
        Store.Participant p = new Store.Participant();
        p.name = Json.str(in, "name");
        p.mobile = Json.str(in, "mobile");
        Refusal.check(!Json.blank(p.name), "姓名不能为空");
        Store.checkMobile(p.mobile);
        for (Store.Participant q : participantsOf(m)) {
            Refusal.check(!q.mobile.equals(p.mobile), "手机号" + p.mobile + "已是本会议的与会人员");
        }
        p.id = (int) store.nextId();
        p.meetingId = m.id;
        p.opuserId = me.id;
        p.sex = Json.str(in, "sex");
        p.email = Json.str(in, "email");
        p.cname = Json.str(in, "cname");
        p.caddr = Json.str(in, "caddr");
        p.position = Json.str(in, "position");
        p.remark = Json.str(in, "remark");
        p.optime = Json.now();
        p.arrtime = "";
        do {
            p.code = String.format("%08d", store.random.nextInt(100000000));
        } while (byCode(p.code) != null);
        store.participants.add(p);
        store.lastCodes.put(p.mobile, p.code);
        System.out.println("[backend stand-in] SMS to " + p.mobile + ": 您参加的会议\"" + m.name + "\"的签到码是" + p.code);
        return Json.ok("新建会议人员成功", null);
    }

    private JsonObject setStaff(Store.User me, JsonObject in) {
        Store.Meeting m = meeting(me, Json.str(in, "meetingid"));
        List<String> ids = Json.strList(in, "staffsid");
        Refusal.check(!ids.isEmpty(), "请先添加会务人员");
        for (String id : ids) {
            Store.User u = store.userById(id);
            Refusal.check(u != null && u.companyId.equals(me.companyId), "没有这个同事: " + id);
        }
        m.staff.clear();
        for (String id : ids) {
            if (!m.staff.contains(id)) m.staff.add(id);
        }
        return Json.ok("会务人员已保存（" + m.staff.size() + "人）", null);
    }

    private JsonObject deleteStaff(Store.User me, JsonObject in) {
        Store.Meeting m = meeting(me, Json.str(in, "meetingid"));
        List<String> ids = Json.strList(in, "ids");
        Refusal.check(m.staff.containsAll(ids) && !ids.isEmpty(), "该同事不是本会议的会务人员");
        m.staff.removeAll(ids);
        return Json.ok("已移除会务人员", null);
    }

    /** data0: signed in, data1: not yet; pcount, arrival, noarrival and percent (whole percent) at the top. */
    private JsonObject signOverview(Store.Meeting m) {
        JsonArray signed = new JsonArray();
        JsonArray notSigned = new JsonArray();
        for (Store.Participant p : participantsOf(m)) (p.arrtime.length() > 0 ? signed : notSigned).add(item(p));
        int count = signed.size() + notSigned.size();
        JsonObject o = Json.ok("获取成功", null);
        o.add("data0", signed);
        o.add("data1", notSigned);
        o.addProperty("pcount", count);
        o.addProperty("arrival", signed.size());
        o.addProperty("noarrival", notSigned.size());
        o.addProperty("percent", count == 0 ? 0 : Math.round(signed.size() * 100f / count));
        return o;
    }

    /** ?id= (with meetingid), or ?qrcode= a sign-in code or mobile, within meetingid when given. */
    private JsonObject lookUp(Store.User me, Req r) {
        Store.Participant found = null;
        String meetingid = r.param("meetingid");
        if (r.query.containsKey("id")) {
            for (Store.Participant p : participantsOf(meeting(me, meetingid))) {
                if (String.valueOf(p.id).equals(r.param("id"))) found = p;
            }
        } else {
            String code = r.param("qrcode");
            for (Store.Participant p : store.participants) {
                Store.Meeting m = meetingOf(p);
                if (m == null || !m.companyId.equals(me.companyId)) continue;
                if (meetingid.length() > 0 && !meetingid.equals(String.valueOf(m.id))) continue;
                if (code.equals(p.code) || code.equals(p.mobile)) found = p;
            }
        }
        Refusal.check(found != null, "没有找到该与会人员");
        JsonObject o = new JsonObject();
        o.addProperty("id", found.id);
        o.addProperty("name", found.name);
        o.addProperty("cname", found.cname);
        o.addProperty("mobile", found.mobile);
        o.addProperty("remark", found.remark);
        o.addProperty("status", found.arrtime.length() > 0 ? 1 : 0);
        return o;
    }

    private JsonObject sign(Store.User me, JsonObject in) {
        Store.Meeting m = meeting(me, Json.str(in, "meetingid"));
        Store.Participant found = null;
        for (Store.Participant p : participantsOf(m)) {
            if (String.valueOf(p.id).equals(Json.str(in, "id"))) found = p;
        }
        Refusal.check(found != null, "该人员不是本会议的与会人员");
        boolean signIn = Json.num(in, "status") == 1;
        Refusal.check(signIn != found.arrtime.length() > 0, signIn ? found.name + "已签到" : found.name + "尚未签到");
        found.arrtime = signIn ? Json.now() : "";
        return Json.ok(signIn ? found.name + "签到成功" : "已取消" + found.name + "的签到", null);
    }

    /** The caller's company's meeting of this id, or a refusal. */
    private Store.Meeting meeting(Store.User me, String id) {
        for (Store.Meeting m : store.meetings) {
            if (String.valueOf(m.id).equals(id) && m.companyId.equals(me.companyId)) return m;
        }
        throw new Refusal(2, "会议不存在");
    }

    private Store.Meeting meetingOf(Store.Participant p) {
        for (Store.Meeting m : store.meetings) {
            if (m.id == p.meetingId) return m;
        }
        return null;
    }

    private List<Store.Participant> participantsOf(Store.Meeting m) {
        List<Store.Participant> out = new ArrayList<Store.Participant>();
        for (Store.Participant p : store.participants) {
            if (p.meetingId == m.id) out.add(p);
        }
        return out;
    }

    private Store.Participant byCode(String code) {
        for (Store.Participant p : store.participants) {
            if (p.code.equals(code)) return p;
        }
        return null;
    }

    /** A participant as the lists read it; ptuser is the colleague with that mobile, else 0. */
    private JsonObject item(Store.Participant p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("optime", p.optime);
        o.addProperty("caddr", p.caddr);
        o.addProperty("mobile", p.mobile);
        o.addProperty("sex", p.sex);
        o.addProperty("email", p.email);
        o.addProperty("cname", p.cname);
        o.addProperty("position", p.position);
        o.addProperty("arrtime", p.arrtime);
        o.addProperty("remark", p.remark);
        o.addProperty("opuserID", Integer.parseInt(p.opuserId));
        o.addProperty("meetingID", p.meetingId);
        int ptuser = 0;
        Store.Meeting m = meetingOf(p);
        for (Store.User u : store.usersByMobile(p.mobile)) {
            if (m != null && u.companyId.equals(m.companyId)) ptuser = Integer.parseInt(u.id);
        }
        o.addProperty("ptuser", ptuser);
        return o;
    }
}
