// Stand-in for the AdTrace attribution SDK (a service that can't be had here): holds the settings.
package io.adtrace.sdk;

import android.content.Context;

public class AdTraceConfig {
    public final Context context;
    public final String appToken;
    public final String environment;
    public long[] appSecret;
    public LogLevel logLevel = LogLevel.INFO;
    public OnAttributionChangedListener attributionListener;

    public AdTraceConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long id, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{id, info1, info2, info3, info4};
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }
}
