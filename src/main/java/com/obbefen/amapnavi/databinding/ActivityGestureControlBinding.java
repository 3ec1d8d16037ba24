/*
 * Gives typed access to the views of the activity_gesture_control layout, so callers avoid
 * repeated findViewById lookups. Callers get an instance from inflate, which builds the layout and
 * passes its root to bind, or by calling bind on a tree they already hold. The private constructor
 * is reached only from bind. bind resolves all twelve child ids before constructing, so an
 * instance either has every field set or is never created; in the second case a
 * NullPointerException names the first missing id. getRoot returns the FrameLayout at the top of
 * the layout.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.gesture.HandOverlayView;

public final class ActivityGestureControlBinding implements ViewBinding {
  /**
   * Private so callers reach the root only through getRoot, whose FrameLayout return type narrows
   * the View declared by ViewBinding.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final LinearLayout carouselContainer;

  /**
   * Typed as the app's HandOverlayView, so the layout must declare that class or a subclass under
   * hand_overlay; any other view there makes bind fail with ClassCastException.
   */
  @NonNull
  public final HandOverlayView handOverlay;

  @NonNull
  public final LinearLayout handPanel;

  @NonNull
  public final HorizontalScrollView hsvCarousel;

  @NonNull
  public final LinearLayout llCarousel;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView tvCarouselIndex;

  @NonNull
  public final TextView tvCarouselTitle;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvHandLabel;

  @NonNull
  public final TextView tvHandStatus;

  /**
   * Called only from bind once every lookup has returned a view, which is what allows each field
   * to be marked non-null.
   */
  private ActivityGestureControlBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull LinearLayout carouselContainer, @NonNull HandOverlayView handOverlay,
      @NonNull LinearLayout handPanel, @NonNull HorizontalScrollView hsvCarousel,
      @NonNull LinearLayout llCarousel, @NonNull PreviewView previewView,
      @NonNull TextView tvCarouselIndex, @NonNull TextView tvCarouselTitle,
      @NonNull TextView tvCountdown, @NonNull TextView tvHandLabel,
      @NonNull TextView tvHandStatus) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.carouselContainer = carouselContainer;
    this.handOverlay = handOverlay;
    this.handPanel = handPanel;
    this.hsvCarousel = hsvCarousel;
    this.llCarousel = llCarousel;
    this.previewView = previewView;
    this.tvCarouselIndex = tvCarouselIndex;
    this.tvCarouselTitle = tvCarouselTitle;
    this.tvCountdown = tvCountdown;
    this.tvHandLabel = tvHandLabel;
    this.tvHandStatus = tvHandStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGestureControlBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no layout params from a container; with
    // attachToParent false that null is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestureControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so parent only supplies layout params and
    // inflate returns the layout's own root rather than parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_gesture_control, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestureControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor and landing on the
    // single error path below with id still holding the id that failed.
    missingId: {
      id = R.id.btn_close;
      // The lookup is generic in its return type, so a view found under this id but of another
      // class throws ClassCastException on assignment rather than yielding null.
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.carousel_container;
      LinearLayout carouselContainer = ViewBindings.findChildViewById(rootView, id);
      if (carouselContainer == null) {
        break missingId;
      }

      id = R.id.hand_overlay;
      HandOverlayView handOverlay = ViewBindings.findChildViewById(rootView, id);
      if (handOverlay == null) {
        break missingId;
      }

      id = R.id.hand_panel;
      LinearLayout handPanel = ViewBindings.findChildViewById(rootView, id);
      if (handPanel == null) {
        break missingId;
      }

      id = R.id.hsv_carousel;
      HorizontalScrollView hsvCarousel = ViewBindings.findChildViewById(rootView, id);
      if (hsvCarousel == null) {
        break missingId;
      }

      id = R.id.ll_carousel;
      LinearLayout llCarousel = ViewBindings.findChildViewById(rootView, id);
      if (llCarousel == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.tv_carousel_index;
      TextView tvCarouselIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvCarouselIndex == null) {
        break missingId;
      }

      id = R.id.tv_carousel_title;
      TextView tvCarouselTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCarouselTitle == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tv_hand_label;
      TextView tvHandLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHandLabel == null) {
        break missingId;
      }

      id = R.id.tv_hand_status;
      TextView tvHandStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvHandStatus == null) {
        break missingId;
      }

      // The cast assumes the view passed to bind is a FrameLayout; any other root type throws
      // ClassCastException here, after all twelve lookups have passed.
      return new ActivityGestureControlBinding((FrameLayout) rootView, btnClose, carouselContainer,
          handOverlay, handPanel, hsvCarousel, llCarousel, previewView, tvCarouselIndex,
          tvCarouselTitle, tvCountdown, tvHandLabel, tvHandStatus);
    }
    // getResourceName returns the package:type/entry form. For example, a missing btn_close
    // reports "com.obbefen.amapnavi:id/btn_close".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
