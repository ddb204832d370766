/*
 * Stand-in for the offerwall library's client settings: a log level and the placement and user
 * that an offerwall opens for when the open parameters name none.
 */
package com.privonor.android.offerwall;

import com.privonor.android.offerwall.util.LogLevel;

public final class OfferwallClientSettings {
    private final LogLevel logLevel;
    private final String defaultPlacementId;
    private final String defaultUserId;

    private OfferwallClientSettings(LogLevel logLevel, String defaultPlacementId, String defaultUserId) {
        this.logLevel = logLevel;
        this.defaultPlacementId = defaultPlacementId;
        this.defaultUserId = defaultUserId;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getDefaultPlacementId() {
        return defaultPlacementId;
    }

    public String getDefaultUserId() {
        return defaultUserId;
    }

    public static final class Builder {
        private LogLevel logLevel;
        private String defaultPlacementId;
        private String defaultUserId;

        public Builder withLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withDefaultPlacementId(String defaultPlacementId) {
            this.defaultPlacementId = defaultPlacementId;
            return this;
        }

        public Builder withDefaultUserId(String defaultUserId) {
            this.defaultUserId = defaultUserId;
            return this;
        }

        public OfferwallClientSettings build() {
            return new OfferwallClientSettings(logLevel, defaultPlacementId, defaultUserId);
        }
    }
}
