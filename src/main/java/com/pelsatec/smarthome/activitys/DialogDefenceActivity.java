/*
 * A top-anchored dialog for switching between the two security modes in app.getSecurityAlarms():
 * entry 0 is shown on the chefang row and entry 1 on the protection row. Tapping protection sends
 * entry 1's mode directly, while chefang first asks for a password. onPasswordInput sends the
 * password and keeps the returned sequence number, and onPasswordResult sends entry 0's mode only
 * for a successful reply with that number. The dialog is the zone callback from onCreate until
 * dismiss, and each onTriple stores the new alarm status and redraws the rows.
 */
package com.pelsatec.smarthome.activitys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.api.callback.TripleCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.config.DeviceController;
import com.pelsatec.smarthome.sqlite.SecurityAlarmModelInfo;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.PasswordDialog;

public class DialogDefenceActivity extends Dialog implements TripleCallback, PasswordDialog.PasswordListener {
    private PasswordDialog passwordDialog;
    /**
     * True until the first switch animation ends, so the state drawn when the dialog opens plays
     * no sound.
     */
    private boolean firstRun = true;
    private Context context;
    private SmartHomeApp app;
    private ConnectionManager netClient;
    private DeviceController securityManager;
    private ImageView protectionIcon;
    private ImageView chefangIcon;
    private LinearLayout protectionLayout;
    private LinearLayout chefangLayout;
    private TextView protectionText;
    private TextView chefangText;
    /**
     * Sequence number from the last sendAlarmPassword. Only a password reply with this number can
     * succeed.
     */
    private int passwordRequestId = 0;

    /**
     * Does nothing with fewer than two alarms. An extra of 2 marks the active mode: on entry 0 it
     * highlights the chefang row (index 1), on entry 1 the protection row (index 0), and with
     * neither both rows are cleared. Entry 0 is checked first, so it wins if both are 2.
     */
    private void refreshStatus() {
        if (app.getSecurityAlarms().size() > 1) {
            chefangText.setText(app.getSecurityAlarms().get(0).getName());
            protectionText.setText(app.getSecurityAlarms().get(1).getName());
            if (app.getSecurityAlarms().get(0).getExtra() == 2)
                playSwitchAnimation(1);
            else if (app.getSecurityAlarms().get(1).getExtra() == 2)
                playSwitchAnimation(0);
            else
                playSwitchAnimation(2);
        }
    }

    /**
     * Index 0 highlights protection, 1 highlights chefang, and anything else clears both rows. The
     * newly active icon plays the dialog_defence animation while the other icon shrinks to nothing
     * around its centre over 300 ms and is then hidden. The matching sound plays once the shrink
     * ends, unless this is the first run.
     */
    public void playSwitchAnimation(int index) {
        Animation entryAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_defence);
        Animation shrinkAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(300);
        switch (index) {
            case 0:
                protectionLayout.setBackgroundResource(R.drawable.menu_list_bg_press);
                protectionIcon.setVisibility(View.VISIBLE);
                chefangLayout.setBackgroundResource(R.drawable.menu_list_bg);
                protectionIcon.setAnimation(entryAnimation);
                chefangIcon.setAnimation(shrinkAnimation);
                shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chefangIcon.setVisibility(View.GONE);
                        if (!firstRun)
                            app.playSound(R.raw.shefang);
                        // firstRun is cleared only when a shrink ends, so if the first call took
                        // the default branch, the next switch is still silent.
                        firstRun = false;
                    }
                });
                break;
            case 1:
                protectionLayout.setBackgroundResource(R.drawable.menu_list_bg);
                chefangLayout.setBackgroundResource(R.drawable.menu_list_bg_press);
                chefangIcon.setVisibility(View.VISIBLE);
                chefangIcon.setAnimation(entryAnimation);
                protectionIcon.setAnimation(shrinkAnimation);
                shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        protectionIcon.setVisibility(View.GONE);
                        if (!firstRun)
                            app.playSound(R.raw.chefang);
                        firstRun = false;
                    }
                });
                break;
            default:
                protectionLayout.setBackgroundResource(R.drawable.menu_list_bg);
                chefangLayout.setBackgroundResource(R.drawable.menu_list_bg);
                protectionIcon.setVisibility(View.GONE);
                chefangIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Succeeds only when the reply's number matches the last request and result is 1; then entry
     * 0's mode is sent, if there are two alarms, and the password dialog closes. Any other reply,
     * including one for an older request, shows a password error.
     */
    public void onPasswordResult(int seqNum, int result) {
        if (seqNum == passwordRequestId && result == 1) {
            if (app.getSecurityAlarms().size() > 1)
                netClient.sendSecurityMode(app.getSecurityAlarms().get(0).getId(), app.getSecurityAlarms().get(0).getRoomId());
            if (passwordDialog.isShowing()) passwordDialog.dismiss();
        } else
            ToastUtil.show(context, R.string.password_error);
    }

    /**
     * Hands the alarm and room ids to DeviceController, then redraws both rows from the app's
     * alarm list.
     */
    @Override
    public void onTriple(int state, int alarmId, int roomId) {
        securityManager.setAlarmStatus(alarmId, roomId);
        refreshStatus();
    }

    @Override
    public void onPasswordInput(String password, boolean confirmed, int which, PasswordDialog dialog) {
        // Only input with which 0 from the currently shown password dialog is handled. An empty
        // password clears the field and prompts again.
        if (which == 0 && dialog == passwordDialog) {
            if ("".equals(password)) {
                dialog.clearInput();
                ToastUtil.show(context, R.string.input_password_hint);
            } else
                passwordRequestId = netClient.sendAlarmPassword(password);
        }
    }

    public DialogDefenceActivity() {
        super(null);
    }

    /**
     * Clears the zone callback so no further onTriple reaches the closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        netClient.getHandler().setZoneCallback(null);
    }

    public DialogDefenceActivity(Context context, SmartHomeApp app, ConnectionManager netClient) {
        super(context, R.style.safe_dialog);
        this.context = context;
        this.app = app;
        this.netClient = netClient;
        securityManager = new DeviceController(app);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_safe_view);
        netClient.getHandler().setZoneCallback(this);
        setCanceledOnTouchOutside(true);
        // Stretches the dialog across the full display width at the top of the screen.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = width;
        getWindow().setAttributes(lp);
        protectionIcon = (ImageView) findViewById(R.id.img_protection);
        chefangIcon = (ImageView) findViewById(R.id.img_chefang);
        protectionLayout = (LinearLayout) findViewById(R.id.layout_protection);
        chefangLayout = (LinearLayout) findViewById(R.id.layout_chefang);
        protectionText = (TextView) findViewById(R.id.txt_security_bufang);
        chefangText = (TextView) findViewById(R.id.txt_security_chefang);
        // The rows are first drawn from the alarms the app already holds, then the current mode is
        // queried.
        refreshStatus();
        netClient.sendSecurityModeQuery();
        protectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Protection switches without a password; with fewer than two alarms nothing is
                // sent.
                if (netClient.isConnected()) {
                    if (app.getSecurityAlarms().size() > 1)
                        netClient.sendSecurityMode(app.getSecurityAlarms().get(1).getId(), app.getSecurityAlarms().get(1).getRoomId());
                } else
                    ToastUtil.show(app, R.string.conntion_fail);
            }
        });
        chefangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netClient.isConnected()) {
                    // A new password dialog is made on each tap; storing it in passwordDialog lets
                    // onPasswordInput ignore input from any other dialog.
                    passwordDialog = new PasswordDialog(R.string.dialog_title_system_safe, context.getResources().getString(
                            R.string.dialog_content), context, DialogDefenceActivity.this, true, false);
                    passwordDialog.show();
                } else
                    ToastUtil.show(app, R.string.conntion_fail);
            }
        });
    }
}
