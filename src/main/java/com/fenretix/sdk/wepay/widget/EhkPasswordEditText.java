/*
 * Draws a PIN-style entry box: a rounded border, vertical lines that split it into mPasswordLength
 * equal cells, and one filled circle or one character per entered character, centred in its cell.
 * Colours, sizes, cell count and display mode are read once from XML attributes in the
 * constructor, and the view is made non-focusable there. onDraw calls the three draw helpers in
 * the order border, split lines, content. onTextChanged passes the change on and redraws only
 * while the text is no longer than the cell count.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.AndroidX;

public class EhkPasswordEditText extends AppCompatEditText {
    /**
     * Stroke width of the split lines and their inset from the top edge, in raw pixels; the inset
     * from the bottom edge is twice this.
     */
    private static final int DEFAULT_SPLIT_LINE_WIDTH = 2;
    /**
     * Extra left shift, in pixels, applied to characters drawn in TEXT mode.
     */
    private static final int DEFAULT_CONT_MARGIN = 2;
    private final Paint mTextPaint;
    private RectF mBorderRect;

    private int mBorderColor;
    private final int mBorderSplitColor;
    private float mBorderWidth;
    private float mBorderRadius;
    private int mPasswordLength;
    private int mPasswordColor;
    private float mPasswordWidth;
    private float mPasswordRadius;
    private InputType mInputType;

    public EhkPasswordEditText(Context context) {
        this(context, null);
    }

    public EhkPasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EhkPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Shared paint for dots and characters. Its stroke width, style and colour are set at the
        // end of the constructor, and drawText changes only its text size.
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.setFocusable(false);

        final Resources resources = this.getResources();
        final int DEFAULT_BORDER_COLOR = resources.getColor(R.color.wbx_sdk_passwordInputBorderColor);
        final int DEFAULT_SPLIT_COLOR = resources.getColor(R.color.wbx_sdk_passwordInputSplitColor);
        final int DEFAULT_PASSWORD_COLOR = resources.getColor(R.color.wbx_sdk_colorBlack);

        TypedArray KeyValue = context.obtainStyledAttributes(attrs, R.styleable.EhkPasswordEditText, 0, 0);

        setBackgroundColor(KeyValue.getColor(R.styleable.EhkPasswordEditText_wbx_backgroundColor, Color.WHITE));
        mBorderColor = KeyValue.getColor(R.styleable.EhkPasswordEditText_wbx_borderColor, DEFAULT_BORDER_COLOR);
        mBorderSplitColor = KeyValue.getColor(R.styleable.EhkPasswordEditText_wbx_borderSplitColor, DEFAULT_SPLIT_COLOR);
        mBorderWidth = KeyValue.getDimension(R.styleable.EhkPasswordEditText_wbx_borderWidth, AndroidX.dp2px(1f));
        mBorderRadius = KeyValue.getDimension(R.styleable.EhkPasswordEditText_wbx_borderRadius, 0);
        // Six cells by default; the same value is the cap checked in onTextChanged.
        mPasswordLength = KeyValue.getInt(R.styleable.EhkPasswordEditText_wbx_passwordLength, 6);
        mPasswordColor = KeyValue.getColor(R.styleable.EhkPasswordEditText_wbx_passwordColor, DEFAULT_PASSWORD_COLOR);
        mPasswordWidth = KeyValue.getDimension(R.styleable.EhkPasswordEditText_wbx_passwordWidth, AndroidX.dp2px(10f));
        mPasswordRadius = KeyValue.getDimension(R.styleable.EhkPasswordEditText_wbx_passwordRadius, AndroidX.dp2px(3f));
        // The attribute is an ordinal: 0 PASSWORD and 1 TEXT, with PASSWORD as the default.
        mInputType = InputType.values()[KeyValue.getInt(R.styleable.EhkPasswordEditText_wbx_ehkInputType, 0)];

        KeyValue.recycle();

        mTextPaint.setStrokeWidth(mPasswordWidth);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mPasswordColor);
    }

    private void drawBoxBorder(Canvas canvas) {
        // The rectangle comes from the measured size at the first draw and is reused, so later
        // size changes keep that first rectangle.
        if (mBorderRect == null) { // 避免创建太多对象
            mBorderRect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mBorderColor);
        paint.setStrokeWidth(mBorderWidth);
        canvas.save();
        canvas.drawRoundRect(mBorderRect, mBorderRadius, mBorderRadius, paint);
        canvas.restore();
    }

    /**
     * 将密码输入款按密码长度分成相应数量的盒子
     */
    private void drawBoxSplitLine(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mBorderSplitColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DEFAULT_SPLIT_LINE_WIDTH);
        for (int i = 1; i < mPasswordLength; i++) {
            // Example: width 600 and length 6 give lines at x = 100, 200, 300, 400 and 500.
            // Multiplying before dividing keeps each position within a pixel of the exact split.
            int x = this.getMeasuredWidth() * i / mPasswordLength;
            canvas.save();
            canvas.drawLine(x, DEFAULT_SPLIT_LINE_WIDTH, x, this.getMeasuredHeight() - DEFAULT_SPLIT_LINE_WIDTH * 2, paint);
            canvas.restore();
        }
    }

    /**
     * 绘制输入的文字或者圆点.
     */
    private void drawText(Canvas canvas) {
        // Example: width 600 and length 6 give halfOfBox 50 and text size 60, and the character at
        // index 2 is centred at cx = 600*2/6 + 50 = 250.
        int halfOfBox = this.getMeasuredWidth() / mPasswordLength / 2;
        int halfOfHeight = this.getMeasuredHeight() / 2;
        // 改变TextSize? 根据盒子宽度: 盒子宽度*percent=实际显示输入的大小
        float textBase = halfOfBox * 1.2f;
        mTextPaint.setTextSize(textBase);
        for (int i = 0; i < this.getEditableText().length(); i++) {
            int cx = this.getMeasuredWidth() * i / mPasswordLength + halfOfBox;
            canvas.save();
            if (mInputType == InputType.TEXT) {
                String text = "" + this.getEditableText().charAt(i);
                Rect boundsRect = new Rect();
                mTextPaint.getTextBounds(text, 0, 1, boundsRect);
                // Centres the glyph on cx, moved left by DEFAULT_CONT_MARGIN plus 2 pixels, and
                // places the baseline half the glyph height below the vertical middle.
                canvas.drawText(text, cx - boundsRect.width() / 2.0f - DEFAULT_CONT_MARGIN - 2.0f, boundsRect.height() / 2.0f + halfOfHeight, mTextPaint);
            } else {
                // The radius is mPasswordWidth, the same value the paint uses as its stroke width.
                canvas.drawCircle(cx, halfOfHeight, mPasswordWidth, mTextPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBoxBorder(canvas);
        drawBoxSplitLine(canvas);
        drawText(canvas);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Texts longer than mPasswordLength skip both the superclass notification and the redraw.
        if (text.length() <= mPasswordLength) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            this.invalidate();
        }
    }

    public void setPasswordInputType(InputType inputType) {
        // Takes effect at the next draw; nothing is invalidated here.
        this.mInputType = inputType;
    }

    public enum InputType {
        PASSWORD,
        TEXT,
    }
}
