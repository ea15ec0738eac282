/* Stand-in for the app's servers (update check and remote config, billing, feedback upload, netdisk
 * API, QR login, network diagnosis): a NanoHTTPD server on loopback that answers from what it is sent
 * and its data files under stubs/server/, and records every request. */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class StubServer {

    /** One request as received: method, path without the leading "/", query and form fields (a file field holds the file's text). */
    public static class Request {
        public final String method;
        public final String uri;
        public final Map<String, String> params;

        Request(String method, String uri, Map<String, String> params) {
            this.method = method;
            this.uri = uri;
            this.params = params;
        }
    }

    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The flash/checkUpdate data; null = stubs/server/checkUpdate.json. */
    public static String checkUpdate;

    private static final File DIR = new File("stubs/server");
    private static String url;

    /** Starts the server once and points the app's base URLs (system property app.server.url) at it. */
    public static synchronized String start() {
        if (url == null) {
            NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
                @Override
                public Response serve(IHTTPSession session) {
                    return StubServer.serve(session);
                }
            };
            try {
                server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            url = "http://127.0.0.1:" + server.getListeningPort() + "/";
            System.setProperty("app.server.url", url);
        }
        return url;
    }

    private static Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                // Multipart text fields come without a charset; they are UTF-8.
                session.getHeaders().computeIfPresent("content-type", (k, v) -> v.contains("charset") ? v : v + "; charset=UTF-8");
                session.parseBody(files);
            }
            Map<String, String> params = new HashMap<>(session.getParms());
            for (Map.Entry<String, String> f : files.entrySet()) {
                params.put(f.getKey(), read(new File(f.getValue())));
            }
            String uri = session.getUri().substring(1);
            requests.add(new Request(session.getMethod().name(), uri, params));
            return answer(uri, params);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }

    private static Response answer(String uri, Map<String, String> p) throws IOException {
        switch (uri) {
            case "flash/checkUpdate": {
                // The update goes out only when asked for and newer than the sender's version.
                JSONObject res = JSON.parseObject(checkUpdate != null ? checkUpdate : read(new File(DIR, "checkUpdate.json")));
                JSONObject body = res.getJSONObject("body");
                JSONObject update = body.getJSONObject("update");
                if (!"true".equals(p.get("update")) || update != null && update.getIntValue("vcode") <= Integer.parseInt(p.get("vcode"))) {
                    body.remove("update");
                }
                if (!"true".equals(p.get("config"))) {
                    body.remove("config");
                }
                return json(res);
            }
            case "flash/activateVip":
                return model(1, "激活码无效", null);
            case "flash/feedback":
                return model(0, "", null);
            case "netdisk/add":
            case "netdisk/listFiles":
            case "netdisk/selectFiles":
                return netdisk(uri, p);
            default:
                if (uri.contains("login")) {
                    String token = p.get("token");
                    return token == null || token.isEmpty() ? model(1, "未登录", null) : model(0, "", null);
                }
                File f = new File(DIR, uri);
                return f.isFile() ? newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length())
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        }
    }

    /** The share in stubs/server/netdisk_share.json: link, pwd and a files tree (folders hold "children"). */
    private static Response netdisk(String uri, Map<String, String> p) throws IOException {
        JSONObject share = JSON.parseObject(read(new File(DIR, "netdisk_share.json")));
        JSONArray files = share.getJSONArray("files");
        if (!share.getString("link").equals(p.get("link"))) {
            return model(-1, "分享链接不存在或已失效", null);
        }
        if (uri.equals("netdisk/add")) {
            if (!share.getString("pwd").equals(p.get("pwd"))) {
                return model(-2, "提取码错误", null);
            }
            // One plain file is queued at once; otherwise the client picks files (-98).
            JSONObject body = new JSONObject();
            body.put("code", files.size() == 1 && files.getJSONObject(0).getIntValue("isdir") == 0 ? 0 : -98);
            body.put("files", files);
            return model(0, "", body);
        }
        if (uri.equals("netdisk/listFiles")) {
            JSONObject dir = find(files, p.get("fs_id"));
            return dir == null ? model(-3, "文件不存在", null) : model(0, "", dir.getJSONArray("children"));
        }
        for (Object id : JSON.parseArray(p.get("fsids"))) {
            if (find(files, String.valueOf(id)) == null) {
                return model(-3, "文件不存在", null);
            }
        }
        return model(0, "", null);
    }

    private static JSONObject find(JSONArray files, String fsId) {
        for (int i = 0; files != null && i < files.size(); i++) {
            JSONObject f = files.getJSONObject(i);
            JSONObject found = f.getString("fs_id").equals(fsId) ? f : find(f.getJSONArray("children"), fsId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Response model(int code, String message, Object body) {
        JSONObject m = new JSONObject();
        m.put("code", code);
        m.put("message", message);
        m.put("body", body);
        return json(m);
    }

    private static Response json(JSONObject o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toJSONString());
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
