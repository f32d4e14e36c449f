/*
 * Picks the source by flight type: the GPS aircraft's version bean, counted as present only when
 * plane1 is nonzero, or otherwise the shared telemetry object. Nothing is logged when the chosen
 * source is empty.
 */
package com.torrelin.kernel.utils;

import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGVersionInfoBean;
import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.enums.FlightType;

public class SNManager {
    private static final String TAG = "SNManager";

    /** Logs the identity of the connected flight controller, if one has reported it. */
    public void onSNReceived() {
        if (FlightMaster.flightType == FlightType.FLIGHT_GPS) {
            LGVersionInfoBean v = FlightMaster.getInstance().getVersionInfoBean();
            if (v != null && v.plane1 != 0) {
                DDLog.d(TAG, "GPS flight controller SN " + v.flightSN + ", remote SN " + v.remoteSN
                        + ", version " + v.getVersion() + ", product " + v.getPlane());
            }
        } else {
            LG_RECV r = LG_DATA.recvData;
            if (r != null) {
                DDLog.d(TAG, "flight controller SN " + r.SN + ", version " + r.getVersionCode()
                        + ", product " + r.ManufacturerCode);
            }
        }
    }
}
