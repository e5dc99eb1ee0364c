/*
 * Contract for a download and record service. Tasks are added by URL with a file name, an integer
 * category and an extra string, then controlled by category or URL, singly or all at once. A
 * ResultListener can be registered, and insertRecord returns a long for a stored record.
 */
package com.valsaro.inputmethod.service.assist.callback;

public interface DownloadService {

    public void addTask(String url, String fileName, int category, String extra);

    void registerListener(ResultListener dispatcher);

    public void cancelTask(int category);

    public void deleteUrl(String url);

    public void removeUrl(String url);

    public void pauseUrl(String url);

    public void resumeTask(int category);

    public void queryUrl(String url);

    public void startTask(int category);

    public void startAll();

    public void pauseAll();

    public void resumeAll();

    public void unregisterAll();

    public void shutdown();

    public void setTaskStatus(int category, int status);

    public void reset();

    public void clearAll();

    public void flush();

    public void sync();

    public long insertRecord(Class clazz, Object record);
}
