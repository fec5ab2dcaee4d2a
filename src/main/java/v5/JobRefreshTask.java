/*
 * Runnable run inside a JobService job: fetches prices, redraws the matching widgets from the
 * stored quotes and always reports the job finished.
 */
package v5;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

/** The job's refresh: fetches, redraws the metals widgets or all of them, then ends the job. */
public final class JobRefreshTask implements Runnable {
    private final JobService jobService;
    private final boolean metalsOnly;
    private final Context context;
    private final JobParameters params;

    public JobRefreshTask(JobService jobService, boolean metalsOnly, Context context, JobParameters params) {
        this.jobService = jobService;
        this.metalsOnly = metalsOnly;
        this.context = context;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            PriceHelper.fetch(context);
            // redraw runs even when the fetch failed, so the widgets show the last stored quotes;
            // 2 redraws the metals widgets and 3 redraws all of them.
            PriceRefreshTask.redraw(context, metalsOnly ? 2 : 3);
        } finally {
            // In finally so the job ends even when the fetch or the redraw throws; false asks for
            // no reschedule.
            jobService.jobFinished(params, false);
        }
    }
}
