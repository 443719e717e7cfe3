// Stand-in for the old Play services API, which no registry here serves: the outcome of asking
// for the services or connecting to them.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
