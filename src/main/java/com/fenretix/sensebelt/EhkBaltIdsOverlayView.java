package com.fenretix.sensebelt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Mask laid over the camera preview, with the target restrict area (a circle or a rounded rect in the
 * middle of the view) left open. The mask's own corners may be rounded. The capture screen colours the
 * mask as the SDK prompts and maps the open area into each frame.
 */
public class EhkBaltIdsOverlayView extends View {

    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_RECT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float[] maskCorners = new float[8];
    private final int shape;
    private final float circleRadius;
    private final float rectWidth;
    private final float rectHeight;
    private final float rectRoundRadius;
    private int maskColor;

    public EhkBaltIdsOverlayView(Context context) {
        this(context, null);
    }

    public EhkBaltIdsOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EhkBaltIdsOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EhkBaltIdsOverlayView, defStyleAttr, 0);
        maskColor = a.getColor(R.styleable.EhkBaltIdsOverlayView_mask_color, Color.WHITE);
        float topLeft = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_mask_corner_top_left, 0);
        float topRight = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_mask_corner_top_right, 0);
        float bottomRight = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_mask_corner_bottom_right, 0);
        float bottomLeft = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_mask_corner_bottom_left, 0);
        float[] radii = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        System.arraycopy(radii, 0, maskCorners, 0, radii.length);
        shape = a.getInt(R.styleable.EhkBaltIdsOverlayView_target_restrict_area_shape, SHAPE_CIRCLE);
        circleRadius = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_restrict_circle_radius, 0);
        rectWidth = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_restrict_rect_width, 0);
        rectHeight = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_restrict_rect_height, 0);
        rectRoundRadius = a.getDimension(R.styleable.EhkBaltIdsOverlayView_target_restrict_rect_round_radius, 0);
        a.recycle();
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    /**
     * The open area in this view's coordinates, as a new rect the caller may change. Unset sizes take
     * a circle of a third of the view's smaller side, or a rect of two thirds of each side.
     */
    @NonNull
    public RectF getTargetRestrictArea() {
        final float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (shape == SHAPE_RECT) {
            final float w = rectWidth > 0 ? rectWidth : getWidth() * 2f / 3f;
            final float h = rectHeight > 0 ? rectHeight : getHeight() * 2f / 3f;
            return new RectF(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        }
        final float r = circleRadius > 0 ? circleRadius : Math.min(getWidth(), getHeight()) / 3f;
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final RectF area = getTargetRestrictArea();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), maskCorners, Path.Direction.CW);
        if (shape == SHAPE_RECT) {
            path.addRoundRect(area, rectRoundRadius, rectRoundRadius, Path.Direction.CW);
        } else {
            path.addOval(area, Path.Direction.CW);
        }
        paint.setColor(maskColor);
        canvas.drawPath(path, paint);
    }
}
