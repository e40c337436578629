/*
 * Runs a callback while holding the read lock or the write lock of a ReadWriteLock that the caller
 * passes in, and returns the callback's result when it is a Supplier. The lock is taken before the
 * try block and released in finally. So it is freed even when the callback throws, and it is never
 * unlocked if lock() itself did not succeed.
 */
package com.fenretix.utils.extentions;

import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Supplier;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LockX {
    private static final ReadWriteLock LOCAL_READ_WRITE_LOCK = new ReentrantReadWriteLock(true);

    /**
     * 写入数据
     *
     * @param blocker
     * @param <T>
     */
    public static <T> void write(ReadWriteLock readWriteLock, Blocker blocker) {
        Lock lock = readWriteLock.writeLock();

        // The write lock excludes all readers and other writers. With a ReentrantReadWriteLock,
        // calling this from inside read on the same lock blocks forever, because a read lock
        // cannot be upgraded.
        lock.lock();

        try {
            blocker.block();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 读取数据
     *
     * @param blocker
     * @param <T>
     */
    public static <T> void read(ReadWriteLock readWriteLock, Blocker blocker) {
        Lock lock = readWriteLock.readLock();

        // Many readers may hold this lock at the same time. It waits while a writer holds the
        // lock.
        lock.lock();

        try {
            blocker.block();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 写入数据
     *
     * @param supplier
     * @param <T>
     * @return
     */
    public static <T> T write(ReadWriteLock readWriteLock, Supplier<T> supplier) {
        Lock lock = readWriteLock.writeLock();

        lock.lock();

        try {
            return supplier.get();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 读取数据
     *
     * @param supplier
     * @param <T>
     * @return
     */
    public static <T> T read(ReadWriteLock readWriteLock, Supplier<T> supplier) {
        Lock lock = readWriteLock.readLock();

        lock.lock();

        try {
            return supplier.get();
        } finally {
            lock.unlock();
        }
    }
}
