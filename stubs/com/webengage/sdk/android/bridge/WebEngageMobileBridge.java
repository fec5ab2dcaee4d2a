// Stand-in for the WebEngage engagement SDK's JavaScript bridge (a service that can't be had here).
package com.webengage.sdk.android.bridge;

import android.content.Context;

public final class WebEngageMobileBridge {
    public final Context context;

    public WebEngageMobileBridge(Context context) {
        this.context = context;
    }
}
