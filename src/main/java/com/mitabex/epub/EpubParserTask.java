/*
 * Parses an EPUB book in the background and stores the result in the library database. setListener
 * starts the task, and doInBackground runs the steps in a fixed order, because each step reads
 * what the one before it filled into the shared EpubBook. The order is: check the mimetype, read
 * the container rootfiles, read encryption and display options, parse each package document, then
 * navigation, then media overlays. After that it measures image sizes and saves the book. Errors
 * come back as a returned EpubException, which onPostExecute hands to the listener on completion.
 */
package com.mitabex.epub;

import android.content.Context;

import com.mitabex.epub.EpubException.EpubParseException;
import com.mitabex.epub.EpubException.EpubProviderException;
import com.mitabex.epub.EpubException.EpubRuntimeException;
import com.mitabex.epub.handler.DisplayOptionsHandler;
import com.mitabex.epub.handler.EncryptionHandler;
import com.mitabex.epub.handler.NavigationDocumentParser;
import com.mitabex.epub.handler.NavigationSAXHandler;
import com.mitabex.epub.handler.PackageDocumentHandler;
import com.mitabex.epub.handler.RootfileHandler;
import com.mitabex.epub.model.Container;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.EpubCFI;
import com.mitabex.epub.model.EpubCFI.EpubCFIException;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.NavigationDocument.NavigationList.NavigationPoint2;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.PackageDocument.Manifest;
import com.mitabex.epub.model.PackageDocument.Spine.SpineItem2;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class EpubParserTask extends AsyncTaskCompat<Void, Void, EpubException> implements EpubParser {

	private static final String TAG = EpubParser.class.getSimpleName();
	
	/**
	 * Shared result model: each parse step adds its part, and later steps read earlier ones
	 * (rootfiles, then package documents, then spine and manifest).
	 */
	private EpubBook book;
	private EpubLibraryDatabase library;
	/**
	 * Resolves book-relative paths to URLs. The constructor guarantees it is an EpubContentServer.
	 */
	private EpubContentServer provider;
	/**
	 * STRICT makes the optional steps (encryption, navigation, media overlays) fail the whole
	 * parse; otherwise their errors are only logged to Analytics.
	 */
	private ParseMode parseMode;
	private boolean cancelled;
	private ParserListener listener;
	
	/**
	 * The book is stored under the app's external files directory, for example
	 * ".../files/.NamoEpubLibrary/epub/abc" for bookId "abc". Any provider that is not an
	 * EpubContentServer is rejected with EpubProviderException before the library is read.
	 */
	EpubParserTask(Context context, String bookId, String baseUrl, EpubProvider provider, ParseMode parseMode) throws EpubProviderException {
		book = new EpubBook(bookId);
		book.setBaseUrl(baseUrl);
		book.setFileName(TextUtils2.getFileName(baseUrl));
		book.setFilePath(new File(context.getExternalFilesDir(null), ".NamoEpubLibrary/epub/" + bookId).getAbsolutePath());
		if (provider instanceof EpubContentServer) {
			this.provider = (EpubContentServer)provider;
		} else {
			throw new EpubProviderException("invalid provider instance.");
		}
		this.parseMode = parseMode;
		library = (EpubLibraryDatabase) provider.getLibrary();
	}
	
	/**
	 * Reads the container document into the book's container model. This step fails in every parse
	 * mode, because the rootfiles it yields are required by parsePackageDocuments.
	 */
	private void parseContainer() throws EpubException {
		InputStream is = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        
	        RootfileHandler handler = new RootfileHandler(parseMode, book.getContainer().getContainerDocument());
	        xr.setContentHandler(handler);

	        URL url = resolveUrl(Container.ContainerDocument.CONTAINER_PATH);
	        
	        is = url.openStream();
	        xr.parse(new InputSource(is));
			
		} catch (EpubRuntimeException e) {
			if (e.getCause() instanceof EpubException) {
				throw (EpubException)e.getCause();
			} else {
				throw e;
			}			
		} catch (Exception e) {
			throw new EpubParseException("An Error has occurred when parsing container.", e);
		} finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) { }
            }
        }		
	}
	
	/**
	 * Encryption data is attached to the container only if parsing reaches the end. In lenient
	 * mode a failure is logged, using its cause when it has one, and the book keeps no encryption
	 * data.
	 */
	private void parseEncryption() throws EpubException {
		InputStream is = null;
		try {
			Container.EncryptedData data = new Container.EncryptedData();			
			URL url = resolveUrl(Container.EncryptedData.ENCRYPTION_PATH);
			
			is = url.openStream();
			EncryptionHandler parser = new EncryptionHandler(parseMode, data);
			parser.parseEncryption(is);
	        
	        book.getContainer().setEncryptedData(data);
	        
		} catch (EpubException e) {
			if (parseMode == ParseMode.STRICT) {
				throw e;
			} else if (e.getCause() != null) {
				Analytics.log(TAG, e.getCause());
			} else {
				Analytics.log(TAG, e);
			}			
		} catch (Exception e) {
			if (parseMode == ParseMode.STRICT) {
				throw new EpubParseException("An Error has occurred when parsing encryption.", e);
			} else {
				Analytics.log(TAG, e);
			}
		} finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) { }
            }
        }		
	}
	
	/**
	 * Display options are optional. Every exception is swallowed, so a book without that file
	 * still parses.
	 */
	private void parseDisplayOptions() {        
		InputStream is = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        
	        DisplayOptionsHandler handler = new DisplayOptionsHandler(this.parseMode);
	        xr.setContentHandler(handler);

	        URL url = resolveUrl(Container.DefaultRendition.DISPLAY_OPTIONS_PATH);
			is = url.openStream();
	        xr.parse(new InputSource(is));
			
	        book.getContainer().setDisplayOptions(handler.getOptions());
	        
		} catch (Exception ignored) {			
		} finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) { }
            }
        }
	}
	
	/**
	 * For each manifest item that names a media overlay, this loads the overlay file and collects
	 * the fragment ids of its text elements that point back into the item. The ids are joined with
	 * "," into the item's fragments. For example, the srcs "ch1.xhtml#p1" and "ch1.xhtml#p3" give
	 * "p1,p3". Errors are handled per item, so in lenient mode one bad overlay does not stop the
	 * others.
	 */
	private void parseMediaOverlays() throws EpubParseException {
		for (PackageDocument doc : book.getPackageDocuments()) {
			java.util.Map<String, Manifest.ManifestItem2> items = doc.getManifest().getItems();
	        
			for (String key : items.keySet()) {
				Manifest.ManifestItem2 item = items.get(key);
				
				if (item.getMediaOverlay() != null) {
					Manifest.ManifestItem2 mediaOverlayItem = items.get(item.getMediaOverlay());
					
					List<String> elementIds = new ArrayList<String>();
					
					InputStream is = null;
					try {						
						URL url = resolveUrl(mediaOverlayItem.getHref());			
						
						is = url.openStream();
						Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
				        
				        NodeList parList = document.getElementsByTagName("par");
				        for (int i=0; i<parList.getLength(); i++) {
				        	Element par = (Element) parList.item(i);
				        	
				        	NodeList textElements = par.getElementsByTagName("text");
				        	
				        	if (textElements.getLength() > 0) {
				        		Element textElement = (Element) textElements.item(0);
				        		
				        		// The src is resolved against the overlay's own href. This lets
				        		// relative paths be compared with the manifest href through
				        		// contains().
				        		String fullPath = TextUtils2.resolvePath(mediaOverlayItem.getHref(), TextUtils2.getAttribute(textElement, "src"));
				        		
				        		if (fullPath.contains(item.getHref())) {				        		
				        			// Only srcs with a '#' contribute an id. The id is everything
				        			// after the last '#'.
				        			int position = TextUtils2.getAttribute(textElement, "src").lastIndexOf("#");
				        			if (position >= 0) {
				        				elementIds.add(TextUtils2.getAttribute(textElement, "src").substring(position + 1));
				        			}
				        		}
				        	}
				        }
				        
				        item.setFragments(TextUtils2.join(elementIds.toArray(new String[] {}), ","));
					} catch (Exception e) {
						if (parseMode == ParseMode.STRICT) {
							throw new EpubParseException("An Error has occurred when parsing media overlay.", e);
						} else {
							Analytics.log(TAG, e);
						}						
					} finally {
						if (is != null) {
            				try { is.close(); } catch (Exception ignored) { }
						}
			        }
				}
			}
		}
	}
	
	/**
	 * One XMLReader is reused for every package document, with external entities turned off. XHTML
	 * navigation documents go to NavigationDocumentParser, and other types go to the SAX handler.
	 * Each navigation point then gets a spine index, or -1 when none matches. Because the try
	 * wraps the whole loop, an exception ends the loop, so later package documents are not
	 * processed.
	 */
	private void parseNavigation() throws EpubException {
		InputStream is = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        
	        for (PackageDocument doc : book.getPackageDocuments()) {
	        	NavigationDocument navDoc = doc.getNavigationDocument();
	        	
	        	// A missing navigation path is fatal only in STRICT mode. Otherwise that package
	        	// document is skipped.
	        	if (navDoc.getBaseUrl() == null) {
	        		if (parseMode == ParseMode.STRICT) {
	        			throw new EpubParseException("toc path must not be null");
	        		} else {
	        			continue;
	        		}
	        	}
	        	
	        	URL url = resolveUrl(navDoc.getBaseUrl());				
				is = url.openStream();

				if (navDoc.getFileType() == NavigationDocument.FileType.XHTML) {
					NavigationDocumentParser navParser = new NavigationDocumentParser(this.parseMode, navDoc);
					navParser.parseDocument(is);
				} else {
			        NavigationSAXHandler handler = new NavigationSAXHandler(this.parseMode, navDoc);
			        xr.setContentHandler(handler);
			        xr.parse(new InputSource(is));
		        }
				
				// Maps each spine item's manifest href to its spine index, for the lookups by href
				// further down.
				Map<String, Integer> spineIndices = new HashMap<String, Integer>();
				
				List<SpineItem2> items = doc.getSpine().getItems();
				
				for (SpineItem2 item : items) {
					spineIndices.put(item.getManifestItem().getHref(), item.getIndex());
				}				
				
				for (String key : navDoc.getNavLists().keySet()) {
					NavigationDocument.NavigationList navList = navDoc.getNavLists().get(key);
					
					for (NavigationPoint2 point : navList.getEntries()) {
						Integer spineIndex = null;						
						
						// A fragment of the form "epubcfi(...)" is matched against each spine
						// item's CFI, and the last match wins. A CFI that does not parse leaves
						// the index null, which becomes -1.
						if (!TextUtils2.isEmpty(point.getFragmentId()) && point.getFragmentId().startsWith("epubcfi(")) {
							EpubCFI cfi = null;
							
							try {
								cfi = new EpubCFI(point.getFragmentId());
								
							} catch (EpubCFIException ignored) {								
							}
							
							if (cfi != null) {								
								for (SpineItem2 item : items) {								
									if (cfi.matchesLocation(item.getCfi())) {
										spineIndex = item.getIndex();
									}
								}
							}
							
						} else if (!TextUtils2.isEmpty(point.getHref())) {
							// The fragment is dropped before the lookup, so "text/ch2.xhtml#sec1"
							// finds the spine entry for "text/ch2.xhtml".
							String baseUrl = TextUtils2.stripFragment(point.getHref());
							spineIndex = spineIndices.get(baseUrl);
						}
						point.setSpineIndex(spineIndex != null ? spineIndex : -1);
					}
				}
				// Closing and clearing the stream each pass keeps the finally block to the one
				// stream left open by a failure.
				try { is.close(); } catch (Exception ignored) { }
				is = null;
			}
		} catch (EpubRuntimeException e) {
			if (parseMode == ParseMode.STRICT) {
				if (e.getCause() instanceof EpubException) {
					throw (EpubException)e.getCause(); 
				} else {
					throw e;
				}
			} else if (e.getCause() != null) {
				Analytics.log(TAG, e.getCause());
			} else {
				Analytics.log(TAG, e);
			}
		} catch (EpubParseException e) {
			if (parseMode == ParseMode.STRICT) {
				throw e;
			} else if (e.getCause() != null) {
				Analytics.log(TAG, e.getCause());
			} else {
				Analytics.log(TAG, e);
			}			
		} catch (Exception e) {
			if (parseMode == ParseMode.STRICT) {
				throw new EpubParseException("An Error has occurred when parsing navigation document.", e);
			} else {
				Analytics.log(TAG, e);
			}
		} finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) { }
            }
        }		
	}
	
	/**
	 * Creates one PackageDocument per container rootfile, parses it, and appends it to the book's
	 * list in rootfile order. Errors fail the parse in every mode.
	 */
	private void parsePackageDocuments() throws EpubException {
		java.util.List<Container.ContainerDocument.Rootfile> els = book.getContainer().getContainerDocument().getRootfiles();
        InputStream is = null;
		try {
			List<PackageDocument> packageDocuments = book.getPackageDocuments();
			
			for (Container.ContainerDocument.Rootfile rootfile : els) {
				PackageDocument doc = new PackageDocument(rootfile.getFullPath());
				doc.setMediaType(rootfile.getMediaType());
				
				URL url = resolveUrl(rootfile.getFullPath());				
				is = url.openStream();				

				PackageDocumentHandler parser = new PackageDocumentHandler(this.parseMode, book, doc);
		        parser.parse(is);
				
		        packageDocuments.add(doc);
		        try { is.close(); } catch (Exception ignored) { }
		        is = null;
			}
			
		} catch (EpubRuntimeException e) {
			if (e.getCause() instanceof EpubException) {
				throw (EpubException)e.getCause();
			} else {
				throw e;
			}			
		} catch (Exception e) {
			throw new EpubParseException("An Error has occurred when parsing package document.", e);
		} finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) { }
            }
        }		
	}

	/**
	 * Starting point of a parse. Setting the listener also launches the task unless it was
	 * cancelled. A book id already in the library is reported through onParseFailed, and in that
	 * case the task is not run.
	 */
	@Override
	public void setListener(ParserListener listener) {
		if (cancelled) {
			return;
		}
		this.listener = listener;
		
		if (library.hasEpub(book.getId())) {
			if (listener != null)
				listener.onParseFailed(this, new EpubParseException("Already parsed. (" + book.getFilePath() + ")"));			
			return;
		}		
		if (listener != null)
			listener.onParseStarted(this);
		executeTask(false);
	}
	
	@Override
	protected EpubException doInBackground(Void... params) {
		try {
			checkMimetype();
			parseContainer();
			parseEncryption();
			parseDisplayOptions();
			parsePackageDocuments();
			parseNavigation();
			parseMediaOverlays();
			
			// Image sizes are loaded and saved per package document before the book is written to
			// the library.
			for (PackageDocument packageDoc : book.getPackageDocuments()) {
				ImageSizeLoader resolver = new ImageSizeLoader(provider, packageDoc.getSpine().getItems());
				resolver.loadSizes();
				resolver.saveSizes();				
			}
						
			library.saveEpub(book);
			if (listener != null)
				listener.onParseCompleted(this, book);
			return null;
		} catch (EpubException e) {
			return e;
		}
	}
	
	@Override
	protected void onPostExecute(EpubException error) {
		if (listener != null) {
			if (error == null) {
				listener.onParseSucceeded(this, book);
			} else {
				listener.onParseFailed(this, error);
			}
		}
	}
	
	/**
	 * Only the first line of the mimetype file is checked, with surrounding whitespace trimmed and
	 * case ignored. An empty file (readLine returns null) passes.
	 */
	private void checkMimetype() throws EpubException {
		BufferedReader reader = null;
		try {
			URL url = resolveUrl("mimetype");
			
			reader = new BufferedReader(new InputStreamReader(url.openStream()));

		    String mimetype = reader.readLine();
		    
		    if (mimetype != null) {
		    	if (!mimetype.trim().equalsIgnoreCase("application/epub+zip")) {
		    		throw new EpubParseException("mimetype is not 'application/epub+zip'.");
		    	}
		    }
		} catch (EpubException e) {
			throw e;
		} catch (Exception e) {
			throw new EpubParseException("An Error has occurred when checking mimetype.", e);
		} finally {
            if (reader != null) {
                try { reader.close(); } catch (Exception ignored) { }
            }
        }		
	}
	
	/**
	 * The whole path is URL-encoded as UTF-8, separators included (URLEncoder turns "/" into
	 * "%2F"), before the provider resolves it. Returns null if either exception is caught.
	 */
	private URL resolveUrl(String path) {
		try {
			String resolvedPath = provider.resolvePath(URLEncoder.encode(path, "utf-8"));
			return new URL(resolvedPath);
		} catch (MalformedURLException ignored) {
		} catch (UnsupportedEncodingException ignored) {
		}
		return null;
	}
}
