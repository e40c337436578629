/*
 * Shows a bottom sheet of actions for a long-pressed WebView element, such as an image or a link.
 * toHere keeps only image, link and image-link hit results with a non-empty extra, wraps them in a
 * CustomerServiceHitTestResult and starts this activity for a result. onCreate maps the hit type
 * to a list of Items, shows them in a horizontal RecyclerView and sends each tap to the copy,
 * browser or Glide download handlers. Every handler reads the hit result from the launching
 * Intent, which onSaveInstanceState and onCreate/onRestoreInstanceState keep filled across
 * recreation. The window background fades to a dim color on entry and is cleared on finish.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.animation.ArgbEvaluatorCompat;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

/**
 * BottomSheet
 */
public class CustomerServiceHitTestBottomSheetActivity extends AppCompatActivity {
    private static final String TAG = "HitTestBottomSheet";
    /**
     * Key for the hit result, both in the launching Intent and in saved instance state.
     */
    private static final String DATA_KEY = "DATA_KEY";
    /**
     * Kept so onStop can cancel the dim fade if the activity finishes while it is still running.
     */
    private ObjectAnimator argbAnimator;
    /**
     * Puts the hit extra, the link or image URL, on the clipboard as plain text and closes the
     * sheet at once.
     */
    private void copyUrl() {
        CustomerServiceHitTestResult hitTestResult = getHitTestResult();
        String hitExtra = hitTestResult.getExtra();
        ClipboardManager manager =
            (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Web Link", hitExtra);
        manager.setPrimaryClip(clipData);
        finish();
    }

    /**
     * Guards against a second download while one is in flight; both Glide callbacks reset it.
     */
    private boolean runningDownloadImage = false;

    private void downloadImage() {
        CustomerServiceHitTestResult hitTestResult = getHitTestResult();
        final String hitExtra = hitTestResult.getExtra();
        if (runningDownloadImage) {
            // A tap during a download only shows a toast; no second request is made.
            Toast.makeText(this, R.string.customer_service_monitor_string_image_downloading, Toast.LENGTH_SHORT).show();
        } else {
            runningDownloadImage = true;
            // downloadOnly fetches the raw file into Glide's cache and passes it as a File, not a
            // decoded bitmap, so the original bytes can be saved.
            Glide.with(this)
                .downloadOnly()
                .load(hitExtra)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        runningDownloadImage = false;
                        Toast.makeText(CustomerServiceHitTestBottomSheetActivity.this, R.string.customer_service_monitor_string_image_download_failed, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        runningDownloadImage = false;
                        // Takes the text after the last dot of the last path segment, lowercased, so "a/b.PNG?x=1" gives "png".
                        // With no dot in that segment, the name gets no extension.
                        String lastSegment = Uri.parse(hitExtra).getLastPathSegment();
                        String fileName = lastSegment != null && lastSegment.lastIndexOf(".") >= 0
                                ? lastSegment.substring(lastSegment.lastIndexOf(".") + 1).toLowerCase() : "";
                        // The name is "image_" plus the current milliseconds plus the derived
                        // extension, for example "image_1700000000000.png".
                        boolean success = CustomerServiceUtils.compatSaveImageToGallery(
                                CustomerServiceHitTestBottomSheetActivity.this,
                                resource, "image_" + System.currentTimeMillis() + (fileName.isEmpty() ? "" : "." + fileName)
                        );
                        Toast.makeText(CustomerServiceHitTestBottomSheetActivity.this,
                                success ? R.string.customer_service_monitor_string_image_save_success : R.string.customer_service_monitor_string_image_save_failed,
                                Toast.LENGTH_SHORT).show();
                        // The sheet closes only on success, so after a failure the user can try
                        // again.
                        if (success) {
                            CustomerServiceHitTestBottomSheetActivity.this.finish();
                        }
                    }
                });
        }
    }

    /**
     * Reads the hit result from the Intent on each call, so it sees values put back by onCreate or
     * onRestoreInstanceState; callers expect it to be present, as toHere attaches it before
     * launching.
     */
    private CustomerServiceHitTestResult getHitTestResult() {
        Parcelable parcelable = getIntent().getParcelableExtra(DATA_KEY);
        return (CustomerServiceHitTestResult) parcelable;
    }

    /**
     * Opens the hit extra with an ACTION_VIEW Intent; checking resolveActivity first avoids
     * starting an Intent that no app can handle. The sheet stays open in both branches.
     */
    private void openBrowser() {
        CustomerServiceHitTestResult hitTestResult = getHitTestResult();
        String hitExtra = hitTestResult.getExtra();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(hitExtra));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.customer_service_monitor_string_not_found_browser_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Menu entries, each pairing an icon drawable with a label string; NONE uses 0 for both.
     */
    public enum Item {
        NONE(0, 0),
        DOWNLOAD(R.drawable.customer_service_monitor_icon_download, R.string.customer_service_monitor_string_bottom_sheet_item_download_image),
        LINK(R.drawable.customer_service_monitor_icon_link, R.string.customer_service_monitor_string_bottom_sheet_item_copy_link),
        BROWSER(R.drawable.customer_service_monitor_icon_browser, R.string.customer_service_monitor_string_bottom_sheet_item_use_browser),
        REFRESH(R.drawable.customer_service_monitor_icon_refresh, R.string.customer_service_monitor_string_bottom_sheet_item_refresh);

        public final int iconRes;
        private final int labelRes;

        Item(@DrawableRes int iconRes, @StringRes int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

        /**
         * The type values match WebView.HitTestResult's IMAGE_TYPE (5), SRC_ANCHOR_TYPE (7) and
         * SRC_IMAGE_ANCHOR_TYPE (8), the same three that toHere admits. Any other type gives an
         * empty array, which makes onCreate finish at once.
         */
        public static CustomerServiceHitTestBottomSheetActivity.Item[] typeToArray(int type) {
            if (type == 5) {
                /* 图片类型 */
                return new Item[]{DOWNLOAD};
            } else if (type == 7) {
                /* URL类型 */
                return new Item[]{LINK, BROWSER};
            } else if (type == 8) {
                /* 图片链接类型 */
                return new Item[]{DOWNLOAD, LINK, BROWSER};
            } else {
                /* 不能识别类型 */
                return new Item[0];
            }
        }
    }

    /**
     * Returns without launching when the hit result is null, has an empty extra, or is not an
     * image, link or image-link type, so a started sheet always has a non-empty extra of a type
     * that typeToArray maps to at least one Item.
     */
    public static void toHere(Activity activity, int requestCode, @Nullable android.webkit.WebView.HitTestResult hitTestResult) {
        if (hitTestResult == null) {
            return;
        }
        if (TextUtils.isEmpty(hitTestResult.getExtra())) {
            return;
        }
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return;
        }
        String.format("start CustomerServiceHitTestBottomSheetActivity: type = %d, extra = %s ", hitTestResult.getType(), hitTestResult.getExtra());
        Intent intent = new Intent(activity, CustomerServiceHitTestBottomSheetActivity.class);
        intent.putExtra(DATA_KEY, new CustomerServiceHitTestResult(hitTestResult));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // Clearing the dim color before the exit animation stops the dark background from
        // lingering while the sheet slides away.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        super.finish();
        // Must follow super.finish() to replace the default close transition with a fade-out-down
        // and no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.customer_service_anim_fade_out_down);
    }

    /**
     * Animates the decor view's backgroundColor through the given colors over the system short
     * animation time. The ARGB evaluator blends each channel separately; blending the packed int
     * would step through unrelated colors.
     */
    public ObjectAnimator getDecorViewBackgroundColorAnim(int[] colorsToAnim) {
        ObjectAnimator animator = ObjectAnimator.ofInt(
            getWindow().getDecorView(),
            "backgroundColor",
            colorsToAnim
        );
        animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.setEvaluator(ArgbEvaluatorCompat.getInstance());
        return animator;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // On recreation the saved hit result is put back into the Intent before getHitTestResult
        // is read just below.
        if (bundle != null) {
            getIntent().putExtra(DATA_KEY, (Parcelable) bundle.getParcelable(DATA_KEY));
        }
        Item[] items = Item.typeToArray(getHitTestResult().getType());
        // Finishing before setContentView means an unsupported type never shows any UI.
        if (items.length == 0) {
            finish();
            return;
        }
        CustomerServiceUtils.setInvasionStatusBar(getWindow());
        overridePendingTransition(R.anim.customer_service_anim_fade_in_up, 0);
        setContentView(R.layout.customer_service_monitor_activity_bottom_sheet);
        RecyclerView recyclerView = findViewById(R.id.customer_service_bottom_sheet_recyclerView);
        // A one-row horizontal grid lays the action items side by side.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        MyAdapter adapter = new MyAdapter(items);
        // REFRESH and NONE have no case, so tapping them does nothing.
        adapter.setListener(item -> {
            switch (item) {
                case DOWNLOAD:
                    downloadImage();
                    break;
                case BROWSER:
                    openBrowser();
                    break;
                case LINK:
                    copyUrl();
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
        // Taps on the content root, outside the sheet's own views, dismiss it.
        findViewById(android.R.id.content).setOnClickListener(view -> finish());
        findViewById(R.id.customer_service_bottom_sheet_cancel).setOnClickListener(view -> finish());
        // Starts fully transparent so the fade below begins from no dimming.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        startAnimationWithFadeIn();
    }

    private void startAnimationWithFadeIn() {
        // Fades from transparent to black at alpha 0x66 (102 of 255, about 40%). Starting after
        // one short animation time lets the slide-in run first.
        argbAnimator = getDecorViewBackgroundColorAnim(new int[]{Color.TRANSPARENT, Color.parseColor("#66000000")});
        argbAnimator.setStartDelay(getResources().getInteger(android.R.integer.config_shortAnimTime));
        argbAnimator.start();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved hit result back into the Intent so later getHitTestResult calls find it.
        getIntent().putExtra(DATA_KEY, (Parcelable) savedInstanceState.getParcelable(DATA_KEY));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved before super so the hit result outlives process death along with the view state.
        outState.putParcelable(DATA_KEY, getIntent().getParcelableExtra(DATA_KEY));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only when the activity is really finishing; a stop for a config change or
        // backgrounding leaves the animator alone.
        if (isFinishing()) {
            Animator animator = this.argbAnimator;
            if (animator != null && animator.isStarted()) {
                this.argbAnimator.cancel();
            }
        }
    }

    /**
     * Binds the Item array to icon-plus-label cells and passes taps to a single listener; the
     * array is fixed at construction.
     */
    public static final class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private final Item[] items;
        private OnItemClickListener listener;

        public MyAdapter(Item[] items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        public interface OnItemClickListener {
            void onItemClick(Item item);
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.onBindView(position);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_service_monitor_bottom_sheet_item, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Inner class so it can read the adapter's items and listener.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final ImageView imageView;
            private final TextView textView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                View target = itemView.findViewById(R.id.customer_service_monitor_bottom_sheet_item);
                imageView = itemView.findViewById(R.id.customer_service_monitor_bottom_sheet_item_imageView);
                textView = itemView.findViewById(R.id.customer_service_monitor_bottom_sheet_item_textView);
                // The click listener sits on the inner item view, not on itemView, so only that
                // view reacts to taps.
                target.setOnClickListener(this);
            }

            public void onBindView(int position) {
                imageView.setImageResource(items[position].iconRes);
                textView.setText(items[position].labelRes);
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time, so the Item matches the row as currently
                    // bound.
                    listener.onItemClick(items[getAdapterPosition()]);
                }
            }
        }
    }
}
