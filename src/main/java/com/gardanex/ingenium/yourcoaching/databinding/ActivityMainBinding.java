/*
 * Holds typed references to the fifteen child views of the activity_main layout and to its
 * RelativeLayout root. The views are a WebView, a retry button, two cards with their images, texts
 * and layouts, an offline LinearLayout and an error text. Both inflate overloads inflate the
 * layout and pass the result to bind. bind resolves each id in a fixed order and stops at the
 * first one missing. An instance exists only once all fifteen views are found.
 */
package com.gardanex.ingenium.yourcoaching.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gardanex.ingenium.yourcoaching.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView activityMainWebview;

  @NonNull
  public final AppCompatButton buttonRetry;

  @NonNull
  public final CardView cvCourse;

  @NonNull
  public final CardView cvLibrary;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView ivCourse;

  @NonNull
  public final ImageView ivLibrary;

  @NonNull
  public final LinearLayout llFeatureCourse;

  @NonNull
  public final LinearLayout llFeatureLibrary;

  @NonNull
  public final LinearLayout llOffline;

  @NonNull
  public final TextView tvCourseName;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvFeatureDescription;

  @NonNull
  public final TextView tvLibraryDescription;

  @NonNull
  public final TextView tvLibraryName;

  /**
   * Private, so instances come only from bind, after every lookup has returned a view.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull WebView activityMainWebview, @NonNull AppCompatButton buttonRetry,
      @NonNull CardView cvCourse, @NonNull CardView cvLibrary, @NonNull ImageView imageView1,
      @NonNull ImageView ivCourse, @NonNull ImageView ivLibrary,
      @NonNull LinearLayout llFeatureCourse, @NonNull LinearLayout llFeatureLibrary,
      @NonNull LinearLayout llOffline, @NonNull TextView tvCourseName,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvFeatureDescription,
      @NonNull TextView tvLibraryDescription, @NonNull TextView tvLibraryName) {
    this.rootView = rootView;
    this.activityMainWebview = activityMainWebview;
    this.buttonRetry = buttonRetry;
    this.cvCourse = cvCourse;
    this.cvLibrary = cvLibrary;
    this.imageView1 = imageView1;
    this.ivCourse = ivCourse;
    this.ivLibrary = ivLibrary;
    this.llFeatureCourse = llFeatureCourse;
    this.llFeatureLibrary = llFeatureLibrary;
    this.llOffline = llOffline;
    this.tvCourseName = tvCourseName;
    this.tvErrorMessage = tvErrorMessage;
    this.tvFeatureDescription = tvFeatureDescription;
    this.tvLibraryDescription = tvLibraryDescription;
    this.tvLibraryName = tvLibraryName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root gets no layout params
    // from a parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching is wanted, so inflate always returns the
    // layout's own root rather than the parent. The addView below does the attaching. With
    // attachToParent true and parent null, that call throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labelled block lets every failed lookup jump to one shared error path. Before each
    // lookup, id is set to that view's id, so the error message names the exact view that was
    // missing.
    missingId: {
      // Lookups run in this order and stop at the first null. For example, if tv_course_name is
      // absent but every earlier view exists, id is left as R.id.tv_course_name. The exception
      // then names it, and the four views after it are never checked.
      id = R.id.activity_main_webview;
      WebView activityMainWebview = ViewBindings.findChildViewById(rootView, id);
      if (activityMainWebview == null) {
        break missingId;
      }

      id = R.id.button_retry;
      AppCompatButton buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.cv_course;
      CardView cvCourse = ViewBindings.findChildViewById(rootView, id);
      if (cvCourse == null) {
        break missingId;
      }

      id = R.id.cv_library;
      CardView cvLibrary = ViewBindings.findChildViewById(rootView, id);
      if (cvLibrary == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.iv_course;
      ImageView ivCourse = ViewBindings.findChildViewById(rootView, id);
      if (ivCourse == null) {
        break missingId;
      }

      id = R.id.iv_library;
      ImageView ivLibrary = ViewBindings.findChildViewById(rootView, id);
      if (ivLibrary == null) {
        break missingId;
      }

      id = R.id.ll_feature_course;
      LinearLayout llFeatureCourse = ViewBindings.findChildViewById(rootView, id);
      if (llFeatureCourse == null) {
        break missingId;
      }

      id = R.id.ll_feature_library;
      LinearLayout llFeatureLibrary = ViewBindings.findChildViewById(rootView, id);
      if (llFeatureLibrary == null) {
        break missingId;
      }

      id = R.id.ll_offline;
      LinearLayout llOffline = ViewBindings.findChildViewById(rootView, id);
      if (llOffline == null) {
        break missingId;
      }

      id = R.id.tv_course_name;
      TextView tvCourseName = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseName == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_feature_description;
      TextView tvFeatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureDescription == null) {
        break missingId;
      }

      id = R.id.tv_library_description;
      TextView tvLibraryDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvLibraryDescription == null) {
        break missingId;
      }

      id = R.id.tv_library_name;
      TextView tvLibraryName = ViewBindings.findChildViewById(rootView, id);
      if (tvLibraryName == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view. The cast throws ClassCastException if
      // the root passed to bind is not a RelativeLayout.
      return new ActivityMainBinding((RelativeLayout) rootView, activityMainWebview, buttonRetry,
          cvCourse, cvLibrary, imageView1, ivCourse, ivLibrary, llFeatureCourse, llFeatureLibrary,
          llOffline, tvCourseName, tvErrorMessage, tvFeatureDescription, tvLibraryDescription,
          tvLibraryName);
    }
    // getResourceName gives the full resource name of the missing id, which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
