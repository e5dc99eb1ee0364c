/*
 * Holds a list of DownloadTask that is created on first getTasks or addTask call; clear empties it
 * but keeps the same list object.
 */
package com.valsaro.inputmethod.service.assist.task.model;

import java.util.ArrayList;

public final class TaskQueue {
    public ArrayList<DownloadTask> tasks;

    public final ArrayList<DownloadTask> getTasks() {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        return tasks;
    }

    public final void addTask(final DownloadTask task) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        tasks.add(task);
    }

    public final void clear() {
        if (tasks != null && tasks.size() > 0) {
            tasks.clear();
        }
    }

   /**
    * DownloadTask parcels these constants by name, so renaming one breaks reading parcels written
    * earlier.
    */
   public enum TaskType {
       UPDATE,HOTWORD,NOTIFY,SKIN,PLUGIN_UPDATE,OFFLINE_SPEECH
   }
}
