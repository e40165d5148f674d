package com.gardanex.ingenium.yourcoaching;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

/**
 * LoadControl with all buffer durations and video byte targets scaled by
 * VIDEO_BUFFER_SCALE_UP_FACTOR, and an optional listener for buffered-duration samples.
 */
public final class CustomLoadControl implements LoadControl {

    public static final int DEFAULT_MIN_BUFFER_MS = 2000;
    public static final int DEFAULT_MAX_BUFFER_MS = 60000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 1000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2000;

    /**
     * Mutable and read at construction and track selection; changing it only affects instances and
     * selections made afterwards.
     */
    public static int VIDEO_BUFFER_SCALE_UP_FACTOR = 4;

    public static final int LOADING_PRIORITY = 0;

    /**
     * Higher value means more urgent loading; getBufferTimeState returns one of these three.
     */
    private static final int BELOW_LOW_WATERMARK = 2;
    private static final int BETWEEN_WATERMARKS = 1;
    private static final int ABOVE_HIGH_WATERMARK = 0;

    public interface EventListener {

        /**
         * Called when the buffered duration changes.
         *
         * @param bufferedDurationUs The currently buffered duration.
         */
        void onBufferedDurationSample(long bufferedDurationUs);

    }

    private final DefaultAllocator allocator;

    private final long minBufferUs;
    private final long maxBufferUs;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;
    private final PriorityTaskManager priorityTaskManager;

    private int targetBufferSize;
    private boolean isBuffering;
    private EventListener bufferedDurationListener;
    private Handler eventHandler;


    public CustomLoadControl() {
        this(new DefaultAllocator(true,C.DEFAULT_BUFFER_SEGMENT_SIZE));
    }

    public CustomLoadControl(EventListener bufferedDurationListener, Handler eventHandler) {
        // Listener and handler are set after the chained constructor, and both must be non-null
        // for samples to be posted.
        this(new DefaultAllocator(true,C.DEFAULT_BUFFER_SEGMENT_SIZE));
        this.bufferedDurationListener=bufferedDurationListener;
        this.eventHandler=eventHandler;
    }

    public CustomLoadControl(DefaultAllocator allocator) {
        this(
                allocator,
                DEFAULT_MIN_BUFFER_MS,
                DEFAULT_MAX_BUFFER_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
    }

    /**
     * @param allocator The allocator.
     * @param minBufferMs The minimum duration of media that the player will attempt to ensure is
     *     buffered at all times, in milliseconds.
     * @param maxBufferMs The maximum duration of media that the player will attempt to buffer, in
     *     milliseconds.
     * @param bufferForPlaybackMs The duration of media that must be buffered for playback to start
     *     or resume following a user action such as a seek, in milliseconds.
     * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered
     *     for playback to resume after a rebuffer, in milliseconds. A rebuffer is defined to be
     *     caused by buffer depletion rather than a user action.
     */
    public CustomLoadControl(
            DefaultAllocator allocator,
            int minBufferMs,
            int maxBufferMs,
            long bufferForPlaybackMs,
            long bufferForPlaybackAfterRebufferMs) {
        this(
                allocator,
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs,
                /* priorityTaskManager= */ null);
    }

    /**
     * @param allocator The allocator.
     * @param minBufferMs The minimum duration of media that the player will attempt to ensure is
     *     buffered at all times, in milliseconds.
     * @param maxBufferMs The maximum duration of media that the player will attempt to buffer, in
     *     milliseconds.
     * @param bufferForPlaybackMs The duration of media that must be buffered for playback to start
     *     or resume following a user action such as a seek, in milliseconds.
     * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered
     *     for playback to resume after a rebuffer, in milliseconds. A rebuffer is defined to be
     *     caused by buffer depletion rather than a user action.
     * @param priorityTaskManager If not null, registers itself as a task with priority {@link
     *     C#PRIORITY_PLAYBACK} during loading periods, and unregisters itself during draining
     *     periods.
     */
    @SuppressWarnings("deprecation")
    public CustomLoadControl(
            DefaultAllocator allocator,
            int minBufferMs,
            int maxBufferMs,
            long bufferForPlaybackMs,
            long bufferForPlaybackAfterRebufferMs,
            @Nullable PriorityTaskManager priorityTaskManager) {


        this.allocator = allocator;
        // Only min and max are scaled: with factor 4 and defaults, 2,000 ms becomes 8,000,000 us
        // and 60,000 ms becomes 240,000,000 us, while the playback start thresholds stay at 1 s
        // and 2 s.
        this.minBufferUs = VIDEO_BUFFER_SCALE_UP_FACTOR * minBufferMs * 1000L;
        this.maxBufferUs = VIDEO_BUFFER_SCALE_UP_FACTOR * maxBufferMs * 1000L;
        this.bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        this.bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
        this.priorityTaskManager = priorityTaskManager;
    }

    @Override
    public void onPrepared() {
        reset(/* resetAllocator= */ false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                                 ExoTrackSelection[] trackSelections) {
        // Recomputed from zero on each selection so earlier tracks do not accumulate.
        targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections[i] != null) {
                targetBufferSize += getDefaultBufferSize(renderers[i].getTrackType());
                if (renderers[i].getTrackType() == C.TRACK_TYPE_VIDEO){
                    // Multiplies the running total, not just the video share, so any sizes added
                    // before the video renderer are scaled too.
                    targetBufferSize = VIDEO_BUFFER_SCALE_UP_FACTOR * targetBufferSize;
                }
            }
        }
        allocator.setTargetBufferSize(targetBufferSize);

    }

    @Override
    public void onStopped() {
        reset(/* resetAllocator= */ true);
    }

    @Override
    public void onReleased() {
        reset(/* resetAllocator= */ true);
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        return 0;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        int bufferTimeState = getBufferTimeState(bufferedDurationUs);
        // Byte target and duration together decide loading: between watermarks, loading stops once
        // the allocator holds targetBufferSize bytes.
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
        boolean wasBuffering = isBuffering;
        isBuffering = bufferTimeState == BELOW_LOW_WATERMARK
                || (bufferTimeState == BETWEEN_WATERMARKS && !targetBufferSizeReached);
        // The priority task is added or removed only on a change of state, keeping add and remove
        // calls paired.
        if (priorityTaskManager != null && isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.add(LOADING_PRIORITY);
            } else {
                priorityTaskManager.remove(LOADING_PRIORITY);
            }
        }

        if (bufferedDurationListener != null && eventHandler != null) {
            // Posted on every call, so the listener receives one sample per load check.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    bufferedDurationListener.onBufferedDurationSample(bufferedDurationUs);
                }
            });
        }

        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(
            long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        long minBufferDurationUs =
                rebuffering
                        ? bufferForPlaybackAfterRebufferUs
                        : bufferForPlaybackUs;
        // A threshold of zero or less starts playback immediately regardless of buffered data.
        return minBufferDurationUs <= 0
                || bufferedDurationUs >= minBufferDurationUs;
    }


    @SuppressWarnings("ConstantConditions")
    private int getBufferTimeState(long bufferedDurationUs) {
        // Exactly maxBufferUs counts as between watermarks; exactly minBufferUs is not below the
        // low one.
        return bufferedDurationUs > maxBufferUs
                ? ABOVE_HIGH_WATERMARK
                : (bufferedDurationUs < minBufferUs ? BELOW_LOW_WATERMARK : BETWEEN_WATERMARKS);
    }

    @SuppressWarnings("ConstantConditions")
    private void reset(boolean resetAllocator) {
        targetBufferSize = 0;
        // Removes the task only if it was added, matching the pairing in shouldContinueLoading.
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.remove(LOADING_PRIORITY);
        }
        isBuffering = false;
        if (resetAllocator) {
            allocator.reset();
        }
    }

    private static int getDefaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_NONE:
                return 0;
            case C.TRACK_TYPE_DEFAULT:
                return DEFAULT_AUDIO_BUFFER_SIZE + DEFAULT_VIDEO_BUFFER_SIZE + DEFAULT_TEXT_BUFFER_SIZE;
            case C.TRACK_TYPE_AUDIO:
                return DEFAULT_AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_VIDEO:
                return DEFAULT_VIDEO_BUFFER_SIZE;
            case C.TRACK_TYPE_TEXT:
            case C.TRACK_TYPE_IMAGE:
            case C.TRACK_TYPE_METADATA:
            case C.TRACK_TYPE_CAMERA_MOTION:
                return DEFAULT_TEXT_BUFFER_SIZE;
            default:
                // Unknown track types fail fast instead of being given a size.
                throw new IllegalArgumentException();
        }
    }

    // Default video and audio buffer sizes.
    private static final int DEFAULT_VIDEO_BUFFER_SIZE = 2000 * C.DEFAULT_BUFFER_SEGMENT_SIZE;
    private static final int DEFAULT_AUDIO_BUFFER_SIZE = 200 * C.DEFAULT_BUFFER_SEGMENT_SIZE;
    private static final int DEFAULT_TEXT_BUFFER_SIZE = 2 * C.DEFAULT_BUFFER_SEGMENT_SIZE;

}
