/*
 * Measures the natural size of each non-reflowable spine item and stores it on the item, choosing
 * a reader by media type. Bitmap images are decoded for bounds only, while SVG and other documents
 * are streamed through SAX handlers. Each item is fetched by resolving its manifest href through
 * the provider and opening the result as a URL. loadSizes fills the sizes in memory and saveSizes
 * then writes them to the library database. release nulls the provider and page list, so neither
 * of the other two methods can run after it.
 */
package com.mitabex.epub;

import android.graphics.BitmapFactory;

import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.RenditionLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

public class ImageSizeLoader {

    private EpubProvider provider;
    private List<PackageDocument.Spine.SpineItem2> pages;

    public ImageSizeLoader(EpubProvider provider, List<PackageDocument.Spine.SpineItem2> pages) {
        super();
        this.provider = provider;
        this.pages = pages;
    }

    public void loadSizes() {
        for (PackageDocument.Spine.SpineItem2 page : pages) {
            // Reflowable items have no fixed page size, so they are skipped here and in saveSizes.
            if (page.getRenditionLayout() == RenditionLayout.REFLOWABLE) {
                continue;
            }
            // The media type is lower-cased with a fixed locale so the comparisons below do not
            // depend on the device language; for example "Image/JPEG" is compared as "image/jpeg".
            String mediaType = page.getManifestItem().getMediaType().toLowerCase(Locale.ENGLISH);
            if (TextUtils2.isImageType(mediaType)) {
                new ImageLoader().load(page);
            } else if ("image/svg+xml".equals(mediaType)) {
                new SvgSizeLoader().load(page);
            } else {
                // Anything that is neither a recognised image type nor SVG is parsed as a markup
                // document, and ViewportMetaHandler receives the page to size.
                new XhtmlSizeLoader().load(page);
            }
        }
    }

    /**
     * Writes the measured sizes of the stored non-reflowable pages back to the library. Pages not
     * yet stored (no db id) are skipped; saving the book writes their sizes.
     */
    public void saveSizes() {
        EpubLibraryDatabase library = (EpubLibraryDatabase) provider.getLibrary();
        for (PackageDocument.Spine.SpineItem2 page : pages) {
            if (page.getRenditionLayout() != RenditionLayout.REFLOWABLE && page.getDbId() >= 0) {
                library.updateItemrefViewport(page);
            }
        }
    }

    public void release() {
        provider = null;
        pages = null;
    }

    private class ImageLoader {
        void load(PackageDocument.Spine.SpineItem2 page) {
            InputStream inputStream = null;
            try {
                inputStream = new URL(provider.resolvePath(page.getManifestItem().getHref())).openStream();
                BitmapFactory.Options o = new BitmapFactory.Options();
                // With inJustDecodeBounds set, BitmapFactory reads only the image header into
                // outWidth and outHeight and allocates no pixels.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, o);
                int width = o.outWidth;
                int height = o.outHeight;
                // A failed decode leaves non-positive dimensions, in which case the item keeps
                // whatever size it had before.
                if (width > 0 && height > 0) {
                    page.setSize(width, height);
                }
            } catch (IOException e) {
                // Open or read failures are logged and the item is left unmeasured; the finally
                // block closes the stream in either case.
                Analytics.log(e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    class XhtmlSizeLoader {
        private XhtmlSizeLoader() {
        }

        void load(PackageDocument.Spine.SpineItem2 page) {
            InputStream inputStream = null;
            try {
                inputStream = new URL(provider.resolvePath(page.getManifestItem().getHref())).openStream();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                // With external general and parameter entities turned off, the parser does not
                // fetch outside resources that the document's DTD names.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setContentHandler(new ViewportMetaHandler(this, page));
                reader.parse(new InputSource(inputStream));
            } catch (Exception e) {
                // A SAXException is not logged, so a document whose parse ends with one is left
                // unmeasured without a log entry; other failures, such as I/O errors, are logged.
                if (!(e instanceof SAXException)) {
                    Analytics.log(e);
                }
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    class SvgSizeLoader extends DefaultHandler {
        private SvgSizeLoader() {
        }

        void load(PackageDocument.Spine.SpineItem2 page) {
            InputStream inputStream = null;
            try {
                inputStream = new URL(provider.resolvePath(page.getManifestItem().getHref())).openStream();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The setup matches the XHTML loader, but SvgSizeHandler receives the parse events
                // for this page.
                reader.setContentHandler(new SvgSizeHandler(this, page));
                reader.parse(new InputSource(inputStream));
            } catch (Exception e) {
                if (!(e instanceof SAXException)) {
                    Analytics.log(e);
                }
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

    }
}
