/*
 * Receives the address result that LocationProvider delivers.
 */
package com.fenrono.location;

public interface LocationCallback {

	public void onLocated(LocationProvider.LocationData adLocationData);

}
