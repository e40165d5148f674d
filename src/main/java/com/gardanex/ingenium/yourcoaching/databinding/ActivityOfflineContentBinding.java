/*
 * Holds typed references to the twelve child views of the activity_offline_content layout and to
 * its RelativeLayout root. The layout holds a search bar, a toolbar, a title bar, a notice area, a
 * RecyclerView and an empty-content text. inflate creates the view tree and hands it to bind. bind
 * checks each required id in turn and throws on the first one it cannot find. As a result, every
 * public field of a returned instance refers to a real view.
 */
package com.gardanex.ingenium.yourcoaching.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gardanex.ingenium.yourcoaching.R;

public final class ActivityOfflineContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final ImageView ivCloseSearch;

  @NonNull
  public final ImageButton ivSearch;

  @NonNull
  public final LinearLayout llSearchBar;

  @NonNull
  public final LinearLayout llToolBar;

  @NonNull
  public final RelativeLayout rlNotice;

  @NonNull
  public final RelativeLayout rlTitleBar;

  @NonNull
  public final RecyclerView rvOfflineContent;

  @NonNull
  public final ImageView search;

  @NonNull
  public final TextView tvNoContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only caller, and it calls this only after all twelve lookups succeed.
   */
  private ActivityOfflineContentBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etSearch, @NonNull ImageButton ivBack, @NonNull ImageView ivCloseSearch,
      @NonNull ImageButton ivSearch, @NonNull LinearLayout llSearchBar,
      @NonNull LinearLayout llToolBar, @NonNull RelativeLayout rlNotice,
      @NonNull RelativeLayout rlTitleBar, @NonNull RecyclerView rvOfflineContent,
      @NonNull ImageView search, @NonNull TextView tvNoContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivBack = ivBack;
    this.ivCloseSearch = ivCloseSearch;
    this.ivSearch = ivSearch;
    this.llSearchBar = llSearchBar;
    this.llToolBar = llToolBar;
    this.rlNotice = rlNotice;
    this.rlTitleBar = rlTitleBar;
    this.rvOfflineContent = rvOfflineContent;
    this.search = search;
    this.tvNoContent = tvNoContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfflineContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent is used for layout params and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfflineContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root, which bind needs.
    // Attaching is done separately below. A true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_offline_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfflineContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If any lookup returns null, control breaks out with id still holding that view's id.
    // Otherwise the block returns and the throw below is skipped.
    missingId: {
      // The order of these checks decides which missing view is reported. For example, if both
      // rl_notice and tv_title were absent, only rl_notice would be named, because it is checked
      // first.
      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_close_search;
      ImageView ivCloseSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseSearch == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageButton ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_search_bar;
      LinearLayout llSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (llSearchBar == null) {
        break missingId;
      }

      id = R.id.ll_tool_bar;
      LinearLayout llToolBar = ViewBindings.findChildViewById(rootView, id);
      if (llToolBar == null) {
        break missingId;
      }

      id = R.id.rl_notice;
      RelativeLayout rlNotice = ViewBindings.findChildViewById(rootView, id);
      if (rlNotice == null) {
        break missingId;
      }

      id = R.id.rl_title_bar;
      RelativeLayout rlTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (rlTitleBar == null) {
        break missingId;
      }

      id = R.id.rv_offline_content;
      RecyclerView rvOfflineContent = ViewBindings.findChildViewById(rootView, id);
      if (rvOfflineContent == null) {
        break missingId;
      }

      id = R.id.search;
      ImageView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.tv_no_content;
      TextView tvNoContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNoContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a view whose class is not
      // RelativeLayout.
      return new ActivityOfflineContentBinding((RelativeLayout) rootView, etSearch, ivBack,
          ivCloseSearch, ivSearch, llSearchBar, llToolBar, rlNotice, rlTitleBar, rvOfflineContent,
          search, tvNoContent, tvTitle);
    }
    // Converts the numeric id into its resource name, so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
