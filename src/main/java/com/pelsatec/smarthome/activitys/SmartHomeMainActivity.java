/*
 * Runs the home screen: it starts BridgeService, wires a slide menu, and shows connection, alarm
 * or defence state plus one sensor reading at a time. Controller callbacks (onMode, onEvent,
 * onNotice, onSummary, notifyMessage, onDownloadEnd) update the views and the dialogs opened from
 * onClick. onResume registers the callbacks and starts a self-repeating refresh message, and
 * onPause stops that message. Menu buttons store an action in pendingAction and close the menu,
 * and onMenuClosed runs that action after the menu settles. Views must be bound before initWidgets
 * because it reads alarmImage.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelsatec.api.callback.EventCallback;
import com.pelsatec.api.callback.LifecycleCallback;
import com.pelsatec.api.callback.MessageCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.service.BridgeService;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.util.CommonUtils;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.MenuView;
import com.pelsatec.smarthome.widget.PasswordDialog;
import com.pelsatec.smarthome.widget.SlideMenu;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SmartHomeMainActivity extends AtyBaseDeviceStatus implements
		View.OnClickListener, EventCallback,LifecycleCallback,MessageCallback,
		PasswordDialog.PasswordListener, SlideMenu.MenuListener {

	private MenuView menuView;
	private ImageView alarmImage;// 警报图片
	private AnimationDrawable alarmAnimation;// 警报动画
	private ImageView securityImage;// 布防图片
	private SlideMenu slideMenu;// 滑动菜单
	private int screenWidth;// 屏幕宽度
	private int screenHeight;// 屏幕高度
	/**
	 * Set by onMenuOpened and onMenuClosed; onKeyDown reads it so that Back closes an open menu
	 * instead of starting the exit sequence.
	 */
	private boolean menuOpen = false;// 菜单是否打开
	private ImageView connStateImage;// 连接状态图片
	private TextView sensorText;// 传感器信息
	/**
	 * Index into floorDevices of the next sensor to show; showSensorInfo advances it and wraps it
	 * back to 0.
	 */
	private int sensorIndex = 0;// 显示传感器的位置
	/**
	 * Time of the last Back press that showed the "press again" toast; a second press within 2000
	 * ms exits.
	 */
	private long lastBackTime = 0;// 上一次操作
	private AnimationDrawable connStateAnimation;
	private ImageView downloadImage;// 下载动画图片
	private DownloadDialog infoDialog;// 信息下载提示框
	private AlertDialog dialog;
	
	/** 布防/撤防对话框 */
	private DialogDefenceActivity defenceDialog;
	/** 传感器设备列表 */
	private List<DeviceInfo.Device> floorDevices;
	
	/** 菜单关闭后要执行的操作 */
	private int pendingAction = -1;

	/** 下一次允许下载的时间，5秒内不能重复下载 */
	private long nextAllowedTime = 0;
	
	PasswordDialog alarmDialog;// 密码输入对话框

	private final int dialogTimeout = 5000;

	/** 手机 传感器信息刷新 消息提醒 */
	private final int refreshMessage = 6;
	
	private DialogCommActivity commDialog;// 警报窗口
	/**
	 * Request id of the last alias query; notifyMessage ignores replies that do not match it.
	 */
	private int aliasRequestId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_right);
		bindViews();
		this.menuView = (MenuView) findViewById(R.id.layout_menuview_right);
		initWidgets();
		
		// 启动再链接
		Intent intent = new Intent(this, BridgeService.class);
		startService(intent);
		
	}
	

	/**
	 * 绑定界面视图
	 */
	private void bindViews() {
		alarmImage = (ImageView) this.findViewById(R.id.img_alarm);// 警报图片
		securityImage = (ImageView) this.findViewById(R.id.img_security);// 布防图片
		connStateImage = (ImageView) this.findViewById(R.id.img_conn_state);// 连接状态图片
		sensorText = (TextView) this.findViewById(R.id.txt_sencor);// 传感器信息
		downloadImage = (ImageView) this.findViewById(R.id.img_has_down_load);// 下载动画图片

	}

	/**
	 * 初始布件
	 */
	private void initWidgets() {

		// ----------------极光推送--------------//
		JPushInterface.init(getApplicationContext());
		
		if ((app.getFloors().size() > 0)
				&& (app.getFloors().get(0).rooms.size() > 0)) {
			// Only the unassigned devices of the first room on the first floor are shown. Without
			// a floor or room, floorDevices stays null and showSensorInfo shows nothing.
			floorDevices = app.getFloors().get(0).rooms.get(0).unassignedDevices;
		}
		// 获取屏幕信息
		Display display = this.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		alarmImage.setImageResource(R.drawable.drawable_alarm);
		// The cast requires drawable_alarm to be an AnimationDrawable; refreshAlarmState starts
		// and stops this animation.
		alarmAnimation = (AnimationDrawable) alarmImage.getDrawable();

		// 侧滑菜单
		slideMenu = new SlideMenu(this);
		slideMenu.attachTo(this);
		slideMenu.setOnClickListener(this);
		slideMenu.setSwipeDirectionDisable(0);
		slideMenu.setMenuListener(this);
		
	}

	/**
	 * 刷新连接状态
	 */
	private void refreshConnState() {
		if (api.isConnected()) {
			
			// The returned id is kept so that notifyMessage can match the alias reply to this
			// query.
			aliasRequestId = api.sendAliasQuery();
			api.sendWatchSensors();//让控制器返回设备状态
			// 连接状态
			if (connStateAnimation != null) {
				connStateAnimation.stop();
			}
			// The image change is posted with runOnUiThread, so the view is touched on the UI
			// thread whichever thread calls this method.
			this.runOnUiThread(new Runnable() {
				public void run() {
					// 由于该图片不是动画效果，所以不能像下面一样已获取动画的形式改变
					// 改变为已连接图片
					connStateImage
							.setImageResource(R.drawable.menu_button_link);
				}
			});
		} else {
			// 连接状态
			if (connStateAnimation != null) {
				connStateAnimation.stop();
			}
			this.runOnUiThread(new Runnable() {
				public void run() {
					// 由于该图片不是动画效果，所以不能像下面一样已获取动画的形式改变
					connStateImage
							.setImageResource(R.drawable.menu_button_link_01);
				}
			});
		}
	}

	/**
	 * 刷新警报状态
	 */
	private void refreshAlarmState() {
		// An alarm text of 0 or 1 characters counts as no alarm. For example, "a" shows the defence
		// image, while "ab" shows the alarm image and starts its animation.
		if (app.alarmText != null && app.alarmText.length() > 1) {//当警报密码存在
			alarmImage.setVisibility(View.VISIBLE);
			securityImage.setVisibility(View.GONE);
			alarmAnimation.start();
		} else {
			alarmImage.setVisibility(View.GONE);
			securityImage.setVisibility(View.VISIBLE);
			alarmAnimation.stop();
		}
	}

	
	/**
	 * 显示传感器信息
	 */
	private void showSensorInfo() {
		if ((app.getFloors().size() > 0)
				&& (app.getFloors().get(0).rooms.size() > 0)) {
			// The list is read again on each call, so a new download shows up on the next tick.
			floorDevices = app.getFloors().get(0).rooms.get(0).unassignedDevices;
		}
		// Wraps the index once it passes the end. With 3 devices the calls show 0, 1, 2, then
		// index 3 > 2 resets it to 0.
		if (floorDevices != null && floorDevices.size() - 1 < sensorIndex) {
			sensorIndex = 0;
		}
		if (floorDevices != null && floorDevices.size() > 0) {
			String reading = floorDevices.get(sensorIndex).getReading() + "";
			if (floorDevices.get(sensorIndex).getType() == 99) {
				// For type-99 devices, bits 8 and 9 of the id choose the label prefix. For
				// example, id 0x0100 gives (0x0100 >> 8) & 3 = 1, so m_rh is used; the values 2
				// and 3 both fall through to m_sun.
				int type = (floorDevices.get(sensorIndex).getId() >> 8) & 0x03;
				if (type == 0) {
					reading = getResources().getString(R.string.m_wd) + reading;
				} else if (type == 1) {
					reading = getResources().getString(R.string.m_rh) + reading;
				} else {
					reading = getResources().getString(R.string.m_sun)
							+ reading;
				}
			}
			sensorText.setText(floorDevices.get(sensorIndex).getDescription()
					+ "\n" + floorDevices.get(sensorIndex).getName() + "\n"
					+ reading);
			sensorIndex++;
		}
	}

	@SuppressLint("HandlerLeak")
	/**
	 * 消息处理器 ，处理dialog，界面刷新
	 */
	Handler messageHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
			case 2:
				break;

			// messageHandler is given to DialogCommActivity in onClick; message 3 closes that
			// dialog if it is showing.
			case 3:

				if ((commDialog != null) && (commDialog.isShowing())) {
					commDialog.dismiss();
				}
				break;
				
			case 5:
				break;
				
			// The message reposts itself before showing the next sensor, which makes a 3-second
			// loop. onResume starts the loop and onPause removes the pending message to stop it.
			case refreshMessage:// 刷新传感器信息 消息
				sendEmptyMessageDelayed(refreshMessage, 3000);
				showSensorInfo();
				break;

			}
		};
	};

/** 布/撤防后 dialog.dismiss  刷新 警报状态 */
	@Override
	public void onEvent(int eventID) {
		// The alarm state is refreshed 2000 ms later, not at once. The Handler is created on the
		// calling thread, so that thread needs a Looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshAlarmState();
			}
		}, 2000);
	}
/** 布防、警报时，密码消息提醒 */
	@Override
	public void onEvent(int eventID, int success) {
		// On success, an open defence dialog takes the result. Otherwise the password dialog is
		// closed and the alarm stop is sent. Any value other than 1 only shows the password
		// error.
		if (success == 1) {
			if (defenceDialog != null && defenceDialog.isShowing()) {
				defenceDialog.onPasswordResult(eventID, success);
			} else {
				if (alarmDialog != null && alarmDialog.isShowing()) {
					alarmDialog.dismiss();
				}
				api.sendStopAlarm(0);
			}
		} else {
			ToastUtil.show(this, R.string.password_error);
		}
	}

	@Override
	public void onEvent(int eventID, String content) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshAlarmState();
			}
		}, 2000);
	}

/**===================================监听器======================================**/
	/**
	 * 密码监听
	 */
	@Override
	public void onPasswordInput(String password, boolean confirmed, int which,
			PasswordDialog dialog) {
		// Only input from the alarm dialog with which == 0 is handled; other dialogs and other
		// values of which are ignored.
		if (dialog == alarmDialog) {
			if (which == 0) {
				// An empty password is rejected locally while the dialog is showing. Any other
				// input goes to sendAlarmPassword, whose result comes back through onEvent(int, int).
				if ("".equals(password)
						&& (alarmDialog != null && alarmDialog.isShowing())) {
					alarmDialog.clearInput();
				} else {
					api.sendAlarmPassword(password);
				}
			}
		}
	}
	
	/**
	 * 监听器
	 */
	@Override
	public void onMenuToggle(boolean opened) {
		if (opened) {
			menuView.rotateDown();
		} else {
			menuView.rotateUp();
		}
	}
	@Override
	public void notifyMessage(int requestId, String alias) {
		if (requestId == aliasRequestId){
			// The alias is stored in pushManager and is also registered as the only JPush tag.
			app.pushManager.setAlias(alias);
			Set<String> tag = new LinkedHashSet<String>();
			tag.add(alias);
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tag, null);
		}

	}

	@Override
	public void onDownloadEnd() {
		messageHandler.sendEmptyMessage(5);
		api.sendWatchSensors();
		app.clearCaches();
		// State 4 is sent only to a download dialog that is still showing.
		if ((infoDialog != null) && (infoDialog.isShowing())) {
			infoDialog.sendState(4);
		}

		if ((app.getFloors().size() > 0)
				&& (app.getFloors().get(0).rooms.size() > 0)) {
			floorDevices = app.getFloors().get(0).rooms.get(0).unassignedDevices;
		} else {
			// In this branch only the text is cleared; floorDevices keeps any list it already
			// held.
			sensorText.setText("");
		}
	}

	/**
	 * API监听事件
	 */
	@Override
	public void onMode(int state) {
		super.onMode(state);
		// Every mode change redraws the connection icon. When connected, this also sends a new
		// alias query and a sensor watch request.
		refreshConnState();
	}

	/**
	 * 监听消息结果
	 */
	@Override
	public void onSummary(int requiestId, int messageId, int result, String reason) {
		super.onSummary(requiestId, messageId, result, reason);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 监听警报 警报返回消息
	 */
	@Override
	public void onNotice(int code, String message) {
		super.onNotice(code, message);
		if ((commDialog != null) && (commDialog.isShowing())) {
			commDialog.refreshList(0, 0);
		}
	}

	/**
	 * 菜单打开关闭事件
	 */
	@Override
	public void onMenuOpened() {
		menuOpen = true;
	}

	@Override
	public void onMenuClosed() {
		menuOpen = false;
		// pendingAction 0 is set by the download button in onClick, so the download starts only
		// after the menu has finished closing.
		if (pendingAction == 0) {
			// Downloads are throttled to one per 5000 ms. For example, a close at t = 10000 sets
			// the limit to 15000, so a close at 12000 only shows a toast. That early return skips
			// the reset below and leaves pendingAction at 0.
			if (System.currentTimeMillis() < nextAllowedTime) {
				ToastUtil.show(app, R.string.down_loading_often);
				return;
			}
			// The limit is set before the connection check, so an attempt made while disconnected
			// still blocks the next 5 seconds.
			nextAllowedTime = System.currentTimeMillis() + 5000;
			if (api.isConnected()) {
				infoDialog = new DownloadDialog(this);
				infoDialog.show();
				api.sendFullDownload();
			} else {
				ToastUtil.show(app, R.string.conntion_fail);
			}
		}else if(pendingAction == 1){
		}
		pendingAction = -1;
	}

	/**
	 * 触摸事件交给侧滑菜单处理
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the slide menu, and its return value is used;
		// super.dispatchTouchEvent is not called here, so other views get events only through
		// SlideMenu.
		return slideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onMenuSettle() {
		menuView.settle();
	}

	/**
	 * OnClick监听事件（共有事件）
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_set_net:// 无安防 --->网络参数
			intent = new Intent(this, NetSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_set_security:// 有安防 --->Smart home设置
			intent = new Intent(this, AlarmSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_set_down_load:// 无安防 下载按钮
			// The download is deferred through pendingAction and is carried out in onMenuClosed.
			pendingAction = 0;
			slideMenu.toggleMenu();
			break;
		case R.id.btn_set_user:// 用户管理
			intent = new Intent(this, UserMgrActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_set_cancel:// 取消
			intent = new Intent(this, NetSettingActivity.class);
			startActivity(intent);
			break;


		case R.id.btn_main_common:// 警报
			// Screen size and messageHandler are passed to a new dialog on each click; the field
			// keeps the latest dialog for onNotice and message 3.
			commDialog = new DialogCommActivity(this, app,
					screenHeight, screenWidth, messageHandler);
			commDialog.show();
			break;
		case R.id.btn_main_timer:// 定时
			intent = new Intent(this, TimerMgrActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_main_scene:// 场景
			intent = new Intent(this, SceneControlActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_main_dev:// 设备
			intent = new Intent(this, DevControlActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_main_security:// 安防
			intent = new Intent(this, VisibleActivity.class);
			intent.putExtra("iAn", false);// 安卓系统
			intent.putExtra("ip", "");// ip地址
			startActivity(intent);
			break;
		case R.id.btn_main_video:// 视频
			intent = new Intent(this, VideoMonitorActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_main_alarm:// 警报
		case R.id.txt_sencor:// 首页智能家居点击跳转
			intent = new Intent(this, SecurityAlarmActivity.class);
			startActivity(intent);
			break;
		case R.id.img_conn_state:// 连接设备
			if (!CommonUtils.isNetworkAvailable(this)) {
				ToastUtil.show(this, R.string.no_net);
			} else {
				api.forceTick();
			}
			break;
		case R.id.btn_setting_menu:// 设置
			slideMenu.setMenuState(1);
			break;

		case R.id.img_security:// 布防
			// A new dialog is created on each click; onEvent(int, int) sends successful password
			// results to it while it is showing.
			defenceDialog = new DialogDefenceActivity(this, app, api);
			defenceDialog.show();
			break;

		case R.id.img_alarm:// 撤防
			// This activity is the password listener, so input reaches onPasswordInput and is
			// checked against this field there.
			alarmDialog = new PasswordDialog(R.string.dialog_title,
					getResources().getString(R.string.dialog_content), this,
					this, true, true);
			alarmDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	/**
	 * Android 物理建监听事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first Back press outside the 2000 ms window closes an open menu, or shows a
			// toast and records the time. A press within 2000 ms exits: for example, presses at
			// 5000 and 6500 differ by 1500, so the app disconnects, releases, and kills its
			// process.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				// Closing the menu does not update lastBackTime.
				if (menuOpen) {
					slideMenu.toggleMenu();
				} else {
					ToastUtil.show(this, R.string.key_again);
					lastBackTime = System.currentTimeMillis();
				}
			} else {
				api.disconnect();
				app.release();
				AppManager2.getInstance().exitApp(this);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 活动生命周期 暂停活动
	 */
	@Override
	protected void onPause() {
		super.onPause();
		messageHandler.removeMessages(refreshMessage);
		// The alarm callback stays registered; only the connection and text callbacks are cleared.
		api.getHandler().setConnectionCallback(null);
		api.getHandler().setTextCallback(null);
	}

	/**
	 * 活动生命周期 运行
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The callbacks are registered before the refresh calls below, so replies to
		// sendAliasQuery and sendWatchSensors reach this activity.
		api.getHandler().setAlarmCallback(this);
		api.getHandler().setConnectionCallback(this);
		api.getHandler().setTextCallback(this);
		refreshConnState();
		refreshAlarmState();
		messageHandler.sendEmptyMessage(refreshMessage);
		if (api.isConnected()) {
			api.sendWatchSensors();
		}
	}
}
