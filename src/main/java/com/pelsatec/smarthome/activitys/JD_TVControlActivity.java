package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;
import com.pelsatec.smarthome.util.ToastUtil;

/**
 * Remote panel for a TV or a set-top box. Each key sends its code to the appliance; the keys
 * this panel shares with the background-music panel keep that panel's codes.
 */
public class JD_TVControlActivity extends BaseActivity implements OnClickListener {

    private ApplianceInfo.Appliance appliance;

    @Override
    public void onClick(View v) {
        // When disconnected, a toast is shown and nothing is sent.
        if (!api.isConnected()) {
            ToastUtil.show(this, R.string.conntion_fail);
            return;
        }
        int command = 0;
        switch (v.getId()) {
        case R.id.btn_tv_power:
            command = 0;
            break;
        case R.id.btn_tv_mute:
            command = 1;
            break;
        case R.id.btn_tv_up:
            command = 2;
            break;
        case R.id.btn_tv_down:
            command = 3;
            break;
        case R.id.btn_tv_left:
            command = 4;
            break;
        case R.id.btn_tv_right:
            command = 5;
            break;
        case R.id.btn_tv_ok:
            command = 6;
            break;
        case R.id.btn_tv_volume_add:
            command = 7;
            break;
        case R.id.btn_tv_volume_reduce:
            command = 8;
            break;
        case R.id.btn_tv_channel_add:
            command = 9;
            break;
        case R.id.btn_tv_channel_reduce:
            command = 10;
            break;
        case R.id.btn_tv_menu:
            command = 11;
            break;
        case R.id.btn_tv_source:
            command = 12;
            break;
        case R.id.btn_tv_home:
            command = 13;
            break;
        case R.id.btn_tv_back:
            command = 14;
            break;
        default:
            return;
        }
        api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), command);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tv);
        appliance = (ApplianceInfo.Appliance) getIntent().getExtras().get("key");
        ((TextView) findViewById(R.id.txt_tv_title)).setText(appliance.getName());
    }
}
