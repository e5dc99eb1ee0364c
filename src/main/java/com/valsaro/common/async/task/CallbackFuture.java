package com.valsaro.common.async.task;

import com.valsaro.common.thread.util.ValueCopier;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A future task which invokes a callback when it finishes or is cancelled.
 * 
 * @param <T>
 *            The type of element that the {@link #done} method should report.
 */
final class CallbackFuture<T> extends FutureTask<T>
{
    private ValueCopier callback;

    public CallbackFuture(ValueCopier callback, Callable<T> callable)
    {
        super(callable);
        this.callback = callback;
    }

    @Override
    public final boolean cancel(boolean mayInterrupt)
    {
        // reset runs even when super.cancel returned false because the task had already finished
        // or been cancelled.
        boolean result = super.cancel(mayInterrupt);

        if (callback != null)
            callback.reset();

        return result;
    }

    /**
     * FutureTask calls this once the task ends; a normal result is handed to the callback, while a
     * task that threw reports nothing.
     */
    @Override
    protected final void done()
    {
        try
        {

            if (callback != null)
            {
                T result = get();
                callback.copyOf(result);
            }
        }
        catch (InterruptedException e)
        {
            return;
        }
        catch (CancellationException e)
        {
            return;
        }
        catch (ExecutionException e)
        {
            return;
        }
    }

    @Override
    public final void run()
    {
        super.run();
    }
}
