/*
 * A bottom-anchored dialog listing the user's common devices and scenes as read through
 * CommonInfo. On create, loadItems reads both lists and, if there are any common items, sends one
 * command naming the device ids. Tapping a scene runs it, and a long press on a scene or an item
 * opens a confirmation dialog. selectedIndex and deviceMode carry the long-pressed entry to
 * onClick, which deletes it from storage and from the shown list. Closing the dialog asks to watch
 * the sensors again when connected.
 */
package com.pelsatec.smarthome.activitys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.DevControlAdapter;
import com.pelsatec.smarthome.adapter.SceneAdapter;
import com.pelsatec.smarthome.sqlite.CommonInfo;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.SceneInfo;
import com.pelsatec.smarthome.util.DataConverter;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.ConfirmDialog;

import java.util.List;

public class DialogCommActivity extends Dialog implements ConfirmDialog.ConfirmListener {
    private Context context;
    private SmartHomeApp app;
    private ConnectionManager netClient;
    private List<Object> commonItems;
    private List<SceneInfo.Scene> scenes;
    private CommonInfo commonInfo;
    private int itemWidth;
    private DevControlAdapter commonAdapter;
    private SceneAdapter sceneAdapter;
    private GridView sceneGrid;
    private ListView commonList;
    /**
     * Which list the pending deletion came from: true for the item list, false for the scene grid.
     */
    private boolean deviceMode = true;
    /**
     * Position of the long-pressed entry awaiting confirmation, or -1 when none is pending.
     */
    private int selectedIndex = -1;
    private Handler handler;

    /**
     * Confirmation result, where which 0 deletes the pending entry. Only DeviceInfo.Device items
     * are deleted from storage; other item types are just dropped from the list. Scenes are
     * deleted with type 4. selectedIndex is reset in every case, so a later callback cannot act on
     * a stale position.
     */
    @Override
    public void onClick(int which) {
        if (which == 0 && selectedIndex != -1) {
            if (deviceMode) {
                if (commonItems.get(selectedIndex) instanceof DeviceInfo.Device) {
                    DeviceInfo.Device device = (DeviceInfo.Device) commonItems.get(selectedIndex);
                    commonInfo.deleteCommon(device.getId(), device.getType());
                }
                commonItems.remove(commonItems.get(selectedIndex));
                commonAdapter.notifyDataSetChanged();
            } else {
                commonInfo.deleteCommon(scenes.get(selectedIndex).getId(), 4);
                scenes.remove(scenes.get(selectedIndex));
                sceneAdapter.notifyDataSetChanged();
            }
        }
        selectedIndex = -1;
    }

    public DialogCommActivity() {
        super(null);
    }

    public DialogCommActivity(Context context, SmartHomeApp app, int theme, int width, Handler handler) {
        super(context, R.style.ActionSheet);
        this.context = context;
        this.app = app;
        this.itemWidth = width;
        this.handler = handler;
    }

    /**
     * Needs netClient, so onCreate sets it before calling this. The payload starts with "FDE8" and
     * gains "." plus the hex id of each Device entry: ids 1 and 2 give "FDE8." + toHexString(1) +
     * "." + toHexString(2). The command is sent whenever the list is non-empty, even if none of
     * its entries is a Device.
     */
    private void loadItems() {
        commonInfo = new CommonInfo(context);
        commonItems = commonInfo.getCommonDevices(app.getFloors());
        scenes = commonInfo.getCommonScenes(app.getScenes());
        String data = "FDE8";
        for (Object object : commonItems) {
            if (object instanceof DeviceInfo.Device) {
                data = data + "." + DataConverter.toHexString(((DeviceInfo.Device) object).getId());
            }
        }
        if (commonItems.size() > 0)
            netClient.sendCommandWithId(0x21, "", data, true);
    }

    /**
     * Passes commonItems to the adapter again; the two arguments are not read.
     */
    public void refreshList(int deviceId, int data) {
        commonAdapter.setItems(commonItems);
    }

    /**
     * After closing, the sensors are watched again if the connection is up.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (netClient.isConnected()) {
            netClient.sendWatchSensors();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_common);
        setCanceledOnTouchOutside(true);
        netClient = ConnectionManager.getInstance();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = itemWidth;

        loadItems();

        commonList = (ListView) findViewById(R.id.list_common);
        sceneGrid = (GridView) findViewById(R.id.gv_gridview_common);
        // With nothing to show, a toast appears and message 3 goes to the owner's handler; the
        // adapters below are still built on the empty lists.
        if (commonItems.size() == 0 && scenes.size() == 0) {
            ToastUtil.show(context, R.string.common_no_dev);
            handler.sendEmptyMessage(3);
        }
        commonAdapter = new DevControlAdapter(context, commonItems);
        commonList.setAdapter(commonAdapter);

        sceneAdapter = new SceneAdapter(context, scenes, true);
        sceneGrid.setAdapter(sceneAdapter);
        // One column per scene and a width of count × (itemWidth/3 + 20) keep all scenes on a
        // single row. For example, itemWidth 600 with 4 scenes gives 4 × 220 = 880 px.
        sceneGrid.setNumColumns(sceneAdapter.getCount());
        sceneGrid.setLayoutParams(new LinearLayout.LayoutParams(sceneAdapter.getCount() * (itemWidth / 3 + 20), LinearLayout.LayoutParams.WRAP_CONTENT));
        sceneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Runs the tapped scene with its id and room id only while connected; otherwise a
                // connection-failure toast is shown.
                if (DialogCommActivity.this.netClient.isConnected())
                    DialogCommActivity.this.netClient.sendRunScene(scenes.get(position).getId(), scenes.get(position).getRoomId());
                else
                    ToastUtil.show(DialogCommActivity.this.app, R.string.conntion_fail);
            }
        });
        // Returning true consumes the long press so no click follows it; the item list below
        // returns false instead.
        sceneGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
                deviceMode = false;
                ConfirmDialog.showDialog(context, DialogCommActivity.this, null, R.string.del_common, R.string.del);
                return true;
            }
        });
        commonList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
                deviceMode = true;
                ConfirmDialog.showDialog(context, DialogCommActivity.this, null, R.string.del_common, R.string.del);
                return false;
            }
        });
    }
}
