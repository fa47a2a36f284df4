// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Chat: POST /group/ makes a group of the chat stand-in (it runs in this process), owned by the
 * caller; POST /repeat_bill/ (form) forwards a work order or vehicle notice to another user.
 */
final class ChatHandler extends BaseHandler {
    ChatHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) {
        if (r.path.equals("/group/")) {
            Store.User me = user(r);
            r.requireMethod("POST");
            return newGroup(me, r.json());
        } else if (r.path.equals("/repeat_bill/")) {
            Store.User me = user(r);
            r.requireMethod("POST");
            return forwardBill(me, Req.parseQuery(new String(r.body, StandardCharsets.UTF_8)));
        }
        throw Refusal.notFound(r.path);
    }

    /** ispub 1: public, approval 1: joining needs the owner's consent (a private group always does). */
    private JsonObject newGroup(Store.User me, JsonObject in) {
        String name = Json.str(in, "name");
        Refusal.check(!Json.blank(name), "请输入群组名称");
        List<String> members = Json.strList(in, "members");
        for (String id : members) {
            Refusal.check(store.userById(id) != null, "成员不存在: " + id);
        }
        EMGroup g = EMGroupManager.getInstance().createGroup(me.id, name, Json.str(in, "remark"),
                members.toArray(new String[0]), Json.num(in, "ispub") == 1, Json.num(in, "approval") == 1);
        JsonObject data = new JsonObject();
        data.addProperty("groupid", g.getGroupId());
        return Json.ok("群组\"" + name + "\"创建成功", data);
    }

    private JsonObject forwardBill(Store.User me, Map<String, String> in) {
        Store.ForwardedBill b = new Store.ForwardedBill();
        b.fromUserId = me.id;
        b.toUserId = in.get("receive_userid");
        b.billType = in.get("bill_type");
        b.billno = in.get("billno_or_vehicleno");
        Refusal.check(b.toUserId != null && store.userById(b.toUserId) != null, "接收人不存在");
        Refusal.check(!Json.blank(b.billType) && !Json.blank(b.billno), "缺少单据");
        b.createtime = Json.now();
        store.forwardedBills.add(b);
        return Json.ok("转发成功", null);
    }
}
