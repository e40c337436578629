/*
 * Runs a per-screen resend countdown for SMS codes. A static map keyed by the view's class holds
 * each countdown's end time, so a new presenter for the same view class resumes the countdown
 * instead of restarting it. startSmsCodeCoolTimer reports the seconds left once a second through a
 * callback and rewrites the stored end time on every tick. onCreate drops an entry that has
 * already run out, onDestroy only cancels the timer so the entry outlives the screen, and
 * disposeTimer both cancels the timer and clears the entry.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.platform.mvp.BasePresenter;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SmsAuthCodeCoolTimePresenter extends BasePresenter implements SmsAuthCodeCoolTimePresenterApi {

    /**
     * Shared by every presenter instance; the key is the view's class, not the view instance.
     */
    public static final Map<Class<?>, CoolTimeBo> coolTimeCache = Collections.synchronizedMap(new HashMap<>());

    public Timer timer;
    public int remainingSeconds;

    @Override
    public void disposeTimer() {
        ObjectX.safeRun(timer, Timer::cancel);
        coolTimeCache.remove(getViewAPI().getClass());
    }

    @Override
    public boolean isCooling() {
        CoolTimeBo bo = coolTimeCache.get(getViewAPI().getClass());
        return bo != null && bo.remainTime() > 0;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        CoolTimeBo coolTimeBo = coolTimeCache.get(getViewAPI().getClass());
        if (coolTimeBo != null && coolTimeBo.remainTimeMillis() < 0) {
            coolTimeCache.remove(getViewAPI().getClass());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObjectX.safeRun(timer, Timer::cancel);
    }

    @Override
    public void startSmsCodeCoolTimer(Consumer<Integer> callback) {
        CoolTimeBo coolTimeBo = coolTimeCache.get(getViewAPI().getClass());
        // Resumes from a stored entry, else starts at 60. Example: an entry ending 42.7 s from now
        // yields 42, because remainTime truncates.
        remainingSeconds = coolTimeBo != null ? coolTimeBo.remainTime() : 60;
        coolTimeCache.put(getViewAPI().getClass(), CoolTimeBo.start(remainingSeconds));
        callback.accept(remainingSeconds);
        ObjectX.safeRun(timer, Timer::cancel);
        timer = new Timer();
        // The first run comes at once, so the callback gets the starting value twice; later runs
        // come on the Timer's own thread. Each run reports the value, stores now plus
        // remainingSeconds, then decrements. At 0 it cancels the timer but still reports 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 检查是否完成计时
                if (remainingSeconds == 0) {
                    // 停止计时器
                    ObjectX.safeRun(timer, Timer::cancel);
                }
                // 通知回调剩余时间
                callback.accept(remainingSeconds);
                synchronized (coolTimeCache) {
                    coolTimeCache.put(getViewAPI().getClass(), CoolTimeBo.start(remainingSeconds));
                }
                // 减少剩余时间
                remainingSeconds--;
            }
        }, 0, TimeUnit.SECONDS.toMillis(1));
    }

    public static class CoolTimeBo implements Serializable {
        private final long terminalTime;

        public CoolTimeBo(long terminalTime) {
            this.terminalTime = terminalTime;
        }

        public static CoolTimeBo start(int coolingTimeSeconds) {
            return new CoolTimeBo(System.currentTimeMillis() + coolingTimeSeconds * 1000L);
        }

        public int remainTime() {
            long remainTimeMillis = this.remainTimeMillis();
            // A remainder above -1 ms truncates to whole seconds, so 1999 ms gives 1; a remainder
            // of -1 ms or less yields 60.
            return remainTimeMillis > -1 ? (int) (remainTimeMillis / 1000) : 60;
        }

        public long remainTimeMillis() {
            return this.terminalTime - System.currentTimeMillis();
        }
    }
}
