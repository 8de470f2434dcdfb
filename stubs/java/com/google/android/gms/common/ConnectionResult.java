// Stand-in for Google Play services' ConnectionResult: the status codes the app compares against
// (values as documented for the Play services API).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int NETWORK_ERROR = 7;

    private ConnectionResult() {
    }
}
