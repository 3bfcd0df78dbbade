/*
 * Robolectric tests for DssLocationHelper on a plain AppCompatActivity. Each test sets which
 * providers are on and asks the helper for a location through providers, and every fix the
 * listener receives is recorded in retrieved. Fixes are injected through the LocationManager
 * shadow and delivered by idling the main looper. The tests check three things: only the first
 * live fix is reported, getLastKnownLocation returns the newer fix among enabled providers, and
 * with no provider on only the error dialog appears.
 */
package com.renvoto.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renvoto.dssmelder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DssLocationHelperTest {

    /**
     * Field initializers run in order for each test, so the activity exists before the shadow
     * LocationManager and the helper are taken from it.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    private final List<Location> retrieved = new ArrayList<>();
    private final DssLocationHelper helper = new DssLocationHelper(activity);

    /**
     * Only the provider and the time are set, because the comparisons under test depend on time
     * alone.
     */
    private static Location fix(String provider, long time) {
        Location location = new Location(provider);
        location.setTime(time);
        return location;
    }

    /**
     * Sets the providers before calling getLocation. Each call registers a new listener that
     * appends to the same retrieved list.
     */
    private void providers(boolean gps, boolean network) {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        helper.getLocation(new DssLocationListener() {
            @Override
            public void onLocationRetrieved(Location location) {
                retrieved.add(location);
            }
        });
    }

    @Test
    public void theFirstFixWinsAndTheOtherProviderStops() {
        // Network answers first, at time 1000. The later GPS fix at 2000 is not delivered, so the
        // first fix ends the listening.
        providers(true, true);
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1000));
        shadowOf(getMainLooper()).idle();
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 2000));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, retrieved.size());
        assertEquals(LocationManager.NETWORK_PROVIDER, retrieved.get(0).getProvider());
    }

    @Test
    public void lastKnownLocationIsTheNewerOneOfTheProvidersThatAreOn() {
        Location gps = fix(LocationManager.GPS_PROVIDER, 2000);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 1000);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        // GPS at 2000 is newer than network at 1000, so GPS is returned first.
        providers(true, true);
        helper.getLastKnownLocation();
        // Network's time now equals GPS's at 2000, and network is returned. On a tie, the network
        // fix wins.
        network.setTime(2000);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        helper.getLastKnownLocation();
        // With network off, GPS is returned even though network's last fix is just as new.
        providers(true, false);
        helper.getLastKnownLocation();
        assertEquals(3, retrieved.size());
        assertSame(gps, retrieved.get(0));
        assertSame(network, retrieved.get(1));
        assertSame(gps, retrieved.get(2));
        // A late fix after the fallback is not heard
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 3000));
        shadowOf(getMainLooper()).idle();
        // Still three entries, even though getLocation was called twice and GPS is on.
        assertEquals(3, retrieved.size());
    }

    @Test
    public void withNoProviderOnOnlyTheErrorDialogShows() {
        // With both providers off, a simulated fix reaches no listener, and no_gps_error is the
        // only result.
        providers(false, false);
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1000));
        shadowOf(getMainLooper()).idle();
        assertTrue(retrieved.isEmpty());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.no_gps_error), message.getText().toString());
    }
}
