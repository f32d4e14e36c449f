/*
 * Caches the latest settings data in fields and binds it to views only after onInflated, since the
 * show paths return early while their views are null. The GPS aircraft uses the bean path with
 * four seek bars and two switches; the other type uses telemetry and only the novice switch. The
 * binding flag stops programmatic setChecked calls from sending commands, and the seek bars act
 * only on user drags. That way only real edits reach FlightMaster.cmd(). Event 99 clears the
 * cached telemetry.
 */
package com.torrelin.kernel.controllers.settings;

import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGVersionInfoBean;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.torrelin.kernel.controllers.BaseController;

/**
 * Settings panel (stub_setting): flight limits (Setting1), calibration state (Setting3) and the
 * aircraft's version, SN and product (Setting5). Values set before the panel inflates are kept
 * and shown when it does. Edits stage the values in the commander; event 113 sends them.
 */
public class SettingController extends BaseController implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    // Seek bar ranges, in order: max height (m), max distance (m), orbit speed (m/s), orbit radius (m).
    private static final int[] MIN = {10, 10, 1, 5};
    private static final int[] MAX = {120, 500, 10, 100};
    /**
     * The four arrays are indexed together: index i must name the same setting in MIN, MAX,
     * BAR_IDS, TEXT_IDS and FORMATS.
     */
    private static final int[] BAR_IDS = {R.id.sb_limit_height, R.id.sb_limit_distance, R.id.sb_orbit_speed, R.id.sb_orbit_radius};
    private static final int[] TEXT_IDS = {R.id.tv_limit_height, R.id.tv_limit_distance, R.id.tv_orbit_speed, R.id.tv_orbit_radius};
    private static final int[] FORMATS = {R.string.panel_limit_height, R.string.panel_limit_distance, R.string.panel_orbit_speed, R.string.panel_orbit_radius};

    private SeekBar[] bars;
    private TextView[] texts;
    private CompoundButton swNovice;
    private CompoundButton swDirection;
    private View gpsGroup;
    private TextView tvCalibration;
    private Setting5Controller setting5;

    private boolean gpsMode;
    private LG_RECV setting1Recv;
    private LGGetSettingBean setting1Bean;
    private LG_RECV setting3Recv;
    private LG_RECV setting5Recv;
    /**
     * True while updateSetting writes the switches, so onCheckedChanged ignores those changes.
     */
    private boolean binding;

    public SettingController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
    }

    @Override
    protected void onInflated(View view) {
        bars = new SeekBar[BAR_IDS.length];
        texts = new TextView[BAR_IDS.length];
        for (int i = 0; i < BAR_IDS.length; i++) {
            bars[i] = view.findViewById(BAR_IDS[i]);
            // Each bar runs from 0 to MAX-MIN and is offset by MIN. For example, the distance bar
            // spans 0 to 490, which stands for 10 to 500 m.
            bars[i].setMax(MAX[i] - MIN[i]);
            bars[i].setOnSeekBarChangeListener(this);
            texts[i] = view.findViewById(TEXT_IDS[i]);
        }
        swNovice = view.findViewById(R.id.sw_novice_mode);
        swNovice.setOnCheckedChangeListener(this);
        swDirection = view.findViewById(R.id.sw_orbit_direction);
        swDirection.setOnCheckedChangeListener(this);
        gpsGroup = view.findViewById(R.id.layout_gps_settings);
        tvCalibration = view.findViewById(R.id.tv_calibration_state);
        view.findViewById(R.id.btn_setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        // setting5 must exist before updateSetting, which returns early without it. showSetting5
        // then applies telemetry that arrived before inflation.
        setting5 = new Setting5Controller(view);
        updateSetting();
        showSetting5();
    }

    /**
     * Hiding an open panel (close button or Back) sends 113, which restores the flight screen and
     * sends the staged settings.
     */
    @Override
    public void setVisibility(int visibility) {
        // Computed before super changes the visibility, so 113 is sent only on a visible-to-hidden
        // change, not when the panel is hidden again.
        boolean closing = visibility != View.VISIBLE && getVisibility() == View.VISIBLE;
        super.setVisibility(visibility);
        if (closing) {
            EventDispatcher.get().sendEvent(113);
        }
    }

    @Override
    public void onEvent(Message msg) {
        // Clears cached telemetry and resets the calibration label to the placeholder. The version
        // labels keep their last text, and setting1Bean and gpsMode are kept.
        if (msg.what == 99) {
            setting1Recv = null;
            setting3Recv = null;
            setting5Recv = null;
            showSetting3();
        }
    }

    public void setSetting1Value(LG_RECV data) {
        // Only caches the data; the views change on the next updateSetting call.
        gpsMode = false;
        setting1Recv = data;
    }

    public void setSetting1Value(LGGetSettingBean bean) {
        gpsMode = true;
        setting1Bean = bean;
    }

    public void setSetting3Value(LG_RECV data) {
        setting3Recv = data;
        showSetting3();
    }

    public void setSetting5Value(LG_RECV data) {
        setting5Recv = data;
        showSetting5();
    }

    public Setting5Controller getSetting5value() {
        return setting5;
    }

    public void updateSetting() {
        // setting5 is created in onInflated, so before inflation the setters only cache values.
        if (setting5 == null) {
            return;
        }
        binding = true;
        gpsGroup.setVisibility(gpsMode ? View.VISIBLE : View.GONE);
        if (gpsMode) {
            LGGetSettingBean b = setting1Bean;
            swNovice.setEnabled(b != null);
            swNovice.setChecked(b != null && b.upro_mode == 1);
            swDirection.setEnabled(b != null);
            swDirection.setChecked(b != null && b.direction == 1);
            // Same order as BAR_IDS: height, distance, orbit speed, orbit radius.
            int[] values = b == null ? null : new int[]{b.Maxhigh, b.Maxdistance, b.circlespeed, b.circleradius};
            for (int i = 0; i < bars.length; i++) {
                bars[i].setEnabled(b != null);
                // Progress is the value minus MIN: Maxhigh 30 gives 20 on a 0 to 110 bar. With no
                // bean, every bar goes to 0, is disabled and shows the placeholder.
                bars[i].setProgress(b == null ? 0 : values[i] - MIN[i]);
                showValue(i, b == null ? null : values[i] + "");
            }
            LGVersionInfoBean version = FlightMaster.getInstance().getVersionInfoBean();
            // The about labels are overwritten only when the version info has a nonzero plane1.
            if (version != null && version.plane1 != 0) {
                setting5.setValue(version);
            }
        } else {
            // In this path the GPS group stays hidden and its bars are left as they were.
            swNovice.setEnabled(setting1Recv != null);
            swNovice.setChecked(setting1Recv != null && setting1Recv.isNewMode);
        }
        binding = false;
        showSetting3();
    }

    private void showSetting3() {
        if (tvCalibration == null) {
            return;
        }
        // The placeholder shows when there is no calibration data; success outranks in progress.
        int state = R.string.test_data;
        if (setting3Recv != null) {
            state = setting3Recv.isCalibrationSuccess ? R.string.panel_calibrated
                    : setting3Recv.isCalibration ? R.string.panel_calibrating : R.string.panel_not_calibrating;
        }
        tvCalibration.setText(state);
    }

    private void showSetting5() {
        if (setting5 != null && setting5Recv != null) {
            setting5.setValue(setting5Recv);
        }
    }

    private void showValue(int i, String value) {
        texts[i].setText(getActivity().getString(FORMATS[i], value == null ? getActivity().getString(R.string.test_data) : value));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips setProgress calls from updateSetting, so restoring values sends no command.
        if (!fromUser) {
            return;
        }
        for (int i = 0; i < bars.length; i++) {
            if (bars[i] != seekBar) {
                continue;
            }
            // For example, orbit radius progress 20 gives 25 m.
            int value = progress + MIN[i];
            showValue(i, value + "");
            if (i == 0) {
                // Height and distance are cast to short; their maxima of 120 and 500 fit.
                FlightMaster.cmd().setLimitHeight((short) value);
            } else if (i == 1) {
                FlightMaster.cmd().setLimitDistance((short) value);
            } else if (i == 2) {
                FlightMaster.cmd().setSurroundSpeed(value);
            } else {
                FlightMaster.cmd().setSurroundRadius(value);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (binding) {
            return;
        }
        // Any other button is swDirection, the only other switch with this listener.
        if (button == swNovice) {
            FlightMaster.cmd().setNewOpenMode(isChecked);
        } else {
            FlightMaster.cmd().setSurroundDirection(isChecked ? 1 : 0);
        }
    }
}
