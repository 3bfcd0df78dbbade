/*
 * Gets one device location for a DssLocationListener by requesting a single update from each
 * enabled provider, GPS and network, and delivering whichever answers first. getLocation records
 * the listener and which providers are enabled. getLastKnownLocation relies on those recorded
 * values, so it only finds locations after getLocation has run. stopGettingLocation cancels
 * pending requests, and a static helper turns a location into one Address. Failures are shown to
 * the user as error dialogs rather than returned to the caller.
 */
package com.renvoto.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.renvoto.custom.DssDialog;
import com.renvoto.dssmelder.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DssLocationHelper {

    private Context context;
    private LocationManager locationManager;
    private DssLocationListener dssLocationListener;
    /**
     * Set by getLocation and read by getLastKnownLocation; if the provider check throws, the
     * previous value is kept, which is false at first.
     */
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;

    public DssLocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * If neither provider is enabled, only an error dialog is shown and the listener is never
     * called. Otherwise one single-update request is made per enabled provider, and the first fix
     * wins.
     */
    public void getLocation(DssLocationListener dssListener) {
        this.dssLocationListener = dssListener;
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!isGPSEnabled && !isNetworkEnabled) {
            DssDialog.showErrorDialog(context, context.getString(R.string.no_gps_error), null);
        } else {
            locationListenerGps = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The first fix is delivered, then both listeners are removed, so the slower
                    // provider's pending request is cancelled.
                    dssLocationListener.onLocationRetrieved(location);
                    locationManager.removeUpdates(this);
                    locationManager.removeUpdates(locationListenerNetwork);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };

            locationListenerNetwork = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    dssLocationListener.onLocationRetrieved(location);
                    locationManager.removeUpdates(this);
                    locationManager.removeUpdates(locationListenerGps);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };

            if (isGPSEnabled) {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListenerGps, null);
            }
            if (isNetworkEnabled) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListenerNetwork, null);
            }
        }
    }

    /**
     * Assigned each time getLocation finds a provider enabled; until then they are null, which
     * stopGettingLocation checks for.
     */
    private LocationListener locationListenerGps;
    private LocationListener locationListenerNetwork;

    /**
     * Pending requests are cancelled first so that a late fix cannot reach the listener after this
     * answer.
     */
    public void getLastKnownLocation() {
        stopGettingLocation();
        Location locationGps = null;
        Location locationNet = null;
        if (isGPSEnabled)
            locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (isNetworkEnabled)
            locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (dssLocationListener != null) {
            // When both exist, the newer fix by time is used: GPS at time 5000 and network at 3000
            // picks GPS, and equal times pick network.
            if (locationGps != null && locationNet != null) {
                if (locationGps.getTime() > locationNet.getTime()) {
                    dssLocationListener.onLocationRetrieved(locationGps);
                } else {
                    dssLocationListener.onLocationRetrieved(locationNet);
                }
                return;
            }

            if (locationGps != null) {
                dssLocationListener.onLocationRetrieved(locationGps);
                return;
            }
            if (locationNet != null) {
                dssLocationListener.onLocationRetrieved(locationNet);
                return;
            }
        }
        // Reached when no listener is set or neither provider has a cached fix.
        DssDialog.showErrorDialog(context, context.getString(R.string.no_location_found_error), null);
    }

    public void stopGettingLocation() {
        if (locationManager != null) {
            if (locationListenerGps != null) {
                locationManager.removeUpdates(locationListenerGps);
            }
            if (locationListenerNetwork != null) {
                locationManager.removeUpdates(locationListenerNetwork);
            }
        }
    }

    /**
     * Asks the Geocoder for at most one address in the default locale. A lookup failure shows a
     * general error, an empty result shows the no-location error, and both return null.
     */
    public static Address getAddressOfLocation(Context context, Location userLocation) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addressList = new ArrayList<>();
        try {
            addressList = geocoder.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 1);
        } catch (IOException e1) {
            e1.printStackTrace();
            DssDialog.showErrorDialog(context, context.getString(R.string.general_error), null);
            return null;
        }
        Address result;
        if (addressList != null && addressList.size() > 0) {
            result = addressList.get(0);
        } else {
            result = null;
            DssDialog.showErrorDialog(context, context.getString(R.string.no_location_found_error), null);
        }
        return result;
    }

    /**
     * Queries the providers now, unlike the flags recorded by getLocation; true if either GPS or
     * network is enabled.
     */
    public boolean isProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
