/*
 * Runs doInBackground off the calling thread and routes its result back through deliverResult.
 * execute calls onPreExecute on the caller, stores the arguments, wraps this job as both callable
 * and callback in a CallbackFuture, and hands it to TaskRunner. On success the future's done calls
 * copyOf, which forwards the result to deliverResult. Cancelling the future calls reset, which
 * sets cancelled.
 */
package com.valsaro.common.async.task;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.ValueCopier;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncJob<Params, Progress, Result> implements ValueCopier, Callable<Result>
{

    public final AtomicBoolean cancelled = new AtomicBoolean();

    private CallbackFuture<Result> future;

    private Params[] params;

    /**
     * 在提交任务之前于调用线程执行；重写此方法后可以做一些准备工作
     */
    protected void onPreExecute()
    {
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * 把工作线程的结果用某种方式反馈到一个事件里。具体参考child的实现。
     */
    protected abstract <T> void deliverResult(T param);

    /**
     * 重写此方法来处理返回结果。
     */
    public void onPostExecute(Result result)
    {
    }

    /**
     * 保存参数并把任务提交到线程池执行。
     */
    @SuppressWarnings("unchecked")
    public final void execute(Params... params)
    {
        onPreExecute();
        // Stored before the future is built, since call reads params on the worker thread.
        this.params = params;
        future = new CallbackFuture<Result>(AsyncJob.this, AsyncJob.this);
        TaskRunner.execute(future);
    }

    @Override
    public final <T> T copyOf(T result)
    {
        deliverResult(result);
        return result;
    }

    @Override
    public final void reset()
    {
        cancelled.set(true);
    }

    @Override
    public Result call()
    {
        return doInBackground(params);
    }

}
