/*
 * Keeps device records in one static table keyed by device ID, so every DeviceCache instance reads
 * and writes the same map. add stores a new device object as given, or folds a repeat into the
 * object already cached, so outside references to that object see the update. Removals go by ID or
 * by gateway, and lookups guard against null IDs because the table rejects null keys.
 */
package com.elralio.smarthome.support.device;

import android.text.TextUtils;

import com.elralio.smarthome.util.Pinyin;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 设备缓存类，以设备ID为键缓存设备信息
 */
public class DeviceCache {
    private static Hashtable<String, Device> hashTable = new Hashtable<>();

    /**
     * Only alias, gateway, area, status, inner and extData are copied; type, thingData, password
     * and the versions keep the cached values. The alias passed is origin's translated one, and
     * setAlias recomputes sortStr from it.
     */
    private void mergeDeviceInfo(Device dest, Device origin) {
        // 将origin中的信息复制到dest中
        dest.setAlias(origin.getAlias());
        dest.gwID = origin.gwID;
        dest.areaName = origin.areaName;
        dest.areaCode = origin.areaCode;
        dest.status = origin.status;
        dest.inner = origin.inner;
        dest.extData = origin.extData;
    }

    /**
     * 将设备添加到缓存，如果设备已经存在那么将把新的数据信息合并到当前数据。
     * @param device 需要缓存的设备
     */
    public void add(Device device) {
        // A device with a null or empty ID is dropped without being stored.
        if (TextUtils.isEmpty(device.deviceId))
            return;
        Device curDevice = hashTable.get(device.deviceId);
        if (curDevice == null) {
            // 如果要增加的这个设备不在缓存区，那么直接将此设备添加到缓存
            hashTable.put(device.deviceId, device);
            // 给设备配置排序用的字段
            device.sortStr = device.getAlias() != null?
                    Pinyin.toPinyin(device.getAlias().trim()).toLowerCase():"";
        } else {
            // 如果要增加的这个设备在缓存区已经存在，那么将设备的属性信息合并
            mergeDeviceInfo(curDevice, device);
            // 之后使用缓存中的设备对象
            device = curDevice;
        }
        // 类别未设置时根据设备类型获取
        if (device.cat == -1) {
            device.cat = DeviceInfoMap.getCategoryByType(device.type);
        }
    }

    /**
     * 从缓存中移除当前设备
     */
    public void remove(Device device){
        if (device != null && device.deviceId != null){
            // The null check matters because a Hashtable lookup with a null key throws.
            remove(device.deviceId);
        }
    }

    /**
     * 通过设备ID 从缓存中移除当前设备
     */
    public void remove(String deviceId){
        Device device = hashTable.get(deviceId);
        deleteDatabaseCache(device);
        hashTable.remove(deviceId);
    }

    /**
     * 从缓存中获取deviceID指定的设备信息
     * @return 成功返回设备信息，否则返回null
     */
    public Device get(String deviceID) {
        if (deviceID != null)
            return hashTable.get(deviceID);
        else
            return null;
    }

    /**
     * The collection is a live view of the table, so removing through it or its iterator deletes
     * from the cache.
     */
    public Collection<Device> getDevices() {
        return hashTable.values();
    }

    /**
     * 清空缓存
     */
    public void clear() {
        hashTable.clear();
    }

    public void saveDatabaseCache() {
    }

    public void addDatabaseCache(Device device) {
    }

    public void deleteDatabaseCache(Device device) {
    }

    public void clearDatabaseCache(String userID) {
    }

    public void loadDatabaseCache(String type, String userID) {
    }

    public void removeByGatewayID(String gwID) {
        Iterator<Device> iterator = getDevices().iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            // Removes every device whose gwID matches the given one, keeping the other
            // gateways' devices; removal goes through the iterator to avoid concurrent
            // modification.
            if (TextUtils.equals(device.gwID, gwID))
                iterator.remove();
        }
    }

    /**
     * 判断设备是否包含在缓存中
     * @return 缓存包含设备返回true 否则返回false
     */
    public boolean contains(String deviceID) {
        // Relies on get's null guard, so a null ID gives false instead of an exception.
        return get(deviceID) != null;
    }
}
