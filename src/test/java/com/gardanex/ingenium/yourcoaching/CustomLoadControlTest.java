/*
 * Tests CustomLoadControl through its LoadControl calls plus one private field read by reflection:
 * the byte target derived from the selected renderers, when loading continues, when playback
 * starts, how the priority task is added and removed, and the buffer samples sent to a listener.
 * select builds one BaseRenderer per given type and a FixedTrackSelection for each type except
 * UNSELECTED_VIDEO, then passes both arrays to onTracksSelected. target reports the computed byte
 * target in units of SEGMENT.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomLoadControlTest {
    /**
     * target divides the byte target by this, so its expected values are counts of default-sized
     * segments.
     */
    static final int SEGMENT = C.DEFAULT_BUFFER_SEGMENT_SIZE;

    /**
     * A marker outside the real track types; select turns it into a video renderer whose selection
     * is null.
     */
    static final int UNSELECTED_VIDEO = Integer.MIN_VALUE;

    /** Selects tracks for renderers of these types, all but the UNSELECTED_VIDEO ones. */
    static void select(CustomLoadControl control, int... types) {
        Renderer[] renderers = new Renderer[types.length];
        ExoTrackSelection[] selections = new ExoTrackSelection[types.length];
        for (int i = 0; i < types.length; i++) {
            // The anonymous subclass fills in only the abstract members that BaseRenderer leaves
            // open, with fixed answers.
            renderers[i] = new BaseRenderer(types[i] == UNSELECTED_VIDEO ? C.TRACK_TYPE_VIDEO : types[i]) {
                public String getName() { return "renderer"; }
                public boolean isReady() { return true; }
                public boolean isEnded() { return false; }
                public void render(long positionUs, long elapsedRealtimeUs) { }
                public int supportsFormat(Format format) { return RendererCapabilities.create(C.FORMAT_HANDLED); }
            };
            // A one-format group with track 0 selected; a null entry means the renderer has no
            // selection.
            selections[i] = types[i] == UNSELECTED_VIDEO ? null : new FixedTrackSelection(new TrackGroup(new Format.Builder().build()), 0);
        }
        // An empty TrackGroupArray is passed; the expected targets depend only on renderer types
        // and which of them are selected.
        control.onTracksSelected(renderers, TrackGroupArray.EMPTY, selections);
    }

    static int target(int... types) {
        CustomLoadControl control = new CustomLoadControl();
        select(control, types);
        // Selecting a second time shows that a new selection recomputes the target instead of
        // adding to the earlier one.
        select(control, types);
        // Reads the private field by its name, so renaming it in CustomLoadControl breaks this
        // helper.
        return (int) ReflectionHelpers.getField(control, "targetBufferSize") / SEGMENT;
    }

    @Test
    public void targetBufferSizeComesFromTheSelectedRenderersWithVideoScalingTheRunningTotal() {
        // Audio adds 200 segments and video 2000, and a video renderer first multiplies the
        // running total by 4: audio then video gives (200 + 2000) * 4 = 8800, while video then
        // audio gives 2000 * 4 + 200 = 8200.
        assertEquals((200 + 2000) * 4, target(C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_VIDEO));
        assertEquals(2000 * 4 + 200, target(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO));
        // A video renderer without a selection neither adds nor multiplies, leaving audio's 200.
        assertEquals(200, target(UNSELECTED_VIDEO, C.TRACK_TYPE_AUDIO));
        // Text plus a none-type renderer totals 2 segments; a custom type is rejected with
        // IllegalArgumentException.
        assertEquals(2, target(C.TRACK_TYPE_TEXT, C.TRACK_TYPE_NONE));
        assertThrows(IllegalArgumentException.class, () -> target(C.TRACK_TYPE_CUSTOM_BASE));
    }

    @Test
    public void loadingFollowsTheScaledWatermarksAndTheByteTarget() {
        CustomLoadControl control = new CustomLoadControl();
        select(control, C.TRACK_TYPE_TEXT);
        // With only text selected the target is 2 segments; at 8 s buffered and no bytes
        // allocated, loading continues.
        assertTrue(control.shouldContinueLoading(0, 8_000_000, 1f));
        // Two allocations reach the 2-segment target, so at 8 s and at 240 s loading stops, while
        // at 7_999_999 us it goes on, so below 8 s the byte target does not stop it.
        control.getAllocator().allocate();
        control.getAllocator().allocate();
        assertFalse(control.shouldContinueLoading(0, 8_000_000, 1f));
        assertFalse(control.shouldContinueLoading(0, 240_000_000, 1f));
        assertTrue(control.shouldContinueLoading(0, 7_999_999, 1f));

        CustomLoadControl video = new CustomLoadControl();
        select(video, C.TRACK_TYPE_VIDEO);
        // One video renderer's 2000-segment target is far off, so only the 240 s upper mark stops
        // loading, and one microsecond past it already does.
        assertTrue(video.shouldContinueLoading(0, 240_000_000, 1f));
        assertFalse(video.shouldContinueLoading(0, 240_000_001, 1f));
    }

    @Test
    public void playbackStartsAtItsThresholdsWhichAreNotScaled() {
        CustomLoadControl control = new CustomLoadControl();
        // Without rebuffering, start needs 1_000_000 us buffered; after a rebuffer it needs
        // 2_000_000 us.
        assertFalse(control.shouldStartPlayback(999_999, 1f, false, C.TIME_UNSET));
        assertTrue(control.shouldStartPlayback(1_000_000, 1f, false, C.TIME_UNSET));
        assertFalse(control.shouldStartPlayback(1_999_999, 1f, true, C.TIME_UNSET));
        assertTrue(control.shouldStartPlayback(2_000_000, 1f, true, C.TIME_UNSET));
        // With both playback thresholds set to 0, playback may start on an empty buffer.
        CustomLoadControl immediate = new CustomLoadControl(new DefaultAllocator(true, SEGMENT), 2000, 60000, 0, 0);
        assertTrue(immediate.shouldStartPlayback(0, 1f, false, C.TIME_UNSET));
    }

    @Test
    public void thePriorityTaskIsAddedAndRemovedInPairs() {
        PriorityTaskManager manager = new PriorityTaskManager();
        // Given a PriorityTaskManager, the control registers LOADING_PRIORITY while it loads;
        // proceedNonBlocking is true only while that is the highest registered priority.
        CustomLoadControl control = new CustomLoadControl(new DefaultAllocator(true, SEGMENT), 2000, 60000, 1000, 2000, manager);
        // Two loading calls in a row must add the task only once, or the single removal below
        // would leave it registered.
        control.shouldContinueLoading(0, 0, 1f);
        control.shouldContinueLoading(0, 0, 1f);
        assertTrue(manager.proceedNonBlocking(CustomLoadControl.LOADING_PRIORITY));
        // 300 s buffered stops loading, which removes the task, so the manager no longer reports
        // that priority.
        control.shouldContinueLoading(0, 300_000_000, 1f);
        assertFalse(manager.proceedNonBlocking(CustomLoadControl.LOADING_PRIORITY));

        control.shouldContinueLoading(0, 0, 1f);
        assertTrue(manager.proceedNonBlocking(CustomLoadControl.LOADING_PRIORITY));
        // Loading added the task again at the call before; onStopped removes it.
        control.onStopped();
        assertFalse(manager.proceedNonBlocking(CustomLoadControl.LOADING_PRIORITY));
    }

    @Test
    public void theListenerGetsOneSamplePerLoadCheck() {
        List<Long> samples = new ArrayList<>();
        // Samples go through a handler on the main looper, so idle must run before they appear in
        // the list.
        CustomLoadControl control = new CustomLoadControl(samples::add, new Handler(Looper.getMainLooper()));
        // The sampled value is the buffered duration passed as the second argument, here 5 and
        // then 7.
        control.shouldContinueLoading(0, 5, 1f);
        control.shouldContinueLoading(0, 7, 1f);
        WebPage.idle();
        assertEquals(Arrays.asList(5L, 7L), samples);
    }
}
