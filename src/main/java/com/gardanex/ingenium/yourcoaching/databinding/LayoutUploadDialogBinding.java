/*
 * Wraps the upload dialog layout in an object that holds its LinearLayout root plus a close
 * button, an inner LinearLayout llMain and an upload text view, all required. inflate hands the
 * inflated view to bind. bind searches for the three ids in order and either builds the object or
 * throws, naming the first id not found.
 */
package com.gardanex.ingenium.yourcoaching.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gardanex.ingenium.yourcoaching.R;

public final class LayoutUploadDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnClose;

  /**
   * llMain is a separate child found by id, not the root; getRoot returns the outer LinearLayout.
   */
  @NonNull
  public final LinearLayout llMain;

  @NonNull
  public final AppCompatTextView tvUpload;

  private LayoutUploadDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnClose, @NonNull LinearLayout llMain,
      @NonNull AppCompatTextView tvUpload) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.llMain = llMain;
    this.tvUpload = tvUpload;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUploadDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUploadDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root view rather than the
    // parent, which bind needs. The optional attach is done afterwards by addView.
    View root = inflater.inflate(R.layout.layout_upload_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUploadDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btnClose;
      AppCompatButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.llMain;
      LinearLayout llMain = ViewBindings.findChildViewById(rootView, id);
      if (llMain == null) {
        break missingId;
      }

      id = R.id.tvUpload;
      AppCompatTextView tvUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvUpload == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is another type throws
      // ClassCastException here.
      return new LayoutUploadDialogBinding((LinearLayout) rootView, btnClose, llMain, tvUpload);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
