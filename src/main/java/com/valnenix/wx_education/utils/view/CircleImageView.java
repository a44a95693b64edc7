/*
 * onDraw lets ImageView draw its content onto an offscreen bitmap, then fills a circle on the real
 * canvas with a paint whose shader samples that bitmap, so only the inscribed circle shows.
 */
package com.valnenix.wx_education.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把ImageView画出的图经BitmapShader画成圆
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 离屏位图只在尺寸变化时重建
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, and createBitmap rejects a zero size.
        if (getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // 任何Drawable(含Glide的)都先画到位图上，再按圆形画出
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            // The shader is tied to one bitmap object, so it is rebuilt together with that bitmap.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        super.onDraw(bitmapCanvas);
        // The radius is half the shorter side: a 200×120 view gets a circle of radius 60 centered
        // at (100, 60).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
