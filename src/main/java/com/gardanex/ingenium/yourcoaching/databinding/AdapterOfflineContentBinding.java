/*
 * Holds typed references to the views of the adapter_offline_content layout, whose root is a
 * LinearLayout. These are a CardView, an image, four text views, and objectLayout, which is the
 * root itself. inflate creates the layout, optionally adds it to a parent, then calls bind. bind
 * finds each child by id and throws NullPointerException naming the first missing one.
 */
package com.gardanex.ingenium.yourcoaching.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gardanex.ingenium.yourcoaching.R;

public final class AdapterOfflineContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvImg;

  @NonNull
  public final AppCompatImageView ivFile;

  /**
   * Refers to the same LinearLayout object that getRoot returns.
   */
  @NonNull
  public final LinearLayout objectLayout;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvDuration;

  @NonNull
  public final AppCompatTextView tvFileName;

  @NonNull
  public final AppCompatTextView tvStatus;

  /**
   * Private, so instances are built only by bind, after every required view is found.
   */
  private AdapterOfflineContentBinding(@NonNull LinearLayout rootView, @NonNull CardView cvImg,
      @NonNull AppCompatImageView ivFile, @NonNull LinearLayout objectLayout,
      @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvDuration,
      @NonNull AppCompatTextView tvFileName, @NonNull AppCompatTextView tvStatus) {
    this.rootView = rootView;
    this.cvImg = cvImg;
    this.ivFile = ivFile;
    this.objectLayout = objectLayout;
    this.tvDescription = tvDescription;
    this.tvDuration = tvDuration;
    this.tvFileName = tvFileName;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterOfflineContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterOfflineContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachToRoot is false so that bind receives the item
    // root. Attaching follows if asked. With attachToParent true and a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.adapter_offline_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterOfflineContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each id is assigned before its lookup, so a break leaves id naming the view that could not
    // be found.
    missingId: {
      id = R.id.cvImg;
      CardView cvImg = ViewBindings.findChildViewById(rootView, id);
      if (cvImg == null) {
        break missingId;
      }

      id = R.id.iv_file;
      AppCompatImageView ivFile = ViewBindings.findChildViewById(rootView, id);
      if (ivFile == null) {
        break missingId;
      }

      // The root is used directly here instead of being looked up. ViewBindings.findChildViewById
      // searches only the root's children, not the root itself. This cast runs before the
      // remaining lookups, so a root that is not a LinearLayout throws ClassCastException even if
      // a later view is missing.
      LinearLayout objectLayout = (LinearLayout) rootView;

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      AppCompatTextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      AppCompatTextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new AdapterOfflineContentBinding((LinearLayout) rootView, cvImg, ivFile, objectLayout,
          tvDescription, tvDuration, tvFileName, tvStatus);
    }
    // getResourceName turns the missing numeric id into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
