/*
 * Wraps the language item layout in an object that holds a RelativeLayout root, a tick ImageView,
 * a RelativeLayout llLanguage and a language name TextView. The root is exposed twice, through
 * getRoot and as rlMain, because rlMain is not searched for but taken from the root itself. bind
 * looks up the other three ids in order and throws, naming the first one absent.
 */
package com.gardanex.ingenium.yourcoaching.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gardanex.ingenium.yourcoaching.R;

public final class TextViewLanguageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivTick;

  @NonNull
  public final RelativeLayout llLanguage;

  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final TextView tvLanguageName;

  private TextViewLanguageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivTick,
      @NonNull RelativeLayout llLanguage, @NonNull RelativeLayout rlMain,
      @NonNull TextView tvLanguageName) {
    this.rootView = rootView;
    this.ivTick = ivTick;
    this.llLanguage = llLanguage;
    this.rlMain = rlMain;
    this.tvLanguageName = tvLanguageName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextViewLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextViewLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's root instead of the parent; the optional
    // attach is done separately below.
    View root = inflater.inflate(R.layout.text_view_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextViewLanguageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // id is set before each lookup so that after a break it names the failed view. For example, a
    // layout lacking only tv_language_name gets past iv_tick and ll_language and reports
    // tv_language_name.
    missingId: {
      id = R.id.iv_tick;
      ImageView ivTick = ViewBindings.findChildViewById(rootView, id);
      if (ivTick == null) {
        break missingId;
      }

      id = R.id.ll_language;
      RelativeLayout llLanguage = ViewBindings.findChildViewById(rootView, id);
      if (llLanguage == null) {
        break missingId;
      }

      // rlMain is the root view itself, cast, so no lookup runs and id does not change. The same
      // object is passed below as both rootView and rlMain.
      RelativeLayout rlMain = (RelativeLayout) rootView;

      id = R.id.tv_language_name;
      TextView tvLanguageName = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageName == null) {
        break missingId;
      }

      return new TextViewLanguageBinding((RelativeLayout) rootView, ivTick, llLanguage, rlMain,
          tvLanguageName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
