// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Minimal multipart/form-data reader: the parts of a body by their form name. */
final class Multipart {
    private Multipart() {
    }

    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Parts by name; a body that is not multipart is refused. */
    static Map<String, Part> parse(String contentType, byte[] body) {
        Matcher bm = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (bm == null || !contentType.toLowerCase().startsWith("multipart/") || !bm.find()) {
            throw new Refusal(2, "请以multipart/form-data上传文件");
        }
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        Map<String, Part> parts = new HashMap<String, Part>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = null, filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line);
                    if (m.find()) name = m.group(1);
                    m = FILENAME.matcher(line);
                    if (m.find()) filename = m.group(1);
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(name, filename, type, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd))));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
