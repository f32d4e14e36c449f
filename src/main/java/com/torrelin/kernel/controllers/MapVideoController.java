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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.baselib.base.BaseDialog;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.valdelix.baselibrary.utils.LocationUtils;

import java.util.Locale;

/**
 * Video/map switch and the app's own plain map (no tiles): the UAV, the home point and the user
 * drawn relative to each other. Map mode covers the video (event 143).
 */
public class MapVideoController extends BaseController implements View.OnClickListener {
    private static final long LOCATION_PERIOD = 3000;
    private PlainMapView mapView;
    private View mapContainer;
    private Button btnSwitch;
    private Button btnGo;
    private boolean videoMode;
    private boolean containerVisible;
    private boolean btnShow;
    private boolean goCancel;
    private Handler handler;
    private Runnable locationTask;

    public MapVideoController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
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
                handler.postDelayed(this, LOCATION_PERIOD);
            }
        };
        refresh();
    }

    public void onResume() {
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
        } else {
            FlightMaster.cmd().startPointFly();
        }
    }

    /** The map is shown only for the GPS flight type. */
    public void setMapContainerVisibility(boolean visible) {
        containerVisible = visible;
        if (!visible) {
            setVideoMode(true);
        }
        refresh();
    }

    public void showMyLocation() {
        Location location = new LocationUtils(getActivity()).getLocation();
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
            mapView.uav = null;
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
        mapView.home = lat == 0 || lon == 0 ? null : new double[]{lat, lon};
        mapView.invalidate();
    }

    public void setGoBtnCancelVisible(boolean visible) {
        goCancel = visible;
        refresh();
    }

    private void setVideoMode(boolean video) {
        if (videoMode != video) {
            videoMode = video;
            refresh();
            EventDispatcher.get().sendEvent(143);
        }
    }

    private void refresh() {
        mapContainer.setVisibility(containerVisible && !videoMode ? View.VISIBLE : View.GONE);
        btnSwitch.setVisibility(containerVisible && btnShow ? View.VISIBLE : View.GONE);
        btnSwitch.setText(videoMode ? R.string.panel_map : R.string.panel_video);
        btnGo.setText(goCancel ? R.string.panel_cancel : R.string.panel_go);
    }

    /** Positions are {lat, lng}, null while unknown; the view is centred on home, else the UAV, else the user. */
    private static class PlainMapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrow = new Path();
        private final float dp;
        double[] uav, home, user;
        float angle;
        boolean connected;

        PlainMapView(Context context) {
            super(context);
            dp = context.getResources().getDisplayMetrics().density;
            paint.setTextSize(14 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            arrow.moveTo(0, -12 * dp);
            arrow.lineTo(8 * dp, 10 * dp);
            arrow.lineTo(-8 * dp, 10 * dp);
            arrow.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(connected ? 0xFF2F4F3A : 0xFF404040);
            double[] centre = home != null ? home : uav != null ? uav : user;
            if (centre != null) {
                // Metres east/north of the centre; the farthest mark fits in 80% of half the short side (at least 20 m).
                double range = 20;
                for (double[] p : new double[][]{uav, home, user}) {
                    if (p != null) {
                        double[] m = metres(p, centre);
                        range = Math.max(range, Math.max(Math.abs(m[0]), Math.abs(m[1])));
                    }
                }
                float scale = (float) (Math.min(getWidth(), getHeight()) * 0.4 / range);
                if (home != null) {
                    drawMark(canvas, home, centre, scale, Color.GREEN, "H");
                }
                if (user != null) {
                    drawMark(canvas, user, centre, scale, Color.CYAN, null);
                }
                if (uav != null) {
                    double[] m = metres(uav, centre);
                    canvas.save();
                    canvas.translate(getWidth() / 2f + (float) m[0] * scale, getHeight() / 2f - (float) m[1] * scale);
                    canvas.rotate(angle);
                    paint.setColor(Color.RED);
                    canvas.drawPath(arrow, paint);
                    canvas.restore();
                }
            }
            paint.setColor(Color.WHITE);
            drawLine(canvas, 1, R.string.panel_map_uav, uav);
            drawLine(canvas, 2, R.string.panel_map_home, home);
            drawLine(canvas, 3, R.string.panel_map_me, user);
        }

        private void drawMark(Canvas canvas, double[] p, double[] centre, float scale, int color, String label) {
            double[] m = metres(p, centre);
            float x = getWidth() / 2f + (float) m[0] * scale;
            float y = getHeight() / 2f - (float) m[1] * scale;
            paint.setColor(color);
            canvas.drawCircle(x, y, 9 * dp, paint);
            if (label != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x, y + 5 * dp, paint);
            }
        }

        private void drawLine(Canvas canvas, int line, int format, double[] p) {
            String value = p == null ? getContext().getString(R.string.test_data) : String.format(Locale.US, "%.6f, %.6f", p[0], p[1]);
            // Centred under the top bar, clear of the side panels.
            canvas.drawText(getContext().getString(format, value), getWidth() / 2f, (48 + line * 18) * dp, paint);
        }

        private static double[] metres(double[] p, double[] centre) {
            return new double[]{(p[1] - centre[1]) * 111320 * Math.cos(Math.toRadians(centre[0])), (p[0] - centre[0]) * 110540};
        }
    }
}
