package com.mitabex.epub.handler;

import android.text.TextUtils;

import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubParser;
import com.mitabex.epub.model.Container;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EncryptionHandler extends BaseXmlHandler {
    private List<Container.EncryptedData.EncryptedEntry> encryptedItems;

    public EncryptionHandler(EpubParser.ParseMode parseMode, Container.EncryptedData encryption) {
        super(parseMode);
        this.encryptedItems = encryption.getEntries();
    }

    public void parseEncryption(InputStream in) throws EpubException.EpubParseException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nl = doc.getElementsByTagName("EncryptedData");
            for (int i = 0; i < nl.getLength(); i++) {
                Element encElem = (Element) nl.item(i);
                NodeList allmeth = encElem.getElementsByTagName("EncryptionMethod");
                if (allmeth.getLength() != 0) {
                    Element meth = (Element) allmeth.item(0);
                    // Identifier of the IDPF font-embedding method; entries that use any other
                    // algorithm are skipped.
                    String urlStr = "http://www.idpf.org/2008/embedding";
                    if (urlStr.equals(getAttribute(meth, "Algorithm"))) {
                        NodeList elements = encElem.getElementsByTagName("CipherReference");
                        if (elements.getLength() != 0) {
                            Element elem = (Element) elements.item(0);
                            // The URI is stored trimmed but otherwise as written, with no
                            // resolution against a base path.
                            String filename = getAttribute(elem, "URI");
                            if (!TextUtils.isEmpty(filename)) {
                                this.encryptedItems.add(new Container.EncryptedData.EncryptedEntry(filename));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The original cause is dropped, and entries added before the failure stay in the
            // list.
            throw sneakyThrow(new EpubException.EpubParseException("An Error has occurred when parsing Encryption."));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; callers write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
