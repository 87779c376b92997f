package com.mileno.B2BLib.ebook0027.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.SearchAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.model.EpubRef;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Search dialog: passes typed keywords to the listener and shows the results it gets back.
 */
public class SearchDialog2 extends BaseDialogFragment {

  public static SearchDialog2 defaultTag(){
    SearchDialog2 dialog = new SearchDialog2();
    dialog.createArguments(TAG);
    return dialog;
  }

  public static final String TAG = "g";

  /** Epub 검색창의 이벤트 */
  public interface SearchListener {
    /**
     * Epub 검색창에서 검색 실행시 호출
     * 
     * @param keyword 찾는 단어
     */
    void onKeywordSearch(String keyword);

    /**
     * Epub 검색창에서 조회된 항목을 클릭시 호출
     * 
     * @param epubRef 선택된 Epub 데이터
     */
    void onResultSelected(EpubRef epubRef);
  }

  /** 찾는 단어를 입력할 Edit 위젯 */
  EditText keywordInput;

  /** 검색 닫기 버튼 */
  ImageButton closeButton;
  private ListView resultList;
  private TextView resultText;
  SearchListener listener;
  ArrayList<EpubRef> results;
  private SearchAdapter resultAdapter;

  @Override
  public int getLayoutId() {
    return R.layout.dialog_viewer_search;
  }

  private void setupViews() {
    resultText = (TextView) findView(R.id.text_search_result);

    // 찾는 단어 edittext 영역
    keywordInput = (EditText) findView(R.id.edittext_keyword);
    keywordInput.post(new AddWatcherRunnable(this));
    keywordInput.setOnEditorActionListener(new SearchEditorActionListener(this));
    keywordInput.setText("");

    // X 버튼
    closeButton = (ImageButton) findView(R.id.button_search_close);
    closeButton.setOnClickListener(new ClearTextListener(this));

    // listview
    resultAdapter = new SearchAdapter(getActivity(), results);
    resultList = (ListView) findView(R.id.listview_search);
    resultList.setOnItemClickListener(new SearchItemClickListener2(this));
    resultList.setAdapter(resultAdapter);
  }

  @Override
  public void onStart() {
    // 보여질 때 다이얼로그의 크기 설정 - 높이는 항상 세로 길이의 80%
    Activity host = getActivity();
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = ((WindowManager) host.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    display.getMetrics(metrics);

    // 가로 길이 설정 - 태블릿은 가로화면의 경우 60%, 나머지는 80%
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    float widthScale = 0.8f;
    // The width drops to 60% only when AppUtils.isApiSupported is true and the display is turned
    // 90 or 270 degrees. For example, 2560 px × 0.6 = 1536, while 1080 px × 0.8 = 864.
    if (AppUtils.isApiSupported(getActivity())) {
      if ((display.getRotation() == Surface.ROTATION_90) || (display.getRotation() == Surface.ROTATION_270)) {
        widthScale = 0.6f;
      }
    }
    params.width = (int) (metrics.widthPixels * widthScale);
    // The height is always 80% of the display height, for example 1920 × 0.8 = 1536 px.
    params.height = (int) ((double) metrics.heightPixels * 0.8);
    getDialog().getWindow().setAttributes(params);

    // 키보드
    keywordInput.requestFocus();
    // The keyboard is asked for 200 ms later rather than straight after the focus request.
    keywordInput.postDelayed(new ShowKeyboardRunnable(this), 200);

    super.onStart();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    results = new ArrayList<EpubRef>();
    setupViews();
  }

  /**
   * 검색 키워드로 Epub 단어 검색을 실행
   * 
   * @param keyword 검색 키워드
   * @return 검색 가능한지 여부
   */
  boolean performSearch(String keyword) {
    // A keyword made only of spaces trims to empty and is rejected.
    keyword = keyword.trim();
    // 키워드가 입력이 안되었으면 검색 실행 안됨
    if (TextUtils.isEmpty(keyword)) {
      return false;
    }

    // 키보드 닫기
    AppUtils.hideKeyboard(keywordInput);
    // The field is rewritten with the trimmed keyword, so it shows exactly what was searched.
    keywordInput.setText(keyword);

    // 검색 실행
    if (listener != null) {
      listener.onKeywordSearch(keyword);
    }
    // This returns true whether or not a listener received the search.
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setDispatchOnBack(true, false);
  }

  /**
   * 검색 중임을 표시
   * 
   * @param count 찾은 내용의 개수
   */
  public void showProgress(int count) {
    resultText.setTextColor(getResources().getColor(R.color.main_text_color));
    resultText.setText(MessageFormat.format(appState.getString(R.string.viewer_dialog_search_porgress),
        Integer.valueOf(count)));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This runs on attach, so it replaces a listener set earlier through setSearchListener
    // whenever the activity implements SearchListener.
    if(activity instanceof SearchListener){  
    	listener = (SearchListener)activity;
    }
  }
  
  /**
   * 검색 결과를 표시
   * 
   * @param data 검색 결과 데이터
   * @param isCompleted 검색이 완료되었는지 여부
   */
  public void showResults(ArrayList<EpubRef> data, boolean isCompleted) {
    int textColor;
    String message;

    // The list is refilled in place, keeping the object given to the adapter. If data is the
    // results list itself, clear() empties it before addAll.
    results.clear();
    results.addAll(data);
    resultAdapter.notifyDataSetChanged();

    if (isCompleted) {
      message = MessageFormat.format(getActivity().getResources().getString(
          R.string.viewer_dialog_search_result_count), Integer.valueOf(data.size()));
      textColor = getResources().getColor(R.color.main_text_color);
    } else {
      message = appState.getString(R.string.msg_search_over_search_limit);
      textColor = Color.RED;
      // The notice is shown only if one is not already open, so repeated partial results do not
      // stack copies.
      if (findDialogFragment("over_search_limit" ) == null) {
        MessageDialog dlg = MessageDialog.newInstance("over_search_limit");
        dlg.setTitle(appState.getString(R.string.str_noti));
        dlg.setMessage(appState.getString(R.string.msg_search_recomend_research));
        dlg.setPositiveLabel(appState.getString(R.string.str_confirm));
        showDialogFromFragment(dlg);
      }
    }
    resultText.setTextColor(textColor);
    resultText.setText(message);
    resultText.setVisibility(View.VISIBLE);
  }

  /**
   * Epub 검색 이벤트를 받을 {@link SearchListener} 객체를 등록
   * 
   * @param listener 리스너 객체
   * @return 다이얼로그 객체
   */
  public SearchDialog2 setSearchListener(SearchListener listener) {
    this.listener = listener;
    return this;
  }
}
