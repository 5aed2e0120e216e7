/*
 * Changes the user's password. onClick checks the three fields and sends changePassword, and the
 * returned request id is stored. onEntry handles the reply that carries that id; on success it
 * closes every other screen, disconnects, and clears session state.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.util.ToastUtil;

public class UpdatePWActivity extends BaseActivity implements
		View.OnClickListener, EntryCallback {
	private String oldPassword;// 旧密码
	private String newPassword;// 新密码
	private EditText oldPwEdit;
	private EditText newPwEdit;
	private EditText confirmPwEdit;
	/**
	 * Id of the latest changePassword request; it starts at 0 until the first request is sent.
	 */
	private int pendingRequestId = 0;

	@Override
	public void onEntry(int requestId, int status, String data) {
		// Only the reply to the latest changePassword request is acted on. Status 0 finishes
		// every other activity except the main one, logs out, clears the cache and drops
		// pushManager.
		if (requestId == pendingRequestId) {
			if (status == 0) {
				AppManager2.getInstance().finishExcept(SmartHomeMainActivity.class);
				api.disconnect();
				app.clearCaches();
				app.pushManager = null;
				this.finish();
			}
		}
		// The status is reported for every entry reply, including replies whose id does not match
		// the pending request.
		app.showErrorCode(status);
	}

	@Override
	public void onSummary(int requestId, int messageId, int result, String reason) {
	}

	@Override
	public void onTagged(int code, String message) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_update_pw:
			oldPassword = oldPwEdit.getText().toString();
			newPassword = newPwEdit.getText().toString();
			String confirmPassword = confirmPwEdit.getText().toString();
			// Checks run in order: empty new password, new password equal to the old one, then
			// confirmation mismatch. For example, old "a" and new "a" show pwd_same and send
			// nothing.
			if (newPassword.length() <= 0) {
				ToastUtil.show(this, R.string.pwd_not_null);
			} else if (oldPassword.equals(newPassword)) {
				ToastUtil.show(this, R.string.pwd_same);
			} else {
				if (confirmPassword.equals(newPassword)) {
					pendingRequestId = api.changePassword(oldPassword,
							newPassword);
				} else {
					ToastUtil.show(this, R.string.input_password_not_same);
				}
			}
			break;
		default:
			// Any other clicked view with this listener closes the screen.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_pw);
		oldPwEdit = (EditText) this.findViewById(R.id.txt_opw);
		newPwEdit = (EditText) this.findViewById(R.id.txt_pw);
		confirmPwEdit = (EditText) this.findViewById(R.id.txt_user_password1);
		// The entry callback is registered here and removed by BaseActivity.onDestroy.
		api.getHandler().setReportCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
