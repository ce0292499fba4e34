// Stand-in for the Fyber Marketplace (Inneractive) SDK's load errors (com.fyber:marketplace-sdk; the one version Maven
// Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL, CONNECTION_TIMEOUT, CONNECTION_ERROR, LOAD_TIMEOUT, IN_FLIGHT_TIMEOUT, SDK_NOT_INITIALIZED,
    SDK_NOT_INITIALIZED_OR_CONFIG_ERROR, NON_SECURE_CONTENT_DETECTED, UNKNOWN_APP_ID, INVALID_INPUT,
    ERROR_CONFIGURATION_MISMATCH, ERROR_CONFIGURATION_NO_SUCH_SPOT, SPOT_DISABLED, UNSUPPORTED_SPOT, UNSPECIFIED
}
