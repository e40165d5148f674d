/*
 * Plays a video with ExoPlayer, taking the URI, start position, window, play-when-ready flag,
 * orientation and an optional list of quality URLs from the launching intent. onCreate reads the
 * extras, builds the player through initPlayer and wires the custom controls: a speed dialog,
 * 10-second skips, a fullscreen toggle, and a track or quality picker. The fields
 * playBackPosition, currentWindow and playWhenReady are the shared resume state: stopPlayer saves
 * them from the player, and initPlayer, setSource and onResume seek back to them. onStop only
 * pauses, while onDestroy releases the player, so onStart and onResume rebuild it whenever
 * exoPlayer is null.
 */
package com.gardanex.ingenium.yourcoaching;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

public class ActivityExoPlayerLatest extends AppCompatActivity {

    public static final String DEMO_URL = "https://videos.example/demo/sample.mp4";

    /**
     * Intent extra keys. The getStartIntent overloads write them and onCreate reads them back, so
     * a key missing from an intent falls back to the default passed to the getter in onCreate.
     */
    private static final String KEY_VIDEO_URI = "video_uri";
    private static final String KEY_FROM = "from";
    private static final String KEY_PLAYBACK_POSITION = "playback_position";
    private static final String KEY_PLAY_WHEN_READY = "play_when_ready";
    private static final String KEY_CURRENT_WINDOW = "current_window";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_FILE_LINK_ARRAY = "file_link_array";
    private final Context mContext = this;
    /**
     * Dialog labels for playback rate. The click handler maps the chosen index to a rate, so this
     * order must match its which == 0 to 4 branches.
     */
    String[] speed = {"0.25x", "0.5x", "1x", "1.5x", "2x"};
    PlayerView playerView;
    ExoPlayer exoPlayer;
    /**
     * Resume state shared by stopPlayer, which saves it, and initPlayer, setSource and onResume,
     * which seek back to it.
     */
    long playBackPosition = 0;
    boolean playWhenReady = true;
    int currentWindow = 0;
    /**
     * Starts from the intent, then is overwritten with the live configuration by the fullscreen
     * button and by changeSystemUiOnOrientationChange.
     */
    int orientation = ORIENTATION_PORTRAIT;
    private DefaultTrackSelector trackSelector;
    /**
     * Keeps a second track dialog from opening while one is shown; the dialog's dismiss listener
     * sets it back to false.
     */
    private boolean isShowingTrackSelectionDialog;
    private String videoUri;
    private String from = "";
    /**
     * When non-null, the track button opens the quality list instead of the track selection
     * dialog. A link's index in this list is its quality index.
     */
    private ArrayList<String> fileLinkArray;
    /**
     * Index into fileLinkArray of the last chosen row. At 0, the first link's row is ticked when
     * the quality dialog opens.
     */
    private int previousVideoQualitySelector = 0;
    /**
     * The row that currently shows the tick. addVideoQuality sets it for the preselected row, and
     * each row click moves it.
     */
    private View selected_video_quality;

    /**
     * Each overload sets only its own extras. The others take onCreate's defaults: position 0,
     * play when ready true, window 0 and portrait.
     */
    public static Intent getStartIntent(Context context, String videoUri) {
        Intent intent = new Intent(context, ActivityExoPlayerLatest.class);
        intent.putExtra(KEY_VIDEO_URI, videoUri);
        return intent;
    }

    public static Intent getStartIntent(Context context, String videoUri, ArrayList<String> fileLinkList) {
        Intent intent = new Intent(context, ActivityExoPlayerLatest.class);
        intent.putExtra(KEY_VIDEO_URI, videoUri);
        intent.putExtra(KEY_FILE_LINK_ARRAY, fileLinkList);
        return intent;
    }

    public static Intent getStartIntent(Context context, String videoUri, String from) {
        Intent intent = new Intent(context, ActivityExoPlayerLatest.class);
        intent.putExtra(KEY_VIDEO_URI, videoUri);
        intent.putExtra(KEY_FROM, from);
        return intent;
    }

    public static Intent getStartIntent(Context context, String videoUri, String from, ArrayList<String> fileLinkList) {
        Intent intent = new Intent(context, ActivityExoPlayerLatest.class);
        intent.putExtra(KEY_VIDEO_URI, videoUri);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_FILE_LINK_ARRAY, fileLinkList);
        return intent;
    }

    /**
     * Carries a full resume state. For example, position 42,000 ms in window 1 with a landscape
     * orientation makes initPlayer seek there and request landscape.
     */
    public static Intent getStartIntent(Context context, String videoUri, long currentPlaybackPosition, boolean playWhenReady, int currentWindow, int orientation, ArrayList<String> fileLinkList) {
        Intent intent = new Intent(context, ActivityExoPlayerLatest.class);
        intent.putExtra(KEY_VIDEO_URI, videoUri);
        intent.putExtra(KEY_PLAYBACK_POSITION, currentPlaybackPosition);
        intent.putExtra(KEY_PLAY_WHEN_READY, playWhenReady);
        intent.putExtra(KEY_CURRENT_WINDOW, currentWindow);
        intent.putExtra(KEY_ORIENTATION, orientation);
        intent.putExtra(KEY_FILE_LINK_ARRAY, fileLinkList);
        return intent;
    }

    /**
     * Builds a player with a fresh DefaultTrackSelector and CustomLoadControl, like initPlayer,
     * but the selector is not kept, so a caller has no handle on it.
     */
    public static ExoPlayer getPlayer(Context context) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        return new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(new CustomLoadControl())
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays. The
        // keep-screen-on flag is cleared again in onDestroy.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        from = getIntent().getStringExtra(KEY_FROM);

        // The layout must be set before findViewById, or the player view lookup returns null.
        setContentView(R.layout.activity_exo_player_latest);

        playerView = findViewById(R.id.exoPlayerView);

        // The intent values are read only when a video URI extra is present. Otherwise the fields
        // keep their defaults, and onStart plays DEMO_URL.
        if (getIntent().hasExtra(KEY_VIDEO_URI)){
            videoUri = getIntent().getStringExtra(KEY_VIDEO_URI);
            from = getIntent().getStringExtra(KEY_FROM);
            playBackPosition = getIntent().getLongExtra(KEY_PLAYBACK_POSITION, 0);
            playWhenReady = getIntent().getBooleanExtra(KEY_PLAY_WHEN_READY, true);
            currentWindow = getIntent().getIntExtra(KEY_CURRENT_WINDOW, 0);
            orientation = getIntent().getIntExtra(KEY_ORIENTATION, ORIENTATION_PORTRAIT);
            // Returns null when the extra is absent, and a null list sends the track button to the
            // track selection dialog.
            fileLinkArray = getIntent().getStringArrayListExtra(KEY_FILE_LINK_ARRAY);


            if (from != null && !from.equalsIgnoreCase("")) {

            }
        }
        // Runs after the extras are read and playerView is found, since initPlayer attaches the
        // player to that view and seeks to the restored position.
        initPlayer();

        // These controls are looked up under playerView, so they must exist in its view tree.
        ImageView fwd = playerView.findViewById(R.id.fwd);
        ImageView rew = playerView.findViewById(R.id.rew);
        ImageView trackSelection = playerView.findViewById(R.id.exo_track_selection_view);
        ImageView speedIcon = playerView.findViewById(R.id.exo_playback_speed);
        TextView speed_txt = playerView.findViewById(R.id.speed);

        speedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each list index sets one rate. Only the 1x choice hides the speed label, since
                // normal speed needs no marker.
                AlertDialog.Builder mbuilder = new AlertDialog.Builder(mContext);
                mbuilder.setTitle("Set Speed");
                mbuilder.setItems(speed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            speed_txt.setVisibility(View.VISIBLE);
                            speed_txt.setText("0.25X");
                            PlaybackParameters playbackParameters = new PlaybackParameters(0.25f);
                            exoPlayer.setPlaybackParameters(playbackParameters);
                        }
                        if (which == 1) {
                            speed_txt.setVisibility(View.VISIBLE);
                            speed_txt.setText("0.5X");
                            PlaybackParameters playbackParameters = new PlaybackParameters(0.5f);
                            exoPlayer.setPlaybackParameters(playbackParameters);
                        }
                        if (which == 2) {
                            speed_txt.setVisibility(View.GONE);
                            PlaybackParameters playbackParameters = new PlaybackParameters(1);
                            exoPlayer.setPlaybackParameters(playbackParameters);
                        }
                        if (which == 3) {
                            speed_txt.setVisibility(View.VISIBLE);
                            speed_txt.setText("1.5X");
                            PlaybackParameters playbackParameters = new PlaybackParameters(1.5f);
                            exoPlayer.setPlaybackParameters(playbackParameters);
                        }
                        if (which == 4) {
                            speed_txt.setVisibility(View.VISIBLE);
                            speed_txt.setText("2X");
                            PlaybackParameters playbackParameters = new PlaybackParameters(2f);
                            exoPlayer.setPlaybackParameters(playbackParameters);
                        }
                    }
                });
                mbuilder.show();
            }
        });

        // The new position is also stored in playBackPosition, so a later setSource or onResume
        // seeks from it.
        fwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip forward 10,000 ms, which is 10 seconds.
                playBackPosition = exoPlayer.getCurrentPosition() + 10000;
                exoPlayer.seekTo(playBackPosition);
            }
        });
        rew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBackPosition = exoPlayer.getCurrentPosition() - 10000;
                // Clamp at the start. For example, a position of 4,000 ms minus 10,000 gives
                // -6,000, which becomes 0.
                if (playBackPosition < 0) playBackPosition = 0;
                exoPlayer.seekTo(playBackPosition);
            }
        });
        // The toggle reads the live configuration rather than the stored field. In portrait it
        // requests landscape and hides the bars; otherwise it goes back to portrait with the bars
        // shown.
        playerView.findViewById(R.id.fullscreen)
                .setOnClickListener(v -> {
                    orientation = mContext.getResources().getConfiguration().orientation;
                    if (orientation == ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        hideSystemUI();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        showSystemUi();
                    }

                });

        // Play and pause are found from the activity root rather than through playerView.
        findViewById(R.id.exo_play)
                .setOnClickListener(v -> {
                    exoPlayer.play();
                });

        findViewById(R.id.exo_pause)
                .setOnClickListener(v -> {
                    exoPlayer.pause();
                });


        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_READY:
                        break;
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_ENDED:
                        break;
                    default:
                        break;
                }

            }
        });


        playerView.setControllerVisibilityListener((PlayerControlView.VisibilityListener) visibility -> {
        });

        // The dialog opens only when none is showing and the selector reports it has content for
        // it.
        trackSelection.setOnClickListener(v -> {
            if(fileLinkArray == null) {
                if (!isShowingTrackSelectionDialog
                        && TrackSelectionDialog.willHaveContent(trackSelector)) {
                    isShowingTrackSelectionDialog = true;
                    TrackSelectionDialog trackSelectionDialog =
                            TrackSelectionDialog.createForTrackSelector(
                                    trackSelector,
                                    /* onDismissListener= */ dismissedDialog -> isShowingTrackSelectionDialog = false);
                    trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
                }
            }else {
                showVideoQuality();
            }
        });
    }


    /**
     * Each call makes a new selector and player, attaches the player to the view and seeks to the
     * saved window and position. It sets no media; setSource does that. A saved landscape
     * orientation also requests landscape and hides the bars.
     */
    private void initPlayer() {
        trackSelector = new DefaultTrackSelector(mContext);
        exoPlayer = new ExoPlayer.Builder(mContext)
                .setTrackSelector(trackSelector)
                .setLoadControl(new CustomLoadControl())
                .build();
        playerView.setPlayer(exoPlayer);
        exoPlayer.setPlayWhenReady(playWhenReady);
        exoPlayer.seekTo(currentWindow, playBackPosition);

        if (orientation == ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hideSystemUI();
        }
    }

    /**
     * Builds a dialog with a title and a scrollable list holding one row per link in
     * fileLinkArray. Rows only record a choice; the buttons decide whether it is applied.
     */
    public void showVideoQuality() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LinearLayout l1 = new LinearLayout(mContext);
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout l2 = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = null;
        l1.setOrientation(LinearLayout.VERTICAL);

        l2.setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(mContext);
        tv.setTextSize(18);
        tv.setPadding(70, 50, 70, 50);

        tv.setLayoutParams(params);
        tv.setTextColor(getAccentColor());
        tv.setText("Select Video Quality");

        // A cancelled choice goes back to the quality that plays.
        String playingUri = videoUri;
        int playingQuality = previousVideoQualitySelector;
        builder.setOnCancelListener(dialog -> {
            videoUri = playingUri;
            previousVideoQualitySelector = playingQuality;
        });

        // Labels go by position in fileLinkArray: the first link is High, the second Medium, the
        // third Low.
        String[] videoQualityNames = {"High", "Medium", "Low"};

        for (int i = 0; i < fileLinkArray.size(); i++) {
            // Only the row whose index equals the last confirmed choice starts with the tick and the
            // accent background.
            addVideoQuality(l2, fileLinkArray.get(i), i == previousVideoQualitySelector , videoQualityNames[i]);

        }
        scrollView.addView(l2);

        l1.addView(tv);
        l1.addView(scrollView);
        builder.setView(l1);

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });


        // stopPlayer saves the window and position before setSource loads the chosen URI, so the
        // new quality resumes at the same point. For example, switching at 95,000 ms continues at
        // 95,000 ms.
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //then change url

                stopPlayer();


                setSource(videoUri);

            }
        });

        builder.show();
    }

    /**
     * Inflates one row, labels it, and if it is the preselected quality, ticks it, highlights it
     * and remembers it in selected_video_quality.
     */
    private void addVideoQuality(LinearLayout l2, String url, Boolean selected, String videoQualityName) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View itemView = inflater.inflate(R.layout.text_view_language, l2, false);
        TextView tv = itemView.findViewById(R.id.tv_language_name);

        tv.setText(videoQualityName);

        if (selected) {
            itemView.findViewById(R.id.iv_tick).setVisibility(View.VISIBLE);
            selected_video_quality = itemView;
            itemView.setBackgroundColor(getAccentColor());
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previously ticked row is cleared back to white before this row is marked, so
                // exactly one row stays ticked.
                selected_video_quality.findViewById(R.id.iv_tick).setVisibility(View.GONE);
                selected_video_quality.setBackgroundColor(getResources().getColor(R.color.white));
                itemView.setBackgroundColor(getAccentColor());
                itemView.findViewById(R.id.iv_tick).setVisibility(View.VISIBLE);
                selected_video_quality = itemView;

                // Clicking a row only records the URL. Playback switches only when the positive
                // button is pressed; cancel restores the playing one.
                videoUri = url;
                // indexOf returns the first match, so two equal URLs both map to the lower index.
                previousVideoQualitySelector = fileLinkArray.indexOf(url);



            }
        });
        l2.addView(itemView);

    }

    /**
     * The references are nulled so onStart and onResume see a null player and build a new one.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            trackSelector = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A null or empty URI falls back to the demo URL.
        if (videoUri == null || videoUri.length() == 0) {
            videoUri = DEMO_URL;
        }

        // Only URIs that match neither of these two link patterns are prepared for playback here.
        if (videoUri.contains("://youtu.be/") || videoUri.contains("youtube.com/watch?v=")) {
        } else {
            //code for non-youtube video (playing native video)
            if (exoPlayer==null) {
                initPlayer();
                changeSystemUiOnOrientationChange();
            }
            // Runs on every start, so returning to the activity reloads the media and seeks to the
            // state stopPlayer saved.
            setSource(videoUri);
        }
    }

    /**
     * Replaces the media item, prepares it and seeks to the saved window and position, so a source
     * change keeps the playback point. The player must exist before this is called.
     */
    public void setSource(String url) {
        videoUri = url;
        MediaItem mediaItem = MediaItem.fromUri(url);
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(playWhenReady);
        exoPlayer.seekTo(currentWindow, playBackPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing player is rebuilt, which also restores the saved state; an existing one seeks
        // back to the saved window and position instead.
        if (exoPlayer==null) {
            initPlayer();
            changeSystemUiOnOrientationChange();
        }else {
            exoPlayer.seekTo(currentWindow, playBackPosition);
            exoPlayer.setPlayWhenReady(playWhenReady);
        }

    }

    /**
     * Stores the live orientation and matches the bars to it: shown in portrait, hidden otherwise.
     */
    private void changeSystemUiOnOrientationChange() {

        orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == ORIENTATION_PORTRAIT) {
            showSystemUi();
        } else {
            hideSystemUI();
        }
    }

    private void showSystemUi() {
        // Clearing every system UI flag shows the status and navigation bars again.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Sticky immersive mode lets a swipe show the bars for a moment before they hide again. The
     * layout flags keep content sized as if the bars were hidden, so it does not jump when they
     * appear.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUI() {
        playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing here, not releasing, keeps the player so onStart can reuse it; stopPlayer also
        // saves the state setSource restores.
        stopPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The flag is read before pause because pause sets play-when-ready to false; reading it
     * afterwards would save a paused state and keep playback from resuming.
     */
    public void stopPlayer() {
        if (exoPlayer != null) {
            playWhenReady = exoPlayer.getPlayWhenReady();
            currentWindow = exoPlayer.getCurrentWindowIndex();
            playBackPosition = exoPlayer.getCurrentPosition();
            exoPlayer.pause();

        }
        // Runs even when no player exists, so the bars still match the orientation.
        changeSystemUiOnOrientationChange();
    }

    public int getAccentColor() {
        TypedValue typedValue = new TypedValue();
        // The theme's colorAccent attribute is resolved, following references, and its data value
        // is returned as the color.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

}
