// Stand-in for Helpshift's ApiConfig (not served by any registry): an empty config,
// since the app sets no options on its Builder.
package com.helpshift.support;

public class ApiConfig {
    private ApiConfig() {
    }

    public static class Builder {
        public ApiConfig build() {
            return new ApiConfig();
        }
    }
}
