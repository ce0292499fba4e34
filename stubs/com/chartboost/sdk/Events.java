// Stand-in for the Chartboost SDK's banner events and errors (com.chartboost:chartboost-sdk, not on Maven Central; see
// README), as the types the adapter imports from com.chartboost.sdk.Events.
package com.chartboost.sdk;

public class Events {
    public static class ChartboostCacheEvent {
        private final String adID;

        public ChartboostCacheEvent(String adID) {
            this.adID = adID;
        }

        public String getAdID() {
            return adID;
        }
    }

    public static class ChartboostCacheError {
        public enum Code {
            INTERNAL, INTERNET_UNAVAILABLE, NETWORK_FAILURE, NO_AD_FOUND, SESSION_NOT_STARTED, ASSET_DOWNLOAD_FAILURE,
            BANNER_DISABLED, BANNER_VIEW_IS_DETACHED
        }

        private final Code code;

        public ChartboostCacheError(Code code) {
            this.code = code;
        }

        public Code getCode() {
            return code;
        }
    }

    public static class ChartboostShowEvent {
    }

    public static class ChartboostShowError {
        public enum Code { INTERNAL, NO_CACHED_AD }

        private final Code code;
        public boolean shouldRetry = true;

        public ChartboostShowError(Code code) {
            this.code = code;
        }

        public Code getCode() {
            return code;
        }
    }

    public static class ChartboostClickEvent {
    }

    public static class ChartboostClickError {
        public enum Code { INTERNAL, NO_DISPLAYED_AD }

        private final Code code;

        public ChartboostClickError(Code code) {
            this.code = code;
        }

        public Code getCode() {
            return code;
        }
    }
}
