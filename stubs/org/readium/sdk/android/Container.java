/*
 * Stand-in for the Readium SDK (not served): org.readium.sdk.android.Container, one opened EPUB
 * file. META-INF/container.xml names the package document, which becomes the default Package.
 * The "native pointer" is a process-wide counter, so every opened container has its own value.
 */
package org.readium.sdk.android;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;

public class Container {

    private static final AtomicLong NEXT_POINTER = new AtomicLong(1);

    private final long nativePtr;
    private final String path;
    private final ZipFile zip;
    private final Package defaultPackage;

    Container(String path) throws IOException {
        this.path = path;
        this.zip = new ZipFile(path);
        try {
            Element root = EpubXml.parse(zip, "META-INF/container.xml").getDocumentElement();
            String opfPath = null;
            for (Element rootfile : EpubXml.descendants(root, "rootfile")) {
                String type = rootfile.getAttribute("media-type");
                String fullPath = rootfile.getAttribute("full-path");
                if (opfPath == null && !fullPath.isEmpty()
                        && (type.isEmpty() || type.equals("application/oebps-package+xml"))) {
                    opfPath = fullPath;
                }
            }
            if (opfPath == null) {
                throw new IOException("META-INF/container.xml names no package document");
            }
            defaultPackage = new Package(zip, EpubXml.resolve("", opfPath));
        } catch (IOException | RuntimeException e) {
            zip.close();
            throw e;
        }
        nativePtr = NEXT_POINTER.getAndIncrement();
    }

    public long getNativePtr() {
        return nativePtr;
    }

    /** The EPUB file's name (without its folder). */
    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public Package getDefaultPackage() {
        return defaultPackage;
    }

    void close() {
        try {
            zip.close();
        } catch (IOException e) {
            // already unusable; nothing to release
        }
    }
}
