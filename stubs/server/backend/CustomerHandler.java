// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Customers and visits: GET /customer/type/; GET /customer/?atype=&pages=&limit= (atype blank: every
 * type; with the caller's rights) and GET /customer/?id=; POST /customer/ (admins only);
 * GET /customer/visit/?id=&pages=&limit=, POST /customer/visit/, /customer/visit/praise/ and
 * /customer/visit/comment/. Kept per company, listed newest first.
 */
final class CustomerHandler extends BaseHandler {
    /** The customer types: the code of the home tile that lists them, and their name. */
    private static final String[][] TYPES = {{"type_jxsgl", "经销商"}, {"type_khgl", "客户"}, {"type_wdgl", "网点"}};

    CustomerHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        if (r.path.equals("/customer/type/")) {
            r.requireMethod("GET");
            JsonArray data = new JsonArray();
            for (String[] t : TYPES) {
                JsonObject o = new JsonObject();
                o.addProperty("code", t[0]);
                o.addProperty("name", t[1]);
                data.add(o);
            }
            return Json.ok("获取成功", data);
        }
        Store.User me = user(r);
        if (r.path.equals("/customer/")) {
            if (r.method.equals("POST")) return newCustomer(me, r.json());
            r.requireMethod("GET");
            return r.query.containsKey("id") ? customerDetail(me, r.param("id")) : listCustomers(me, r);
        } else if (r.path.equals("/customer/visit/")) {
            if (r.method.equals("POST")) return newVisit(me, r.json());
            r.requireMethod("GET");
            return listVisits(me, r);
        } else if (r.path.equals("/customer/visit/praise/")) {
            r.requireMethod("POST");
            return praise(me, r.json());
        } else if (r.path.equals("/customer/visit/comment/")) {
            r.requireMethod("POST");
            return comment(me, r.json());
        }
        throw Refusal.notFound(r.path);
    }

    static boolean isAdmin(Store.User u) {
        return "1".equals(u.role) || "2".equals(u.role);
    }

    private JsonObject newCustomer(Store.User me, JsonObject in) {
        Refusal.check(isAdmin(me), "只有管理员可以新建客户");
        Store.Customer c = new Store.Customer();
        c.name = Json.str(in, "name");
        c.atype = Json.str(in, "atype");
        Refusal.check(!Json.blank(c.name), "请填写客户名称");
        boolean known = false;
        for (String[] t : TYPES) known |= t[1].equals(c.atype);
        Refusal.check(known, "请选择客户类型");
        c.id = store.nextId();
        c.companyId = me.companyId;
        c.userId = me.id;
        c.userName = me.name;
        c.address = Json.str(in, "address");
        c.mobileno = Json.str(in, "mobileno");
        c.leader = Json.str(in, "leader");
        c.content = Json.str(in, "content");
        c.area = Json.str(in, "area");
        c.lng = Json.num(in, "lng");
        c.lat = Json.num(in, "lat");
        c.picurl = Json.strList(in, "picurl");
        store.customers.add(c);
        return Json.ok("新建客户成功", customerItem(c));
    }

    private JsonObject listCustomers(Store.User me, Req r) {
        String atype = r.param("atype");
        List<Store.Customer> mine = new ArrayList<Store.Customer>();
        for (int i = store.customers.size() - 1; i >= 0; i--) {
            Store.Customer c = store.customers.get(i);
            if (c.companyId.equals(me.companyId) && (atype.length() == 0 || c.atype.equals(atype))) mine.add(c);
        }
        JsonArray data = new JsonArray();
        for (Store.Customer c : page(mine, r)) data.add(customerItem(c));
        JsonObject reply = Json.ok("获取成功", data);
        JsonObject rights = new JsonObject();
        rights.addProperty("customer.new", isAdmin(me));
        reply.add("rights", rights);
        return reply;
    }

    private JsonObject customerDetail(Store.User me, String id) {
        return Json.ok("获取成功", customerItem(customer(me, id)));
    }

    /** The company's customer of this id; else refused. */
    private Store.Customer customer(Store.User me, String id) {
        for (Store.Customer c : store.customers) {
            if (String.valueOf(c.id).equals(id) && c.companyId.equals(me.companyId)) return c;
        }
        throw new Refusal(2, "客户不存在");
    }

    private JsonObject customerItem(Store.Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(c.id));
        o.addProperty("name", c.name);
        Store.User u = store.userById(c.userId);
        o.addProperty("username", u == null ? c.userName : u.name);
        o.addProperty("address", c.address);
        o.addProperty("mobileno", c.mobileno);
        o.addProperty("leader", c.leader);
        o.addProperty("atype", c.atype);
        o.addProperty("content", c.content);
        o.add("picurl", Json.array(c.picurl));
        return o;
    }

    private JsonObject newVisit(Store.User me, JsonObject in) {
        Store.Customer c = customer(me, Json.str(in, "customerid"));
        Store.Visit v = new Store.Visit();
        v.reason = Json.str(in, "reason");
        Refusal.check(!Json.blank(v.reason), "请填写事由");
        v.customerId = c.id;
        v.id = store.nextId();
        v.companyId = me.companyId;
        v.userId = me.id;
        v.userName = me.name;
        v.content = Json.str(in, "content");
        v.uposition = Json.str(in, "uposition");
        v.gposition = Json.str(in, "gposition");
        v.lng = Json.num(in, "lng");
        v.lat = Json.num(in, "lat");
        v.picurl = Json.strList(in, "picurl");
        v.createtime = Json.now();
        store.visits.add(v);
        return Json.ok("拜访已记录", visitItem(v));
    }

    private JsonObject listVisits(Store.User me, Req r) {
        Store.Customer c = customer(me, r.param("id"));
        List<Store.Visit> of = new ArrayList<Store.Visit>();
        for (int i = store.visits.size() - 1; i >= 0; i--) {
            if (store.visits.get(i).customerId == c.id) of.add(store.visits.get(i));
        }
        JsonArray data = new JsonArray();
        for (Store.Visit v : page(of, r)) data.add(visitItem(v));
        return Json.ok("获取成功", data);
    }

    /** The company's visit of this id; else refused. */
    private Store.Visit visit(Store.User me, String id) {
        for (Store.Visit v : store.visits) {
            if (String.valueOf(v.id).equals(id) && v.companyId.equals(me.companyId)) return v;
        }
        throw new Refusal(2, "拜访记录不存在");
    }

    /** Praises the visit, or takes the caller's praise back; the reply's praise is the visit's new list. */
    private JsonObject praise(Store.User me, JsonObject in) {
        Store.Visit v = visit(me, Json.str(in, "visitid"));
        boolean had = v.praise.remove(me.id);
        if (!had) v.praise.add(me.id);
        JsonObject reply = Json.ok(had ? "已取消赞" : "已赞", null);
        reply.add("praise", praiseList(v));
        return reply;
    }

    private JsonObject comment(Store.User me, JsonObject in) {
        Store.Visit v = visit(me, Json.str(in, "visitid"));
        Store.VisitComment c = new Store.VisitComment();
        c.comment = Json.str(in, "comment");
        Refusal.check(!Json.blank(c.comment), "请写评论");
        String reply = Json.str(in, "replyid");
        Store.User to = store.userById(reply);
        Refusal.check(reply.length() == 0 || to != null && to.companyId.equals(me.companyId), "回复的人不存在");
        c.id = store.nextId();
        c.userId = me.id;
        c.replyId = reply.length() == 0 ? "0" : reply;
        v.comments.add(c);
        return Json.ok("评论成功", null);
    }

    private JsonArray praiseList(Store.Visit v) {
        JsonArray a = new JsonArray();
        for (String id : v.praise) {
            JsonObject o = new JsonObject();
            o.addProperty("userid", id);
            o.addProperty("username", nameOf(id));
            a.add(o);
        }
        return a;
    }

    private String nameOf(String userId) {
        Store.User u = store.userById(userId);
        return u == null ? "" : u.name;
    }

    private JsonObject visitItem(Store.Visit v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(v.id));
        Store.User u = store.userById(v.userId);
        o.addProperty("username", u == null ? v.userName : u.name);
        o.addProperty("faceurl", u == null ? "" : u.faceurl);
        o.addProperty("reason", v.reason);
        o.addProperty("content", v.content);
        o.addProperty("uposition", v.uposition);
        o.addProperty("gposition", v.gposition);
        o.addProperty("lat", String.valueOf(v.lat));
        o.addProperty("lng", String.valueOf(v.lng));
        o.addProperty("createtime", v.createtime);
        o.add("picurl", Json.array(v.picurl));
        o.add("praise", praiseList(v));
        JsonArray comments = new JsonArray();
        for (Store.VisitComment c : v.comments) {
            JsonObject x = new JsonObject();
            x.addProperty("commentid", String.valueOf(c.id));
            x.addProperty("userid", c.userId);
            x.addProperty("username", nameOf(c.userId));
            x.addProperty("replyid", c.replyId);
            x.addProperty("replyname", c.replyId.equals("0") ? "" : nameOf(c.replyId));
            x.addProperty("comment", c.comment);
            comments.add(x);
        }
        o.add("comment", comments);
        return o;
    }
}
