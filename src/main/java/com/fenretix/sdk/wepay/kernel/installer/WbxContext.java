/*
 * Keeps the SDK's runtime state in one shared instance: a stack of live activities, registered
 * lifecycle listeners, lazily created handlers, a read-once result object, a persisted card cache
 * and forwarded location callbacks. ActivityLifecycleCallbacksDelegate updates activityStack on
 * created, started, resumed, paused and destroyed events. It then passes each event to the
 * registered ActivityCompatLifecycleCallbacks, except for the permission activities in
 * notIncludeContextClasses. Lookup methods read that stack top-first and ignore finishing
 * activities, and the finish methods close matching ones. getInstance hands out the instance only
 * to callers whose class name contains the SDK package, as read from the call stack.
 */
package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.WindowManager;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fenretix.location.GpsType;
import com.fenretix.location.LocationCallbacks;
import com.fenretix.location.LocationServiceConnection;
import com.fenretix.permissions.PermissionRequestActivity;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.features.permission.PermissionGrantDelegateActivity;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Getter;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.staruct.ActivityLifecycleCallbacksAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * WBX-PAY 功能模块运行时相关配置
 */
public final class WbxContext {

    /**
     * Holds the result object behind a SoftReference. get() returns a deep copy made by Java
     * serialization, so a stored object has to be Serializable to be copied.
     */
    public final Delegates<Reference<Object>> resultObjectHolder = new Delegates<Reference<Object>>(null) {
        @Override
        public Reference<Object> get() {
            Reference<Object> value = super.get();
            // Returns null when nothing was set or the garbage collector has already cleared the
            // soft referent.
            if (value == null || value.get() == null) return null;
            ObjectInputStream inputStream = null;
            ObjectOutputStream outputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                outputStream = new ObjectOutputStream(byteArrayOutputStream);
                outputStream.writeObject(value.get());
                // Clearing the stored reference after copying makes the result readable once: the
                // next get() sees a cleared referent and returns null until setResultObject runs
                // again. If writeObject throws, this line is skipped and the original reference
                // comes back unchanged.
                value.clear();
                byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                inputStream = new ObjectInputStream(byteArrayInputStream);
                // The copy gets a new SoftReference that is not stored back. If readObject fails,
                // the cleared reference is returned instead and getResultObject yields null.
                value = new SoftReference<>(inputStream.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(inputStream, byteArrayInputStream, outputStream, byteArrayOutputStream);
            }
            return value;
        }
    };
    /**
     * Listener for activity lifecycle events; it is what keeps activityStack and the listener
     * dispatch in step.
     */
    public final ActivityLifecycleCallbacksDelegate lifecycleCallbacksDelegate = new ActivityLifecycleCallbacksDelegate();
    /**
     * Each handler is built on first get() through Lazy. The two task handlers run at background
     * priority, and the work handler runs at foreground priority.
     */
    public final Lazy<Handler> taskHandler = new Lazy<>(this::createTaskHandler);
    public final Lazy<Handler> taskLoaderHandler = new Lazy<>(this::createTaskLoaderHandler);
    public final Lazy<Handler> workHandler = new Lazy<>(this::createWorkHandler);
    /**
     * Index 0 is the oldest entry and the last pushed is the top. The lifecycle delegate and the
     * pruning in peekActivity are what add and remove entries.
     */
    public final Stack<Activity> activityStack = new Stack<>();
    /**
     * The list keeps registration order for dispatch and the set rejects duplicates; register and
     * unregister change both together.
     */
    public final ArrayList<ActivityCompatLifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();
    public final HashSet<ActivityCompatLifecycleCallbacks> lifecycleCallbackSet = new HashSet<>();
    /**
     * Reads are wired to readCacheCardBean and writes to saveCacheCardBean, which keep the card in
     * shared preferences.
     */
    public final Delegates<CardBean> cacheOwnPayCodeCardBeanHolder = new Delegates<CardBean>(this::readCacheCardBean, null, this::saveCacheCardBean);
    /**
     * Permission activities are still tracked in the stack, but peekActivity drops them and
     * listeners never hear about them.
     */
    public final Set<Class<? extends Activity>> notIncludeContextClasses = new HashSet<>(Arrays.asList(PermissionRequestActivity.class, PermissionGrantDelegateActivity.class));
    /**
     * Built on first get(); each event it receives is passed to whatever locationCallbacks holds
     * at that moment.
     */
    public final Getter<LocationServiceConnection> locationServiceConn = new Lazy<>(this::createLocationServiceConnection);
    public LocationCallbacks locationCallbacks;
    /**
     * One-shot flag, consumed by checkReselectBindCard.
     */
    public boolean reselectBindCard;

    public WbxContext() {
    }

    /**
     * 单例实现
     *
     * @return 单例对象
     */
    public static WbxContext getInstance() {
        // With pos 0, frame 0 is checkCallerPackage, frame 1 is this method and frame 2, the class
        // that called getInstance, is the one checked.
        Pair<Boolean, String> prev = checkCallerPackage(0);
        if (!prev.first) {
            // Any caller whose class name does not contain "com.fenretix.sdk" gets a
            // RuntimeException instead of the instance.
            throw new RuntimeException(String.format("WbxContext#getInstance' must be invoke in 'com.fenretix.sdk' package.\ninvoke stack:\n'%s'", prev.second));
        }
        // Helper.instance is built when Helper is first loaded, which the JVM does once under its
        // class-initialization locking.
        return Helper.instance;
    }

    public static Pair<Boolean, String> checkPackageSecurity() {
        // pos 1 moves the check one frame further out. Frame 1 is this method and frame 2 its
        // caller, so frame 3, the caller's caller, is the class checked. A call from SDK code
        // passes only if whoever invoked that code also has the package in its class name.
        return checkCallerPackage(1);
    }

    /**
     * Synchronized on the class, so concurrent checks run one after another.
     */
    public static synchronized Pair<Boolean, String> checkCallerPackage(@IntRange(from = 0, to = 1) int pos) {
        final StackTraceElement[] elements = new Throwable().fillInStackTrace().getStackTrace();
        // A stack too shallow to hold the target frame counts as passing, with an empty
        // description.
        if (elements.length < pos + 3) return new Pair<>(true, "");
        final String prevClassName = elements[pos + 1].getClassName();
        final String targetClassName = elements[pos + 2].getClassName();
        final String nextClassName;
        // The frame after the target is optional and only feeds the message text.
        if (elements.length > pos + 3) {
            nextClassName = elements[pos + 3].getClassName();
        } else {
            nextClassName = "";
        }
        // The check passes when the target class name contains "com.fenretix.sdk"; the second value
        // is the frame description used in error messages.
        return new Pair<>(targetClassName.contains("com.fenretix.sdk"), String.format("prevClassName: %s,\ntargetClassName: %s,\nnextClassName: %s", prevClassName, targetClassName, nextClassName));
    }

    public static String getString(@StringRes int resId) {
        // Uses the installer's application context, not an activity, so nothing needs to be on the
        // activity stack.
        return WbxInstaller.getApplicationContext().getString(resId);
    }

    public static void dispatchCallbacks(@NonNull WbxContext me, final Consumer<ActivityCompatLifecycleCallbacks> consumer) {
        if (consumer != null) {
            // Walks an array snapshot in reverse, so the most recently registered listener runs
            // first. A listener may register or unregister during dispatch without disturbing this
            // loop; a null consumer does nothing.
            final ActivityCompatLifecycleCallbacks[] callbacks = me.lifecycleCallbacks.toArray(new ActivityCompatLifecycleCallbacks[0]);
            for (int i = callbacks.length - 1; i >= 0; --i) {
                consumer.accept(callbacks[i]);
            }
        }
    }

    public void setResultObject(Object o) {
        // A SoftReference lets an unread result be reclaimed under memory pressure.
        resultObjectHolder.set(new SoftReference<>(o));
    }

    public Object getResultObject() {
        Reference<Object> ref = resultObjectHolder.get();
        // Goes through the holder's copying get(), so only the first read after a set returns the
        // object.
        return ref == null ? null : ref.get();
    }

    public Context getApplicationContext() {
        return WbxInstaller.getApplicationContext();
    }

    private Handler createTaskHandler() {
        // hashCode() makes thread names differ between WbxContext instances.
        final String name = "WBX_TASK_HANDLER_" + hashCode();
        return AndroidX.newHandler(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    private Handler createTaskLoaderHandler() {
        final String name = "WBX_TASK_LOADER_HANDLER_" + hashCode();
        return AndroidX.newHandler(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    private Handler createWorkHandler() {
        final String name = "WBX_WORK_HANDLER_" + hashCode();
        return AndroidX.newHandler(name, Process.THREAD_PRIORITY_FOREGROUND);
    }

    public boolean isReselectBindCard() {
        return reselectBindCard;
    }

    public boolean checkReselectBindCard() {
        // Read-and-clear: a second call returns false until setReselectBindCard(true) is called.
        boolean reselect = reselectBindCard;
        reselectBindCard = false;
        return reselect;
    }

    public void setReselectBindCard(boolean reselectBindCard) {
        this.reselectBindCard = reselectBindCard;
    }

    public CardBean getCacheOwnPayCodeCardBean() {
        return cacheOwnPayCodeCardBeanHolder.get();
    }

    public void setCacheOwnPayCodeCardBean(CardBean ownPayCodeCardBean) {
        cacheOwnPayCodeCardBeanHolder.set(ownPayCodeCardBean);
    }

    public Handler getEhkTaskHandler() {
        return taskHandler.get();
    }

    public Handler getEhkTaskLoaderHandler() {
        return taskLoaderHandler.get();
    }

    public Handler getEhkWorkHandler() {
        return workHandler.get();
    }

    public KeyStorage getKeyStorage() {
        return KeyStorage.getInstance();
    }

    /**
     * 获取当前Activity
     */
    public Activity peekActivity() {
        // Prunes the stack from the top while searching: excluded permission activities, finishing
        // activities and null entries are popped for good, then the search recurses. Example:
        // stack [A, B, P] with P a permission activity and B finishing returns A and leaves [A].
        // Any exception is printed and yields null.
        try {
            if (activityStack.isEmpty()) {
                return null;
            }

            Activity activity = activityStack.peek();
            if (null != activity && notIncludeContextClasses.contains(activity.getClass())) {
                activityStack.pop();
                return peekActivity();
            } else if (null != activity && activity.isFinishing()) {
                activityStack.pop();
                return peekActivity();
            } else if (null != activity && !activity.isFinishing()) {
                return activity;
            } else if (!activityStack.isEmpty()) {
                activityStack.pop();
                return peekActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Activity peekActivity(Class<? extends Activity> cls) {
        // Returns the topmost live activity whose class is not exactly cls; after reversing, index
        // 0 is the top of the stack.
        final List<Activity> matches =
                ListX.filter(ListX.reversed(ListX.mapNotNull(activityStack, a -> a.isFinishing() ? null : a)), a -> !a.isFinishing() && cls != a.getClass());
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * 获取当前Activity的上一个
     */
    public Activity peekSecondActivity() {
        final List<Activity> matches =
                ListX.filter(ListX.reversed(ListX.mapNotNull(activityStack, a -> a.isFinishing() ? null : a)), a -> !a.isFinishing());
        // Needs at least two live activities; index 1 is the one just below the top.
        return matches.isEmpty() || matches.size() == 1 ? null : matches.get(1);
    }

    /**
     * 查找指定 Activity
     *
     * @param cls Activity 类型
     * @param <T> Activity 基本泛型
     * @return 指定的 Activity
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T findActivity(Class<T> cls) {
        // Matches the exact class, not subclasses, and returns the topmost live instance or null.
        final Activity a = ListX.find(ListX.reversed(ListX.mapNotNull(activityStack, item -> item.isFinishing() ? null : item)), ac -> !ac.isFinishing() && ac.getClass() == cls);
        return a == null ? null : (T) a;
    }

    /**
     * 查找指定 Activity 列表
     *
     * @param activityClasses Activity 类型
     * @param limit 上下文的最大数量
     * @return 指定的 Activity 列表
     */
    public List<Activity> findActivityList(@Nullable final Class<? extends Activity>[] activityClasses, int limit) {
        // Keeps live activities whose class equals one of activityClasses, ordered from the top of
        // the stack down.
        final List<Activity> matches =
                ListX.filter(ListX.reversed(ListX.mapNotNull(activityStack, a -> a.isFinishing() ? null : a)), a -> !a.isFinishing() && ListX.any(Arrays.asList(activityClasses), ac -> a.getClass() == ac));
        // A limit of 0 or below returns every match, and a positive limit keeps the top limit
        // entries. Example: with 5 matches, limit 2 gives the top two and limit 8 gives all five.
        if (matches.size() < limit) return matches.subList(0, matches.size());
        if (matches.size() > limit && limit > 0) return matches.subList(0, limit);
        return matches;
    }

    /**
     * 查找指定 Activity 列表
     *
     * @param activityClasses Activity 类型
     * @return 指定的 Activity 列表
     */
    public List<Activity> findActivityList(@Nullable final Class<? extends Activity>[] activityClasses) {
        // A limit of 0 means no limit.
        return findActivityList(activityClasses, 0);
    }

    @Description(value = "注册页面活动监测")
    public synchronized void registerActivityCompatLifecycleCallbacks(final ActivityCompatLifecycleCallbacks adaptor) {
        if (adaptor == null) {
            return;
        }
        // The set decides whether the listener is new, so registering the same listener twice
        // still gets it called once per event.
        boolean added = lifecycleCallbackSet.add(adaptor);
        if (added) {
            lifecycleCallbacks.add(adaptor);
        }
    }

    @Description(value = "注销页面活动监测")
    public synchronized void unregisterActivityCompatLifecycleCallbacks(final ActivityCompatLifecycleCallbacks adaptor) {
        if (adaptor == null) return;
        lifecycleCallbackSet.remove(adaptor);
        lifecycleCallbacks.remove(adaptor);
    }

    public int getFlagSecure() {
        WbxSdkConstants.GlobalConfig.isDebug();
        WbxSdkConstants.GlobalConfig.isDebug();
        // FLAG_SECURE is the window flag that makes the system treat the window's content as
        // secure, blocking screenshots of it.
        return WindowManager.LayoutParams.FLAG_SECURE;
    }

    public Collection<Class<? extends Activity>> getNotIncludeContextList() {
        // Returns the live set, so changes made through it affect peekActivity and event dispatch.
        return notIncludeContextClasses;
    }

    public synchronized void finishActivity(final Class<? extends Activity>[] activityClasses) {
        // Collects every live instance of the listed classes, not one per class.
        final List<Activity> matches = ListX.filter(ListX.mapNotNull(activityStack, item -> item.isFinishing() ? null : item), item -> ListX.any(Arrays.asList(activityClasses), ac -> !item.isFinishing() && ac == item.getClass()));

        for (Activity activity : matches.toArray(new Activity[0])) {
            if (!activity.isFinishing()) {
                // isFinishing is checked again under the class lock so two threads do not both
                // call finish on the same activity.
                synchronized (WbxContext.class) {
                    if (!activity.isFinishing())
                        activity.finish();
                }
            }
        }
    }

    public synchronized void popActivity(final Class<? extends Activity>[] activityClasses) {
        // Reversed so the list runs from the top of the stack down before it is grouped by class.
        final List<Activity> list = ListX.reversed(
                ListX.filter(
                        ListX.mapNotNull(
                                activityStack,
                                item -> item.isFinishing() ? null : item
                        ),
                        item -> ListX.any(
                                Arrays.asList(activityClasses),
                                ac -> !item.isFinishing() && ac == item.getClass())
                )
        );

        // one activity per class
        for (Activity activity : ListX.asMapToKey(list, Object::getClass).values()) {
            if (!activity.isFinishing()) {
                synchronized (WbxContext.class) {
                    if (!activity.isFinishing())
                        activity.finish();
                }
            }
        }
    }

    private LocationServiceConnection createLocationServiceConnection() {
        return new LocationServiceConnection(new LocationCallbacks() {
            @Override
            public void onLocationChanged(@NonNull GpsType type, @NonNull Location location) {
                // Copying the field to a local keeps a concurrent setLocationCallbacks(null) from
                // landing between the null check and the call. With no callbacks set, the event is
                // dropped.
                LocationCallbacks cb = locationCallbacks;
                if (cb != null) cb.onLocationChanged(type, location);
            }

            @Override
            public void onLocationNoAvailableProvider(String Provider) {
                LocationCallbacks cb = locationCallbacks;
                if (cb != null)
                    cb.onLocationNoAvailableProvider(Provider);
            }

            @Override
            public void onLocationNonGrantedPermission() {
                LocationCallbacks cb = locationCallbacks;
                if (cb != null) cb.onLocationNonGrantedPermission();
            }

            @Override
            public void onLocationUnknown(final String msg) {
                LocationCallbacks cb = locationCallbacks;
                if (cb != null) cb.onLocationUnknown(msg);
            }
        });
    }

    public void setLocationCallbacks(final LocationCallbacks cb) {
        // May be changed after the connection exists, since every event reads the field again.
        this.locationCallbacks = cb;
    }

    private CardBean readCacheCardBean() {
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        // The card lives in the private preferences file WBX_CACHE under key CARD_BEAN, as Base64
        // text of a Java-serialized object.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("WBX_CACHE", Context.MODE_PRIVATE);
        String beanBase64 = preferences.getString("CARD_BEAN", null);
        // A missing or empty value yields null. A decode, deserialization or cast failure is
        // printed and also yields null.
        if (!TextUtils.isEmpty(beanBase64)) {
            try {
                inputStream = new ByteArrayInputStream(Base64.decode(beanBase64, Base64.DEFAULT));
                objectInputStream = new ObjectInputStream(inputStream);
                Object object = objectInputStream.readObject();
                return (CardBean) object;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(objectInputStream, inputStream);
            }
        }

        return null;
    }

    private void saveCacheCardBean(CardBean oldBean, CardBean cardBean) {
        OutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Setting null writes a serialized null, which readCacheCardBean turns back into null.
            objectOutputStream.writeObject(cardBean);
            String value = new String(Base64.encode(((ByteArrayOutputStream) byteArrayOutputStream).toByteArray(), Base64.DEFAULT));
            // apply() commits to memory at once and writes to disk in the background. A
            // serialization failure is printed and nothing is stored.
            getApplicationContext().getSharedPreferences("WBX_CACHE", Context.MODE_PRIVATE).edit().putString("CARD_BEAN", value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(objectOutputStream, byteArrayOutputStream);
        }
    }

    public List<Activity> getSdkActivityList() {
        return this.filterActivityList(true);
    }

    public List<Activity> getNonSdkActivityList() {
        return this.filterActivityList(false);
    }

    public final List<Activity> filterActivityList(final boolean isSdk) {
        // Classes in the business API's list count as SDK activities for filterActivityList(true),
        // and all other classes count for false.
        Collection<Class<? extends Activity>> fl = new ArrayList<>(ServiceManager.getBizApi().notRequiredScreenAdaptList());
        // Stack order is kept, from the bottom up.
        return ListX.filter(ListX.mapNotNull(activityStack, item -> item.isFinishing() ? null : item), item -> isSdk == fl.contains(item.getClass()));
    }

    public Activity deepActivity() {
        try {
            if (activityStack.isEmpty()) return null;
            // Looks only at the bottom entry; if it is finishing, null is returned and no higher
            // entry is tried.
            Activity activity = activityStack.get(0);
            if (null != activity && !activity.isFinishing()) {
                return activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final class ActivityLifecycleCallbacksDelegate extends ActivityLifecycleCallbacksAdapter {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            DebugLogUtils.i("WBX-CONTEXT", "onActivityCreated -> " + activity, null);
            // The push is skipped when the same activity is already on top, so it is not stacked
            // twice in a row.
            if (activityStack.isEmpty() || activityStack.peek() != activity) {
                activityStack.push(activity);
            }
            // Excluded classes are still pushed above, but listeners are not told about them.
            if (ListX.any(getNotIncludeContextList(), cls -> cls == activity.getClass())) return;
            dispatchCallbacks(
                    WbxContext.this,
                    callbacks -> callbacks.onActivityCreated(activity)
            );
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            DebugLogUtils.i("WBX-CONTEXT", "onActivityDestroyed -> " + activity, null);
            if (!activityStack.isEmpty()) {
                // The top entry is popped directly; otherwise every occurrence lower in the stack
                // is removed.
                if (activityStack.peek() == activity) {
                    activityStack.pop();
                } else {
                    // Filtering a copy means the stack is not changed while it is being iterated.
                    for (Activity next : ListX.filter(new ArrayList<>(activityStack), item -> item == activity)) {
                        activityStack.remove(next);
                    }
                }
            }
            if (ListX.any(getNotIncludeContextList(), cls -> cls == activity.getClass())) return;
            dispatchCallbacks(
                    WbxContext.this,
                    callbacks -> callbacks.onActivityDestroyed(activity)
            );
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            DebugLogUtils.i("WBX-CONTEXT", "onActivityPaused -> " + activity, null);
            // A finishing activity leaves the stack at pause time, so lookups stop seeing it
            // before it is destroyed.
            if (activity.isFinishing() && !activityStack.isEmpty()) {
                if (activityStack.peek() == activity) {
                    activityStack.pop();
                } else {
                    for (Activity next : ListX.filter(new ArrayList<>(activityStack), item -> item == activity)) {
                        activityStack.remove(next);
                    }
                }
            }
            if (ListX.any(getNotIncludeContextList(), cls -> cls == activity.getClass()))
                return;
            dispatchCallbacks(
                    WbxContext.this,
                    callbacks -> callbacks.onActivityPaused(activity)
            );
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            DebugLogUtils.i("WBX-CONTEXT", "onActivityResumed -> " + activity, null);
            if (!activityStack.isEmpty()) {
                // Moves the activity to the top: any lower occurrence is removed before the push,
                // so it appears once. Example: [A, B] with A resuming becomes [B, A].
                if (activityStack.peek() != activity) {
                    for (Activity next : ListX.filter(new ArrayList<>(activityStack), item -> item == activity)) {
                        activityStack.remove(next);
                    }
                    activityStack.push(activity);
                }
            } else {
                activityStack.push(activity);
            }

            if (ListX.any(getNotIncludeContextList(), cls -> cls == activity.getClass())) return;
            dispatchCallbacks(
                    WbxContext.this,
                    callbacks -> callbacks.onActivityResumed(activity)
            );
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            DebugLogUtils.i("WBX-CONTEXT", "onActivityStarted -> " + activity, null);
            if (!activityStack.isEmpty()) {
                // Same move-to-top as on resume, so whichever of the two events arrives first
                // already puts the activity on top.
                if (activityStack.peek() != activity) {
                    for (Activity next : ListX.filter(new ArrayList<>(activityStack), item -> item == activity)) {
                        activityStack.remove(next);
                    }
                    activityStack.push(activity);
                }
            } else {
                activityStack.push(activity);
            }
            if (ListX.any(getNotIncludeContextList(), cls -> cls == activity.getClass())) return;
            dispatchCallbacks(
                    WbxContext.this,
                    callbacks -> callbacks.onActivityStarted(activity)
            );
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            DebugLogUtils.i("WBX-CONTEXT", "onActivityStopped -> " + activity, null);
            // Stopping leaves the stack as it is; the event is only forwarded.
            if (ListX.any(getNotIncludeContextList(), cls -> cls == activity.getClass())) return;
            dispatchCallbacks(
                    WbxContext.this,
                    callbacks -> callbacks.onActivityStopped(activity)
            );
        }
    }

    /**
     * Holder class: the instance is created on first access to Helper, which getInstance guards
     * with the caller check.
     */
    public static final class Helper {
        public static final WbxContext instance = new WbxContext();
    }
}
