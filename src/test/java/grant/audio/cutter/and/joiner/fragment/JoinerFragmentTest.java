/*
 * Drives the Joiner page under Robolectric as a user would: adding songs from the gallery or the
 * file picker, playing and removing them, and joining them. Each test starts HomeActivity, takes
 * the JoinerFragment at position 1 and shows that page. The test audio comes from a real ffmpeg
 * run on the host. join runs the app's AsyncTask on a real thread, then waits for that thread
 * group to empty and for the progress dialog to close.
 */
package grant.audio.cutter.and.joiner.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import grant.audio.cutter.and.joiner.HomeActivity;
import grant.audio.cutter.and.joiner.R;
import grant.audio.cutter.and.joiner.Screen;
import grant.audio.cutter.and.joiner.utility.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinerFragmentTest {

    ActivityController<HomeActivity> controller;
    HomeActivity activity;
    JoinerFragment joiner;
    String dir;

    @Before
    public void start() {
        controller = Screen.start();
        activity = controller.get();
        joiner = (JoinerFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // The external storage root with a trailing '/', where the test inputs are made; the home
        // folder is a subfolder of it.
        dir = Environment.getExternalStorageDirectory().getPath() + "/";
        pager().setCurrentItem(1);
        // Granted before any click, so every test runs with write access to external storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    View rv() {
        return joiner.view.findViewById(R.id.rv);
    }

    /**
     * Add song, then the source the dialog offers; returns what the app asked to start.
     */
    ShadowActivity.IntentForResult addSongFrom(int source) {
        // Each click idles the looper, so the dialog that add_song opened is the latest one when
        // the source is clicked.
        Screen.click(joiner.view.findViewById(R.id.add_song));
        Screen.click(ShadowDialog.getLatestDialog().findViewById(source));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Ticks the files in the file manager, returned as the picker returns them.
     */
    void pick(String... names) {
        ShadowActivity.IntentForResult started = addSongFrom(R.id.file_manager);
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The first file seeds the ClipData, and the others are added after it in the order
        // ticked.
        ClipData clip = new ClipData("files", new String[]{"*/*"}, new ClipData.Item(Uri.fromFile(new File(dir + names[0]))));
        for (int i = 1; i < names.length; i++)
            clip.addItem(new ClipData.Item(Uri.fromFile(new File(dir + names[i]))));
        // The result is flagged as a multiple pick, with the paths carried in the clip data.
        Intent result = new Intent().putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, true);
        result.setClipData(clip);
        // Pausing before the result and resuming after it matches how an activity is paused while
        // another activity returns a result to it.
        controller.pause();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        controller.resume();
        Screen.idle();
    }

    String tone(String name, int seconds) throws Exception {
        // Needs an ffmpeg binary on the host. lavfi's sine source makes a 440 Hz tone lasting the
        // given seconds, the name's extension picks the format, and the output goes to ffmpeg.log.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, dir + name)
                .redirectErrorStream(true).redirectOutput(new File(dir + "ffmpeg.log")).start();
        assertEquals(0, ffmpeg.waitFor());
        return dir + name;
    }

    /**
     * Join, then Save in the save dialog with the name.
     */
    void save(String name) {
        Screen.click(joiner.view.findViewById(R.id.join_songs));
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.name)).setText(name);
        Screen.click(save.findViewById(R.id.save));
    }

    /**
     * Saves under the name and waits for the join to end.
     */
    void join(String name) throws Exception {
        ThreadGroup task = new ThreadGroup("join");
        Thread[] worker = new Thread[1];
        // Each AsyncTask gets its own thread in the group, and worker keeps the last thread
        // started.
        ShadowPausedAsyncTask.overrideExecutor(run -> (worker[0] = new Thread(task, run)).start());
        save(name);
        // The join ends while the main looper stands still, so its log stays: the progress
        // poller, started in the same thread group, must still end with it.
        worker[0].join(60000);
        // Then checks up to 20 times, 100 ms apart (2 s in all), for any thread still left in the
        // group.
        for (int i = 0; i < 20 && task.activeCount() > 0; i++)
            Thread.sleep(100);
        assertEquals(0, task.activeCount());
        // A fast join may already have ended and shown its message: take the progress dialog itself.
        Dialog progress = null;
        // If several progress dialogs were shown, the last one wins.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof ProgressDialog)
                progress = shown;
        // Runs up to 600 rounds of 100 ms (60 s in all), idling the looper each time so that
        // main-thread work can close the dialog.
        for (int i = 0; i < 600 && progress.isShowing(); i++) {
            Thread.sleep(100);
            Screen.idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void galleryAddsAudioAndRefusesOtherFormats() {
        // One audio path and one text path, each returned through the gallery in turn.
        for (String path : new String[]{dir + "song.mp3", dir + "notes.txt"}) {
            ShadowActivity.IntentForResult started = addSongFrom(R.id.gallery);
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
            assertEquals("audio/*", started.intent.getType());
            // The path length makes each URI distinct: dir plus song.mp3 is one character shorter
            // than dir plus notes.txt.
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/audio%3A" + path.length());
            RoboCursor cursor = new RoboCursor();
            // The resolver answers that URI with one row whose DATA column holds the path.
            cursor.setColumnNames(Collections.singletonList(MediaStore.Audio.Media.DATA));
            cursor.setResults(new Object[][]{{path}});
            shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
            Screen.idle();
        }

        // Only the mp3 is listed, and the text file brings up the format message.
        assertEquals(Arrays.asList("song.mp3"), Screen.rows(rv()));
        assertEquals("Invalid audio format!!!", Screen.message());
    }

    @Test
    public void fileManagerAddsTheTickedAudioFiles() {
        pick("a.mp3", "readme.txt", "b.mp3");

        // readme.txt is dropped, and the audio files keep the order they were picked in.
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), Screen.rows(rv()));
        assertEquals(View.GONE, joiner.view.findViewById(R.id.no_media_prompt).getVisibility());
    }

    @Test
    public void playStopAndRemoveSongs() throws Exception {
        // The files must exist for the player; ShadowMediaPlayer then reports 1000 ms for any
        // source, with no preparation delay.
        assertTrue(new File(dir + "a.mp3").createNewFile() && new File(dir + "b.mp3").createNewFile());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        pick("a.mp3", "b.mp3");
        RecyclerView list = (RecyclerView) rv();

        // Playing row 1 rebinds the list, so only that row shows stop.
        Screen.click(list.getChildAt(1).findViewById(R.id.play));
        assertTrue(joiner.mp.isPlaying());
        assertEquals(R.drawable.play, icon(list, 0));
        assertEquals(R.drawable.stop, icon(list, 1));

        // The same button now shows stop, and a second click stops playback and restores the play
        // icon.
        Screen.click(list.getChildAt(1).findViewById(R.id.play));
        assertFalse(joiner.mp.isPlaying());
        assertEquals(R.drawable.play, icon(list, 1));

        // Removing row 0 moves b.mp3 up to row 0; removing it next empties the list and brings
        // back the prompt.
        Screen.click(list.getChildAt(0).findViewById(R.id.remove));
        assertEquals(Arrays.asList("b.mp3"), Screen.rows(list));
        Screen.click(list.getChildAt(0).findViewById(R.id.remove));
        assertEquals(View.VISIBLE, joiner.view.findViewById(R.id.no_media_prompt).getVisibility());
    }

    int icon(RecyclerView list, int row) {
        // getCreatedFromResId gives the drawable resource that setImageResource was given.
        return shadowOf(((FloatingActionButton) list.getChildAt(row).findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void joinsSongsUnderAFreeNameAndShowsThemOnTheSongsPage() throws Exception {
        tone("a.mp3", 1);
        tone("b.mp3", 2);
        // A mix.mp3 already in the home folder takes that name, so the join must choose another.
        FileManager.createDefaultFolder();
        assertTrue(new File(FileManager.getHOME() + "mix.mp3").createNewFile());
        pick("a.mp3", "b.mp3");

        join("mix");

        // The result is saved as mix(1).mp3 and holds more bytes than the 2-second b.mp3 alone.
        assertTrue(new File(FileManager.getHOME() + "mix(1).mp3").length() > new File(dir + "b.mp3").length());
        assertFalse(new File(FileManager.getHOME() + "vk.log").exists());
        assertEquals(0, pager().getCurrentItem());
        View songs = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // Sorted by name, mix(1).mp3 comes first, because '(' sorts before '.'.
        assertEquals(Arrays.asList("mix(1).mp3", "mix.mp3"), Screen.rows(songs.findViewById(R.id.rv)));
    }

    @Test
    public void joinsWavSongs() throws Exception {
        tone("a.wav", 1);
        tone("b.wav", 1);
        pick("a.wav", "b.wav");

        join("mix");

        // The output keeps the inputs' .wav extension.
        assertTrue(new File(FileManager.getHOME() + "mix.wav").length() > new File(dir + "a.wav").length());
    }

    @Test
    public void failedJoinShowsTheErrorAndLeavesNoFile() throws Exception {
        tone("a.mp3", 1);
        // b.mp3 holds only text, so ffmpeg cannot read it as audio.
        try (FileWriter text = new FileWriter(dir + "b.mp3")) {
            text.write("not audio");
        }
        pick("a.mp3", "b.mp3");

        join("mix");

        assertEquals("Oops! App encounter an error. Please try again later.", Screen.message());
        assertFalse(new File(FileManager.getHOME() + "mix.mp3").exists());
        // The pager stays on the Joiner page, index 1.
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void refusesJoinsItCannotMake() {
        pick("a.mp3");
        Screen.click(joiner.view.findViewById(R.id.join_songs));
        assertEquals("You must select at least two Similar Audio.", Screen.message());

        // Adds b.wav to the a.mp3 already listed, so the list mixes formats; each name check is
        // reported before the format check is.
        pick("b.wav");
        save("");
        assertEquals("Input a name!", Screen.message());
        save("a/b");
        assertEquals("Invalid name! . Cannot contain '/' or '' characters.", Screen.message());
        save("mix");
        assertEquals("Audio Cutter And Joiner can only join similar files.", Screen.message());
    }
}
