/*
 * Full-screen search dialog. It sends a keyword to the host through SearchListener, lists the
 * results the host hands back through showResults, and can load the same keyword into one of three
 * web views chosen by radio buttons. search() trims and checks keyword, reports it only when it
 * differs from the last one reported, and picks the web view from the checked radio.
 * onCheckedChanged runs search() again whenever a tab becomes checked. A progress bar shows while
 * a reported search or a page load is pending; showResults or a finished page hides it.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.PdfSearchAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class SearchDialog extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "C";

    /**
     * Text to search. setupViews reads it to prefill the field, and onCheckedChanged overwrites it
     * from the field.
     */
    String keyword;
    /**
     * The result adapter is built on this same list; showResults refills it in place so the
     * adapter sees the change.
     */
    ArrayList<PdfSearchAdapter.PdfSearchItem> results;
    SearchListener listener;

    // Views
    EditText editKeyword;


    private ProgressBar progressBar;

    /**
     * Last keyword passed to the listener. It starts empty, so the first non-empty search is
     * reported whenever a listener is set.
     */
    private String lastKeyword = "";

    private RadioButton radioSearchKr;
    private RadioButton radioSearchEn;
    private RadioButton radioSearchWiki;
    private RadioButton radioSearchText;

    private LinearLayout layoutResult;
    private ListView listSearch;
    private PdfSearchAdapter resultAdapter;
    private TextView titleText;
    private TextView resultText;
    /**
     * Read by KeywordTextWatcher through TextWatcherInstaller, which shows the button only while
     * the field has text.
     */
    ImageButton buttonSearchClose;

    private WebView webViewKr;
    private WebView webViewEn;
    private WebView webViewTerms;

    private ImageButton buttonExit;


    public static SearchDialog defaultTag() {
        SearchDialog instance = new SearchDialog();
        instance.createArguments(TAG);
        return instance;
    }

    @Override
    public void onStart() {
        Activity activity = getActivity();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Width and height take the full display size, so the dialog covers the screen.
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        getDialog().getWindow().setAttributes(params);
        super.onStart();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Must exist before setupViews, because the adapter created there is built on this list.
        results = new ArrayList<PdfSearchAdapter.PdfSearchItem>();
        setupViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {

        buttonExit = findView(R.id.button_exit);
        // Exit button
        buttonExit.setOnClickListener(new DismissClickListener(this));
        titleText = findView(R.id.text_search_result);
        resultText = findView(R.id.text_search_result);
        editKeyword = findView(R.id.edittext_keyword);
        // Attached through post, so the watcher is added on a later pass of the view's message
        // queue; the setText calls later in this method run before it is attached.
        editKeyword.post(new TextWatcherInstaller(this));
        /*
         * Search key down listener.
         */
        editKeyword.setOnEditorActionListener(new EditorActionListener(this));
        editKeyword.setText("");
        /*
         * 현재 밑에 X 버튼 누을시 삭제 된다.
         */
        buttonSearchClose = findView(R.id.button_search_close);
        buttonSearchClose.setOnClickListener(new SearchClearListener(this));

        radioSearchText = findView(R.id.radio_search_text);
        // Checking this radio later in setupViews fires onCheckedChanged when it was not already
        // checked.
        radioSearchText.setOnCheckedChangeListener(this);
        radioSearchKr = findView(R.id.radio_search_kr);
        radioSearchKr.setOnCheckedChangeListener(this);

        /*
         * 검색 완료시 가장 먼저 본뷰
         */
        layoutResult = findView(R.id.layout_search_result);
        resultAdapter = new PdfSearchAdapter(getActivity(), results);

        listSearch = findView(R.id.listview_search);
        listSearch.setOnItemClickListener(new SearchItemClickListener(this));
        listSearch.setAdapter(resultAdapter);


        /*
         * WebView
         */
        webViewKr = findView(R.id.webview_search_kr);
        webViewKr.setWebViewClient(new PageLoadingClient());
        WebSettings webSettingsKr = webViewKr.getSettings();
        webSettingsKr.setJavaScriptEnabled(true);

        webViewEn = findView(R.id.webview_search_en);
        webViewEn.setWebViewClient(new PageLoadingClient());
        WebSettings webSettingsEn = webViewEn.getSettings();
        webSettingsEn.setJavaScriptEnabled(true);

        webViewTerms = findView(R.id.webview_search_terms);
        webViewTerms.setWebViewClient(new PageLoadingClient());
        WebSettings webSettingsTerm = webViewTerms.getSettings();
        webSettingsTerm.setJavaScriptEnabled(true);

        progressBar = findView(R.id.progress_loading);
        progressBar.setVisibility(View.GONE);

        // If the text radio was unchecked, the setChecked call next fires onCheckedChanged, which
        // reads the field back into keyword and calls search(). A non-empty keyword can then be
        // searched twice, and the lastKeyword check keeps the listener from hearing it a second
        // time.
        editKeyword.setText(keyword);
        radioSearchText.setChecked(true);
        showTab(R.id.radio_search_text);

        if (TextUtils.isEmpty(keyword) == false) {
            search();
        }

    }

    final boolean search() {
        // keyword must be non-null here. Input of only whitespace, such as "  ", trims to empty,
        // so the keyboard is shown again and false is returned without searching.
        String searchKeyword = keyword.trim();
        if (TextUtils.isEmpty(searchKeyword)) {
            AppUtils.showKeyboard(editKeyword);
            return false;
        } else {
            AppUtils.hideKeyboard(editKeyword);
        }

        keyword = searchKeyword;
        // Writes the trimmed text back so the field shows exactly what was searched.
        editKeyword.setText(searchKeyword);

        // The check ignores case: after "Apple", a search for "apple" is not reported again and
        // the progress bar is left alone, but the checked web view below still loads it.
        if (listener != null && lastKeyword.equalsIgnoreCase(keyword) == false) {
            listener.onKeywordSubmitted(keyword);
            lastKeyword = keyword;
            progressBar.setVisibility(View.VISIBLE);
        }

        // The keyword is encoded so it cannot alter the URL
        String encodedKeyword = Uri.encode(keyword);
        // At most one branch runs, taken by the first checked radio in this order; with the text
        // radio checked none matches and no page loads.
        if (radioSearchKr.isChecked()) {
            String urlSearch = "http://m.krdic.naver.com/search.nhn?dic_where=krdic&query=" + encodedKeyword;
            webViewKr.loadUrl(urlSearch);
        } else if (radioSearchEn != null && radioSearchEn.isChecked()) {
            String urlSearch2 = "http://m.endic.naver.com/search.nhn?searchOption-all&query=" + encodedKeyword;
            webViewEn.loadUrl(urlSearch2);
        } else if (radioSearchWiki != null && radioSearchWiki.isChecked()) {
            String urlSearch3 = "https://ko.m.wikipedia.org/wiki/" + encodedKeyword;
            webViewTerms.loadUrl(urlSearch3);
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDispatchOnBack(true, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity implementing SearchListener becomes the listener whenever this attaches,
        // replacing one given earlier through setListener.
        if (activity instanceof SearchListener) {
            this.listener = (SearchListener) activity;
        }
    }

    /**
     * Only the newly checked button acts; the button being unchecked also fires, with isChecked
     * false, and is ignored. Switching tabs takes the field's current text as keyword and searches
     * it for that tab.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            String title = getString(R.string.viewer_dialog_search_title);
            titleText.setText(title);
            showTab(buttonView.getId());
            keyword = editKeyword.getText().toString();
            search();
        }
    }

    public void setResultText(String text) {
        resultText.setText(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_viewer_search;
    }

    /**
     * Only the text tab shows the result list; any other id hides the list and unchecks the text
     * radio.
     */
    public void showTab(int id) {
        findView(R.id.radio_search_text).getId();

        if (id == R.id.radio_search_text) {
            layoutResult.setVisibility(View.VISIBLE);
        } else {
            layoutResult.setVisibility(View.GONE);
        }

        radioSearchText.setChecked(id == R.id.radio_search_text);
    }

    /**
     * Refills the field list instead of replacing it, because the adapter holds that list. On
     * success the count string is formatted with results.size(), so 12 results puts 12 into its
     * placeholder; on failure the text is a red ERROR. In both cases the progress bar started by
     * search() is hidden.
     */
    public void showResults(ArrayList<PdfSearchAdapter.PdfSearchItem> results, boolean success) {
        this.results.clear();
        this.results.addAll(results);
        resultAdapter.notifyDataSetChanged();

        String message;
        int color;

        if (success) {
            message = MessageFormat.format(getActivity().getResources().getString(
                    R.string.viewer_dialog_search_result_count),
                    results.size());
            color = getResources().getColor(R.color.main_text_color);
        } else {
            message = "ERROR";
            color = Color.RED;
        }

        resultText.setTextColor(color);
        resultText.setText(message);
        resultText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public SearchDialog setListener(SearchListener listener) {
        this.listener = listener;

        return this;
    }

    public static interface SearchListener {
        void onKeywordSubmitted(String keyword);

        void onResultSelected(PdfSearchAdapter.PdfSearchItem item);
    }

    /**
     * Shows the progress bar while any of the three web views loads a page and hides it when that
     * page finishes.
     */
    private class PageLoadingClient extends WebViewClient {
        /**
         * Page started to load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Page finished loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
