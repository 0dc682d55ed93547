/*
 * A single-slot hand-off between threads. put stores or replaces the one held value and wakes a
 * waiter when the value is non-null. take blocks until a value is present, and tryTake waits with
 * a timeout; both clear the slot as they return it. peek reads the slot without locking or
 * clearing it.
 */
package com.tencent.adcore.common.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T> {

    /**
     * volatile lets peek see the latest value without taking the lock.
     */
    private volatile T item = null;

    final Lock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();
    
    public T peek() {
        return item;
    }
    
    public void put(T item) {
        lock.lock();
        try {
            // A second put before any take overwrites the first value, so that value is never
            // delivered. Putting null empties the slot without signalling.
            this.item = item;
            if(null != item){
                // signal wakes one waiting thread, which matches the single value available.
                notEmpty.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    public T take() throws InterruptedException {
        lock.lock();
        try {
            // The loop re-checks after each wake-up, because another taker may have emptied the
            // slot first.
            while (null == item) {
                notEmpty.await();
            }
            T result =  item;
            item = null;
            return result;
        } finally {
            lock.unlock();
        }
    }
    
    
    /**
     * time is in milliseconds and applies to each wait. If a wake-up finds the slot already
     * emptied, a full new wait starts, so the total time can exceed time. Returns null only when a
     * wait runs out.
     */
    public T tryTake(long time) throws InterruptedException{
        
        lock.lock();
        try {
            for(;;){
                if(null != item) {
                    T result = item;
                    item = null;
                    return result;
                }
              
                if (!notEmpty.await(time, TimeUnit.MILLISECONDS)){
                    return null;
                }
            }
        } finally {
            lock.unlock();
        }
    }
    
    
}
