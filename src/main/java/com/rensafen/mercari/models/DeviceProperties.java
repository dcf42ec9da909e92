package com.rensafen.mercari.models;

import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.JsonUtils;

import java.util.Map;

/**
 * The device facts the app hands to its web pages (model, OS, app version, screen...), as read by
 * {@link DeviceInfo#getDeviceInfo()}.
 */
public final class DeviceProperties {

    private static final DeviceProperties INSTANCE = new DeviceProperties();

    private DeviceProperties() {
    }

    public static DeviceProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Read afresh on each call.
     */
    public Map<String, String> toMap() {
        return JsonUtils.toStringMap(DeviceInfo.getDeviceInfo());
    }
}
