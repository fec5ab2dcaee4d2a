package com.melretra.talasea;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import utils.NewerApiCalls;

import v5.JobRefreshTask;

/**
 * JobScheduler-based refresh for the price widgets.
 *
 * One-shot jobs (jobId 7301) refresh prices, optionally after a delay.
 *
 * A periodic job (jobId 7302, every 15 min) is scheduled only if it is not
 * already pending.
 */
public class WidgetRefreshJobService extends JobService {

    /**
     * Scheduling with an existing id replaces that job, so at most one one-shot refresh is
     * pending.
     */
    private static final int JOB_ID_ONE_SHOT = 7301;
    private static final int JOB_ID_PERIODIC = 7302;

    public static void scheduleRefreshJob(Context context, long delayMs) {
        JobScheduler js = (JobScheduler) context.getApplicationContext()
            .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) return;

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_ONE_SHOT,
                new ComponentName(context.getApplicationContext(), WidgetRefreshJobService.class))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        // Positive delays set a minimum latency. Otherwise, on API 31 and up, the job is marked
        // expedited.
        if (delayMs > 0) {
            builder.setMinimumLatency(delayMs);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NewerApiCalls.setExpedited(builder);
        }

        try {
            // Any failure is swallowed. Only immediate jobs on API 31 and up get a second try, on the
            // same builder with the expedited mark dropped.
            js.schedule(builder.build());
        } catch (Exception e) {
            // Fallback attempt for immediate jobs.
            try {
                if (delayMs <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    js.schedule(NewerApiCalls.clearExpedited(builder).build());
                }
            } catch (Exception ignored) {}
        }
    }

    public static void ensurePeriodicJob(Context context) {
        JobScheduler js = (JobScheduler) context.getApplicationContext()
            .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) return;

        try {
            // Returns early if the periodic job is pending, because scheduling the same id again
            // would replace it and restart its interval.
            for (JobInfo info : js.getAllPendingJobs()) {
                if (info.getId() == JOB_ID_PERIODIC) return;
            }

            JobInfo job = new JobInfo.Builder(JOB_ID_PERIODIC,
                    new ComponentName(context.getApplicationContext(), WidgetRefreshJobService.class))
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES)
                .build();
            js.schedule(job);
        } catch (Exception ignored) {
        }
    }

    public static void cancelPeriodicJob(Context context) {
        JobScheduler js = (JobScheduler) context.getApplicationContext()
            .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) js.cancel(JOB_ID_PERIODIC);
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        // Periodic runs pass true for metals only, and one-shot runs pass false.
        boolean metalsOnly = params.getJobId() == JOB_ID_PERIODIC;
        new Thread(new JobRefreshTask(this, metalsOnly, context, params)).start();
        // Returning true keeps the job running while the thread works; params go to the task.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return true; // reschedule
    }
}
