package com.mileno.B2BLib.ebook0027.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubParser;
import com.mitabex.epub.EpubSettings;
import com.mitabex.epub.model.EpubAnnotation;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.dialog.MessageDialog;
import com.mileno.B2BLib.ebook0027.dialog.SearchDialog2;
import com.mileno.B2BLib.ebook0027.dialog.SettingDialog;
import com.mileno.B2BLib.ebook0027.dialog.SubmenuDialog2;
import com.mileno.B2BLib.ebook0027.dialog.TtsTimerSettingDialog;
import com.mileno.B2BLib.ebook0027.dialogs.NoteRefPopup;
import com.mileno.B2BLib.ebook0027.dialogs.PagePopup;
import com.mileno.B2BLib.ebook0027.dialogs.PageSliderFragment;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.model.EpubRef;
import com.mileno.B2BLib.ebook0027.model.TocItem;
import com.mileno.B2BLib.ebook0027.utils.BookReaderBase;
import com.mileno.B2BLib.ebook0027.utils.DrmEpubProvider;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;
import com.mileno.B2BLib.ebook0027.utils.DateTimeFormatter;
import com.mileno.B2BLib.ebook0027.utils.ViewerSettings2;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.BitmapUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.common.FileUtil;
import com.mileno.B2BLib.ebook0027.viewer.ExpandLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.Status;

public class EpubViewerActivity extends BaseActivity implements com.mitabex.epub.C.a_2, com.mitabex.epub.y.a_2,
		com.mitabex.epub.Q.b_2, SubmenuDialog2.SubmenuListener, SettingDialog.SettingListener, SearchDialog2.SearchListener,
		PageSliderFragment.PageSliderCallback, TtsTimerSettingDialog.TtsTimerListener, TextToSpeech.OnInitListener {

	private Handler mHideMenuHandler;

	private DbController bookDb;

	/**
	 * Raised with each hide request and used as the message's what.
	 */
	int hideToken = 0;

	private DrmEpubProvider mDownloader;
	ExpandLayout topMenu;
	ExpandLayout bottomMenu;
	private Button ttsMenuButton;
	private LinearLayout ttsMenuLayout;
	private LinearLayout pageLayout;
	private FrameLayout pageContainer;
	private FrameLayout videoContainer;
	private ToggleButton lockScreenToggle;
	ToggleButton bookmarkToggle;
	ToggleButton ttsPlayPauseToggle;
	private ToggleButton topMenuSubToggle;
	private ToggleButton styleToggle;
	com.mitabex.epub.C reader;
	ProgressBar progressBar;
	private PageSliderFragment pageSlider;
	boolean timerEnabled = false;
	Handler timerHandler = new DeferredLayoutTask(this);

	boolean timerRunning = false;
	private FrameLayout ttsLayout;
	private ImageButton ttsButton;
	private ImageButton clockButton;
	TextView ttsTimerText;
	TextView ttsSpeedText;
	private TextView titleText;
	boolean ttsActive = false;
	boolean ttsMode = false;
	FrameLayout helpLayout;
	private Button helpCloseButton;
	BookInfo book;
	private ImageButton backButton;
	com.mitabex.epub.model.a_2 epubDocument;
	private List<PackageDocument.c_2.a_2> pageItems;
	ViewerSettings2 bookPaths;

	LinearLayout guideLayout;
	TextView chapterText;
	private TextView guideText;
	FrameLayout coverLayout;
	private ImageView coverImage;
	private ImageButton guideCloseButton;
	private ImageButton searchButton;
	private LinearLayout pageSliderLayout;
	private Handler pageTurnHandler;
	long timerRemainingMillis = 0;
	ArrayList<BookProgress> bookmarks;
	ImageButton speedSlowButton;
	ImageButton speedFastButton;

	Map<String, NavigationDocument.a_2> navigationMap;
	private String[] chapterTitles;
	float ttsSpeed = 1;
	boolean fixedLayout;
	String currentUtterance = "";
	String pendingText = "";
	TextToSpeech tts;
	/**
	 * Either "left" or "right"; toggled by "_THE_END_" markers during speech.
	 */
	String pageDirection = "left";
	private ArrayList<EpubRef> highlights;
	private boolean destroyed = false;
	private com.mitabex.epub.y callbacks;
	private boolean renderReady = false;
	boolean hideMenuPending = false;
	private PagePopup imagePopup;
	private NoteRefPopup notePopup;
	private BookReaderBase fileHelper;
	com.mitabex.epub.Q pager;
	ImageView bookmarkIcon;
	/**
	 * -1 when there is no page to return to.
	 */
	private int restorePage = -1;
	boolean libraryBook = true;
	int pageFlipCount = 0;
	private int ttsRetryCount = 0;
	private int ttsLastState = TextToSpeech.QUEUE_FLUSH;

	@Override
	public void onBackPressed() {
		// Once rendering has started, the reader gets the first chance to consume Back, then TTS
		// mode is left, and only then does the activity close.
		if (reader != null && renderReady && reader.e()) {
			reader.l();
			return;
		}
		if (ttsMode) {
			ttsMode = false;
			applyTtsMode();
			return;
		}
		super.onBackPressed();
	}

	@SuppressLint({"DefaultLocale", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.fixOrientation(this);
		// 화면 항상 켜기
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_viewer);
		// Added after the layout is set. FLAG_SECURE blocks screenshots and display on non-secure
		// screens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		if (libraryBook) {
			PageJumpTask.open();
			if (savedInstanceState == null) {
				// A missing extra gives -1. After recreation, the id saved in onSaveInstanceState
				// is used instead.
				book = PageJumpTask.getBook(getIntent().getLongExtra(
						"BOOK_ID", -1));
			} else {
				book = PageJumpTask.getBook(savedInstanceState.getLong("BOOK_ID"));
			}
			// book type 9: preview
			if (book.getBookType() == 9) {
				// The preview's saved position is cleared so it always starts from the beginning.
				book.setLastSpine("");
				book.setLastLocation("");
				book.setLastSpinePercent(0f);
			}
			logBookInfo(book);
			bookmarks = PageJumpTask.getBookmarks(book.getId());
			PageJumpTask.close();
			initViews(savedInstanceState);
		}
		mHideMenuHandler = new EpubPageHandler(this);
		pageTurnHandler = new ViewShowHandler(this);
		tts = new TextToSpeech(EpubViewerActivity.this, this);
		tts.setOnUtteranceProgressListener(new SpeechDoneListener(this));
		if (libraryBook) {
			if (book.getBookType() == 9) {
				// Previews open with fixed credentials and TtsStateListener. Other books use the
				// user's own token and account.
				mDownloader = new DrmEpubProvider(this, "YOUR_PREVIEW_ACCOUNT", "YOUR_PREVIEW_ACCOUNT", String.valueOf(book.getId()), book.getFilePath(), book.getContentKey(), new TtsStateListener(this));
				mDownloader.load(book);
			} else {
				dataComponent.setUserToken(book.getUserToken());
				mDownloader = new DrmEpubProvider(this, book.getAccountId(), book.getAccountPassword(), String.valueOf(book.getId()), book.getFilePath(), book.getContentKey(), new TtsStateListenerAlt(this));
				mDownloader.load(book);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
			case 0:
				// The empty message must be set when the dialog is built. An AlertDialog created
				// without a message keeps no message view, so the later setMessage in
				// onPrepareDialog would show nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage("")
						.setPositiveButton(R.string.confirm, new EpubViewerDialogListener(this))
						.setOnCancelListener(new EpubViewerCancelListener(this));
				dialog = builder.create();
				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		AppUtils.fixOrientation(this);
		tts.shutdown();
		if (reader != null) {
			reader.s();
			reader.destroy();
			reader = null;
		}
		if (pager != null) {
			pager.destroy();
			pager = null;
		}
		if (mDownloader != null) {
			mDownloader.release();
			mDownloader = null;
		}
		if (isFinishing()) {
			com.mitabex.epub.B.a();
		}
		// A preview leaves no record: its database rows, bookmarks, history and both file copies
		// are deleted.
		if (book.getBookType() == 9) {
			com.mitabex.epub.B.a();
			PageJumpTask.open();
			PageJumpTask.deleteBook(book.getId());
			PageJumpTask.deleteBookmarks(book.getId());
			PageJumpTask.deleteReadingHistory(book.getId());
			PageJumpTask.close();
			FileUtil.delete(ActivityNavigator.getBookDir(this) + "preview/" + book.getFileName());
			FileUtil.delete(ActivityNavigator.getBookDir(this) + book.getFileName());
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// Korean is set only when the engine did not report ERROR; this callback arrives after
		// construction.
		if (status != TextToSpeech.ERROR) {
			tts.setLanguage(Locale.KOREAN);
		}
	}

	@Override
	protected void onPause() {
		// Nothing here touches the reader until initReader has attached it.
		if (reader != null && renderReady) {
			// A finishing activity calls s(); otherwise media is paused and c() runs when k()
			// holds.
			if (this.isFinishing()) {
				reader.s();
			} else {
				reader.pauseMedia();
				if (reader.k()) {
					reader.c();
				}
			}
			saveReadingProgress();
			if (ttsMode && ttsActive) {
				suspendReader();
			}
			if (book != null) {
				if (dataComponent.isSyncRequired()) {
					new EbookApiClient(this);
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Dialog 0 reads its text from args on every showing, so callers must pass
		// "error_message".
		if (id == 0) {
			((AlertDialog) dialog).setMessage(args.getString("error_message"));
		}
	}

	@Override
	protected void onResume() {
		if (ttsMode && ttsActive) {
			refreshUi();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("BOOK_ID", book.getId());
	}

	final void loadEpub() {
		bookPaths = new ViewerSettings2(app, book);
		// Posted so it runs after the container has been laid out.
		pageContainer.post(new ViewSizeRunnable(this));
		try {
			callbacks = com.mitabex.epub.B.a(this, null);
			if (libraryBook) {
				pager = com.mitabex.epub.B.a(this, mDownloader, callbacks, bookPaths);
			} else {
				pager = com.mitabex.epub.B.a(this, fileHelper, callbacks, bookPaths);
			}
			pager.a(this);
			pager.run();
			if (libraryBook) {
				reader = com.mitabex.epub.B.a(this, String.valueOf(book.getId()), pager, bookPaths);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On a parse error, a second parse in NORMAL mode is tried with a listener. If that
			// also fails, the book is closed with a message.
			if (ex instanceof EpubException.EpubParseException) {
				try {
					EpubParseListener listener = new EpubParseListener(this);
					if (libraryBook) {
						com.mitabex.epub.B.a(this,
								String.valueOf(book.getId()), book.getFilePath(), pager,
								EpubParser.ParseMode.NORMAL).a(listener);
					}
				} catch (EpubException e) {
					Log.d("reader_dev", e.getMessage());
					Toast.makeText(this, "책을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if (ex instanceof EpubException.EpubNoPermissionException) {
				Log.d("Epub", "Epub Permission Error");
				Toast.makeText(this, "\uf9e2\ub086\uc4e3 ?????\ub181\ub4bf?\ub348\ub58e.", Toast.LENGTH_SHORT).show();
				finish();
			}
			return;
		}
		// Without a reader, rotation is freed only when auto-rotate is on and the screen is not
		// locked.
		if (reader == null) {
			if (AppUtils.isAutoRotateEnabled(this)) {
				if (!dataComponent.isScreenLocked()) {
					AppUtils.allowRotation(this);
				}
			}
		} else {
			epubDocument = reader.m();
			try {
				initReader();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	final void applyTtsMode() {
		ttsLayout.setVisibility(ttsMode ? View.VISIBLE : View.GONE);
		titleText.setVisibility(ttsMode ? View.VISIBLE : View.GONE);
		ttsButton.setVisibility(ttsMode ? View.GONE : View.VISIBLE);
		searchButton.setVisibility(ttsMode ? View.GONE : View.VISIBLE);
		bookmarkToggle.setVisibility(ttsMode ? View.GONE : View.VISIBLE);
		clockButton.setVisibility(ttsMode ? View.VISIBLE : View.GONE);
		ttsSpeed = dataComponent.getTtsSpeed();
		// Speed is kept within 0.6-3.6. The matching button is hidden at each limit, and the
		// clamped value is saved back.
		if (ttsSpeed <= 0.6f) {
			ttsSpeed = 0.6f;
			speedSlowButton.setVisibility(View.INVISIBLE);
		} else {
			speedSlowButton.setVisibility(View.VISIBLE);
		}
		if (ttsSpeed >= 3.6f) {
			ttsSpeed = 3.6f;
			speedFastButton.setVisibility(View.INVISIBLE);
		} else {
			speedFastButton.setVisibility(View.VISIBLE);
		}
		dataComponent.setTtsSpeed(ttsSpeed);
		tts.setSpeechRate(ttsSpeed);
		ttsSpeedText.setText(String.format("%.1f", ttsSpeed));
		pageLayout.setVisibility(ttsMode ? View.GONE : View.VISIBLE);
		ttsMenuLayout.setVisibility(ttsMode ? View.VISIBLE : View.GONE);
		// Entering TTS mode fixes orientation, collapses both menus and cancels the pending hide.
		// Leaving it restores rotation and re-arms the hide.
		if (ttsMode) {
			AppUtils.fixOrientation(this);
			ttsPlayPauseToggle.setChecked(true);
			if (tts.isSpeaking()) {
				tts.stop();
			}
			ttsActive = true;
			refreshUi();
			topMenu.b(false);
			bottomMenu.b(false);
			mHideMenuHandler.removeMessages(hideToken);
		} else {
			if (AppUtils.isAutoRotateEnabled(this)) {
				if (!dataComponent.isScreenLocked()) {
					AppUtils.allowRotation(this);
				}
			}
			if (tts.isSpeaking()) {
				tts.stop();
			}
			reader.f();
			ttsActive = false;
			ttsPlayPauseToggle.setChecked(false);
			ttsTimerText.setVisibility(View.GONE);
			scheduleMenuHide();
		}
	}

	private void scheduleMenuHide() {
		topMenu.b(false);
		bottomMenu.b(false);
		hideMenuPending = true;
		hideToken++;
		// The message's what is the new token. A later removeMessages(hideToken) therefore cancels
		// only the most recent request, not older ones still queued.
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	final void pauseTts() {
		ttsActive = false;
		if (tts.isSpeaking()) {
			tts.stop();
		}
		reader.f();
		ttsPlayPauseToggle.setChecked(false);
	}

	private void refreshBookmarkInfo() {
		if (!libraryBook) {
			return;
		}
		for (BookProgress runnable : bookmarks) {
			int position = runnable.getSpineIndex();
			// The spine percent is stored as 0-100: 45 becomes 0.45.
			float p = runnable.getSpinePercent() / 100.0f;
			int page = toPageIndex(position, p);
			runnable.setPage(page);
			NavigationDocument.a_2.a_3 point = reader.b(runnable.getPage());
			runnable.setChapterTitle(point != null ? point.l() : "");
			float percent = ((float) runnable.getPage() / reader.t()) * 100.0f;
			// The percent is rewritten only when it moves by more than 0.005, so float noise does
			// not change it. For example, page 30 of 200 gives 15.0.
			if (Math.abs(percent - runnable.getPercent()) > 0.005) {
				runnable.setPercent(percent);
			}
		}
	}

	private void updateBookmarkIcon() {
		if (!libraryBook) {
			return;
		}
		int count = getBookmarksOnPage().size();
		boolean found = count > 0;
		bookmarkToggle.setSelected(found);
		bookmarkIcon.setVisibility(found ? View.VISIBLE : View.GONE);
	}

	private void showChapterTitle(int page) {
		if (pageSlider != null) {
			NavigationDocument.a_2.a_3 point = reader.b(page);
			if (point != null) {
				chapterText.setText(point.l());
				chapterText.setVisibility(View.VISIBLE);
			} else {
				chapterText.setText("");
				chapterText.setVisibility(View.GONE);
			}
			SubmenuDialog2 toc = (SubmenuDialog2) findDialog(SubmenuDialog2.TAG);
			if (toc != null) {
				toc.updateChapter(chapterText.getText().toString(), navigationMap);
			}
		}
	}

	final void showTocFragment() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (findDialog(SettingDialog.TAG) == null) {
				SettingDialog setting = SettingDialog.newInstance(bookPaths, book, !fixedLayout);
				setting.setListener((SettingDialog.SettingListener) this);
				showDialogFragment(setting);
			}
		} else {
			if (findDialog(SettingDialog.TAG) == null) {
				SettingDialog setting = SettingDialog.newInstance(bookPaths, book, !fixedLayout);
				setting.setListener((SettingDialog.SettingListener) this);
				showDialogFragment(setting);
			}
		}
	}

	final List<BookProgress> getBookmarksOnPage() {
		List<BookProgress> pages = new ArrayList<BookProgress>();
		if (reader.t() > 0) {
			for (BookProgress runnable : bookmarks) {
				// A bookmark counts if its page equals either p() or g(). Nothing matches while
				// t() is 0.
				if (runnable.getPage() == reader.p() || runnable.getPage() == reader.g()) {
					pages.add(runnable);
				}
			}
		}
		return pages;
	}

	final void hideMenus() {
		topMenu.a(false);
		bottomMenu.a(false);
		hideMenuPending = false;
	}

	final void initReader() {
		if (epubDocument == null) {
			return;
		}
		PackageDocument rootfile = epubDocument.e();
		if (rootfile != null) {
			pageItems = rootfile.l().b();
			boolean findFirstItem = true;
			boolean firstFixedLayout = true;
			// Only items whose s() holds are checked. fixedLayout ends up as the layout of the
			// last checked item.
			for (PackageDocument.c_2.a_2 item : pageItems) {
				if (!item.s()) {
					continue;
				}
				RenditionLayout renditionLayout = item.m();
				if (renditionLayout == RenditionLayout.REFLOWABLE) {
					fixedLayout = false;
				} else {
					fixedLayout = true;
				}
				if (findFirstItem) {
					findFirstItem = false;
					firstFixedLayout = fixedLayout;
				} else {
					// mixed reflowable and fixed layouts are not supported
					if (firstFixedLayout != fixedLayout) {
						Toast.makeText(this, "지원하지 않는 책입니다.", Toast.LENGTH_SHORT).show();
						onBackPressed();
						return;
					}
				}
			}
		}
		reader.a(bookPaths.getSetting(dataComponent.getThemeIndex()));
		navigationMap = rootfile.j().d();
		// Sized by the first package's item count, and indexed by each TOC entry's h(). Slots with
		// no TOC entry stay null, so search hits in them get a null chapter title.
		chapterTitles = new String[((PackageDocument) epubDocument.h().get(0)).l().b().size()];
		NavigationDocument.a_2 tocList = ((PackageDocument) epubDocument.h().get(0)).j().e();
		if (tocList != null) {
			List<NavigationDocument.a_2.a_3> tocPoints = tocList.c();
			int initialChapterValue = chapterTitles.length;
			int prevChapter = -1;
			for (NavigationDocument.a_2.a_3 tocEntry : tocPoints) {
				if (initialChapterValue > tocEntry.h())
					initialChapterValue = tocEntry.h();
				// A title is stored only when h() is above the previous entry's h(). With repeated
				// values the first entry wins.
				if (tocEntry.h() > prevChapter)
					chapterTitles[tocEntry.h()] = tocEntry.l();
				prevChapter = tocEntry.h();
			}
		}
		pageSliderLayout.setVisibility(View.VISIBLE);
		pageSlider = addPageSlider(PageSliderFragment.TAG, new PageSliderCallbackImpl(this));
		try {
			Display display = getWindowManager().getDefaultDisplay();
			reader.a(pageContainer, videoContainer, this, book.getFileName(), display, dataComponent.getPageMode());
			// Set only after the reader is attached to the views. onPause and onBackPressed rely
			// on this before calling the reader.
			renderReady = true;
			if (book.getBookType() == 9) {
				// A preview always opens at the start; its saved position was cleared in onCreate.
				if (libraryBook && !TextUtils.isEmpty(book.getLastSpine()) && book.getLastSpinePercent() > 0) {
					try {
						Integer.parseInt(book.getLastSpine());
					} catch (Exception ex) {
						book.setLastSpine("-1");
					}
					reader.b(0, 0f);
				} else {
					reader.b(0, 0f);
				}
			} else {
				// Resume happens only with a non-empty spine and a percent above 0. An unparsable
				// spine is replaced by "-1" before it is parsed and passed on.
				if (libraryBook && !TextUtils.isEmpty(book.getLastSpine()) && book.getLastSpinePercent() > 0) {
					try {
						Integer.parseInt(book.getLastSpine());
					} catch (Exception ex) {
						book.setLastSpine("-1");
					}
					// The stored value is 0-100, but the reader takes a fraction: 37.5 becomes
					// 0.375.
					float spinePercentage = book.getLastSpinePercent() / 100.0f;
					reader.b(Integer.parseInt(book.getLastSpine()), spinePercentage);
				} else {
					reader.d();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}

	final void suspendReader() {
		ttsActive = false;
		if (tts.isSpeaking()) {
			tts.stop();
		}
		reader.h();
		ttsPlayPauseToggle.setChecked(false);
	}

	final void refreshUi() {
		runOnUiThread(new TtsContinueRunnable(this));
	}

	private void saveReadingProgress() {
		// The position is stored only when t() and getPage() are both positive. Otherwise only the
		// read flag and time change.
		if (reader.t() > 0 && reader.getPage() > 0) {
			book.setRead(true);
			book.setLastReadTime(DateTimeFormatter.now());
			// Stored as 0-100 and divided by 100 again on load.
			book.setLastSpinePercent(reader.j() * 100);
			book.setLastSpine(String.valueOf(reader.a()));
			if (reader.t() > 0 && reader.getPage() > 0) {
				book.setTotalPages(reader.t());
				float p = (float) reader.getPage() / reader.t();
				// For example, page 50 with t() of 200 stores 25.
				book.setReadPercent(p * 100);
			}
		} else {
			book.setRead(true);
			book.setLastReadTime(DateTimeFormatter.now());
		}
		try {
			PageJumpTask.open();
			PageJumpTask.updateBook(book);
			PageJumpTask.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onTimerStarted() {
		// The value is in seconds: 1 h 30 min gives 5400.
		timerRemainingMillis = (dataComponent.getTimerHours() * 60 * 60)
				+ (dataComponent.getTimerMinutes() * 60);
		timerRunning = true;
		timerEnabled = true;
		// The first tick is sent at once; onTimerResumed waits 1000 ms before the next.
		timerHandler.sendEmptyMessage(0);
		ttsTimerText.setText(String.format("%02d:%02d:00",
				dataComponent.getTimerHours(), dataComponent.getTimerMinutes()));
		ttsTimerText.setVisibility(View.VISIBLE);
		if (!ttsActive) {
			ttsActive = true;
			ttsPlayPauseToggle.setChecked(true);
			refreshUi();
		}
	}

	@Override
	public void i(com.mitabex.epub.C view) {
		// Hits from earlier searches are dropped before new ones are appended.
		highlights.clear();
	}

	@Override
	public void onSettingsClosed() {
		styleToggle.setChecked(false);
		reader.a(false);
		// The 3 s hide is re-armed only when topMenu.a() holds.
		if (!topMenu.a()) {
			return;
		}
		hideMenuPending = true;
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void onTimerCancelled() {
		timerRunning = false;
		timerEnabled = false;
		ttsTimerText.setVisibility(View.GONE);
	}

	@Override
	public void onSearchClosed() {
		// -1 means no page to return to.
		if (restorePage > -1) {
			reader.a(restorePage);
		}
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@SuppressWarnings("deprecation")
	private void speakLegacy(String text) {
		HashMap<String, String> myHashAlarm = new HashMap<>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}

	@Override
	public void onTimerResumed() {
		if (timerEnabled && timerRunning) {
			timerHandler.sendEmptyMessageDelayed(0, 1000);
			ttsActive = true;
			ttsPlayPauseToggle.setChecked(true);
			refreshUi();
		}
	}

	@SuppressLint("NewApi")
	private void speak(String text) {
		String utteranceId = this.hashCode() + "";
		// Every utterance shares one id, the activity's hashCode. QUEUE_FLUSH drops anything still
		// queued.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	/**
	 * Disables the slider and style toggle until the three-argument a(view, int, boolean) enables
	 * them again. Reflowable books show the page-calculating guide meanwhile.
	 */
	@Override
	public void c(com.mitabex.epub.C view) {
		if (pageSlider != null) {
			pageSlider.setSliderEnabled(false);
		}
		if (!fixedLayout) {
			guideText.setText(resourceHelper.getString(R.string.guide_page_calculating));
			guideLayout.setVisibility(View.VISIBLE);
		}
		chapterText.setVisibility(View.GONE);
		styleToggle.setEnabled(false);
	}

	@Override
	public void b(com.mitabex.epub.C view) {
		// Same resume rule as in initReader. EpubLoadRunnable runs 1 s later.
		if (libraryBook && !TextUtils.isEmpty(book.getLastSpine()) && book.getLastSpinePercent() > 0) {
			try {
				Integer.parseInt(book.getLastSpine());
			} catch (Exception ex) {
				book.setLastSpine("-1");
			}
			float spinePercentage = book.getLastSpinePercent() / 100.0f;
			reader.b(Integer.parseInt(book.getLastSpine()), spinePercentage);
		}
		new Handler().postDelayed(new EpubLoadRunnable(this), 1000);
	}

	@Override
	public void onSettingsApplied() {
		MessageDialog dialog = MessageDialog.newInstance("setting_change");
		dialog.setMessage("변경된 설정을 적용중입니다. ");
		dialog.setProgressVisible(true);
		showDialogFragment(dialog);
		styleToggle.setChecked(false);
		reader.a(true);
		// The what value -100 reaches DeferredRefreshTask after 7 s.
		new DeferredRefreshTask(this).sendEmptyMessageDelayed(-100, 7000);
		if (!topMenu.a()) {
			return;
		}
		hideMenuPending = true;
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void handleMessage(Message message) {
		// 1008: bookmarks changed, reload them
		if (message.what == 1008) {
			// The old list is emptied before being replaced, so anyone holding it sees it empty.
			bookmarks.clear();
			PageJumpTask.open();
			bookmarks = PageJumpTask.getBookmarks(book.getId());
			PageJumpTask.close();
		}
		super.handleMessage(message);
	}

	@Override
	public void onSubmenuClosed() {
		topMenuSubToggle.setChecked(false);
		if (!topMenu.a()) {
			return;
		}
		hideMenuPending = true;
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void b(com.mitabex.epub.C view, int total, int found, List<com.mitabex.epub.model.e_2> hits) {
		for (com.mitabex.epub.model.e_2 hit : hits) {
			highlights.add(new EpubRef(hit, chapterTitles[hit.b()]));
		}
		SearchDialog2 search = (SearchDialog2) findDialog(SearchDialog2.TAG);
		if (search != null) {
			search.setResults(highlights, false);
		}
	}

	@Override
	public boolean a(com.mitabex.epub.C page, PackageDocument.c_2.a_2 view, com.mitabex.epub.model.g action) {
		if (page.a() != view.b()) {
			page.pauseMedia();
		}
		// Remembers the page before a jump so onSearchClosed can return to it.
		if (page.getPage() > 0) {
			restorePage = page.getPage();
		}
		// pageFlipCount is increased in each page callback, so each message carries the count at
		// the time of the flip.
		pageTurnHandler.sendEmptyMessageDelayed(pageFlipCount, 1000);
		pageContainer.setDrawingCacheEnabled(true);
		pageContainer.getDrawingCache();
		pageContainer.setDrawingCacheEnabled(false);
		return false;
	}

	@Override
	public void onPageScrolled(float position) {
		if (pageSlider != null) {
			showChapterTitle((int) position);
		}
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void c(com.mitabex.epub.C view, String tree) {
		// Speech continues only in TTS mode while active, and stops once a running timer has
		// reached zero.
		if (!ttsMode || !ttsActive || (timerRunning && timerRemainingMillis <= 0)) {
			return;
		}
		currentUtterance = tree;
		if (TextUtils.isEmpty(tree) || ((tree.indexOf("_STOP_")) >= 0)) {
			refreshUi();
			return;
		} else if (tree.indexOf("_THE_END_") >= 0) {
			if (view.b() > 0 && pageDirection.equals("left")) {
				pageDirection = "right";
				refreshUi();
			} else {
				pageDirection = "left";
				reader.i();
			}
			return;
		}
		// The four-argument speak exists only from API 21, so older devices use the HashMap form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			speak(tree);
		} else {
			speakLegacy(tree);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void a(com.mitabex.epub.C view, int spineIndex, int total, int width, RenditionLayout layout) {
		if (coverLayout.getVisibility() == View.VISIBLE) {
			coverLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cover_disappear));
			new EpubViewerHandler(this).sendEmptyMessageDelayed(0, 1000);
		}
		pageFlipCount++;
		// The cover fades out and EpubViewerHandler gets a message 1 s later.
		progressBar.setVisibility(View.GONE);
		reader.r();
		if (pageSlider != null) {
			pageSlider.setReturnVisible(restorePage > 0);
			showChapterTitle(spineIndex);
			int s = pageSlider.getPage();
			// The slider is moved only when it sits at 0 or its value differs from both total and
			// width.
			if (s == 0 || (total != s && width != s)) {
				pageSlider.setPage(spineIndex);
			}
		}
		if (book.getBookType() == 9) {
			float p = (float) reader.getPage() / reader.t();
			// A preview shows the end dialog once the page ratio reaches 10 %, e.g. page 20 of
			// 200.
			if ((p * 100) >= 10) {
				Bundle args = new Bundle();
				args.putString("error_message", "미리보기가 끝났습니다.\n대출 후 전체 보기가 가능합니다.");
				showDialog(0, args);
			}
		}
		updateBookmarkIcon();
		if (ttsMode) {
			if (!TextUtils.isEmpty(pendingText)) {
				// Pending text is discarded on every page change in TTS mode.
				pendingText = "";
			}
			refreshUi();
		}
	}

	@Override
	public void a(com.mitabex.epub.C view, int spineIndex, int total) {
		// Rounds to the nearest percent: 3 of 8 gives 37.5 + 0.5, i.e. 38. total must be non-zero.
		int percentage = (int) (spineIndex * 100.0f / total + 0.5f);
		if (pageSlider != null) {
			pageSlider.setLoadingProgress(percentage);
		}
	}

	@Override
	public void a(com.mitabex.epub.C view, int spineIndex, boolean fromVisible) {
		if (pageSlider != null) {
			pageSlider.setSliderEnabled(true);
			pageSlider.setRightToLeft(view.n() == PageProgressionDirection.RTL);
			pageSlider.setMax(Math.round(spineIndex));
			if (book.getReadPercent() != 0) {
				// Restores the slider from the saved read percent: 240 × 25 / 100 gives 60.
				int percentageCalc = Math.round((int) (spineIndex * book.getReadPercent() / 100));
				pageSlider.setPage(percentageCalc);
			} else {
				pageSlider.setPage(Math.round(view.getPage()));
			}
		}
		if (!fixedLayout) {
			guideLayout.setVisibility(View.GONE);
		}
		styleToggle.setEnabled(true);
		if (view.q() == RenditionLayout.REFLOWABLE) {
			ttsButton.setVisibility(View.VISIBLE);
		}
		refreshBookmarkInfo();
	}

	@Override
	public void a(com.mitabex.epub.C view, int visiblePageCount) {
		if (fixedLayout) {
			guideLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void a(com.mitabex.epub.C view, int searched, int total, List<com.mitabex.epub.model.e_2> hits) {
		int percentage = (int) (searched * 100.0f / total + 0.5f);
		SearchDialog2 search = (SearchDialog2) findDialog(SearchDialog2.TAG);
		if (search != null) {
			search.setProgress(percentage);
		}
		for (com.mitabex.epub.model.e_2 hit : hits) {
			// Hits accumulate across progress callbacks until the next clear.
			highlights.add(new EpubRef(hit, chapterTitles[hit.b()]));
		}
	}

	@Override
	public void a(com.mitabex.epub.C view) {
		SearchDialog2 search = (SearchDialog2) findDialog(SearchDialog2.TAG);
		if (search != null) {
			search.setResults(highlights, true);
		}
	}

	@Override
	public boolean a(com.mitabex.epub.C view, int x, int y, int width, int height) {
		// Only taps in the middle half toggle the menus. With width 1080, x from 270 to 810 is
		// consumed and the outer quarters return false.
		int popupStartX = width / 4;
		if (x >= popupStartX && x <= width - popupStartX) {
			if (topMenu.a()) {
				hideMenus();
			} else {
				scheduleMenuHide();
			}
			return true;
		}
		return false;
	}

	@Override
	public void a(com.mitabex.epub.C view, String linkUri, boolean fromUser) {
		if (TextUtils.isEmpty(linkUri)) {
			return;
		}
		// Links still holding the "{file}" template, raw or URL-encoded, are ignored.
		if (linkUri.contains("{file}") || linkUri.contains("%7Bfile%7D")) {
			return;
		}
		if (fromUser) {
			ActivityNavigator.openUri(this, Uri.parse(linkUri));
		} else {
			Display display;
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// The popup takes 90 % of the screen: 1080×1920 gives 972×1728.
			int width = (int) (metrics.widthPixels * 0.9);
			int height = (int) (metrics.heightPixels * 0.9);
			if (imagePopup == null) {
				imagePopup = new PagePopup(this);
			}
			imagePopup.setWidth(width);
			imagePopup.setHeight(height);
			imagePopup.showAtLocation(pageContainer, Gravity.CENTER, 0, 0);
			imagePopup.load(linkUri);
		}
	}

	@Override
	public void a(com.mitabex.epub.C view, String uri, String href, Rect linkRect) {
		Display display;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Notes take 80 % of the width, or 50 % in landscape, with height at 70 % of that width:
		// 1080 wide gives 864×604.
		int width = (int) (metrics.widthPixels * .8);
		if (metrics.widthPixels > metrics.heightPixels) {
			width = (int) (metrics.widthPixels * 0.5);
		}
		int height = (int) (width * 0.7);
		if (notePopup == null) {
			notePopup = new NoteRefPopup(this);
		}
		notePopup.setWidth(width);
		notePopup.setHeight(height);
		notePopup.showAtLocation(pageContainer, Gravity.CENTER, 0, 0);
		notePopup.show(uri, href, linkRect);
	}

	@Override
	public void onPageSelected(float percentage) {
		// Ignores values below 1 and the page already shown. The float is compared exactly with
		// the ints, then truncated. This early return also skips re-arming the hide timer.
		if (percentage < 1 || (reader.p() == percentage) || (reader.g() == percentage)) {
			return;
		} else {
			reader.a((int) percentage);
		}
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void a(Request request, Response response, OutputStream out,
				  String uri) {
		BufferedInputStream input = null;
		try {
			// Every file served here gets the same OpenType content type, whatever its extension.
			response.setContentType("application/vnd.ms-opentype");
			String bookDir = ActivityNavigator.getBookDir(this);
			File file = new File(bookDir + uri);

			// Files outside the book directory and missing files both get 404, and nothing is read
			// from them.
			if (!isInsideDir(new File(bookDir), file) || !file.exists()) {
				response.setCode(Status.NOT_FOUND.code);
				response.setDescription(Status.NOT_FOUND.description);
				try {
					out.write("\r\n\r\n".getBytes());
				} catch (Exception e) {
				}
				return;
			}
			byte[] buffer = new byte[4096];
			input = new BufferedInputStream(new FileInputStream(file));
			// The byte count is kept in a long, so files over 2 GB do not overflow it.
			long size = 0;
			int len;
			while ((len = input.read(buffer, 0, 4096)) != -1) {
				size += len;
				out.write(buffer, 0, len);
			}

			response.setContentLength(size);
		} catch (Exception ex) {
			// Written as "throw rethrow(...)" so the compiler treats this branch as ending the
			// method. The original exception, checked or not, still propagates unchanged.
			throw rethrow(ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean a(com.mitabex.epub.C view, MotionEvent e1, MotionEvent e2,
					 float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void k(com.mitabex.epub.C view) {
	}

	@Override
	public void m(com.mitabex.epub.C view) {
	}

	@Override
	public void d(com.mitabex.epub.C view, int page) {
	}

	private void initViews(Bundle savedInstanceState) {
		pageContainer = (FrameLayout) findView(R.id.v_layout_viewer);
		videoContainer = (FrameLayout) findView(R.id.v_layout_video);

		long id = getIntent().getLongExtra("BOOK_ID", -1);
		bookDb = new DbController(this);
		bookDb.open();
		book = bookDb.getBook(id);
		bookDb.close();

		coverLayout = (FrameLayout) findView(R.id.layout_cover);
		coverImage = (ImageView) findView(R.id.imageview_cover);
		coverImage.setImageBitmap(BitmapUtil.getCover(this, book));
		coverImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cover_appear));
		progressBar = (ProgressBar) findView(R.id.v_progress);
		progressBar.setVisibility(View.GONE);
		helpLayout = (FrameLayout) findView(R.id.layout_help);
		helpLayout.setVisibility(View.GONE);
		helpCloseButton = (Button) findView(R.id.button_help_close);
		helpCloseButton.setOnClickListener(new EpubHideMenuClickListener(this));
		topMenu = (ExpandLayout) findView(R.id.expand_topmenu);
		bottomMenu = (ExpandLayout) findView(R.id.expand_bottommenu);
		backButton = (ImageButton) findView(R.id.button_topmenu_back);
		backButton.setOnClickListener(new EpubBackClickListener(this));
		pageSliderLayout = (LinearLayout) findView(R.id.layout_bottombar_pageSlider);
		pageLayout = (LinearLayout) findView(R.id.layout_page);
		chapterText = (TextView) findView(R.id.text_page_chaper);
		chapterText.setText("");
		chapterText.setVisibility(View.GONE);
		guideText = (TextView) findView(R.id.text_guide);
		guideLayout = (LinearLayout) findView(R.id.layout_guide);
		guideLayout.setVisibility(View.GONE);
		guideCloseButton = (ImageButton) findView(R.id.button_guide_close);
		guideCloseButton.setOnClickListener(new GuideCloseClickListener(this));
		topMenuSubToggle = (ToggleButton) findView(R.id.toggle_topmenu_sub);
		topMenuSubToggle.setOnClickListener(new EpubMemoClickListener(this));
		lockScreenToggle = (ToggleButton) findView(R.id.toggle_lock_screen);
		lockScreenToggle.setOnCheckedChangeListener(new EpubNightModeListener(this));
		lockScreenToggle.setChecked(dataComponent.isScreenLocked());
		lockScreenToggle.setEnabled(true);
		styleToggle = (ToggleButton) findView(R.id.toggle_topmenu_style);
		styleToggle.setOnClickListener(new EpubTocClickListener(this));
		bookmarkIcon = (ImageView) findView(R.id.image_bookmark);
		bookmarkIcon.setVisibility(View.GONE);
		bookmarkToggle = (ToggleButton) findView(R.id.toggle_topmenu_bookmark);
		bookmarkToggle.setOnClickListener(new EpubBookmarkToggleListener(this));
		ttsButton = (ImageButton) findView(R.id.button_topmenu_tts);
		ttsButton.setOnClickListener(new EpubMenuShowClickListener(this));
		ttsLayout = (FrameLayout) findView(R.id.layout_tts);
		ttsLayout.setVisibility(View.GONE);
		ttsMenuButton = (Button) findView(R.id.button_tts_menu);
		ttsMenuButton.setOnClickListener(new EpubToggleClickListener(this));
		ttsTimerText = (TextView) findView(R.id.text_topmenu_tts);
		clockButton = (ImageButton) findView(R.id.button_topmenu_clock);
		clockButton.setOnClickListener(new EpubDictionaryClickListener(this));
		titleText = (TextView) findView(R.id.text_topmenu_title);
		titleText.setText(book.getTitle());
		ttsMenuLayout = (LinearLayout) findView(R.id.layout_tts_menu);
		ttsPlayPauseToggle = (ToggleButton) findView(R.id.toggle_tts_play_pause);
		ttsPlayPauseToggle.setOnClickListener(new EpubPlayToggleClickListener(this));
		ttsSpeedText = (TextView) findView(R.id.text_tts_speed);
		speedSlowButton = (ImageButton) findView(R.id.button_tts_speed_slow);
		speedSlowButton.setOnClickListener(new EpubSpeechRateDecreaseListener(this));
		speedFastButton = (ImageButton) findView(R.id.button_tts_speed_fast);
		speedFastButton.setOnClickListener(new SpeechRateIncreaseListener(this));
		searchButton = (ImageButton) findView(R.id.button_topmenu_search);
		searchButton.setOnClickListener(new SpeechSettingsClickListener(this));
		// Created here, before any search callback can append to it.
		highlights = new ArrayList<>();
	}

	private int toPageIndex(int spineIndex, float percentage) {
		// Negative fractions are clamped to 0 before conversion.
		if (percentage < 0) {
			percentage = 0;
		}
		return reader.a(spineIndex, percentage);
	}

	@Override
	public void a(com.mitabex.epub.y callbacks) {
	}

	@Override
	public void b(com.mitabex.epub.y callbacks) {
	}

	@Override
	public void a(com.mitabex.epub.y callbacks, Object... params) {
	}

	@Override
	public void d(com.mitabex.epub.C view) {
	}

	@Override
	public void b(com.mitabex.epub.C view, String tree) {
	}

	@Override
	public void h(com.mitabex.epub.C view) {
	}

	@Override
	public void a(com.mitabex.epub.C view, EpubAnnotation annotation, Rect rect, EpubSettings.ViewDirection leaf) {
	}

	@Override
	public void a(com.mitabex.epub.C view, float x, float y) {
	}

	@Override
	public void b(com.mitabex.epub.C view, EpubAnnotation annotation, Rect rect, EpubSettings.ViewDirection leaf) {
	}

	@Override
	public void onDialogClosed() {
	}

	@Override
	public void e(com.mitabex.epub.C view) {
	}

	@Override
	public void a(com.mitabex.epub.C view, EpubException ex) {
	}

	@Override
	public void f(com.mitabex.epub.C view) {
	}

	@Override
	public boolean a(com.mitabex.epub.C view, String action) {
		return false;
	}

	@Override
	public void g(com.mitabex.epub.C view) {
	}

	@Override
	public void j(com.mitabex.epub.C view) {
	}

	@Override
	public void b(com.mitabex.epub.C view, int page) {
	}

	@Override
	public void c(com.mitabex.epub.C view, int page) {
	}

	@Override
	public void l(com.mitabex.epub.C view) {
	}

	@Override
	public void n(com.mitabex.epub.C view) {
	}

	@Override
	public void o(com.mitabex.epub.C view) {
	}

	@Override
	public void onTocItemSelected(TocItem item) {
		reader.b(item.getLink());
		hideMenus();
	}

	@Override
	public void onBookmarkSelected(BookProgress marker) {
		int spineIndex = -1;
		try {
			spineIndex = marker.getSpineIndex();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A spine index of -1 falls back to the stored page. Otherwise the 0-100 spine percent is
		// used as a fraction.
		if (spineIndex == -1)
			reader.a(marker.getPage());
		else
			reader.b(spineIndex, marker.getSpinePercent() / 100.0f);
		hideMenus();
	}

	@Override
	public void onBookmarksCleared(List<BookProgress> markers) {
		// The store is opened and closed once per bookmark.
		for (BookProgress json : bookmarks) {
			PageJumpTask.open();
			PageJumpTask.deleteBookmark(String.valueOf(json.getId()));
			PageJumpTask.close();
		}
		bookmarks.clear();
		bookmarkIcon.setVisibility(View.GONE);
		bookmarkToggle.setSelected(false);
	}

	@Override
	public void onStyleChanged(int fontSize, String fontStyle, float lineSpacing, float paraSpacing, int orientation) {
		EpubSettings.d_2 padding = new EpubSettings.d_2();
		if (fontSize <= 0) {
			padding.a = "none";
		} else {
			String[] fontIds = resourceHelper.getStringArray(R.array.font_type_labels);
			// fontSize is an index into the label array and must stay below its length. A value of
			// 0 or less gives "none".
			padding.a = fontIds[fontSize];
		}
		padding.b = lineSpacing;
		padding.c_4 = paraSpacing;
		Display display = getWindowManager().getDefaultDisplay();
		reader.a(padding, bookPaths.getSetting(orientation), book.getFileName(), display, dataComponent.getPageMode());
		if (fontStyle != null) {
			reader.c(fontStyle);
		}
	}

	@Override
	public void onBrightnessChanged(int brightness) {
		dataComponent.setBrightness(brightness);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Maps 0-255 to 0-1 with a floor of 0.1, so the screen never goes fully dark. For example,
		// 128 gives 0.50 and 10 is raised to 0.1.
		lp.screenBrightness = Math.max(((float) brightness / 255), 0.1f);
		getWindow().setAttributes(lp);
	}

	@Override
	public void onSearchResultSelected(EpubRef ref) {
		reader.a(ref.getHit().a(), true);
	}

	@Override
	public void onSearch(String keyword) {
		reader.a(keyword);
	}

	private void logBookInfo(BookInfo bookinfo) {
		// A null book is skipped.
		if (bookinfo != null) {
			reporter.setKey("title", bookinfo.getTitle());
			reporter.setKey("createdTime", bookinfo.getCreatedTime());
			reporter.setKey("dueTime", bookinfo.getDueTime());
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
	 * appended so that a sibling such as "books2/x" does not pass as lying inside "books".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so it never fails at runtime. At the call site T is
		// inferred as RuntimeException, which lets checked exceptions leave methods that do not
		// declare them.
		throw (T) thrown;
	}
}
