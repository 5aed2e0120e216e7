package com.pelsatec.smarthome.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.ClientListAdapter;
import com.pelsatec.smarthome.sqlite.ClientInfo;

/**
 * User management, the menu's user entry: the phone clients of the gateway, as the last
 * configuration download stored them, and the change of the login password.
 */
public class UserMgrActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_user_update_pw:
            startActivity(new Intent(this, UpdatePWActivity.class));
            break;
        default:
            // Any other clicked view closes the screen.
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mgr);
        ListView clientList = (ListView) findViewById(R.id.lv_user_mgr);
        clientList.setAdapter(new ClientListAdapter(this, new ClientInfo(this).getClients()));
    }
}
