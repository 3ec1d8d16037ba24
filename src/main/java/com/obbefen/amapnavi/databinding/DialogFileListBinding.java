/*
 * Gives typed access to the dialog_file_list layout, whose root is a LinearLayout: inflate builds
 * the tree, and bind finds the close TextView, the file ListView, the ProgressBar and two more
 * TextViews, then wraps them all. Any absent view ends the search and bind throws, so callers
 * never receive a binding with a null field.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class DialogFileListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a TextView; bind casts whatever view carries btn_close to that type.
   */
  @NonNull
  public final TextView btnClose;

  @NonNull
  public final ListView lvFiles;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Called only from bind after all five lookups returned views.
   */
  private DialogFileListBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose,
      @NonNull ListView lvFiles, @NonNull ProgressBar pbLoading, @NonNull TextView tvDialogTitle,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.lvFiles = lvFiles;
    this.pbLoading = pbLoading;
    this.tvDialogTitle = tvDialogTitle;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for its layout params but not attached; addView below attaches it only
    // on request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_file_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.btn_close;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // If lv_files is missing, btn_close was found, id now holds lv_files at the break, and
      // pb_loading, tv_dialog_title and tv_empty are never looked up.
      id = R.id.lv_files;
      ListView lvFiles = ViewBindings.findChildViewById(rootView, id);
      if (lvFiles == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Unlike the FrameLayout-rooted bindings, this cast needs the layout root to be a
      // LinearLayout, otherwise ClassCastException.
      return new DialogFileListBinding((LinearLayout) rootView, btnClose, lvFiles, pbLoading,
          tvDialogTitle, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
