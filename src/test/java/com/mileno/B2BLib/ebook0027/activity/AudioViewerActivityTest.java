/*
 * Drives AudioViewerActivity under Robolectric with books stored through TestBooks, each with a
 * folder under filesDir that holds an MS949 LIST.txt and tiny WAV tracks whose playing time is
 * registered with ShadowMediaPlayer. The helpers open the viewer and run the main looper until the
 * file counter fills or a dialog is shown. They then stand in for clicks, seek bar drags and
 * elapsed play time, which idleFor advances on the paused looper clock. The tests cover opening
 * from the library's navigator, the player and volume controls, saving progress to the book row
 * and the API on leaving and restoring it, and the playlist rules.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The audio viewer as the library opens it: a stored book whose folder holds LIST.txt and its tracks. */
@RunWith(RobolectricTestRunner.class)
public class AudioViewerActivityTest {

    /**
     * Application context shared by every helper for files, the database and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores an audio book row; its folder gets LIST.txt (MS949) with these lines. */
    private BookInfo storeBook(long id, String... lines) throws IOException {
        // The folder takes the same "B"+id name that TestBooks.book gives the row's path, so the
        // viewer finds LIST.txt and the tracks together.
        File folder = new File(context.getFilesDir(), "B" + id);
        folder.mkdirs();
        // MS949 so the Korean titles read back as written; each line is ended with CRLF.
        Writer list = new OutputStreamWriter(new FileOutputStream(new File(folder, "LIST.txt")), "MS949");
        for (String line : lines) {
            list.write(line + "\r\n");
        }
        list.close();
        // Format "zip" is what makes the library's navigator pick the audio viewer in the first
        // test; the edition text is what the info view shows.
        BookInfo book = TestBooks.book(id, "zip", new File(folder, "book.zip"), "");
        book.setEdition("About book " + id);
        return TestBooks.save(context, book);
    }

    /** Writes a small WAV track into the book's folder; Robolectric's player plays it for durationMs. */
    private File track(long id, String name, int durationMs) throws IOException {
        File file = new File(context.getFilesDir(), "B" + id + "/" + name);
        // A 44-byte RIFF header before 800 silent bytes: chunk size 36+800=836, a 16-byte fmt
        // block, PCM, mono, 8000 Hz, 8000 bytes/s, block align 1, 8 bits. That is 0.1 s of real
        // audio, but the length the player reports comes from the registered media info.
        byte[] pcm = new byte[800];
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(pcm.length).put(pcm);
        write(file, wav.array());
        // The shadow player looks up media info by data source, here the absolute path; MediaInfo
        // takes the duration and a preparation delay of 0, so prepare finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private Intent viewerIntent(long bookId) {
        return new Intent(context, AudioViewerActivity.class).putExtra("BOOK_ID", bookId);
    }

    /** Starts the viewer and runs the main looper until the cover timer has loaded the playlist or shown an error. */
    private static AudioViewerActivity open(Intent intent) throws Exception {
        // setup() runs create, start, resume and makes the window visible before the wait begins.
        return awaitLoaded(Robolectric.buildActivity(AudioViewerActivity.class, intent).setup().get());
    }

    private static AudioViewerActivity awaitLoaded(AudioViewerActivity activity) throws Exception {
        // At most 200 rounds of 50 ms, about 10 s; it ends early once the file counter has text
        // (playlist loaded) or a managed dialog id was recorded (load error). A timeout is not
        // asserted here, so the callers' own checks expose it.
        for (int i = 0; i < 200 && text(activity, R.id.textview_file_number).isEmpty()
                && shadowOf(activity).getLastShownDialogId() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(long ms) {
        // idleFor moves the looper clock forward, so delayed posts such as the once-a-second time
        // update and the shadow player's completion run as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, so the assertions see its effect.
        idle();
    }

    /** Moves a seek bar as a finger would: touch, drag to progress, release. */
    private static void drag(Activity activity, int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        // The listener is taken from the shadow and called by hand in the order a touch produces:
        // start, change, stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        // setProgress moves the bar; this separate call reports the change as coming from the
        // user, which is the case the viewer acts on.
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    private static String rowTitle(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the row reflects the
        // adapter's current state.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textview_title)).getText().toString();
    }

    private static boolean rowMarked(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // A visible playing marker means that row's track is the current one.
        return row.findViewById(R.id.imageview_playing).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensTheBookTheLibraryHandsOn() throws Exception {
        // The prefixes before "_" name the files 01.wav and 02.wav, which the two track calls
        // create.
        BookInfo book = storeBook(1004, "01_머리말.wav", "02_첫째 이야기.wav");
        track(1004, "01.wav", 60000);
        track(1004, "02.wav", 90000);

        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is false and the second is null; the assertion that follows proves the
        // navigator chose the audio viewer.
        ActivityNavigator.openBookViewer(library, null, book, false);
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(AudioViewerActivity.class.getName(), intent.getComponent().getClassName());

        AudioViewerActivity activity = open(intent);
        assertEquals("Book 1004", text(activity, R.id.textview_title));
        assertEquals("Author 1004", text(activity, R.id.textview_author));
        assertEquals("About book 1004", text(activity, R.id.textview_info));
        ImageView cover = (ImageView) activity.findViewById(R.id.imageview_cover);
        // The cover image is loaded even though the view itself stays GONE.
        assertNotNull(cover.getDrawable());
        assertEquals(View.GONE, cover.getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.listview_playlist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("02_첫째 이야기.wav", rowTitle(list, 1));
        assertTrue(rowMarked(list, 0));
        assertFalse(rowMarked(list, 1));

        // The first track is loaded, not yet playing.
        assertEquals("1 / 2", text(activity, R.id.textview_file_number));
        // Durations show as m:ss, so 60000 ms reads "1:00".
        assertEquals("1:00", text(activity, R.id.textview_total_time));
        assertEquals(60000, activity.mediaPlayer.getDuration());
        assertFalse(activity.mediaPlayer.isPlaying());

        // A negative BOOK_ID closes the screen at once.
        ActivityController<AudioViewerActivity> closed = Robolectric.buildActivity(AudioViewerActivity.class, viewerIntent(-1)).create();
        assertTrue(closed.get().isFinishing());
        closed.destroy();
    }

    @Test
    public void controlsDriveThePlayer() throws Exception {
        storeBook(1005, "01_하나.wav", "02_둘.wav");
        track(1005, "01.wav", 60000);
        track(1005, "02.wav", 90000);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The stream starts at 7, so one quieter click gives 6 and two louder clicks give 8.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        AudioViewerActivity activity = open(viewerIntent(1005));

        click(activity, R.id.button_play);
        assertTrue(activity.mediaPlayer.isPlaying());
        // 40 s of simulated playing; the tolerance of 1000 ms allows for the once-a-second
        // refresh.
        play(40000);
        // The time bar follows the player once a second.
        assertEquals(40000, ((SeekBar) activity.findViewById(R.id.seekbar_time)).getProgress(), 1000);
        assertEquals("0:40", text(activity, R.id.textview_current_time));

        // Rewind 30 s; then drag the time bar to 50 s, which keeps 10 s for history back.
        click(activity, R.id.button_rewind);
        assertEquals(10000, activity.mediaPlayer.getCurrentPosition());
        assertTrue(activity.mediaPlayer.isPlaying());
        drag(activity, R.id.seekbar_time, 50000);
        assertEquals(50000, activity.mediaPlayer.getCurrentPosition());
        assertEquals("0:10 위치로 돌아가기", text(activity, R.id.button_history_back));
        click(activity, R.id.button_history_back);
        assertEquals(10000, activity.mediaPlayer.getCurrentPosition());
        assertEquals("0:50 위치로 돌아가기", text(activity, R.id.button_history_back));

        // Volume buttons step by one (maximum 15), the volume bar sets the level.
        click(activity, R.id.button_quieter);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity, R.id.button_louder);
        click(activity, R.id.button_louder);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(8, ((SeekBar) activity.findViewById(R.id.seekbar_sound)).getProgress());
        // The volume bar's progress is used as the stream level directly, so 3 gives level 3.
        drag(activity, R.id.seekbar_sound, 3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // TOC toggles between the book info and the playlist.
        ListView list = (ListView) activity.findViewById(R.id.listview_playlist);
        // The first click shows the playlist and makes the info text INVISIBLE, not GONE; the
        // second click shows the info again.
        click(activity, R.id.button_menu_toc);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textview_info).getVisibility());
        click(activity, R.id.button_menu_toc);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_info).getVisibility());

        // Next and previous track keep playing.
        click(activity, R.id.button_next_file);
        assertEquals("2 / 2", text(activity, R.id.textview_file_number));
        assertEquals(90000, activity.mediaPlayer.getDuration());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(rowMarked(list, 1));
        click(activity, R.id.button_prev_file);
        assertEquals("1 / 2", text(activity, R.id.textview_file_number));

        // A tap on a row plays that track; at its end the next one starts.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("2 / 2", text(activity, R.id.textview_file_number));
        // Track 1 lasts 60000 ms, so 61000 ms of play passes its end, and completion moves on to
        // track 2, which keeps playing.
        list.performItemClick(null, 0, 0);
        idle();
        play(61000);
        assertEquals("2 / 2", text(activity, R.id.textview_file_number));
        assertTrue(activity.mediaPlayer.isPlaying());

        // The play button toggles, so a second press pauses.
        click(activity, R.id.button_play);
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void progressIsSavedOnLeavingAndRestored() throws Exception {
        AppPreferences prefs = new AppPreferences(context);
        List<String> calls = new CopyOnWriteArrayList<String>();
        // The recording API points the host URL at itself. The auth key and service mode are set
        // before the viewer opens, and leaving the viewer later sends set_reading_book_info to
        // this server.
        HttpServer api = TestBooks.recordingApi(prefs, calls);
        prefs.setAuthKey("key1");
        prefs.setServiceMode(true);
        storeBook(1006, "01_하나.wav", "02_둘.wav");
        track(1006, "01.wav", 60000);
        track(1006, "02.wav", 90000);
        ActivityController<AudioViewerActivity> controller =
                Robolectric.buildActivity(AudioViewerActivity.class, viewerIntent(1006)).setup();
        AudioViewerActivity activity = awaitLoaded(controller.get());
        ((ListView) activity.findViewById(R.id.listview_playlist)).performItemClick(null, 1, 1);
        click(activity, R.id.button_play);
        play(60000);
        drag(activity, R.id.seekbar_time, 45000);
        click(activity, R.id.button_play);
        controller.pause().stop().destroy();

        DbController db = new DbController(context);
        db.openDatabase();
        BookInfo saved = db.getBookById(1006);
        db.close();
        // The row keeps the current file's name in priceText.
        assertEquals("02.wav", saved.getPriceText());
        assertEquals(0.5f, saved.getPrice(), 0.001f);
        // Rating is the history point within the track: 60000 of 90000, about 0.667.
        assertEquals(60000f / 90000f, saved.getRating(), 0.001f);
        // Margin is progress through the whole book: track 1's 60000 plus 45000, over the 150000
        // total, gives 0.7.
        assertEquals((60000f + 45000f) / 150000f, saved.getMargin(), 0.001f);
        // The progress call is sent in the background, so the test waits for it to reach the
        // recording server before stopping that server.
        TestBooks.settle(() -> calls.stream().anyMatch(c -> c.startsWith("/set_reading_book_info.html?") && c.contains("book_id=1006")));
        api.stop(0);

        // The new viewer restores the saved track (2 / 2), the position of 45000 and the history
        // point of 60000, shown as "1:00".
        AudioViewerActivity reopened = open(viewerIntent(1006));
        assertEquals("2 / 2", text(reopened, R.id.textview_file_number));
        assertEquals(45000, reopened.mediaPlayer.getCurrentPosition());
        assertEquals("0:45", text(reopened, R.id.textview_current_time));
        assertEquals("1:00 위치로 돌아가기", text(reopened, R.id.button_history_back));
    }

    @Test
    public void playlistRules() throws Exception {
        // Lines name the file by the text before the first "_" plus the line's extension (.mp3 when
        // it has none); the list is kept in file-name order, titles read as MS949.
        storeBook(1007, "03_셋째 마당", "01_첫째 마당.wav", "02_둘째 마당.wav");
        track(1007, "01.wav", 60000);
        track(1007, "02.wav", 30000);
        track(1007, "03.mp3", 20000);
        AudioViewerActivity activity = open(viewerIntent(1007));
        assertEquals("01.wav", activity.playlist.getFiles().get(0).getFile().getName());
        assertEquals("03.mp3", activity.playlist.getFiles().get(2).getFile().getName());
        ListView list = (ListView) activity.findViewById(R.id.listview_playlist);
        assertEquals("01_첫째 마당.wav", rowTitle(list, 0));
        assertEquals("03_셋째 마당", rowTitle(list, 2));
        // Each row shows its track's duration, so the 30000 ms track reads "0:30".
        assertEquals("0:30", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textview_time)).getText().toString());
        // Previous on the first track wraps to the last.
        click(activity, R.id.button_prev_file);
        assertEquals("3 / 3", text(activity, R.id.textview_file_number));

        // A DRM-protected track gets no licence: its session is refused, so nothing plays it.
        storeBook(1008, "01_plain.wav", "02_protected.wav");
        track(1008, "01.wav", 60000);
        File protectedTrack = track(1008, "02.wav", 60000);
        // The registered media info stays, but the file's bytes are replaced by plain text, so the
        // track is no longer the WAV written before.
        write(protectedTrack, "XSYNC protected audio".getBytes());
        AudioViewerActivity drm = open(viewerIntent(1008));
        ListAdapter rows = ((ListView) drm.findViewById(R.id.listview_playlist)).getAdapter();
        assertEquals(2, rows.getCount());
        click(drm, R.id.button_play);
        ((ListView) drm.findViewById(R.id.listview_playlist)).performItemClick(null, 1, 1);
        idle();
        assertFalse(drm.mediaPlayer.isPlaying());
        assertEquals("1 / 2", text(drm, R.id.textview_file_number));

        // A line without "_" fails the whole load with the open error; its button closes the viewer.
        storeBook(1009, "01_ok.wav", "no separator.wav");
        track(1009, "01.wav", 60000);
        AudioViewerActivity broken = open(viewerIntent(1009));
        // Dialog id 0 is the open-error dialog, and the counter stays empty because no playlist
        // was loaded.
        assertEquals(Integer.valueOf(0), shadowOf(broken).getLastShownDialogId());
        assertEquals("", text(broken, R.id.textview_file_number));
        // Robolectric's showDialog(int, Bundle) asks only onCreateDialog(int), so the dialog is
        // built here as Android builds it.
        Bundle args = new Bundle();
        args.putString("error_message", context.getString(R.string.message_error_book_open_failed));
        AlertDialog dialog = (AlertDialog) broken.onCreateDialog(0, args);
        dialog.show();
        // onPrepareDialog runs after show(), as Android does, to fill in the dialog before its
        // positive button is pressed; that button finishes the viewer.
        broken.onPrepareDialog(0, dialog, args);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(broken.isFinishing());
    }
}
