package com.fenretix.pictureselector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Bottom dialog offering camera, album or cancel. The listener gets 1 for camera, 2 for album and
 * 0 for cancel (also when the dialog is cancelled with back or outside touch).
 */
public class PictureSelectDialog extends Dialog implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int where);
    }

    private final PictureMediaType mMediaType;
    private OnItemClickListener mListener;

    public PictureSelectDialog(@NonNull Context context, int themeResId, PictureMediaType mediaType) {
        super(context, themeResId);
        this.mMediaType = mediaType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ehk_picture_selector_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView camera = findViewById(R.id.btn_camera);
        camera.setText(mMediaType == PictureMediaType.VIDEO
                ? R.string.ehk_common_select_video_shot : R.string.ehk_common_select_picture_photograph);
        camera.setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        setOnCancelListener(dialog -> onItemClick(0));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismiss();
        if (id == R.id.btn_camera) {
            onItemClick(1);
        } else if (id == R.id.btn_album) {
            onItemClick(2);
        } else {
            onItemClick(0);
        }
    }

    private void onItemClick(int where) {
        if (mListener != null) {
            mListener.onItemClick(where);
        }
    }
}
