/*
 * Plays one HSL camera, chosen by the userid extra; VideoMonitorActivity.onNewIntent opens it when
 * an intent carries a positive userid. It builds its own HSLVideoMonitor on its GLSurfaceView and
 * switches channel on each new intent. Its handler turns the player's status codes into toasts.
 */
package com.pelsatec.smarthome.activitys;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.player.hsl.HSLVideoMonitor;
import com.pelsatec.smarthome.util.ToastUtil;

import xwp.jr.VISdk;

public class VideoMonitorAtyDialog extends Activity implements OnClickListener {
	GLSurfaceView playWindow;
	HSLVideoMonitor hslMonitor;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Only cancel_btn hangs up through VISdk first; any click closes the screen.
			VISdk.HangUp();
			break;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_monitor_dialog);
		playWindow = (GLSurfaceView) this
				.findViewById(R.id.view_PlayWindow_hsl);
		long userid = getIntent().getLongExtra("userid", -1);
		getIntent().getIntExtra("monitorid", -1);
		hslMonitor = new HSLVideoMonitor(handler, playWindow, this);
		hslMonitor.init();
		// A missing extra passes -1 as the channel.
		hslMonitor.changeChannel(userid);
		playWindow.setBackgroundDrawable(null);
		// Starts at once without waiting for status 100, which starts the stream again when it
		// arrives.
		hslMonitor.startMonitor();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		long userid = intent.getLongExtra("userid", -1);
		// Only the channel changes; the stream keeps its player and is not restarted here.
		hslMonitor.changeChannel(userid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hslMonitor.stopMonitor();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 carries the player status. Status 100 clears the background and starts the
			// stream, and the other known codes show a toast.
			case 1: // 海视连
				switch (msg.arg1) {
				case 100:
					ToastUtil.show(VideoMonitorAtyDialog.this, "在线");
					playWindow.setBackgroundDrawable(null);
					hslMonitor.startMonitor();
					break;
				case 9: 
					ToastUtil.show(VideoMonitorAtyDialog.this, "不在线");
					break;
				case 0:
					ToastUtil.show(VideoMonitorAtyDialog.this, "连接中...");
					break;
				case 1:
					ToastUtil.show(VideoMonitorAtyDialog.this, "用户名密码错误");
					break;
				case 101:
					ToastUtil.show(VideoMonitorAtyDialog.this, "连接错误");
					break;

				case 10:
					ToastUtil.show(VideoMonitorAtyDialog.this, "连接超时");

					break;
				case 5:
					ToastUtil.show(VideoMonitorAtyDialog.this, "无效ID");

					break;
				case 11:
					ToastUtil.show(VideoMonitorAtyDialog.this, "断开");

					break;

				case 1280:
					ToastUtil.show(VideoMonitorAtyDialog.this,
							R.string.login_fail);
					break;
				}
				break;

			}
		}
	};
 
}
