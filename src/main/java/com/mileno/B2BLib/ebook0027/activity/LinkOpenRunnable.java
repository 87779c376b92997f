/*
 * Posted by PreLinkTapListener; opens a URI link through ActivityNavigator using the owner's
 * activity. A null link or a link of any other kind does nothing here.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.net.Uri;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

import udk.android.reader.pdf.Link;

class LinkOpenRunnable implements Runnable {

    final PreLinkTapListener owner;
    final Link link;

    LinkOpenRunnable(PreLinkTapListener owner, Link link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public void run() {
        if(null != link && link.isForURI()) {
            ActivityNavigator.openUri(owner.activity, Uri.parse(this.link.getDestURI()));
        }
    }

}
