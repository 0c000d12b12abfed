/*
 * Robolectric tests of Main's screen: the launch, the tabs and pages, the themes, the settings
 * restart, the market links, the exit dialog and the trial timer. Before each test, setUp clears
 * the statics, writes the music folder from App.music, and records every MediaPlayer created.
 * released() uses that record to check that the players have ended. play() taps the Music folder,
 * row 1 among Live, Music and Other, then a song by index.
 */
package com.mitarel.mrani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every player made during the test, in order of creation, filled by the create listener.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Statics survive between tests in the same sandbox, so they are set back first.
        App.reset();
        App.music(tmp.getRoot());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // EMULATE makes calls in the wrong state act as on a device, neither ignored nor
            // failing the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    private void setTheme(String code) {
        // A built but not created MainActivity serves only as the Context for the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(Robolectric.buildActivity(MainActivity.class).get())
                .edit().putString("preftheme", code).commit();
    }

    /** Opens the options menu the window's way and picks the item with that title. */
    private void menu(Main main, String title) {
        Menu menu = new RoboMenu(main);
        // Fills the menu as the window would, so the items and titles come from Main's own code.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) {
                // There is no break, so every item with that title is selected.
                main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
    }

    private void play(Main main, int song) {
        ListView list = (ListView) main.findViewById(R.id.listView1);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, song, song);
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the button posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String market(Main main) {
        // The link must open as a plain view intent; its data string is returned for the URL
        // check.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private boolean released() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() != ShadowMediaPlayer.State.END) return false;
        }
        // False when no player was made, so an empty list never counts as released.
        return !players.isEmpty();
    }

    @Test
    public void launcherStartsMainAndFinishes() {
        Main main = App.start();
        assertTrue(App.launcher.isFinishing());
        assertEquals(Main.class, main.getClass());
    }

    @Test
    public void mainScreenKeepsTabsAndPagesInStep() {
        Main main = App.start();
        ActionBar bar = main.getActionBar();
        assertEquals("Double Music Player", main.getTitle().toString());
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals("Right", bar.getTabAt(0).getText());
        assertEquals("Left", bar.getTabAt(1).getText());
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, main.viewpager.getCurrentItem());
        // Checks the link in the other direction: moving the pager selects the matching tab.
        main.viewpager.setCurrentItem(0);
        assertEquals(0, bar.getSelectedNavigationIndex());
    }

    @Test
    public void savedThemePicksItsStyle() throws Exception {
        int[] styles = {R.style.Theme_BlueBlack, R.style.Theme_BlueWhite, R.style.Theme_RedBlack, R.style.Theme_RedWhite};
        int[] backgrounds = {Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            // The cached theme is static, so it is cleared before each code is tried.
            App.reset();
            setTheme(String.valueOf(i + 1));
            Main main = App.start();
            assertEquals(styles[i], (int) shadowOf(main).callGetThemeResId());
            assertEquals(backgrounds[i], ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
        }
    }

    @Test
    public void aThemeCodeOutsideOneToFourLeavesTheTheme() throws Exception {
        setTheme("4");
        Main main = App.start();
        App.reset();
        setTheme("7");
        // Code "7" is outside 1 to 4, so the RedWhite theme set by "4" must stay.
        MainActivity.onActivityCreateSetTheme(main);
        assertEquals(R.style.Theme_RedWhite, (int) shadowOf(main).callGetThemeResId());
    }

    @Test
    public void settingsChangeTheThemeAndRestartMain() {
        Main main = App.start();
        play(main, 0);
        menu(main, "Settings");
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cleared so the later getNextStartedActivity sees only what the result handler starts.
        shadowOf(main).clearNextStartedActivities();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListPreference theme = (ListPreference) activity.findPreference("preftheme");
        assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(theme.getEntryValues()));
        assertEquals("1", theme.getValue());

        // With the theme still "1", the result must neither restart Main nor stop the song.
        shadowOf(main).receiveResult(settings, 0, null);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(players.get(0).isPlaying());

        theme.setValue("3");
        // Theme "3" now differs, so Main must finish, release its players and start itself again.
        shadowOf(main).receiveResult(settings, 0, null);
        assertTrue(main.isFinishing());
        assertTrue(released());
        Intent restart = shadowOf(main).getNextStartedActivity();
        Main again = Robolectric.buildActivity(Main.class, restart).setup().get();
        assertEquals(R.style.Theme_RedBlack, (int) shadowOf(again).callGetThemeResId());
    }

    @Test
    public void rateThisAppOpensItsMarketPage() {
        Main main = App.start();
        menu(main, "Rate this App");
        assertEquals("market://details?id=com.mitarel.mrani", market(main));
    }

    @Test
    public void getFullVersionOpensTheProMarketPage() {
        Main main = App.start();
        menu(main, "Get full version");
        assertEquals("market://details?id=com.mitarel.mrani.pro", market(main));
    }

    @Test
    public void exitAsksFirst() {
        Main main = App.start();
        play(main, 0);
        menu(main, "Exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit Double Music Player?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(":)", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The negative answer leaves the song playing.
        assertTrue(players.get(0).isPlaying());

        menu(main, "Exit");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertTrue(released());
    }

    @Test
    public void trialEndsThirtyFiveSecondsAfterTheFirstSong() {
        Main main = App.start();
        play(main, 0);
        // 34,900 ms after the first song the trial still runs; 100 ms more reaches 35 s and ends
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34900));
        assertFalse(Main.trialdone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Main.trialdone);
        assertTrue(released());
        assertEquals("Trial version has expired", ShadowToast.getTextOfLatestToast());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No, thanks", expired.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.mitarel.mrani.pro", market(main));
        SeekBar bar = (SeekBar) main.findViewById(R.id.seekBar1);
        // Dragging the seek bar of a released player must not fail.
        App.drag(bar, bar.getWidth() / 4, bar.getWidth() / 2);

        int created = players.size();
        main.findViewById(R.id.imageButton2).performClick();
        // With the trial over, the play button shows a new dialog instead of playing.
        assertNotSame(expired, ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
        assertNotSame(again, ShadowAlertDialog.getLatestAlertDialog());
        // A tapped song after expiry makes no player, and all earlier ones stay ended.
        assertEquals(created, players.size());
        assertTrue(released());
    }

    @Test
    public void aSongStartedWhileTheTrialRunsShowsTheDialog() {
        Main main = App.start();
        play(main, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        // A second song during the trial shows the dialog yet still plays on a second player.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(players.get(1).isPlaying());
    }
}
