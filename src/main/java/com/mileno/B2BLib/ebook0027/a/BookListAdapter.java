/*
 * ArrayAdapter that shows each BookInfo as a row with a cover, title, author, created and due
 * dates, an optional study-progress ring, a check box and a view button. getView inflates the
 * layout only for non-recycled views and caches the widgets in a BookViewHolder. A map from book
 * id to holder records which holder currently displays which book. The check-mode preference
 * decides whether the check box or the view button is shown. View-button clicks go through
 * BookClickListener to the registered OnBookClickListener, and cover clicks go to
 * CheckBoxClickListener to toggle the hidden flag.
 */
package com.mileno.B2BLib.ebook0027.a;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.activity.CircularProgressBar;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.widget.BookImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookListAdapter extends ArrayAdapter<BookInfo> {
    public interface OnBookClickListener {
        void onBookClick(BookInfo book);
    }

    public interface BookSelectionCallback {
    }
    /**
     * Pattern "yyyy. MM. dd"; the spaces are stripped when rendered, so dates appear as
     * yyyy.MM.dd.
     */
    private static final org.joda.time.format.DateTimeFormatter dateFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy. MM. dd");
    /**
     * Package-private so BookClickListener can read it when a click happens.
     */
    OnBookClickListener listener;
    private ArrayList<BookInfo> books;
    /**
     * Book id to the holder currently bound to it; rebinding keeps at most one holder per id.
     */
    private HashMap<Long, BookViewHolder> holdersByBookId;
    private BookSelectionCallback callback;

    /**
     * Package-private so CheckBoxClickListener can check check mode at click time.
     */
    AppPreferences settings;

    public BookListAdapter(Context context, final ArrayList<BookInfo> books) {
        super(context, R.layout.list_item_books_new, books);
        settings = new AppPreferences(context);
        this.books = books;

        this.holdersByBookId = new HashMap<Long, BookViewHolder>();
    }
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_books_new, null);

            BookViewHolder holder = new BookViewHolder();

            // -1 marks a holder that is not bound to any book yet.
            holder.bookId = -1;
            holder.titleText = (TextView) convertView.findViewById(R.id.textview_title);
            holder.authorText = (TextView) convertView.findViewById(R.id.textview_author);
            holder.createdDateText = (TextView) convertView.findViewById(R.id.textview_createdDate);
            holder.dueDateText = (TextView) convertView.findViewById(R.id.textview_dueDate);
            holder.studyDegreeText = (TextView) convertView.findViewById(R.id.studydegree);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.progressbar);
            holder.coverImage = (BookImageView) convertView.findViewById(R.id.imageview);
            holder.viewButton = (ImageButton) convertView.findViewById(R.id.button_view);
            convertView.setTag(holder);
        }

        BookInfo book = getItem(position);
        BookViewHolder holder = (BookViewHolder)convertView.getTag();
        Log.i("SRman", "Book INFO[" + book+ "] BOOKID[" + holder.bookId + "] getBookId[" + book.getBookId() + "]");
        // On rebinding to a new book, any other holder still registered for that book is detached
        // by setting its id to -1 before this holder takes its place.
        if(holder.bookId != book.getBookId()) { // Recycled
            holder.bookId = book.getBookId();
            if(holdersByBookId.containsKey(book.getBookId())) {
                holdersByBookId.remove(book.getBookId()).bookId = -1;
            }
            holdersByBookId.put(book.getBookId(), holder);
        }

        if(book != null) {

            // The progress ring and percentage are shown only for the publishers "Y2BK" or "eKPC",
            // compared case-insensitively.
            if(book.getPublisher().equalsIgnoreCase("Y2BK")
                    || book.getPublisher().equalsIgnoreCase("eKPC")) {
                int studyDegree = 0;

                // For epub books the margin is already a percentage (57.9 gives 57); otherwise it
                // is a fraction (0.42 gives 42). Any result outside 0 to 100, such as 1.5 giving
                // 150, is shown as 0.
                if(book.getThumbUrl().equalsIgnoreCase("epub")) {
                    studyDegree = (int)book.getMargin();
                    if(studyDegree < 0 || studyDegree > 100) {
                        studyDegree = 0;
                    }
                }else{
                    studyDegree = (int)(book.getMargin()*100);
                    if(studyDegree < 0 || studyDegree > 100) {
                        studyDegree = 0;
                    }
                }

                holder.progressBar.setProgress(studyDegree);
                holder.studyDegreeText.setText(studyDegree+"%");
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.studyDegreeText.setVisibility(View.VISIBLE);
            }else{
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.studyDegreeText.setVisibility(View.INVISIBLE);
            }

            holder.coverImage.bindBook(book, true, true);
            // Check mode shows the check box and removes the view button from the layout; normal
            // mode does the reverse.
            holder.checkBox.setVisibility(settings.isCheckMode() ? View.VISIBLE : View.GONE);
            // The check box mirrors the book's hidden flag, which CheckBoxClickListener toggles.
            holder.checkBox.setChecked(book.isHidden());
            holder.viewButton.setVisibility(settings.isCheckMode() ? View.GONE : View.VISIBLE);
            holder.titleText.setText(book.getTitle());
            // The labelled author line is rendered in grey via Html.fromHtml, with the author text
            // inserted as markup.
            holder.authorText.setText(Html.fromHtml("<FONT COLOR='#555555' size='24'>글쓴이 : </FONT>"+"<FONT COLOR='#555555' size='24'>"+book.getAuthor()+"</FONT>"));
            // Whitespace is removed from the formatted date so the pattern's spaced output becomes
            // compact.
            holder.createdDateText.setText(Html.fromHtml("<FONT COLOR='#555555' size='24'>생성일 : </FONT>"+"<FONT COLOR='#555555' size='24'>"+DateUtil.formatWith(dateFormat, book.getCreatedTime()).replaceAll("\\s","")+"</FONT>"));
            holder.dueDateText.setText(Html.fromHtml("<FONT COLOR='#555555' size='24'>만료일 : </FONT>"+"<FONT COLOR='#555555' size='24'>"+DateUtil.formatWith(dateFormat, book.getDueDate()).replaceAll("\\s","")+"</FONT>"));
        }
        // New listeners are attached on every bind so clicks on a recycled row refer to the book
        // it currently shows.
        holder.viewButton.setOnClickListener(new BookClickListener(this, book));
        holder.coverImage.setOnClickListener(new CheckBoxClickListener(this, book, holder));

        return convertView;
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    public void setCallback(BookSelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Linear scan of the list passed to the constructor that skips null entries and returns the
     * first book with a matching id, or null if none matches.
     */
    public BookInfo findBookById(long bookId) {
        BookInfo book;
        for(int i = 0; i < books.size(); i++) {
            book = books.get(i);
            if(book != null) {
                if(book.getBookId() == bookId) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * Cached row widgets plus the id of the book the row currently shows.
     */
    static class BookViewHolder {
        long bookId;
        CircularProgressBar progressBar;
        TextView titleText;
        TextView authorText;
        TextView createdDateText;
        TextView dueDateText;
        TextView studyDegreeText;
        BookImageView coverImage;
        CheckBox checkBox;
        ImageButton viewButton;

        private BookViewHolder() {
        }
    }


}
