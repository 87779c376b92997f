/*
 * Plays a DRM-protected audio book as a playlist of tracks and saves how far the listener got.
 * onCreate reads the book from the database, binds the views and schedules a delayed timer task.
 * loadPlaylist builds the track list from a LIST.txt file, measures each track's length through a
 * DRM session, and reopens the saved track at its saved fraction. playTrack moves the player and
 * the shared drmSession to the playlist's current entry, and onPause turns the play position into
 * fractions stored back on the book. One MediaPlayer and one open DRM session are shared by all
 * these steps, and onDestroy releases them.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.DRMZipFile;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.PlaylistAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.BitmapUtil;
import com.mileno.B2BLib.ebook0027.common.DRMUtil;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookFile;
import com.mileno.B2BLib.ebook0027.model.BookFileList;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Timer;

public class AudioViewerActivity extends BaseActivity {
	

	
	// System
	private AppPreferences sessionManager;
	/**
	 * Session for the track the player currently reads from; a track change closes the previous
	 * session first, and onDestroy closes whatever is left.
	 */
	private DRMSession drmSession;
	private DRMZipFile drmZipFile;
	private DbController libraryDatabase;
	AudioManager audioManager;
	/** 음성형식의 도서 정보 */
	BookInfo book;
	private DRMUtil drmUtil;
	/**
	 * Tracks in LIST.txt order plus the current index; PlaylistAdapter is built over
	 * playlist.getFiles() in onCreate, before loadPlaylist fills the list.
	 */
	BookFileList playlist;
	MediaPlayer mediaPlayer;
	
	// MediaPlayer Code
	/** Dialog while loading the book */
	ProgressDialog loadingDialog;
	/** Flag showing whether MediaPlayer was playing a track */
	boolean wasPlaying = false;
	/** Bookmarked play position */
	int historyBackPosition;
	/**
	 * AudioPlayerHandler instance; loadPlaylist posts message 2 to it one second after the
	 * playlist is ready.
	 */
	Handler handler;
	private Timer timer;
	// Views
	ImageView coverView;
	private PlaylistAdapter playlistAdapter;
	private Button menuBackButton;
	private Button tocButton;
	private TextView titleView;
	private TextView authorView;
	private TextView infoView;
	private ListView playlistView;
	private SeekBar volumeSeekBar;
	private Button quieterButton;
	private Button louderButton;
	private Button rewindButton;
	private Button prevFileButton;
	private ToggleButton playButton;
	private Button nextFileButton;
	private Button tempoButton;
	/** 잔량막대 */
	SeekBar timeSeekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private Button historyBackButton;
	private TextView fileNumberView;
	private TextView timeRemainderView;
	// Format
	private String fileNumberFormat;
	private String timeRemainderFormat;
	private String historyBackFormat;
	
	/**
	 * Amount each volume button or volume key moves the music stream; it is set in
	 * setupVolumeControls, so the volume methods need that call first.
	 */
	private int volumeStep;
	
	/**
	 * Flags 0 change the stream without showing the system volume panel; the seek bar is then set
	 * from the volume read back, not from the computed value.
	 */
	final void decreaseVolume()
	{
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getVolume() - volumeStep, 0);
		volumeSeekBar.setProgress(getVolume());
	}
	
	/**
	 * Mirror of decreaseVolume, one step up, with the same read-back of the stream volume.
	 */
	final void increaseVolume()
	{
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getVolume() + volumeStep, 0);
		volumeSeekBar.setProgress(getVolume());
	}
	
	private int getVolume()
	{
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Loads the book.
	 * @return whether the playlist was loaded
	 */
	final boolean loadPlaylist()
	{
		try {
			
			// The DRM domain is started with an MD5 hex of the logged-in user name, the name
			// itself and the library code; this must run before any openSession below.
			drmUtil.startWithDomain(new EbookApiClient(this).md5Hex(sessionManager.getLoginedUserName()), sessionManager.getLoginedUserName(), sessionManager.getLibCode(), getApplicationContext());
			// LIST.txt is looked up in the parent of the path returned by book.getLanguage(), and
			// every track file resolves against that same folder.
			File currentFolder = new File(book.getLanguage());
			File parentFolder = currentFolder.getParentFile();
			
			File 						listFile;
			listFile = new File(parentFolder, "LIST.txt");
			FileInputStream 			fis;		// 파일입력스트림
			fis = new FileInputStream(listFile);
			try {
				InputStreamReader 			isr;		// 입력스트림리더
				// Lines are decoded as MS949, a Korean code page.
				isr = new InputStreamReader(fis, "MS949");
				BufferedReader 				br;			// 버퍼입력스트림
				br = new BufferedReader(isr);

				String s;															// 읽은한줄
				while((s = br.readLine()) != null)	// 끝나면 정지
				{
					BookFile x = new BookFile();
					String ext = ".mp3";
					int end = s.indexOf("_");
				
					try
					{
						// With no dot, lastIndexOf gives -1, substring throws, and ext keeps the
						// .mp3 default.
						ext = s.substring(s.lastIndexOf("."));
					}
					catch(StringIndexOutOfBoundsException exception){}
				
					x.setFile(new File(parentFolder, s.substring(0, end) + ext));
					x.setTitle(s);
					playlist.add(x);
				}
				br.close();
				isr.close();
			} finally {
				fis.close();
			}

			// An empty list falls into the generic catch below and shows the book-open-failed
			// dialog.
			if(playlist.size() == 0)
				throw new Exception();

			// 이것은 재생을 하여 시간을 구하는 부분
			for(BookFile bf : playlist.getFiles())
			{
				try
				{
					// Each track is prepared once only to read its length in ms, which is stored
					// with setPosition; onPause later sums these lengths.
					drmSession = drmUtil.openSession(book, bf.getFile(), sessionManager.getClientCode());
					mediaPlayer.setDataSource(drmSession.GetUrl()); 
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
					mediaPlayer.prepare();												// 준비
					// 시간알기
					bf.setPosition(mediaPlayer.getDuration());
					// reset returns the player to its idle state so the next setDataSource is
					// allowed.
					mediaPlayer.reset();
					drmUtil.closeSession(drmSession);
				}
				catch(Exception e)
				{
					// openSession throws DRMException undeclared, so it is told apart here.
					if(!(e instanceof DRMUtil.DRMException))
						throw e;
					// 파일오픈에러
					drmUtil.closeSession(drmSession);
				}
			}

		} catch (DRMUtil.DRMException exception) {
			// DRM errors show dialog 0 with a message chosen from the error code; onPrepareDialog
			// copies error_message into it.
			Bundle data = new Bundle();
			data.putString("error_message", DRMUtil.DRMException.getErrorMessage(this, exception.getErrorCode()));
			
			showDialog(0, data);
			
			return false;
		} catch(Exception exception){
			Bundle data = new Bundle();
			data.putString("error_message", getString(R.string.message_error_book_open_failed));
			showDialog(0, data);
			
			return false;
		}

		// 설정값 초기화하기
		playlist.setIndex(0);
		playlist.setWrap(true);
		handler.sendEmptyMessageDelayed(2, 1000);

		mediaPlayer.setOnSeekCompleteListener(new AudioSeekCompleteListener(this));
		mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this)); 
		mediaPlayer.setOnBufferingUpdateListener(new AudioBufferingListener(this));
		
		// Current play track
		try {

			// Reopens the track saved by onPause: its file name is kept in priceText and the
			// fraction already played in price.
			playlist.selectByName(book.getPriceText());
			drmSession = drmUtil.openSession(book, playlist.getCurrent().getFile(), sessionManager.getClientCode());
			mediaPlayer.setDataSource(drmSession.GetUrl());
			mediaPlayer.prepare();
			
			// Worked example: a saved price of 0.25 on a 200000 ms track seeks to 50000 ms. A
			// failure anywhere in this block returns false without showing a dialog.
			int position = (int) (book.getPrice() * mediaPlayer.getDuration());
			
			mediaPlayer.seekTo(position);
			playlistAdapter.setSelectedIndex(playlist.getIndex());
			playlistAdapter.notifyDataSetChanged();
			timeSeekBar.setMax(mediaPlayer.getDuration());
			timeSeekBar.setProgress(position);
			
			updateTimeViews(position);
			
			totalTimeView.setText(ActivityNavigator.formatDuration(mediaPlayer.getDuration()));
			// MessageFormat gets the track count as argument 0 and the 1-based current track
			// number as argument 1.
			fileNumberView.setText(MessageFormat.format(fileNumberFormat, playlist.size(), playlist.getIndex() + 1));
		} catch (Exception exception) {
			
			return false;
		}
		
		
		
		return true;
	}
	
	final void setupPlaylist()
	{
		
		// Scrolling movement lets the edition text scroll inside its view.
		infoView.setMovementMethod(new ScrollingMovementMethod());
		infoView.setText(book.getEdition());
		
		
		playlistView.setAdapter(playlistAdapter);
		playlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		playlistView.setOnItemClickListener(new AudioPlaylistItemClickListener(this));
	}
	
	
	final void setupVolumeControls()
	{
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Integer division: a maximum of 15 gives a step of 1, and a maximum of 30 gives 2.
		volumeStep = volumeSeekBar.getMax() / 15;
		volumeSeekBar.setProgress(getVolume());
		volumeSeekBar.setOnSeekBarChangeListener(new AudioVolumeSeekBarListener(this));
		
		quieterButton.setOnClickListener(new AudioControlClickListener(this));
		louderButton.setOnClickListener(new AudioStopClickListener(this));
		rewindButton.setOnClickListener(new AudioSeekBackClickListener(this));
		
		prevFileButton.setOnClickListener(new AudioSyncClickListener(this));
		playButton.setOnClickListener(new AudioPlayPauseClickListener(this));
		nextFileButton.setOnClickListener(new AudioSeekNextClickListener(this));
		
		tempoButton.setOnClickListener(new AudioEmptyClickListener(this));		
	}
	
	final void setupMenuButtons()
	{
		menuBackButton.setOnClickListener(new AudioCloseClickListener(this));
		tocButton.setOnClickListener(new AudioPlayClickListener(this));
		
		// Set book information
		titleView.setText(book.getTitle());
		authorView.setText(book.getAuthor());
	}
	
	final void setupTimeControls()
	{
		historyBackButton.setOnClickListener(new AudioSeekRestoreClickListener(this));
		// The history-back point is rebuilt from the fraction saved in rating times the current
		// track's duration, so mediaPlayer must already be prepared.
		updateHistoryBack((int) (book.getRating() * mediaPlayer.getDuration()));
		timeSeekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
	}
	
	final void toggleTocView()
	{
		// Shows either the info text or the playlist; INVISIBLE keeps the hidden view's layout
		// space.
		if( infoView.getVisibility() == View.VISIBLE )
		{
			infoView.setVisibility(View.INVISIBLE);
			playlistView.setVisibility(View.VISIBLE);
		}
		else
		{
			infoView.setVisibility(View.VISIBLE);
			playlistView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_viewer);
		
		// Get information
		sessionManager = new AppPreferences(this);
		libraryDatabase = new DbController(this);
		// A missing BOOK_ID extra defaults to -1 and closes the viewer before any player or DRM
		// object exists.
		long bookId = getIntent().getLongExtra("BOOK_ID", -1);
		
		if( bookId < 0 )
		{
			finish();
			return ;
		}
		
		// Book information
		libraryDatabase.openDatabase();
		// The database is opened only for this one lookup and closed right after.
		book = libraryDatabase.getBookById(bookId);
		libraryDatabase.close();
		
		drmUtil = new DRMUtil();
		
		// Set cover image
		coverView = (ImageView) this.findViewById(R.id.imageview_cover);
		
		coverView.setImageBitmap(BitmapUtil.loadThumbnail(this, book));
		
		mediaPlayer = new MediaPlayer();
		playlist = new BookFileList();
		// Initialize resources	
		audioManager = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
		// The adapter is bound to the playlist's file list while it is still empty.
		playlistAdapter = new PlaylistAdapter(this, R.layout.list_item_audio_playlist, playlist.getFiles());
		
		// Menu components
		menuBackButton = (Button) (findViewById(R.id.button_menu_back));
		tocButton = (ToggleButton) (findViewById(R.id.button_menu_toc));
		titleView = (TextView) findViewById(R.id.textview_title);
		authorView = (TextView) findViewById(R.id.textview_author);
		infoView = (TextView) findViewById(R.id.textview_info);
		playlistView = (ListView) findViewById(R.id.listview_playlist);
		
		// Audio components
		volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_sound);
		quieterButton = (Button) (findViewById(R.id.button_quieter));
		louderButton = (Button) (findViewById(R.id.button_louder));
		rewindButton = (Button) (findViewById(R.id.button_rewind));
		
		prevFileButton = (Button) (findViewById(R.id.button_prev_file));
		playButton = (ToggleButton) (findViewById(R.id.button_play));
		nextFileButton = (Button) (findViewById(R.id.button_next_file));
		
		tempoButton = (Button) (findViewById(R.id.button_tempo));
		timeSeekBar = (SeekBar) (findViewById(R.id.seekbar_time));
		currentTimeView = (TextView) findViewById(R.id.textview_current_time);
		totalTimeView = (TextView) findViewById(R.id.textview_total_time);
		historyBackButton = (Button) (findViewById(R.id.button_history_back));
		
		fileNumberView = (TextView) findViewById(R.id.textview_file_number);
		timeRemainderView = (TextView) findViewById(R.id.textview_time_remainder);
		
		
		fileNumberFormat = getString(R.string.file_number);
		timeRemainderFormat = getString(R.string.time_remainder);
		historyBackFormat = getString(R.string.history_back_audio);
		
		// Initialize loading the book
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(getString(R.string.message_loading));
		
		// Task that tracks the progress of play back
		handler = new AudioPlayerHandler(this);
		timer = new Timer();
		// The task runs once after cover_appear_duration ms. The Timer is kept so that onDestroy
		// cancels it.
		timer.schedule(new AudioProgressTimerTask(this), getResources().getInteger(R.integer.cover_appear_duration));
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Dialog 0 is the only one built here; its message is filled by onPrepareDialog from the
		// error_message argument before each show.
		if (id == 0)
		{
			return new AlertDialog.Builder(this)
			.setMessage("")
			.setPositiveButton( R.string.confirm, new AudioDialogOkListener(this))
			.setOnCancelListener(new AudioDialogCancelListener(this))
			.create();
		}
		
		return null;
	}	
	
	@Override
	protected void onDestroy() {
		
		BitmapUtil.recycleImage(coverView);
		
		// Cancelling the timer stops the delayed task if it has not yet run.
		if(timer != null)
			timer.cancel();
		
		// A negative BOOK_ID finishes in onCreate before the player exists.
		if(mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
		
		// The zip file and the open session are closed before drmUtil.stop, because both close
		// calls go through drmUtil.
		if(drmZipFile != null)
		{
			drmUtil.closeZipFile(drmZipFile);
			drmZipFile = null;
		}

		if(drmSession != null)
			drmUtil.closeSession(drmSession);

		if(drmUtil != null)
		{
			drmUtil.stop();
			drmUtil = null;
		}
		
		super.onDestroy();
		
		System.gc();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so back finishes the activity, the volume keys use the same
		// step as the on-screen controls, and all other keys are consumed without action.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			decreaseVolume();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			increaseVolume();
			break;
		default:
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// With no tracks there is no progress to save, and getCurrent below needs a current entry.
		if(playlist.size() <= 0)
		{
			return;
		}
		
		book.setOpened(true);
		book.setRecentReadTime(DateUtil.formatNow());
		int position = 0;
		int duration = 0;
		
		// Each BookFile position holds its length from loadPlaylist. Worked example: lengths
		// 60000, 90000 and 30000 ms, index 1 and the player at 45000 ms give 60000 + 45000 =
		// 105000 of 180000, so margin is about 0.583.
		for(int i = 0; i < playlist.size(); ++i)
		{
			BookFile bookFile = playlist.getFiles().get(i);
			
			duration += bookFile.getPosition();
			
			if(i >= playlist.getIndex())
			{
			}
			else
			{
				position += bookFile.getPosition();
			}
		}
		
		position += mediaPlayer.getCurrentPosition();
		
		book.setMargin((float) position / (float)duration);
		// The file name and the in-track fraction are what loadPlaylist reads back to resume; the
		// history-back time is stored as a fraction of the same track in rating.
		book.setPriceText(playlist.getCurrent().getFile().getName());
		book.setPrice((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration());
		book.setRating((float) this.historyBackPosition / (float) mediaPlayer.getDuration());
		
		
		libraryDatabase.openDatabase();
		libraryDatabase.updateBookTimes(book);
		libraryDatabase.close();
		
		// In service mode the reading state is also sent through EbookApiClient.
		if(book != null && sessionManager.isServiceMode())
		{
			new EbookApiClient(this).setReadingBookInfo(book);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == 0)
		{
			AlertDialog alert = (AlertDialog) dialog;
			String errorMessage = args.getString("error_message");
			alert.setMessage(errorMessage);
		}
	}
	
	
	final void updateHistoryBack(int time)
	{
		// Kept in ms; onPause stores it as a fraction of the current track's duration.
		historyBackPosition = time;
		historyBackButton.setText(MessageFormat.format(historyBackFormat, ActivityNavigator.formatDuration(historyBackPosition)));
	}
	
	final void updateTimeViews(int currentPosition)
	{
		currentTimeView.setText(ActivityNavigator.formatDuration(currentPosition));
		// Remaining time is duration minus position: 200000 and 50000 ms show 150000 ms formatted
		// by ActivityNavigator.
		timeRemainderView.setText(MessageFormat.format(timeRemainderFormat, ActivityNavigator.formatDuration(mediaPlayer.getDuration() - currentPosition)));
	}
	
	/**
	 * Only track is null-checked; the source loaded is playlist.getCurrent(), so the index must be
	 * moved before calling. Playback resumes only if the player was playing, and a failure shows
	 * a short error message while the viewer stays open.
	 */
	void playTrack(BookFile track)
	{
		if(track == null)
		{
			return;
		}

		try
		{
			// Read before reset, which stops the player, so the new track starts only if the old
			// one was playing.
			wasPlaying = mediaPlayer.isPlaying();
			mediaPlayer.reset();
			
			// The previous session is closed before the next one opens, so only one stays open.
			if(drmSession != null)
				drmUtil.closeSession(drmSession);

			drmSession = drmUtil.openSession(book, playlist.getCurrent().getFile(), sessionManager.getClientCode());
			
			mediaPlayer.setDataSource(drmSession.GetUrl()); 
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
			mediaPlayer.prepare();
			
			// Update list
			playlistAdapter.setSelectedIndex(playlist.getIndex());
			playlistAdapter.notifyDataSetChanged();
			
			// Update time and seek bar
			timeSeekBar.setMax(mediaPlayer.getDuration());
			timeSeekBar.setProgress(0);
			
			updateTimeViews(0);
			// The history-back point belongs to one track, so switching tracks resets it to the
			// start.
			updateHistoryBack(0);
			
			totalTimeView.setText(ActivityNavigator.formatDuration(mediaPlayer.getDuration()));
			fileNumberView.setText(MessageFormat.format(fileNumberFormat, playlist.size(), playlist.getIndex() + 1));
			
			if(wasPlaying)
			{
				mediaPlayer.start();
			}
		}
		catch(Exception exception)
		{
			if(exception instanceof DRMUtil.DRMException)
				Toast.makeText(this, DRMUtil.DRMException.getErrorMessage(this, ((DRMUtil.DRMException) exception).getErrorCode()), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, R.string.message_error_book_open_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
