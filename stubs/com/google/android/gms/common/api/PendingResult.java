// Stand-in for Google Play services' pending result.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    R await();
}
