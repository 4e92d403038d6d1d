// Stand-in for Google Play services' Api: the service a GoogleApiClient is built with; the stand-in client needs
// nothing from it, so it holds nothing.
package com.google.android.gms.common.api;

public final class Api {
}
