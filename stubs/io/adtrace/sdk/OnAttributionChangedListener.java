// Stand-in for the AdTrace attribution SDK (a service that can't be had here).
package io.adtrace.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(String attribution);
}
