package com.torrelin.kernel.controllers;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightGpsCommand;
import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * Shown instead of the left panel while a GPS action runs (stub_cancel_action): names the action
 * and cancels it.
 */
public class ActionCancelController extends BaseController {
    // FlyMode 1 return home, 2 follow, 3 orbit, 4 waypoint.
    private static final int[] LABELS = {R.string.plane_returning, R.string.plane_follow_up, R.string.plane_hot_circle, R.string.plane_waypoint_flight};
    private TextView tvAction;
    private int flyMode;
    private boolean following;

    public ActionCancelController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
    }

    @Override
    protected void onInflated(View view) {
        tvAction = view.findViewById(R.id.tv_cancel_action);
        view.findViewById(R.id.btn_cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlightMaster.cmd().cancelGpsMode();
            }
        });
        showAction();
    }

    public void cancelAction(int flyMode) {
        this.flyMode = flyMode;
        setFollowing(flyMode == FlightGpsCommand.FOLLOW_ME);
        showAction();
    }

    @Override
    public void onEvent(Message msg) {
        if (msg.what == 99) {
            setFollowing(false);
        }
    }

    /** The phone's position goes out only while the drone follows; sendFollowData is called only on a change. */
    private void setFollowing(boolean follow) {
        if (following != follow) {
            following = follow;
            FlightMaster.cmd().sendFollowData(follow);
        }
    }

    private void showAction() {
        if (tvAction != null) {
            tvAction.setText(flyMode >= 1 && flyMode <= LABELS.length ? LABELS[flyMode - 1] : R.string.test_data);
        }
    }
}
