/*
 * Wraps the default Bluetooth adapter and two profile proxies, headset and A2DP, to find, bond,
 * connect and query audio devices, and stores device addresses in a "Music" SharedPreferences
 * file. setContext must run first: getBluetoothProfile passes the stored context to
 * getProfileProxy, and every preference method reads the stored SharedPreferences. The proxies
 * arrive later through HeadsetServiceListener and A2dpServiceListener. Until both are set, connect
 * returns false and getDeviceConnectedStatus reports disconnected, while isConnected and
 * getConnectedDevices need only the A2DP proxy. The paired list is saved as addresses each
 * followed by '#', and bonding runs through BluetoothDevice methods found by reflection and cached
 * after the first lookup.
 */
package com.android.music.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothUuid;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelUuid;

import com.android.music.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Title: com.android.music.bluetooth.BluetoothUtils</br>
 * Description: 蓝牙工具类</br>
 *
 */
public class BluetoothUtils {

    /**
     * Resolved once when the class loads; getDefaultAdapter returns null on hardware without
     * Bluetooth, a case searchBluetoothDevices checks before use.
     */
    public static final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private static final String LOG_TAG = "BluetoothUtils";
    /**
     * Preference key holding one address, written by savePairedDevice (called from connect) and
     * read by getLastConnectedDevice.
     */
    private static final String LAST_CONNECTED_DEVICE_ADDRESS = "last_connected_device_address";
    /**
     * Preference key holding every saved paired address as one '#'-separated string, written by
     * savePairedDeviceList and parsed by getPairedDeviceList.
     */
    private static final String PAIRED_DEVICE_ADDRESSES = "paired_device_address";

    // handler标记位
    /** 开始搜索 */
    public static final int START_DISCOVERY = 0;
    /** 扫描完成 */
    public static final int FINISH_DISCOVERY = 1;
    /** 找到设备 */
    public static final int FOUND_DEVICE = 2;
    /** 配对状态发生改变 */
    public static final int BOND_STATE_CHANGED = 3;
    /** 搜索模式改变 */
    public static final int SCAN_M0DE_CHANGED = 4;
    /**
     * BondStateChangeReceiver broadcasts this action after each bond-state change it handles.
     */
    public static final String BOND_STATE_CHANGE_ACTION = "com.android.music.bond_state_change";
    /** 请求打开蓝牙 */
    public static final int REQUEST_ENABLE_BT = 100;

    /** Bluetooth headset profile */
    private static BluetoothHeadset mHeadsetService;

    /** Bluetooth A2dp profile */
    private static BluetoothA2dp mA2dpService;

    /**
     * In this code A2dpServiceListener calls A2dpServiceConnected, and HeadsetServiceListener
     * calls none of these methods.
     */
    public interface ServiceConnectEvent {
        public void headsetServiceConnected();

        public void headsetServiceDisconnected();

        public void A2dpServiceConnected();

        public void A2dpServiceDisconnected();
    }

    /**
     * isSupportHeadset counts a device as a headset if its UUIDs include either of these.
     */
    static final ParcelUuid[] HEADSET_UUIDS = {
            BluetoothUuid.HSP,
            BluetoothUuid.HFP };

    /**
     * Audio sink UUIDs, which isSupportHeadset checks after the headset set.
     */
    static final ParcelUuid[] SINK_UUIDS = {
            BluetoothUuid.A2DP_SINK,
            BluetoothUuid.ADV_AUDIO_DIST };

    /**
     * Holds whatever context the last setContext call passed; profile proxy requests use it.
     */
    private static Context mContext = null;

    /** 上一次连接的设备信息 */
    private static SharedPreferences mSharedPreference = null;

    /** 配对方法 */
    private static Method mCreateBondMethod = null;

    /** 取消配对方法 */
    private static Method mRemoveBondMethod = null;

    private static ServiceConnectEvent mEvent = null;

    private static Method mCreateRfcommSocket = null;

    /**
     * Set to the first connected A2DP device by isA2dpPlaying (only while it plays) and by
     * getCurrentConnectDevice.
     */
    protected static BluetoothDevice mCurrentPlayingDevice = null;

    /**
     * Shared in-memory list that BondStateChangeReceiver changes directly, rewriting the saved
     * preference copy after each add or remove.
     */
    protected static List<BluetoothDevice> mPairedDeviceList = new ArrayList<BluetoothDevice>();

    /**
     * Requests proxies only while neither is held, so if one is lost the other blocks a new
     * request until clearService resets both. The fields are filled later by the listeners, not by
     * the time this returns.
     */
    public static void getBluetoothProfile() {
        if ((mA2dpService == null) && (mHeadsetService == null)) {
            try {
                // 蓝牙设备的连接
                mBluetoothAdapter.getProfileProxy(mContext,
                        new HeadsetServiceListener(), BluetoothProfile.HEADSET);
                mBluetoothAdapter.getProfileProxy(mContext,
                        new A2dpServiceListener(), BluetoothProfile.A2DP);
            } catch (Exception e) {
                // A failed request is only printed, leaving the proxy fields null.
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops both references so the next getBluetoothProfile requests new proxies; the old proxies
     * are not closed here.
     */
    public static void clearService() {
        mHeadsetService = null;
        mA2dpService = null;
    }

    static class HeadsetServiceListener implements
            BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The cast holds because getBluetoothProfile registers this listener only for
            // BluetoothProfile.HEADSET.
            mHeadsetService = (BluetoothHeadset) proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            mHeadsetService = null;
        }
    }

    static class A2dpServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mA2dpService = (BluetoothA2dp) proxy;
            // The event is optional; a listener registered after the A2DP proxy connects never
            // receives this call.
            if (mEvent != null) {
                mEvent.A2dpServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            mA2dpService = null;
        }
    }

    public static void setServiceConnectEvent(ServiceConnectEvent event) {
        mEvent = event;
    }

    /**
     * A running scan is cancelled first so startDiscovery always begins a fresh one; found devices
     * are reported by system broadcasts, not returned here.
     */
    public static void searchBluetoothDevices() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    public static boolean isConnected(BluetoothDevice device) {
        boolean isConnected = false;
        // A CONNECTING device already counts as connected; a null device or missing A2DP proxy
        // gives false.
        if (device != null && mA2dpService != null) {
            if ((BluetoothA2dp.STATE_CONNECTED == mA2dpService
                    .getConnectionState(device))
                    || (BluetoothA2dp.STATE_CONNECTING == mA2dpService
                            .getConnectionState(device)))
                isConnected = true;
            else
                isConnected = false;
        }

        LogUtil.d(LOG_TAG, "isConnected ==" + isConnected);
        return isConnected;
    }

    public static boolean isA2dpPlaying() {
        boolean isA2dpPlaying = false;

        if (mA2dpService == null) {
            isA2dpPlaying = false;
        } else {
            List<BluetoothDevice> connectDeviceOfA2dp = mA2dpService
                    .getConnectedDevices();
            if (connectDeviceOfA2dp != null && !connectDeviceOfA2dp.isEmpty()) {
                // Only the first connected A2DP device is checked, so a second sink that is
                // playing is not detected.
                if (mA2dpService.isA2dpPlaying(connectDeviceOfA2dp.get(0))) {
                    isA2dpPlaying = true;
                    mCurrentPlayingDevice = connectDeviceOfA2dp.get(0);
                } else {
                    isA2dpPlaying = false;
                }
            }
        }
        return isA2dpPlaying;
    }

    /**
     * 关闭蓝牙设备
     */
    public static void closeBluetooth() {
        // Any scan is cancelled before the adapter is disabled; nothing happens if Bluetooth is
        // already off.
        if (mBluetoothAdapter.isEnabled()) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Must run before any preference method, since those use mSharedPreference without a null
     * check.
     */
    public static void setContext(Context context) {
        mContext = context;

        // MODE_WORLD_READABLE throws a SecurityException from API 24 on (the manifest targets 34).
        mSharedPreference = context.getSharedPreferences("Music",
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * Overwrites the single last-connected address; commit writes synchronously and its success
     * flag is ignored.
     */
    public static void savePairedDevice(String deviceAddress) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(LAST_CONNECTED_DEVICE_ADDRESS, deviceAddress);
        LogUtil.d(LOG_TAG, "device_name ==" + deviceAddress);
        editor.commit();
    }

    public static List<BluetoothDevice> getPairedDeviceList() {
        List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
        String pairedDeviceAddresses = mSharedPreference.getString(
                PAIRED_DEVICE_ADDRESSES, null);

        LogUtil.d(LOG_TAG, "pairedDeviceAddresses ==" + pairedDeviceAddresses);

        if (pairedDeviceAddresses != null && pairedDeviceAddresses.length() > 0) {
            // For example "00:11:22:33:44:55#66:77:88:99:AA:BB#" yields two addresses, because
            // String.split drops the trailing empty entry; getRemoteDevice throws
            // IllegalArgumentException for a malformed address.
            String[] addressArray = pairedDeviceAddresses.split("#");
            LogUtil.d(LOG_TAG, "addressArray.length ==" + addressArray.length);

            if (addressArray != null && addressArray.length > 0) {
                for (int index = 0; index < addressArray.length; index++) {
                    BluetoothDevice device = mBluetoothAdapter
                            .getRemoteDevice(addressArray[index]);
                    pairedDeviceList.add(device);
                }
            }
        }

        return pairedDeviceList;
    }

    /**
     * 保存配对的设备列表
     * 
     * @param pairedDeviceList
     */
    public static void savePairedDeviceList(
            List<BluetoothDevice> pairedDeviceList) {
        // A null or empty list saves an empty string, which getPairedDeviceList reads back as no
        // devices.
        StringBuilder builder = new StringBuilder();
        if (pairedDeviceList != null && !pairedDeviceList.isEmpty()) {
            int length = pairedDeviceList.size();
            LogUtil.d(LOG_TAG, "pairedDeviceList.size() ==" + length);

            for (int index = 0; index < length; index++) {
                builder.append(pairedDeviceList.get(index).getAddress()).append(
                        "#");
            }
        }

        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(PAIRED_DEVICE_ADDRESSES, builder.toString());

        editor.commit();
    }

    public static String getLastConnectedDevice() {
        String lastConnectedAddress = mSharedPreference.getString(
                LAST_CONNECTED_DEVICE_ADDRESS, null);
        LogUtil.d(LOG_TAG, "getLastConnectedDevice device_name ==" + lastConnectedAddress);

        return lastConnectedAddress;
    }

    /**
     * 配对
     * 
     * @param device
     */
    public static void paired(BluetoothDevice device) {
        // Lookup and first invoke share one try, so a failed lookup leaves the field null and is
        // retried next call. The createBond result is discarded and errors are only logged, so the
        // outcome shows up later as a bond-state change.
        if (mCreateBondMethod == null) {
            try {
                mCreateBondMethod = BluetoothDevice.class
                        .getMethod("createBond");
                mCreateBondMethod.invoke(device);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "bond operation error");
            }
        } else {
            try {
                mCreateBondMethod.invoke(device);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "bond operation error");
            }
        }
    }

    /**
     * Same caching pattern as paired, using the reflected removeBond method.
     */
    public static void removePaired(BluetoothDevice device) {
        if (mRemoveBondMethod == null) {
            try {
                mRemoveBondMethod = BluetoothDevice.class
                        .getMethod("removeBond");
                mRemoveBondMethod.invoke(device);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "bond operation error");
            }
        } else {
            try {
                mRemoveBondMethod.invoke(device);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "remove bond operation error");
            }
        }
    }

    /**
     * 连接设备
     * 
     * @param device
     */
    public static boolean connect(BluetoothDevice device) {
        boolean isConnected = false;

        // Existing connections are dropped first, so only the new device stays connected on the
        // two profiles.
        disconnectAllDevice();

        // Without both proxies nothing is attempted and false is returned.
        if (mHeadsetService != null && mA2dpService != null) {
            boolean isHeadsetConnected = mHeadsetService.connect(device);
            boolean isA2dpConnected = mA2dpService.connect(device);

            // Success means either profile accepted the request; the address is then stored as the
            // last connected device.
            if (isHeadsetConnected || isA2dpConnected) {
                savePairedDevice(device.getAddress());
            }

            isConnected = isHeadsetConnected || isA2dpConnected;
        }

        return isConnected;
    }

    /**
     * 断开所有蓝牙设备连接（仅当耳机和A2dp都有连接时）
     */
    public static void disconnectAllDevice() {
        if (mHeadsetService != null && mA2dpService != null) {
            // DISCONNECTING devices are included so connections still closing are also told to
            // disconnect.
            List<BluetoothDevice> headsetConnectedList = mHeadsetService
                    .getDevicesMatchingConnectionStates(new int[] {
                            BluetoothHeadset.STATE_CONNECTED,
                            BluetoothHeadset.STATE_CONNECTING,
                            BluetoothHeadset.STATE_DISCONNECTING });

            List<BluetoothDevice> a2dpConnectedList = mA2dpService
                    .getDevicesMatchingConnectionStates(new int[] {
                            BluetoothA2dp.STATE_CONNECTED,
                            BluetoothA2dp.STATE_CONNECTING,
                            BluetoothA2dp.STATE_DISCONNECTING });

            int headsetListLenght = headsetConnectedList.size();
            int a2dpListLenght = a2dpConnectedList.size();

            // Disconnects only when both profiles have devices; for example, one A2DP-only device
            // with an empty headset list stays connected.
            if (a2dpListLenght > 0 && headsetListLenght > 0) {
                for (int index = 0; index < headsetListLenght; index++) {
                    mHeadsetService.disconnect(headsetConnectedList.get(index));
                }

                for (int index = 0; index < a2dpListLenght; index++) {
                    mA2dpService.disconnect(a2dpConnectedList.get(index));
                }
            }

        }
    }

    public static List<BluetoothDevice> getConnectedDevices() {
        // A local copy keeps the null check and the call on the same object even if a listener
        // clears the field in between.
        BluetoothA2dp a2dpService = mA2dpService;
        if (a2dpService == null) {
            return new ArrayList<BluetoothDevice>();
        }
        // Unlike isA2dpPlaying, this includes devices still CONNECTING.
        List<BluetoothDevice> a2dpConnectedList = a2dpService
                .getDevicesMatchingConnectionStates(new int[] {
                        BluetoothA2dp.STATE_CONNECTED,
                        BluetoothA2dp.STATE_CONNECTING });

        return a2dpConnectedList;
    }

    /**
     * 判断是否是蓝牙耳机
     * 
     * @param device
     * @return
     */
    public static boolean isSupportHeadset(BluetoothDevice device) {
        boolean isSupport = false;
        if (null == device) {
            return isSupport;
        }

        BluetoothClass btClass = device.getBluetoothClass();
        if (null != btClass) {
            // Computers, phones, peripherals and imaging devices are rejected before any profile
            // check.
            switch (btClass.getMajorDeviceClass()) {
            // 电脑、手机、外设、成像设备不是耳机
            case BluetoothClass.Device.Major.COMPUTER:
            case BluetoothClass.Device.Major.PHONE:
            case BluetoothClass.Device.Major.PERIPHERAL:
            case BluetoothClass.Device.Major.IMAGING:
                return false;
            }
            ParcelUuid[] uuids = device.getUuids();
            // Advertised UUIDs decide when present, with no fallback to class bits if none match;
            // the class profile bits are used only when getUuids returns null.
            if (uuids != null) {
                if (BluetoothUuid.containsAnyUuid(uuids, HEADSET_UUIDS)) {
                    return true;
                }
                if (BluetoothUuid.containsAnyUuid(uuids, SINK_UUIDS)) {
                    return true;
                }
            } else {
                if (btClass.doesClassMatch(BluetoothClass.PROFILE_HEADSET)
                        || btClass.doesClassMatch(BluetoothClass.PROFILE_A2DP)) {
                    return true;
                }
            }
        }

        // Reached when the device has no Bluetooth class, or when none of the checks match.
        return isSupport;
    }

    public static int getDeviceConnectedStatus(BluetoothDevice device) {
        int state = BluetoothA2dp.STATE_DISCONNECTED;

        // Both proxies are required; with either missing the device always reads as disconnected.
        if (mA2dpService == null || mHeadsetService == null) {
            return state;
        }

        // CONNECTED on either profile wins over CONNECTING on the other. For example, A2DP
        // connecting and headset connected gives STATE_CONNECTED. The A2DP constants are the
        // shared BluetoothProfile values, so they match headset states too.
        if ((BluetoothA2dp.STATE_CONNECTED == mA2dpService
                .getConnectionState(device))
                || (BluetoothA2dp.STATE_CONNECTED == mHeadsetService
                        .getConnectionState(device))) {
            state = BluetoothA2dp.STATE_CONNECTED;
        } else if ((BluetoothA2dp.STATE_CONNECTING == mA2dpService
                .getConnectionState(device))
                || (BluetoothA2dp.STATE_CONNECTING == mHeadsetService
                        .getConnectionState(device))) {
            state = BluetoothA2dp.STATE_CONNECTING;
        } else {
            state = BluetoothA2dp.STATE_DISCONNECTED;
        }

        return state;
    }

    public static BluetoothDevice getCurrentConnectDevice() {
        BluetoothDevice currentConnectDevice = null;

        if (mA2dpService != null) {
            List<BluetoothDevice> connectDeviceOfA2dp = mA2dpService
                    .getConnectedDevices();
            // The first connected A2DP device is returned and stored in mCurrentPlayingDevice
            // whether or not it is playing.
            if (connectDeviceOfA2dp != null && !connectDeviceOfA2dp.isEmpty()) {
                mCurrentPlayingDevice = connectDeviceOfA2dp.get(0);
                currentConnectDevice = mCurrentPlayingDevice;
            }
        }

        return currentConnectDevice;
    }

}
