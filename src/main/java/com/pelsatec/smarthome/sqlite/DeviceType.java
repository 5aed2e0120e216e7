package com.pelsatec.smarthome.sqlite;

public enum DeviceType {
    Light,// 灯
    LightGeneral,// 普通灯
    LightDimmable,// 可调灯
    Curtain, // 窗帘
    Switch, // 开关
    IRPartner,// 红外遥控
    Scene,// 情景模式
    Security,// 安防
    SecurityAlarm,// 安防报警器
    SecuritySmoke,// 安防-烟感
    SecurityGas,// 安防-可燃气
    SecurityDoor,// 安防-门磁
    SecurityInfrared,// 安防-红外
    SecurityOneKeyAlarm,// 安防-紧急按钮
    Sensor,// 传感器
    SensorWSD,//  温湿度
    SensorKQZL,//  空气质量
    SensorJQ,// 甲醛
    SensorEYHT,// 二氧化碳
    SensorGZ,// 光照
    SensorFY,
    Electrical,// 电器
    ElectricalKT,//空调
    ElectricalDVD,// DVD
    ElectricalTV,// 电视
    ElectricalBM,// 背景音乐
    ElectricalOHP,// 投影仪
    ElectricalOther,// 其它
    ElectricalJDH,
    Other,  // 其它
    FAN, // 新风
    PURIFIER, // 净化
    HOODS, // 油烟
}
