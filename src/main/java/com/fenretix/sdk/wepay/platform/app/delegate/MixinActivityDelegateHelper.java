/*
 * Builds, wires and drives the lifecycle delegates an activity declares through
 * WbxMixinActivityDelegate annotations on its class and its superclasses. attach must run before
 * anything else. It creates the delegate instances while walking up the class chain, merges the
 * appended layers, fills InjectDelegate fields in each delegate and in the activity, and leaves
 * the result in mDelegates. After that, each lifecycle callback goes to mDelegates in insertion
 * order, and back presses are passed along them as a chain. The static existDelegate and
 * findDelegate only read an activity's declarations by reflection, and findDelegate caches its
 * last hit for each activity hash code.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.function.Supplier;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;

import app.actionbar.overlay.BaseOverlayActivity;

public final class MixinActivityDelegateHelper implements WbxActivityLifecycleDelegate {
    /**
     * Keyed by activity.hashCode() and written only by findDelegate. Entries are removed when the
     * activity is destroyed.
     */
    private static final Map<Integer, Object> FIND_DELEGATE_MAP = new HashMap<>();
    /**
     * Delegate instances keyed by their concrete class, each class at most once. The LinkedHashMap
     * order fixes the order in which callbacks and the back-press chain reach the delegates. Each
     * attach rebuilds it.
     */
    private final LinkedHashMap<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> mDelegates = new LinkedHashMap<>();
    /**
     * Holds one map for each append=true annotation met on the way up the class chain, subclass
     * first. It is filled by injectInstance and emptied by superimposeDelegate, both inside
     * attach.
     */
    private final Stack<LinkedHashMap<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate>> mSuperimposeStack = new Stack<>();

    /**
     * Checks by identity whether delegateClass is listed in a WbxMixinActivityDelegate declared
     * directly on activityClass or on any superclass, stopping before BaseOverlayActivity,
     * FragmentActivity and Activity. The append flag plays no part in this check.
     */
    public static boolean existDelegate(@NonNull Class<?> activityClass, @NonNull Class<?> delegateClass) {

        for (Annotation it : activityClass.getDeclaredAnnotations()) {
            if (it instanceof WbxMixinActivityDelegate) {
                WbxMixinActivityDelegate mixinActivityDelegate = (WbxMixinActivityDelegate) it;
                Class<? extends WbxActivityLifecycleDelegate>[] delegates = mixinActivityDelegate.value();
                // A null value array counts as an empty list, so this level simply gives no match.
                if (delegates == null) {
                    delegates = new Class[0];
                }
                Class<? extends WbxActivityLifecycleDelegate> tmp = ListX.find(Arrays.asList(delegates), v -> v == delegateClass);
                if (tmp != null) {
                    return true;
                }
            }
        }

        Class<?> superClass = activityClass.getSuperclass();
        if (superClass != null && superClass != BaseOverlayActivity.class && superClass != FragmentActivity.class && superClass != Activity.class) {
            return existDelegate(superClass, delegateClass);
        }

        return false;
    }

    /**
     * Returns the current value of the InjectDelegate field for delegateClass, or null. The field
     * must be declared in the same class whose annotation lists delegateClass. The field is only
     * read, never filled here, so the result relies on attach having run.
     */
    @SuppressWarnings("unchecked")
    public static <T> T findDelegate(@NonNull Object activity, @NonNull Class<?> activityClass, @NonNull Class<?> delegateClass) {
        // The cache keeps one object per activity hash code, so looking up a second delegate class
        // replaces the first. A hit needs the cached object's exact runtime class to equal
        // delegateClass.
        final Object delegate = FIND_DELEGATE_MAP.get(activity.hashCode());
        if (delegate != null && delegate.getClass() == delegateClass) {
            DebugLogUtils.i("WEBOX", "[Wbx-Delegate-Helper] The delegate object was found from the cache", null);
            return (T) delegate;
        }

        for (Annotation it : activityClass.getDeclaredAnnotations()) {
            if (it instanceof WbxMixinActivityDelegate) {
                WbxMixinActivityDelegate mixinActivityDelegate = (WbxMixinActivityDelegate) it;
                Class<? extends WbxActivityLifecycleDelegate> tmp = ListX.find(Arrays.asList(mixinActivityDelegate.value()), v -> v == delegateClass);
                if (tmp != null) {
                    final Field[] fields = activityClass.getDeclaredFields();
                    for (Field field : fields) {
                        final Annotation[] annotations = field.getDeclaredAnnotations();
                        for (Annotation annotation : annotations) {
                            if (annotation instanceof InjectDelegate) {
                                if (((InjectDelegate) annotation).value() == delegateClass) {
                                    try {
                                        field.setAccessible(true);
                                        final Object fieldValue = field.get(activity);
                                        // A field that is still null is cached as null, which
                                        // reads back as a miss, so the next call searches again.
                                        FIND_DELEGATE_MAP.put(activity.hashCode(), fieldValue);
                                        return (T) fieldValue;
                                    } catch (IllegalAccessException e) {
                                        // A read failure is logged and the search goes on with the
                                        // next field and then the superclass.
                                        DebugLogUtils.e("WBX-DELEGATE-HELPER", "", e);
                                    } finally {
                                        field.setAccessible(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Class<?> superClass = activityClass.getSuperclass();
        if (superClass != null && superClass != BaseOverlayActivity.class && superClass != FragmentActivity.class && superClass != Activity.class) {
            return findDelegate(activity, superClass, delegateClass);
        }

        return null;
    }

    /**
     * Sets each field declared directly on activityClass and marked InjectDelegate to the instance
     * registered in mDelegates under the annotation's class. Inherited fields are not seen here,
     * so callers climb the hierarchy themselves. Fields that ask for an unregistered class are
     * left unchanged.
     */
    private void injectDelegate(Object activity, Class<?> activityClass) {
        final Field[] fields = activityClass.getDeclaredFields();
        for (Field field : fields) {
            final InjectDelegate annotation = field.getAnnotation(InjectDelegate.class);
            if (annotation != null) {
                final WbxActivityLifecycleDelegate delegate = mDelegates.get(annotation.value());
                if (delegate != null) {
                    try {
                        field.setAccessible(true);
                        field.set(activity, delegate);
                    } catch (Exception e) {
                        // A failed assignment, such as a field type that cannot hold the delegate,
                        // is printed and the remaining fields are still processed.
                        e.printStackTrace();
                    } finally {
                        field.setAccessible(false);
                    }
                }
            }
        }
    }

    /**
     * Fills fields level by level, from the concrete class up to but excluding the framework base
     * classes, so fields declared in intermediate base activities are set as well.
     */
    private void injectDelegateByActivity(Activity activity, Class<?> activityClass) {
        if (activity == null) {
            return;
        }

        if (activityClass == null
                || Activity.class == activityClass
                || FragmentActivity.class == activityClass
                || BaseOverlayActivity.class == activityClass) {
            return;
        }

        injectDelegate(activity, activityClass);

        injectDelegateByActivity(activity, activityClass.getSuperclass());
    }

    /**
     * Lets delegates depend on each other by filling each delegate's InjectDelegate fields from
     * the same map. Only the delegate's concrete class is scanned, not its superclasses.
     */
    private void injectDelegateByDelegate() {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            WbxActivityLifecycleDelegate delegate = it.getValue();
            injectDelegate(delegate, delegate.getClass());
        }
    }

    /**
     * A class without the annotation hands the walk to its superclass. An append=false annotation
     * puts its classes straight into mDelegates and ends the walk, so ancestors above it add
     * nothing. An append=true annotation pushes a fresh map and keeps climbing. Example: C(append,
     * {X}) extends B(append, {Y}) extends A({Z}) pushes {X}, then pushes {Y}, then puts Z into
     * mDelegates.
     */
    private void injectInstance(Class<?> activityClass) {
        if (Activity.class == activityClass) {
            return;
        }

        final WbxMixinActivityDelegate annotation = activityClass.getAnnotation(WbxMixinActivityDelegate.class);
        if (annotation != null) {
            final LinkedHashMap<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> delegates =
                    annotation.append()
                            ? new LinkedHashMap<>()
                            : null;

            final Class<? extends WbxActivityLifecycleDelegate>[] array = annotation.value();
            WbxActivityLifecycleDelegate delegate;
            for (Class<? extends WbxActivityLifecycleDelegate> item : array) {
                try {
                    if (annotation.append()) {
                        if (delegates.containsKey(item)) {
                            continue;
                        }
                        // newInstance needs an accessible no-argument constructor. If it throws,
                        // the class is logged and skipped, and the activity runs without that
                        // delegate.
                        delegate = item.newInstance();
                        delegates.put(item, delegate);
                    } else {
                        if (mDelegates.containsKey(item)) {
                            continue;
                        }
                        delegate = item.newInstance();
                        mDelegates.put(item, delegate);
                    }
                } catch (Exception e) {
                    PLogUtil.e("Cannot instance delegate class", e);
                }
            }

            if (annotation.append()) {
                mSuperimposeStack.add(delegates);
                injectInstance(activityClass.getSuperclass());
            }
        } else {
            Class<?> superclass = activityClass.getSuperclass();
            injectInstance(superclass);
        }
    }

    /**
     * Pops the stack, so the layer nearest the base class is merged first. A class already present
     * is never replaced, so the base-most instance wins and subclass duplicates are dropped. In
     * the example above, mDelegates ends up ordered Z, Y, X, and base delegates get callbacks
     * before subclass ones.
     */
    private void superimposeDelegate() {
        LinkedHashMap<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> pop = null;
        while (!mSuperimposeStack.isEmpty()) {
            pop = mSuperimposeStack.pop();
            for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> entry : pop.entrySet()) {
                if (mDelegates.containsKey(entry.getKey())) {
                    continue;
                }
                mDelegates.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Every forwarded callback iterates mDelegates, so without this call they reach no delegate.
     * Clearing first makes a repeated attach rebuild everything with new instances. The map must
     * be complete before either injection pass reads it.
     */
    public void attach(Activity activity) {
        mDelegates.clear();
        mSuperimposeStack.clear();


        // 递归获取所有的Delegate实例
        injectInstance(activity.getClass());

        // 处理可叠加的Delegate
        superimposeDelegate();

        // 注入Delegate对象中的Delegate对象
        injectDelegateByDelegate();

        // 注入Activity中的Delegate对象
        injectDelegateByActivity(activity, activity.getClass());
    }

    /**
     * Matches only interfaces that a delegate's concrete class names directly, returning the first
     * match in mDelegates order, or null. For example, getDelegate(WbxBizActivityDelegate.class)
     * finds WbxBizActivityDelegateImpl. An interface inherited from a superclass, or a class
     * passed in place of an interface, never matches.
     */
    public <T> T getDelegate(Class<T> delegateClass) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            WbxActivityLifecycleDelegate value = it.getValue();
            final Class<?>[] interfaces = value.getClass().getInterfaces();
            for (Class<?> inter : interfaces) {
                if (WbxActivityLifecycleDelegate.class != inter) {
                    if (delegateClass == inter) {
                        return (T) value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first delegate receives a supplier that hands the press to the next delegate, passing
     * along the same supplier. A delegate that returns without calling it decides the result. When
     * every delegate has deferred, the supplier returns false, and with no delegates the result is
     * false.
     */
    @Override
    public boolean handleActivityBackPressed(@NonNull Activity activity, Supplier<Boolean> superHandleActivityBackPressed) {
        // Each press works on a fresh copy, so every press starts again from the first delegate
        // and mDelegates is left untouched.
        final LinkedList<WbxActivityLifecycleDelegate> list = new LinkedList<>(mDelegates.values());
        if (list.isEmpty()) {
            return false;
        }

        WbxActivityLifecycleDelegate remove = list.poll();
        if (remove == null) {
            return false;
        }

        return remove.handleActivityBackPressed(activity, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                if (list.isEmpty()) {
                    return false;
                }

                final WbxActivityLifecycleDelegate poll = list.poll();
                if (poll == null) {
                    return false;
                }

                return poll.handleActivityBackPressed(activity, this);
            }
        });

    }

    @Override
    public void onActivityBackPressed(@NonNull Activity activity) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityBackPressed(activity);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Not forwarded for a finishing activity; the same applies to init view, init view data,
        // new intent, started and resumed. The other callbacks here are always forwarded.
        if (activity.isFinishing()) {
            return;
        }

        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityDestroyed(activity);
        }
        // Drops this activity's findDelegate cache entry after the delegates have run, so another
        // activity that later has the same hash code does not receive this stale entry.
        FIND_DELEGATE_MAP.remove(activity.hashCode());
    }

    @Override
    public void onActivityFinish(@NonNull Activity activity) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityFinish(activity);
        }
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        if (activity.isFinishing()) {
            return;
        }

        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityInitView(activity);
        }
    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity.isFinishing()) {
            return;
        }

        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityInitViewData(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityNewIntent(@NonNull Activity activity, Intent intent) {
        if (activity.isFinishing()) {
            return;
        }

        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityNewIntent(activity, intent);
        }
    }

    @Override
    public void onActivityOverridePendingTransition(@NonNull Activity activity, int enterAnim, int exitAnim) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityOverridePendingTransition(activity, enterAnim, exitAnim);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity.isFinishing()) {
            return;
        }

        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (activity.isFinishing()) {
            return;
        }

        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        for (Map.Entry<Class<? extends WbxActivityLifecycleDelegate>, WbxActivityLifecycleDelegate> it : mDelegates.entrySet()) {
            it.getValue().onActivityStopped(activity);
        }
    }
}
