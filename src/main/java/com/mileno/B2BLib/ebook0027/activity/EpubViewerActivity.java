/*
 * Opens an EPUB book from the local library database, renders it in an EpubView and drives the
 * reader's menus, page slider, bookmarks, search, settings and text-to-speech reading. onCreate
 * loads the book record, builds the views and the TTS engine, and starts the DRM provider, which
 * opens the book asynchronously. loadEpub builds the page provider and view, and initReader then
 * checks the spine layouts, builds chapter titles, opens the view and restores the saved position.
 * Reader callbacks keep the slider, chapter label, bookmark icon and search results in step. In
 * TTS mode each text chunk from onTextSelected is spoken, and a page end moves to the next page.
 * Menu auto-hide posts delayed messages tagged with an incrementing hideToken, and the reading
 * position is saved in the book record's price, priceText and margin fields whenever the activity
 * pauses.
 */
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
import com.mitabex.epub.EpubFactory;
import com.mitabex.epub.EpubParser;
import com.mitabex.epub.EpubProvider;
import com.mitabex.epub.EpubSettings;
import com.mitabex.epub.EpubView;
import com.mitabex.epub.ReaderCallbacks;
import com.mitabex.epub.model.EpubAnnotation;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.NavigationTarget;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.SearchHit;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.dialog.MessageDialog;
import com.mileno.B2BLib.ebook0027.dialog.SearchDialog2;
import com.mileno.B2BLib.ebook0027.dialog.SettingDialog;
import com.mileno.B2BLib.ebook0027.dialog.SubmenuDialog2;
import com.mileno.B2BLib.ebook0027.dialog.TtsTimerSettingDialog;
import com.mileno.B2BLib.ebook0027.d.NoteRefPopup;
import com.mileno.B2BLib.ebook0027.d.PagePopup;
import com.mileno.B2BLib.ebook0027.d.PageSliderFragment;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.model.EpubRef;
import com.mileno.B2BLib.ebook0027.model.TocItem;
import com.mileno.B2BLib.ebook0027.utils.BookReaderBase;
import com.mileno.B2BLib.ebook0027.utils.DrmEpubProvider;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;
import com.mileno.B2BLib.ebook0027.utils.TimestampFormatter;
import com.mileno.B2BLib.ebook0027.utils.ViewerSettings2;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.BitmapUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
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

public class EpubViewerActivity extends BaseActivity implements EpubView.ViewListener, ReaderCallbacks.Listener,
		EpubProvider.RequestHandler, SubmenuDialog2.SubmenuListener, SettingDialog.SettingListener, SearchDialog2.SearchListener,
		PageSliderFragment.PageSliderCallback, TtsTimerSettingDialog.TtsTimerListener, TextToSpeech.OnInitListener {

	/**
	 * Receives the delayed menu-hide messages; each one's what value is the hideToken current when
	 * it was posted, with a 3000 ms delay.
	 */
	private Handler mHideMenuHandler;


	/**
	 * Incremented before every delayed hide message is posted; applyTtsMode removes only the
	 * message carrying the current value.
	 */
	int hideToken = 0;

	/**
	 * Created in onCreate, passed to EpubFactory.createProvider in loadEpub for library books, and
	 * released in onDestroy.
	 */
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
	/**
	 * Stays null until loadEpub creates it, and is set back to null in onDestroy.
	 */
	EpubView reader;
	ProgressBar progressBar;
	private PageSliderFragment pageSlider;
	/**
	 * Set together with timerRunning in onTimerStartRequested and cleared in onResetRequested;
	 * onBackRequested resumes the countdown only when both are true.
	 */
	boolean timerEnabled = false;
	/**
	 * CountdownHandler is sent what value 0 at once when the timer starts, and again after 1 s
	 * from onBackRequested.
	 */
	Handler timerHandler = new CountdownHandler(this);

	boolean timerRunning = false;
	private FrameLayout ttsLayout;
	private ImageButton ttsButton;
	private ImageButton clockButton;
	TextView ttsTimerText;
	TextView ttsSpeedText;
	private TextView titleText;
	/**
	 * ttsMode means the TTS controls are shown; ttsActive means reading is playing. Pausing clears
	 * only ttsActive.
	 */
	boolean ttsActive = false;
	boolean ttsMode = false;
	FrameLayout helpLayout;
	private Button helpCloseButton;
	/**
	 * Loaded in onCreate. Its price, priceText, margin and layoutMode fields hold the reading
	 * position written by saveReadingProgress.
	 */
	BookInfo book;
	private ImageButton backButton;
	EpubBook epubDocument;
	/**
	 * Spine items of the package document, set in initReader and indexed by spine index in
	 * getCurrentItemHref.
	 */
	private List<PackageDocument.Spine.SpineItem2> pageItems;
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
	/**
	 * Set from the timer hour and minute settings as hours * 3600 + minutes * 60; for example, 1 h
	 * 30 m gives 5400.
	 */
	long timerRemainingMillis = 0;
	/**
	 * Loaded from prefs in onCreate, reloaded on message 1008 and emptied by onBookmarksChanged;
	 * refreshBookmarkInfo recomputes their page numbers.
	 */
	ArrayList<BookProgress> bookmarks;
	ImageButton speedSlowButton;
	ImageButton speedFastButton;

	/**
	 * Navigation lists of the root package, passed to the TOC dialog together with the current
	 * chapter label.
	 */
	Map<String, NavigationDocument.NavigationList> navigationMap;
	/**
	 * Indexed by spine index; filled in initReader and read to label search hits.
	 */
	private String[] chapterTitles;
	/**
	 * Clamped to 0.6..3.6 in applyTtsMode before it is handed to the engine.
	 */
	float ttsSpeed = 1;
	boolean fixedLayout;
	String currentUtterance = "";
	/**
	 * Cleared on each layout change while in TTS mode.
	 */
	String pendingText = "";
	TextToSpeech tts;
	/**
	 * Which page of a two-page spread TTS is reading: "left" first, then "right" on a spread with
	 * a right page.
	 */
	String pageDirection = "left";
	/**
	 * Search hits collected across onPagesLoaded and onPagesRendered; emptied in onMediaStarted.
	 */
	private ArrayList<EpubRef> highlights;
	private boolean destroyed = false;
	private ReaderCallbacks callbacks;
	/**
	 * Becomes true only after reader.open succeeds in initReader. onBackPressed and onPause use
	 * the reader only once it is set.
	 */
	private boolean renderReady = false;
	boolean hideMenuPending = false;
	private PagePopup imagePopup;
	private NoteRefPopup notePopup;
	private BookReaderBase fileHelper;
	EpubProvider pager;
	ImageView bookmarkIcon;
	/**
	 * Last positive page recorded before a media-driven navigation; onUndo jumps back to it, and
	 * -1 means nothing to undo.
	 */
	private int restorePage = -1;
	/**
	 * Chooses between the library provider path and the fileHelper path; it starts as true.
	 */
	boolean libraryBook = true;
	/**
	 * Incremented on every layout change and sent as the what value to pageTurnHandler from
	 * onMediaEvent.
	 */
	int pageFlipCount = 0;
	private int ttsRetryCount = 0;
	private int ttsLastState = TextToSpeech.QUEUE_FLUSH;

	@Override
	public void onBackPressed() {
		// Once rendering has started, a video shown full screen is closed first, then TTS mode is
		// left, and only then does the activity close.
		if (reader != null && renderReady && reader.canScroll()) {
			reader.closeFullscreen();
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
		// Orientation stays fixed while the book loads; loadEpub or leaving TTS mode unlock it
		// when the lock-viewer setting is off.
		AppUtils.lockCurrentOrientation(this);
		// 화면 항상 켜기
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_viewer);
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		if (libraryBook) {
			prefs.openDatabase();
			if (savedInstanceState == null) {
				// The book id comes from the intent on first start (-1 if absent), and from the
				// state saved in onSaveInstanceState after recreation.
				book = prefs.getBookById(getIntent().getLongExtra(
						"BOOK_ID", -1));
			} else {
				book = prefs.getBookById(savedInstanceState.getLong("BOOK_ID"));
			}
			// book type 9: preview
			if (book.getKind() == 9) {
				// A preview's saved position is cleared, so initReader always opens it at spine 0,
				// fraction 0.
				book.setPriceText("");
				book.setNickname("");
				book.setPrice(0f);
			}
			logBookInfo(book);
			// Bookmarks are read before the database is closed; initViews needs book for the title
			// and cover.
			bookmarks = prefs.getBookmarks(book.getBookId());
			prefs.close();
			initViews(savedInstanceState);
		}
		mHideMenuHandler = new EpubPageHandler(this);
		pageTurnHandler = new ViewShowHandler(this);
		// TextToSpeech initializes asynchronously and reports back to onInit; the listener
		// receives utterance progress events.
		tts = new TextToSpeech(EpubViewerActivity.this, this);
		tts.setOnUtteranceProgressListener(new SpeechDoneListener(this));
		if (libraryBook) {
			if (book.getKind() == 9) {
				// Preview books pass fixed account arguments and a different state listener
				// instead of the content URL and thumbnail path.
				mDownloader = new DrmEpubProvider(this, "YOUR_PREVIEW_ACCOUNT", "YOUR_PREVIEW_ACCOUNT", String.valueOf(book.getId()), book.getLanguage(), book.getPublisher(), new TtsStateListener(this));
				mDownloader.openAsync(book);
			} else {
				// The auth key is set from the content URL before the provider is built with the
				// same value.
				dataComponent.setAuthKey(book.getContentUrl());
				mDownloader = new DrmEpubProvider(this, book.getContentUrl(), book.getThumbnailPath(), String.valueOf(book.getId()), book.getLanguage(), book.getPublisher(), new TtsStateListenerAlt(this));
				mDownloader.openAsync(book);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
			// Dialog 0 is the error dialog; onPrepareDialog fills in its message from the
			// "error_message" argument before each showing.
			case 0:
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
		// Marks the activity as torn down before any of its resources are released.
		destroyed = true;
		AppUtils.lockCurrentOrientation(this);
		// The TTS engine is shut down first so no utterance callback reaches a destroyed reader.
		tts.shutdown();
		if (reader != null) {
			reader.restoreState();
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
		// The shared factory is released only when the activity is really finishing, not on a
		// configuration change.
		if (isFinishing()) {
			EpubFactory.release();
		}
		// A finishing preview leaves nothing behind: its record, bookmarks and paging info are
		// deleted, together with both the preview copy and the main copy of its file.
		if (isFinishing() && book.getKind() == 9) {
			EpubFactory.release();
			prefs.openDatabase();
			prefs.deleteBook(book.getBookId());
			prefs.deleteBookmarksByBook(book.getBookId());
			prefs.deletePagingInfo(book.getBookId());
			prefs.close();
			new File(getBookDir() + "preview/" + getBookFileName()).delete();
			new File(getBookDir() + getBookFileName()).delete();
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// Korean is selected only when the engine did not report ERROR.
		if (status != TextToSpeech.ERROR) {
			tts.setLanguage(Locale.KOREAN);
		}
	}

	@Override
	protected void onPause() {
		// Nothing is paused or saved until the reader has rendered, since saveReadingProgress
		// reads the page counts from the view.
		if (reader != null && renderReady) {
			// A finishing activity pauses the page views; otherwise media is paused and a playing media
			// overlay is toggled off.
			if (this.isFinishing()) {
				reader.restoreState();
			} else {
				reader.pauseMedia();
				if (reader.isMediaPlaying()) {
					reader.toggleMediaOverlay();
				}
			}
			saveReadingProgress();
			// Speech stops while the activity is hidden; onResume restarts it through refreshUi
			// while ttsMode and ttsActive are still set.
			if (ttsMode && ttsActive) {
				suspendReader();
			}
			if (book != null) {
				if (dataComponent.isUseDataNetwork()) {
					new EbookApiClient(this);
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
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
		outState.putLong("BOOK_ID", book.getBookId());
	}

	final void loadEpub() {
		// Settings are built for this book before the provider and view that take them are
		// created.
		bookPaths = new ViewerSettings2(app, book);
		// Posted so that ViewSizeRunnable runs after the page container has been laid out.
		pageContainer.post(new ViewSizeRunnable(this));
		try {
			callbacks = EpubFactory.getInstance(this, null);
			if (libraryBook) {
				// Library books read through the DRM provider; otherwise fileHelper is the source.
				pager = EpubFactory.createProvider(this, mDownloader, callbacks, bookPaths);
			} else {
				pager = EpubFactory.createProvider(this, fileHelper, callbacks, bookPaths);
			}
			pager.addHandler(this);
			pager.run();
			if (libraryBook) {
				reader = EpubFactory.createView(this, String.valueOf(book.getId()), pager, bookPaths);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On a parse failure a parser is created with a listener instead; if that fails as
			// well, a toast is shown and the activity finishes.
			if (ex instanceof EpubException.EpubParseException) {
				try {
					EpubParseListener listener = new EpubParseListener(this);
					if (libraryBook) {
						EpubFactory.createParser(this,
								String.valueOf(book.getId()), book.getLanguage(), pager,
								EpubParser.ParseMode.NORMAL).setListener(listener);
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
			} else {
				Toast.makeText(this, "책을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
				finish();
			}
			// Every failure path returns here, so initReader never runs without a provider.
			return;
		}
		// Without a view only the orientation lock is lifted; otherwise the document is taken from
		// the view and initReader sets up reading.
		if (reader == null) {
			if (AppUtils.isApiSupported(this)) {
				if (!dataComponent.isSettingUseLockViewer()) {
					AppUtils.unlockOrientation(this);
				}
			}
		} else {
			epubDocument = reader.getContent();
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
		// The stored speed is clamped and written back. For example, a stored 0.5 becomes 0.6,
		// hides the slow button and shows "0.6"; 3.6 or more hides the fast button.
		ttsSpeed = dataComponent.getTtsSpeed();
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
		// Entering TTS mode fixes orientation, shows both menus and cancels the pending hide.
		// Leaving it restores rotation and re-arms the hide.
		if (ttsMode) {
			AppUtils.lockCurrentOrientation(this);
			ttsPlayPauseToggle.setChecked(true);
			if (tts.isSpeaking()) {
				tts.stop();
			}
			ttsActive = true;
			refreshUi();
			topMenu.expand(false);
			bottomMenu.expand(false);
			// Removes only the hide message tagged with the current token, so the menus stay shown
			// during TTS.
			mHideMenuHandler.removeMessages(hideToken);
		} else {
			if (AppUtils.isApiSupported(this)) {
				if (!dataComponent.isSettingUseLockViewer()) {
					AppUtils.unlockOrientation(this);
				}
			}
			if (tts.isSpeaking()) {
				tts.stop();
			}
			reader.resetView();
			ttsActive = false;
			ttsPlayPauseToggle.setChecked(false);
			ttsTimerText.setVisibility(View.GONE);
			scheduleMenuHide();
		}
	}

	/**
	 * Shows both menus and arms a hide 3 s later with a fresh token.
	 */
	private void scheduleMenuHide() {
		topMenu.expand(false);
		bottomMenu.expand(false);
		hideMenuPending = true;
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	/**
	 * Stops speech and resets the view, but keeps TTS mode on screen.
	 */
	final void pauseTts() {
		ttsActive = false;
		if (tts.isSpeaking()) {
			tts.stop();
		}
		reader.resetView();
		ttsPlayPauseToggle.setChecked(false);
	}

	/**
	 * Recomputes each bookmark's page from its chapter index and progress percent, its chapter
	 * label, and its position as a percentage of the page total. Runs after the page count is
	 * known.
	 */
	private void refreshBookmarkInfo() {
		if (!libraryBook) {
			return;
		}
		for (BookProgress runnable : bookmarks) {
			int position = runnable.getChapterIndex();
			float p = runnable.getProgress() / 100.0f;
			int page = toPageIndex(position, p);
			runnable.setPageNumber(page);
			NavigationDocument.NavigationList.NavigationPoint2 point = reader.getNavPoint(runnable.getPageNumber());
			runnable.setAuthor(point != null ? point.getLabel() : "");
			// For example, page 30 of 120 gives 25.0; the stored position is replaced only if it
			// differs by more than 0.005.
			float percent = ((float) runnable.getPageNumber() / reader.getTotalPageCount()) * 100.0f;
			if (Math.abs(percent - runnable.getPosition()) > 0.005) {
				runnable.setPosition(percent);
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

	/**
	 * Does nothing until the slider exists; it also refreshes an open TOC dialog with the new
	 * label.
	 */
	private void showChapterTitle(int page) {
		if (pageSlider != null) {
			NavigationDocument.NavigationList.NavigationPoint2 point = reader.getNavPoint(page);
			if (point != null) {
				chapterText.setText(point.getLabel());
				chapterText.setVisibility(View.VISIBLE);
			} else {
				chapterText.setText("");
				chapterText.setVisibility(View.GONE);
			}
			SubmenuDialog2 toc = (SubmenuDialog2) findDialog(SubmenuDialog2.TAG);
			if (toc != null) {
				toc.updateToc(chapterText.getText().toString(), navigationMap);
			}
		}
	}

	/**
	 * On either SDK branch the settings dialog is shown once, unless one with its tag is already
	 * open; the third argument is true for reflowable books.
	 */
	final void showTocFragment() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (findDialog(SettingDialog.TAG) == null) {
				SettingDialog setting = SettingDialog.newInstance(bookPaths, book, !fixedLayout);
				setting.setSettingListener((SettingDialog.SettingListener) this);
				showDialog2(setting);
			}
		} else {
			if (findDialog(SettingDialog.TAG) == null) {
				SettingDialog setting = SettingDialog.newInstance(bookPaths, book, !fixedLayout);
				setting.setSettingListener((SettingDialog.SettingListener) this);
				showDialog2(setting);
			}
		}
	}

	final List<BookProgress> getBookmarksOnPage() {
		List<BookProgress> pages = new ArrayList<BookProgress>();
		if (reader.getTotalPageCount() > 0) {
			for (BookProgress runnable : bookmarks) {
				// A bookmark counts if its page is the left or the right page shown. Nothing
				// matches while the page total is 0.
				if (runnable.getPageNumber() == reader.getColumnCount() || runnable.getPageNumber() == reader.getRightColumnCount()) {
					pages.add(runnable);
				}
			}
		}
		return pages;
	}

	/**
	 * Collapses both menus at once and marks that no hide is pending.
	 */
	final void hideMenus() {
		topMenu.collapse(false);
		bottomMenu.collapse(false);
		hideMenuPending = false;
	}

	/**
	 * Needs epubDocument from loadEpub; returns at once without it.
	 */
	final void initReader() {
		if (epubDocument == null) {
			return;
		}
		PackageDocument rootfile = epubDocument.getPackageDocument();
		if (rootfile != null) {
			pageItems = rootfile.getSpine().getItems();
			boolean findFirstItem = true;
			boolean firstFixedLayout = true;
			// Only linear items are checked. fixedLayout ends up as the layout of the last checked
			// item.
			for (PackageDocument.Spine.SpineItem2 item : pageItems) {
				if (!item.isLinear()) {
					continue;
				}
				RenditionLayout renditionLayout = item.getRenditionLayout();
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
						// A book that mixes fixed and reflowable linear items is rejected with a
						// toast and closed.
						Toast.makeText(this, "지원하지 않는 책입니다.", Toast.LENGTH_SHORT).show();
						onBackPressed();
						return;
					}
				}
			}
		}
		// The theme is picked by the saved viewer theme index.
		reader.setTheme(bookPaths.getThemeByIndex(dataComponent.getEpubViewerTheme()));
		navigationMap = rootfile.getNavigationDocument().getNavLists();
		// Sized by the first package's item count, and indexed by each TOC entry's spine index.
		// Slots with no TOC entry stay null, so search hits in them get a null chapter title.
		chapterTitles = new String[epubDocument.getPackageDocuments().get(0).getSpine().getItems().size()];
		NavigationDocument.NavigationList tocList = epubDocument.getPackageDocuments().get(0).getNavigationDocument().getToc();
		if (tocList != null) {
			List<NavigationDocument.NavigationList.NavigationPoint2> tocPoints = tocList.getEntries();
			// Starts at the array length and drops to the smallest spine index in the TOC.
			int initialChapterValue = chapterTitles.length;
			int prevChapter = -1;
			for (NavigationDocument.NavigationList.NavigationPoint2 tocEntry : tocPoints) {
				if (initialChapterValue > tocEntry.getSpineIndex())
					initialChapterValue = tocEntry.getSpineIndex();
				// A title is stored only when the spine index is above the previous entry's. With
				// repeated values the first entry wins.
				if (tocEntry.getSpineIndex() > prevChapter)
					chapterTitles[tocEntry.getSpineIndex()] = tocEntry.getLabel();
				prevChapter = tocEntry.getSpineIndex();
			}
		}
		pageSliderLayout.setVisibility(View.VISIBLE);
		// The slider fragment is created or found by its tag and bound to this activity.
		pageSlider = getViewModelWith(PageSliderFragment.TAG, new PageSliderBinder(this));
		try {
			Display display = getWindowManager().getDefaultDisplay();
			// Opens the view into the page and video containers; renderReady is set only if this
			// succeeds.
			reader.open(pageContainer, videoContainer, this, getBookFileName(), display, dataComponent.getLoginedUserName());
			renderReady = true;
			// Previews always start at the beginning.
			if (book.getKind() == 9) {
				if (libraryBook && !TextUtils.isEmpty(book.getPriceText()) && book.getPrice() > 0) {
					try {
						Integer.parseInt(book.getPriceText());
					} catch (Exception ex) {
						book.setPriceText("-1");
					}
					reader.scrollBy(0, 0f);
				} else {
					reader.scrollBy(0, 0f);
				}
			} else {
				// When a position was saved, priceText holds the spine index and price holds the
				// percent within it. For example, price 42.5 with priceText "3" gives scrollBy(3,
				// 0.425). Text that cannot be parsed becomes "-1".
				if (libraryBook && !TextUtils.isEmpty(book.getPriceText()) && book.getPrice() > 0) {
					try {
						Integer.parseInt(book.getPriceText());
					} catch (Exception ex) {
						book.setPriceText("-1");
					}
					float spinePercentage = book.getPrice() / 100.0f;
					reader.scrollBy(Integer.parseInt(book.getPriceText()), spinePercentage);
				} else {
					reader.canGoBack();
				}
			}
		} catch (Exception ex) {
			// Any failure while opening the view finishes the activity.
			ex.printStackTrace();
			finish();
		}
	}

	/**
	 * Stops speech like pauseTts, but suspends the view instead of resetting it.
	 */
	final void suspendReader() {
		ttsActive = false;
		if (tts.isSpeaking()) {
			tts.stop();
		}
		reader.suspendView();
		ttsPlayPauseToggle.setChecked(false);
	}

	/**
	 * Runs TtsContinueRunnable on the UI thread, since the TTS and reader callbacks may arrive on
	 * other threads.
	 */
	final void refreshUi() {
		runOnUiThread(new TtsContinueRunnable(this));
	}

	private void saveReadingProgress() {
		// The position is stored only when the page total and getPage() are both positive.
		// Otherwise only the read flag and time change.
		if (reader.getTotalPageCount() > 0 && reader.getPage() > 0) {
			book.setOpened(true);
			book.setRecentReadTime(TimestampFormatter.formatNow());
			// Percent within the spine item and the spine index; for example, 0.425 in spine 3
			// stores 42.5 and "3", which initReader and onPageLoadStarted read back.
			book.setPrice(reader.getProgress() * 100);
			book.setPriceText(String.valueOf(reader.getSpineIndex()));
			if (reader.getTotalPageCount() > 0 && reader.getPage() > 0) {
				// The page total is stored next to the page percentage kept in margin.
				book.setLayoutMode(reader.getTotalPageCount());
				float p = (float) reader.getPage() / reader.getTotalPageCount();
				// For example, page 50 of 200 stores 25.
				book.setMargin(p * 100);
			}
		} else {
			book.setOpened(true);
			book.setRecentReadTime(TimestampFormatter.formatNow());
		}
		// A database failure is only logged, so pausing never crashes.
		try {
			prefs.openDatabase();
			prefs.updateBookTimes(book);
			prefs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onTimerStartRequested() {
		timerRemainingMillis = (dataComponent.getTtsTimerHour() * 60 * 60)
				+ (dataComponent.getTtsTimerMinute() * 60);
		timerRunning = true;
		timerEnabled = true;
		timerHandler.sendEmptyMessage(0);
		// Shows the start value, for example "01:30:00" for 1 h 30 m.
		ttsTimerText.setText(String.format("%02d:%02d:00",
				dataComponent.getTtsTimerHour(), dataComponent.getTtsTimerMinute()));
		ttsTimerText.setVisibility(View.VISIBLE);
		// Starting the timer also starts reading if it was paused.
		if (!ttsActive) {
			ttsActive = true;
			ttsPlayPauseToggle.setChecked(true);
			refreshUi();
		}
	}

	@Override
	public void onMediaStarted(EpubView view) {
		// Starting a media event empties the collected search hits.
		highlights.clear();
	}

	@Override
	public void onSettingsClosed() {
		styleToggle.setChecked(false);
		// Auto-play is turned off when the settings dialog closes.
		reader.setAutoPlay(false);
		// The 3 s hide is re-armed only when the top menu is shown.
		if (!topMenu.isExpanded()) {
			return;
		}
		hideMenuPending = true;
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void onResetRequested() {
		// Both timer flags are cleared, so onBackRequested no longer restarts the countdown.
		timerRunning = false;
		timerEnabled = false;
		ttsTimerText.setVisibility(View.GONE);
	}

	@Override
	public void onUndo() {
		// A restorePage of -1 means no page was recorded, so only the hide is re-armed.
		if (restorePage > -1) {
			reader.goToPage(restorePage);
		}
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@SuppressWarnings("deprecation")
	private void speakLegacy(String text) {
		// Before Lollipop the utterance id must go in the params map, so the progress listener
		// still gets events for "MessageId".
		HashMap<String, String> myHashAlarm = new HashMap<>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}

	@Override
	public void onBackRequested() {
		// Resumes the countdown after 1 s and continues reading, but only while a timer is enabled
		// and running.
		if (timerEnabled && timerRunning) {
			timerHandler.sendEmptyMessageDelayed(0, 1000);
			ttsActive = true;
			ttsPlayPauseToggle.setChecked(true);
			refreshUi();
		}
	}

	@SuppressLint("NewApi")
	private void speak(String text) {
		// The activity's hash code serves as the utterance id; QUEUE_FLUSH drops anything still
		// queued.
		String utteranceId = this.hashCode() + "";
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	/**
	 * Disables the slider and style toggle until onPageCountChanged enables them again.
	 * Reflowable books show the page-calculating guide meanwhile.
	 */
	@Override
	public void onMediaEnded(EpubView view) {
		if (pageSlider != null) {
			pageSlider.setEnabled(false);
		}
		if (!fixedLayout) {
			guideText.setText(appState.getString(R.string.guide_page_calculating));
			guideLayout.setVisibility(View.VISIBLE);
		}
		chapterText.setVisibility(View.GONE);
		styleToggle.setEnabled(false);
	}

	@Override
	public void onPageLoadStarted(EpubView view) {
		// Restores the saved position the same way initReader does, then runs EpubLoadRunnable 1 s
		// later.
		if (libraryBook && !TextUtils.isEmpty(book.getPriceText()) && book.getPrice() > 0) {
			try {
				Integer.parseInt(book.getPriceText());
			} catch (Exception ex) {
				book.setPriceText("-1");
			}
			float spinePercentage = book.getPrice() / 100.0f;
			reader.scrollBy(Integer.parseInt(book.getPriceText()), spinePercentage);
		}
		new Handler().postDelayed(new EpubLoadRunnable(this), 1000);
	}

	@Override
	public void onSettingsSaved() {
		MessageDialog dialog = MessageDialog.newInstance("setting_change");
		dialog.setMessage("변경된 설정을 적용중입니다. ");
		dialog.setShowProgress(true);
		showDialog2(dialog);
		styleToggle.setChecked(false);
		// Auto-play is turned on while the changed settings are applied.
		reader.setAutoPlay(true);
		// The what value -100 reaches SettingChangeHandler after 7 s.
		new SettingChangeHandler(this).sendEmptyMessageDelayed(-100, 7000);
		if (!topMenu.isExpanded()) {
			return;
		}
		hideMenuPending = true;
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void onMessage(Message message) {
		// 1008: bookmarks changed, reload them
		if (message.what == 1008) {
			// The list is cleared and then replaced by a fresh read from the database.
			bookmarks.clear();
			prefs.openDatabase();
			bookmarks = prefs.getBookmarks(book.getBookId());
			prefs.close();
		}
		super.onMessage(message);
	}

	@Override
	public void onSubmenuDismissed() {
		// Unchecks the submenu toggle; the 3 s hide is re-armed only while the top menu is shown.
		topMenuSubToggle.setChecked(false);
		if (!topMenu.isExpanded()) {
			return;
		}
		hideMenuPending = true;
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void onPagesRendered(EpubView view, int total, int found, List<SearchHit> hits) {
		// Each hit is labeled with the chapter title of its spine index; the open search dialog
		// gets the list with done false.
		for (SearchHit hit : hits) {
			highlights.add(new EpubRef(hit, chapterTitles[hit.getSpineIndex()]));
		}
		SearchDialog2 search = (SearchDialog2) findDialog(SearchDialog2.TAG);
		if (search != null) {
			search.showResults(highlights, false);
		}
	}

	@Override
	public boolean onMediaEvent(EpubView page, PackageDocument.Spine.SpineItem2 view, NavigationTarget action) {
		// Media is paused when the target spine item differs from the one on screen, and the
		// current page is kept for undo.
		if (page.getSpineIndex() != view.getIndex()) {
			page.pauseMedia();
		}
		if (page.getPage() > 0) {
			restorePage = page.getPage();
		}
		// pageFlipCount is sent 1 s later; onLayoutChanged increments it in the meantime.
		pageTurnHandler.sendEmptyMessageDelayed(pageFlipCount, 1000);
		pageContainer.setDrawingCacheEnabled(true);
		pageContainer.getDrawingCache();
		pageContainer.setDrawingCacheEnabled(false);
		// Returns false, so the event is not consumed here.
		return false;
	}

	@Override
	public void onSliderChange(float position) {
		// While the slider is dragged, the chapter label previews the slider position; the hide is
		// re-armed on each move.
		if (pageSlider != null) {
			showChapterTitle((int) position);
		}
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	@Override
	public void onTextSelected(EpubView view, String tree) {
		// Nothing is spoken unless TTS mode is on and playing, and the timer has not run out.
		if (!ttsMode || !ttsActive || (timerRunning && timerRemainingMillis <= 0)) {
			return;
		}
		currentUtterance = tree;
		if (TextUtils.isEmpty(tree) || ((tree.indexOf("_STOP_")) >= 0)) {
			refreshUi();
			return;
		} else if (tree.indexOf("_THE_END_") >= 0) {
			if (view.getRightColumnCount() > 0 && pageDirection.equals("left")) {
				pageDirection = "right";
				refreshUi();
			} else {
				pageDirection = "left";
				reader.goNext();
			}
			return;
		}
		// From Lollipop on the four-argument speak is used; older systems use the params-map form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			speak(tree);
		} else {
			speakLegacy(tree);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLayoutChanged(EpubView view, int spineIndex, int total, int width, RenditionLayout layout) {
		// The first layout fades the cover out; EpubViewerHandler gets message 0 a second later.
		if (coverLayout.getVisibility() == View.VISIBLE) {
			coverLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cover_disappear));
			new EpubViewerHandler(this).sendEmptyMessageDelayed(0, 1000);
		}
		pageFlipCount++;
		progressBar.setVisibility(View.GONE);
		reader.clearSelection();
		if (pageSlider != null) {
			pageSlider.setUndoVisible(restorePage > 0);
			showChapterTitle(spineIndex);
			int s = pageSlider.getCurrentPage();
			// The slider is moved only when it is at 0 or matches neither total nor width; for
			// example, a slider at 0 is always set to spineIndex.
			if (s == 0 || (total != s && width != s)) {
				pageSlider.setCurrentPage(spineIndex);
			}
		}
		// A preview at 10% or more opens dialog 0 with the preview-end message; for example, page
		// 12 of 100 gives 12%.
		if (book.getKind() == 9) {
			float p = (float) reader.getPage() / reader.getTotalPageCount();
			if ((p * 100) >= 10) {
				Bundle args = new Bundle();
				args.putString("error_message", "미리보기가 끝났습니다.\n대출 후 전체 보기가 가능합니다.");
				showDialog(0, args);
			}
		}
		updateBookmarkIcon();
		if (ttsMode) {
			if (!TextUtils.isEmpty(pendingText)) {
				pendingText = "";
			}
			refreshUi();
		}
	}

	@Override
	public void onSpreadChanged(EpubView view, int spineIndex, int total) {
		// Rounds to the nearest percent; for example, 37 of 150 gives 24.67 + 0.5, which is 25.
		int percentage = (int) (spineIndex * 100.0f / total + 0.5f);
		if (pageSlider != null) {
			pageSlider.showCalculating(percentage);
		}
	}

	@Override
	public void onPageCountChanged(EpubView view, int spineIndex, boolean fromVisible) {
		if (pageSlider != null) {
			pageSlider.setEnabled(true);
			pageSlider.setReversed(view.getProgressionDirection() == PageProgressionDirection.RTL);
			// Here spineIndex carries the page total. A saved margin percent is turned back into a
			// page; for example, 25 of 200 pages gives page 50.
			pageSlider.setTotalPages(Math.round(spineIndex));
			if (book.getMargin() != 0) {
				int percentageCalc = Math.round((int) (spineIndex * book.getMargin() / 100));
				pageSlider.setCurrentPage(percentageCalc);
			} else {
				pageSlider.setCurrentPage(Math.round(view.getPage()));
			}
		}
		if (!fixedLayout) {
			guideLayout.setVisibility(View.GONE);
		}
		styleToggle.setEnabled(true);
		// The TTS button appears only for reflowable books.
		if (view.getRenditionLayout() == RenditionLayout.REFLOWABLE) {
			ttsButton.setVisibility(View.VISIBLE);
		}
		refreshBookmarkInfo();
	}

	@Override
	public void onPageMeasured(EpubView view, int visiblePageCount) {
		// Fixed-layout books show the guide once pages are measured.
		if (fixedLayout) {
			guideLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPagesLoaded(EpubView view, int searched, int total, List<SearchHit> hits) {
		// Search progress as a rounded percent; the new hits are added to highlights.
		int percentage = (int) (searched * 100.0f / total + 0.5f);
		SearchDialog2 search = (SearchDialog2) findDialog(SearchDialog2.TAG);
		if (search != null) {
			search.showProgress(percentage);
		}
		for (SearchHit hit : hits) {
			highlights.add(new EpubRef(hit, chapterTitles[hit.getSpineIndex()]));
		}
	}

	@Override
	public void onLoaded(EpubView view) {
		SearchDialog2 search = (SearchDialog2) findDialog(SearchDialog2.TAG);
		if (search != null) {
			// Final results go to the open search dialog with done true.
			search.showResults(highlights, true);
		}
	}

	@Override
	public boolean onTap(EpubView view, int x, int y, int width, int height) {
		// Only taps in the middle half toggle the menus; for a width of 1000 that is x from 250 to
		// 750. Taps elsewhere return false.
		int popupStartX = width / 4;
		if (x >= popupStartX && x <= width - popupStartX) {
			if (topMenu.isExpanded()) {
				hideMenus();
			} else {
				scheduleMenuHide();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onHrefClicked(EpubView view, String linkUri, boolean fromUser) {
		if (TextUtils.isEmpty(linkUri)) {
			return;
		}
		// Links that still hold the {file} placeholder, raw or URL-encoded, are ignored.
		if (linkUri.contains("{file}") || linkUri.contains("%7Bfile%7D")) {
			return;
		}
		// Links the user clicked open through the navigator; other links load in a popup at 90% of
		// the screen, for example 972x1728 on 1080x1920.
		if (fromUser) {
			ActivityNavigator.openUri(this, Uri.parse(linkUri));
		} else {
			Display display;
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int width = (int) (metrics.widthPixels * 0.9);
			int height = (int) (metrics.heightPixels * 0.9);
			if (imagePopup == null) {
				imagePopup = new PagePopup(this);
			}
			imagePopup.setWidth(width);
			imagePopup.setHeight(height);
			imagePopup.showAtLocation(pageContainer, Gravity.CENTER, 0, 0);
			imagePopup.loadUrl(linkUri);
		}
	}

	@Override
	public void onNoteClicked(EpubView view, String uri, String href, Rect linkRect) {
		Display display;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The width is 80% of the screen, or 50% in landscape, and the height is 70% of the width;
		// for example, 1080 wide in portrait gives 864x604.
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
		notePopup.showNote(uri, href, linkRect);
	}

	@Override
	public void onSliderStop(float percentage) {
		// Positions below 1, and positions already shown on either page, change nothing and skip
		// the hide re-arm. Other positions are truncated to a page number.
		if (percentage < 1 || (reader.getColumnCount() == percentage) || (reader.getRightColumnCount() == percentage)) {
			return;
		} else {
			reader.goToPage((int) percentage);
		}
		hideToken++;
		mHideMenuHandler.sendEmptyMessageDelayed(hideToken, 3000);
	}

	/**
	 * Serves a file from the book's folder to a request from the content provider's HTTP server.
	 */
	@Override
	public void handle(Request request, Response response, OutputStream out,
				  String uri) {
		BufferedInputStream input = null;
		try {
			response.setContentType("application/vnd.ms-opentype");
			String bookDir = getBookDir();
			File file = new File(bookDir + uri);

			// The canonical path check rejects uris that resolve outside the book folder, for
			// example through "..", as well as missing files.
			if (!isInsideDir(new File(bookDir), file) || !file.exists()) {
				response.setCode(Status.NOT_FOUND.code);
				response.setDescription(Status.NOT_FOUND.description);
				try {
					// The 404 response is sent without a body.
					out.write("\r\n\r\n".getBytes());
				} catch (Exception e) {
				}
				return;
			}
			byte[] buffer = new byte[4096];
			input = new BufferedInputStream(new FileInputStream(file));
			long size = 0;
			int len;
			// Copies the file in 4096-byte chunks and counts the bytes, so the length is set only
			// after the body has been written.
			while ((len = input.read(buffer, 0, 4096)) != -1) {
				size += len;
				out.write(buffer, 0, len);
			}

			response.setContentLength(size);
		} catch (Exception ex) {
			// Checked exceptions go out unwrapped through rethrow, since the interface method
			// declares none.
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
	public boolean onFling(EpubView view, MotionEvent e1, MotionEvent e2,
					 float velocityX, float velocityY) {
		// Returning false leaves flings to the view.
		return false;
	}

	@Override
	public void onAttached(EpubView view) {
	}

	@Override
	public void onDetached(EpubView view) {
	}

	@Override
	public void onPageChanged(EpubView view, int page) {
	}

	private void initViews(Bundle savedInstanceState) {
		pageContainer = (FrameLayout) findView(R.id.v_layout_viewer);
		videoContainer = (FrameLayout) findView(R.id.v_layout_video);

		coverLayout = (FrameLayout) findView(R.id.layout_cover);
		coverImage = (ImageView) findView(R.id.imageview_cover);
		// The cover is shown with its appear animation until onLayoutChanged fades it out.
		coverImage.setImageBitmap(BitmapUtil.loadThumbnail(this, book));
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
		// The lock toggle starts in step with the saved lock-viewer setting.
		lockScreenToggle.setChecked(dataComponent.isSettingUseLockViewer());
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
		// Created here, so search callbacks must not arrive before initViews runs.
		highlights = new ArrayList<>();
	}

	private int toPageIndex(int spineIndex, float percentage) {
		// A negative percentage is clamped to 0 before the view looks up the page.
		if (percentage < 0) {
			percentage = 0;
		}
		return reader.findPageAt(spineIndex, percentage);
	}

	@Override
	public void onStart(ReaderCallbacks callbacks) {
	}

	@Override
	public void onStop(ReaderCallbacks callbacks) {
	}

	@Override
	public void onEvent(ReaderCallbacks callbacks, Object... params) {
	}

	@Override
	public void onDrawn(EpubView view) {
	}

	@Override
	public void onBindingClicked(EpubView view, String tree) {
	}

	@Override
	public void onSelectionChanged(EpubView view) {
	}

	@Override
	public void onAnnotationClicked(EpubView view, EpubAnnotation annotation, Rect rect, EpubSettings.ViewDirection leaf) {
	}

	@Override
	public void onScrolled(EpubView view, float x, float y) {
	}

	@Override
	public void onAnnotationLongPressed(EpubView view, EpubAnnotation annotation, Rect rect, EpubSettings.ViewDirection leaf) {
	}

	@Override
	public void onCleared() {
	}

	@Override
	public void onMediaPaused(EpubView view) {
	}

	@Override
	public void onError(EpubView view, EpubException ex) {
	}

	@Override
	public void onMediaReady(EpubView view) {
	}

	@Override
	public boolean onLinkIntercepted(EpubView view, String action) {
		return false;
	}

	@Override
	public void onZoomChanged(EpubView view) {
	}

	@Override
	public void onRefreshed(EpubView view) {
	}

	@Override
	public void onPageSelected(EpubView view, int page) {
	}

	@Override
	public void onScrollRequested(EpubView view, int page) {
	}

	@Override
	public void onNavigationFailed(EpubView view, int reason) {
	}

	@Override
	public void onResumed(EpubView view) {
	}

	@Override
	public void onReset(EpubView view) {
	}

	@Override
	public void onClosed(EpubView view) {
	}

	@Override
	public void onTocItemSelected(TocItem item) {
		reader.goToAnchor(item.getHref());
		hideMenus();
	}

	@Override
	public void onBookmarkSelected(BookProgress marker) {
		// A chapter index of -1 means the bookmark holds only a page number. Otherwise its
		// progress percent becomes a fraction; for example, spine 4 at 60 gives scrollBy(4, 0.6).
		int spineIndex = -1;
		try {
			spineIndex = marker.getChapterIndex();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (spineIndex == -1)
			reader.goToPage(marker.getPageNumber());
		else
			reader.scrollBy(spineIndex, marker.getProgress() / 100.0f);
		hideMenus();
	}

	@Override
	public void onBookmarksChanged(List<BookProgress> markers) {
		// Deletes every held bookmark by its title, opening the database once per item; the
		// markers argument is not read.
		for (BookProgress json : bookmarks) {
			prefs.openDatabase();
			prefs.deleteBookmark(json.getTitle());
			prefs.close();
		}
		bookmarks.clear();
		bookmarkIcon.setVisibility(View.GONE);
		bookmarkToggle.setSelected(false);
	}

	@Override
	public void onSettingsChanged(int fontSize, String fontStyle, float lineSpacing, float paraSpacing, int orientation) {
		EpubSettings.BorderStyle padding = new EpubSettings.BorderStyle();
		// A font index of 0 or less selects "none"; any other index picks that entry from the font
		// label array.
		if (fontSize <= 0) {
			padding.style = "none";
		} else {
			String[] fontIds = appState.getStringArray(R.array.font_type_labels);
			padding.style = fontIds[fontSize];
		}
		padding.width = lineSpacing;
		padding.spacing = paraSpacing;
		Display display = getWindowManager().getDefaultDisplay();
		// The orientation argument selects the theme index; the spacings go into the border style.
		reader.applySettings(padding, bookPaths.getThemeByIndex(orientation), getBookFileName(), display, dataComponent.getLoginedUserName());
		if (fontStyle != null) {
			reader.injectScript(fontStyle);
		}
	}

	@Override
	public void onBrightnessChanged(int brightness) {
		dataComponent.setSettingDisplayBright(brightness);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Maps 0..255 to a window brightness with a floor of 0.1; for example, 128 gives 0.50 and
		// 10 gives 0.1.
		lp.screenBrightness = Math.max(((float) brightness / 255), 0.1f);
		getWindow().setAttributes(lp);
	}

	@Override
	public void onResultSelected(EpubRef ref) {
		// Jumps to the CFI of the chosen search hit.
		reader.goToCfi(ref.getDocument().getCfi(), true);
	}

	@Override
	public void onKeywordSearch(String keyword) {
		reader.navigateTo(keyword);
	}

	private void logBookInfo(BookInfo bookinfo) {
		if (bookinfo != null) {
			// These keys are attached to crash reports for the open book.
			crashlytics.setCustomKey("title", bookinfo.getTitle());
			crashlytics.setCustomKey("createdTime", bookinfo.getCreatedTime());
			crashlytics.setCustomKey("dueTime", bookinfo.getDueDate());
		}
	}

	/**
	 * The href of the spine item on screen, or "" when there is none.
	 */
	final String getCurrentItemHref() {
		int index = reader.getSpineIndex();
		// An index of -1 or past the spine list, or a list not yet built, gives "".
		if (pageItems == null || index < 0 || index >= pageItems.size()) {
			return "";
		}
		return pageItems.get(index).getManifestItem().getHref();
	}

	/**
	 * The book's own folder, where the library saved its file: the data folder plus the book code.
	 */
	private String getBookDir() {
		return ActivityNavigator.getDataDirPath(this) + book.getPath() + "/";
	}

	/**
	 * The name of the book's file in its folder.
	 */
	private String getBookFileName() {
		// Only the last path segment is kept; for example, "a/b/c.epub" gives "c.epub".
		return new File(book.getLanguage()).getName();
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/books/abcd" from matching "/books/abc".
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original checked exception is thrown unchanged;
		// the return type lets callers write throw.
		throw (T) thrown;
	}
}
