// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

/**
 * POST /upload/ (multipart part "file") keeps the bytes and answers imgurl = .../files/<id>_small.<ext>;
 * GET /files/<name> serves what is kept: that address and the same with "big" give the same bytes.
 */
final class UploadHandler extends BaseHandler {
    UploadHandler(StubServer server) {
        super(server);
    }

    @Override
    JsonObject route(Req r) throws IOException {
        if (r.path.equals("/upload/")) {
            r.requireMethod("POST");
            user(r);
            Multipart.Part file = r.part("file");
            Refusal.check(file != null, "没有收到文件（表单项file）");
            Refusal.check(file.data.length > 0, "文件内容为空");
            String ext = extension(file.filename);
            long id = store.nextId();
            Store.StoredFile kept = new Store.StoredFile(file.data, typeOf(ext));
            store.files.put(id + "_small." + ext, kept);
            store.files.put(id + "_big." + ext, kept);
            JsonObject reply = Json.ok("上传成功", null);
            reply.addProperty("imgurl", server.baseUrl() + "/files/" + id + "_small." + ext);
            return reply;
        }
        if (r.path.startsWith("/files/") && (r.method.equals("GET") || r.method.equals("HEAD"))) {
            Store.StoredFile f = store.files.get(r.path.substring("/files/".length()));
            if (f == null) {
                send(r.ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
            } else {
                send(r.ex, 200, f.type, f.data);
            }
            return null;
        }
        throw Refusal.notFound(r.path);
    }

    /** The file name's extension (letters and digits, lower case), "jpg" when there is none. */
    private static String extension(String filename) {
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ROOT);
            if (ext.matches("[a-z0-9]{1,8}")) return ext;
        }
        return "jpg";
    }

    private static String typeOf(String ext) {
        if (ext.equals("png")) return "image/png";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("gif")) return "image/gif";
        if (ext.equals("webp")) return "image/webp";
        return "application/octet-stream";
    }
}
