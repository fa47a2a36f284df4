// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * GET /advertising/: the banner and splash items the server keeps. Two are seeded at start, each with
 * a small PNG made in memory (served at /files/adN_small.png and /files/adN_big.png) and a page
 * (/files/adN.html).
 */
final class AdHandler extends BaseHandler {
    AdHandler(StubServer server) throws IOException {
        super(server);
        synchronized (store) {
            addAd("欢迎使用移动办公", 0x2E86DE);
            addAd("外勤签到，随时随地", 0x27AE60);
        }
    }

    private void addAd(String content, int rgb) throws IOException {
        Store.Ad ad = new Store.Ad();
        ad.file = "ad" + (store.ads.size() + 1);
        ad.content = content;
        byte[] png = png(rgb);
        store.files.put(ad.file + "_small.png", new Store.StoredFile(png, "image/png"));
        store.files.put(ad.file + "_big.png", new Store.StoredFile(png, "image/png"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + content
                + "</title></head><body><h1>" + content + "</h1></body></html>";
        store.files.put(ad.file + ".html", new Store.StoredFile(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
        store.ads.add(ad);
    }

    @Override
    JsonObject route(Req r) {
        if (!r.path.equals("/advertising/")) throw Refusal.notFound(r.path);
        r.requireMethod("GET");
        String files = server.baseUrl() + "/files/";
        JsonArray data = new JsonArray();
        for (Store.Ad ad : store.ads) {
            JsonObject item = new JsonObject();
            item.addProperty("url", files + ad.file + "_big.png");
            item.addProperty("picurl", files + ad.file + "_small.png");
            item.addProperty("content", ad.content);
            item.addProperty("weburl", files + ad.file + ".html");
            data.add(item);
        }
        return Json.ok("获取成功", data);
    }

    /** A tiny valid PNG (32x16, one colour, 8-bit RGB), written by hand. */
    static byte[] png(int rgb) throws IOException {
        int w = 32, h = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                z.write((rgb >> 16) & 0xFF);
                z.write((rgb >> 8) & 0xFF);
                z.write(rgb & 0xFF);
            }
        }
        z.close();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // depth 8, RGB, deflate, no filter set, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
