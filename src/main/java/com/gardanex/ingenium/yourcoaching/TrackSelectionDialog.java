/*
 * Builds a tabbed dialog for choosing or disabling the video, audio and text tracks of a
 * DefaultTrackSelector. createForTrackSelector stores the selector and the dismiss listener on a
 * new instance, and willHaveContent lets a caller check beforehand whether any tab would appear.
 * onCreateView reads the selector's current mapped track info and so needs it to be present. It
 * makes one TrackSelectionView per renderer that passes hasTracksToShow and keeps each view's
 * track type at the same index, and a PagerAdapter serves those views as pages. OK folds every
 * tab's disabled flag and overrides into new selector parameters; both buttons then dismiss, which
 * reaches the caller's listener.
 */
package com.gardanex.ingenium.yourcoaching;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.gardanex.ingenium.yourcoaching.databinding.ExoTrackSelectionDialogBinding;
import com.gardanex.ingenium.yourcoaching.databinding.TrackSelectionDialogBinding;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tab per video, audio or text renderer that has tracks, each a TrackSelectionView; OK
 * applies the choices to the track selector's parameters.
 */
public class TrackSelectionDialog extends DialogFragment {

    /**
     * Set only by createForTrackSelector; onCreateView and the OK handler both read it.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Kept in step with tabBindings: entry i is the track type of the tab whose binding is entry i
     * there, and the pager titles and the OK handler index both lists together.
     */
    private final List<Integer> tabTrackTypes = new ArrayList<>();
    private final List<ExoTrackSelectionDialogBinding> tabBindings = new ArrayList<>();

    /**
     * Returns false while the selector has no mapped track info yet; otherwise it returns true at
     * the first renderer that passes hasTracksToShow, so a selector whose renderers are all
     * metadata or empty gives false.
     */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return false;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (hasTracksToShow(mappedTrackInfo, i)) {
                return true;
            }
        }
        return false;
    }

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /**
     * A renderer counts only with at least one track group and a type of video, audio or text, so
     * an audio renderer with zero groups yields no tab.
     */
    private static boolean hasTracksToShow(MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        int trackType = mappedTrackInfo.getRendererType(rendererIndex);
        return mappedTrackInfo.getTrackGroups(rendererIndex).length > 0
                && (trackType == C.TRACK_TYPE_VIDEO || trackType == C.TRACK_TYPE_AUDIO || trackType == C.TRACK_TYPE_TEXT);
    }

    /**
     * Reached only for types that passed hasTracksToShow, so the default branch stands for text
     * alone.
     */
    private static String getTrackTypeString(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return "Video";
            case C.TRACK_TYPE_AUDIO:
                return "Audio";
            default:
                return "Text";
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TrackSelectionDialogBinding binding = TrackSelectionDialogBinding.inflate(inflater, container, false);
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        // A null selection for each renderer makes these Tracks describe only the available
        // groups; the user's current choices come from parameters instead.
        Tracks tracks = TrackSelectionUtil.buildTracks(mappedTrackInfo, new TrackSelection[mappedTrackInfo.getRendererCount()]);

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (!hasTracksToShow(mappedTrackInfo, i)) {
                continue;
            }
            List<Tracks.Group> groups = new ArrayList<>();
            // Tracks lists the groups of every renderer together, so only those whose media group
            // is in renderer i's own array are kept; indexOf gives C.INDEX_UNSET when the group is
            // absent.
            for (Tracks.Group group : tracks.getGroups()) {
                if (mappedTrackInfo.getTrackGroups(i).indexOf(group.getMediaTrackGroup()) != C.INDEX_UNSET) {
                    groups.add(group);
                }
            }
            int trackType = mappedTrackInfo.getRendererType(i);
            ExoTrackSelectionDialogBinding tab = ExoTrackSelectionDialogBinding.inflate(inflater);
            TrackSelectionView view = tab.exoTrackSelectionView;
            // The disable option lets the user switch off the whole track type; its starting state
            // comes from disabledTrackTypes.
            view.setShowDisableOption(true);
            // filterOverrides keeps only the overrides that touch this tab's groups, and false
            // allows at most one of them; the two nulls leave out a format comparator and a
            // listener.
            view.init(groups, parameters.disabledTrackTypes.contains(trackType),
                    TrackSelectionView.filterOverrides(parameters.overrides, groups, false), null, null);
            // Both lists are appended together, which keeps their indexes aligned.
            tabTrackTypes.add(trackType);
            tabBindings.add(tab);
        }

        binding.trackSelectionDialogViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabBindings.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page's root view as its key object, so identity is
                // enough to match them.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same root view is added and returned, and destroyItem removes it again when
                // the page leaves.
                container.addView(tabBindings.get(position).getRoot());
                return tabBindings.get(position).getRoot();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getTrackTypeString(tabTrackTypes.get(position));
            }
        });
        // The tab layout takes its tab labels from getPageTitle.
        binding.trackSelectionDialogTabLayout.setupWithViewPager(binding.trackSelectionDialogViewPager);
        binding.trackSelectionDialogCancelButton.setOnClickListener(v -> dismiss());
        binding.trackSelectionDialogOkButton.setOnClickListener(v -> {
            // Builds on the current parameters, so settings for other track types and options are
            // kept.
            DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
            for (int i = 0; i < tabBindings.size(); i++) {
                int trackType = tabTrackTypes.get(i);
                TrackSelectionView view = tabBindings.get(i).exoTrackSelectionView;
                // A tab left unchecked clears any earlier disable for its type.
                builder.setTrackTypeDisabled(trackType, view.getIsDisabled());
                // Clearing this type's overrides first makes the dialog's choice replace the old
                // one rather than merge with it; a tab with no overrides returns that type to
                // default selection.
                builder.clearOverridesOfType(trackType);
                for (TrackSelectionOverride override : view.getOverrides().values()) {
                    builder.addOverride(override);
                }
            }
            trackSelector.setParameters(builder);
            dismiss();
        });
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for OK, Cancel and any other dismissal alike; the listener from
        // createForTrackSelector must not be null.
        onDismissListener.onDismiss(dialog);
    }
}
