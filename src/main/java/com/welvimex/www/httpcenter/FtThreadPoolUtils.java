/*
 * Keeps one shared static pool that runs request tasks in the background, sized from the CPU core
 * count when that is known. Example: with 4 cores the pool keeps 9 threads and grows to 17 once
 * the 100-slot queue is full. With -1 cores it uses 10 and 20. Tasks the executor rejects are
 * logged and dropped.
 */
package com.welvimex.www.httpcenter;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FtThreadPoolUtils {

    private FtThreadPoolUtils(){

    }

    private static ThreadPoolExecutor threadPool = null;

    // 线程池维护线程的最少数量
    private static int CORE_POOL_SIZE;
    // 线程池维护线程的最大数量
    private static int MAX_POOL_SIZE;
    // 当前CPU核数
    private static int cpuCoreCount = FtHttpUtils.getNumberOfCPUCores();
    // 线程池维护线程所允许的空闲时间
    private static int KEEP_ALIVE_TIME;
    // 线程池所使用的缓冲队列
    private static LimitedQueue<Runnable> workQueue ;

    static {
        // 设置线程池最小数量为CPU核心数 * 2 + 1，无法获取核心数时为10
        CORE_POOL_SIZE = (cpuCoreCount == -1) ? 10 : cpuCoreCount * 2 + 1;
        // 如果当前缓冲队列满了，允许开启的最大线程数量
        MAX_POOL_SIZE = (cpuCoreCount == -1) ? 20 : cpuCoreCount * 4 + 1;
        // 超出核心数量的空闲线程继续存活的时间
        KEEP_ALIVE_TIME = 20;
        // 缓冲队列最多缓冲100个请求
        workQueue = new LimitedQueue<Runnable>(100);

        // 构造一个线程池
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue,
                Executors.defaultThreadFactory(), new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // The task is only logged, so the caller is never told its request was dropped.
                Log.e("rejectedExecution", "Task " + r + " rejected from " + executor);
            }
        });
    }

    public static void execute(Runnable r){
        // submit wraps r in a Future that is thrown away here, so an exception thrown by r is held
        // in that Future and never reaches the thread's uncaught handler.
        threadPool.submit(r);
    }

    public static int getActiveCount(){
        return threadPool.getActiveCount();
    }
}
