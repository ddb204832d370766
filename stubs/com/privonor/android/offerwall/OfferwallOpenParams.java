/*
 * Stand-in for the offerwall library's open parameters: the placement and the user to open for.
 */
package com.privonor.android.offerwall;

public final class OfferwallOpenParams {
    private final String placementId;
    private final String userId;

    private OfferwallOpenParams(String placementId, String userId) {
        this.placementId = placementId;
        this.userId = userId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public static final class Builder {
        private String placementId;
        private String userId;

        public Builder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public OfferwallOpenParams build() {
            return new OfferwallOpenParams(placementId, userId);
        }
    }
}
