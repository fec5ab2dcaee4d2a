// Stand-in for the WebEngage engagement SDK (a service that can't be had here).
package com.webengage.sdk.android;

public final class WebEngageConfig {
    public final String webEngageKey;

    private WebEngageConfig(String webEngageKey) {
        this.webEngageKey = webEngageKey;
    }

    public static final class Builder {
        private String webEngageKey;

        public Builder setWebEngageKey(String key) {
            webEngageKey = key;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(webEngageKey);
        }
    }
}
