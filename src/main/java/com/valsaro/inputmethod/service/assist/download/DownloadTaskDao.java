/*
 * Reads and writes DownloadTask rows through the base DAO, using the url column as the key for
 * updates and deletes.
 */
package com.valsaro.inputmethod.service.assist.download;

import java.util.List;

import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;

public class DownloadTaskDao extends BaseDao<DownloadTask> {

    public final boolean execute(DownloadTask downloadTask) {
        return this.saveEntity(downloadTask);
    }

    public final int executeAsync(DownloadTask taskInfo) {
        // Updates every row whose url matches and returns the base DAO's update count.
        // String.valueOf turns a null url into the text null.
        return this.updateEntity(taskInfo, "url = ?", String.valueOf(taskInfo.getUrl()));
    }

    public final int deleteByUrl(String url) {
        return this.deleteAll(DownloadTask.class, "url = ?", url);
    }

    public final List<DownloadTask> queryAll() {
        Query query = (new Query.Builder()).build();
        return this.queryList(DownloadTask.class, query);
    }

    public final int countAll() {
        List<DownloadTask> all = this.queryList(DownloadTask.class, (new Query.Builder()).build());
        // Counts by loading all rows, and treats a null list as 0.
        return all == null ? 0 : all.size();
    }

}
