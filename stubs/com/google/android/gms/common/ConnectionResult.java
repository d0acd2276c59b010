// Stand-in for Play services' ConnectionResult (no sign-in server here): the outcome handed to
// OnConnectionFailedListener. The stand-in's sign-in never fails, so none is made by it.
package com.google.android.gms.common;

public final class ConnectionResult {
}
