/*
 * Handles a tap on book content: with link attributes it dispatches by action name to a binding,
 * href, note or anchor, and with no usable link it treats the tap as paging. Relative links are
 * resolved against the directory of the current spine item's manifest path before use.
 */
package com.mitabex.epub;

import android.graphics.Rect;

import com.mitabex.epub.model.PackageDocument;

import common.core.util.TextUtils2;

import java.net.URI;
import java.util.Map;

class LinkClickAction implements Runnable
{
    final Map attributes;
    final String action;
    final PackageDocument.Spine.SpineItem2 item;
    final Rect bounds;
    final int tapX;
    final int tapY;
    final EpubController view;
    LinkClickAction(EpubController view, Map attributes, String action, PackageDocument.Spine.SpineItem2 item, Rect location, int tapX, int tapY)
    {
        this.view = view;
        this.attributes = attributes;
        this.action = action;
        this.item = item;
        this.bounds = location;
        this.tapX = tapX;
        this.tapY = tapY;
    }

    @Override
    public void run()
    {
        if (attributes != null)
        {
            // Binding links always end in this branch; an unknown handler id reports nothing to
            // the listener.
            if ("namo_bindings".equals(this.action))
            {
                final String handler = (String) attributes.get("handler");
                String resource = (String) attributes.get("data");
                final String mediaType = (String) attributes.get("mediaType");
                final String params = (String) attributes.get("params");
                final PackageDocument.Manifest.ManifestItem2 bindingItem = view.itemsById.get(handler);
                if (bindingItem != null)
                {
                    try
                    {
                        // data is relative to the current item, so it is joined onto that item's
                        // href and then expressed relative to the handler's href; if that throws,
                        // the raw data value is kept.
                        resource = TextUtils2.relativePath(bindingItem.getHref(), TextUtils2.joinPath(item.getManifestItem().getHref(), resource));
                    }
                    catch (Exception ex)
                    {
                       
                    }
                    if (view.listener != null)
                    {
                        view.listener.onBindingClicked(view, bindingItem.getResolvedUrl() + "?src=" + resource + "&type=" + mediaType + (!TextUtils2.isEmpty(params) ? "&"+params : ""));
                    }
                }
                return;
            }
            String urlString = (String) attributes.get("href");
            // first line of attack is to determine if URL has any scheme
            final boolean isExternalURL = TextUtils2.isEmpty(urlString) || hasScheme(urlString);
            if (!isExternalURL)
            {
                String path = view.provider.resolvePath(item.getManifestItem().getPath());
                urlString = TextUtils2.joinPath(path, TextUtils2.normalizePath(urlString));
            }

            if ("namo_href".equals(this.action))
            {
                if (view.listener != null)
                {
                    view.listener.onHrefClicked(view, urlString, true);
                }
                return;
            }
            else if ("namo_noteref".equals(this.action))
            {
                // A noteref attribute wins over the link target; without it the target document is
                // fetched in the background to pull out the note element.
                final String noteRef = (String) attributes.get("noteref");
                if (!TextUtils2.isEmpty(noteRef))
                {
                    if (view.listener != null)
                    {
                        view.listener.onNoteClicked(view, noteRef, urlString, this.bounds);
                    }
                    return;
                }
                else if (!TextUtils2.isEmpty(urlString))
                {
                    final FragmentLoadTask task = new FragmentLoadTask(this, urlString);
                    task.executeTask(false, new Void[0]);
                    return;
                }
            }
            if (!TextUtils2.isEmpty(urlString))
            {
                view.goToAnchor(urlString);
                return;
            }
        }
        // Paging needs both coordinates non-negative; the listener may consume the tap, otherwise
        // on a 1080-wide view x 539 goes left and x 540 goes right.
        if (tapX >= 0 && tapY >= 0)
        {
            final int width = view.currentView.getWidth();
            final int height = view.currentView.getHeight();
            if (view.listener != null && view.listener.onTap(view, tapX, tapY, width, height))
            {
                return;
            }
            if (tapX < (width / 2))
                view.goLeft();
            else
                view.goRight();
        }
    }
	/**
	 * A string the URI parser rejects counts as having a scheme, so it is used as is rather than
	 * joined to the item path.
	 */
	private boolean hasScheme(final String url)
	{
		try
		{
			return new URI(url).getScheme() != null;
		}
		catch (Exception ex)
		{

		}
		return true;
	}   
}
