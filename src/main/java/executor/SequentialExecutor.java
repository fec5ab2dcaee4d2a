/*
 * Queues commands in an ArrayDeque guarded by its own monitor and submits one shared runner to the
 * delegate executor. While runState is 3 or 4, commands are only queued and no new submission is
 * made.
 */
package executor;

import checks.Checks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

public final class SequentialExecutor implements Executor {
    public static final Logger LOGGER = Logger.getLogger(SequentialExecutor.class.getName());
    public final Executor delegate;
    public final ArrayDeque queue = new ArrayDeque();
    public int runState = 1;
    public long runSequence = 0;
    public final SequentialTask runner = new SequentialTask(this, 0);

    public SequentialExecutor(Executor delegate) {
        if (delegate == null) {
            throw new NullPointerException("null reference");
        } else {
            this.delegate = delegate;
        }
    }

    @Override
    public final void execute(Runnable command) {
        Checks.checkNotNull(command);
        long sequence;
        SequentialTask task;
        synchronized (this.queue) {
            int i = this.runState;
            if (i == 4 || i == 3) {
                this.queue.add(command);
                return;
            }
            // In other states the command is wrapped in a SequentialTask, queued and marked with
            // state 2, and the runner is submitted outside the lock.
            sequence = this.runSequence;
            task = new SequentialTask(this, command);
            this.queue.add(task);
            this.runState = 2;
        }

        try {
            this.delegate.execute(this.runner);
        } catch (RuntimeException | Error t) {
            synchronized (this.queue) {
                // If submission fails, the task is taken back only while the state is still 1 or
                // 2. A RejectedExecutionException whose task was removed is swallowed; anything
                // else is rethrown.
                boolean removed = (this.runState == 1 || this.runState == 2) && this.queue.removeLastOccurrence(task);
                if (!(t instanceof RejectedExecutionException) || removed) throw t;
            }
            return;
        }

        // Unsynchronized pre-check before taking the lock
        if (this.runState != 2) {
            return;
        }
        synchronized (this.queue) {
            // Moves state 2 to 3 only if runSequence still equals the value read under the lock
            // before submission; the unlocked read above only skips taking the lock when the state
            // has already changed.
            if (this.runSequence == sequence && this.runState == 2) {
                this.runState = 3;
            }
        }
    }

    @Override
    public final String toString() {
        return "SequentialExecutor@" + System.identityHashCode((Object) this) + "{" + String.valueOf(this.delegate) + "}";
    }
}
