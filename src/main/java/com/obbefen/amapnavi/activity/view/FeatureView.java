/*
 * A FrameLayout that inflates the feature layout into itself and sets its title text from a string
 * resource id. One overload also puts an icon into the icon view for two particular title ids.
 */
package com.obbefen.amapnavi.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbefen.amapnavi.R;

public final class FeatureView extends FrameLayout {

  public FeatureView(Context context) {
    super(context);
    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing this as the root attaches the inflated views as children, so the findViewById calls
    // in both setters find the title and icon views.
    li.inflate(R.layout.feature, this);
    
  }

  synchronized public void setTitleId(int titleId) {
    TextView tv = findViewById(R.id.title);
    tv.setText(titleId);
  }
  synchronized public void setTitleId(int titleId, boolean showicon) {
      Resources res = getResources();
      String titleStr = res.getString(titleId);

      TextView tv = findViewById(R.id.title);
      tv.setText(titleStr);

      TextView tvIcon = findViewById(R.id.icon);

      // Match icon with title string resource
      if (titleId == R.string.navi_type_hud_title) {
          tvIcon.setText("🖥️");
      } else if (titleId == R.string.navi_custom_road_distance_nexttip) {
          tvIcon.setText("🗺️");
      }
  }

}
