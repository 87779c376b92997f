/*
 * BaseAdapter that lists labelled sections built once from a BookInfo at construction. Each
 * non-empty field among edition, translator, illustrator, category and source name becomes an item
 * holding a key, a localized heading and the field text, in that fixed order. getView shows the
 * heading and text and gives the first row its own header background. getItem returns the item's
 * key string rather than the item, and getItemId is the position.
 */
package com.mileno.B2BLib.ebook0027.a;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.common.StringUtil;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.util.ArrayList;

public class IntroductionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<IntroductionItem> items;
	/**
	 * Not changed anywhere in this class, so row 0 always gets the first header background.
	 */
	private boolean highlightFirst = true;

	public IntroductionAdapter(Context context, BookInfo book) {
		this.context = context;
		this.items = new ArrayList<IntroductionItem>();
		
		buildItems(book);
	}

	/**
	 * Empty fields are skipped, so the list holds 0 to 5 items. For example, a book with only
	 * translator and category yields two rows, with "introduction_author" first.
	 */
	private void buildItems(BookInfo book) {
		 Log.d("SRman" ,"Book[" + book.getEdition() + "]");
		Resources resources = context.getResources();
		if (!StringUtil.isEmpty(book.getEdition())) {
			items.add(new IntroductionItem("introduction_book"
											, resources.getString(R.string.introduction_book)
											, book.getEdition()));
		}

		if (!StringUtil.isEmpty(book.getTranslator())) {
			items.add(new IntroductionItem("introduction_author"
													, resources.getString(R.string.introduction_author)
													, book.getTranslator()));
		}

		if (!StringUtil.isEmpty(book.getIllustrator())) {
			items.add(new IntroductionItem("introduction_contents"
					, resources.getString(R.string.introduction_contents)
					, book.getIllustrator()));
		}

		if (!StringUtil.isEmpty(book.getCategory())) {
			items.add(new IntroductionItem("review_media"
													, resources.getString(R.string.review_media)
													, book.getCategory()));
		}

		if (!StringUtil.isEmpty(book.getSourceName())) {
			items.add(new IntroductionItem("review_publisher"
													, resources.getString(R.string.review_publisher)
													, book.getSourceName()));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get the section key, such as "review_media", not the displayed text.
		return items.get(position).getKey();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_introduction, null);

			IntroductionViewHolder holder = new IntroductionViewHolder();
			holder.headerLayout = convertView.findViewById(R.id.layout_header);
			holder.headerText = (TextView) convertView.findViewById(R.id.textview_header);
			holder.contentsText = (TextView) convertView.findViewById(R.id.textview_contents);

			convertView.setTag(holder);
		}

		IntroductionViewHolder holder = (IntroductionViewHolder) convertView.getTag();
		IntroductionItem item = items.get(position);
		// The background is set on every bind so a recycled first-row view does not keep its
		// highlight at other positions.
		if (highlightFirst && position == 0) {
			holder.headerLayout.setBackgroundResource(R.drawable.middlebar_01);
		}else{
			holder.headerLayout.setBackgroundResource(R.drawable.middlebar_02);
		}
		holder.headerText.setText(item.getTitle());
		holder.contentsText.setText(item.getBody());

		return convertView;
	}

	private static class IntroductionViewHolder {
		View headerLayout;
		TextView headerText;
		TextView contentsText;
	}

	/**
	 * Inner class holding one section's key, heading and text; instances are only created in
	 * buildItems.
	 */
	private class IntroductionItem {
		private String key;
		private String title;
		private String body;

		public IntroductionItem(String key, String title, String body) {
			this.key = key;
			this.title = title;
			this.body = body;
		}

		public String getBody() {
			return body;
		}

		public String getKey() {
			return key;
		}

		public String getTitle() {
			return title;
		}
	}
}
