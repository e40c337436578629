/*
 * Two UI helpers for the scanner screens. One turns a drawable resource into a Bitmap, rasterising
 * vector drawables that BitmapFactory cannot decode. The other shows a two-button dialog built
 * from a custom layout and sized to three quarters of the screen's shorter side.
 */
package com.welmebex.plugins.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class ScannerUtils {
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Vector drawables are drawn onto an ARGB_8888 bitmap at their intrinsic size; any other
        // resource goes to BitmapFactory, which returns null when it cannot decode it.
        if ((drawable instanceof VectorDrawableCompat) || (drawable instanceof VectorDrawable)) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    public static void showAlertDialog(@NonNull Activity activity,
                                @NonNull String message,
                                @Nullable String negativeText,
                                @Nullable String positiveText,
                                @Nullable View.OnClickListener negativeListener,
                                @Nullable View.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View bindingView = inflater.inflate(R.layout.scanner_alert_dialog, null);
        builder.setView(bindingView);
        AlertDialog dialog = builder.create();

        TextView textView = bindingView.findViewById(R.id.scanner_textViewMessage);
        textView.setText(message);

        Button btnNegative = bindingView.findViewById(R.id.scanner_buttonNegative);
        // Null or empty text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(negativeText)) {
            btnNegative.setText(negativeText);
        }
        Button btnPositive = bindingView.findViewById(R.id.scanner_buttonPositive);
        if (!TextUtils.isEmpty(positiveText)) {
            btnPositive.setText(positiveText);
        }

        // Each button runs its optional listener first and then dismisses, so the listener still
        // sees the dialog open.
        btnNegative.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
            dialog.dismiss();
        });
        btnPositive.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
            dialog.dismiss();
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.scanner_dialog_bg_fff);
        }
        dialog.show();
        if (window != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is set after show() because the dialog sets up its window layout when
            // shown and would override an earlier value; a 1080×2340 display gives 810 px in
            // either orientation.
            window.setLayout((int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
