/*
 * Stand-in for the PDF engine (native renderer, not served): a View that opens a PDF with PDFBox
 * (see PDFFile), keeps the current page (1-based), turns pages, reports open, page change, taps
 * and links to its PDFViewListener, and draws each page as a plain white sheet with its number.
 * The page content itself is not rendered.
 */
package udk.android.reader.view.pdf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.Link;
import udk.android.reader.pdf.PDFFile;
import udk.android.reader.pdf.TextSearchService;

public class PDFView extends View {

    private static final String TAG = "PDFView";

    /** Asked first when a link is tapped; returning true means the tap is fully handled. */
    public interface OnPreLinkTappedListener {
        boolean onPreLinkTapped(Link link);
    }

    private final GlobalConfigurationService config = GlobalConfigurationService.getInstance();
    private final TextSearchService searchService = new TextSearchService();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pageRect = new RectF();
    private GestureDetector gestures;
    private PDFViewListener listener;
    private OnPreLinkTappedListener preLinkListener;
    private PDFFile pdf;
    private int page;
    private int bookDirection = 1;
    private boolean doublePageCoverExists;
    private boolean doublePageViewing;

    public PDFView(Context context) {
        super(context);
        init(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestures = new GestureDetector(context, new Gestures());
        setClickable(true);
    }

    public void setPDFViewListener(PDFViewListener listener) {
        this.listener = listener;
    }

    public void setOnPreLinkTappedListener(OnPreLinkTappedListener listener) {
        this.preLinkListener = listener;
    }

    public TextSearchService getTextSearchService() {
        return searchService;
    }

    public void openPDF(String path, int startPage) {
        try {
            opened(PDFFile.open(new File(path)), startPage);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path, e);
        }
    }

    public void openPDF(InputStream in, int startPage) {
        try {
            opened(PDFFile.open(in), startPage);
        } catch (IOException e) {
            Log.e(TAG, "cannot open stream", e);
        }
    }

    private void opened(PDFFile file, int startPage) {
        if (pdf != null) {
            closePDF();
        }
        pdf = file;
        page = clamp(startPage);
        searchService.setPDF(file);
        invalidate();
        if (listener != null) {
            listener.onOpenCompleted(new PDFViewEvent(this, page, null, null));
        }
    }

    public boolean isOpened() {
        return pdf != null;
    }

    public void closePDF() {
        searchService.dispose();
        if (pdf != null) {
            pdf.close();
            pdf = null;
        }
        page = 0;
        invalidate();
    }

    /** There is no sound or video playback in this stand-in, so there is nothing to stop. */
    public void mediaStop() {
    }

    public int getPageCount() {
        return pdf == null ? 0 : pdf.getPageCount();
    }

    public int getPage() {
        return page;
    }

    /** The outline XML (see PDFFile.getOutline), or null. */
    public String getOutline() {
        return pdf == null ? null : pdf.getOutline();
    }

    /** Goes to a page, clamped to the document; a real change is reported with onPageChanged. */
    public void page(int target) {
        if (pdf == null) {
            return;
        }
        int p = clamp(target);
        if (p == page) {
            return;
        }
        page = p;
        invalidate();
        if (listener != null) {
            listener.onPageChanged(new PDFViewEvent(this, page, null, null));
        }
    }

    public void nextPage() {
        page(page + 1);
    }

    public void prevPage() {
        page(page - 1);
    }

    /** dir 1 is left to right, 2 right to left. */
    public void setBookDirection(int dir, boolean refresh) {
        bookDirection = dir;
        if (refresh) {
            invalidate();
        }
    }

    public boolean isDoublePageCoverExists() {
        return doublePageCoverExists;
    }

    public void setDoublePageCoverExists(boolean exists) {
        doublePageCoverExists = exists;
    }

    public boolean isDoublePageViewing() {
        return doublePageViewing;
    }

    public void setDoublePageViewing(boolean viewing) {
        doublePageViewing = viewing;
    }

    private int clamp(int p) {
        int count = getPageCount();
        if (count == 0) {
            return 0;
        }
        return Math.max(1, Math.min(count, p));
    }

    /** Fits the current page into the view with a small margin, centred. */
    private boolean layoutPage() {
        if (pdf == null || page < 1 || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float w = pdf.getPageWidth(page);
        float h = pdf.getPageHeight(page);
        float margin = 8 * getResources().getDisplayMetrics().density;
        float scale = Math.min((getWidth() - 2 * margin) / w, (getHeight() - 2 * margin) / h);
        if (!(scale > 0)) {
            return false;
        }
        float left = (getWidth() - w * scale) / 2;
        float top = (getHeight() - h * scale) / 2;
        pageRect.set(left, top, left + w * scale, top + h * scale);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF000000 | config.defaultBackgroundColor24);
        if (!layoutPage()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(pageRect, paint);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(12f, pageRect.width() / 8));
        canvas.drawText(String.valueOf(page), pageRect.centerX(),
                pageRect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private Link linkAt(MotionEvent e) {
        if (pdf == null || !layoutPage() || !pageRect.contains(e.getX(), e.getY())) {
            return null;
        }
        return pdf.getLinkAt(page, (e.getX() - pageRect.left) / pageRect.width(),
                (e.getY() - pageRect.top) / pageRect.height());
    }

    /**
     * The pre-link listener sees the link first. If it does not take it, the view either follows
     * it itself (when both default link action switches are on) or reports onLinkTapped.
     */
    private void linkTapped(Link link, MotionEvent e) {
        if (preLinkListener != null && preLinkListener.onPreLinkTapped(link)) {
            return;
        }
        if (config.useDefaultLinkAction && LibConfiguration.USE_DEFAULT_LINK_ACTION) {
            if (link.isForPage()) {
                page(link.getDestPage());
            } else if (link.isForURI()) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getDestURI()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException ex) {
                    Log.e(TAG, "no activity for " + link.getDestURI());
                }
            }
        } else if (listener != null) {
            listener.onLinkTapped(new PDFViewEvent(this, page, e, link));
        }
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Link link = linkAt(e);
            if (link != null) {
                linkTapped(link, MotionEvent.obtain(e));
            } else if (listener != null) {
                listener.onSingleTapUp(new PDFViewEvent(PDFView.this, page, MotionEvent.obtain(e), null));
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleTapUp(new PDFViewEvent(PDFView.this, page, MotionEvent.obtain(e), null));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.onLongPress(new PDFViewEvent(PDFView.this, page, MotionEvent.obtain(e), null));
            }
        }
    }
}
