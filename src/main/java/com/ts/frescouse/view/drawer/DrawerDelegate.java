/*
 * A drawable icon that morphs with progress from three horizontal lines at 0 to an arrow at 1,
 * drawn with a white 2 dp stroke in a 24 dp square; a toggle drives progress and subclasses choose
 * the turning direction.
 */
package com.ts.frescouse.view.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 抽屉图标：progress为0时是三条横线(Home图标)，为1时是返回箭头
 */
public abstract class DrawerDelegate extends Drawable {

    private final Resources resources;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float progress;

    public DrawerDelegate(Context context) {
        resources = context.getResources();
        // 24 dp rounded to pixels, e.g. 48 at density 2, which makes the stroke below 4 px.
        size = Math.round(24 * resources.getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12f);
        paint.setColor(0xffffffff);
    }

    public abstract boolean isLayoutRtl();

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * @param colorRes 颜色资源id
     */
    public void setColor(int colorRes) {
        // Takes a colour resource id, not a colour value.
        paint.setColor(resources.getColor(colorRes));
        invalidateSelf();
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = bounds.width() / 3f;
        float gap = bounds.height() / 4f;
        canvas.save();
        // The whole icon turns up to half a turn; RTL turns the other way, so both end in the same
        // pose at 1.
        canvas.rotate((isLayoutRtl() ? -180 : 180) * progress, cx, cy);
        // 上下两条线的左端收向中线右端，组成箭头
        float tipX = cx + half;
        float endX = cx - half + progress * half;
        // Worked for 48×48 bounds: cx = cy = 24, half = 16, gap = 12; at 0 the lines are
        // horizontal at y 12, 24 and 36, and at 1 the outer lines run from (24,18) and (24,30) to
        // (32,24) before the half turn.
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        canvas.drawLine(endX, cy - gap + progress * gap / 2, tipX - progress * half / 2, cy - gap * (1 - progress), paint);
        canvas.drawLine(endX, cy + gap - progress * gap / 2, tipX - progress * half / 2, cy + gap * (1 - progress), paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
