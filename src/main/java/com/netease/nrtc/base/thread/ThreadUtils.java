/*
 * Helpers that run code on the thread of an Android Handler's Looper, and blocking waits that keep
 * going when interrupted. callOnHandler and runBlockingOn run the work inline when the caller is
 * already on that thread. Otherwise they post it and wait on a CountDownLatch through
 * awaitLatchUninterruptibly, while postOrRun posts without waiting. The wait helpers absorb
 * InterruptedException during the wait and set the interrupt flag again once they finish, so
 * callers still see the interrupt.
 */
package com.netease.nrtc.base.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils
{
    /**
     * One blocking step that runUninterruptibly retries until it finishes without being
     * interrupted.
     */
    static interface BlockingTask
    {

        public abstract void execute()
            throws InterruptedException;
    }


    private static final Object lock = new Object();

    /**
     * Returns the callable's result; any exception from it reaches the caller as a
     * RuntimeException, on both the inline path and the posted one.
     */
    public static Object callOnHandler(final Handler handler, final Callable callable)
    {
        final CountDownLatch latch;
        Looper looper = handler.getLooper();
        if (looper.getThread() == Thread.currentThread())
            try
            {
                return callable.call();
            }
            catch (Exception exception)
            {
                throw new RuntimeException(exception);
            }
        final ResultHolder result = new ResultHolder();
        final ErrorHolder failure = new ErrorHolder();
        latch = new CountDownLatch(1);
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                try
                {
                    result.value = callable.call();
                }
                catch (Exception e)
                {
                    failure.error = e;
                }
                // Counting down after the try/catch releases the waiting caller whether call
                // returned or threw an Exception.
                latch.countDown();
            }
        });
        awaitLatchUninterruptibly(latch);
        if (failure.error != null)
        {
            // Append the caller's stack to the handler thread's stack.
            RuntimeException rte = new RuntimeException(failure.error);
            StackTraceElement causeTrace[] = failure.error.getStackTrace();
            StackTraceElement ownTrace[] = rte.getStackTrace();
            // Example: a cause trace of 5 elements and a local trace of 3 give 8 elements, the
            // handler thread's frames at 0 to 4 and the caller's at 5 to 7.
            StackTraceElement merged[] = new StackTraceElement[causeTrace.length + ownTrace.length];
            System.arraycopy(causeTrace, 0, merged, 0, causeTrace.length);
            System.arraycopy(ownTrace, 0, merged, causeTrace.length, ownTrace.length);
            rte.setStackTrace(merged);
            throw rte;
        }
        return result.value;
    }

    public static void assertMainThread()
    {
        // Only logs an error; execution continues whatever the thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
            Log.e("ThreadUtils", "Not on main thread!");
    }

    /**
     * Waits at most timeoutMs in total, across interrupts, and returns whether the latch reached
     * zero.
     */
    public static boolean awaitLatch(CountDownLatch latch, long timeoutMs)
    {
        boolean completed = false;
        long startTime = SystemClock.elapsedRealtime();
        boolean interrupted = false;
        long remaining = timeoutMs;
        while (true)
        {
            try
            {
                completed = latch.await(remaining, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                interrupted = true;
                // Example: timeoutMs 1000, interrupted after 300 ms, retries with 700; once no
                // time is left it returns the last result, which is false.
                remaining = timeoutMs - (SystemClock.elapsedRealtime() - startTime);
                if (remaining > 0L)
                    continue;
            }
            if (interrupted)
                Thread.currentThread().interrupt();
            return completed;
        }
    }

    public static void awaitLatchUninterruptibly(final CountDownLatch latch)
    {
        runUninterruptibly(new BlockingTask() {

            @Override
            public final void execute()
                throws InterruptedException
            {
                latch.await();
            }

        }
);
    }

    /**
     * Runs inline when on the handler's thread and wraps anything thrown in a RuntimeException;
     * otherwise posts and returns at once without waiting.
     */
    public static void postOrRun(Handler handler, final Runnable runnable)
    {
        Looper looper = handler.getLooper();
        if (looper.getThread() == Thread.currentThread())
            try
            {
                runnable.run();
            }
            catch (Exception exception)
            {
                throw new RuntimeException(exception);
            }
        else
            handler.post(runnable);
    }

    /**
     * Blocks until runnable has run on the handler's thread, by wrapping it in a Callable that
     * returns null.
     */
    public static void runBlockingOn(Handler handler, final Runnable runnable)
    {
        callOnHandler(handler, new Callable() {

            @Override
            public final Object call()
            {
                runnable.run();
                return null;
            }

        }
);
    }

    /**
     * Calls execute until it completes; each interrupt only sets a flag, which is restored on the
     * current thread afterwards.
     */
    private static void runUninterruptibly(BlockingTask task)
    {
        boolean interrupted = false;
        while (true)
        {
            try
            {
                task.execute();
                break;
            }
            catch (InterruptedException e)
            {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    /**
     * Waits at most 500 ms of elapsed time for the thread to die, even across interrupts, and
     * returns false if it is still alive.
     */
    public static boolean joinWithTimeout(Thread thread)
    {
        boolean joined = true;
        long startTime = SystemClock.elapsedRealtime();
        long remaining = 500L;
        boolean interrupted = false;
        while (remaining > 0L)
        {
            try
            {
                thread.join(remaining);
                break;
            }
            catch (InterruptedException e)
            {
                remaining = 500L - (SystemClock.elapsedRealtime() - startTime);
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        if (thread.isAlive())
            joined = false;
        return joined;
    }

    /**
     * Waits with no time limit for the thread to finish, absorbing interrupts until it does.
     */
    public static void joinUninterruptibly(final Thread thread)
    {
        runUninterruptibly(new BlockingTask() {

            @Override
            public final void execute()
                throws InterruptedException
            {
                thread.join();
            }

        }
);
    }
}
