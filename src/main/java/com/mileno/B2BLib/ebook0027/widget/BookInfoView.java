/*
 * List row that shows a book's cover through a BookImageView bound in detail mode, plus its title,
 * author, a time line chosen by the sort option, a product note and a progress bar. bindBook fills
 * every view from the BookInfo; a finished book shows only its volume as the title. setProgress
 * updates the bar without rebinding.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.common.StringUtil;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BookInfoView extends LinearLayout {
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat
            .forPattern("yyyy. MM. dd");

    public BookInfoView(Context context) {
        super(context);
        initViews();
    }

    public BookInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private BookImageView bookImage;
    private TextView titleView;
    private TextView authorView;
    private TextView timeView;
    private View progressLayout;
    private ImageView productIcon;
    private TextView descriptionView;
    private ProgressBar progressBar;

    /**
     * Inflation must come first so that the lookups below find the row's children.
     */
    private void initViews() {
        LayoutInflater pLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pLayoutInflater.inflate(R.layout.list_item_book_info, this, true);

        bookImage = (BookImageView) findViewById(R.id.imageview);
        titleView = (TextView) findViewById(R.id.textview_title);
        authorView = (TextView) findViewById(R.id.textview_author);
        timeView = (TextView) findViewById(R.id.textview_time);
        progressLayout = findViewById(R.id.layout_progress);
        productIcon = (ImageView) findViewById(R.id.imageview_product);
        descriptionView = (TextView) findViewById(R.id.textview_description);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * Shorthand that always lets the cover show its new-book badge.
     */
    public void bindBook(BookInfo book, String sortByOption) {
        bindBook(book, sortByOption, true);
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }


    /**
     * The cover is bound with showDetail true, but the code after that call reads book directly,
     * so book must not be null here.
     */
    public void bindBook(BookInfo book, String sortByOption, boolean showIcon) {
        Resources resources = getContext().getResources();
        bookImage.bindBook(book, true, true, showIcon);
        // A finished book hides the author, time and product views and shows its volume as the
        // title.
        if (book.isFinished()) {
            titleView.setText(book.getVolume());
            authorView.setVisibility(INVISIBLE);
            timeView.setVisibility(INVISIBLE);
            productIcon.setVisibility(INVISIBLE);
            descriptionView.setVisibility(INVISIBLE);
        } else {
            titleView.setText(book.getTitle());
            authorView.setVisibility(VISIBLE);
            authorView.setText(book.getAuthor());
            timeView.setVisibility(VISIBLE);
            // The constant comes first in each comparison, so a null sortByOption falls through to
            // the empty text. recent_read_time shows a formatted last-read time, or a fixed
            // message when there is none. owned_time shows the owned date and the product type
            // name. created_time shows the created date plus the download label.
            if ("recent_read_time".equals(sortByOption)) {
                if (StringUtil.isEmpty(book.getRecentReadTime())) {
                    timeView.setText(resources
                            .getString(R.string.message_recent_read_time_null));
                } else {
                    timeView.setText(StringUtil.formatTime(resources, book.getRecentReadTime(), resources.getString(R.string.message_recent_read_time_book_shelf)));
                }
            } else if ("owned_time".equals(sortByOption)) {
                timeView.setText(DateUtil.formatWith(DATE_FORMATTER, book.getOwnedTime())
                        + " " + StringUtil.getProductTypeName(resources, book.getKind()));
            } else if ("created_time".equals(sortByOption)) {
                timeView.setText(DateUtil.formatWith(DATE_FORMATTER, book.getCreatedTime()) + " " + resources.getString(R.string.download));
            } else {
                timeView.setText("");
            }

            // Kind 1 shows the gift icon and the presented message. Kinds 2 and 3 build a rental
            // note. Any other kind hides both the icon and the note.
            switch (book.getKind()) {
                case 1:
                    productIcon.setVisibility(VISIBLE);
                    descriptionView.setVisibility(VISIBLE);
                    productIcon.setImageResource(R.drawable.cell_gifticon);
                    descriptionView
                            .setText(R.string.product_presented);
                    break;
                case 2:
                case 3:
                    productIcon.setVisibility(VISIBLE);
                    descriptionView.setVisibility(VISIBLE);
                    // Normally the note is the type name, then " (", the formatted remaining time
                    // and ")". An overdue book has the whole note replaced by 대여만료. The exact
                    // due-date string 9999-12-31 23:59:59.0 has it replaced by 대여상품.
                    String message = StringUtil.getProductTypeName(resources, book.getKind());
                    message += " (";
                    if (book.isOverdue()) {
                        message += StringUtil.formatTime(resources, book.getDueDate(), resources.getString(R.string.message_due_over));
                        message = "대여만료";
                    } else {
                        if(book.getDueDate().equals("9999-12-31 23:59:59.0")) {
                            message = "대여상품";
                        } else {
                            message += StringUtil.formatTime(resources, book.getDueDate(), resources.getString(R.string.message_due_remain));
                            message += ")";
                        }
                    }
                    productIcon.setImageResource(R.drawable.cell_renticon);
                    descriptionView.setText(message);
                    break;
                default:
                    productIcon.setVisibility(INVISIBLE);
                    descriptionView.setVisibility(INVISIBLE);
                    break;
            }
        }

        // Status 1 or 4 shows the bar with the book's progress and hides progressLayout; every
        // other status does the reverse.
        switch (book.getStatus()) {
            case 1:
            case 4:
                progressLayout.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(book.getProgress());
                break;
            default:
                progressLayout.setVisibility(VISIBLE);
                progressBar.setVisibility(INVISIBLE);
                break;
        }
        // Progress values are read against a maximum of 100.
        progressBar.setMax(100);
    }
}
