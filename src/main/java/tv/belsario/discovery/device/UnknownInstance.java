/*
 * A DeviceInstance for services of no known kind; it always reports DeviceType.UNKNOWN.
 */
package tv.belsario.discovery.device;

import tv.belsario.discovery.device.model.DeviceType;

public class UnknownInstance extends DeviceInstance
{
    @Override
    public DeviceType getDeviceType()
    {
        return DeviceType.UNKNOWN;
    }
}
