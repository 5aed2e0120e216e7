package com.pelsatec.smarthome.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsatec.smarthome.R;

import xwp.jr.VISdk;

/**
 * A door station is calling. JREventReceiver opens it with the ring event under "ip"
 * ("event=EVT_Ringing…_ip=<host>"), and sends the hang-up event (no "ip") here while it is on top.
 * Answer opens the intercom screen with the same event, ignore hangs up.
 */
public class JREventActivity extends Activity implements View.OnClickListener {

    private String event;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_jr_answer:
            Intent intent = new Intent(this, VisibleActivity.class);
            intent.putExtra("ip", event);
            startActivity(intent);
            finish();
            break;
        case R.id.btn_jr_ignore:
            VISdk.HangUp();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jr_event);
        event = getIntent().getCharSequenceExtra("ip").toString();
        String host = event.substring(event.indexOf("_ip=") + 4);
        TextView eventText = (TextView) findViewById(R.id.txt_jr_event);
        eventText.setText(getString(R.string.jr_event_door, host));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The caller hung up.
        if (intent.getCharSequenceExtra("ip") == null) {
            finish();
        }
    }
}
