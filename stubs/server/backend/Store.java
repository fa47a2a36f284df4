// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * All data of the stand-in, in memory. Not thread-safe by itself: every handler works on it inside
 * synchronized (store), see BaseHandler.
 */
final class Store {
    static final class Company {
        String id, name, linkman, email, website;
        double lng, lat;
    }

    static final class User {
        String id, companyId, mobile, password, name, role, faceurl, hxPwd, department;
        // the phone book's fields: department id ("" = none), myrights as JSON text, status "1" on the job / "0" left
        String departmentId = "", rank = "", email = "", jobno = "", remark = "", sex = "", myrights = "{}", status = "1";
    }

    /** A department of a company, made the first time its name is used. */
    static final class Department {
        String id, companyId, name;
    }

    /** A sign on / off / mark (atype 签到, 签退, 打点). */
    /** What a sign and a sign point both keep: who wrote it, where, the note and the pictures. */
    static class Placed {
        long id;
        String companyId, userId, userName, content, uposition, gposition, createtime;
        double lng, lat;
        List<String> picurl;
    }

    static final class Sign extends Placed {
        String atype;
    }

    static final class SignPoint extends Placed {
        String name, linkman, mobileno;
    }

    /** What a post and a report both have: the ids of who praised it, in that order, and its comments. */
    static class Answered extends Placed {
        final List<String> praisers = new ArrayList<String>();
        final List<Comment> comments = new ArrayList<Comment>();
    }

    /** A post of the work circle (content its text, uposition the place sent), its praise and comments. */
    static final class WorkPost extends Answered {
    }

    /** A comment; replyId is the user it answers, "0" when it answers nobody. */
    static final class Comment {
        long id;
        String userId, userName, replyId, content;
    }

    static final class Feedback {
        long id;
        String companyId, userId, body, createtime;
    }

    static final class Ad {
        String file, content; // images at /files/<file>_small.png and _big.png, page at /files/<file>.html
    }

    /** A work order or vehicle notice one user forwarded to another (POST /repeat_bill/). */
    static final class ForwardedBill {
        String fromUserId, toUserId, billType, billno, createtime;
    }

    /** A meeting of a company: status 0 not started, 1 started, 2 ended, -1 cancelled; staff are user ids. */
    static final class Meeting {
        int id, status;
        String companyId, name, address, datestart, dateend, addtime, content, linkman, linkphone, linkmobile;
        final List<String> staff = new ArrayList<String>();
    }

    /** A participant of a meeting, with the sign-in code sent to them; arrtime "" until signed in. */
    static final class Participant {
        int id, meetingId;
        String opuserId, name, sex, mobile, email, cname, caddr, position, remark, optime, arrtime, code;
    }

    static final class StoredFile {
        final byte[] data;
        final String type;

        StoredFile(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    /** A customer of a company; atype is one of CustomerHandler's type names. */
    static final class Customer {
        long id;
        String companyId, userId, userName, name, address, mobileno, leader, atype, content, area;
        double lng, lat;
        List<String> picurl;
    }

    /** A visit to a customer, with the ids of those who praised it and its comments. */
    static final class Visit extends Placed {
        long customerId;
        String reason;
        final List<String> praise = new ArrayList<String>();
        final List<VisitComment> comments = new ArrayList<VisitComment>();
    }

    /** replyId "0" when the comment answers nobody. */
    static final class VisitComment {
        long id;
        String userId, replyId, comment;
    }

    /** A module of a company's home grid: built in (apptype 0, weburl its type code) or a web page (apptype 1) for myrole and up. */
    static final class Module {
        int id, apptype, isvisible;
        String title, weburl, picurl, myrole;
        /** Not bought by the company: shown on the grid with islock "1". */
        boolean locked;
    }

    /** An entry of a company's discover tab. */
    static final class Discover {
        long id;
        String companyId, title, picurl, weburl;
    }

    /** A project task of a company: leaders and joiners are user ids; its remarks (加钉) in the order made. */
    static final class CronTask {
        long id;
        String companyId, userId, name, content, starttime, endtime, createtime, position;
        double lng, lat;
        List<String> leaders, joiners, picurl;
        final List<CronMark> marks = new ArrayList<CronMark>();
    }

    static final class CronMark {
        String userId, content, createtime;
    }

    /** A daily report (content today's work, tomorrow the plan), with the ids of who praised it and its comments. */
    static final class Report extends Answered {
        String tomorrow;
    }

    /** A notice for some departments of a company (none: all of it); body holds its sub-notices {title, clickurl, picurl}. */
    static final class Notice {
        long id;
        String companyId, userId, atype, author, title, content, picurl, createtime;
        List<String> departIds;
        final List<String[]> body = new ArrayList<String[]>();
    }

    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    static final String DEMO_COMPANY_ID = "10000";

    final SecureRandom random = new SecureRandom();
    final Map<String, Company> companies = new LinkedHashMap<String, Company>();
    final List<User> users = new ArrayList<User>();
    final List<Department> departments = new ArrayList<Department>();
    final Map<String, String> sessions = new HashMap<String, String>(); // sessionid -> user id
    final Map<String, String> codes = new HashMap<String, String>();    // purpose|mobile -> unused code
    final Map<String, String> lastCodes = new HashMap<String, String>(); // mobile -> last code made
    final List<Sign> signs = new ArrayList<Sign>();
    final List<SignPoint> signPoints = new ArrayList<SignPoint>();
    final List<WorkPost> workPosts = new ArrayList<WorkPost>();
    final List<Feedback> feedback = new ArrayList<Feedback>();
    final List<Ad> ads = new ArrayList<Ad>();
    final List<ForwardedBill> forwardedBills = new ArrayList<ForwardedBill>();
    final List<Meeting> meetings = new ArrayList<Meeting>();
    final List<Participant> participants = new ArrayList<Participant>();
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>(); // name under /files/
    final Map<String, List<String[]>> addressBooks = new HashMap<String, List<String[]>>(); // user id -> {mobile, name}s uploaded
    final User demoUser;
    private long nextId = 1;
    private int nextCompany = Integer.parseInt(DEMO_COMPANY_ID);
    private int nextUser = 1000;
    final List<Customer> customers = new ArrayList<Customer>();
    final List<Visit> visits = new ArrayList<Visit>();
    final Map<String, List<Module>> modules = new HashMap<String, List<Module>>(); // company id -> its modules
    final List<Discover> discover = new ArrayList<Discover>();
    final List<CronTask> cronTasks = new ArrayList<CronTask>();
    final List<Report> reports = new ArrayList<Report>();
    final List<Notice> notices = new ArrayList<Notice>();

    Store() {
        Company demo = newCompany("演示企业", "演示用户", "", "");
        demoUser = newUser(demo.id, "13000000000", UUID.randomUUID().toString(), "演示用户", "1", "演示部门");
    }

    long nextId() {
        return nextId++;
    }

    /** The type codes of the app's built-in modules and their titles; a company starts with all of them shown, none bought. */
    static final String[][] BUILT_IN_MODULES = {
            {"type_rwgl", "日程管理"}, {"type_ccgl", "出差管理"}, {"type_qdgl", "签到管理"}, {"type_qjgl", "请假管理"},
            {"type_jxsgl", "经销商管理"}, {"type_khgl", "客户管理"}, {"type_wdgl", "网点管理"}, {"type_bfgl", "拜访管理"},
            {"type_rbgl", "日报管理"}, {"type_fygl", "费用管理"}, {"type_fbgg", "公告信息"}, {"type_rw", "项目任务"},
            {"type_hygl", "会议管理"}};

    /** The company's modules, built in first; made on the first look. */
    List<Module> modulesOf(String companyId) {
        List<Module> list = modules.get(companyId);
        if (list == null) {
            list = new ArrayList<Module>();
            for (String[] b : BUILT_IN_MODULES) {
                Module m = new Module();
                m.id = (int) nextId();
                m.apptype = 0;
                m.isvisible = 1;
                m.weburl = b[0];
                m.title = b[1];
                m.picurl = "";
                m.myrole = "";
                m.locked = true;
                list.add(m);
            }
            modules.put(companyId, list);
        }
        return list;
    }

    Company newCompany(String name, String linkman, String email, String website) {
        Company c = new Company();
        c.id = String.valueOf(nextCompany++);
        c.name = name;
        c.linkman = linkman;
        c.email = email;
        c.website = website;
        companies.put(c.id, c);
        return c;
    }

    User newUser(String companyId, String mobile, String password, String name, String role, String department) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.companyId = companyId;
        u.mobile = mobile;
        u.password = password;
        u.name = name;
        u.role = role;
        u.faceurl = "";
        u.department = department;
        if (!Json.blank(department)) u.departmentId = department(companyId, department).id;
        u.hxPwd = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        users.add(u);
        return u;
    }

    /** The company's department of this name, made when there is none yet. */
    Department department(String companyId, String name) {
        for (Department d : departments) {
            if (d.companyId.equals(companyId) && d.name.equals(name)) return d;
        }
        Department d = new Department();
        d.id = String.valueOf(nextId());
        d.companyId = companyId;
        d.name = name;
        departments.add(d);
        return d;
    }

    List<User> usersByMobile(String mobile) {
        List<User> out = new ArrayList<User>();
        for (User u : users) {
            if (u.mobile.equals(mobile)) out.add(u);
        }
        return out;
    }

    User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    String newSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.id);
        return sid;
    }

    /** The user of a session id, or null. */
    User sessionUser(String sid) {
        String id = sid == null ? null : sessions.get(sid.trim());
        return id == null ? null : userById(id);
    }

    void endSessionsOf(User u) {
        for (Iterator<String> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(u.id)) it.remove();
        }
    }

    /** Makes a random 6-digit code for the purpose and mobile and writes it to the log as the SMS (or call). */
    String makeCode(String purpose, String mobile, boolean voice) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + "|" + mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[backend stand-in] " + (voice ? "VOICE CALL" : "SMS") + " to " + mobile
                + ": 您的验证码是" + code + "（" + purpose + "）");
        return code;
    }

    /** Refuses a missing or wrong code; the code is used up by consumeCode once the request succeeds. */
    void checkCode(String purpose, String mobile, String code) {
        Refusal.check(!Json.blank(code), "请输入验证码");
        String expected = codes.get(purpose + "|" + mobile);
        Refusal.check(expected != null, "请先获取验证码");
        Refusal.check(expected.equals(code.trim()), "验证码错误");
    }

    void consumeCode(String purpose, String mobile) {
        codes.remove(purpose + "|" + mobile);
    }

    static void checkMobile(String mobile) {
        Refusal.check(!Json.blank(mobile), "请输入手机号");
        Refusal.check(MOBILE.matcher(mobile).matches(), "手机号格式有误");
    }
}
