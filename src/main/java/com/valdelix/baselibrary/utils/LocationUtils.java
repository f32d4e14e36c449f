/*
 * Scans every enabled provider's cached fix without asking for a fresh one, and keeps the newest
 * by timestamp.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The phone's last known location, from whichever provider has the newest fix. */
public class LocationUtils {
    private final Context context;

    public LocationUtils(Context context) {
        this.context = context;
    }

    public Location getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers. With none of them, or no cached fix,
        // the result is null.
        for (String provider : manager.getProviders(true)) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                LogUtils.print("no location permission: " + e.getMessage());
            }
        }
        return best;
    }
}
