/*
 * Fills four labelled telemetry texts from GPS and plane data, each through a format string that
 * takes one text argument. Views are found once in initView, which the base constructor calls, and
 * every field shows the placeholder until the first update. setDisconnectValue sets every field
 * back to that placeholder.
 */
package com.torrelin.kernel.controllers;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.torrelin.kernel.R;

import java.util.Locale;

/**
 * GPS telemetry bar: height, speed, distance from home and satellite count.
 */
public class BottomController extends BaseController {
    private TextView tvHeight;
    private TextView tvSpeed;
    private TextView tvDistance;
    private TextView tvSatellites;

    public BottomController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        // This runs inside the base constructor. getActivity already works because the base sets
        // context first, and these fields have no initializers that would overwrite them
        // afterwards.
        tvHeight = view.findViewById(R.id.tv_bottom_height);
        tvSpeed = view.findViewById(R.id.tv_bottom_speed);
        tvDistance = view.findViewById(R.id.tv_bottom_distance);
        tvSatellites = view.findViewById(R.id.tv_bottom_satellites);
        setDisconnectValue();
    }

    public void setUpdateData(LGPlaneGpsBean gps, LGPlaneBean plane) {
        // One decimal place with Locale.US, so the separator is always a dot; for example, 12.345
        // becomes 12.3.
        show(tvHeight, R.string.bottom_height, String.format(Locale.US, "%.1f", gps.getAltitude()));
        show(tvSpeed, R.string.bottom_speed, String.format(Locale.US, "%.1f", gps.getSpeed()));
        double lat = gps.getAirplaneLat(), lon = gps.getAirplaneLon();
        double homeLat = gps.getHomeLat(), homeLon = gps.getHomeLon();
        String distance = getActivity().getString(R.string.test_data);
        // A coordinate of 0 means no fix, so no distance can be given.
        if (lat != 0 && lon != 0 && homeLat != 0 && homeLon != 0) {
            float[] result = new float[1];
            // distanceBetween writes the approximate distance in meters into result[0], which is
            // rounded to whole meters; for example, 152.6 becomes 153.
            Location.distanceBetween(homeLat, homeLon, lat, lon, result);
            distance = String.valueOf(Math.round(result[0]));
        }
        show(tvDistance, R.string.bottom_distance, distance);
        // A null plane bean shows the placeholder; the gps bean has no such check and must be
        // non-null.
        show(tvSatellites, R.string.bottom_satellites, plane == null ? getActivity().getString(R.string.test_data) : String.valueOf(plane.GpsNum));
    }

    public void setDisconnectValue() {
        String none = getActivity().getString(R.string.test_data);
        show(tvHeight, R.string.bottom_height, none);
        show(tvSpeed, R.string.bottom_speed, none);
        show(tvDistance, R.string.bottom_distance, none);
        show(tvSatellites, R.string.bottom_satellites, none);
    }

    /**
     * format is a string resource with one placeholder, filled in by value.
     */
    private void show(TextView view, int format, String value) {
        view.setText(getActivity().getString(format, value));
    }
}
