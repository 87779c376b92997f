/*
 * Compound FrameLayout that shows a book cover with a book-type icon, a new-book badge, a blur
 * overlay and a title text view. Construction inflates book_imageview_new and caches its child
 * views and layout params. bindBook then picks the cover source: a lock image, a file named by an
 * md5 of the summary in service mode, or the book's cover path. It then sets the icon, the badge
 * visibility and the title. The four-argument bindBook does all the work; the three-argument form
 * passes showNewIcon as true.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.common.StringUtil;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.File;

public class BookImageView extends FrameLayout {

    /**
     * Read on every bind to decide whether covers come from the service-mode data directory.
     */
    private AppPreferences settings;
    private FrameLayout frameLayout;
    /**
     * Frame params for shelf (default) and detail (selected) display. Both are MATCH_PARENT in
     * each dimension, so the two modes differ only in which instance is set.
     */
    private FrameLayout.LayoutParams defaultFrameParams;
    private FrameLayout.LayoutParams selectedFrameParams;
    private FrameLayout shadowLayout;
    private ScaledImageView bookImage;
    private TextView secretTitle;
    private ImageView typeIcon;
    private ImageView blurImage;
    private ImageView newBadge;

    /**
     * Badge params for the two modes; both pin the badge to the top-left corner.
     */
    private FrameLayout.LayoutParams defaultBadgeParams;
    private FrameLayout.LayoutParams selectedBadgeParams;

    public BookImageView(Context context) {
        super(context);
        initViews();
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The layout is inflated with this view as root before the findViewById lookups, so they find
     * its children. The preferences object is built on the application context.
     */
    private void initViews() {
        Resources resources = getContext().getResources();

        LayoutInflater pLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pLayoutInflater.inflate(R.layout.book_imageview_new, this, true);

        settings = new AppPreferences(getContext().getApplicationContext());
        frameLayout = (FrameLayout) findViewById(R.id.layout_frame);
        shadowLayout = (FrameLayout) findViewById(R.id.layout_shadow);

        bookImage = (ScaledImageView) findViewById(R.id.imageview_book);
        secretTitle = (TextView) findViewById(R.id.textview_secret_title);
        typeIcon = (ImageView) findViewById(R.id.imageview_type);
        blurImage = (ImageView) findViewById(R.id.imageview_blur);
        newBadge = (ImageView) findViewById(R.id.imageview_new);

        defaultFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        selectedFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        defaultBadgeParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        defaultBadgeParams.gravity = Gravity.TOP | Gravity.LEFT;
        selectedBadgeParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        selectedBadgeParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    public void bindBook(BookInfo book, boolean showDetail, boolean isShownForShelf) {
        bindBook(book, showDetail, isShownForShelf, true);
    }

    public int getScaledHeight() {
        return bookImage.getScaledHeight();
    }

    public int getScaledWidth() {
        return bookImage.getScaledWidth();
    }

    /**
     * false gives INVISIBLE, so the overlay keeps its layout space.
     */
    public void setBlurVisibility(boolean visibility) {
        blurImage.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    /**
     * With showDetail true, the detail params are used and a null book is accepted. The shelf
     * branch and everything after the cover choice use book without a null check.
     */
    public void bindBook(BookInfo book, boolean showDetail, boolean isShownForShelf,
            boolean showNewIcon) {
        if (showDetail) {
            frameLayout.setLayoutParams(selectedFrameParams);
            if (book == null) {
                Log.i("SRman", "Null");
                // After this return, the type icon, badge visibility and title keep whatever a
                // previous bind left them as.
                bookImage.setImage(R.drawable.lockimage_list, showDetail);
                // No book (it left the shelf): the lock image is all there is to show.
                return;
            } else {
                // A finished book shows the lock image instead of its cover.
                if (book.isFinished()) {
                    bookImage.setBackgroundResource(R.drawable.lockimage_detail);
                } else if (settings.isServiceMode()) {
                    // In service mode, the cover file name is the md5 of the summary. An empty
                    // result falls back to the no-thumbnail image and returns before the icon,
                    // badge and title are updated.
                    String coverPath = EbookApiClient.md5(book.getSummary());
                    if(StringUtil.isEmpty(coverPath)) {
                        bookImage.setBackgroundResource(R.drawable.no_thumbnail_image);
                        return;
                    }
                    // The series string is added as an extension unless the name already ends with
                    // it in all lower or all upper case. For example, with series epub, a name
                    // ending in neither epub nor EPUB becomes name.epub.
                    if (!coverPath.endsWith(book.getSeries().toLowerCase()) && !coverPath.endsWith(book.getSeries().toUpperCase()))
                        coverPath += "." + book.getSeries();

                    // The book's folder under the data directory is created if missing.
                    // Drawable.createFromPath returns null for a file it cannot open, which leaves
                    // the cover with no background.
                    String dirPath = ActivityNavigator.getDataDirPath(getContext()) + book.getPath() + "/";

                    File file = new File(dirPath);
                    if(!file.exists()) file.mkdirs();

                    bookImage.setBackgroundDrawable(Drawable.createFromPath(dirPath + coverPath));
                } else {
                    bookImage.setBackgroundDrawable(Drawable.createFromPath(book.getCoverPath()));
                }
                // The badge image is the same in both modes; only its layout params differ.
                newBadge.setImageResource(R.drawable.newbook_thumb);
                newBadge.setLayoutParams(selectedBadgeParams);
            }
        } else {
            // Shelf branch: the same cover choice as the detail branch, but with the default frame
            // and badge params.
            frameLayout.setLayoutParams(defaultFrameParams);
            if (book.isFinished()) {
                bookImage.setBackgroundResource(R.drawable.lockimage_detail);
            } else if (settings.isServiceMode()) {
                String coverPath = EbookApiClient.md5(book.getSummary());
                if(StringUtil.isEmpty(coverPath)) {
                    bookImage.setBackgroundResource(R.drawable.no_thumbnail_image);
                    return;
                }
                if (!coverPath.endsWith(book.getSeries().toLowerCase()) && !coverPath.endsWith(book.getSeries().toUpperCase()))
                    coverPath += "." + book.getSeries();

                String dirPath = ActivityNavigator.getDataDirPath(getContext()) + book.getPath() + "/";

                File file = new File(dirPath);
                if(!file.exists()) file.mkdirs();

                bookImage.setBackgroundDrawable(Drawable.createFromPath(dirPath + coverPath));
            } else {
                bookImage.setBackgroundDrawable(Drawable.createFromPath(book.getCoverPath()));
            }
            newBadge.setImageResource(R.drawable.newbook_thumb);
            newBadge.setLayoutParams(defaultBadgeParams);
        }

        // Revision 2 gets the PDF icon and revision 3 the audio icon; any other revision hides the
        // icon.
        typeIcon.setVisibility(VISIBLE);
        switch (book.getRevision()) {
            case 2: // PDF type
                typeIcon.setImageResource(R.drawable.booktype_icon_pdf);
                break;
            case 3: // audio book
                typeIcon.setImageResource(R.drawable.booktype_icon_audio);
                break;
            default:
                typeIcon.setVisibility(INVISIBLE);
                break;
        }

        // The badge shows only when showNewIcon is true and the book has not been opened.
        if (showNewIcon && !book.isOpened()) newBadge.setVisibility(VISIBLE);
        else newBadge.setVisibility(INVISIBLE);

        // Width and height in LayoutParams are pixels, so the overlay becomes 80 by 100 px. The
        // params are set again so that the change is laid out.
        FrameLayout.LayoutParams blurParams = (FrameLayout.LayoutParams)blurImage.getLayoutParams();
        blurParams.width = 80;
        blurParams.height = 100;

        blurImage.setLayoutParams(blurParams);

        // A finished book on the shelf shows its volume. A book with an empty summary shows its
        // title at size 7 sp, except a finished book in detail mode, which keeps the previous
        // text. All other books hide the title. The title width follows the scaled cover width.
        if (book.isFinished() && !showDetail) {
            secretTitle.setVisibility(VISIBLE);
            secretTitle.setText(book.getVolume());
            secretTitle.setWidth(bookImage.getScaledWidth());
        } else if (book.getSummary().equals("")) {
            secretTitle.setVisibility(VISIBLE);
            if (!book.isFinished()) secretTitle.setText(book.getTitle());
            secretTitle.setTextSize(7);
            secretTitle.setWidth(bookImage.getScaledWidth());
        } else {
            secretTitle.setVisibility(INVISIBLE);
        }
    }
}
