/*
 * Wraps an IAssistBinder so menu code can query download tasks without handling remote failures.
 * The constructor registers a TaskStatusObserver with the service, and that observer forwards
 * notices to whatever NoticeCallback is set on it. Every query catches RemoteException and returns
 * a default instead: false, 0 or null. After destroy clears the service field, every query returns
 * that default.
 */
package com.valsaro.inputmethod.service.assist.menu;

import android.os.RemoteException;

import com.valsaro.inputmethod.service.assist.external.binder.IAssistBinder;
import com.valsaro.inputmethod.service.assist.notice.NoticeCallback;
import com.valsaro.inputmethod.service.assist.notice.NoticeListener;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue;

import java.util.ArrayList;
import java.util.List;

public final class DownloadServiceClient {
    public TaskStatusObserver observer;
    public IAssistBinder service;

    /**
     * Binder stub handed to the service; notices that arrive while listener is unset are dropped.
     */
    public static final class TaskStatusObserver extends NoticeListener.NoticeListenerStub {
        public NoticeCallback listener;

        @Override
        public final void onNotice(final DownloadTask task, boolean enabled) {
            if (listener != null) {
                listener.onNotice(task, enabled);
            }
        }
    }

    /**
     * Registration happens at once; if it fails, the error is swallowed and no notices arrive,
     * though queries still go to the service.
     */
    public DownloadServiceClient(final IAssistBinder binder) {
        service = binder;
        observer = new TaskStatusObserver();
        try {
            service.registerObserver(observer);
        } catch (final RemoteException remoteException) {
        }
    }

    public final void release() {
        if (service != null) {
            try {
                service.cancelNotification(2L);
            } catch (final RemoteException remoteException) {
            }
        }
    }

    public final boolean isTaskRunning(int taskType) {
        if (service != null) {
            try {
                return service.hasSpecialItem(taskType);
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    /**
     * Fetches the whole session list and returns true at the first non-null task of the given
     * type; a null or empty list gives false.
     */
    public final boolean hasTaskOfType(final TaskQueue.TaskType type) {
        if (service != null) {
            try {
                final List<DownloadTask> tasks = service.getSessions();
                if (tasks != null && !tasks.isEmpty()) {
                    for (final DownloadTask task : tasks) {
                        if (task != null && task.type == type) {
                            return true;
                        }
                    }
                }
            } catch (final RemoteException remoteException) {
            }
        }
        return false;
    }

    public final int getActiveCount() {
        if (service != null) {
            try {
                return service.refreshAndCount();
            } catch (final RemoteException remoteException) {
            }
        }
        return 0;
    }

    /**
     * Returns null, not an empty list, when there is no service or the call fails, so callers must
     * check for null.
     */
    public final ArrayList<DownloadTask> getFavorites(int type) {
        if (service != null) {
            try {
                return (ArrayList<DownloadTask>) service.findByType(type);
            } catch (final RemoteException remoteException) {
            }
        }
        return null;
    }

    public final DownloadTask getCurrentTask() {
        if (service != null) {
            try {
                return service.takeNextPending();
            } catch (final RemoteException remoteException) {
            }
        }
        return null;
    }

    public final boolean isAvailable() {
        if (service != null) {
            try {
                return service.isMenuEnabled();
            } catch (final RemoteException remoteException) {
            }
        }
        return false;
    }

    public final boolean hasPendingTasks() {
        if (service != null) {
            try {
                // Uses the same uid value as getLatestTask, so this reports whether that lookup
                // would find an item.
                return service.hasItemByUid(-15);
            } catch (final RemoteException remoteException) {
            }
        }
        return false;
    }

    public final DownloadTask getLatestTask() {
        if (service != null) {
            try {
                return service.findItemByUid(-15);
            } catch (final RemoteException remoteException) {
            }
        }
        return null;
    }

    public final DownloadTask getFirstTask() {
        if (service != null) {
            try {
                // Returns whatever the service's getLastSession yields, or null on failure.
                return service.getLastSession();
            } catch (final RemoteException remoteException) {
            }
        }
        return null;
    }

    /**
     * Returns the service's findActiveItemByCode result.
     */
    public final DownloadTask getLastTask() {
        if (service != null) {
            try {
                return service.findActiveItemByCode();
            } catch (final RemoteException remoteException) {
            }
        }
        return null;
    }

    /**
     * Unregisters the observer, then clears its listener so forwarding stops even if unregistering
     * failed; nulling service makes later calls return defaults.
     */
    public final void destroy() {
        try {
            if (service != null && observer != null) {
                service.unregisterObserver(observer);
            }
        } catch (final RemoteException e) {
        }
        observer.listener = null;
        observer = null;
        service = null;
    }
}
