/*
 * Fetches a linked document in the background, parses it as XML and, if the URL names a fragment,
 * serialises that element back to text for the listener as a note. Any failure ends in a null
 * result, and onPostExecute reports only non-empty content, so a link that cannot be resolved
 * shows nothing.
 */
package com.mitabex.epub;

import common.core.util.TextUtils2;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class FragmentLoadTask extends AsyncTaskCompat<Void, Void, String>
{
    final String url;
    final LinkClickAction task;
    
    FragmentLoadTask(LinkClickAction linkClickAction, String url)
    {
        this.task = linkClickAction;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        InputStream in = null;
        try
        {
            in = new URL(url).openStream();

            // External general and parameter entities are switched off and entity references left
            // unexpanded, so parsing does not fetch or inline outside content.
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document doc = builder.parse(in);
            in.close();
            // i is zero when there is no '#': "ch1.xhtml#n3" looks up the id "n3", while
            // "ch1.xhtml" skips the lookup and returns null.
            int i = url.lastIndexOf("#") + 1;
            if (i > 0)
            {
                final Element element = doc.getElementById(url.substring(url.lastIndexOf("#") + 1));
                if (element != null)
                {
                    final Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    // Only the found element is written out, as indented UTF-8 text, into a
                    // string.
                    transformer.setOutputProperty("encoding", "utf-8");
                    transformer.setOutputProperty("indent", "yes");
                    final StreamResult result = new StreamResult(new StringWriter());
                    transformer.transform(new DOMSource(element), result);
                    return result.getWriter().toString();
                }
            }
        }
        catch (final Exception ex)
        {

        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {

                }
            }
        }

        return null;
    }

    /**
     * A factory that does not know a feature throws; that is ignored so the builder can still be
     * created.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature)
    {
        try
        {
            factory.setFeature(feature, false);
        }
        catch (ParserConfigurationException ex)
        {

        }
    }

    @Override
    protected void onPostExecute(String content)
    {
        // The note is reported with the bounds of the link that started the load.
        if (this.task.view.listener != null && !TextUtils2.isEmpty(content))
        {
            this.task.view.listener.onNoteClicked(this.task.view, content, url, this.task.bounds);
        }
    }
}
