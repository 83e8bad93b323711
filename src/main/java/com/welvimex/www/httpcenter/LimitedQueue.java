/*
 * A LinkedBlockingQueue with a fixed capacity and nothing added; offer returns false once that
 * capacity is reached.
 */
package com.welvimex.www.httpcenter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Bounded work queue of the request pool: once full, the pool starts extra threads up to its
 * maximum, then rejects.
 */
public class LimitedQueue<E> extends LinkedBlockingQueue<E> {

    public LimitedQueue(int capacity) {
        super(capacity);
    }
}
