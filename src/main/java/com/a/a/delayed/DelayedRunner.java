package com.a.a.delayed;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * DelayedRunner is thread safe class which provides ability to delay {@link Runnable}.
 */
public class DelayedRunner {

    private Lock lock = new ReentrantLock();

    /**
     * Sentinel with a null runnable that is never posted or unlinked. Every node shares one lock;
     * it is reentrant, so findAndUnlink can call unlink while holding it.
     */
    final Node head = new Node(lock, null);

    private final CallbackHandler handler = new CallbackHandler();

    /**
     * Posts the runnable like {@link Handler#postDelayed(Runnable, long)}, wrapped in a
     * {@link RunnableTask} that unlinks its node before the runnable is executed.
     *
     * @param r             The Runnable that will be executed.
     * @param delayMillis   The delay (in milliseconds) until the Runnable
     *                      will be executed.
     * @return              Returns true if the Runnable was successfully placed in to the
     *                      message queue.  Returns false on failure, usually because the
     *                      looper processing the message queue is exiting.  Note that a
     *                      result of true does not mean the Runnable will be processed -- if
     *                      the looper is quit before the delivery time of the message
     *                      occurs then the message will be dropped.
     */
    public final boolean postDelayed(Runnable r, long delayMillis)
    {
        return handler.postDelayed(wrapTask(r), delayMillis);
    }

    /**
     * Cancels posted runnable from handler. If posted runnable is not equal to the provided one this method has no effect
     *
     * @param runnable which to cancel
     */
    public final void cancel(Runnable runnable) {
        // Matches by identity and takes the first hit after head. Because new nodes go right after
        // head, cancelling a runnable posted twice removes the later post.
        RunnableTask task = head.findAndUnlink(runnable);
        if (task != null) {
            // The handler only knows the wrapper, so the wrapper is what must be removed.
            handler.removeCallbacks(task);
        }
    }

    private RunnableTask wrapTask(@NonNull Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }

        // The list holds nodes strongly and each node holds its runnable, so the runnable stays
        // reachable until it runs or is cancelled. The task itself holds only weak references.
        Node node = new Node(lock, runnable);
        head.insertAfter(node);

        return node.task;
    }

    /**
     * Created with the no-argument constructor, so it binds to the creating thread's Looper, and
     * posted runnables run there. callbackRef is always null, so handleMessage ignores plain
     * messages; posted runnables still run because Handler runs a message's callback before
     * handleMessage.
     */
    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler() {
            this.callbackRef = null;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef == null) {
                return;
            }

            Handler.Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }

    static class Node {

        @NonNull
        final Runnable runnable;
        @NonNull
        Lock nodeLock;

        @NonNull
        final RunnableTask task;

        @Nullable
        Node next;
        @Nullable
        Node prev;

        public Node(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.nodeLock = lock;
            this.task = new RunnableTask(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Idempotent: a second call finds prev and next null and only returns the task.
         */
        public RunnableTask unlink() {
            nodeLock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }

                if (next != null) {
                    next.prev = prev;
                }

                prev = null;
                next = null;
            } finally {
                nodeLock.unlock();
            }

            return task;
        }

        /**
         * Constant time; the newest node always sits directly after this one.
         */
        public void insertAfter(@NonNull Node node) {
            nodeLock.lock();
            try {
                if (next != null) {
                    next.prev = node;
                }

                node.next = next;

                next = node;

                node.prev = this;
            } finally {
                nodeLock.unlock();
            }
        }

        @Nullable
        public RunnableTask findAndUnlink(Runnable runnable) {
            nodeLock.lock();
            try {
                Node current = next;
                while (current != null) {

                    if (current.runnable == runnable) {
                        return current.unlink();
                    }

                    current = current.next;
                }

                return null;
            } finally {
                nodeLock.unlock();
            }
        }
    }

    static class RunnableTask implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        RunnableTask(WeakReference<Runnable> runnableRef, WeakReference<Node> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            final Runnable runnable = runnableRef.get();
            final Node node = nodeRef.get();

            if (node != null) {
                node.unlink();
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
