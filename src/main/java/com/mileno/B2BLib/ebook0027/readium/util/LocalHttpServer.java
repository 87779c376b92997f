/*
 * Runs an HTTP server over one EPUB package: start binds the socket, handle answers each request
 * and stop closes it. For each request serve maps the URL path to a package stream and picks a
 * MIME type from the manifest item, then the extension table, then application/octet-stream. It
 * either hands whole HTML/XHTML to the listener or streams the bytes, honouring one byte range.
 * Failures in serve are logged and become a 500 when nothing has been sent yet, and the response
 * is closed in every case.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.util.ResourceInputStream;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;
import org.simpleframework.http.core.ContainerServer;
import org.simpleframework.transport.Server;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

/**
 * Serves one EPUB package's resources at http://host:port/<path in the zip>. HTML and XHTML go
 * through the listener's injectScripts before they are sent; other resources answer byte ranges.
 * MIME types are the literal strings of MIME_TYPES or the manifest's interned media types, so
 * callers may compare them with ==.
 */
public class LocalHttpServer implements Container {

    /**
     * Keys are lower-case file extensions; serve lowercases the extension before lookup, so
     * "CH1.XHTML" finds "xhtml".
     */
    public static Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("xhtml", "application/xhtml+xml");
        MIME_TYPES.put("xml", "application/xml");
        MIME_TYPES.put("opf", "application/oebps-package+xml");
        MIME_TYPES.put("ncx", "application/x-dtbncx+xml");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("js", "text/javascript");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("ttf", "application/x-font-ttf");
        MIME_TYPES.put("otf", "application/vnd.ms-opentype");
        MIME_TYPES.put("woff", "application/font-woff");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("smil", "application/smil+xml");
    }

    /**
     * Matches a single range only: "bytes=100-199", "bytes=100-" or "bytes=-200"; a list such as
     * "bytes=0-1,5-9" does not match, and the whole resource is sent.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /**
     * Called for every HTML/XHTML resource; returns the bytes to send, or null to send the
     * resource as it is.
     */
    public interface LocalServerListener {
        byte[] injectScripts(byte[] data, String mimetype, String url, ManifestItem item);
    }

    private final String host;
    private final int port;
    private final Package contentPackage;
    private final boolean quiet;
    private final LocalServerListener listener;
    /** Resource streams of one package are read one at a time. */
    private final Object lock = new Object();
    private Server server;
    private Connection connection;

    public LocalHttpServer(String host, int port, Package contentPackage, boolean quiet, LocalServerListener listener) {
        this.host = host;
        this.port = port;
        this.contentPackage = contentPackage;
        this.quiet = quiet;
        this.listener = listener;
    }

    /** Binds host:port; throws when the address is taken. */
    public void start() throws IOException {
        server = new ContainerServer(this);
        connection = new SocketConnection(server);
        // Binding happens here; from this point handle may be called for incoming requests.
        connection.connect(new InetSocketAddress(host, port));
    }

    public void stop() {
        try {
            if (connection != null) {
                connection.close();
            }
            if (server != null) {
                server.stop();
            }
        } catch (IOException e) {
            Log.e("LocalHttpServer", "stop " + host, e);
        }
        // The fields are cleared even when closing threw, so a later start builds a new server and
        // connection.
        connection = null;
        server = null;
    }

    @Override
    public void handle(Request request, Response response) {
        try {
            serve(request, response);
        } catch (Exception e) {
            Log.e("LocalHttpServer", "request " + request.getTarget(), e);
            // Once the headers are committed the status can no longer change, and the client just
            // sees a cut-off body.
            if (!response.isCommitted()) {
                response.setCode(500);
            }
        } finally {
            try {
                response.close();
            } catch (IOException e) {
                // the client has gone
            }
        }
    }

    private void serve(Request request, Response response) throws IOException {
        String path = request.getPath().getPath();
        // Strips every leading slash, so "//OPS/a.html" becomes "OPS/a.html".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String url = "http://" + host + ":" + port + "/" + path;
        if (!quiet) {
            Log.d("LocalHttpServer", request.getMethod() + " " + url + " range " + request.getValue("Range"));
        }
        response.setValue("Cache-Control", "no-cache");

        String basePath = contentPackage.getBasePath();
        // The manifest is looked up by the path relative to the package base path, while the
        // stream below is opened with the full path; with a base path of "OPS/",
        // "OPS/text/c1.xhtml" looks up "text/c1.xhtml".
        String relative = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
        ManifestItem item = contentPackage.getManifestItem(relative);
        // A missing Range header becomes "null" through String.valueOf, which does not match, so
        // the request is served whole.
        Matcher range = RANGE.matcher(String.valueOf(request.getValue("Range")));
        boolean isRange = range.matches();
        ResourceInputStream resource = contentPackage.getInputStream(path, isRange);
        if (resource == null) {
            response.setCode(404);
            response.setDescription("Not Found");
            response.setContentLength(0);
            return;
        }
        // An empty media type in the manifest counts as none and falls back to the extension.
        String mimeType = item != null && item.getMediaType().length() > 0 ? item.getMediaType() : null;
        if (mimeType == null) {
            int dot = path.lastIndexOf('.');
            mimeType = dot >= 0 ? MIME_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT)) : null;
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        response.setValue("Content-Type", mimeType);

        InputStream in = new ResourceInputStreamWrapper(resource, isRange, lock);
        try {
            // HTML and XHTML are read whole and any Range is ignored, so they always go out
            // complete and without a Content-Range.
            if (listener != null && (mimeType == "text/html" || mimeType == "application/xhtml+xml")) {
                byte[] data = readAll(in);
                byte[] injected = listener.injectScripts(data, mimeType, url, item);
                send(response, injected != null ? injected : data);
                return;
            }
            // The stream's available() count is taken as the resource length; end is inclusive, so
            // for 0 bytes end is -1 and the body is empty.
            long length = resource.available();
            long start = 0;
            long end = length - 1;
            if (isRange) {
                if (range.group(1).isEmpty()) {
                    // "bytes=-n": the last n bytes
                    start = range.group(2).isEmpty() ? 0 : Math.max(0, length - Long.parseLong(range.group(2)));
                } else {
                    // An end past the last byte is cut to it: with length 1000, "bytes=100-5000"
                    // gives 100-999 and "bytes=-200" gives 800-999, while "bytes=-" leaves start
                    // at 0.
                    start = Long.parseLong(range.group(1));
                    if (!range.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(range.group(2)));
                    }
                }
                // For example "bytes=1000-" on 1000 bytes, or any range on an empty resource,
                // answers 416 with the total length.
                if (start > end || start >= length) {
                    response.setCode(416);
                    response.setValue("Content-Range", "bytes */" + length);
                    response.setContentLength(0);
                    return;
                }
                response.setCode(206);
                response.setDescription("Partial Content");
                response.setValue("Content-Range", "bytes " + start + "-" + end + "/" + length);
                // Skips to the first requested byte before copying.
                in.skip(start);
            }
            response.setValue("Accept-Ranges", "bytes");
            response.setContentLength(end - start + 1);
            // Only end - start + 1 bytes are copied, so for a closed range the rest of the stream
            // is left unread.
            copy(in, response.getOutputStream(), end - start + 1);
        } finally {
            in.close();
        }
    }

    private static void send(Response response, byte[] data) throws IOException {
        response.setContentLength(data.length);
        OutputStream out = response.getOutputStream();
        out.write(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until read gives 0 or -1.
        while ((n = in.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            // Each read is capped by the bytes still owed, and the loop also ends at the first
            // read that yields nothing.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n <= 0) {
                break;
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }
}
