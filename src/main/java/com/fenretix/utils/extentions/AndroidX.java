/*
 * Static Android helpers for main-thread dispatch, a shared toast, unit conversion, screen and
 * system-bar metrics, device and system checks through system properties and reflection,
 * whole-text spans, and reading launch arguments from a saved Bundle or an Intent. Most
 * no-argument overloads get an application Context or the top Activity from EhkInstaller and
 * delegate to the overload that takes one. Dispatch funnels into runOnUiThread(Blocker, boolean,
 * long), which posts through the top Activity while it is not finishing and otherwise falls back
 * to the main-looper Handler UI. Every toast call replaces or reuses the single static sToast
 * inside a runner executed on the main thread.
 */
package com.fenretix.utils.extentions;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.R;
import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.staruct.Size;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AndroidX {
    /**
     * The one toast shared by all showToast calls, so a new message replaces the visible one
     * instead of stacking. It is volatile because cancelToast may read it from a thread other than
     * the main thread that assigns it.
     */
    private static volatile Toast sToast;

    /**
     * Handler bound to the main looper, handed out through Lazy. It is the fallback path when no
     * usable Activity exists, and the path used by showToast(CharSequence, int).
     */
    public static final Lazy<Handler> UI = new Lazy<>(() -> new Handler(Looper.getMainLooper()));

    /**
     * 获取对象父类的第一个泛型参数名称
     */
    public static String getListGenericsName(Object obj) {
        if (obj == null) {
            return null;
        }
        // The generic superclass of the runtime class is used, so only subclasses that fix a type
        // argument yield a concrete name. For example, an anonymous new ArrayList<String>(){}
        // gives "class java.lang.String", while a plain new ArrayList<String>() gives "E", the
        // type variable of AbstractList.
        Type genericSuperclass = obj.getClass().getGenericSuperclass();
        // A non-generic superclass such as Object returns null, and so does an empty argument
        // list.
        if (!(genericSuperclass instanceof ParameterizedType)) {
            return null;
        }
        ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        if (actualTypeArguments.length > 0) {
            return actualTypeArguments[0].toString();
        }
        return null;
    }

    public static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
        }
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        if (activity == null) return;
        // The decor view's window token identifies the Activity's window, so the keyboard hides
        // whichever view currently has focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void hideSoftInputFromWindow(Context context) {
        // Only an Activity owns a window, so an application or service Context is ignored.
        if (!(context instanceof Activity)) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void setWidthWithHeight(View view, int width, int height) {
        // The view must already have layout params, for example from being added to a parent.
        // getLayoutParams returns null before that, and the next line would then fail.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        // Setting the params again makes the view request a new layout; changing the fields alone
        // would not trigger one.
        view.setLayoutParams(lp);
    }

    public static Handler newHandler(@NonNull String name, int priority) {
        return new Handler(newLooper(name, priority));
    }

    public static Looper newLooper(@NonNull String name, int priority) {
        // Each call starts a new thread that is never stopped here, so the caller owns the
        // returned looper and must quit it. getLooper blocks until the thread has prepared its
        // looper.
        HandlerThread handlerThread = new HandlerThread(name, priority);
        handlerThread.start();
        return handlerThread.getLooper();
    }

    /**
     * 在主线程运行，相关UI显示操作不会因为Activity生命周期影响执行
     */
    @Description("此方法不会因为Activity生命周期影响执行")
    public static void runOnUiHandlerThread(Blocker block) {
        // Skips the Activity checks, so the block still runs when no Activity exists or the top
        // one is finishing.
        runOnUiThread(UI.get(), block);
    }

    /**
     * 在主线程运行，相关UI显示操作不会因为Activity生命周期影响执行
     * 当前已在主线程时直接执行，否则投递到指定Handler
     */
    @Description("此方法不会因为Activity生命周期影响执行")
    public static void runOnUiThread(@NonNull Handler h, Blocker runBlock) {
        // Comparing loopers detects the main thread. There the block runs synchronously, before
        // messages already queued; from any other thread it is posted to h.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runBlock.block();
        } else {
            h.post(runBlock::block);
        }
    }

    /**
     * 在主线程运行
     */
    @Description("此方法如果Activity被标记为isFinishing,则不会执行 {@param runBlock}")
    public static void runOnUiThread(Blocker block) {
        runOnUiThread(block, false);
    }

    /**
     * 在主线程运行
     */
    @Description("此方法如果Activity被标记为isFinishing,则不会执行 {@param runBlock}")
    public static void runOnUiThread(Blocker runBlock, boolean isPostDelay) {
        // With isPostDelay false the delay is ignored, and Activity.runOnUiThread runs the block
        // at once when already on the UI thread.
        runOnUiThread(runBlock, isPostDelay, 0);
    }

    /**
     * 在主线程运行
     * Post a Runnable to the message queue associated with this View
     */
    @Description("此方法如果Activity被标记为isFinishing,则不会执行 {@param runBlock}")
    public static void runOnUiThread(Blocker runBlock,
                                     long delayMillis) {
        // This overload always posts to the decor view, so even with a delay of 0 the block runs
        // after the current message, never inline.
        runOnUiThread(runBlock, true, delayMillis);
    }

    /**
     * 在主线程运行
     * Post a Runnable to the message queue associated with this View
     */
    @Description("此方法如果Activity被标记为isFinishing,则不会执行 {@param runBlock}")
    public static void runOnUiThread(Blocker runBlock,
                                     boolean isPostDelay,
                                     long delayMillis) {
        Activity curActivity = EhkInstaller.getTopActivity();
        // The finishing check happens at call time. If there is no top Activity, or it is
        // finishing, control goes to the fallback branch below.
        if (curActivity != null && !curActivity.isFinishing()) {
            Runnable r = () -> {
                // Checked again when the runnable executes, because the Activity may start
                // finishing between posting and running; the block is then silently dropped.
                if (!curActivity.isFinishing()) {
                    ObjectX.safeRun(runBlock, Blocker::block);
                }
            };
            if (isPostDelay) {
                curActivity.getWindow().getDecorView().postDelayed(r, delayMillis);
            } else {
                curActivity.runOnUiThread(r);
            }
        } else {
            //兼容可能无相关应用界面
            runOnUiHandlerThread(runBlock);
        }
    }

    private static String getProp(String propName, String defaultValue) {
        try {
            // SystemProperties is a hidden framework class reached by reflection. Its get method
            // is static, so the receiver passed to invoke is ignored. An empty value or any
            // reflection failure yields defaultValue.
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Method method = cl.getDeclaredMethod("get", String.class);
            String propValue = (String) method.invoke(cl, propName);
            if (TextUtils.isEmpty(propValue)) {
                propValue = defaultValue;
            }
            return propValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework resource is absent, and
        // getDimensionPixelSize(0) then throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(EhkInstaller.getApp());
    }

    public static int getTargetSDK() {
        return EhkInstaller.getApp().getApplicationInfo().targetSdkVersion;
    }

    public static float sp2px(Context context, float spValue) {
        // Multiplies by the display's scaled density and returns an unrounded float. For example,
        // 14sp at a scaled density of 3.0 gives 42.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    public static float sp2px(float spValue) {
        return sp2px(EhkInstaller.getApp(), spValue);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values to the nearest integer. For
        // example, at density 3.0, 100px gives 33.33 + 0.5, which becomes 33, and 101px gives
        // 34.17, which becomes 34.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        return px2dp(EhkInstaller.getApp(), pxValue);
    }

    public static float dp2px(Context context, float dpValue) {
        // Multiplies by density with no rounding. For example, 16dp at density 2.75 gives 44.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public static float dp2px(float dpValue) {
        return dp2px(EhkInstaller.getApp(), dpValue);
    }

    public static Size getScreenSize() {
        // The top Activity may be null, and the overload then measures through the application's
        // WindowManager.
        Activity activity = EhkInstaller.getTopActivity();
        return getScreenSize(activity);
    }

    public static Size getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        if (activity != null) {
            // getMetrics reports the area available to the app, which can exclude system
            // decorations. getDisplaySize uses getRealMetrics for the full physical size.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            ((WindowManager) EhkInstaller.getApp().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);
        }
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public static Size getDisplaySize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = null;
        if (activity != null) {
            windowManager = activity.getWindowManager();
        } else {
            windowManager = (WindowManager) EhkInstaller.getApp()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        // getRealMetrics includes the areas covered by the system bars, so on devices with
        // on-screen navigation the height here can exceed getScreenSize's.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean hasFlash() {
        return hasFlash(EhkInstaller.getApp());
    }

    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int result = 0;
        // Returns 0 unless the device reports a navigation bar, even when the dimension resource
        // exists.
        if (checkDeviceHasNavigationBar(context)) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight() {
        return getNavigationBarHeight(EhkInstaller.getApp());
    }

    public static boolean checkDeviceHasNavigationBar() {
        return checkDeviceHasNavigationBar(EhkInstaller.getApp());
    }

    /**
     * 沉浸式状态栏及导航栏
     */
    public static void transparentStatusBarWithNavigationBar(Window window) {
        // setNavigationBarContrastEnforced exists from API 29. Turning it off stops the system
        // from drawing a scrim behind the transparent navigation bar.
        if (Build.VERSION.SDK_INT >= 29) {
            window.setNavigationBarContrastEnforced(false);
        }
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
        // otherwise the transparent bar colours set above are not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Read, modify, write keeps any visibility flags already set on the decor view.
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        // The LAYOUT_ flags let content extend under both bars while keeping insets stable; they
        // do not hide the bars.
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR needs API 26 (O) and requests dark navigation
            // icons.
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        // Clearing the light status bar flag gives light status bar icons, whatever was set
        // before.
        systemUiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // The framework boolean resource gives the default. If it is missing the id is 0 and the
        // result stays false.
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // A system property overrides the resource: "1" forces false and "0" forces true. Any
            // other value, or a reflection failure swallowed below, keeps the resource's answer.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Get Harmony version.
     */
    public static String getHarmonyVersion() {
        // Returns an empty string when the property is unset or cannot be read.
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * The application's meta-data value under the key, as a string.
     */
    public static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if the package lookup fails. A missing meta-data bundle or
        // a missing key gives null, and any other value is stringified, so an integer 5 becomes
        // "5".
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Object value = info.metaData != null ? info.metaData.get(key) : null;
        return value != null ? String.valueOf(value) : null;
    }

    public static boolean isXiaomiDevice() {
        // The manufacturer is compared case-insensitively in this check and in the two below.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizuDevice() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Determine whether it is a harmony system
     *
     * @return true : yes<br>false : no
     */
    public static boolean isHarmonyOs() {
        try {
            // Looks up a vendor class by reflection; getOsBrand is static, so the receiver is
            // ignored. Where the class or method is absent, the exception is caught and false is
            // returned.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return osBrand instanceof String && "HARMONY".equalsIgnoreCase((String) osBrand);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get screen status.
     *
     * @return screen status
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Reports whether the device is interactive as tracked by PowerManager.
        return pm.isInteractive();
    }

    public static int getNegativeStateEnabledColor(ColorStateList list, int defaultColor) {
        // Querying with a negated state_enabled entry selects the colour for the not-enabled
        // (disabled) state. defaultColor is returned when no entry matches.
        return list.getColorForState(new int[]{-android.R.attr.state_enabled}, defaultColor);
    }

    public static int getNegativeStateEnabledColor(ColorStateList list) {
        return getNegativeStateEnabledColor(list, 16777215);
    }

    /**
     * 触摸震动反馈
     */
    public static void postTouchFeed(Vibrator vibrator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both branches vibrate once for 25 ms. API 26 and up use a VibrationEffect at default
            // amplitude, older releases use the duration-only overload.
            vibrator.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(25);
        }
    }

    public static String getCurrentProcessName(Context context) {
        return ObjectX.safeRun(context, ctx -> {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // Picks the running process entry whose pid equals this process's pid. No match or a
            // blank name returns StringX.empty() instead of the entry's name.
            ActivityManager.RunningAppProcessInfo processInfo = ListX.find(am.getRunningAppProcesses(), info -> info.pid == android.os.Process.myPid());
            if (processInfo == null || TextUtils.isEmpty(processInfo.processName)) {
                return StringX.empty();
            }
            return processInfo.processName;
        });
    }

    public static String getCurrentProcessName() {
        return getCurrentProcessName(EhkInstaller.getApp());
    }

    public static boolean isInnerBounds(@NonNull View view, MotionEvent ev) {
        // The view's location comes from getLocationInWindow, while the touch uses raw screen
        // coordinates. Strict comparisons mean a touch exactly on an edge counts as outside, and
        // the measured size is used, so the view must already be measured.
        final int[] iLocation = new int[2];
        view.getLocationInWindow(iLocation);
        final int left = iLocation[0];
        final int top = iLocation[1];
        final int right = left + view.getMeasuredWidth();
        final int bottom = top + view.getMeasuredHeight();
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        return x > left
                && x < right
                && y > top
                && y < bottom;
    }

    /**
     * 处理{bundle}对{intent}的代理变量事件
     */
    public static Object[] onCreateSavedInstanceStateWithIntentDelegate(Bundle bundle, Intent intent,
                                                                        Pair<String, Class<?>>[] menu) {
        // Stays null when both bundle and intent are null. Otherwise the result has one slot per
        // menu entry, in the same order.
        Object[] arrayObject = null;
        // A saved Bundle takes precedence over the Intent, and its values are read by key alone,
        // without checking the requested class.
        if (bundle != null) {
            arrayObject = new Object[menu.length];
            for (int i = 0; i < menu.length; i++) {
                arrayObject[i] = bundle.get(menu[i].first);
            }
        } else if (intent != null) {
            arrayObject = new Object[menu.length];
            for (int i = 0; i < menu.length; i++) {
                Pair<String, Class<?>> pair = menu[i];
                String key = pair.first;
                Class<?> clazz = pair.second;
                // An absent primitive extra yields 0 for byte, char and short, -1 for int, long,
                // float and double, and false for boolean. Absent arrays and objects yield null.
                if (clazz == byte.class || clazz == Byte.class) {
                    arrayObject[i] = intent.getByteExtra(key, (byte) 0);
                } else if (clazz == byte[].class || clazz == Byte[].class) {
                    arrayObject[i] = intent.getByteArrayExtra(key);
                } else if (clazz == char.class || clazz == Character.class) {
                    arrayObject[i] = (char) intent.getCharExtra(key, (char) 0);
                } else if (clazz == char[].class || clazz == Character[].class) {
                    arrayObject[i] = (char[]) intent.getCharArrayExtra(key);
                } else if (clazz == short.class || clazz == Short.class) {
                    arrayObject[i] = intent.getShortExtra(key, (short) 0);
                } else if (clazz == short[].class || clazz == Short[].class) {
                    arrayObject[i] = (short[]) intent.getShortArrayExtra(key);
                } else if (clazz == int.class || clazz == Integer.class) {
                    arrayObject[i] = intent.getIntExtra(key, -1);
                } else if (clazz == int[].class || clazz == Integer[].class) {
                    arrayObject[i] = (int[]) intent.getIntArrayExtra(key);
                } else if (clazz == long.class || clazz == Long.class) {
                    arrayObject[i] = intent.getLongExtra(key, -1);
                } else if (clazz == long[].class || clazz == Long[].class) {
                    arrayObject[i] = (long[]) intent.getLongArrayExtra(key);
                } else if (clazz == float.class || clazz == Float.class) {
                    arrayObject[i] = intent.getFloatExtra(key, -1);
                } else if (clazz == float[].class || clazz == Float[].class) {
                    arrayObject[i] = (float[]) intent.getFloatArrayExtra(key);
                } else if (clazz == double.class || clazz == Double.class) {
                    arrayObject[i] = intent.getDoubleExtra(key, -1);
                } else if (clazz == double[].class || clazz == Double[].class) {
                    arrayObject[i] = (double[]) intent.getDoubleArrayExtra(key);
                } else if (clazz == boolean.class || clazz == Boolean.class) {
                    arrayObject[i] = intent.getBooleanExtra(key, false);
                } else if (clazz == boolean[].class || clazz == Boolean[].class) {
                    arrayObject[i] = (boolean[]) intent.getBooleanArrayExtra(key);
                } else if (clazz == CharSequence.class) {
                    arrayObject[i] = intent.getCharSequenceExtra(key);
                } else if (clazz == CharSequence[].class) {
                    arrayObject[i] = intent.getCharSequenceArrayExtra(key);
                } else if (clazz == String.class) {
                    arrayObject[i] = intent.getStringExtra(key);
                } else if (clazz == String[].class) {
                    arrayObject[i] = intent.getStringArrayExtra(key);
                } else if (clazz == Parcelable.class) {
                    arrayObject[i] = intent.getParcelableExtra(key);
                } else if (clazz == Parcelable[].class) {
                    arrayObject[i] = intent.getParcelableArrayExtra(key);
                } else if (clazz == Serializable.class) {
                    arrayObject[i] = intent.getSerializableExtra(key);
                } else if (clazz == Bundle.class) {
                    arrayObject[i] = intent.getBundleExtra(key);
                } else if (clazz == ArrayList.class) {
                    // The element type of an ArrayList is unknown, so each typed getter is tried
                    // in order. The first non-null result fills the slot, and if all are null a
                    // new empty list is stored.
                    ArrayList<Integer> integers = intent.getIntegerArrayListExtra(key);
                    ArrayList<CharSequence> charSequences = intent.getCharSequenceArrayListExtra(key);
                    ArrayList<String> strings = intent.getStringArrayListExtra(key);
                    ArrayList<? extends Parcelable> parcelables = intent.getParcelableArrayListExtra(key);
                    if (integers != null) {
                        arrayObject[i] = integers;
                    } else if (charSequences != null) {
                        arrayObject[i] = charSequences;
                    } else if (strings != null) {
                        arrayObject[i] = strings;
                    } else if (parcelables != null) {
                        arrayObject[i] = parcelables;
                    } else {
                        arrayObject[i] = new ArrayList<>();
                    }
                }
            }
        }
        return arrayObject;
    }

    /**
     * 为整段文本设置前景色
     */
    public static SpannableStringBuilder getColorBuilder(CharSequence source, String color) {
        return getColorBuilder(source, color, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static SpannableStringBuilder getColorBuilder(Context context, CharSequence source, @ColorRes int color) {
        return getColorBuilder(context, source, color, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static SpannableStringBuilder getColorBuilder(Context context, CharSequence source, @ColorRes int color, int flags) {
        // ContextCompat.getColor resolves the colour resource to an ARGB int before the int
        // overload applies it.
        return getColorBuilder(source, ContextCompat.getColor(context, color), flags);
    }

    public static SpannableStringBuilder getColorBuilder(CharSequence source, String color, int flags) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        return getColorBuilder(source, Color.parseColor(color), flags);
    }

    /**
     * 为整段文本设置前景色
     */
    public static SpannableStringBuilder getColorBuilder(CharSequence source, @ColorInt int color) {
        return getColorBuilder(source, color, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static SpannableStringBuilder getColorBuilder(CharSequence source, @ColorInt int color, int flags) {
        ForegroundColorSpan colorSpanTitle = new ForegroundColorSpan(color);
        return getSpan(source, colorSpanTitle, flags);
    }

    public static SpannableStringBuilder getSpan(CharSequence source, Object span) {
        SpannableStringBuilder strBuilderTitle = new SpannableStringBuilder(source);
        // The span covers the whole text, [0, length). With SPAN_EXCLUSIVE_EXCLUSIVE an empty
        // source is rejected, because spans with that flag cannot have zero length.
        strBuilderTitle.setSpan(span, 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return strBuilderTitle;
    }

    public static SpannableStringBuilder getSpan(CharSequence source, Object spans, int flags) {
        SpannableStringBuilder strBuilderTitle = new SpannableStringBuilder(source);
        // Callers choose the flags, and an inclusive flag allows the zero-length span an empty
        // source produces.
        strBuilderTitle.setSpan(spans, 0, source.length(), flags);
        return strBuilderTitle;
    }

    public static void showToast(Context context, CharSequence text) {
        // A null handler selects the Activity-aware dispatch path, and LENGTH_LONG is the default
        // duration for this overload and the next.
        showToast(null, context, text, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, @StringRes int resId) {
        showToast(null, context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, @StringRes int resId, int duration) {
        showToast(null, context, context.getString(resId), duration);
    }

    public static void showToast(CharSequence text, int duration) {
        Context context = EhkInstaller.getApp();
        // Only this overload passes the UI handler, so the toast shows even when no live Activity
        // exists, via the Handler overload of runOnUiThread.
        showToast(UI.get(), context, text, duration);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        showToast(null, context, text, duration);
    }

    public static void showToast(Handler handler, Context context, CharSequence text, int duration) {
        // A null context or empty text returns silently, without touching the current toast.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context finalContext = context;
        final Runnable runner = () -> {
            if (sToast != null) {
                View sView = sToast.getView();
                if (sView != null) {
                    // The tag holds the text the toast was built with. Showing "Saved" twice
                    // reuses the view and only updates the duration, while "Saved" then "Error"
                    // cancels the old toast and builds a new one.
                    final Object tag = sView.getTag(R.id.ehk_utils_tag_toast_content);
                    if (tag == null || !tag.equals(text)) {
                        sToast.cancel();
                        sToast = createToast(finalContext, text, duration);
                    } else {
                        ((TextView) sView.findViewById(R.id.tv_text)).setText(text);
                        sToast.setDuration(duration);
                    }
                } else {
                    sToast.cancel();
                    sToast = createToast(finalContext, text, duration);
                }
            } else {
                sToast = createToast(finalContext, text, duration);
            }
            // All reads and writes of sToast in this runner happen on the main thread, so show is
            // always called on the newest instance.
            sToast.show();
        };
        if (handler != null) {
            AndroidX.runOnUiThread(handler, runner::run);
        } else {
            AndroidX.runOnUiThread(runner::run);
        }
    }

    private static Toast createToast(Context context, CharSequence text, int duration) {
        // Inflating and building against the application context keeps the shared static toast
        // from holding a passed-in Activity context.
        Context acApp = context.getApplicationContext();
        Toast toast = new Toast(acApp);
        View view = LayoutInflater.from(acApp).inflate(R.layout.ehk_common_toast, null, false);
        // This tag is what showToast compares to decide between reuse and recreation.
        view.setTag(R.id.ehk_utils_tag_toast_content, text);
        toast.setView(view);
        TextView tv = view.findViewById(R.id.tv_text);
        tv.setText(text);
        toast.setDuration(duration);
        return toast;
    }

}
