/*
 * Draws a green outlined rectangle with corner strokes over a region given in the view's own pixel
 * coordinates, 0,0 with size 1920 by 720 until told otherwise. The setters store the region or the
 * visibility flag and call invalidate, so the next onDraw repaints from the current fields. All
 * three constructors run init, so the paint is set up however the view is created.
 */
package com.obbefen.amapnavi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 采集画面标记视图
 * 用于绘制采集区域框
 */
public class CaptureFrameView extends View {

    private Paint paint;
    private int frameX = 0;
    private int frameY = 0;
    private int frameWidth = 1920;
    private int frameHeight = 720;
    private boolean showFrame = true;

    public CaptureFrameView(Context context) {
        super(context);
        init();
    }

    public CaptureFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaptureFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stroke width 6 here also sets the inset used in onDraw.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setAntiAlias(true);
    }

    /**
     * 设置采集区域
     */
    public void setFrameRegion(int x, int y, int width, int height) {
        // Width and height are not checked; values below the stroke width make right fall left of
        // left.
        this.frameX = x;
        this.frameY = y;
        this.frameWidth = width;
        this.frameHeight = height;
        invalidate();
    }

    /**
     * 设置是否显示采集区域框
     */
    public void setShowFrame(boolean show) {
        this.showFrame = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When hidden, only the base view drawing runs.
        if (!showFrame) {
            return;
        }

        // 计算框的实际位置（考虑描边宽度的一半）
        float strokeOffset = paint.getStrokeWidth() / 2;
        float left = frameX + strokeOffset;
        float top = frameY + strokeOffset;
        float right = frameX + frameWidth - strokeOffset;
        float bottom = frameY + frameHeight - strokeOffset;

        // 绘制外框
        canvas.drawRect(left, top, right, bottom, paint);

        // 绘制四角标记（更醒目）
        int cornerLength = 50;

        // 左上角
        canvas.drawLine(left, top, left + cornerLength, top, paint);
        canvas.drawLine(left, top, left, top + cornerLength, paint);

        // 右上角
        canvas.drawLine(right - cornerLength, top, right, top, paint);
        canvas.drawLine(right, top, right, top + cornerLength, paint);

        // 左下角
        canvas.drawLine(left, bottom - cornerLength, left, bottom, paint);
        canvas.drawLine(left, bottom, left + cornerLength, bottom, paint);

        // 右下角
        canvas.drawLine(right, bottom - cornerLength, right, bottom, paint);
        canvas.drawLine(right - cornerLength, bottom, right, bottom, paint);
    }
}
