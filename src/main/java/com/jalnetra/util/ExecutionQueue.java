/*
 * Runs posted Runnables one at a time on a single background thread, which each constructor starts
 * under the given name or "ExecutionQueue". post and the worker share the deque and synchronize on
 * it, and the worker runs each task outside that lock, so posting is not blocked by a running
 * task.
 */
package com.jalnetra.util;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;

import java.util.ArrayDeque;

@UserClass
public class ExecutionQueue {

    @FieldMetadata(field = 2780638872198664811L)
    private ArrayDeque<Runnable> queue;

    private void initQueue() {
        initQueue("ExecutionQueue");
    }

    public ExecutionQueue() {
        initQueue();
    }

    public ExecutionQueue(String name) {
        initQueue(name);
    }

    public void post(Runnable r) {
        post(r, false);
    }

    /**
     * With first true, the task goes to the head and runs before tasks already queued.
     */
    public void post(Runnable r, boolean first) {
        synchronized (queue) {
            if (first) {
                queue.addFirst(r);
            } else {
                queue.add(r);
            }
            // Wakes the worker if it is waiting on an empty queue.
            queue.notifyAll();
        }
    }

    private void initQueue(String name) {
        queue = new ArrayDeque<Runnable>();

        Thread t = new Thread(
            new Runnable(){
                @MethodMetadata(method = 1661785409703248305L)
                public void run() {
                    Runnable r;
                    while(true){
                        synchronized (queue) {
                            if (queue.isEmpty()) {
                                try {
                                    // The wait is bounded to one second; if the queue is still
                                    // empty afterwards, poll returns null and the loop waits
                                    // again.
                                    queue.wait(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                            r = queue.poll();
                        }
                        if (r != null) {
                            // Runs outside the synchronized block, so a task may itself call post.
                            r.run();
                        }
                    }
                }
            }, name);
        t.start();
    }

}
