// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// A received request: the query string and the form or multipart/form-data body, parsed.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class Request {
    final String method;
    final String path;
    /** String params from the query string and the body, decoded. */
    final Map<String, String> params = new LinkedHashMap<>();
    /** File parts (multipart parts with a filename) by part name. */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Request(String method, String path, String rawQuery, String contentType, byte[] body) {
        this.method = method;
        this.path = path;
        if (rawQuery != null) {
            parseForm(rawQuery);
        }
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = headerParam(contentType, "boundary");
            if (boundary == null) {
                throw new ApiError(10003, "multipart body without boundary");
            }
            parseMultipart(body, boundary);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    String param(String name) {
        return params.get(name);
    }

    /** The param's value; missing or empty is error 10003. */
    String require(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(10003, "missing parameter: " + name);
        }
        return value;
    }

    int intParam(String name, int fallback) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(10003, "bad parameter: " + name);
        }
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) {
                pos++;
            }
            pos += 2; // the CRLF after the delimiter line
            int headersEnd = indexOf(body, headerEnd, pos - 2);
            int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + headerEnd.length);
            if (end < 0) {
                throw new ApiError(10003, "malformed multipart body");
            }
            String headers = new String(body, pos, Math.max(headersEnd - pos, 0), StandardCharsets.UTF_8);
            addPart(headers, Arrays.copyOfRange(body, headersEnd + headerEnd.length, end));
            pos = end + 2;
        }
    }

    private void addPart(String headers, byte[] content) {
        String disposition = null;
        String type = null;
        String encoding = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) {
                disposition = value;
            } else if (name.equals("content-type")) {
                type = value;
            } else if (name.equals("content-transfer-encoding")) {
                encoding = value.toLowerCase();
            }
        }
        String name = disposition == null ? null : headerParam(disposition, "name");
        if (name == null) {
            return;
        }
        if ("base64".equals(encoding)) {
            content = Base64.getMimeDecoder().decode(content);
        }
        if (headerParam(disposition, "filename") != null) {
            files.put(name, content);
        } else {
            String charset = type == null ? null : headerParam(type, "charset");
            Charset cs = charset != null && Charset.isSupported(charset) ? Charset.forName(charset) : StandardCharsets.UTF_8;
            params.put(name, new String(content, cs));
        }
    }

    /** A "key=value" or key="value" parameter of a header value such as Content-Type, or null. */
    static String headerParam(String header, String key) {
        String[] pieces = header.split(";");
        for (int i = 1; i < pieces.length; i++) {
            String piece = pieces[i].trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = piece.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
