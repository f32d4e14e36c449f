/*
 * Fills three labels from either telemetry type through one show method. There, null means unknown
 * and is replaced by the placeholder string. The constructor starts the labels in that unknown
 * state.
 */
package com.torrelin.kernel.controllers.settings;

import android.view.View;
import android.widget.TextView;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGVersionInfoBean;
import com.torrelin.kernel.R;

/**
 * The "about the aircraft" part of the settings panel: version, SN and product.
 */
public class Setting5Controller {
    private final TextView tvVersion;
    private final TextView tvSn;
    private final TextView tvProduct;

    Setting5Controller(View view) {
        tvVersion = view.findViewById(R.id.tv_setting_version);
        tvSn = view.findViewById(R.id.tv_setting_sn);
        tvProduct = view.findViewById(R.id.tv_setting_product);
        // Labels show placeholders from construction, so they are never blank before data arrives.
        disConnected();
    }

    void setValue(LG_RECV data) {
        // ManufacturerCode is joined with an empty string so it reaches show as text.
        show(data.getVersionCode(), data.SN, data.ManufacturerCode + "");
    }

    void setValue(LGVersionInfoBean bean) {
        show(bean.getVersion(), bean.flightSN + "", bean.getPlane());
    }

    public void disConnected() {
        show(null, null, null);
    }

    private void show(String version, String sn, String product) {
        // Each label uses a format string whose single argument is either the value or this
        // placeholder.
        String none = tvVersion.getContext().getString(R.string.test_data);
        tvVersion.setText(tvVersion.getContext().getString(R.string.panel_version, version == null ? none : version));
        tvSn.setText(tvSn.getContext().getString(R.string.panel_sn, sn == null ? none : sn));
        tvProduct.setText(tvProduct.getContext().getString(R.string.panel_product, product == null ? none : product));
    }
}
