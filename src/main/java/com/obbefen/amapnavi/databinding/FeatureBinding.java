/*
 * Holds typed references to the two TextView children, icon and title, of a feature view tree
 * whose root is a LinearLayout. bind returns an instance only when both IDs are found.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class FeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * icon is a TextView, so its content is set through TextView methods rather than through an
   * ImageView.
   */
  @NonNull
  public final TextView icon;

  @NonNull
  public final TextView title;

  private FeatureBinding(@NonNull LinearLayout rootView, @NonNull TextView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so bind receives the layout root. Attaching happens below only when
    // requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.icon;
      TextView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FeatureBinding((LinearLayout) rootView, icon, title);
    }
    // Reports icon if both views are missing, since it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
