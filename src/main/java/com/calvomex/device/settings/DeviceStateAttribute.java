/*
 * Lists device state attributes, each pairing a numeric key with a DeviceStateAttributeType that
 * groups it as setting, sensor, static property, dynamic property or actuator. Keys are not in
 * declaration order and no two constants share a key, so lookups by key scan all constants.
 */
package com.calvomex.device.settings;

public enum DeviceStateAttribute
{
    FIRMWARE(6, DeviceStateAttributeType.DYNAMIC_PROPERTY),
    IP_ADDRESS(100, DeviceStateAttributeType.SETTING),
    SUBNET_MASK(79, DeviceStateAttributeType.SETTING),
    GATEWAY(101, DeviceStateAttributeType.SETTING),
    DATE_TIME(103, DeviceStateAttributeType.SETTING),
    TYPE(102, DeviceStateAttributeType.STATIC_PROPERTY),
    MANUFACTURER(20, DeviceStateAttributeType.STATIC_PROPERTY),
    MODEL(29, DeviceStateAttributeType.STATIC_PROPERTY),
    STATUS(37, DeviceStateAttributeType.STATIC_PROPERTY),
    STATUS_DETAIL(38, DeviceStateAttributeType.STATIC_PROPERTY),
    GEO_LOCATION_LAT(92, DeviceStateAttributeType.SENSOR),
    GEO_LOCATION_LON(93, DeviceStateAttributeType.SENSOR),
    ALTITUDE(94, DeviceStateAttributeType.SENSOR),
    SPEED(36, DeviceStateAttributeType.SENSOR),
    DYNAMIC_JSON(95, DeviceStateAttributeType.DYNAMIC_PROPERTY),
    STATIC_JSON(96, DeviceStateAttributeType.STATIC_PROPERTY),
    SENSOR_JSON(97, DeviceStateAttributeType.SENSOR),
    SETTING_JSON(98, DeviceStateAttributeType.SETTING),
    ACTUTATOR_JSON(99, DeviceStateAttributeType.ACTUATOR);

    private Integer key;
    private DeviceStateAttributeType attributeType;

    DeviceStateAttribute(int key, DeviceStateAttributeType attributeType)
    {
        this.key = key;
        this.attributeType = attributeType;
    }

    public Integer getKey()
    {
        return this.key;
    }

    public DeviceStateAttributeType getAttributeType()
    {
        return attributeType;
    }

    /**
     * Returns true only if some constant has this key; each call scans all nineteen constants.
     */
    public static boolean isValidKey(int key)
    {
        for (DeviceStateAttribute attr : DeviceStateAttribute.values()) {
            // getKey() returns an Integer that is unboxed for the == with the int argument, so
            // values compare numerically; for example, 100 matches IP_ADDRESS and 5 matches none.
            if (attr.getKey() == key) {
                return true;
            }
        }
        return false;
    }
}
