// Stand-in for the InMobi SDK's result of a request (com.inmobi.monetization:inmobi-ads; the version Maven Central
// serves lacks members the adapters call, see README): the status codes the adapters tell apart.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final StatusCode statusCode;

    public enum StatusCode {
        NO_ERROR, NO_FILL, REQUEST_TIMED_OUT, NETWORK_UNREACHABLE, REPETITIVE_LOAD, LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        GET_SIGNALS_CALLED_WHILE_LOADING, EARLY_REFRESH_REQUEST, REQUEST_INVALID, CONFIGURATION_ERROR,
        MISSING_REQUIRED_DEPENDENCIES, MONETIZATION_DISABLED
    }

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return statusCode == StatusCode.NO_FILL ? "No fill" : statusCode.name();
    }
}
