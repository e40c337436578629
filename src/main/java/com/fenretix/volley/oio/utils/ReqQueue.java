package com.fenretix.volley.oio.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serializes work per key: push keeps the latest pending job of a key, start runs it unless a job
 * of that key is still running, restore marks the running job done, restart marks it done and
 * starts the pending one.
 */
public class ReqQueue {
    private final Map<String, Runnable> pending = new HashMap<>();
    private final Set<String> running = new HashSet<>();

    public ReqQueue() {
    }

    public synchronized void push(String key, Runnable job) {
        pending.put(key, job);
    }

    public void start(String key) {
        Runnable job;
        synchronized (this) {
            if (running.contains(key)) {
                return;
            }
            job = pending.remove(key);
            if (job == null) {
                return;
            }
            running.add(key);
        }
        job.run();
    }

    public synchronized void restore(String key) {
        running.remove(key);
    }

    public void restart(String key) {
        restore(key);
        start(key);
    }

    public synchronized void clear() {
        pending.clear();
        running.clear();
    }
}
