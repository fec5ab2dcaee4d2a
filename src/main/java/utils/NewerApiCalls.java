/*
 * Forwards calls that exist only from API 31 on, so each can sit behind one version check in its
 * caller. The job methods return the framework's result for chaining.
 */
package utils;

import android.app.job.JobInfo;
import android.widget.RemoteViews;

/** Calls of newer Android APIs, kept apart from their callers' version checks. */
public final class NewerApiCalls {
    private NewerApiCalls() {
    }

    /** API 31+: the view's colour filter with a day (dark) and a night (light) colour. */
    public static void setColorFilter(RemoteViews views, int viewId, int dark, int light) {
        // The two colours are passed as the non-night and night values.
        views.setColorInt(viewId, "setColorFilter", dark, light);
    }

    /** API 31+: marks the job expedited. */
    public static JobInfo.Builder setExpedited(JobInfo.Builder builder) {
        // The builder the framework returns, for further chaining.
        return builder.setExpedited(true);
    }

    /** API 31+: drops the expedited mark again, the fallback when an expedited job is refused. */
    public static JobInfo.Builder clearExpedited(JobInfo.Builder builder) {
        return builder.setExpedited(false);
    }
}
