package com.calvomex.device.settings;

/**
 * Classifies each DeviceStateAttribute. The categories follow the LWM2M attribute kinds noted on
 * each constant.
 */
public enum DeviceStateAttributeType
{
    DYNAMIC_PROPERTY, // estimated from other attributes (e.g. mobile has position or status)
    STATIC_PROPERTY, // permanent attributes such as model, manufacturer, etc.
    SETTING, // user controlled settings such as ip/gateway/name etc (LWM2M SETTING). generally set by the user to change/affect device operation.
    SENSOR, // raw samples from device sensors such as battery charge (LWM2M SENSOR)
    ACTUATOR // user controlled, device action (LWM2M ACTUATOR).
}
