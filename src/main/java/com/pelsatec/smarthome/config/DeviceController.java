/*
 * Applies status updates to the device, alarm and timer models held by SmartHomeApp. applyCommand
 * reads a dot-separated command: the first token picks a room, and each pair after it gives a
 * device id and a value. setDeviceValue unpacks a raw value by device type. setAlarmStatus and
 * updateTimeManage mark alarm and timer entries, and they return true only when something they
 * care about changed or matched.
 */
package com.pelsatec.smarthome.config;

import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.FloorInfo;
import com.pelsatec.smarthome.sqlite.RoomInfo;
import com.pelsatec.smarthome.sqlite.SecurityAlarmModelInfo;
import com.pelsatec.smarthome.sqlite.TimeManageInfo;
import com.pelsatec.smarthome.util.DataConverter;

import java.util.Iterator;
import java.util.List;

public class DeviceController
{

	SmartHomeApp app;

	public DeviceController(SmartHomeApp app)
	{
		this.app = app;
	}

	/**
	 * For types 0x55 and 0x61 the upper 16 bits become the state and the lower 16 the reading,
	 * e.g. 0x00010019 gives state 1 and reading 25. Other types store the value as the reading.
	 */
	public void setDeviceValue(DeviceInfo.Device dev, int value)
	{
		switch (dev.getType())
		{
			case 0x55:
				dev.setState(value >> 16 & 0xFFFF);
				dev.setReading(value & 0xFFFF);
				break;
			case 0x61:
				dev.setState(value >> 16 & 0xFFFF);
				dev.setReading(value & 0xFFFF);
				break;
			case 0x63:
				// Bits 8 and 9 of the id pick the mode. Modes 0 and 1 store a tenth of the value
				// (235 becomes 23.5), and mode 2 or 3 stores it unchanged.
				int mode = dev.getId() >> 8 & 0x3;
				if (mode == 0)
					dev.setReading(value / 10.0);
				else if (mode == 1)
					dev.setReading(value / 10.0);
				else
					dev.setReading(value);
				break;
			default:
				dev.setReading(value);
		}
	}

	public void applyCommand(String command)
	{
		// "1A.3.1.5.0" splits into node token "1A" and the pairs (3, 1) and (5, 0); every token is
		// parsed with DataConverter.parseHex.
		String[] devCmds = command.split("\\.");
		if (devCmds.length < 1)
			return;
		int nodeId = DataConverter.parseHex(devCmds[0]);
		List<FloorInfo.Floor> floors = app.getFloors();
		// Commands for node 0xea60 go only to the unassigned devices of the first room on the
		// first floor, through setDeviceValue, and then return.
		if (nodeId == 0xea60)
		{
			if ((floors.size() > 0) && (floors.get(0).rooms.size() > 0))
			{
				// Pairs start at index 1; a trailing token without a partner is ignored. Only the
				// first device with a matching id is updated.
				for (int i = 1; i + 1 < devCmds.length; i += 2)
				{
					int devId = DataConverter.parseHex(devCmds[i]);
					int devVal = DataConverter.parseHex(devCmds[i + 1]);
					Iterator<DeviceInfo.Device> ite = floors.get(0).rooms.get(0).unassignedDevices.iterator();
					while (ite.hasNext())
					{
						DeviceInfo.Device dev = ite.next();
						if (dev.getId() == devId)
						{
							setDeviceValue(dev, devVal);
							break;
						}
					}
				}
			}
			return;
		}
		// also decides the fallback below: stays false unless the last command of a matching room found its device
		boolean handle = false;
		Iterator<FloorInfo.Floor> flooriter = floors.iterator();
		while (flooriter.hasNext())
		{
			FloorInfo.Floor floor = flooriter.next();
			Iterator<RoomInfo.Room> iter = floor.rooms.iterator();
			while (iter.hasNext())
			{
				RoomInfo.Room room = iter.next();
				if (room.id == nodeId)
				{
					// Each pair searches sensorDevices, then devices, then controllerDevices. It
					// sets the raw value as the state directly, without setDeviceValue.
					for (int i = 1; i + 1 < devCmds.length; i += 2)
					{
						int devId = DataConverter.parseHex(devCmds[i]);
						int devVal = DataConverter.parseHex(devCmds[i + 1]);
						handle = false;
						Iterator<DeviceInfo.Device> ite = room.sensorDevices.iterator();
						while (ite.hasNext())
						{
							DeviceInfo.Device dev = ite.next();
							if (dev.getId() == devId)
							{
								dev.setState(devVal);
								handle = true;
								break;
							}
						}
						if (!handle)
						{
							ite = room.devices.iterator();
							while (ite.hasNext())
							{
								DeviceInfo.Device dev = ite.next();
								if (dev.getId() == devId)
								{
									dev.setState(devVal);
									handle = true;
									break;
								}
							}
							if (!handle)
							{
								ite = room.controllerDevices.iterator();
								while (ite.hasNext())
								{
									DeviceInfo.Device dev = ite.next();
									if (dev.getId() == devId)
									{
										dev.setState(devVal);
										handle = true;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		// The fallback applies only the first pair, through setDeviceValue, to the unassigned
		// devices of the first room on the first floor.
		if (!handle && devCmds.length > 2 && (floors.size() > 0) && (floors.get(0).rooms.size() > 0))
		{
			int devId = DataConverter.parseHex(devCmds[1]);
			int devVal = DataConverter.parseHex(devCmds[2]);
			Iterator<DeviceInfo.Device> ite = floors.get(0).rooms.get(0).unassignedDevices.iterator();
			while (ite.hasNext())
			{
				DeviceInfo.Device dev = ite.next();
				if (dev.getId() == devId)
				{
					setDeviceValue(dev, devVal);
					break;
				}
			}
		}
	}

	/**
	 * Every alarm that does not match both id and room gets extra 1, and every match gets extra 2.
	 * An empty list changes nothing and returns false.
	 */
	public boolean setAlarmStatus(int alarmId, int roomId)
	{
		boolean isSuccess = false;
		List<SecurityAlarmModelInfo.SecurityAlarm> securityAlarms = app.getSecurityAlarms();
		for (SecurityAlarmModelInfo.SecurityAlarm alarm : securityAlarms)
			if ((alarm.getId() != alarmId) || (alarm.getRoomId() != roomId))
			{
				alarm.setExtra(1);
			}
			else
			{
				// True only when a match was not already at 2, so repeating the same call returns
				// false.
				if (alarm.getExtra() != 2)
					isSuccess = true;
				alarm.setExtra(2);
				// The alarm text is cleared when the matched alarm shares its id with the first alarm
				// in the list.
				if (alarm.getId() == securityAlarms.get(0).getId())
				{
					app.alarmText = null;
				}
			}
		return isSuccess;
	}

	/**
	 * Reads pairs of timer id and flag and sets the flag on the first timer with that id. It
	 * returns true if any pair matched, and false for fewer than two tokens.
	 */
	public boolean updateTimeManage(int messageId, String command)
	{
		boolean isSuccess = false;
		String[] cmds = command.split("\\.");
		if (cmds.length < 2)
			return isSuccess;
		List<TimeManageInfo.TimeManage> timeManages = app.getTimeManages();
		for (int i = 0; i + 1 < cmds.length; i += 2)
		{
			int timeId = DataConverter.parseHex(cmds[i]);
			int flag = DataConverter.parseHex(cmds[i + 1]);
			for (TimeManageInfo.TimeManage time : timeManages)
				if (time.getId() == timeId)
				{
					time.setEnabled(flag);
					isSuccess = true;
					break;
				}
		}
		return isSuccess;
	}

}
