/*
 * Switches between the video and a self-drawn map of the UAV, the home point, the user and a
 * tapped route, and sends that route to the aircraft. refresh() derives what is visible from three
 * flags: containerVisible (GPS flight type), btnShow (link state, or the intelligent panel hiding
 * it) and videoMode. Turning either of the first two off forces video mode. onCreate must run
 * before onResume, because it builds the main-thread handler and the location task that polls the
 * user's position every 3 s. GO flies the route, or cancels the GPS mode while goCancel is set.
 */
package com.torrelin.kernel.controllers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.talnoria.gps.LGFlyLineBean;
import com.torrelin.baselib.base.BaseDialog;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.valdelix.baselibrary.utils.LocationUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Video/map switch and the app's own plain map (no tiles): the UAV, the home point and the user
 * drawn relative to each other. Map mode covers the video (event 143); a tap there adds a waypoint,
 * and GO flies the picked route.
 */
public class MapVideoController extends BaseController implements View.OnClickListener {
    private static final long LOCATION_PERIOD = 3000;
    private PlainMapView mapView;
    private View mapContainer;
    private Button btnSwitch;
    private Button btnGo;
    /**
     * Set to true in initView, and changed afterwards only through setVideoMode, so event 143 is
     * sent only on real flips.
     */
    private boolean videoMode;
    private boolean containerVisible;
    private boolean btnShow;
    /**
     * While set, GO cancels the running GPS mode instead of sending a route.
     */
    private boolean goCancel;
    private Handler handler;
    private Runnable locationTask;

    public MapVideoController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        // refresh() uses the views found here, so initView must run before onCreate and before any
        // setter.
        videoMode = true;
        mapContainer = view.findViewById(R.id.map_container);
        btnSwitch = view.findViewById(R.id.btn_map_switch);
        btnGo = view.findViewById(R.id.btn_map_go);
        mapView = new PlainMapView(view.getContext());
        ((ViewGroup) mapContainer).addView(mapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnSwitch.setOnClickListener(this);
        btnGo.setOnClickListener(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        handler = new Handler(Looper.getMainLooper());
        locationTask = new Runnable() {
            @Override
            public void run() {
                if (containerVisible) {
                    showMyLocation();
                }
                // Reposts even while the map is off, so polling continues until onPause or
                // onDestroy removes the task.
                handler.postDelayed(this, LOCATION_PERIOD);
            }
        };
        refresh();
    }

    public void onResume() {
        // Posts at once, so the first location fetch does not wait a full period.
        handler.post(locationTask);
    }

    public void onPause() {
        handler.removeCallbacks(locationTask);
    }

    public void onDestroy() {
        handler.removeCallbacks(locationTask);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSwitch) {
            setVideoMode(!videoMode);
        } else if (goCancel) {
            FlightMaster.cmd().cancelGpsMode();
        } else if (mapView.route.PointNum > 0) {
            FlightMaster.cmd().sendPointFlightData(mapView.route);
            FlightMaster.cmd().startPointFly();
        }
    }

    /** The map is shown only for the GPS flight type. */
    public void setMapContainerVisibility(boolean visible) {
        containerVisible = visible;
        if (!visible) {
            // Hiding the container also leaves map mode, so the map starts in video mode when it
            // is shown again.
            setVideoMode(true);
        }
        refresh();
    }

    public void showMyLocation() {
        Location location = new LocationUtils(getActivity()).getLocation();
        // A null location leaves the previous user mark in place.
        if (location != null) {
            mapView.user = new double[]{location.getLatitude(), location.getLongitude()};
            mapView.invalidate();
        }
    }

    /** The location permission is asked by PermissionUtil; this view shows no dialog of its own. */
    public BaseDialog getPermission() {
        return null;
    }

    public void setBackground(boolean connected) {
        mapView.connected = connected;
        if (!connected) {
            // Drawing, scaling and sending read only the first PointNum entries, so setting
            // PointNum to zero empties the route.
            mapView.uav = null;
            mapView.route.PointNum = 0;
        }
        mapView.invalidate();
        mapBtnShow(connected);
    }

    public void mapBtnShow(boolean show) {
        btnShow = show;
        if (!show) {
            setVideoMode(true);
        }
        refresh();
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public void setUavLatLng(float lat, float lng, float angle) {
        mapView.uav = new double[]{lat, lng};
        mapView.angle = angle;
        mapView.invalidate();
    }

    public void setHomePointPos(double lat, double lon) {
        // A zero latitude or longitude counts as no home point, which also moves the map centre to
        // the UAV or the user.
        mapView.home = lat == 0 || lon == 0 ? null : new double[]{lat, lon};
        mapView.invalidate();
    }

    public void setGoBtnCancelVisible(boolean visible) {
        goCancel = visible;
        // The route is flown once: it is cleared when the point flight ends.
        if (!visible) {
            mapView.route.PointNum = 0;
            mapView.invalidate();
        }
        refresh();
    }

    public void setVideoMode(boolean video) {
        // The guard limits event 143 to real changes; callers such as mapBtnShow call refresh()
        // themselves.
        if (videoMode != video) {
            videoMode = video;
            refresh();
            EventDispatcher.get().sendEvent(143);
        }
    }

    private void refresh() {
        // For example, containerVisible true and videoMode false shows the map; if either
        // condition fails, it is hidden.
        mapContainer.setVisibility(containerVisible && !videoMode ? View.VISIBLE : View.GONE);
        // The switch needs both the GPS flight type and btnShow, whatever the current mode.
        btnSwitch.setVisibility(containerVisible && btnShow ? View.VISIBLE : View.GONE);
        // The label names the mode a click switches to: in video mode it offers the map.
        btnSwitch.setText(videoMode ? R.string.panel_map : R.string.panel_video);
        btnGo.setText(goCancel ? R.string.panel_cancel : R.string.panel_go);
    }

    /**
     * Positions are {lat, lng}, null while unknown; the view is centred on home, else the UAV, else
     * the user. The route's points are numbered marks.
     */
    private static class PlainMapView extends View {
        /** Metres a degree of latitude, and of longitude at the equator: metres() and its inverse share them. */
        private static final double LAT_METRES = 110540, LON_METRES = 111320;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrow = new Path();
        private final float dp;
        /**
         * {lat, lng} pairs in degrees; null leaves the mark out and prints the test_data string in
         * its text line.
         */
        double[] uav, home, user;
        /**
         * Its lat/lon arrays set how many taps can be kept, and PointNum counts the entries in
         * use.
         */
        final LGFlyLineBean route = new LGFlyLineBean();
        /**
         * Heading in degrees, applied as a canvas rotation: 0 draws the arrow tip up, and positive
         * values turn it clockwise.
         */
        float angle;
        boolean connected;

        PlainMapView(Context context) {
            super(context);
            // Density converts the dp sizes below to pixels; for example, 14 dp text is 42 px at
            // density 3.
            dp = context.getResources().getDisplayMetrics().density;
            paint.setTextSize(14 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            // A triangle around the origin with its tip 12 dp above it, so translating and
            // rotating in onDraw turns it about the UAV position.
            arrow.moveTo(0, -12 * dp);
            arrow.lineTo(8 * dp, 10 * dp);
            arrow.lineTo(-8 * dp, 10 * dp);
            arrow.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The background colour alone shows whether the aircraft is connected.
            canvas.drawColor(connected ? 0xFF2F4F3A : 0xFF404040);
            double[] centre = centre();
            if (centre != null) {
                // One scale serves every mark, so their distances stay proportional.
                float scale = scale(centre);
                // Route marks are drawn first so home, user and UAV are painted over them; their
                // labels count from 1.
                for (int k = 0; k < route.PointNum; k++) {
                    drawMark(canvas, point(k), centre, scale, Color.YELLOW, String.valueOf(k + 1));
                }
                if (home != null) {
                    drawMark(canvas, home, centre, scale, Color.GREEN, "H");
                }
                if (user != null) {
                    drawMark(canvas, user, centre, scale, Color.CYAN, null);
                }
                if (uav != null) {
                    double[] m = metres(uav, centre);
                    canvas.save();
                    // Screen y grows downward, so north metres are subtracted while east metres
                    // add to x.
                    canvas.translate(getWidth() / 2f + (float) m[0] * scale, getHeight() / 2f - (float) m[1] * scale);
                    canvas.rotate(angle);
                    paint.setColor(Color.RED);
                    canvas.drawPath(arrow, paint);
                    canvas.restore();
                }
            }
            // The three text lines are drawn even when no position is known.
            paint.setColor(Color.WHITE);
            drawLine(canvas, 1, R.string.panel_map_uav, uav);
            drawLine(canvas, 2, R.string.panel_map_home, home);
            drawLine(canvas, 3, R.string.panel_map_me, user);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            double[] centre = centre();
            // Only a finished tap adds a point, and only while there is a centre to project from
            // and room left in the route arrays.
            if (event.getAction() == MotionEvent.ACTION_UP && centre != null && route.PointNum < route.lon.length) {
                // The inverse of the drawing's projection: pixels from the centre to metres, then degrees.
                float scale = scale(centre);
                // For example, at 2 px/m a tap 100 px right of and 40 px above the centre is 50 m
                // east and 20 m north.
                double east = (event.getX() - getWidth() / 2f) / scale, north = (getHeight() / 2f - event.getY()) / scale;
                route.lat[route.PointNum] = centre[0] + north / LAT_METRES;
                // A degree of longitude shrinks with cos(latitude), so the same east offset needs
                // more degrees away from the equator; at 60° a degree is 55,660 m.
                route.lon[route.PointNum] = centre[1] + east / (LON_METRES * Math.cos(Math.toRadians(centre[0])));
                route.PointNum++;
                invalidate();
            }
            // Every event is consumed, so the view keeps receiving the gesture through to
            // ACTION_UP.
            return true;
        }

        private double[] centre() {
            // Home comes first, so the picture stays anchored while the UAV moves; with no
            // position known, nothing is projected.
            return home != null ? home : uav != null ? uav : user;
        }

        /** Pixels a metre: the farthest mark fits in 80% of half the short side (at least 20 m). */
        private float scale(double[] centre) {
            // The 20 m floor keeps the scale finite when every mark sits at the centre.
            double range = 20;
            // copyOf pads the three fixed marks with nulls, one slot per route point, which the
            // loop then fills.
            double[][] marks = Arrays.copyOf(new double[][]{uav, home, user}, 3 + route.PointNum);
            for (int k = 0; k < route.PointNum; k++) {
                marks[3 + k] = point(k);
            }
            for (double[] p : marks) {
                if (p != null) {
                    double[] m = metres(p, centre);
                    range = Math.max(range, Math.max(Math.abs(m[0]), Math.abs(m[1])));
                }
            }
            // For example, a 1080 px short side and a farthest mark 100 m away give 1080*0.4/100 =
            // 4.32 px/m, so that mark lands 432 px from the centre.
            return (float) (Math.min(getWidth(), getHeight()) * 0.4 / range);
        }

        private double[] point(int k) {
            return new double[]{route.lat[k], route.lon[k]};
        }

        private void drawMark(Canvas canvas, double[] p, double[] centre, float scale, int color, String label) {
            double[] m = metres(p, centre);
            float x = getWidth() / 2f + (float) m[0] * scale;
            float y = getHeight() / 2f - (float) m[1] * scale;
            paint.setColor(color);
            canvas.drawCircle(x, y, 9 * dp, paint);
            if (label != null) {
                paint.setColor(Color.BLACK);
                // The baseline is dropped 5 dp so the label sits inside the 9 dp circle.
                canvas.drawText(label, x, y + 5 * dp, paint);
            }
        }

        private void drawLine(Canvas canvas, int line, int format, double[] p) {
            // Locale.US keeps a decimal point whatever the device language; six decimals of a
            // degree are about 0.1 m of latitude.
            String value = p == null ? getContext().getString(R.string.test_data) : String.format(Locale.US, "%.6f, %.6f", p[0], p[1]);
            // Centred under the top bar, clear of the side panels.
            canvas.drawText(getContext().getString(format, value), getWidth() / 2f, (48 + line * 18) * dp, paint);
        }

        private static double[] metres(double[] p, double[] centre) {
            // Flat approximation around the centre that returns {east, north} in metres; its error
            // grows with distance from the centre.
            return new double[]{(p[1] - centre[1]) * LON_METRES * Math.cos(Math.toRadians(centre[0])), (p[0] - centre[0]) * LAT_METRES};
        }
    }
}
