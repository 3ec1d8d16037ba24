/*
 * Draws detected hands over the view. setHands replaces the list and requests a redraw, and onDraw
 * scales each hand's normalised landmarks by the current width and height before drawing the
 * skeleton lines, a dot per landmark and the gesture label.
 */
package com.obbefen.amapnavi.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手部骨骼叠加层 - 把归一化坐标的21个关键点缩放到视图大小，绘制关键点、骨骼连线和手势标签
 */
public class HandOverlayView extends View {
    // MediaPipe 手部模型的骨骼连线（0为手腕，4/8/12/16/20为指尖）
    private static final int[][] CONNECTIONS = {
        {0, 1}, {1, 2}, {2, 3}, {3, 4},
        {0, 5}, {5, 6}, {6, 7}, {7, 8},
        {5, 9}, {9, 10}, {10, 11}, {11, 12},
        {9, 13}, {13, 14}, {14, 15}, {15, 16},
        {13, 17}, {0, 17}, {17, 18}, {18, 19}, {19, 20}
    };

    /**
     * 一只手的数据：归一化关键点、左右手、手势标签
     */
    public static class HandData {
        public final List<PointF> points;
        public final boolean isLeftHand;
        public final String gesture;

        public HandData(List<PointF> points, boolean isLeftHand, String gesture) {
            this.points = points;
            this.isLeftHand = isLeftHand;
            this.gesture = gesture;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Replaced as a whole by setHands; it starts empty, so onDraw draws nothing before the first
     * update.
     */
    private List<HandData> hands = new ArrayList<>();

    public HandOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and multiplied by density, so a 3 dp stroke at density 2 becomes 6
        // pixels.
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(3 * density);
        paint.setTextSize(16 * density);
    }

    /**
     * 更新手部数据并重绘
     */
    public void setHands(List<HandData> hands) {
        this.hands = hands;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (HandData hand : hands) {
            // 左手绿色，右手青色
            paint.setColor(hand.isLeftHand ? 0xFF00FF00 : 0xFF00FFFF);
            List<PointF> p = hand.points;
            // Each hand needs at least 21 points because the connections index up to 20; a point
            // at x 0.5 in a 1080-pixel-wide view lands at 540.
            for (int[] c : CONNECTIONS) {
                canvas.drawLine(p.get(c[0]).x * w, p.get(c[0]).y * h,
                        p.get(c[1]).x * w, p.get(c[1]).y * h, paint);
            }
            for (PointF point : p) {
                canvas.drawCircle(point.x * w, point.y * h, 4 * density, paint);
            }
            // 手势标签画在手腕下方
            canvas.drawText(hand.gesture, p.get(0).x * w, p.get(0).y * h + 24 * density, paint);
        }
    }
}
