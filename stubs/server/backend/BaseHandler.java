// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared request handling: reads the request, runs route() under the store's lock, sends the JSON
 * envelope (HTTP 200 for answers and refusals alike), and turns failures into an envelope too.
 */
abstract class BaseHandler implements HttpHandler {
    final StubServer server;
    final Store store;

    BaseHandler(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** The whole reply body, or null when the route already sent a raw reply (files). */
    abstract JsonObject route(Req r) throws IOException;

    @Override
    public final void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        int status = 200;
        Req r = null;
        try {
            r = new Req(ex);
            synchronized (store) {
                reply = route(r);
            }
        } catch (Refusal f) {
            reply = Json.envelope(f.resid, f.getMessage(), null);
            status = f.httpStatus;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Json.envelope(-1, "服务器内部错误: " + e, null);
            status = 500;
        }
        if (reply == null) return;
        System.out.println("[backend stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                + " -> resid " + reply.get("resid") + " " + reply.get("resmsg"));
        send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The user of the request's sessionid header; without a valid one the request is refused with -404. */
    Store.User user(Req r) {
        Store.User u = store.sessionUser(r.header("sessionid"));
        if (u == null) throw new Refusal(-404, "登录已失效，请重新登录");
        return u;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
        OutputStream out = ex.getResponseBody();
        if (!head) out.write(bytes);
        out.close();
    }

    /** The records of the caller's company, newest first. */
    static <T extends Store.Placed> List<T> newestOfCompany(List<T> all, Store.User me) {
        List<T> mine = new ArrayList<T>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).companyId.equals(me.companyId)) mine.add(all.get(i));
        }
        return mine;
    }

    /** Paging of the lists: pages is 0-based, limit rows per page (default 10). */
    static <T> List<T> page(List<T> newestFirst, Req r) {
        int limit = r.intParam("limit", 10);
        if (limit == 0) limit = 10;
        long from = (long) r.intParam("pages", 0) * limit;
        if (from >= newestFirst.size()) return new ArrayList<T>();
        return newestFirst.subList((int) from, (int) Math.min(newestFirst.size(), from + limit));
    }

    /** Praises a post or report, or takes the caller's praise back; the reply holds the whole praise list. */
    JsonObject praise(Store.User me, Store.Answered p) {
        boolean had = p.praisers.remove(me.id);
        if (!had) p.praisers.add(me.id);
        JsonObject reply = Json.ok(had ? "已取消点赞" : "点赞成功", null);
        reply.add("praise", praiseList(p));
        return reply;
    }

    /** Comments on a post or report, answering in's replyid (blank or "0": nobody), a colleague. */
    JsonObject comment(Store.User me, Store.Answered p, JsonObject in) {
        Store.Comment c = new Store.Comment();
        c.content = Json.str(in, "comment");
        Refusal.check(!Json.blank(c.content), "请写评论");
        c.replyId = Json.blank(Json.str(in, "replyid")) ? "0" : Json.str(in, "replyid");
        Store.User to = store.userById(c.replyId);
        Refusal.check(c.replyId.equals("0") || to != null && to.companyId.equals(me.companyId), "回复的人不存在");
        c.id = store.nextId();
        c.userId = me.id;
        c.userName = me.name;
        p.comments.add(c);
        return Json.ok("评论成功", null);
    }

    /** Deletes the caller's own comment (in's commentid); the reply holds the comments left. */
    JsonObject deleteComment(Store.User me, Store.Answered p, JsonObject in) {
        Store.Comment gone = null;
        for (Store.Comment c : p.comments) {
            if (String.valueOf(c.id).equals(Json.str(in, "commentid"))) gone = c;
        }
        Refusal.check(gone != null, "该评论已删除");
        Refusal.check(gone.userId.equals(me.id), "只能删除自己的评论");
        p.comments.remove(gone);
        JsonObject reply = Json.ok("删除成功", null);
        reply.add("comment", commentList(p));
        return reply;
    }

    /** Who praised a post or report: userid, username, face_url. */
    JsonArray praiseList(Store.Answered p) {
        JsonArray a = new JsonArray();
        for (String id : p.praisers) {
            JsonObject o = new JsonObject();
            o.addProperty("userid", id);
            o.addProperty("username", name(id, ""));
            o.addProperty("face_url", face(id));
            a.add(o);
        }
        return a;
    }

    /** A post's or report's comments; replyname is "" for a comment that answers nobody. */
    JsonArray commentList(Store.Answered p) {
        JsonArray a = new JsonArray();
        for (Store.Comment c : p.comments) {
            JsonObject o = new JsonObject();
            o.addProperty("commentid", String.valueOf(c.id));
            o.addProperty("userid", c.userId);
            o.addProperty("username", name(c.userId, c.userName));
            o.addProperty("replyid", c.replyId);
            o.addProperty("replyname", c.replyId.equals("0") ? "" : name(c.replyId, ""));
            o.addProperty("comment", c.content);
            o.addProperty("face_url", face(c.userId));
            a.add(o);
        }
        return a;
    }

    /** The user's name now, or kept when the user is gone. */
    String name(String userId, String kept) {
        Store.User u = store.userById(userId);
        return u == null ? kept : u.name;
    }

    String face(String userId) {
        Store.User u = store.userById(userId);
        return u == null ? "" : u.faceurl;
    }
}
