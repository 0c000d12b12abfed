/*
 * Drives both player pages through their lists, buttons and seek bars against the folder from
 * App.music: Live with d, Music with a, b and c (1, 2 and 3 s), and Other with e, in that order in
 * the folder list. Each test starts a fresh Main and records every MediaPlayer made. The helpers
 * read a row's two lines, tap rows, click buttons and move the looper clock. playing() returns the
 * newest player. imageButton1, 2 and 3 are the right page's previous, play/pause and next buttons.
 */
package com.mitarel.mrani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Players in order of creation; the last one belongs to the song loaded last.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private File root;
    private Main main;

    @Before
    public void setUp() throws Exception {
        App.reset();
        root = App.music(tmp.getRoot());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        main = App.start();
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    /** The two lines of a row as the list shows them. */
    private String row(int listId, int position) {
        // Builds a fresh row for the position, so the text is what the adapter gives now.
        View row = list(listId).getAdapter().getView(position, null, list(listId));
        return ((TextView) row.findViewById(R.id.title)).getText() + " / "
                + ((TextView) row.findViewById(R.id.description)).getText();
    }

    private void tap(int listId, int position) {
        // No view is passed; the position and the id are the same.
        list(listId).performItemClick(null, position, position);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ShadowMediaPlayer playing() {
        return shadowOf(players.get(players.size() - 1));
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms and runs every post due by then, such as the
        // progress refresh and a song's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rightPlayerPlaysAFolderOnTheRightChannel() {
        String music = new File(root, "Music").getAbsolutePath() + "/";
        assertEquals(3, list(R.id.listView1).getCount());
        assertEquals("Music / " + music, row(R.id.listView1, 1));
        tap(R.id.listView1, 1);
        assertEquals("a / <unknown>", row(R.id.listView1, 0));
        tap(R.id.listView1, 1);
        assertEquals("Right earphone : b", ShadowToast.getTextOfLatestToast());
        assertEquals("b - <unknown>", text(R.id.track1));
        // b is 2 s long, as App.music wrote it.
        assertEquals("00:00:02", text(R.id.textView2));
        assertEquals(DataSource.toDataSource(music + "b.wav"), playing().getDataSource());
        // The right page sounds in the right ear only.
        assertEquals(0f, playing().getLeftVolume(), 0);
        assertEquals(1f, playing().getRightVolume(), 0);
        idle(1000);
        SeekBar bar = (SeekBar) main.findViewById(R.id.seekBar1);
        // One second of looper time moves the bar to 1,000 ms.
        assertEquals(1000, bar.getProgress());
        assertEquals("00:00:01", text(R.id.textView1));

        click(R.id.imageButton2);
        assertFalse(players.get(0).isPlaying());
        click(R.id.imageButton2);
        assertTrue(players.get(0).isPlaying());

        App.drag(bar, bar.getWidth() / 4, bar.getWidth() / 2);
        assertTrue(bar.getProgress() > 0);
        // The drag seeks the player to the bar's new progress.
        assertEquals(bar.getProgress(), players.get(0).getCurrentPosition());

        click(R.id.imageButton3);
        assertEquals("Right earphone : c", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // c lasts 3 s; when it ends, index 3 wraps to 0, so a plays.
        idle(3100);
        assertEquals("a - <unknown>", text(R.id.track1));
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void leftPlayerPlaysOnTheLeftChannelBesideTheRight() {
        tap(R.id.listView1, 1);
        tap(R.id.listView1, 0);
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        assertEquals(3, list(R.id.listView2).getCount());
        assertEquals("Other / " + new File(root, "Other").getAbsolutePath() + "/", row(R.id.listView2, 2));
        // Other is row 2 of the left page's own list.
        tap(R.id.listView2, 2);
        tap(R.id.listView2, 0);
        assertEquals("Left earphone : e", ShadowToast.getTextOfLatestToast());
        assertEquals("e - <unknown>", text(R.id.track2));
        assertEquals("00:00:01", text(R.id.textView4));
        assertEquals(1f, playing().getLeftVolume(), 0);
        assertEquals(0f, playing().getRightVolume(), 0);
        // Both pages play at once, each on its own player.
        assertTrue(players.get(0).isPlaying() && players.get(1).isPlaying());
        assertEquals("a - <unknown>", text(R.id.track1));
        assertEquals(3, list(R.id.listView1).getCount());
        // Each page keeps its own list: the right still shows Music's 3 songs, the left Other's
        // single song.
        assertEquals(1, list(R.id.listView2).getCount());
    }

    @Test
    public void backLeavesTheSongsThenTheApp() {
        tap(R.id.listView1, 1);
        tap(R.id.listView1, 0);
        main.onBackPressed();
        // The first back press only returns to the folders, and the song keeps playing.
        assertFalse(main.isFinishing());
        assertEquals("Live / " + new File(root, "Music/Live").getAbsolutePath() + "/", row(R.id.listView1, 0));
        assertTrue(players.get(0).isPlaying());
        main.onBackPressed();
        // The second press finishes Main and ends the player.
        assertTrue(main.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, playing().getState());
    }

    @Test
    public void controlsBeforeAnySongDoNothing() {
        tap(R.id.listView1, 1);
        click(R.id.imageButton2);
        click(R.id.imageButton3);
        click(R.id.imageButton1);
        // No player exists yet, so the buttons make no player, no toast, and do not start the
        // trial.
        assertTrue(players.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(Main.trialstart);
    }

    @Test
    public void aFolderListsOnlyTheSongsDirectlyInside() {
        tap(R.id.listView1, 1);
        // Live/d is in a subfolder and notes.txt is not audio, so neither is listed.
        assertEquals(3, list(R.id.listView1).getCount());
        assertEquals("c / <unknown>", row(R.id.listView1, 2));
        main.onBackPressed();
        tap(R.id.listView1, 0);
        assertEquals(1, list(R.id.listView1).getCount());
        assertEquals("d / <unknown>", row(R.id.listView1, 0));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        tap(R.id.listView1, 1);
        tap(R.id.listView1, 2);
        click(R.id.imageButton3);
        assertEquals("a - <unknown>", text(R.id.track1));
        // Previous from a: -1 wraps to (-1 + 3) % 3 = 2, which is c.
        click(R.id.imageButton1);
        assertEquals("c - <unknown>", text(R.id.track1));
    }

    @Test
    public void aSongThatCannotBePlayedLeavesThePageWorking() {
        // Loading b's file now throws IOException, as an unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(root, "Music/b.wav").getAbsolutePath()),
                new IOException("unreadable"));
        tap(R.id.listView1, 1);
        tap(R.id.listView1, 0);
        tap(R.id.listView1, 1);
        // a's player was released before b failed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        idle(1000);
        SeekBar bar = (SeekBar) main.findViewById(R.id.seekBar1);
        // The bar's listener was removed when b failed, so a drag must not reach the ended player.
        App.drag(bar, bar.getWidth() / 4, bar.getWidth() / 2);
        tap(R.id.listView1, 2);
        assertEquals("c - <unknown>", text(R.id.track1));
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void aPageKeepsItsSongsAndPlayerWhenMainIsRecreated() {
        // Built directly, so recreate() can rebuild this same activity.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        tap(R.id.listView1, 1);
        tap(R.id.listView1, 0);
        main = controller.recreate().get();
        assertEquals("a / <unknown>", row(R.id.listView1, 0));
        // a lasts 1 s, so by 1,100 ms it has ended and the retained page has moved to b on the new
        // views.
        idle(1100);
        assertEquals("b - <unknown>", text(R.id.track1));
        tap(R.id.listView1, 2);
        assertEquals("c - <unknown>", text(R.id.track1));
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, playing().getState());
    }

    @Test
    public void aSlashInATitleOrArtistKeepsTheSongInItsFolder() throws Exception {
        ContentValues song = new ContentValues();
        song.put(Media.DATA, new File(root, "Music/f.wav").getAbsolutePath());
        song.put(Media.DISPLAY_NAME, "f.wav");
        song.put(Media.TITLE, "Live 1/2");
        song.put(Media.ARTIST, "AC/DC");
        song.put(Media.IS_MUSIC, 1);
        main.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, song);
        // The statics are cleared so the restarted Main reads the folders and songs again.
        App.reset();
        main = App.start();
        tap(R.id.listView1, 1);
        assertEquals(4, list(R.id.listView1).getCount());
        // The slashes stay in the row's texts, and f is still one of Music's songs.
        assertEquals("Live 1/2 / AC/DC", row(R.id.listView1, 3));
    }
}
