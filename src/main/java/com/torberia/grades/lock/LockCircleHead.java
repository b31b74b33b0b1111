/*
 * ImageView that draws its image cropped to a circle, with a ring border around it. Every image
 * setter and every size change turns the image into a Bitmap and calls updateShader. updateShader
 * builds a BitmapShader, computes both radii from the view size and border width, and calls
 * updateMatrix, which scales and centres the bitmap in innerRect. onDraw only paints the two
 * circles with the prepared paints. The scale type is fixed to CENTER_CROP.
 */
package com.torberia.grades.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torberia.bus.main.R;

public class LockCircleHead extends ImageView {
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    /**
     * Passed to Paint.setAlpha, which takes 0 to 255.
     */
    private static final int DEFAULT_ALPHA = 1;


    /**
     * innerRect is the area the image fills, inset by borderWidth on every side; outerRect covers
     * the whole view.
     */
    private final RectF innerRect = new RectF();
    private final RectF outerRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();


    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * borderRadius places the stroke centre half a border width inside the edge; fillRadius is the
     * largest circle that fits in innerRect.
     */
    private float borderRadius;
    private float fillRadius;

    /**
     * ImageView's constructor can call the image setters before this class's fields are
     * initialised. setupDone stays false during that time, and pendingUpdate records such calls so
     * this constructor runs updateShader afterwards.
     */
    private boolean setupDone;
    private boolean pendingUpdate;

    public LockCircleHead(Context context) {
        this(context, null);
    }

    public LockCircleHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockCircleHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(SCALE_TYPE);
        // The styled attributes are obtained and recycled without reading any value, so the border
        // keeps its default color and width.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockCircleHead, defStyle, 0);
        a.recycle();
        setupDone = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }


    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other type is rejected, because updateMatrix always does its own centre-crop.
        if(scaleType != SCALE_TYPE){
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is painted. super.onDraw is never called, so only the two
        // circles appear.
        if (getDrawable() == null) {
            return;
        }
        // The centre comes from integer division; a width of 101 gives 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, fillRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and the matrix depend on the view size, so they are rebuilt whenever the size
        // changes.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * A BitmapDrawable's own bitmap is reused. A ColorDrawable becomes a 1x1 bitmap that the CLAMP
     * shader stretches over the circle, and other drawables are drawn at their intrinsic size. The
     * result is null for a null drawable or when memory runs out, and then updateShader keeps the
     * previous shader.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        // Calls made during the super constructor are deferred until setupDone is set.
        if (!setupDone) {
            pendingUpdate = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        // CLAMP repeats the bitmap's edge pixels past its bounds.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setAlpha(DEFAULT_ALPHA);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        outerRect.set(0, 0, getWidth(), getHeight());
        // borderWidth is subtracted before halving so the whole stroke stays inside the view. For
        // example, a 100x80 view with a border of 4 gives min(38, 48) = 38.
        borderRadius = Math.min((outerRect.height() - borderWidth) / 2, (outerRect.width() - borderWidth) / 2);

        innerRect.set(borderWidth, borderWidth, outerRect.width() - borderWidth, outerRect.height() - borderWidth);
        // For the same view innerRect is 92x72, so fillRadius is 36.
        fillRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Cross-multiplied aspect comparison. A bitmap that is relatively wider than innerRect is
        // scaled to its height and the extra width is split on both sides; otherwise it is scaled
        // to its width. Example: a 200x100 bitmap in 92x72 gives 200*72 > 92*100, so scale is
        // 0.72, the scaled width is 144 and dx is -26.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / (float) bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = innerRect.width() / (float) bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Each offset is rounded by adding 0.5 and casting to int, which truncates toward zero, so
        // -26 becomes -25. It is then shifted by borderWidth into innerRect.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }
}
