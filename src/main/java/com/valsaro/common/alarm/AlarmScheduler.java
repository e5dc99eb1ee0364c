/*
 * Sets one-shot wake-up alarms that fire named broadcast actions, and hands each fired action to a
 * listener. Actions go into the filter through addAction before register hooks the inner receiver
 * to that filter. After that, schedule stores one broadcast PendingIntent per action in
 * pendingIntents and sets an RTC_WAKEUP alarm. When a broadcast arrives, the receiver drops that
 * action's entry, cancelling its alarm, and calls the listener, all under the shared lock.
 */
package com.valsaro.common.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.valsaro.common.util.log.DebugLog;

import java.util.TreeMap;

public class AlarmScheduler
{
    public interface ActionListener
    {
        public void onAction(String action);
    }

    private static final String TAG = "a";
    /**
     * Empty array used only as a monitor; every access to pendingIntents synchronizes on it.
     */
    byte lock[] = new byte[0];
    private Context context;
    /* package */AlarmManager alarmManager;
    private ActionListener listener;
    private AlarmReceiver receiver;
    /** register 之后，registered为true */
    private volatile boolean registered;
    private IntentFilter filter;

    public AlarmScheduler(Context context, ActionListener listener)
    {
        this.context = context;
        this.listener = listener;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntents = new TreeMap<String, PendingIntent>();
        filter = new IntentFilter();
    }

    final class AlarmReceiver extends BroadcastReceiver
    {
        private AlarmReceiver()
        {
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (!registered)
                return;

            synchronized (lock)
            {
                String action = intent.getAction();
                if (DebugLog.isEnabled())
                    DebugLog.debug(TAG, "action = " + action);

                // The entry is removed before the listener runs, so the listener can schedule the
                // same action again and it will not be skipped as still pending.
                AlarmScheduler.this.cancel(action);

                if (listener != null)
                    listener.onAction(action);
            }
        }
    }

    /**
     * Returns true when newValue lies before oldValue or more than 900000 ms (15 minutes) after
     * it; for example old 0 and new 900001 is expired, while a gap of exactly 900000 is not.
     */
    public static boolean isExpired(long oldValue, long newValue)
    {
        long diff = newValue - oldValue;
        // 大于15分钟，或小于0，认为是过期数据
        if (diff > 15 * 60 * 1000 || diff < 0)
            return true;
        return false;
    }

    public final void register()
    {
        // Registers once; a registerReceiver failure is swallowed and leaves registered false, so
        // schedule stays a no-op.
        if (registered)
            return;

        if (receiver == null)
            receiver = new AlarmReceiver();
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(receiver, filter);
            registered = true;
        }
        catch (Exception e)
        {
        }
    }

    /* package */TreeMap<String, PendingIntent> pendingIntents;

    private void cancel(String action)
    {
        synchronized (lock)
        {
            if (pendingIntents.isEmpty())
                return;

            if (pendingIntents.containsKey(action))
            {
                alarmManager.cancel(pendingIntents.get(action));
                pendingIntents.remove(action);
            }
        }
    }

    public final void schedule(String action, long timeInMills)
    {
        // Does nothing before a successful register, or while this action already has a pending
        // alarm, so a repeat call never moves the existing time.
        if (!registered)
            return;

        synchronized (lock)
        {
            try
            {
                // pending intent exists
                if (hasPendingIntent(action))
                    return;

                Intent intent = new Intent(action);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntents.put(action, pendingIntent);
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMills, pendingIntent);
            }
            catch (Exception e)
            {
            }
        }
    }

    public final boolean addAction(String action)
    {
        // The filter is read when the receiver registers, so actions are accepted only before
        // register; afterwards this returns false.
        if (registered)
            return false;
        filter.addAction(action);
        return true;
    }

    public final boolean hasPendingIntent(String action)
    {
        synchronized (lock)
        {
            if (pendingIntents.containsKey(action))
            {
                return true;
            }
        }
        return false;
    }
}
