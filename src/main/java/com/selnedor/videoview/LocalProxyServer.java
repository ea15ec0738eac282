package com.selnedor.videoview;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.norvetra.download.engine.DownloadEngine;
import com.selnedor.GlobalConfig;
import com.selnedor.utils.SafeDecodeUrl;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton HTTP server on a fixed port that serves downloaded files and rewrites playlists so
 * their local entries point back at this server.
 */
public class LocalProxyServer extends NanoHTTPD {
    public final static int PORT = 8992;
    private Context context;
    private static final String TAG = LocalProxyServer.class.getSimpleName();

    private Map<String, Map<String, Integer>> cache = new ConcurrentHashMap<>();
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile LocalProxyServer instance;

    public static LocalProxyServer getInstance(){
        if(instance == null){
            synchronized (LocalProxyServer.class){
                if(instance == null){
                    instance = new LocalProxyServer();
                }
            }
        }
        return instance;
    }

    private LocalProxyServer() {
        super(PORT);
        this.context = GlobalConfig.getContext();
    }

    public void startServer(){
        // start runs on a background thread; an IOException, such as the port being taken, is only
        // printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalProxyServer.this.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public Response serve(final IHTTPSession session) {
        String uri = session.getUri();
        if(uri.startsWith("/fileproxy")){
            String path = SafeDecodeUrl.decode(session.getParms().get("path"));
            // The path is checked before any read, including for playlists.
            if(!isServed(path)){
                return forbidden("Not a download.");
            }
            if(path.endsWith(".m3u8") || path.endsWith(".concat")){
                try (BufferedReader reader = new BufferedReader(new FileReader(new File(path)))) {
                    StringBuilder out = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if(line.startsWith("file://")) {
                            // Each rewritten URL passes through isServed again when it is
                            // requested.
                            line = "http://" + getLocalIp(context) + ":" + PORT + "/fileproxy?path=" + URLEncoder.encode(line.replace("file://", ""));
                        }else if(line.startsWith("file file://")){
                            //file http://192.168.1.16:8992/fileproxy?path=/storage/emulated/0/line.ts
                            line = "file http://" + getLocalIp(context) + ":" + PORT + "/fileproxy?path=" + URLEncoder.encode(line.replace("file file://", ""));
                        }
                        out.append(line);
                        out.append("\n");
                    }
                    return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain", out.toString());
                } catch (Exception e) {
                    // A read failure defers to the base handler.
                    return super.serve(session);
                }
            }
            if(path.endsWith(".mp4")){
                return serveRange(session.getHeaders(), new File(path), "video/mp4");
            }else{
                return serveRange(session.getHeaders(), new File(path), "application/octet-stream");
            }
        }else if(uri.startsWith("/baidupcs")){

        }
        // Other URIs, including /baidupcs, fall through to the base handler.
        return super.serve(session);
    }

    /**
     * Only files inside the download folder, or the transfer folder finished downloads are moved
     * to, are served.
     */
    private boolean isServed(String path) {
        try {
            // Canonical paths resolve ".." and symlinks before the prefix check.
            String file = new File(path).getCanonicalPath();
            for (String dir : new String[]{DownloadEngine.getEngine(context).rootPath(),
                    PreferenceManager.getInstance().getStringValue("transferPath", "")}) {
                // The trailing separator stops a sibling such as "/root2" matching the root
                // "/root"; an empty transferPath is skipped.
                if (!TextUtils.isEmpty(dir) && file.startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception, such as a null path, means the file is not served.
        return false;
    }

    public static String getLocalIpAddress(){
        Context context = GlobalConfig.getContext();
        return getLocalIp(context);
    }

    public static String getLocalIp(Context context) {
        String ipAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int ip = info.getIpAddress();
            ipAddress = String.format("%d.%d.%d.%d",
                    ip & 0xff,
                    ip >> 8 & 0xff,
                    ip >> 16 & 0xff,
                    ip >> 24 & 0xff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(ipAddress) && !"0.0.0.0".equals(ipAddress)) {
            return ipAddress;
        }
        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); ) {
                NetworkInterface ni = nis.nextElement();
                for (Enumeration<InetAddress> ias = ni.getInetAddresses(); ias.hasMoreElements(); ) {
                    InetAddress ia = ias.nextElement();
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "127.0.0.1";
    }
    /**
     * Serves the specified file as a stream with support of partial download
     * and media fast forward.
     *
     * @param header Content of the HTTP header.
     * @param file   File that shall be served.
     * @param mime   Content type shown to the HTTP client that is mostly used
     *               by the browser to decide which application to start.
     * @return HTTP response, never null.
     */
    Response serveRange(Map<String, String> header, File file, String mime) {
        Response res;
        try {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());
            // Support (simple) skipping:
            long start = 0, end = -1;
            String range = header.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        // For "bytes=100-", start is set before the empty end fails to parse, so
                        // end stays -1, meaning to end of file. "bytes=-500" leaves start 0.
                        if (minus > 0) {
                            start = Long.parseLong(range.substring(0, minus));
                            end = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            // get if-range header. If present, it must match etag or else we
            // should ignore the range request
            String ifRange = header.get("if-range");
            boolean headerIfRangeMissingOrMatching = ifRange == null || etag.equals(ifRange);
            String ifNoneMatch = header.get("if-none-match");
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));
            // Change return code and add Content-Range header when skipping is
            // requested
            long fileLen = file.length();
            // A range is honoured only when If-Range is absent or equals the ETag, and start lies
            // inside the file.
            if (headerIfRangeMissingOrMatching && range != null && start >= 0 && start < fileLen) {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable
                if (headerIfNoneMatchPresentAndMatching) {
                    // range request that matches current etag
                    // and the startFrom of the range is satisfiable
                    // would return range from file
                    // respond with not-modified
                    res = newResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    if (end < 0) {
                        // e.g. fileLen 1000 and start 100 give end 999 and a length of 900.
                        end = fileLen - 1;
                    }
                    long newLen = end - start + 1;
                    // An end before start yields an empty body rather than a negative length.
                    if (newLen < 0) {
                        newLen = 0;
                    }
                    final long dataLen = newLen;
                    FileInputStream fis = new FileInputStream(file);
                    fis.skip(start);
                    res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, dataLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {
                // A start at or past the end gets 416 with the total size in Content-Range.
                if (headerIfRangeMissingOrMatching && range != null && start >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = newResponse(Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // would return entire file
                    // respond with not-modified
                    res = newResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag
                    // would return entire (different) file
                    // respond with not-modified
                    res = newResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // supply the file
                    res = serveWhole(file, mime);
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {
            // Get a 403 instead
            res = forbidden("Reading file failed.");
        }
        return res;
    }

    /**
     * A response that includes a header accepting byte-range requests.
     *
     * @param status  http response status, like ok, not_found
     * @param message the message sent in the response
     * @return the new http response
     */
    public static Response newResponse(Response.IStatus status,
                                       String mimetype, String message)
    {
        Response res = NanoHTTPD.newFixedLengthResponse(status, mimetype, message);
        res.addHeader("Accept-Ranges", "bytes"); // indicate can handle byte-range requests
        return res;
    }
    /**
     * Serves the whole file with an OK status.
     */
    private Response serveWhole(File file, String mime) throws FileNotFoundException {
        Response res;
        // supply the file
        long fileLen = file.length();
        res = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), fileLen);
        res.addHeader("Accept-Ranges", "bytes");

        return res;
    }

    protected Response forbidden(String s) {
        return newResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "FORBIDDEN: " + s);
    }

}
