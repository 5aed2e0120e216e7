package com.pelsatec.smarthome.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.util.ToastUtil;

/**
 * Creates an account on the server from a user name, a mail address and a password.
 */
public class RegisterActivity extends Activity implements View.OnClickListener, EntryCallback {
    private SmartHomeApp app;
    private ConnectionManager netClient;
    /**
     * Id returned by sendSignUp. It is 0 until a request is sent.
     */
    private int requestId = 0;

    @Override
    public void onSummary(int id, int type, int status, String data) {
    }

    @Override
    public void onTagged(int status, String data) {
    }

    @Override
    public void onEntry(int id, int status, String data) {
        // Only the reply to the sign-up counts. Status 0 closes the screen; any other status
        // shows its error text.
        if (id == requestId) {
            if (status == 0) {
                ToastUtil.show(this, R.string.register_success);
                finish();
            }
            app.showErrorCode(status);
        }
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_register:
            String name = text(R.id.txt_register_name);
            String email = text(R.id.txt_register_email);
            String password = text(R.id.txt_register_password);
            if (name.length() == 0) {
                ToastUtil.show(this, R.string.username_no_null);
            } else if (email.length() == 0) {
                ToastUtil.show(this, R.string.email_no_null);
            } else if (password.length() == 0) {
                ToastUtil.show(this, R.string.password_no_null);
            } else if (!password.equals(text(R.id.txt_register_password2))) {
                ToastUtil.show(this, R.string.input_password_not_same);
            } else {
                requestId = netClient.sendSignUp(name, email, password);
            }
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
        setContentView(R.layout.register);
        app = (SmartHomeApp) getApplication();
        netClient = ConnectionManager.getInstance();
        netClient.getHandler().setReportCallback(this);
    }
}
