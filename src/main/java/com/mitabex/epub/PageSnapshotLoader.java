/*
 * Takes snapshots of pre-paginated spine items one at a time in a PageView added at container
 * index 0. A per-item state array, either built fresh or read back from the package loader,
 * records which items still need a snapshot. start creates the view, and for each item a load
 * callback posts the image and a ready callback marks the item done, persists the states and moves
 * on to the next pending item. The controller is told about progress at start, after each snapshot
 * and when no pending item remains.
 */
package com.mitabex.epub;

import android.os.Environment;

import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.RenditionLayout;

import java.io.File;
import java.util.List;

class PageSnapshotLoader {

    private EpubController controller;
    private long bookId;
    // per spine item: -1 snapshot pending, -2 no snapshot needed, 1 snapshot taken
    private int[] states;
    private List<PackageDocument.Spine.SpineItem2> pages;
    private int index = 0;
    private EpubController.ViewState viewState;
    private PageView chapterView;
    private ChapterCallbacks listener;
    private boolean paused = false;
    private boolean destroyed;

    public PageSnapshotLoader(EpubController controller) {
        super();
        this.controller = controller;

        listener = new ChapterCallbacks();

        bookId = controller.getPackageDocument().getEpubDbId();
        pages = controller.getPackageDocument().getSpine().getItems();

        // Fresh states are built and stored only when the package loader holds none for this book;
        // otherwise the saved flags let earlier work resume.
        if (!controller.getPackageLoader().hasThumbnail(bookId)) {
            initStates();
        } else {
            states = controller.getPackageLoader().getThumbnailFlags(bookId);
        }
        // Copies each state onto its spine item; this loop and the one in onReady keep the pages
        // in step with the array.
        for (int i = 0, N = states.length; i < N; ++i) {
            pages.get(i).setPageState(states[i]);
        }
    }

    private void removeView() {
        if (destroyed) {
            return;
        }

        if (chapterView != null) {
            controller.getContainer().removeView(chapterView);
            chapterView.destroy();
            chapterView = null;
        }
    }

    void destroy() {
        // removeView runs before destroyed is set, because removeView returns early once destroyed
        // is true.
        removeView();
        controller = null;
        destroyed = true;
    }

    void loadNext() {
        if (destroyed || paused) {
            return;
        }
        // Scans from the current index for the next pending item. If the scan reaches the last
        // item without finding one, the controller is told with that last index. An empty state
        // array reports nothing.
        for (int i = index; i < states.length; ++i) {
            if (states[i] == -1) {
                index = i;
                chapterView.load(pages.get(i), viewState);
                break;
            } else {
                if (i == states.length - 1) {
                    controller.onPageMeasured(states, i);
                }
            }
        }
    }

    void initStates() {
        states = new int[pages.size()];
        for (int i = 0; i < pages.size(); ++i) {
            // Only loadable pre-paginated items need a snapshot; reflowable or unloadable items
            // are marked -2.
            if (pages.get(i).isLoadable() && pages.get(i).getRenditionLayout() == RenditionLayout.PRE_PAGINATED) {
                states[i] = -1;
            } else {
                states[i] = -2;
            }
        }
        controller.getPackageLoader().insertThumbnail(bookId, states);
    }

    String snapshotPath(int index) {
        // The path is <app pictures dir>/<bookId>/<index>; for example, book 12 and item 3 give
        // .../Pictures/12/3.
        File folder = new File(controller.getContext2().getExternalFilesDir(Environment.DIRECTORY_PICTURES), bookId + File.separator + index);
        return folder.getAbsolutePath();
    }

    void start(EpubController.ViewState viewState) {
        if (destroyed) {
            return;
        }

        if (controller.getPackageDocument() == null) {
            return;
        }

        if (pages == null) {
            return;
        }

        paused = false;

        this.viewState = viewState;

        // The old view is removed and destroyed before the new one is made, so late callbacks from
        // the old view fail the identity check in ChapterCallbacks.
        removeView();
        chapterView = new PageView(controller, listener);
        chapterView.setReadyListener(listener);
        controller.getContainer().addView(chapterView, 0);

        // first ends as the last index of the leading run of non-pending items, or -1 if item 0 is
        // pending; for example, states [1, -2, -1, 1] give 1.
        int first = -1;
        for (int i = 0; i < states.length; ++i) {
            if (states[i] == -1) {
                break;
            }
            first = i;
        }

        controller.onTextSelectionChanged(states, first);

        loadNext();
    }

    private class ChapterCallbacks implements PageView.LoadListener, PageView.ReadyListener {
        @Override
        public void onLoad(PageView view) {
            // Callbacks from a replaced PageView are ignored.
            if (view != chapterView) {
                return;
            }

            if (destroyed) {
                return;
            }

            // index still points at the item that just loaded, so its snapshot is saved under that
            // item's path.
            view.postThumbnail(snapshotPath(index), false);
        }

        @Override
        public void onReady(PageView view) {
            if (view != chapterView) {
                return;
            }

            if (destroyed) {
                return;
            }

            // The state is saved before index advances. After the last item, onPageMeasured
            // receives pages.size(), whereas loadNext passes the last index itself.
            states[index] = 1;
            controller.getPackageLoader().updateThumbnail(bookId, states);
            for (int i = 0, N = states.length; i < N; ++i) {
                pages.get(i).setPageState(states[i]);
            }
            controller.updateHighlight(states, index);
            index++;
            if (index == pages.size()) {
                controller.onPageMeasured(states, index);
                return;
            }
            loadNext();
        }
    }

    interface SnapshotListener {
    }
}
