/*
 * Holds a typed reference to the single TrackSelectionView inside the exo_track_selection_dialog
 * layout, whose root is a ScrollView. inflate creates the layout and calls bind. bind finds the
 * view by id and returns the holder, or throws NullPointerException naming the id if the view is
 * absent.
 */
package com.gardanex.ingenium.yourcoaching.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.gardanex.ingenium.yourcoaching.R;

public final class ExoTrackSelectionDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TrackSelectionView exoTrackSelectionView;

  /**
   * Private, so only bind creates instances, and it does so only after the lookup succeeds.
   */
  private ExoTrackSelectionDialogBinding(@NonNull ScrollView rootView,
      @NonNull TrackSelectionView exoTrackSelectionView) {
    this.rootView = rootView;
    this.exoTrackSelectionView = exoTrackSelectionView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoTrackSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoTrackSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching is done separately below. With attachToParent
    // true and a null parent, that step throws NullPointerException.
    View root = inflater.inflate(R.layout.exo_track_selection_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoTrackSelectionDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // On a failed lookup, control breaks here with id still set, so the message below names the
    // missing view.
    missingId: {
      id = R.id.exo_track_selection_view;
      TrackSelectionView exoTrackSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (exoTrackSelectionView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ScrollView.
      return new ExoTrackSelectionDialogBinding((ScrollView) rootView, exoTrackSelectionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
