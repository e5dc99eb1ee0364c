/*
 * Base for entity DAOs: each helper builds a task bound to the shared cache and store and runs it
 * through execute. execute first tries the task's compute for an immediate result. Only when that
 * yields null does it run the task on the delayed executor and wait for it. DatabaseManager.init
 * injects db, cacheConfig and executor, so it must run before any helper.
 */
package com.valsaro.cache;

import android.os.Looper;

import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.cache.task.BaseTask;
import com.valsaro.cache.task.DelayedExecutor;
import com.valsaro.cache.task.DeleteTask;
import com.valsaro.cache.task.Loader;
import com.valsaro.cache.task.QueryTask;
import com.valsaro.cache.task.SaveAllTask;
import com.valsaro.cache.task.UpdateTask;
import com.valsaro.sqlite.util.CommonUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BaseDao<T extends BaseModel> {

    private static final String TAG = "f";
    protected ModelDao cacheConfig;
    protected EntityCache db;
    /**
     * Package-private so DatabaseManager can set it; every DAO of one manager gets the same
     * executor.
     */
    DelayedExecutor executor;

    /**
     * 删除表数据
     */
    protected final int deleteAll(Class<T> entityClass, String... params) {
        DeleteTask<T> task = new DeleteTask<>(db, cacheConfig);
        task.entityClass = entityClass;
        task.whereArgs = params;
        Integer count = execute(task);
        // A null result from a failed or timed-out task reads as zero rows.
        return count == null ? 0 : count;
    }

    /**
     * 数据更新
     */
    protected final int updateEntity(T model, String... params) {
        UpdateTask<T> task = new UpdateTask<>(db, cacheConfig);
        task.entity = model;
        task.whereArgs = params;
        Integer update = execute(task);
        return update == null ? 0 : update;
    }

    protected final T queryFirst(Class<T> entityClass, Query query) {
        QueryTask<T> task = new QueryTask<>(db, cacheConfig);
        // queryFirst uses mode 2 and queryList uses mode 1; queryList returns null when the task
        // fails.
        task.mode = 2;
        task.listener = null;
        task.queryParams = query;
        task.entityClass = entityClass;
        List<T> result = execute(task);
        if (CommonUtils.isCollectionEmpty(result)) {
            return null;
        }
        // Only the first row is kept; null stands for both no rows and failure.
        return result.get(0);
    }

    protected final List<T> queryList(Class<T> entityClass, Query query) {
        QueryTask<T> task = new QueryTask<>(db, cacheConfig);
        task.mode = 1;
        task.listener = null;
        task.queryParams = query;
        task.entityClass = entityClass;
        return execute(task);
    }

    protected final boolean saveEntity(T entity) {
        SaveAllTask<T> saveTask = new SaveAllTask<>(db, cacheConfig);
        // A single entity goes through the batch save task as a one-element collection.
        saveTask.entities.add(entity);
        Boolean save = execute(saveTask);
        return save == null ? false : save;
    }

    /**
     * 执行任务，最多等待十秒
     *
     * @param task 任务
     * @return {@code null} if task failed
     */
    protected final <V> V execute(BaseTask<V> task) {
        // A non-null compute result skips the executor entirely, so this path is allowed even on
        // the UI thread.
        V v = task.compute();
        if (v != null) {
            return v;
        }
        // Reaching this point means the work must go to the executor, which is refused on the main
        // thread rather than blocking it.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new RuntimeException(
                    "can not perform a time-consuming operation on ui thread, this case may read database");
        }
        FutureTask<V> futureTask = new FutureTask<>(task);
        executor.execute(futureTask);
        try {
            // A timeout does not cancel the FutureTask, so the work may still finish later, with
            // its result dropped.
            return futureTask.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            CrashReporter.logDebug(TAG, "e: " + e.getStackTrace().toString() + "  task: " + task);
            CrashReporter.reportException(e);
        }
        return null;
    }

    /**
     * 异步执行任务
     *
     * @param task 任务
     */
    protected final <V> void executeAsync(BaseTask<V> task) {
        // Same compute-first check as execute, but with no main-thread guard and no wait; any
        // result is discarded.
        V v = task.compute();
        if (v == null) {
            FutureTask<V> futureTask = new FutureTask<>(task);
            executor.execute(futureTask);
        }
    }

    /**
     * The returned task still has to be passed to execute or executeAsync before it runs.
     */
    protected final <V> ReadTask<V> createTask(Loader<V> loader) {
        ReadTask<V> task = new ReadTask<>(db, cacheConfig);
        task.reader = loader;
        return task;
    }
}
