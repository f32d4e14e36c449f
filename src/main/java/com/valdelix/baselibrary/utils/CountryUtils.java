/*
 * Maps a location to a Country through the platform Geocoder, using only the first address
 * returned.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.util.List;

public class CountryUtils {

    /** The country at this location, or null when the geocoder does not know it. */
    public static Country getCountry(Context context, Location location) {
        if (!Geocoder.isPresent()) return null;
        // Any failure inside, including a null location or a geocoder I/O error, is logged and
        // yields null.
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // An address without a country code also gives null.
            if (addresses != null && !addresses.isEmpty() && !EmptyUtils.isEmpty(addresses.get(0).getCountryCode())) {
                return new Country(addresses.get(0).getCountryCode());
            }
        } catch (Exception e) {
            LogUtils.print("geocoder: " + e.getMessage());
        }
        return null;
    }
}
