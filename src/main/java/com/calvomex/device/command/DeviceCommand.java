/*
 * Maps each device command name to a numeric resource id.
 */
package com.calvomex.device.command;

public enum DeviceCommand
{
    GENERIC(0, "generic"),

    GENERIC_PROFILE(1, "genericProfile");

    private String command;
    private Integer resourceId;

    DeviceCommand(int resourceId, String command)
    {
        this.command = command;
        this.resourceId = resourceId;
    }

    public String getCommand()
    {
        return command;
    }

    public Integer getResourceId()
    {
        return resourceId;
    }

    /**
     * Linear search by exact, case-sensitive name; an unknown or null name returns null. For
     * example, "genericProfile" gives 1 and "GenericProfile" gives null.
     */
    public static Integer getResourceFromCommand(String command)
    {
        for (DeviceCommand cmd : values()) {
            if (cmd.getCommand().equals(command)) {
                return cmd.getResourceId();
            }
        }
        return null;
    }
}
