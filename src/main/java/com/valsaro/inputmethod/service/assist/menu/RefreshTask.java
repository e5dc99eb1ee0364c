/*
 * Writes the manager's group 0 list to the backup path with FileUtil.saveList, or deletes the file
 * when group 0 is missing or empty, and does nothing unless the manager's dirty flag is set.
 */
package com.valsaro.inputmethod.service.assist.menu;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue;

import java.util.ArrayList;

/**
 * Saves group 0 of the manager to its backup file when it has changed.
 */
public final class RefreshTask implements Runnable {
    final MenuTaskManager manager;

    public RefreshTask(MenuTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.dirty) {
            // Cleared before LOCK is taken, so a change made after this point sets it again and is
            // written on the next run.
            manager.dirty = false;
            synchronized (MenuTaskManager.LOCK) {
                // Returns without touching the file, though dirty is already cleared.
                if (manager.menuLists == null) {
                    return;
                }

                String path = manager.getBackupPath();
                TaskQueue queue = manager.menuLists.get(0);
                if (queue == null) {
                    FileUtil.deleteFile(path);
                    return;
                }

                ArrayList<DownloadTask> list = queue.getTasks();
                if (list == null || list.isEmpty()) {
                    FileUtil.deleteFile(path);
                } else {
                    FileUtil.saveList(path, list);
                }
            }
        }
    }
}
