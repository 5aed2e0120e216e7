/*
 * Password recovery screen: the entered user name is sent with sendUserQuery, and the returned
 * request id is kept. The activity is the report callback from onCreate until onDestroy. onEntry
 * handles only the reply whose id matches: status 0 shows a toast and closes the screen, and every
 * matching status is also passed to app.showErrorCode.
 */
package com.pelsatec.smarthome.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.util.ToastUtil;

public class FindPWActivity extends Activity implements View.OnClickListener, EntryCallback {
    SmartHomeApp app;
    private Button findButton;
    /**
     * Id of the last user query; 0 until one is sent.
     */
    private int requestId = 0;
    private ConnectionManager netClient;

    @Override
    public void onSummary(int id, int type, int status, String data) {
    }

    @Override
    public void onTagged(int status, String data) {
    }

    @Override
    public void onEntry(int id, int status, String data) {
        if (id == requestId) {
            if (status == 0) {
                ToastUtil.show(this, R.string.check_email_send);
                finish();
            }
            app.showErrorCode(status);
        }

    }

    @Override
    public void onClick(View v) {
        // An empty name gets a hint toast instead of a query, and a click on any other view closes
        // the screen.
        switch (v.getId()) {
            case R.id.btn_find_pwd:
                String name = ((EditText) findViewById(R.id.txt_find_user_name)).getText().toString();
                if (name.length() > 0)
                    requestId = netClient.sendUserQuery(name);
                else
                    ToastUtil.show(this, R.string.input_userName_hint);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_find_pwd);
        findButton = (Button) findViewById(R.id.btn_find_pwd);
        netClient = ConnectionManager.getInstance();
        app = (SmartHomeApp) getApplication();
        netClient.getHandler().setReportCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        netClient.getHandler().removeCallbacks(this);
    }
}
