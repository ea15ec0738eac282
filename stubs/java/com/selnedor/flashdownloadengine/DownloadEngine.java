/* Stand-in for the native download engine's static facade: http/https/ftp tasks download on a
 * thread with java.net.URL (Range resume for http), torrent files are parsed with a small bencode
 * reader; BitTorrent, magnet and ed2k tasks are registered but make no transfer. */
package com.selnedor.flashdownloadengine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadEngine {

    // Task status as Aria2DownloadEngine reads it: 1 running, 2 done, 3 error.
    private static final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static String announceList = "";

    // Nothing of the native engine's setup (peer id, data folder) is needed by the stand-in.
    public static void init(String guid, String a, String b, String dir) {
    }

    public static int addHttpTask(String url, String path, String name, String headers, boolean aria2, int threads, String token) {
        Task t = new Task(url, new File(path, name));
        t.transfers = true;
        t.headers = headers == null || headers.isEmpty() ? null : JSON.parseObject(headers);
        Thread thread = new Thread(t, "download-" + name);
        thread.setDaemon(true);
        thread.start();
        return add(t);
    }

    public static int addEd2kTask(String url, String path, String name, String token) {
        Task t = new Task(url, new File(path, name));
        String[] parts = url.split("\\|");
        if (parts.length > 3 && parts[3].matches("\\d+")) {
            t.size = Long.parseLong(parts[3]);
        }
        return add(t);
    }

    public static int addMagnetTask(String hash, String path, String name, String token) {
        return add(new Task(hash, new File(path, name)));
    }

    public static int addTorrentTask(String torrent, String path, int[] indexes, String token) {
        for (Map.Entry<Integer, Task> e : tasks.entrySet()) {
            if (torrent.equals(e.getValue().url)) {
                updateTorrentTaskIndex(e.getKey(), indexes);
                return e.getKey();
            }
        }
        JSONObject info = parseTorrent(torrent);
        if (info == null) {
            return -1;
        }
        Task t = new Task(torrent, new File(path));
        t.files = info.getJSONArray("files");
        int id = add(t);
        updateTorrentTaskIndex(id, indexes);
        return id;
    }

    public static int updateTorrentTaskIndex(int taskId, int[] indexes) {
        Task t = tasks.get(taskId);
        if (t == null || t.files == null) {
            return -1;
        }
        long size = 0;
        for (int i : indexes) {
            size += t.fileSize(i);
        }
        t.size = size;
        return 0;
    }

    /** Test hook: the stand-in makes no BitTorrent/magnet/ed2k transfer, so a test completes such
     * a task itself (after writing the file; a size the task doesn't know is taken from it). */
    public static void completeTask(long taskId) {
        Task t = tasks.get((int) taskId);
        if (t != null) {
            if (t.size <= 0 && t.file.isFile()) {
                t.size = t.file.length();
            }
            t.done = t.size;
            t.status = 2;
        }
    }

    public static void stopTask(int taskId) {
        Task t = tasks.remove(taskId);
        if (t != null) {
            t.stop = true;
        }
    }

    public static void deleteUrl(String path) {
        delete(new File(path));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    public static String getTaskInfo(int taskId) {
        Task t = tasks.get(taskId);
        JSONObject o = new JSONObject();
        if (t != null) {
            o.fluentPut("status", t.status).fluentPut("fileSize", t.size)
                    .fluentPut("downSize", t.done).fluentPut("downSpeed", t.speed);
        }
        return o.toJSONString();
    }

    public static String getBtSubTaskInfo(int taskId, int index) {
        Task t = tasks.get(taskId);
        JSONObject o = new JSONObject();
        if (t != null) {
            long size = t.fileSize(index);
            o.fluentPut("status", t.status).fluentPut("fileSize", size)
                    .fluentPut("downSize", t.status == 2 ? size : 0);
        }
        return new JSONObject().fluentPut("info", o).toJSONString();
    }

    /** Downloaded ranges as RangeInfoBar reads them: [{"position":0,"len":N}]; index -1 = whole task. */
    public static String getDownRangeList(int taskId, int index) {
        Task t = tasks.get(taskId);
        long len = t == null ? 0 : index < 0 ? t.done : t.status == 2 ? t.fileSize(index) : 0;
        return len > 0 ? "[{\"position\":0,\"len\":" + len + "}]" : "[]";
    }

    /** The file being written is played straight from disk. */
    public static String getPlayUrl(int taskId, int index, String encodedPath) {
        return "file://" + URLDecoder.decode(encodedPath, StandardCharsets.UTF_8);
    }

    // The vendor's score/invite service is not there: commands get an empty answer.
    public static String rwsc(String token, String cmd) {
        return "";
    }

    public static String getAnnounceList() {
        return announceList;
    }

    public static void updateAnnounceList(String list) {
        announceList = list;
    }

    // No acceleration service: a task the stand-in makes no transfer for (BitTorrent, ed2k) answers
    // 404 (the resource can't be accelerated); other reasons are not known.
    public static int checkTaskErrorReason(int taskId, int index) {
        Task t = tasks.get(taskId);
        return t != null && !t.transfers ? 404 : 0;
    }

    /** UTF-8 when the bytes are valid UTF-8, otherwise GBK (as thunder links often are). */
    public static String checkAndConvertToUtf8(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    /** RFC 4648 base32 (magnet btih) to upper-case hex; "" when not base32. */
    public static String base32MagnetToHex(String base32) {
        StringBuilder hex = new StringBuilder();
        long buf = 0;
        int bits = 0;
        for (char c : base32.toUpperCase().toCharArray()) {
            int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            if (v < 0) {
                return "";
            }
            buf = buf << 5 | v;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                hex.append(String.format("%02X", buf >> bits & 0xFF));
            }
        }
        return hex.toString();
    }

    /** Torrent metadata as JSON: infoHash, multiFileBaseFolder ("" for one file), fileCount,
     * fileSize, files[{index, fileName, subPath, fileSize}]; null when unreadable. */
    public static String getInfoFromTorrentFile(String path) {
        JSONObject info = parseTorrent(path);
        return info == null ? null : info.toJSONString();
    }

    @SuppressWarnings("unchecked")
    private static JSONObject parseTorrent(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            Bencode reader = new Bencode(data);
            Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) reader.next()).get("info");
            List<Map<String, Object>> list = (List<Map<String, Object>>) info.get("files");
            boolean multi = list != null;
            if (!multi) {
                list = Collections.singletonList(info);
            }
            JSONArray files = new JSONArray();
            long total = 0;
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> f = list.get(i);
                List<String> parts = new ArrayList<>();
                if (multi) {
                    for (Object p : (List<Object>) (f.containsKey("path.utf-8") ? f.get("path.utf-8") : f.get("path"))) {
                        parts.add(checkAndConvertToUtf8((byte[]) p));
                    }
                } else {
                    parts.add(text(info, "name"));
                }
                long size = (Long) f.get("length");
                total += size;
                files.add(new JSONObject().fluentPut("index", i).fluentPut("fileSize", size)
                        .fluentPut("fileName", parts.remove(parts.size() - 1))
                        .fluentPut("subPath", String.join("/", parts)));
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, reader.infoStart, reader.infoEnd));
            StringBuilder hash = new StringBuilder();
            for (byte b : sha1) {
                hash.append(String.format("%02X", b));
            }
            return new JSONObject().fluentPut("infoHash", hash.toString())
                    .fluentPut("multiFileBaseFolder", multi ? text(info, "name") : "")
                    .fluentPut("fileCount", files.size()).fluentPut("fileSize", total).fluentPut("files", files);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String text(Map<String, Object> dict, String key) {
        Object v = dict.containsKey(key + ".utf-8") ? dict.get(key + ".utf-8") : dict.get(key);
        return checkAndConvertToUtf8((byte[]) v);
    }

    private static int add(Task t) {
        int id = nextId.getAndIncrement();
        tasks.put(id, t);
        return id;
    }

    private static final class Task implements Runnable {
        final String url;
        final File file;
        JSONObject headers;
        JSONArray files;
        volatile int status = 1;
        volatile long size, done, speed;
        volatile boolean stop;
        boolean transfers;

        Task(String url, File file) {
            this.url = url;
            this.file = file;
        }

        long fileSize(int index) {
            return files != null && index >= 0 && index < files.size() ? files.getJSONObject(index).getLongValue("fileSize") : 0;
        }

        @Override
        public void run() {
            try {
                long start = file.length();
                URLConnection c = new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (headers != null) {
                    for (Map.Entry<String, Object> h : headers.entrySet()) {
                        c.setRequestProperty(h.getKey(), String.valueOf(h.getValue()));
                    }
                }
                boolean resume = false;
                if (c instanceof HttpURLConnection) {
                    if (start > 0) {
                        c.setRequestProperty("Range", "bytes=" + start + "-");
                    }
                    int code = ((HttpURLConnection) c).getResponseCode();
                    // A partial file that already holds everything gets 416.
                    if (code == 416 && start > 0) {
                        size = done = start;
                        status = 2;
                        return;
                    }
                    if (code >= 400) {
                        throw new IOException("HTTP " + code);
                    }
                    resume = code == 206;
                }
                done = resume ? start : 0;
                long len = c.getContentLengthLong();
                size = len < 0 ? 0 : done + len;
                file.getParentFile().mkdirs();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, resume)) {
                    byte[] buf = new byte[65536];
                    long mark = System.currentTimeMillis(), markDone = done;
                    int n;
                    while (!stop && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - mark >= 1000) {
                            speed = (done - markDone) * 1000 / (now - mark);
                            mark = now;
                            markDone = done;
                        }
                    }
                }
                speed = 0;
                if (!stop) {
                    if (len >= 0 && done != size) {
                        throw new IOException("short transfer");
                    }
                    size = done;
                    status = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                speed = 0;
                status = 3;
            }
        }
    }

    /** Minimal bencode reader (Long, byte[], List, Map); remembers where the top-level "info" value lies. */
    private static final class Bencode {
        final byte[] b;
        int p, depth, infoStart = -1, infoEnd;

        Bencode(byte[] b) {
            this.b = b;
        }

        Object next() {
            byte c = b[p];
            if (c == 'i') {
                int e = find('e');
                long v = Long.parseLong(new String(b, p + 1, e - p - 1, StandardCharsets.US_ASCII));
                p = e + 1;
                return v;
            }
            if (c == 'l' || c == 'd') {
                p++;
                depth++;
                List<Object> list = new ArrayList<>();
                Map<String, Object> dict = new HashMap<>();
                while (b[p] != 'e') {
                    if (c == 'l') {
                        list.add(next());
                        continue;
                    }
                    String key = new String((byte[]) next(), StandardCharsets.UTF_8);
                    int start = p;
                    dict.put(key, next());
                    if (depth == 1 && key.equals("info")) {
                        infoStart = start;
                        infoEnd = p;
                    }
                }
                p++;
                depth--;
                return c == 'l' ? list : dict;
            }
            int colon = find(':');
            int len = Integer.parseInt(new String(b, p, colon - p, StandardCharsets.US_ASCII));
            p = colon + 1 + len;
            return Arrays.copyOfRange(b, colon + 1, p);
        }

        private int find(char ch) {
            int i = p;
            while (b[i] != ch) {
                i++;
            }
            return i;
        }
    }
}
