/*
 * Shows the devices of one room at a time for control, split into light, curtain, switch and
 * appliance sections. loadFloors keeps only floors and rooms that have something to show.
 * initViews builds the room popup, which loads the first room, and then the four list adapters.
 * Picking a room in the popup swaps the shared device lists through loadRoom, and a radio group
 * sets filterType, which updateSectionVisibility applies. The connection is told to watch the
 * current room on each room load and again in onMode, and onNotice pushes the device lists back
 * into their adapters.
 */
package com.pelsatec.smarthome.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.ApplianceAdapter;
import com.pelsatec.smarthome.adapter.DeviceControlAdapter;
import com.pelsatec.smarthome.adapter.RoomExpandableAdapter;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.FloorInfo;
import com.pelsatec.smarthome.sqlite.RoomInfo;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 控制主界面
 */
public class DevControlActivity extends AtyBaseDeviceStatus implements
        View.OnClickListener {

    /**
     * After the base class handles the mode change, the watch request for currentRoomId is sent
     * again if the connection is up; currentRoomId stays 0 until a room has been loaded.
     */
    @Override
    public void onMode(int mode) {
        super.onMode(mode);
        if (api.isConnected())
            api.sendWatchRoom(currentRoomId);
    }

    @Override
    public void onNotice(int seqNum, String data) {
        super.onNotice(seqNum, data);
        // The adapters are null until initViews has run, so a notice that arrives earlier only
        // reaches the base class. The three device adapters get the current room's lists again;
        // the appliance adapter is not refreshed here.
        if (lightAdapter != null) {
            lightAdapter.setDevices(lightDevices);
            curtainAdapter.setDevices(curtainDevices);
            switchAdapter.setDevices(switchDevices);
        }
    }

    private TextView titleText;
    private LinearLayout lightLayout;
    private LinearLayout curtainLayout;
    private LinearLayout switchLayout;
    private LinearLayout appLayout;
    private RelativeLayout noDevLayout;
    private ListViewForScrollView lightList;
    private ListViewForScrollView curtainList;
    private ListViewForScrollView switchList;
    private ListViewForScrollView appList;
    private List<DeviceInfo.Device> lightDevices;
    private List<DeviceInfo.Device> curtainDevices;
    private List<DeviceInfo.Device> switchDevices;
    private List<ApplianceInfo.Appliance> appliances;
    private List<FloorInfo.Floor> floors;
    private DeviceControlAdapter lightAdapter;
    private DeviceControlAdapter curtainAdapter;
    private DeviceControlAdapter switchAdapter;
    private ApplianceAdapter applianceAdapter;
    private PopupWindow roomPopup;
    private Button floorButton;
    /**
     * Section filter set by the radio group: 0 shows every section, 1 lights, 2 curtains, 3
     * switches, 4 appliances.
     */
    private int filterType = 0;
    private ExpandableListView roomList;
    /**
     * Recomputed by every updateSectionVisibility call; true when at least one section ended up
     * visible.
     */
    private boolean hasVisibleDevices = true;
    private int collapseDelay = 5;
    /**
     * Id of the room being watched, sent with sendWatchRoom by loadRoom and onMode.
     */
    private int currentRoomId = 0;

    /**
     * Takes a floor index and a room index into floors, which is the filtered list, so they match
     * the popup's group and child positions. It shows "floor-room" as the title and points the
     * four shared lists at that room's lists. For example, group 1, child 0 loads the first kept
     * room of the second kept floor.
     */
    private void loadRoom(int floor, int room) {
        titleText.setText(floors.get(floor).name + "-"
                + floors.get(floor).rooms.get(room).name);
        currentRoomId = floors.get(floor).rooms.get(room).id;
        api.sendWatchRoom(currentRoomId);

        lightDevices = floors.get(floor).rooms.get(room).devices;
        curtainDevices = floors.get(floor).rooms.get(room).sensorDevices;
        switchDevices = floors.get(floor).rooms.get(room).controllerDevices;
        appliances = floors.get(floor).rooms.get(room).appliances;
        // The layouts must already be found at this point; initViews looks them up before building
        // the popup, which is what first calls this method.
        updateSectionVisibility();
        // During onCreate this runs from initRoomList before the adapters exist, so the check
        // skips them and initViews then builds the adapters from the lists just set.
        if (lightAdapter != null) {
            lightAdapter.setDevices(lightDevices);
            curtainAdapter.setDevices(curtainDevices);
            switchAdapter.setDevices(switchDevices);
            applianceAdapter.setAppliances(appliances);
        }
    }

    /**
     * Fills the popup's expandable list with one group per kept floor and one child per kept room,
     * all expanded. The first room is loaded straight away so the screen has content on open.
     */
    private void initRoomList(View view) {
        roomList = (ExpandableListView) view.findViewById(R.id.list_dev_control_room);
        roomList.setGroupIndicator(null);
        final RoomExpandableAdapter roomAdapter = new RoomExpandableAdapter(this, floors);
        roomList.setAdapter(roomAdapter);
        for (int i = 0; i < roomAdapter.getGroupCount(); i++) {
            roomList.expandGroup(i);
        }
        // Guards against an empty floor list; loadFloors keeps only floors with at least one room,
        // so the second check holds whenever a floor exists.
        if (floors.size() > 0 && floors.get(0).rooms.size() > 0) {
            loadRoom(0, 0);
        }
        roomList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                loadRoom(groupPosition, childPosition);
                // The adapter's selection mark moves to the tapped room and is redrawn, then the
                // popup closes; returning false leaves the click unconsumed.
                roomAdapter.setSelection(groupPosition, childPosition);
                roomAdapter.notifyDataSetChanged();
                roomPopup.dismiss();
                return false;
            }
        });
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txt_dev_title);
        appLayout = (LinearLayout) findViewById(R.id.layout_app_control);
        curtainLayout = (LinearLayout) findViewById(R.id.layout_curtain_control);
        lightLayout = (LinearLayout) findViewById(R.id.layout_light_control);
        switchLayout = (LinearLayout) findViewById(R.id.layout_switch_control);
        lightList = (ListViewForScrollView) findViewById(R.id.lv_light_control);
        curtainList = (ListViewForScrollView) findViewById(R.id.lv_curtain_control);
        switchList = (ListViewForScrollView) findViewById(R.id.lv_switch_control);
        appList = (ListViewForScrollView) findViewById(R.id.lv_app_control);
        noDevLayout = (RelativeLayout) findViewById(R.id.layout_no_dev);
        floorButton = (Button) findViewById(R.id.btn_select_floor);

        // Must come after the layouts are found and before the adapters are built, since it loads
        // the first room and so sets the lists and section visibility the adapters start from.
        initRoomPopup();

        lightAdapter = new DeviceControlAdapter(this, lightDevices, false);
        lightList.setAdapter(lightAdapter);
        curtainAdapter = new DeviceControlAdapter(this, curtainDevices, false);
        curtainList.setAdapter(curtainAdapter);
        switchAdapter = new DeviceControlAdapter(this, switchDevices, false);
        switchList.setAdapter(switchAdapter);
        applianceAdapter = new ApplianceAdapter(this, appliances);
        appList.setAdapter(applianceAdapter);
        // Tapping an appliance opens the control screen for its type, passing the appliance itself
        // under the extra "key".
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                Intent intent = new Intent();
                intent.putExtra("key", (Serializable) appliances.get(index));
                // TV and JDH share one screen; any type without its own case goes to
                // JD_OtherControlActivity.
                switch (appliances.get(index).getType()) {
                    case ElectricalKT:
                        intent.setClass(DevControlActivity.this, JD_KTControlActivity.class);
                        startActivity(intent);
                        break;
                    case ElectricalTV:
                    case ElectricalJDH:
                        intent.setClass(DevControlActivity.this, JD_TVControlActivity.class);
                        startActivity(intent);
                        break;
                    case ElectricalDVD:
                        intent.setClass(DevControlActivity.this, JD_DVDControlActivity.class);
                        startActivity(intent);
                        break;
                    case ElectricalBM:
                        intent.setClass(DevControlActivity.this, JD_BMControlActivity.class);
                        startActivity(intent);
                        break;
                    case ElectricalOHP:
                        intent.setClass(DevControlActivity.this, JD_OHPControlActivity.class);
                        startActivity(intent);
                        break;
                    case HOODS:
                        intent.setClass(DevControlActivity.this, JD_HoodsControlActivity.class);
                        startActivity(intent);
                        break;
                    case FAN:
                        intent.setClass(DevControlActivity.this, AtyMideaFan.class);
                        startActivity(intent);
                        break;
                    case PURIFIER:
                        intent.setClass(DevControlActivity.this, AtyMideaPurifier.class);
                        startActivity(intent);
                        break;
                    default:
                        intent.setClass(DevControlActivity.this, JD_OtherControlActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Builds floors from app.getFloors(), keeping a room only when at least one of its appliance,
     * sensor, device or controller lists is non-empty. A floor with no such room is left out
     * entirely. A kept floor gets its rooms field replaced by the filtered list, so that floor
     * object now carries only those rooms. For example, a floor with three rooms of which only the
     * second has devices ends up with one room.
     */
    private void loadFloors() {
        floors = new ArrayList<FloorInfo.Floor>();
        for (FloorInfo.Floor floor : app.getFloors()) {
            List<RoomInfo.Room> rooms = new ArrayList<RoomInfo.Room>();
            boolean hasRooms = false;
            for (RoomInfo.Room room : floor.rooms) {
                if (room.appliances.size() <= 0 && room.sensorDevices.size() <= 0 && room.devices.size() <= 0 && room.controllerDevices.size() <= 0)
                    continue;
                hasRooms = true;
                rooms.add(room);
            }
            if (hasRooms) {
                floors.add(floor);
                floor.rooms = rooms;
            }
        }
    }

    /**
     * Each section is shown only when its list is non-null and non-empty and filterType is 0 or
     * that section's own value; otherwise it is set to GONE. When nothing is visible the "no
     * device" layout appears instead. For example, filterType 2 with an empty curtain list hides
     * all four sections and shows noDevLayout.
     */
    private void updateSectionVisibility() {
        hasVisibleDevices = false;
        if (appliances != null && appliances.size() > 0 && (filterType == 4 || filterType == 0)) {
            appLayout.setVisibility(View.VISIBLE);
            hasVisibleDevices = true;
        } else
            appLayout.setVisibility(View.GONE);
        if (lightDevices != null && lightDevices.size() > 0 && (filterType == 1 || filterType == 0)) {
            lightLayout.setVisibility(View.VISIBLE);
            hasVisibleDevices = true;
        } else
            lightLayout.setVisibility(View.GONE);
        if (switchDevices != null && switchDevices.size() > 0 && (filterType == 3 || filterType == 0)) {
            switchLayout.setVisibility(View.VISIBLE);
            hasVisibleDevices = true;
        } else
            switchLayout.setVisibility(View.GONE);
        if (curtainDevices != null && curtainDevices.size() > 0 && (filterType == 2 || filterType == 0)) {
            curtainLayout.setVisibility(View.VISIBLE);
            hasVisibleDevices = true;
        } else
            curtainLayout.setVisibility(View.GONE);
        if (!hasVisibleDevices)
            noDevLayout.setVisibility(View.VISIBLE);
        else
            noDevLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the popup that holds the room list. The layout is inflated without a parent, so its
     * layout params are set by hand. The popup wraps its content and is focusable and
     * outside-touchable, so it takes input and reacts to touches outside its bounds.
     */
    private void initRoomPopup() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.room_select, null);
        initRoomList(view);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        roomPopup = new PopupWindow(this);
        roomPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        roomPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        roomPopup.setContentView(view);
        roomPopup.setTouchable(true);
        roomPopup.setOutsideTouchable(true);
        roomPopup.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_floor:
                // With no kept floors there is no room to choose, so a toast is shown instead of
                // the popup; otherwise the first floor is expanded and the popup drops down under
                // the floor button.
                if (floors.size() > 0) {
                    roomList.expandGroup(0);
                    roomPopup.showAsDropDown(floorButton, 0, 0);
                    collapseDelay = 5;
                } else
                    ToastUtil.show(this, R.string.no_floor);
                break;
            case R.id.btn_dev_control_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_control);

        // Floors must be filled before initViews builds the room popup from them. The extra
        // visibility pass shows the no-device layout even when no room was loaded, for example
        // with no floors, when all lists are still null.
        loadFloors();
        initViews();
        updateSectionVisibility();

        RadioGroup devGroup = (RadioGroup) findViewById(R.id.rg_dev_type);
        devGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to filterType and redraws the sections; an unknown id
                // keeps the previous filter but still redraws.
                switch (checkedId) {
                    case R.id.dev_control_light:
                        filterType = 1;
                        break;
                    case R.id.dev_control_app:
                        filterType = 4;
                        break;
                    case R.id.dev_control_curtain:
                        filterType = 2;
                        break;
                    case R.id.dev_control_switch:
                        filterType = 3;
                        break;
                    case R.id.dev_control_all:
                        filterType = 0;
                        break;
                    default:
                        break;
                }
                updateSectionVisibility();
            }
        });
    }
}
