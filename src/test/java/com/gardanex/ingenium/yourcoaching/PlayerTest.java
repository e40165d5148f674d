/*
 * Exercises ActivityExoPlayerLatest with real ExoPlayer playback of generated silent WAV files. It
 * covers how the start intent picks the source, the speed dialog, the seek buttons, fullscreen
 * toggling, the quality picker over a list of links and the built-in track selection dialog. It
 * also checks that position and play state survive stop/restart or come from a full-state start
 * intent. The player prepares off the main thread, so ready() polls while advancing the main
 * looper, and click() idles after each press so posted UI work finishes before the assertions.
 * Each test starts its own activities and writes its WAV files into the cache folder by name.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Colour expected on the chosen quality row's background and on the picker's title.
     */
    static final int ACCENT = 0xFFFAC042;

    /** A 300 s WAV file (8 kHz, 16-bit mono PCM): long enough that playback does not end while a test waits. */
    File wav(String name) throws Exception {
        // Data bytes = 8000 samples/s × 2 bytes × 300 s = 4,800,000. The buffer adds the 44-byte
        // header and is otherwise zero-filled, so the audio is silence.
        int data = 8000 * 2 * 300;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are, in order: RIFF size 36 + data, a 16-byte fmt chunk, format 1
        // (PCM), 1 channel, 8000 Hz, byte rate 16000 = 8000 × 2, block align 2 and 16 bits. Then
        // come the data chunk tag and its size, all little-endian as WAV requires.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    static void ready(ExoPlayer player) throws InterruptedException {
        // Up to 400 rounds of 20 ms of looper time plus a 5 ms real sleep give the loading thread
        // time to report; the assertion fails the test if STATE_READY never arrives.
        for (int i = 0; i < 400 && player.getPlaybackState() != Player.STATE_READY; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }

    static ActivityExoPlayerLatest start(Intent intent) {
        return Robolectric.buildActivity(ActivityExoPlayerLatest.class, intent).setup().get();
    }

    static String playing(ActivityExoPlayerLatest player) {
        // The URI of the player's current media item, which the activity builds from the link in
        // its intent.
        return player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    static void click(ActivityExoPlayerLatest player, int id) {
        player.findViewById(id).performClick();
        // Idling after the press lets work the click posted finish before the caller asserts.
        WebPage.idle();
    }

    /** The views under view with that id, or all of them for View.NO_ID. */
    static List<View> withId(View view, int id, List<View> found) {
        // Pre-order walk: a parent is added before its children, so matches come back in layout
        // order, and View.NO_ID collects every view.
        if (id == View.NO_ID || view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    @Test
    public void playsAFileOrAUrlFallsBackToTheDemoAndLeavesYouTubeAlone() throws Exception {
        String file = wav("lesson.wav").getPath();
        // A local path is played exactly as given; once ready, the player reports a 300000 ms
        // duration with play-when-ready on.
        ActivityExoPlayerLatest player = start(ActivityExoPlayerLatest.getStartIntent(app, file));
        assertEquals(file, playing(player));
        ready(player.exoPlayer);
        assertEquals(300000, player.exoPlayer.getDuration());
        assertTrue(player.exoPlayer.getPlayWhenReady());

        // A URL passed with a second argument plays unchanged.
        assertEquals("https://videos.example/l/2.mp4", playing(start(ActivityExoPlayerLatest.getStartIntent(app, "https://videos.example/l/2.mp4", "studybin"))));
        // An empty link, or no link extra at all, falls back to DEMO_URL.
        assertEquals(ActivityExoPlayerLatest.DEMO_URL, playing(start(ActivityExoPlayerLatest.getStartIntent(app, ""))));
        assertEquals(ActivityExoPlayerLatest.DEMO_URL, playing(start(new Intent(app, ActivityExoPlayerLatest.class))));
        // Both youtu.be and youtube.com watch links leave the player with no media item.
        assertEquals(0, start(ActivityExoPlayerLatest.getStartIntent(app, "https://youtu.be/abc123")).exoPlayer.getMediaItemCount());
        assertEquals(0, start(ActivityExoPlayerLatest.getStartIntent(app, "https://www.youtube.com/watch?v=abc123")).exoPlayer.getMediaItemCount());
    }

    @Test
    public void eachSpeedSetsThePlayerAndTheLabelWhichHidesAtNormalSpeed() throws Exception {
        ActivityExoPlayerLatest player = start(ActivityExoPlayerLatest.getStartIntent(app, wav("a.wav").getPath()));
        // Speeds and labels are matched by list index; 1x has no label because the label is hidden
        // at normal speed.
        float[] speeds = {0.25f, 0.5f, 1f, 1.5f, 2f};
        String[] labels = {"0.25X", "0.5X", null, "1.5X", "2X"};
        TextView label = player.findViewById(R.id.speed);
        for (int i = 0; i < speeds.length; i++) {
            click(player, R.id.exo_playback_speed);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Clicking the list item at position i must set the player to exactly speeds[i] (a
            // delta of 0).
            dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(i, null, dialog.getListView()), i, i);
            assertEquals(speeds[i], player.exoPlayer.getPlaybackParameters().speed, 0f);
            assertEquals(labels[i] == null ? View.GONE : View.VISIBLE, label.getVisibility());
            if (labels[i] != null) {
                assertEquals(labels[i], label.getText().toString());
            }
        }
    }

    @Test
    public void forwardRewindPlayPauseAndFullscreen() throws Exception {
        ActivityExoPlayerLatest player = start(ActivityExoPlayerLatest.getStartIntent(app, wav("a.wav").getPath()));
        ready(player.exoPlayer);
        // Pausing first keeps the position still during the seek assertions.
        click(player, R.id.exo_pause);
        assertEquals(false, player.exoPlayer.getPlayWhenReady());
        player.exoPlayer.seekTo(0);
        // fwd and rew move by 10 s steps, here 0 → 10000 → 20000 → 10000.
        click(player, R.id.fwd);
        assertEquals(10000, player.exoPlayer.getCurrentPosition());
        click(player, R.id.fwd);
        assertEquals(20000, player.exoPlayer.getCurrentPosition());
        click(player, R.id.rew);
        assertEquals(10000, player.exoPlayer.getCurrentPosition());
        player.exoPlayer.seekTo(4000);
        // Rewinding from 4000 stops at 0 rather than going negative.
        click(player, R.id.rew);
        assertEquals(0, player.exoPlayer.getCurrentPosition());
        click(player, R.id.exo_play);
        assertEquals(true, player.exoPlayer.getPlayWhenReady());

        // Fullscreen asks for landscape and sets the fullscreen system-UI flag. The second click
        // relies on the configuration being landscape (hence +land), and then it returns to
        // portrait with the flags cleared to 0.
        click(player, R.id.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue((player.playerView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        RuntimeEnvironment.setQualifiers("+land");
        click(player, R.id.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(0, player.playerView.getSystemUiVisibility());
    }

    @Test
    public void qualityPickerTicksTheCurrentRowSwitchesAtTheSamePositionAndCancelKeepsIt() throws Exception {
        ArrayList<String> links = new ArrayList<>(Arrays.asList(wav("high.wav").getPath(), wav("medium.wav").getPath(), wav("low.wav").getPath()));
        // A start intent with a link list turns on the quality picker; the controller is kept so
        // the lifecycle can be driven later.
        ActivityController<ActivityExoPlayerLatest> controller = Robolectric.buildActivity(ActivityExoPlayerLatest.class, ActivityExoPlayerLatest.getStartIntent(app, links.get(0), links)).setup();
        ActivityExoPlayerLatest player = controller.get();
        ready(player.exoPlayer);
        // Pausing at 7000 ms lets the switch be checked for keeping the position.
        click(player, R.id.exo_pause);
        player.exoPlayer.seekTo(7000);
        click(player, R.id.exo_track_selection_view);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rows are the rl_main views in layout order, named High, Medium and Low after their
        // position in links.
        List<View> rows = withId(dialog.getWindow().getDecorView(), R.id.rl_main, new ArrayList<>());
        assertEquals(3, rows.size());
        String[] names = {"High", "Medium", "Low"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rows.get(i).findViewById(R.id.tv_language_name)).getText().toString());
            // Only the row of the playing link (index 0) carries the tick.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, rows.get(i).findViewById(R.id.iv_tick).getVisibility());
        }
        assertEquals(ACCENT, ((ColorDrawable) rows.get(0).getBackground()).getColor());
        // The dialog title is the first child of the row's third ancestor, and it carries the
        // accent colour.
        View title = ((ViewGroup) rows.get(0).getParent().getParent().getParent()).getChildAt(0);
        assertEquals(ACCENT, ((TextView) title).getCurrentTextColor());

        // Picking Low moves the tick and the accent to row 2 and turns row 0 white, before any
        // button is pressed.
        rows.get(2).performClick();
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.iv_tick).getVisibility());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) rows.get(0).getBackground()).getColor());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.iv_tick).getVisibility());
        assertEquals(ACCENT, ((ColorDrawable) rows.get(2).getBackground()).getColor());

        // The positive button applies the choice, so links[2] plays from the same 7000 ms
        // position.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebPage.idle();
        assertEquals(links.get(2), playing(player));
        assertEquals(7000, player.exoPlayer.getCurrentPosition());

        click(player, R.id.exo_track_selection_view);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing Medium and then cancelling keeps links[2], also after a stop and restart, and
        // the reopened picker still ticks row 2.
        withId(dialog.getWindow().getDecorView(), R.id.rl_main, new ArrayList<>()).get(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WebPage.idle();
        controller.pause().stop().restart().resume();
        assertEquals(links.get(2), playing(player));
        click(player, R.id.exo_track_selection_view);
        rows = withId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rl_main, new ArrayList<>());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.iv_tick).getVisibility());
    }

    @Test
    public void withoutALinkListTheTrackSelectionDialogAppliesOrCancels() throws Exception {
        ActivityExoPlayerLatest player = start(ActivityExoPlayerLatest.getStartIntent(app, wav("a.wav").getPath()));
        ready(player.exoPlayer);
        click(player, R.id.exo_track_selection_view);
        // Two clicks still leave exactly one dialog fragment showing.
        click(player, R.id.exo_track_selection_view);
        List<Fragment> shown = player.getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());
        View dialog = shown.get(0).getView();
        TabLayout tabs = dialog.findViewById(R.id.track_selection_dialog_tab_layout);
        // The WAV has only an audio track, so the dialog has a single Audio tab.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Audio", tabs.getTabAt(0).getText().toString());
        View none = null;
        // The None choice is found by its text among all views in the dialog.
        for (View choice : withId(dialog, View.NO_ID, new ArrayList<>())) {
            if (choice instanceof TextView && "None".equals(((TextView) choice).getText().toString())) {
                none = choice;
            }
        }
        none.performClick();
        // OK with None selected disables the audio track type and removes the dialog fragment.
        dialog.findViewById(R.id.track_selection_dialog_ok_button).performClick();
        WebPage.idle();
        assertTrue(player.exoPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO));
        assertEquals(0, player.getSupportFragmentManager().getFragments().size());

        click(player, R.id.exo_track_selection_view);
        dialog = player.getSupportFragmentManager().getFragments().get(0).getView();
        // Cancel also removes the dialog, and a later click opens a fresh one.
        dialog.findViewById(R.id.track_selection_dialog_cancel_button).performClick();
        WebPage.idle();
        assertEquals(0, player.getSupportFragmentManager().getFragments().size());
        click(player, R.id.exo_track_selection_view);
        assertEquals(1, player.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void stopAndResumeKeepPositionAndPlayFlagAndTheFullStateIntentRestoresIt() throws Exception {
        String file = wav("a.wav").getPath();
        ActivityController<ActivityExoPlayerLatest> controller = Robolectric.buildActivity(ActivityExoPlayerLatest.class, ActivityExoPlayerLatest.getStartIntent(app, file)).setup();
        ExoPlayer exo = controller.get().exoPlayer;
        ready(exo);
        // For both play states, pause().stop() clears play-when-ready, and restart().resume()
        // brings back the earlier flag and the 9000 ms position.
        for (boolean play : new boolean[]{true, false}) {
            exo.setPlayWhenReady(play);
            exo.seekTo(9000);
            controller.pause().stop();
            assertEquals(false, exo.getPlayWhenReady());
            controller.restart().resume();
            assertEquals(play, exo.getPlayWhenReady());
            assertEquals(9000, exo.getCurrentPosition());
        }

        // The longer getStartIntent carries position 15000, play flag false and landscape
        // orientation, so the activity opens paused at 15000 in fullscreen landscape.
        ActivityExoPlayerLatest restored = start(ActivityExoPlayerLatest.getStartIntent(app, file, 15000L, false, 0, Configuration.ORIENTATION_LANDSCAPE, null));
        assertEquals(15000, restored.exoPlayer.getCurrentPosition());
        assertEquals(false, restored.exoPlayer.getPlayWhenReady());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, restored.getRequestedOrientation());
        assertTrue((restored.playerView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void getPlayerBuildsAPlayerThatPlays() throws Exception {
        // getPlayer returns a player that the caller prepares, plays and releases itself.
        ExoPlayer player = ActivityExoPlayerLatest.getPlayer(app);
        player.setMediaItem(MediaItem.fromUri(wav("a.wav").getPath()));
        player.prepare();
        ready(player);
        player.play();
        assertTrue(player.isPlaying());
        player.release();
    }
}
