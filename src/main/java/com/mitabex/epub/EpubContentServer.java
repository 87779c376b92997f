/*
 * Runs a local HTTP server on a loopback port that serves one opened EPUB to the reader's web
 * view. It reads book files through the resource provider, app files from the assets, and forwards
 * form posts to remote addresses. The object is built with its provider and database; run() then
 * claims a port and starts the simpleframework server, and setPublication() fills the spine and
 * manifest tables and the base URLs. The server calls handle() for each request, which routes on
 * the first two path segments. Documents shown as spine items get their head or svg tag rewritten
 * to inject viewport, style and script blocks built from query parameters and per-book state,
 * while other files are streamed raw with byte-range support and XOR decoding of listed fonts.
 * destroy() drops the references, stops the server and returns the port to the shared pool.
 */
package com.mitabex.epub;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.Container.EncryptedData.EncryptedEntry;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.PackageDocument.Bindings;
import com.mitabex.epub.model.PackageDocument.Manifest.ManifestItem2;
import com.mitabex.epub.model.PackageDocument.Spine.SpineItem2;
import com.mitabex.epub.model.TextChangeEvent;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.Version;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.http.Part;
import org.simpleframework.http.Path;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.Status;
import org.simpleframework.http.core.Container;
import org.simpleframework.http.core.ContainerServer;
import org.simpleframework.transport.Server;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

/**
 * Acts both as the provider the reader uses to build and resolve URLs and as the simpleframework
 * Container whose handle() the server invokes on its own threads, so state set by setPublication
 * is read from those threads.
 */
class EpubContentServer implements EpubProvider, Container
{

    /**
     * fontMimeTypes holds only the font types; mimeTypes extends it and serves both as an
     * extension fallback in resolveMimeType and as the set of known types that decides whether
     * serveDocument looks for a manifest fallback.
     */
    private static final Map<String, String> fontMimeTypes, mimeTypes;

    static
    {
        fontMimeTypes = new HashMap<String, String>();
        fontMimeTypes.put("ttf", "application/vnd.ms-opentype");
        fontMimeTypes.put("otf", "application/vnd.ms-opentype");
        fontMimeTypes.put("woff", "application/font-woff");

        mimeTypes = new HashMap<String, String>();
        // Font entries are copied in first so extension lookups in the full table also cover ttf,
        // otf and woff.
        mimeTypes.putAll(fontMimeTypes);
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("svg", "image/svg+xml");
        mimeTypes.put("xhtml", "application/xhtml+xml");
        mimeTypes.put("ncx", "application/x-dtbncx+xml");
        mimeTypes.put("smil", "application/smil+xml");
        mimeTypes.put("pls", "application/pls+xml");
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("mp4", "audio/mp4");
        mimeTypes.put("css", "text/css");
        mimeTypes.put("js", "text/javascript");
    }

    /**
     * Ports claimed by every instance in the process; run() and destroy() change it only while
     * synchronized on the set itself, so two servers in one process never claim the same port.
     */
    public static final Set<Integer> usedPorts = new HashSet<Integer>();
    /**
     * handle() compares the first two segments of each request path with these prefixes, so each
     * prefix has to span exactly those two segments.
     */
    private static final String contentPathPrefix = "/d3o6n7g" + EpubProvider.versionPath;
    private static final String resourcePathPrefix = "/m0i4n1" + EpubProvider.versionPath;


    /**
     * Set first by run() with the segment "p" and then by setPublication() with the book id;
     * isLocalUrl, stripBaseUrl and resolvePath compare against or prepend this value.
     */
    private String contentBaseUrl;
    private String resourceBaseUrl;

    private Context context;
    private Server server;
    private Connection connection;
    /**
     * File-backed buffer allocator handed to the server and closed in destroy().
     */
    private org.simpleframework.util.buffer.Allocator buffer;
    /**
     * Zero until run() finds a free port; run() uses zero to detect that none was found.
     */
    private int port;
    private Version version;
    /**
     * SHA-1 digest of the book's unique identifier, used as the repeating XOR key for listed
     * fonts; null when the book has no usable identifier.
     */
    private byte[] obfuscationKey;

    /**
     * When set, each forwarded form value in handlePost passes through its map.
     */
    private PathMapper contentFilter;
    /**
     * Receives requests under EpubProvider.rootPath; with none set, those requests get an empty
     * body.
     */
    private RequestHandler customRequestHandler;

    /**
     * Filled by setPublication; serveDocument looks up the page being served here from the nel_ii
     * parameter.
     */
    private List<SpineItem2> spineItems = new ArrayList<SpineItem2>();
    /**
     * Keyed by manifest item id, so a manifest fallback id resolves to its item here.
     */
    private Map<String, ManifestItem2> itemsByHref = new HashMap<String, ManifestItem2>();
    /**
     * Keyed by each item's path and looked up with the decoded request path in resolveMimeType and
     * serveDocument.
     */
    private Map<String, ManifestItem2> itemsByPath = new HashMap<String, ManifestItem2>();
    /**
     * Paths from the container's encrypted-data entries; only those whose resolved type is a font
     * are XOR-decoded when served.
     */
    private Set<String> obfuscatedFontIds = new HashSet<String>();

    /**
     * JavaScript assignments built once in the constructor and placed at the start of every
     * injected script block.
     */
    private String initScript;
    private String scriptUrl;
    private String cssUrl;
    /**
     * Per-book assignments mapping media types to handler ids, or null when no binding names a
     * manifest item.
     */
    private String bindingsScript;

    private EpubSettings settings;
    private EpubResourceProvider drm;
    private EpubLibraryDatabase database;

    private RequestQueue requestQueue;

    /**
     * Requires a non-null resource provider and callbacks that are an EpubLibraryDatabase,
     * throwing EpubProviderException otherwise; the server itself is started later by run().
     */
    public EpubContentServer(Context context,
                             EpubResourceProvider drm,
                             ReaderCallbacks agentContext,
                             EpubSettings settings) throws EpubException.EpubProviderException
    {
        String packageName = context.getPackageName();
        AssetManager assetManager = context.getAssets();

        this.context = context;
        this.drm = drm;
        this.settings = settings;

        if (drm == null)
            throw new EpubException.EpubProviderException("EpubDRM is null");

        if (agentContext instanceof EpubLibraryDatabase)
            database = (EpubLibraryDatabase) agentContext;
        else
            throw new EpubException.EpubProviderException("invalid db instance.");

        StringBuilder builder = new StringBuilder();

        // Each setting is written as a JavaScript literal: strings inside double quotes, a missing
        // string as the literal null.
        builder.append("navigator.epubReadingSystem.version = \"2.4.2\";\n");
        builder.append("namo.sdkInt = " + Build.VERSION.SDK_INT + ";\n");
        builder.append("namo.debug = " + Analytics.debug + ";\n");
        builder.append("namo.useAudioAutoplay = " + settings.showPageNumbers + ";\n");
        builder.append("namo.useVideoAutoplay = " + settings.showToolbar + ";\n");
        builder.append("namo.mediaOverlayActiveClass = " + (settings.activeClassName == null ? "null" : ("\"" + settings.activeClassName + "\"")) + ";\n");
        builder.append("namo.mediaOverlayPlaybackActiveClass = " + (settings.startHref != null ? ("\"" + settings.startHref + "\"") : "null") + ";\n");

        // Below KitKat the script sets webkitRequestFileSystem to undefined for page code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            builder.append("window.webkitRequestFileSystem = undefined;\n");

        initScript = builder.toString();
    }

    /**
     * Picks the Content-Type for a book path. With enableZoom it goes by extension: html becomes
     * text/html for version 2.0 books and application/xhtml+xml otherwise, and xhtml and xml
     * become application/xhtml+xml. Without it, the manifest's own type is kept if it is an HTML
     * type, else the platform guesses from the name. Example: "OEBPS/c1.html" in a 3.0 book with
     * enableZoom gives application/xhtml+xml.
     */
    private String resolveMimeType(String path)
    {
        ManifestItem2 item = itemsByPath.get(path);
        String mt = null;
        if (settings.enableZoom)
        {
            String extension = getFileExtension(path);
            if (extension != null)
                extension = extension.toLowerCase();

            if ("html".equals(extension))
            {
                if (version == Version.V_2_0)
                    mt = "text/html";
                else
                    mt = "application/xhtml+xml";
            }
            else if ("xhtml".equals(extension) || "xml".equals(extension))
            {
                mt = "application/xhtml+xml";
            }
        }
        else if (item != null && ("text/html".equals(item.getMediaType()) || "application/xhtml+xml".equals(item.getMediaType())))
        {
            mt = item.getMediaType();
        }
        else
        {
            mt = URLConnection.guessContentTypeFromName(path);
        }

        // Reached when the branch above left no type, e.g. an enableZoom request for a .png, which
        // the table maps to image/png.
        if (mt == null)
        {
            String extension = getFileExtension(path);

            if (extension != null)
            {
                if (mimeTypes.containsKey(extension))
                    mt = mimeTypes.get(extension);
            }
        }
        // An empty or missing type ends as text/html, so callers never receive null.
        if (TextUtils.isEmpty(mt))
            return "text/html";

        return mt;
    }

    /**
     * Returns the text after the last dot, lower-cased, or null when there is no dot; "a.b/c"
     * returns "b/c" because the dot is searched across the whole path. A null path throws inside
     * the try and also yields null.
     */
    private String getFileExtension(String path)
    {
        try
        {
            if (path.contains("."))
                return path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        }
        catch (Exception ignore)
        {

        }
        return null;
    }

    @Override
    public ReaderCallbacks getLibrary()
    {
        return database;
    }

    /**
     * True only for URLs under the current contentBaseUrl, so the answer depends on which book
     * setPublication last loaded.
     */
    public boolean isLocalUrl(String url)
    {
        if (TextUtils.isEmpty(url))
            return false;

        return url.startsWith(contentBaseUrl);
    }

    /**
     * Removes the first occurrence of the base URL, which replaceFirst reads as a regular
     * expression.
     */
    public String stripBaseUrl(String url)
    {
        if (TextUtils.isEmpty(url))
            return url;

        return url.replaceFirst(contentBaseUrl, "");
    }

    /**
     * Adds a slash only when path lacks one, so "/x.js" and "x.js" give the same URL; empty or
     * null paths come back unchanged.
     */
    public String buildResourceUrl(String path)
    {
        if (TextUtils.isEmpty(path))
            return path;

        return resourceBaseUrl + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * Holds this object's lock so it cannot overlap a locked serveDocument or the queue creation
     * in handlePost; close failures are swallowed, and the port release after the try still runs.
     */
    @Override
    public void destroy()
    {
        synchronized (this)
        {
            context = null;
            drm = null;
            database = null;
            settings = null;

            itemsByHref.clear();
            itemsByPath.clear();
            // Stopping the Volley queue ends its dispatcher threads.
            if (requestQueue != null)
            {
                requestQueue.stop();
                requestQueue = null;
            }
            try
            {
                if (connection != null)
                {
                    connection.close();
                    connection = null;
                }
                if (server != null)
                {
                    server.stop();
                    server = null;
                }
                if (buffer != null)
                {
                    buffer.close();
                    buffer = null;
                }
            }
            catch (Exception ignore)
            {

            }
            // The port goes back to the shared pool so a later instance can claim it.
            synchronized (usedPorts)
            {
                if (usedPorts.contains(port))
                    usedPorts.remove(port);
            }
        }
    }

    @Override
    @SneakyThrows
    public void run()
    {
        synchronized (usedPorts)
        {
            // Tries ports 49152 to 49251 in order, skipping those already claimed in this process;
            // a port counts as free if a ServerSocket can bind it, and that probe socket is closed
            // before the real server binds.
            for (int i = 0; i < 100; ++i)
            {
                int candidatePort = 49152 + i;
                if (usedPorts.contains(candidatePort))
                    continue;

                ServerSocket socket = null;
                boolean available = true;
                try
                {
                    socket = new ServerSocket(candidatePort);
                }
                catch (IOException e)
                {
                    available = false;
                }
                finally
                {
                    if (socket != null)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
                // The port is recorded while the lock is still held, so a concurrent run() on
                // another instance skips it.
                if (available)
                {
                    port = candidatePort;
                    usedPorts.add(port);
                    break;
                }
            }
        }

        // On a first run, port is still zero only when all hundred candidates were claimed or
        // could not be bound.
        if (port == 0)
            throw new EpubException.EpubProviderException("available port not found");

        contentBaseUrl = "http://localhost:" + port + contentPathPrefix + "/p";
        resourceBaseUrl = "http://localhost:" + port + resourcePathPrefix + "/p";

        buffer = new org.simpleframework.util.buffer.FileAllocator(8192);
        try
        {
            server = new ContainerServer(this, buffer, 15);
            connection = new SocketConnection(server);
            // Binding to the loopback name means only connections from the device itself reach the
            // server.
            connection.connect(new InetSocketAddress("localhost", port));
        }
        catch (Exception e)
        {
            // Any failure starting the server is reported as EpubProviderException; the claimed
            // port stays in usedPorts until destroy().
            throw new EpubException.EpubProviderException();
        }
    }

    /**
     * Streams one book file: it resolves the type, swaps in a manifest fallback when the type is
     * unknown, opens the file through the resource provider, then either builds a page for a spine
     * item or copies the bytes with range and font handling. A missing provider or stream throws
     * FileNotFoundException, which handle() turns into 404.
     */
    @SneakyThrows
    private void serveDocument(Request request, Response response, OutputStream output, String path)
    {
        BufferedInputStream input = null;

        try
        {
            String actualPath = path;
            String mt = resolveMimeType(path);

            // Types outside the mimeTypes values, for example text/html, make the item's fallback
            // id be looked up; the fallback's own path and type then replace the requested ones.
            if (!mimeTypes.containsValue(mt))
            {
                ManifestItem2 item = itemsByPath.get(path);
                if (item != null && !TextUtils.isEmpty(item.getFallback()))
                {
                    ManifestItem2 fallback = itemsByHref.get(item.getFallback());
                    if (fallback != null)
                    {
                        actualPath = fallback.getPath();
                        mt = resolveMimeType(actualPath);
                    }
                }
            }

            EpubResourceProvider.ResourceStream stream = null;
            if (drm != null)
                stream = drm.openResource(actualPath);

            if (stream == null)
                throw new FileNotFoundException(actualPath);

            input = new BufferedInputStream(stream);
            response.setContentType(mt);

            // nel_ii names the spine item this document is shown as; with it the response becomes
            // a generated or rewritten page instead of raw bytes.
            String itemId = request.getParameter("nel_ii");
            SpineItem2 spineItem = null;
            if (!TextUtils.isEmpty(itemId))
            {
                spineItem = spineItems.get(TextUtils2.sanitize(itemId));
                // An invalid entry, or one without a manifest item, falls back to plain streaming.
                if (spineItem == null || !spineItem.isValid() || spineItem.getManifestItem() == null)
                    spineItem = null;
            }

            if (spineItem != null)
            {
                // The branch follows the manifest item's media type, not the served file's: images
                // get a wrapper page, SVG gets scripts after its svg tag, anything else goes
                // through head rewriting. The last argument tells serveXhtmlPage whether the
                // served type is text/html.
                String manifestItemType = spineItem.getManifestItem().getMediaType().toLowerCase(Locale.ENGLISH);

                if (TextUtils2.isImageType(manifestItemType))
                    serveImageWrapper(request, response, output, spineItem);
                else if ("image/svg+xml".equals(manifestItemType))
                    serveSvgPage(request, response, input, output, spineItem);
                else
                    serveXhtmlPage(request, response, input, output, spineItem, "text/html".equals(mt));
            }
            else
            {
                // start and end stay zero without a Range header; length starts as the full stream
                // length and becomes the span to send once a range is parsed.
                long start = 0, end = 0,
                        length = stream.getLength();

                // Parses "bytes=a-b", "bytes=a-" and "bytes=-n". With a 1000-byte file,
                // "bytes=-200" gives start 800, end 999, Content-Range "bytes 800-999/1000" and a
                // length of 200; "bytes=100-" gives 100 to 999 and a length of 900.
                String range = request.getValue("Range");
                if (range != null)
                {
                    // 206 is set as soon as a Range header exists, before its form is checked.
                    response.setCode(Status.PARTIAL_CONTENT.code);
                    response.setDescription(Status.PARTIAL_CONTENT.description);

                    StringTokenizer tokenizer = new StringTokenizer(range, "=");
                    if (tokenizer.countTokens() == 2)
                    {
                        if (tokenizer.nextToken().equals("bytes"))
                        {
                            range = tokenizer.nextToken();
                            tokenizer = new StringTokenizer(range, "-");
                            final int numberOfTokens = tokenizer.countTokens();
                            // One token means one side of the dash is empty, and where the dash
                            // sits tells which side.
                            if (numberOfTokens == 1)
                            {
                                if (range.startsWith("-"))
                                {
                                    start = Math.max(0, length - Long.parseLong(tokenizer.nextToken()));
                                    end = length - 1;
                                }
                                else if (range.endsWith("-"))
                                {
                                    start = Long.parseLong(tokenizer.nextToken());
                                    end = length - 1;
                                }
                                else
                                {
                                    start = Long.parseLong(tokenizer.nextToken());
                                }
                            }
                            else if (numberOfTokens == 2)
                            {
                                start = Long.parseLong(tokenizer.nextToken());
                                end = Long.parseLong(tokenizer.nextToken());
                            }
                        }
                        range = new String("bytes " + start + "-" + end + "/" + length);
                        response.setValue("Content-Range", range);
                        length = end - start + 1;
                    }
                }
                else
                {
                    range = null;
                }

                response.setContentLength(length);
                byte[] array = new byte[8192]; // 8k buffer.
                int count;
                // Skips to start, then copies until length bytes have gone out, trimming the last
                // chunk to the exact count.
                if (range != null)
                {
                    // skip may advance fewer bytes than asked, so it repeats with the remainder
                    // until it advances none, which also happens once start reaches zero.
                    while (true)
                    {
                        long skipped = input.skip(start);
                        if (skipped == 0) break;
                        if (skipped > 0)
                            start -= skipped;
                    }
                    long readCount = 0;
                    while ((count = input.read(array, 0, array.length)) != -1)
                    {
                        readCount += count;
                        // Example: with length 200, if the first read returns 8192, readCount is
                        // 8192 and diff 7992, so 200 bytes are written and the loop ends.
                        long diff = readCount - length;
                        if (diff > 0)
                        {
                            output.write(array, 0, (int) (count - diff));
                            break;
                        }
                        output.write(array, 0, count);
                    }
                }
                else if (fontMimeTypes.containsValue(mt) && obfuscatedFontIds.contains(actualPath) && obfuscationKey != null)
                {
                    // de-obfuscate the first 1040 bytes of the font one byte at a time
                    byte[] font = new byte[1];
                    // Applies only when the resolved type is a font type, the path is in the
                    // encrypted-font set and a key exists. The key repeats every key length bytes,
                    // so with the 20-byte SHA-1 key, byte 25 is XORed with key byte 5; bytes from
                    // 1040 on pass through unchanged in the loop below.
                    for (int i = 0; i < 1040 && i < length; i++)
                    {
                        input.read(font, 0, font.length);
                        byte b = (byte) (font[0] ^ obfuscationKey[i % obfuscationKey.length]);
                        output.write(b);
                    }
                    count = 0;
                    while ((count = input.read(array, 0, array.length)) != -1)
                    {
                        output.write(array, 0, count);
                    }
                }
                else
                {
                    // Plain files are copied whole in 8192-byte chunks, matching the full-length
                    // Content-Length set above.
                    while ((count = input.read(array, 0, array.length)) != -1)
                    {
                        output.write(array, 0, count);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Rethrown so handle() can map FileNotFoundException to 404 and other failures to 500,
            // while the finally block still closes the input.
            throw e;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }
    }

    /**
     * Entry point the server calls for each request. It sets Date and an ETag derived from the
     * path, then routes on the first two path segments: the livebook root goes to handlePost, the
     * content prefix to serveDocument, the resource prefix to serveAsset, EpubProvider.rootPath to
     * the custom handler. Anything else ends as 500. The output stream is flushed and closed in
     * the finally block.
     */
    @Override
    public void handle(Request request, Response response)
    {
        OutputStream stream = null;
        try
        {
            stream = response.getOutputStream();
            long now = System.currentTimeMillis();
            response.setDate("Date", now);

            Path path = request.getPath();
            response.setValue("ETag", TextUtils2.etag(path.getPath()));
            // drm becomes null after destroy(), so requests arriving later end as 500.
            if (drm == null)
                throw new Exception("drm is null");

            String rootPath = path.getPath(0, 2);
            if ("/namo_livebook".equals(rootPath))
            {
                handlePost(request, response, stream, null);
                return;
            }

            // a "+" in a file name is itself, as the package model reads it; URLDecoder would make it a space
            String resourcePath = URLDecoder.decode(path.getPath(3).replace("+", "%2B"), "utf-8");
            if (resourcePath.startsWith("/"))
                resourcePath = resourcePath.substring(1);

            // With smoothScroll on, any request carrying If-Modified-Since is answered 304 without
            // opening the book.
            if (settings.smoothScroll && request.getDate("If-Modified-Since") > 0L)
            {
                response.setCode(Status.NOT_MODIFIED.code);
                response.setDescription(Status.NOT_MODIFIED.description);
                try
                {
                    stream.write("\r\n\r\n".getBytes());
                }
                catch (Exception ignore)
                {

                }
                return;
            }
            // Accept-Ranges advertises the range support in serveDocument; Last-Modified is the
            // current time, which lets the next request carry If-Modified-Since.
            response.setValue("Accept-Ranges", "bytes");
            response.setDate("Last-Modified", now);
            response.setCode(Status.OK.code);

            if (contentPathPrefix.equals(rootPath))
            {
                // With enableSwipe, documents are served one at a time under this object's lock,
                // which also keeps them from overlapping destroy().
                if (settings.enableSwipe)
                {
                    synchronized (this)
                    {
                        serveDocument(request, response, stream, resourcePath);
                    }
                }
                else
                {
                    serveDocument(request, response, stream, resourcePath);
                }
            }
            else if (resourcePathPrefix.equals(rootPath))
            {
                serveAsset(request, response, stream, resourcePath);
            }
            else if (EpubProvider.rootPath.equals(rootPath))
            {
                delegateRequest(request, response, stream, resourcePath);
            }
            else
            {
                // Unknown prefixes fall to the generic catch below and get 500.
                throw new Exception();
            }
        }
        catch (FileNotFoundException e)
        {
            // Missing files from serveDocument or serveAsset give 404 with an empty body.
            response.setCode(Status.NOT_FOUND.code);
            response.setDescription(Status.NOT_FOUND.description);
            try
            {
                stream.write("\r\n\r\n".getBytes());
            }
            catch (Exception ignore)
            {

            }
        }
        catch (Exception e)
        {
            // Every other failure, including an unknown route or a destroyed server, gives 500.
            response.setCode(Status.INTERNAL_SERVER_ERROR.code);
            response.setDescription(Status.INTERNAL_SERVER_ERROR.description);
            try
            {
                stream.write("\r\n\r\n".getBytes());
            }
            catch (Exception ignore)
            {

            }
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.flush();
                    stream.close();
                }
                catch (Exception ignore)
                {

                }
            }
        }
    }

    /**
     * Forwards a form POST to the address in the namo_livebook_remote_addr part and writes the
     * remote reply back as the body. Non-POST requests, requests without that part and any failure
     * while waiting for the reply all get 404.
     */
    private void handlePost(Request request, Response response, OutputStream stream, String path) throws IOException
    {
        if (!"POST".equals(request.getMethod()))
        {
            response.setCode(Status.NOT_FOUND.code);
            response.setDescription(Status.NOT_FOUND.description);
            try
            {
                stream.write("\r\n\r\n".getBytes());
            }
            catch (Exception ignore)
            {
            }
            return;
        }

        String url = null;
        Map<String, String> params = new HashMap<String, String>();
        for (Part entry : request.getParts())
        {
            String name = entry.getName();
            String value = entry.getContent();

            // the target address is taken as sent and not forwarded as a parameter
            if ("namo_livebook_remote_addr".equals(name))
            {
                url = value;
                continue;
            }

            // Values pass through the content filter before being forwarded.
            if (contentFilter != null)
            {
                value = contentFilter.map(value);
            }
            // Duplicate part names keep the last value.
            params.put(name, value);
        }

        if (url == null)
        {
            response.setCode(Status.NOT_FOUND.code);
            response.setDescription(Status.NOT_FOUND.description);
            try
            {
                stream.write("\r\n\r\n".getBytes());
            }
            catch (Exception ignore)
            {
            }
            return;
        }

        RequestQueue queue;
        // The Volley queue is created on first use under this object's lock, so concurrent posts
        // share one queue.
        synchronized (this)
        {
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }
            queue = requestQueue;
        }

        RequestFuture<String> future = RequestFuture.newFuture();
        // The same future acts as success and error listener, so get() below either returns the
        // reply body or throws.
        HeadersRequest rq = new HeadersRequest(this, com.android.volley.Request.Method.POST, url, future, future, params);
        queue.add(rq);

        try
        {
            // Blocks this server thread until the Volley request completes or fails.
            String str = future.get();
            // The reply is encoded with the platform default charset.
            stream.write(str.getBytes());
        }
        catch (Exception e)
        {
            response.setCode(Status.NOT_FOUND.code);
            response.setDescription(Status.NOT_FOUND.description);
            try
            {
                stream.write("\r\n\r\n".getBytes());
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Without a registered handler nothing is written, so handle() closes the response with status
     * 200 and an empty body.
     */
    private void delegateRequest(Request request, Response response, OutputStream stream, String path)
    {
        if (customRequestHandler != null)
            customRequestHandler.handle(request, response, stream, path);
    }

    /**
     * Rebuilds per-book state: base URLs carrying the book id, the script and font CSS URLs, the
     * spine and manifest tables, the encrypted-font paths, the XOR key and the bindings script. It
     * needs run() first because the URLs embed the port; a null book leaves everything unchanged.
     */
    public void setPublication(EpubBook publication)
    {
        if (publication == null)
            return;

        contentBaseUrl = "http://localhost:" + port + contentPathPrefix + "/" + publication.getId();
        resourceBaseUrl = "http://localhost:" + port + resourcePathPrefix + "/" + publication.getId();

        scriptUrl = buildResourceUrl("/namoepubviewer/javascript/default.js");

        // cssUrl changes only when a font name is set; otherwise it keeps its earlier value.
        if (!TextUtils2.isBlank(settings.fontName))
            cssUrl = buildResourceUrl("/namoepubviewer/css/" + settings.fontName);

        itemsByPath.clear();
        itemsByHref.clear();
        spineItems.clear();

        // Cleared first so a book without encrypted data or an identifier keeps no key from the
        // previous book.
        obfuscatedFontIds.clear();
        obfuscationKey = null;

        if (publication.getContainer().getEncryptedData() != null)
        {
            for (EncryptedEntry e : publication.getContainer().getEncryptedData().getEntries())
            {
                obfuscatedFontIds.add(e.getPath());
            }
        }

        PackageDocument o = publication.getPackageDocument();
        // Without a package document the tables stay empty, while version and bindingsScript keep
        // their earlier values.
        if (o == null)
            return;

        version = o.getVersion();

        spineItems.addAll(o.getSpine().getItems());
        // Items are indexed twice, by id for fallback lookups and by path for request lookups; a
        // later item with the same path replaces the earlier one.
        Map<String, ManifestItem2> x = o.getManifest().getItems();
        for (String key : x.keySet())
        {
            ManifestItem2 item = x.get(key);
            itemsByHref.put(item.getId(), item);
            itemsByPath.put(item.getPath(), item);
        }
        // unique-identifier holds the id of a dc:identifier element; when no element matches, the
        // id string itself is hashed.
        String id = o.getUniqueIdentifier();
        // The key is made from the value of the dc:identifier that unique-identifier names.
        for (PackageDocument.Metadata.DcmesElement identifier : o.getMetadata().getDcmesElements().get(PackageDocument.Metadata.DcmesElement.Name.IDENTIFIER))
            if (id != null && id.equals(identifier.getId()))
                id = identifier.getValue();
        if (!TextUtils.isEmpty(id))
        {
            // All whitespace is removed before hashing, so " urn:x 1 " and "urn:x1" give the same
            // 20-byte key.
            id = id.replaceAll("\\s", "");
            try
            {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                // getBytes uses the platform default charset.
                obfuscationKey = messageDigest.digest(id.getBytes());
            }
            catch (NoSuchAlgorithmException shouldntHappen)
            {
            }
        }
        bindingsScript = null;
        if (o.getBindings() != null)
        {
            Map<String, Bindings.BindingEntry> m = o.getBindings().getEntries();
            for (String key : m.keySet())
            {
                Bindings.BindingEntry entry = m.get(key);
                // Only bindings whose handler is a manifest item id are emitted, each as one line
                // such as namo.bindings["application/x-demo"] = "h1";.
                if (o.getManifest().getItems().containsKey(entry.getHandler()))
                {
                    bindingsScript = (bindingsScript == null ? "" : bindingsScript)
                            + "namo.bindings[\"" + entry.getMediaType() + "\"] = \"" + entry.getHandler() + "\";\n";
                }
            }
        }
    }

    /**
     * Appends the script include and an inline script setting reader globals for this page:
     * initScript, bindings, layout and viewport size, spread and column values from the query,
     * saved text inputs and media overlay fragments. svg selects SVG script syntax with
     * xlink:href; useComments wraps the CDATA markers in JavaScript comments for pages parsed as
     * HTML.
     */
    private void appendScripts(Request request, StringBuilder builder, SpineItem2 spineItem, boolean svg, boolean useComments)
    {
        if (svg)
        {
            builder.append("<script type=\"application/ecmascript\" xlink:href=\"" + scriptUrl + "\"></script>" + "\n");
            builder.append("<script type=\"application/ecmascript\">" + "\n");
        }
        else
        {
            builder.append("<script type=\"text/javascript\" src=\"" + scriptUrl + "\"></script>" + "\n");
            builder.append("<script type=\"text/javascript\">" + "\n");
        }

        if (useComments)
            builder.append("/*<![CDATA[*/" + "\n");
        else
            builder.append("<![CDATA[" + "\n");

        builder.append(initScript);

        if (bindingsScript != null)
            builder.append(bindingsScript);

        // The viewport numbers come from the spine item, not from the request.
        builder.append("namo.isReflowable = " + (spineItem.getRenditionLayout() == RenditionLayout.REFLOWABLE) + ";" + "\n");
        builder.append("namo.viewport.width = " + spineItem.getViewportWidth() + ";" + "\n");
        builder.append("namo.viewport.height = " + spineItem.getViewportHeight() + ";" + "\n");
        // nel_ls is optional; without it namo.isLeftSpread is not set here.
        String parameter = request.getParameter("nel_ls");
        if (parameter != null)
            builder.append("namo.isLeftSpread = " + TextUtils2.parseBoolean(parameter) + ";" + "\n");

        // Column and typography values apply only to reflowable pages. Column sizes arrive in
        // device pixels and are divided by devicePixelRatio in the page, so nel_cw=720 on a
        // ratio-2 screen gives a column width of 360.
        if (spineItem.getRenditionLayout() == RenditionLayout.REFLOWABLE)
        {
            builder.append("namo.isTwoPageMode = " + TextUtils2.parseBoolean(request.getParameter("nel_tp")) + ";" + "\n");
            builder.append("namo.columnGap = Math.ceil(" + TextUtils2.sanitize(request.getParameter("nel_cg")) + " / window.devicePixelRatio);" + "\n");
            builder.append("namo.columnWidth = Math.ceil(" + TextUtils2.sanitize(request.getParameter("nel_cw")) + " / window.devicePixelRatio);" + "\n");
            builder.append("namo.columnHeight = Math.ceil(" + TextUtils2.sanitize(request.getParameter("nel_ch")) + " / window.devicePixelRatio);" + "\n");
            builder.append("namo.initialStyle = {fontSize : \"" + TextUtils2.toFloat(request.getParameter("nel_fs")) +
                    "\", fontFamily : \"" + TextUtils2.escapeJs(request.getParameter("nel_ff")) +
                    "\", lineHeight : \"" + TextUtils2.toFloat(request.getParameter("nel_lh")) + "\"};" + "\n");
            builder.append("namo.initialTheme = {textColor : \"" + TextUtils2.escapeJs(request.getParameter("nel_tc")) + "\"};" + "\n");
            // True only when enableZoom is on and the book is version 2.0, matching the text/html
            // choice in resolveMimeType.
            builder.append("namo.htmlContentTypeByFileExtension = " + ((settings.enableZoom && version == Version.V_2_0) ? true : false) + ";" + "\n");
        }

        final JSONArray mediaOverlay = new JSONArray();
        // Each fragment becomes an object {"fragment": value} in namo.mediaOverlay; a null list
        // gives an empty array.
        String[] mediaOverlayFragments = spineItem.getManifestItem().getFragments();
        if (mediaOverlayFragments != null)
        {
            for (String str : mediaOverlayFragments)
            {
                JSONObject jsonObject = new JSONObject();

                try
                {
                    jsonObject.put("fragment", str);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                mediaOverlay.put(jsonObject);
            }
        }

        // user value tracking
        List<TextChangeEvent> events = database.getTextInputs(spineItem.getDbId());
        for (TextChangeEvent e : events)
        {
            builder.append("namo.initialTextInputs.push({" +
                    "\"id\":\"" + e.getId() + "\"," +
                    "\"value\":" + JSONObject.quote(e.getValue()) + "});");
        }

        builder.append("namo.mediaOverlay = " + mediaOverlay.toString() + ";\n");

        // The closing marker has to match the opening form chosen above.
        if (useComments)
            builder.append("/*]]>*/" + "\n");
        else
            builder.append("]]>" + "\n");

        builder.append("</script>" + "\n");
    }

    /**
     * Joins contentBaseUrl and path with one slash, so "OEBPS/c1.xhtml" becomes contentBaseUrl +
     * "/OEBPS/c1.xhtml"; empty or null paths come back unchanged.
     */
    @Override
    public String resolvePath(String path)
    {
        if (TextUtils.isEmpty(path))
            return path;

        return contentBaseUrl + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * Only one handler is kept; a second call replaces the first.
     */
    @Override
    public void addHandler(RequestHandler serverDelegate)
    {
        customRequestHandler = serverDelegate;
    }

    /**
     * Copies a file from the app's assets, named by the request path, after setting its type from
     * the extension. Open or read failures propagate to handle(), which maps FileNotFoundException
     * to 404 and other errors to 500.
     */
    @SneakyThrows
    private void serveAsset(Request request, Response response, OutputStream stream, String path)
    {
        response.setContentType(resolveMimeType(path));

        if (path.endsWith(".js"))
        {
            boolean debugMode = Analytics.debug;
        }

        AssetManager assetManager = context.getAssets();
        BufferedInputStream inputStream = null;
        try
        {
            inputStream = new BufferedInputStream(assetManager.open(path));
            int size;
            long streamSize = 0;
            byte[] buffer = new byte[8192];
            while ((size = inputStream.read(buffer, 0, buffer.length)) != -1)
            {
                streamSize += size;
                stream.write(buffer, 0, size);
            }

            response.setContentLength(streamSize);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception ignore)
                {

                }
            }
        }
    }

    /**
     * Builds a minimal XHTML page showing an image spine item with zero body margin and padding.
     * It carries the same viewport, style and script blocks as rewritten pages; the book file
     * itself is not read, and the img source is the manifest item's source path.
     */
    private void serveImageWrapper(Request request, Response response, OutputStream stream, SpineItem2 spineItem) throws IOException
    {
        response.setContentType("application/xhtml+xml");
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xml=\"http://www.w3.org/XML/1998/namespace\"");
        builder.append(" xmlns:epub=\"http://www.idpf.org/2007/ops\">");
        builder.append("<head>");
        builder.append("<meta charset=\"utf-8\" />");
        builder.append("<title></title>");
        appendViewportMeta(request, builder, spineItem, false);
        appendStyleSheet(request, builder, spineItem, false, false);
        appendScripts(request, builder, spineItem, false, false);
        builder.append("</head>");
        builder.append("<body style=\"margin:0px;padding:0px\">");
        builder.append("<img id=\"image\" src=\"" + spineItem.getManifestItem().getSourcePath() + "\" />");
        builder.append("</body>");
        builder.append("</html>");

        // Content-Length is the UTF-8 byte count, not the character count.
        byte[] bytes = builder.toString().getBytes("utf-8");
        stream.write(bytes, 0, bytes.length);
        response.setContentLength((long) bytes.length);
    }

    /**
     * Injects the reader scripts into an SVG page right after the first svg start tag with a
     * viewBox or width attribute. Text is buffered until that tag is seen, written once with the
     * scripts inserted, and the rest passes through chunk by chunk. If no such tag appears, the
     * buffer is written unchanged at the end.
     */
    private void serveSvgPage(Request request, Response response, BufferedInputStream inputStream, OutputStream stream, SpineItem2 spineItem) throws IOException
    {
        StringBuilder beforeSvgTagString;
        StringBuilder pendingString = null;
        int size;
        long streamSize = 0;
        char[] buffer = new char[8192];
        boolean stateBeforeSvgTag = true;
        Pattern regex;
        Matcher matcher;
        InputStreamReader streamReader = null;
        try
        {
            pendingString = new StringBuilder();
            beforeSvgTagString = new StringBuilder();
            streamReader = new InputStreamReader(new BufferedInputStream(inputStream), "utf-8");
            while ((size = streamReader.read(buffer, 0, buffer.length)) != -1)
            {
                byte[] bytes;
                String string;

                if (stateBeforeSvgTag)
                {
                    pendingString.append(buffer, 0, size);

                    // The match runs over all text buffered so far, so a tag split across two
                    // 8192-char reads is found on the next pass.
                    regex = Pattern.compile("<svg[^>]*(viewBox|width)[^>]*>", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                    matcher = regex.matcher(pendingString);
                    if (matcher.find())
                    {
                        beforeSvgTagString.append(pendingString, 0, matcher.start());

                        beforeSvgTagString.append(matcher.group(0));

                        appendScripts(request, beforeSvgTagString, spineItem, true, false);

                        // Text already read after the tag goes out in the same block.
                        beforeSvgTagString.append(pendingString, matcher.end(), pendingString.length());

                        string = beforeSvgTagString.toString();
                        bytes = string.getBytes("utf-8");
                        stream.write(bytes, 0, bytes.length);
                        streamSize += bytes.length;

                        stateBeforeSvgTag = false;
                    }
                    continue;
                }
                // Otherwise just pass it on..
                string = new StringBuilder().append(buffer, 0, size).toString();
                bytes = string.getBytes("utf-8");
                stream.write(bytes, 0, bytes.length);
                streamSize += bytes.length;
            }
            // No matching tag: the whole document is sent as read.
            if (stateBeforeSvgTag)
            {
                byte[] bytes = pendingString.toString().getBytes("utf-8");
                stream.write(bytes, 0, bytes.length);
                streamSize += bytes.length;
            }
            response.setContentLength(streamSize);
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            if (streamReader != null)
            {
                try
                {
                    streamReader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Rewrites an HTML or XHTML page by finding its head element and inserting stylesheet,
     * viewport meta and scripts, then streams the rest unchanged. Like serveSvgPage it buffers
     * until the pattern matches and sends the buffer as is if no head is found. htmlMediaType
     * selects comment-wrapped CDATA markers for pages served as text/html.
     */
    private void serveXhtmlPage(Request request, Response response, BufferedInputStream inputStream, OutputStream stream, SpineItem2 spineItem, boolean htmlMediaType) throws IOException
    {
        StringBuilder pendingString = null;
        StringBuilder outputString;
        int size;
        long streamSize = 0;
        char[] buffer = new char[8192];
        final int STATE_BEGIN = 0, STATE_REPLACED = 1;
        int state = STATE_BEGIN;
        Pattern regex;
        Matcher matcher;
        InputStreamReader streamReader = null;
        try
        {
            pendingString = new StringBuilder();
            outputString = new StringBuilder();
            streamReader = new InputStreamReader(new BufferedInputStream(inputStream), "utf-8");
            while ((size = streamReader.read(buffer, 0, buffer.length)) != -1)
            {
                byte[] bytes = null;
                String string;
                switch (state)
                {
                    case STATE_BEGIN:
                        pendingString.append(buffer, 0, size);

                        // Mixed case in the pattern has no effect because CASE_INSENSITIVE is set;
                        // group 1 is the opening tag, group 2 the head contents, group 3 the
                        // closing tag, and the lazy .*? stops at the first closing head tag.
                        regex = Pattern.compile("(<hEaD[^>]*>)(.*?)(</HeAd\\s*>)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                        matcher = regex.matcher(pendingString);
                        if (matcher.find())
                        {
                            outputString.append(pendingString, 0, matcher.start());

                            // The injected head reads in this order: opening tag, stylesheet,
                            // viewport meta, original contents, scripts, closing tag.
                            outputString.append(matcher.group(1));

                            // the document's own viewport meta tags are replaced by ours
                            appendStyleSheet(request, outputString, spineItem, false, htmlMediaType);
                            appendViewportMeta(request, outputString, spineItem, false);

                            // The pattern takes a meta tag whose name is viewport in either quote
                            // style, up to its closing slash.
                            string = matcher
                                    .group(2)
                                    .replaceAll("(?ims)<meta[^>]*name=(\"|')viewport(\"|')[^/]*/(meta)?>", "");
                            outputString.append(string);

                            appendScripts(request, outputString, spineItem, false, htmlMediaType);

                            outputString.append(matcher.group(3));
                            outputString.append(pendingString, matcher.end(), pendingString.length());

                            string = outputString.toString();
                            bytes = string.getBytes("utf-8");
                            state = STATE_REPLACED;
                        }
                        else
                        {
                            // No head yet: keep reading and match again against the longer buffer.
                            continue;
                        }
                        break;
                    default:
                        string = new StringBuilder().append(buffer, 0, size).toString();
                        bytes = string.getBytes("utf-8");
                        break;
                }
                // Output goes out in slices no longer than the char buffer length of 8192; a
                // 20000-byte block is written as 8192, 8192 and 3616.
                int offset = 0;
                while (bytes.length - offset > 0)
                {
                    int length = bytes.length - offset;
                    length = (length > buffer.length) ? buffer.length : length;
                    stream.write(bytes, offset, length);
                    offset += length;
                }
                streamSize += bytes.length;
            }
            // No head found: the whole buffered document goes out unchanged.
            if (state == STATE_BEGIN)
            {
                byte[] bytes = pendingString.toString().getBytes("utf-8");
                stream.write(bytes, 0, bytes.length);
                streamSize += bytes.length;
            }
            response.setContentLength(streamSize);
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            if (streamReader != null)
            {
                try
                {
                    streamReader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Writes a viewport meta tag sized from the spine item's viewport width and height, for both
     * reflowable and fixed layouts.
     */
    private void appendViewportMeta(Request request, StringBuilder outputString, SpineItem2 spineItem, boolean zoomable)
    {
        if (spineItem.getRenditionLayout() == RenditionLayout.REFLOWABLE)
        {
            outputString.append("<meta name=\"viewport\" content=\"width=" + spineItem.getViewportWidth() + ", height=" + spineItem.getViewportHeight());
            // 1f prints as 1.0, so the tag reads "initial-scale=1.0, maximum-scale=1.0,
            // minimum-scale=1.0".
            outputString.append(", initial-scale=" + 1f + ", maximum-scale=" + 1f + ", minimum-scale=" + 1f);
            outputString.append("\" />");
        }
        else
        {
            outputString.append("<meta name=\"viewport\" content=\"width=" + spineItem.getViewportWidth() + ", height=" + spineItem.getViewportHeight());

            float scale = TextUtils2.toFloat(request.getParameter("nel_is"));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            scale /= dm.density;
            boolean zoomed = scale > 0;

            outputString.append(", initial-scale=" + 1f + ", maximum-scale=" + 1f + ", minimum-scale=" + 1f);
            outputString.append("\" />");
        }
    }

    /**
     * Adds the font CSS link when a font name is set, then an inline style block; SVG pages get
     * nothing. useComments picks comment-wrapped CDATA markers, as in appendScripts.
     */
    private void appendStyleSheet(Request request, StringBuilder builder, SpineItem2 spineItem, boolean svg, boolean useComments)
    {
        if (svg) return;

        if (!TextUtils.isEmpty(settings.fontName))
            builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\"></link>" + "\n");

        builder.append("<style type=\"text/css\">" + "\n");
        if (useComments)
            builder.append("/*<![CDATA[*/" + "\n");
        else
            builder.append("<![CDATA[" + "\n");


        // Reflowable pages cap images and videos at 95% of their container, and auto sizing keeps
        // image proportions.
        if (spineItem.getRenditionLayout() == RenditionLayout.REFLOWABLE)
        {
            builder.append("img, video {\n");
            builder.append("max-width: 95% !important;\n");
            builder.append("max-height: 95% !important;\n");
            builder.append("}\n");

            builder.append("img {\n");
            builder.append("width: auto;\n");
            builder.append("height: auto;\n");
            builder.append("}\n");
        }

        // backgroundImage is inserted verbatim as CSS text, so it has to hold whole rules.
        if (!TextUtils.isEmpty(settings.backgroundImage))
        {
            builder.append(settings.backgroundImage);
            builder.append("\n");
        }

        // Elements carrying this class are shown in red, and !important lets it override page
        // styles.
        builder.append(".namoepublibrary_active_class {");
        builder.append("color:red !important;");
        builder.append("}\n");

        if (useComments)
            builder.append("/*]]>*/" + "\n");
        else
            builder.append("]]>" + "\n");
        builder.append("</style>" + "\n");
    }
}
