/*
 * Declares a store of download tasks that can be cleared, filled in bulk or one task at a time,
 * and pruned by URL.
 */
package com.valsaro.inputmethod.service.assist.download;


import java.util.Collection;

public interface DownloadTaskRepository {

    void clear();

    void addAll(Collection<DownloadTask> downloadTasks);

    void add(DownloadTask downloadTask);

    void removeByUrl(String url);
}
