/*
 * Shows the turn arrow for the navigation icon type given to setIconType, using the type as an
 * index into a fixed table of drawables and clearing the image when the table has none.
 */
package com.obbefen.amapnavi.activity.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbefen.amapnavi.R;

/**
 * 转向提示图标：按高德图标类型显示对应的转向图片
 */
public class NextTurnTipView extends ImageView {

    // 下标为高德图标类型，0 表示没有对应图片
    private static final int[] TURN_ICONS = {
            0, 0,
            R.drawable.amap_navi_lbs_sou2, R.drawable.amap_navi_lbs_sou3,
            R.drawable.amap_navi_lbs_sou4, R.drawable.amap_navi_lbs_sou5,
            R.drawable.amap_navi_lbs_sou6, R.drawable.amap_navi_lbs_sou7,
            R.drawable.amap_navi_lbs_sou8, R.drawable.amap_navi_lbs_sou9,
            R.drawable.amap_navi_lbs_sou10, R.drawable.amap_navi_lbs_sou11,
            R.drawable.amap_navi_lbs_sou12, R.drawable.amap_navi_lbs_sou13,
            R.drawable.amap_navi_lbs_sou14, R.drawable.amap_navi_lbs_sou15,
            R.drawable.amap_navi_lbs_sou16, R.drawable.amap_navi_lbs_sou17,
            R.drawable.amap_navi_lbs_sou18, 0,
            R.drawable.amap_navi_lbs_sou20
    };

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置高德转向图标类型，没有对应图片的类型不显示图标
     */
    public void setIconType(int iconType) {
        // Types outside 0..20, or with a 0 entry, show nothing: type 20 shows sou20, while type 19
        // and type 21 both clear the image.
        if (iconType >= 0 && iconType < TURN_ICONS.length && TURN_ICONS[iconType] != 0) {
            setImageResource(TURN_ICONS[iconType]);
        } else {
            setImageDrawable(null);
        }
    }
}
