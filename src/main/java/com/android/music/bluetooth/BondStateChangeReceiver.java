/*
 * Handles bond-state broadcasts for a remote device and keeps BluetoothUtils' shared paired list
 * and its saved copy in step. It connects newly bonded headset or audio-sink devices and then
 * broadcasts BOND_STATE_CHANGE_ACTION. Every received intent is handled the same way; the action
 * is only logged.
 */
package com.android.music.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.music.utils.LogUtil;

/**
 * Title: com.android.music.bluetooth.BondStateChangeReceiver</br>
 * Description: 蓝牙设备配对状态改变的广播</br>
 *
 */
public class BondStateChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "BondStateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogUtil.d(LOG_TAG, "action ==" + action);

        // The intent must carry EXTRA_DEVICE, because handleBondStateChanged calls getBondState on
        // it without a null check.
        BluetoothDevice device = (BluetoothDevice) intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        handleBondStateChanged(device, context);
    }

    private void handleBondStateChanged(BluetoothDevice device, Context context) {
        int state = device.getBondState();

        // Sets the context and preferences before this receiver uses the saved list and connect.
        BluetoothUtils.setContext(context);

        switch (state) {
        case BluetoothDevice.BOND_BONDED:
            // The contains check keeps duplicates out of the list, but connect still runs for a
            // device that is already listed.
            if (!BluetoothUtils.mPairedDeviceList.contains(device)) {
                if (BluetoothUtils.isSupportHeadset(device)) {
                    BluetoothUtils.mPairedDeviceList.add(device);
                    BluetoothUtils
                            .savePairedDeviceList(BluetoothUtils.mPairedDeviceList);
                }
            }

            if (BluetoothUtils.isSupportHeadset(device)) {
                BluetoothUtils.connect(device);
            }

            break;
        // An unbonded device is removed and the saved list rewritten; BONDING and other states
        // change nothing.
        case BluetoothDevice.BOND_NONE:
            if (BluetoothUtils.mPairedDeviceList.contains(device)) {
                    BluetoothUtils.mPairedDeviceList.remove(device);
                    BluetoothUtils
                            .savePairedDeviceList(BluetoothUtils.mPairedDeviceList);
            }
            break;
        case BluetoothDevice.BOND_BONDING:
            break;
        default:
            break;
        }

        // The broadcast is sent for every state, including the states left unhandled.
        Intent bondStateChangeIntent = new Intent();
        bondStateChangeIntent.setAction(BluetoothUtils.BOND_STATE_CHANGE_ACTION);
        context.sendBroadcast(bondStateChangeIntent);
    }
}
