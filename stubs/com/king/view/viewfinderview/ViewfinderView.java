package com.king.view.viewfinderview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for viewfinderview's {@code com.king.view.viewfinderview.ViewfinderView} (library not served):
 * draws the result points (the point bitmap centred on each, or a dot) and reports a tap on one of them
 * by its index.
 */
public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Point> resultPoints = new ArrayList<>();
    private Bitmap pointBitmap;
    private OnItemClickListener onItemClickListener;

    public ViewfinderView(@NonNull Context context) {
        this(context, null);
    }

    public ViewfinderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GREEN);
    }

    public void showResultPoints(@Nullable List<Point> points) {
        resultPoints.clear();
        if (points != null) resultPoints.addAll(points);
        invalidate();
    }

    public void setPointBitmap(@Nullable Bitmap bitmap) {
        this.pointBitmap = bitmap;
        invalidate();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private float pointRadius() {
        float radius = 24 * getResources().getDisplayMetrics().density;
        if (pointBitmap != null) return Math.max(radius, Math.max(pointBitmap.getWidth(), pointBitmap.getHeight()) / 2f);
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = pointRadius();
        for (Point point : resultPoints) {
            if (pointBitmap != null) {
                canvas.drawBitmap(pointBitmap, point.x - pointBitmap.getWidth() / 2f, point.y - pointBitmap.getHeight() / 2f, paint);
            } else {
                canvas.drawCircle(point.x, point.y, radius / 2, paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onItemClickListener == null || resultPoints.isEmpty()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float radius = pointRadius();
            for (int i = 0; i < resultPoints.size(); i++) {
                Point point = resultPoints.get(i);
                if (Math.hypot(event.getX() - point.x, event.getY() - point.y) <= radius) {
                    onItemClickListener.onItemClick(i);
                    break;
                }
            }
        }
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
