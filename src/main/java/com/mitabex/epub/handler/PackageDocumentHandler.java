/*
 * Parses an EPUB package document into the PackageDocument passed to the constructor, building a
 * namespace-aware DOM and walking it directly. parse finds the 'package' root, reads its
 * attributes, then sends each child to the metadata, manifest or spine parser by local name, and
 * handles 'guide' and 'bindings' inline. The parsers share fields: rendition settings and
 * viewports from metadata become the defaults for spine items, and the manifest map lets spine
 * idrefs resolve. Spine items read these fields as they are built, so metadata and manifest must
 * come before spine to take effect. Nav and NCX hrefs recorded from the manifest pick the
 * table-of-contents file once parsing ends.
 */
package com.mitabex.epub.handler;

import android.text.TextUtils;

import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubException.EpubParseException;
import com.mitabex.epub.EpubException.EpubRuntimeException;
import com.mitabex.epub.EpubParser.ParseMode;
import com.mitabex.epub.handler.EpubSAXHandler.Status;
import com.mitabex.epub.model.Container.DefaultRendition;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.MultiMap;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.NavigationDocument.NavigationList;
import com.mitabex.epub.model.NavigationDocument.NavigationList.NavigationPoint2;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.PackageDocument.Bindings;
import com.mitabex.epub.model.PackageDocument.Bindings.BindingEntry;
import com.mitabex.epub.model.PackageDocument.Manifest;
import com.mitabex.epub.model.PackageDocument.Manifest.ManifestItem2;
import com.mitabex.epub.model.PackageDocument.Metadata;
import com.mitabex.epub.model.PackageDocument.Metadata.DcmesElement;
import com.mitabex.epub.model.PackageDocument.Metadata.DcmesElement.Name;
import com.mitabex.epub.model.PackageDocument.Metadata.Meta;
import com.mitabex.epub.model.PackageDocument.Spine;
import com.mitabex.epub.model.PackageDocument.Spine.SpineItem2;
import com.mitabex.epub.model.attr.IntPair;
import com.mitabex.epub.model.attr.RenditionFlow;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.RenditionOrientation;
import com.mitabex.epub.model.attr.RenditionSpread;
import com.mitabex.epub.model.attr.Version;

import common.core.util.TextUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PackageDocumentHandler extends BaseXmlHandler {

	/**
	 * Book-wide rendition defaults; metadata 'rendition:*' meta entries overwrite them, and each
	 * spine item starts from their values at the moment the spine is parsed.
	 */
	private RenditionLayout layout = RenditionLayout.getDefault();
	private RenditionOrientation orientation = RenditionOrientation.getDefault();
	private RenditionSpread spread = RenditionSpread.getDefault();
	private RenditionFlow flow = RenditionFlow.getDefault();
	/**
	 * Viewport for spine items with no refining meta; viewports holds refined ones keyed by the
	 * refined id without its leading '#'.
	 */
	private IntPair defaultViewport = new IntPair();
	private Map<String, IntPair> viewports = new HashMap<String, IntPair>();

	private PackageDocument packageDocument;
	/**
	 * Number of spine itemrefs not marked linear="no"; parse resets it so a reused handler starts
	 * from zero.
	 */
	private int linearCount;

	/**
	 * The three Status fields stay NONE until their section is met, which parse checks afterwards
	 * to report a missing section.
	 */
	private Status metadataStatus = Status.NONE;
	private MultiMap<DcmesElement.Name, DcmesElement> dcmesElements;
	private DcmesElement currentDcmes;
	private MultiMap<String, Meta> metaElements;
	private Meta currentMeta;

	private Status manifestStatus = Status.NONE;
	private Map<String, Manifest.ManifestItem2> manifestItems;
	/**
	 * Despite the names, navId and ncxId hold hrefs of the nav and NCX manifest items, which
	 * become the navigation document's base URL.
	 */
	private String navId;
	private String ncxId;

	private Status spineStatus = Status.NONE;
	private List<Spine.SpineItem2> spineItems;

	private NavigationList guide;
	private List<NavigationPoint2> guideReferences;

	private Bindings bindings;

	/**
	 * Layout and spread come from the container's default rendition when there is one; orientation
	 * and flow keep their getDefault values.
	 */
	public PackageDocumentHandler(ParseMode parseMode, EpubBook epubBook, PackageDocument packageDocument) {
		super(parseMode);
		this.packageDocument = packageDocument;

		DefaultRendition defaultRendition = epubBook.getContainer().getDefaultRendition();
		if (defaultRendition != null) {
			layout = defaultRendition.getLayout();
			spread = defaultRendition.getSpread();
		}
	}

	private void parseManifest(Element manifestElement) {
		Manifest manifest = packageDocument.getManifest();
		manifestStatus = Status.IN;

		manifest.setId(getAttribute(manifestElement, "id"));
		manifestItems = manifest.getItems();

		NodeList nodes = manifestElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element)nodes.item(i);
				if (e.getLocalName().equals("item")) {
					// The href is resolved against the package base path, so stored hrefs are
					// relative to the container root rather than to the OPF file.
					ManifestItem2 item = new ManifestItem2(getAttribute(e, "id"), TextUtils2.resolvePath(packageDocument.getBasePath(), getAttribute(e, "href")), getAttribute(e, "media-type"));

					item.setFallback(getAttribute(e, "fallback"));
					item.setMediaOverlay(getAttribute(e, "media-overlay"));
					item.setFileName(TextUtils2.getFileName(item.getHref()));
					// Index is the map size before insertion, so items get 0, 1, 2 in document
					// order; a repeated id replaces the earlier entry without growing the map, so
					// the next item reuses that index.
					item.setIndex(manifestItems.size());
					// Manifest items sit under step 4 of the package, e.g. index 0 with id "c1"
					// gives epubcfi(/4/2[c1]!).
					item.setCfi(buildCfi(4, (item.getIndex() + 1) * 2, item.getId()));

					manifestItems.put(item.getId(), item);

					if ("application/x-dtbncx+xml".equals(item.getMediaType())) {
						ncxId = item.getHref();
					}

					// Properties are packed into a bit mask, e.g. "nav svg" gives 4 | 0x20 = 0x24;
					// unknown tokens add nothing, and a nav item also records its href as navId,
					// the last such item winning.
					String property = getAttribute(e, "properties");
					if (property != null) {
						String[] properties = property.split(" ");
						int n = 0;
						for (String str : properties) {
							if ("cover-image".equals(str)) {
								n |= 1;
							} else if ("mathml".equals(str)) {
								n |= 2;
							} else if ("nav".equals(str)) {
								n |= 4;
								navId = item.getHref();
							} else if ("remote-resources".equals(str)) {
								n |= 8;
							} else if ("scripted".equals(str)) {
								n |= 0x10;
							} else if ("svg".equals(str)) {
								n |= 0x20;
							} else if ("switch".equals(str)) {
								n |= 0x40;
							}
						}
						item.setProperties(n);
					}
				}
			}
		}
		// This runs inside parse's try block, so the failure reaches callers as the generic
		// EpubParseException.
		if (manifestItems.isEmpty()) {
			fail("'manifest' must include at least one 'item' element.");
		}
	}
	private void parseMetadata(Element metadataElement) {
		Metadata metadata = packageDocument.getMetadata();
		metadataStatus = Status.IN;

		dcmesElements = metadata.getDcmesElements();
		metaElements = metadata.getMetaEntries();

		NodeList nodes = metadataElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element dcOrMetaElement = (Element)nodes.item(i);

				// Only the literal prefix "dc" is checked here; unprefixed Dublin Core names are
				// caught by the last branch below.
				if ("dc".equals(dcOrMetaElement.getPrefix())) {
					String name = dcOrMetaElement.getLocalName();
					currentDcmes = new DcmesElement(name);
					currentDcmes.setId(getAttribute(dcOrMetaElement, "id"));
					currentDcmes.setXmlLang(getAttribute(dcOrMetaElement, "xml:lang"));
					currentDcmes.setDir(getAttribute(dcOrMetaElement, "dir"));

					if (currentDcmes.getName() != null) {
						currentDcmes.setValue(getElementText(dcOrMetaElement));
						ArrayList<DcmesElement> list = dcmesElements.getList(currentDcmes.getName());
						// Index counts earlier entries with the same name, so a second dc:title
						// gets 1; entries whose name does not resolve are dropped.
						currentDcmes.setIndex(list.size());
						list.add(currentDcmes);
					}
					currentDcmes = null;
				} else if (dcOrMetaElement.getLocalName().equals("meta")) {
					String property = getAttribute(dcOrMetaElement, "property");
					// The version is set from the 'package' element before any child is parsed, so
					// this STRICT check sees the right version.
					if (parseMode == ParseMode.STRICT && packageDocument.getVersion() == Version.V_3_0 && property == null) {
						fail("'meta' must have 'property' attribute.");
					}

					// A 'property' meta (EPUB 3 style) takes its value from the element text;
					// otherwise a 'name' meta (EPUB 2 style) takes it from 'content'.
					if (property != null) {
						currentMeta = new Meta(property);
						currentMeta.setValue(getElementText(dcOrMetaElement));
					} else {
						String name = getAttribute(dcOrMetaElement, "name");
						if (name != null) {
							currentMeta = new Meta(name);
							currentMeta.setValue(getAttribute(dcOrMetaElement, "content"));
						}
					}

					if (currentMeta != null) {
						currentMeta.setRefines(getAttribute(dcOrMetaElement, "refines"));
						currentMeta.setId(getAttribute(dcOrMetaElement, "id"));
						currentMeta.setScheme(getAttribute(dcOrMetaElement, "scheme"));
					}

					// A 'meta' without 'property' or 'name' carries nothing to store
					if (currentMeta == null) {
						continue;
					}

					metaElements.getList(currentMeta.getProperty()).add(currentMeta);

					if ("rendition:layout".equals(currentMeta.getProperty())) {
						layout = RenditionLayout.fromString(currentMeta.getValue());
					}
					if ("rendition:orientation".equals(currentMeta.getProperty())) {
						orientation = RenditionOrientation.fromString(currentMeta.getValue());
					}
					if ("rendition:spread".equals(currentMeta.getProperty())) {
						spread = RenditionSpread.fromString(currentMeta.getValue());
					}
					if ("rendition:flow".equals(currentMeta.getProperty())) {
						flow = RenditionFlow.fromString(currentMeta.getValue());
					}
					// A viewport meta without refines sets the book default in place; one with
					// refines, e.g. "#p1", is stored under "p1" for the matching spine itemref id.
					if ("rendition:viewport".equals(currentMeta.getProperty())) {
						if (TextUtils.isEmpty(currentMeta.getRefines())) {
							defaultViewport.copyFrom(TextUtils2.parseViewport(currentMeta.getValue()));
						} else {
							viewports.put(currentMeta.getRefines().replaceFirst("^#", ""), TextUtils2.parseViewport(currentMeta.getValue()));
						}
					}

					currentMeta = null;
				} else if (Name.fromValue(dcOrMetaElement.getLocalName()) != null) { // DCMES elements written without the 'dc' prefix
					currentDcmes = new DcmesElement(dcOrMetaElement.getLocalName());
					if (currentDcmes.getName() != null) {
						currentDcmes.setValue(getElementText(dcOrMetaElement));
						ArrayList<DcmesElement> list = dcmesElements.getList(currentDcmes.getName());
						currentDcmes.setIndex(list.size());
						list.add(currentDcmes);
					}
				}
			}
		}

		// Required Dublin Core entries and, for EPUB 3, at least one meta are enforced only in
		// STRICT mode.
		if (parseMode == ParseMode.STRICT) {
			if (dcmesElements.getList(Name.IDENTIFIER).isEmpty()) {
				fail("'metadata' must include at least one 'dc:identifier' element.");
			}
			if (dcmesElements.getList(Name.TITLE).isEmpty()) {
				fail("'metadata' must include at least one 'dc:title' element.");
			}
			if (dcmesElements.getList(Name.LANGUAGE).isEmpty()) {
				fail("'metadata' must include at least one 'dc:language' element.");
			}
			if (packageDocument.getVersion() == Version.V_3_0 && metaElements.isEmpty()) {
					fail("'metadata' must include at least one 'meta' element.");
			}
		}
	}

	private void parseSpine(Element spineElement) {
		Spine spine = packageDocument.getSpine();
		spineStatus = Status.IN;

		spine.setId(getAttribute(spineElement, "id"));
		spine.setToc(getAttribute(spineElement, "toc"));
		spine.setPageProgressionDirection(getAttribute(spineElement, "page-progression-direction"));

		spineItems = spine.getItems();

		NodeList nodes = spineElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element)nodes.item(i);
				if (e.getLocalName().equals("itemref")) {
					SpineItem2 item = new SpineItem2(getAttribute(e, "idref"));
					// An absent 'linear' attribute counts as linear; only "no", in any case, marks
					// the item non-linear.
					item.setLinear(!"no".equalsIgnoreCase(getAttribute(e, "linear")));
					item.setId(getAttribute(e, "id"));
					item.setRenditionLayout(layout);
					item.setRenditionOrientation(orientation);
					item.setRenditionSpread(spread);
					item.setRenditionFlow(flow);
					// The lookup uses the manifest map built earlier, so an idref is left
					// unresolved when the manifest follows the spine or lacks that id.
					item.setManifestItem(manifestItems.get(item.getIdref()));
					item.setIndex(spineItems.size());
					// Spine items sit under step 6, e.g. the third itemref with no id gives
					// epubcfi(/6/6!).
					item.setCfi(buildCfi(6, (item.getIndex() + 1) * 2, item.getId()));

					if (!TextUtils.isEmpty(item.getId()) && viewports.containsKey(item.getId())) {
						item.setViewport(viewports.get(item.getId()));
					} else {
						item.setViewport(defaultViewport);
					}

					if (item.isLinear()) {
						linearCount++;
					}

					String property = getAttribute(e, "properties");
					if (property != null) {
						String[] properties = property.split(" ");
						for (String str : properties) {
							// Each substring offset skips the prefix plus its hyphen, e.g.
							// "rendition:layout-pre-paginated".substring(17) gives
							// "pre-paginated"; item-level properties override the book-wide
							// defaults set just above.
							if (str.startsWith("rendition:layout")) {
								item.setRenditionLayout(str.substring(17));
							} else if (str.startsWith("rendition:orientation")) {
								item.setRenditionOrientation(str.substring(22));
							} else if (str.startsWith("rendition:spread")) {
								item.setRenditionSpread(str.substring(17));
							} else if ("rendition:page-spread-center".equals(str)) {
								item.setPageSpread(str);
							} else if ("page-spread-left".equals(str)) {
								item.setPageSpread(str);
							} else if ("page-spread-right".equals(str)) {
								item.setPageSpread(str);
							} else if (str.startsWith("rendition:flow")) {
								item.setRenditionFlow(str.substring(15));
							}
						}
					}

					spineItems.add(item);
				}
			}
		}

		// An empty spine also fails here, since it has no linear item.
		if (linearCount == 0) {
			fail("'spine' must include at least one 'itemref(linear=yes)' elements.");
		}
	}

	@SneakyThrows
	public void parse(InputStream stream) {
		//reset linear count.
		linearCount = 0;

		try
		{
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed because every dispatch uses getLocalName, which a
			// non-namespace-aware DOM leaves null.
			dbf.setNamespaceAware(true);
			// Refuse external entities where the parser supports these features
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (javax.xml.parsers.ParserConfigurationException ignored) {
			}
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc = db.parse(stream);
			org.w3c.dom.Element elem = null;
			org.w3c.dom.NodeList nodes = doc.getChildNodes();
			for(int i=0;i<nodes.getLength();i++)
			{
				if(nodes.item(i).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if(nodes.item(i).getLocalName().equals("package")) elem = (org.w3c.dom.Element)nodes.item(i);
				}
			}

			if(elem != null)
			{
				packageDocument.setVersion(getAttribute(elem,"version"));
				packageDocument.setUniqueIdentifier(getAttribute(elem,"unique-identifier"));
				packageDocument.setPrefix(getAttribute(elem,"prefix"));
				packageDocument.setXmlLang(getAttribute(elem,"xml:lang"));
				packageDocument.setDir(getAttribute(elem,"dir"));
				packageDocument.setId(getAttribute(elem,"id"));

				org.w3c.dom.NodeList childnodes = elem.getChildNodes();
				for(int n = 0; n < childnodes.getLength(); n++)
				{
					if(childnodes.item(n).getNodeType() == Node.ELEMENT_NODE)
					{
						org.w3c.dom.Element e = (org.w3c.dom.Element)childnodes.item(n);
						if("metadata".equals(e.getLocalName())) parseMetadata(e);
						else if("manifest".equals(e.getLocalName())) parseManifest(e);
						else if("spine".equals(e.getLocalName())) parseSpine(e);
						else if("guide".equals(e.getLocalName()))
						{
							guide = new NavigationList();
							guide.setLabel("landmarks");
							guideReferences = guide.getEntries();

							NodeList subChildNodes = e.getChildNodes();
							for(int m=0;m<subChildNodes.getLength();m++)
							{
								if(subChildNodes.item(m).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
									org.w3c.dom.Element e2 = (org.w3c.dom.Element)subChildNodes.item(m);

									if(e2.getLocalName().equals("reference"))
									{
										NavigationPoint2 reference = new NavigationPoint2();
										// The reference's 'type' becomes the title and its 'title'
										// the label, and pageNumber is its position within the
										// guide.
										reference.setTitle(getAttribute(e2, "type"));
										reference.setHref(TextUtils2.resolvePath(packageDocument.getBasePath(), getAttribute(e2, "href")));
										reference.setLabel(getAttribute(e2, "title"));
										reference.setPageNumber(guideReferences.size());
										guideReferences.add(reference);
									}
								}
							}

							// Guide references are stored as the navigation document's landmarks
							// list, and the working fields are cleared afterwards.
							packageDocument.getNavigationDocument().setLandmarks(guide);
							guide = null;
							guideReferences = null;
						}
						else if("bindings".equals(e.getLocalName()))
						{
							bindings = new Bindings();
							packageDocument.setBindings(bindings);

							NodeList subChildNodes = e.getChildNodes();
							for(int m=0;m<subChildNodes.getLength();m++)
							{
								if(subChildNodes.item(m).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
									org.w3c.dom.Element e2 = (org.w3c.dom.Element)subChildNodes.item(m);
									if(e2.getLocalName().equals("mediaType"))
									{
										BindingEntry binding = new BindingEntry(getAttribute(e2, "media-type"), getAttribute(e2, "handler"));
										// Bindings are keyed by media type, so a repeated media
										// type replaces the earlier handler.
										bindings.getEntries().put(binding.getMediaType(), binding);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Every failure inside the try, including those raised by fail() in the section
			// parsers, is replaced by this fixed message and loses its cause.
			throw new EpubParseException("An Error has occurred when parsing PackageDocument.");
		}

		if (metadataStatus == Status.NONE) {
			fail("'package' must have a 'metadata' element.");
		}
		if (manifestStatus == Status.NONE) {
			fail("'package' must have a 'manifest' element.");
		}
		if (spineStatus == Status.NONE) {
			fail("'package' must have a 'spine' element.");
		}

		String tocItem = packageDocument.getSpine().getToc();
		// Without an NCX media-type item in the manifest, the spine's 'toc' attribute is looked up
		// as a manifest id to find the NCX href.
		if (ncxId == null && tocItem != null) {
			ManifestItem2 ncx = packageDocument.getManifest().getItems().get(tocItem);
			ncxId = ncx != null ? ncx.getHref() : null;
		}

		String tocId = null;
		NavigationDocument.FileType tocType = NavigationDocument.FileType.NCX;
		// EPUB 2 prefers the NCX and falls back to the nav document, EPUB 3 does the reverse;
		// other versions leave tocId null and the navigation document unchanged.
		switch (packageDocument.getVersion()) {
		case V_2_0:
			if (ncxId != null) {
				tocId = ncxId;
				tocType = NavigationDocument.FileType.NCX;
			} else {
				tocId = navId;
				tocType = NavigationDocument.FileType.XHTML;
			}
			break;

		case V_3_0:
			if (navId != null) {
				tocId = navId;
				tocType = NavigationDocument.FileType.XHTML;
			} else {
				tocId = ncxId;
				tocType = NavigationDocument.FileType.NCX;
			}
			break;

		default:
			break;
		}
		if (tocId != null) {
			NavigationDocument tableOfContents = packageDocument.getNavigationDocument();
			tableOfContents.setBaseUrl(tocId);
			tableOfContents.setFileType(tocType);
		}
	}

	/**
	 * Each call throws an EpubRuntimeException wrapping an EpubException with the message; it
	 * never returns.
	 */
	private void fail(String message) {
		try {
			throw new EpubException(message);
		} catch (EpubException ex) {
			throw new EpubRuntimeException(ex);
		}
	}

	/**
	 * A null id leaves out the bracketed id assertion, e.g. (4, 2, null) gives epubcfi(/4/2!).
	 */
	private String buildCfi(int major, int minor, String id) {
		if (id == null) {
			return "epubcfi(/" + major + "/" + minor + "!)";
		}
		return "epubcfi(/" + major + "/" + minor + "[" + escapeCfi(id) + "]!)";
	}

	private String escapeCfi(String value) {
		// Caret is escaped first so the carets added for later characters are not doubled, e.g.
		// "a,b" becomes "a^,b".
		return value.replace("^", "^^").replace("[", "^[").replace("]", "^]").replace(",", "^,").replace(";", "^;");
	}
}
