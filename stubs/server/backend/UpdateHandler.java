// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * GET /update/check/?verid=&apptype= answers the version the server holds (StubServer.latestVersion)
 * and where to get it; GET /download/app-<version>.apk serves a small file for that version.
 */
final class UpdateHandler extends BaseHandler {
    UpdateHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) throws IOException {
        String latest = server.latestVersion;
        if (r.path.equals("/update/check/")) {
            r.requireMethod("GET");
            boolean current = latest.equals(r.param("verid"));
            JsonObject reply = Json.ok(current ? "已是最新版本" : "发现新版本", null);
            reply.addProperty("verid", latest);
            reply.addProperty("updatemsg", current ? "当前已是最新版本V" + latest
                    : "发现新版本V" + latest + "，是否立即下载更新？");
            reply.addProperty("download", server.baseUrl() + "/download/app-" + latest + ".apk");
            return reply;
        }
        if (r.path.startsWith("/download/") && (r.method.equals("GET") || r.method.equals("HEAD"))) {
            if (r.path.equals("/download/app-" + latest + ".apk")) {
                byte[] file = ("stand-in package, version " + latest + "\n").getBytes(StandardCharsets.UTF_8);
                send(r.ex, 200, "application/vnd.android.package-archive", file);
            } else {
                send(r.ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return null;
        }
        throw Refusal.notFound(r.path);
    }
}
