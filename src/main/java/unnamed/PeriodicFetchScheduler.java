/*
 * Keeps one exact wake-up alarm, built from code 999 and a SyncReceiver intent, set to the
 * earliest next fetch among polling accounts. scheduleNext works out that time from each account's
 * last fetch time and interval, cancels any existing alarm, then sets the new one. When no account
 * polls, it cancels both the alarm and its PendingIntent through cancelFetch.
 * scheduleIfNotScheduled checks whether that PendingIntent exists to decide whether to reschedule.
 * getInstance creates one shared instance on first use.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.helper.periodic_fetch.SyncReceiver;

import java.util.List;

public class PeriodicFetchScheduler
{
	public static PeriodicFetchScheduler instance;

	public static PeriodicFetchScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new PeriodicFetchScheduler();

		}

		return instance;
	}

	public void scheduleIfNotScheduled(Context ctx)
	{
		// FLAG_NO_CREATE only looks up an existing PendingIntent, so a non-null result means one
		// was created and not yet cancelled.
		boolean isFetchScheduled = AppHelper.getBroadcast(ctx,
			999,
			new Intent(ctx, SyncReceiver.class),
			PendingIntent.FLAG_NO_CREATE) != null;

		// Reschedules when no account polls, so that scheduleNext cancels any leftover alarm, or
		// when no alarm exists. Only a setup that has polling accounts and an alarm already set is
		// left alone.
		if (!hasPollingAccounts(ctx) || !isFetchScheduled)
		{
			scheduleNext(ctx);
		}
	}

	public void scheduleNext(Context ctx)
	{
		List<Account> accounts = BluePreferences.getPreferences(ctx).getAccounts();
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

		long timeNow = System.currentTimeMillis();
		long nextAlarmTime = -1;
		for (Account account : accounts)
		{
			if (account.getSyncMode() != Account.SyncMode.POLL &&
				!account.isPollingForced()) continue;

			// Intervals below 600000 ms, which is ten minutes, are raised to it, so an account set
			// to 5 minutes still waits 10.
			long pollInterval = Math.max(account.getPollingInterval(), 600000L);
			long lastFetchTime = account.getLastFetchTime();
			// An account never fetched, with time 0, counts as fetched now, so its first alarm is
			// one interval away.
			if (lastFetchTime == 0)
			{
				lastFetchTime = timeNow;
			}

			long nextFetchTime = lastFetchTime + pollInterval;
			// -1 means no polling account has been seen yet. Example: last fetches at T and T+2
			// min with intervals of 15 and 10 min give T+15 and T+12, so the alarm is set for
			// T+12.
			if (nextAlarmTime == -1) nextAlarmTime = nextFetchTime;

			nextAlarmTime = Math.min(nextAlarmTime, nextFetchTime);
		}

		if (nextAlarmTime == -1)
		{
			AppLogger.getInstance().log("APP_LOGGER",
				"PERIODIC_FETCH",
				String.format("STOP periodic task"));

			cancelFetch(ctx);
			return;
		}

		Intent syncService = new Intent(ctx, SyncReceiver.class);
		PendingIntent pendingIntent = AppHelper.getBroadcast(
			ctx,
				999,
				syncService,
			0);

		// Any alarm for a matching PendingIntent is removed before the new time is set.
		alarmManager.cancel(pendingIntent);

		String nextFetchTime = TimeUtils.formatTime(nextAlarmTime);
		long diff = TimeUtils.minutesBetween(
			System.currentTimeMillis(),
			nextAlarmTime);

		String message = String.format("scheduling next fetch: %s (in %d minutes)", nextFetchTime, diff);
		AppLogger.getInstance().log("APP_LOGGER",
			"PERIODIC_FETCH",
			message);

		// RTC_WAKEUP uses wall-clock time and wakes the device, and a time already past fires at
		// once.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
	}

	public final void cancelFetch(Context ctx)
	{
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		Intent syncService = new Intent(ctx, SyncReceiver.class);
		PendingIntent pendingIntent = AppHelper.getBroadcast(
			ctx,
				999,
				syncService, 0);

		alarmManager.cancel(pendingIntent);
		// Gone with the alarm, so that scheduleIfNotScheduled sees none is set.
		pendingIntent.cancel();
	}

	public final boolean hasPollingAccounts(Context ctx)
	{
		// Uses the same test as scheduleNext, POLL mode or forced polling, and returns true if any
		// account passes it.
		boolean hasPollingAccounts = false;
		List<Account> accounts = BluePreferences.getPreferences(ctx).getAccounts();
		for (Account account : accounts)
		{
			if (account.getSyncMode() == Account.SyncMode.POLL || account.isPollingForced())
			{
				hasPollingAccounts = true;
			}
		}

		return hasPollingAccounts;
	}
}
