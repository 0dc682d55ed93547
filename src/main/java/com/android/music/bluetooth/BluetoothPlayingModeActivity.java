/*
 * Shows a screen for choosing a Bluetooth audio device to play music through: a switch turns the
 * adapter on or off, a refresh button starts discovery, and tapping a row pairs or connects that
 * device. mNearbyDeviceList is the one backing list for BluetoothListAdapter. It is filled by
 * initList once the A2DP service callback in mEvent fires, and grows through discovery and
 * connection broadcasts. BluetoothStateReceiver turns each broadcast action into an adapter state
 * value or a small integer code, and handleBluetoothStateChanged dispatches it to the UI handlers.
 * onCreate hands BluetoothUtils its context and callback before requesting profiles; onDestroy
 * unregisters the receiver, cancels discovery and clears the service.
 */
package com.android.music.bluetooth;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoSwitch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

//use for ui display
public class BluetoothPlayingModeActivity extends MusicBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private final static String LOG_TAG = "BluetoothPlayingModeActivity";
    private AmigoListView mBluetoothDeviceList = null;

    private AmigoSwitch mControlBluetoothBtn = null;
    private ImageButton mBackButton = null;
    private AmigoButton mRefreshButton = null;

    private ProgressBar mSearchDialog = null;
    private RelativeLayout mNoDeviceTip = null;
    private TextView mNoDeviceTv = null;
    private BluetoothListAdapter mBluetoothListAdapter = null;
    private BluetoothStateReceiver mReceiver = null;
    private Context mContext = null;
    /**
     * Backing data for BluetoothListAdapter; handlers that change it follow with invalidateViews
     * or notifyDataSetChanged so the rows redraw. Most additions check contains first, so
     * BluetoothDevice equality decides what counts as a duplicate.
     */
    private List<BluetoothDevice> mNearbyDeviceList = new ArrayList<BluetoothDevice>();

    /**
     * Reads mNearbyDeviceList directly rather than holding a copy, and uses the position as the
     * item id.
     */
    class BluetoothListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public BluetoothListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mNearbyDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNearbyDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through ViewHolder tags. It then picks which of the progress bar and the
         * connected icon to show from the bond state and the profile connection state. The row is
         * labelled with the device name, or with its address when the name is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            int bondState, connectState;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bluetooth_list_item,
                        null);
                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.device_name);
                holder.ConnectedState = (ImageView) convertView
                        .findViewById(R.id.paired_state);
                holder.connectingBar = (ProgressBar) convertView
                                .findViewById(R.id.connecting_dialog);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Stored so that onItemClick can map a tapped row back to its index in
            // mNearbyDeviceList.
            holder.position = position;
            BluetoothDevice device = mNearbyDeviceList.get(position);
            bondState = device.getBondState();
            connectState = BluetoothUtils.getDeviceConnectedStatus(device);

            // Raw bond-state codes are compared here. For 11 the spinner shows. For 12 the profile
            // connection state chooses between the icon, the spinner or neither. Any other code
            // hides both indicators.
            if (11 == bondState) {
                holder.connectingBar.setVisibility(View.VISIBLE);
                holder.ConnectedState.setVisibility(View.GONE);
            } else if (12 == bondState) {
                if (BluetoothProfile.STATE_CONNECTED == connectState) {
                    holder.connectingBar.setVisibility(View.GONE);
                    holder.ConnectedState.setVisibility(View.VISIBLE);
                } else if (BluetoothProfile.STATE_CONNECTING == connectState) {
                    holder.connectingBar.setVisibility(View.VISIBLE);
                    holder.ConnectedState.setVisibility(View.GONE);
                } else {
                    holder.connectingBar.setVisibility(View.GONE);
                    holder.ConnectedState.setVisibility(View.GONE);

                }

            } else {
                holder.connectingBar.setVisibility(View.GONE);
                holder.ConnectedState.setVisibility(View.GONE);
            }

            String deviceName = device.getName();
            if (deviceName != null) {
                holder.deviceName.setText(deviceName);
            } else {
                String address = device.getAddress();
                holder.deviceName.setText(address);
            }

            return convertView;
        }

    }

    /**
     * Per-row view cache stored as the row's tag; position stays -1 until getView binds the row.
     */
    static class ViewHolder {
        TextView deviceName;
        ImageView ConnectedState;
        ProgressBar connectingBar;
        int position = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_mode_layout);
        // The context and mEvent are handed to BluetoothUtils before getBluetoothProfile is
        // called. mEvent.A2dpServiceConnected is where initList fills the list.
        mContext = getApplicationContext();
        BluetoothUtils.setContext(mContext);
        BluetoothUtils.setServiceConnectEvent(mEvent);
        BluetoothUtils.getBluetoothProfile();
        // init creates mReceiver and mBluetoothListAdapter, so it must run before registeReceiver
        // and before setAdapter use them.
        init();
        registeReceiver();
        mBluetoothDeviceList.setAdapter(mBluetoothListAdapter);
        // When the adapter is off, enabling is only requested; the switch and list are updated
        // later when the state broadcast reaches handleBluetoothOpen. If setChecked here changes
        // the switch, onCheckedChanged runs openBluetooth, which does nothing for an enabled
        // adapter.
        if (!BluetoothUtils.mBluetoothAdapter.isEnabled()) {
            openBluetooth();
        } else {
            mControlBluetoothBtn.setChecked(true);
            mControlBluetoothBtn.setClickable(true);
        }
        StatisticsUtils.saveClickEven(getApplicationContext(), "点击蓝牙播放");
    }

    /**
     * Listens for discovery start and finish, adapter state and scan-mode changes, found devices,
     * the app's own bond-state-change action, and headset and A2DP connection changes. The literal
     * framework strings match the constants that onReceive compares against.
     */
    private void registeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction("com.android.music.bond_state_change");
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Finds the views and registers this activity as listener for list taps, the refresh and back
     * buttons and the switch; it does not fill the list.
     */
    private void init() {
        mReceiver = new BluetoothStateReceiver();
        mBluetoothListAdapter = new BluetoothListAdapter(getApplicationContext());
        mBluetoothDeviceList = (AmigoListView) findViewById(R.id.bluetooth_list);
        mControlBluetoothBtn = (AmigoSwitch) findViewById(R.id.controlBtn);
        mBackButton = (ImageButton) findViewById(R.id.backBtn);
        mSearchDialog = (ProgressBar) findViewById(R.id.search_dialog);
        mNoDeviceTip = (RelativeLayout) findViewById(R.id.no_device_tip);
        mNoDeviceTv = (TextView) findViewById(R.id.no_device_tv);

        mBluetoothDeviceList.setOnItemClickListener(this);
        mRefreshButton = (AmigoButton) findViewById(R.id.refreshBtn);
        mRefreshButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mControlBluetoothBtn.setOnCheckedChangeListener(this);

    }

    /**
     * Builds an action bar with title, logo and background, and puts a freshly made switch into it
     * through setActionItem.
     */
    private void InitActionBar() {

        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.bluetooth_activity_name);
        actionBar.setLogo(R.drawable.icon_back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.color_bar));
        setActionItem(actionBar);
        actionBar.show();
    }

    private void setActionItem(AmigoActionBar actionBar) {
        // When this runs, mControlBluetoothBtn points at this new action-bar switch instead of the
        // one init took from the layout, so every later handler drives this one.
        mControlBluetoothBtn = new AmigoSwitch(this);
        mControlBluetoothBtn.setChecked(true);
        mControlBluetoothBtn.setOnCheckedChangeListener(this);
        AmigoActionBar.LayoutParams lp = new AmigoActionBar.LayoutParams(
                AmigoActionBar.LayoutParams.WRAP_CONTENT,
                AmigoActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        actionBar.setCustomView(mControlBluetoothBtn, lp);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Discovery is an adapter-wide operation and would otherwise keep running after the screen
        // closes.
        if (BluetoothUtils.mBluetoothAdapter.isDiscovering()) {
            BluetoothUtils.mBluetoothAdapter.cancelDiscovery();
        }
        BluetoothUtils.clearService();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Refresh starts a search and disables itself. handleDisCoveryFinished re-enables it when the
     * discovery-finished broadcast arrives.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.refreshBtn:
            BluetoothUtils.searchBluetoothDevices();
            mRefreshButton.setEnabled(false);
            mNoDeviceTip.setVisibility(View.GONE);
            mBluetoothDeviceList.invalidateViews();
            break;
        default:
            break;
        }

    }

    /**
     * Cancels any discovery first, then acts by bond state. An unbonded device is paired. A bonded
     * device that is not connected is connected, and if connect returns true and the device passes
     * isSupportHeadset it is added to the saved paired list. Any other bond state is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // The holder's position is used instead of the callback's position, so the index matches
        // the one getView bound to this row.
        ViewHolder holder = (ViewHolder) view.getTag();
        position = holder.position;
        int bondState, connectState;

        if (BluetoothUtils.mBluetoothAdapter.isDiscovering()) {
            BluetoothUtils.mBluetoothAdapter.cancelDiscovery();
        }
        BluetoothDevice device = mNearbyDeviceList.get(position);

        bondState = device.getBondState();
        LogUtil.d(LOG_TAG, "on item click  bondState =" + bondState);

        switch (bondState) {

        case BluetoothDevice.BOND_NONE:
            BluetoothUtils.paired(device);

            break;

        case BluetoothDevice.BOND_BONDED:

            connectState = BluetoothUtils.getDeviceConnectedStatus(device);

            if (BluetoothProfile.STATE_CONNECTED != connectState) {
                if (BluetoothUtils.connect(device)) {
                    if (!BluetoothUtils.mPairedDeviceList.contains(device)) {
                        if (BluetoothUtils.isSupportHeadset(device)) {
                            BluetoothUtils.mPairedDeviceList.add(device);
                            BluetoothUtils
                                    .savePairedDeviceList(BluetoothUtils.mPairedDeviceList);
                        }
                    }
                }
            }
            break;

        default:
            break;
        }

    }

    /**
     * Handles both the adapter state constants from ACTION_STATE_CHANGED and the receiver's own
     * codes: 0 discovery started, 1 discovery finished, 2 device found, 3 bond change. Code 4, for
     * a scan-mode change, falls to default and does nothing. Java rejects duplicate case labels,
     * so the small codes cannot share a value with the adapter constants.
     */
    public void handleBluetoothStateChanged(int bluetoothState,
            BluetoothDevice device) {

        switch (bluetoothState) {

        // Off and turning on only disable refresh. The list is cleared on turning off and rebuilt
        // when the adapter is on.
        case BluetoothAdapter.STATE_OFF:
            mRefreshButton.setEnabled(false);
            break;

        case BluetoothAdapter.STATE_TURNING_OFF:
            handleBluetoothClose();
            break;

        case BluetoothAdapter.STATE_ON:
            handleBluetoothOpen();
            break;

        case BluetoothAdapter.STATE_TURNING_ON:
            mRefreshButton.setEnabled(false);
            break;

        case 0:
            handleDisCoveryStarted();
            break;
        case 1:
            handleDisCoveryFinished();
            break;
        case 2:
            handleDeviceFound(device);
            break;
        case 3:
            mBluetoothDeviceList.invalidateViews();
            break;
        default:
            break;
        }

    }

    /**
     * Lists the saved paired devices if there are any and lets the user refresh. With none saved,
     * it starts a search and keeps refresh disabled until discovery finishes. Either way profiles
     * are requested again and the switch is enabled and checked.
     */
    private void handleBluetoothOpen() {
        if (BluetoothUtils.mPairedDeviceList != null
                && !BluetoothUtils.mPairedDeviceList.isEmpty()) {
            // Copies every saved device without the isSupportHeadset filter that initList applies.
            mNearbyDeviceList.clear();
            int len = BluetoothUtils.mPairedDeviceList.size();

            for (int i = 0; i < len; i++) {
                mNearbyDeviceList.add(BluetoothUtils.mPairedDeviceList.get(i));
            }
            mRefreshButton.setEnabled(true);
        } else {
            BluetoothUtils.searchBluetoothDevices();
            mRefreshButton.setEnabled(false);
        }

        BluetoothUtils.getBluetoothProfile();
        mControlBluetoothBtn.setEnabled(true);
        mControlBluetoothBtn.setChecked(true);
        mNoDeviceTip.setVisibility(View.GONE);
        mBluetoothDeviceList.invalidateViews();
    }

    /**
     * Clears the list and shows the closed tip. Unchecking the switch fires onCheckedChanged if it
     * was checked, which runs this method again and then calls closeBluetooth. The second
     * setChecked(false) changes nothing, so the callback does not fire again.
     */
    private void handleBluetoothClose() {
        mNoDeviceTv.setText(R.string.bluetooth_closed);
        mNoDeviceTip.setVisibility(View.VISIBLE);
        mControlBluetoothBtn.setChecked(false);
        mRefreshButton.setEnabled(false);
        mControlBluetoothBtn.setEnabled(true);
        mSearchDialog.setVisibility(View.GONE);
        mNearbyDeviceList.clear();
        mBluetoothDeviceList.invalidateViews();

    }

    /**
     * Shows the searching label on the disabled refresh button while the spinner is visible.
     */
    private void handleDisCoveryStarted() {
        mRefreshButton.setText(R.string.bluetooth_searching);
        mRefreshButton.setEnabled(false);
        mSearchDialog.setVisibility(View.VISIBLE);
        mNoDeviceTip.setVisibility(View.GONE);
        BluetoothUtils.getBluetoothProfile();

    }

    private void handleDisCoveryFinished() {
        mRefreshButton.setEnabled(true);
        mRefreshButton.setText(R.string.research);
        mSearchDialog.setVisibility(View.GONE);

        // For example, a search that finds no device passing isSupportHeadset leaves the size at
        // 0, so the no-device text and tip are shown.
        if (mNearbyDeviceList.size() == 0) {
            mNoDeviceTv.setText(R.string.no_device_tip);
            mNoDeviceTip.setVisibility(View.VISIBLE);
        } else {
            mNoDeviceTip.setVisibility(View.GONE);
        }

    }

    /**
     * Lists only devices passing isSupportHeadset. If the found device's address equals the last
     * connected address kept by BluetoothUtils and it is not connected, discovery is cancelled.
     * The device is then paired, or connected if already bonded, so a known device reconnects on
     * its own.
     */
    private void handleDeviceFound(BluetoothDevice device) {
        if (BluetoothUtils.isSupportHeadset(device)) {

            mNoDeviceTip.setVisibility(View.GONE);

            if (!mNearbyDeviceList.contains(device)) {
                mNearbyDeviceList.add(device);
            }
            mBluetoothDeviceList.invalidateViews();
            String perLastDevice = BluetoothUtils.getLastConnectedDevice();

            if (perLastDevice != null) {
                if (!BluetoothUtils.isConnected(device)
                        && perLastDevice.equals(device.getAddress())) {

                    if (BluetoothUtils.mBluetoothAdapter.isDiscovering()) {
                        BluetoothUtils.mBluetoothAdapter.cancelDiscovery();
                    }

                    int bondState = device.getBondState();
                    if (BluetoothDevice.BOND_BONDED != bondState) {
                        BluetoothUtils.paired(device);
                    } else {
                        BluetoothUtils.connect(device);
                    }

                }
            }
        }
    }

    /**
     * Checking enables the adapter. Unchecking clears the UI first and then closes Bluetooth; the
     * later turning-off broadcast runs handleBluetoothClose again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            openBluetooth();
        } else {
            handleBluetoothClose();
            BluetoothUtils.closeBluetooth();
        }
    }

    /**
     * Null-checks the adapter and only calls enable when it is off, so repeated setChecked(true)
     * calls do nothing.
     */
    private void openBluetooth() {

        if (BluetoothUtils.mBluetoothAdapter != null
                && !BluetoothUtils.mBluetoothAdapter.isEnabled()) {
            BluetoothUtils.mBluetoothAdapter.enable();
        }

    }

    /**
     * Builds the list once the A2DP service connects. It loads the saved paired list if the
     * in-memory one is empty and keeps the currently playing device. With the adapter on, it lists
     * saved devices passing isSupportHeadset and reconnects the last connected one, or starts a
     * search when nothing is saved or playing. With the adapter off, it shows the closed tip.
     */
    private void initList() {

    	BluetoothDevice tempDevice = null;
    	int len ;
        // An empty in-memory list is replaced by the persisted one, so the code below reads the
        // stored devices.
        if (BluetoothUtils.mPairedDeviceList.isEmpty()) {
        	BluetoothUtils.mPairedDeviceList =  BluetoothUtils.getPairedDeviceList();
        }
        
        // tempDevice only gates the call; saveCurrentDevice itself stores mCurrentPlayingDevice.
        tempDevice = BluetoothUtils.getCurrentConnectDevice();
        if(tempDevice != null){
        	if((BluetoothUtils.mCurrentPlayingDevice != null) 
        			&& (BluetoothUtils.isSupportHeadset(BluetoothUtils.mCurrentPlayingDevice)))
        	{
        		saveCurrentDevice();
        	}
        }
        
        // Refresh stays disabled while a discovery is already running, since the
        // discovery-finished broadcast re-enables it.
        if (BluetoothUtils.mBluetoothAdapter.isEnabled()) {
            mControlBluetoothBtn.setChecked(true);
            if (BluetoothUtils.mBluetoothAdapter.isDiscovering()) {
                mRefreshButton.setEnabled(false);
            } else {
                mRefreshButton.setEnabled(true);
            }
            String lastDeviceAect = BluetoothUtils.getLastConnectedDevice();
            if (BluetoothUtils.mPairedDeviceList != null
                    && !BluetoothUtils.mPairedDeviceList.isEmpty()) {

                // The list is rebuilt from the paired list only when a last connected address is
                // stored; otherwise its earlier contents stay.
                if (null != lastDeviceAect && !lastDeviceAect.isEmpty()) {
                    mNearbyDeviceList.clear();
                    len = BluetoothUtils.mPairedDeviceList.size();

                    for (int i = 0; i < len; i++) {
                        BluetoothDevice device = BluetoothUtils.mPairedDeviceList.get(i);
                        if (BluetoothUtils.isSupportHeadset(device)) {
                            mNearbyDeviceList.add(device);
                        }
                        // For example, with saved devices A and B and B's address stored as last
                        // connected, both are listed if they pass isSupportHeadset, and B is
                        // connected if it is not already.
                        if (device.getAddress().equals(lastDeviceAect)) {

                            if (!BluetoothUtils.isConnected(device)) {
                                BluetoothUtils.connect(device);
                            }

                        }
                    }
                }

                // add device that is playing now but has not in
                // mPairedDeviceList
                if (BluetoothUtils.isA2dpPlaying()) {
                	if((BluetoothUtils.mCurrentPlayingDevice != null) 
                			&& (BluetoothUtils.isSupportHeadset(BluetoothUtils.mCurrentPlayingDevice)))
                	{
                		saveCurrentDevice();
                	}
                } 
            	else 
            	{
                    // When A2DP is not playing, the current device is only added to the visible
                    // list and is not persisted.
                    if ((BluetoothUtils.mCurrentPlayingDevice != null)
                            && BluetoothUtils.isSupportHeadset(BluetoothUtils.mCurrentPlayingDevice)
                            && !mNearbyDeviceList.contains(BluetoothUtils.mCurrentPlayingDevice)) {
                        mNearbyDeviceList.add(BluetoothUtils.mCurrentPlayingDevice);
                    }
                }
                mNoDeviceTip.setVisibility(View.GONE);
                mBluetoothDeviceList.invalidateViews();
            } 
            else 
            {
                // Nothing is saved. A device that is playing is added and persisted through
                // saveCurrentDevice; if nothing plays, the list is emptied and a search is started
                // with refresh disabled until it ends.
                if (BluetoothUtils.isA2dpPlaying()) 
                {
                    if ((BluetoothUtils.mCurrentPlayingDevice != null)
                            && BluetoothUtils.isSupportHeadset(BluetoothUtils.mCurrentPlayingDevice)) 
                    {
                        saveCurrentDevice();
                        mBluetoothDeviceList.invalidateViews();
                        mNoDeviceTip.setVisibility(View.GONE);
                    } 
               } 
               else 
               {
                    mNearbyDeviceList.clear();
                    BluetoothUtils.searchBluetoothDevices();
                    mRefreshButton.setEnabled(false);

                }

            }

        } else {
            // Adapter off: shows the closed tip, unchecks the switch and keeps refresh disabled.
            mNoDeviceTv.setText(R.string.bluetooth_closed);
            mNoDeviceTip.setVisibility(View.VISIBLE);
            mControlBluetoothBtn.setChecked(false);
            mRefreshButton.setEnabled(false);

        }
        
        
    }
    
    /**
     * Adds mCurrentPlayingDevice to the visible list. If it is new to the paired list, it is also
     * added there, and both the list and the device's address are persisted. Callers check that it
     * is non-null and passes isSupportHeadset before calling.
     */
    private void saveCurrentDevice() 
    {
        if (!mNearbyDeviceList.contains(BluetoothUtils.mCurrentPlayingDevice)) 
        {
            mNearbyDeviceList.add(BluetoothUtils.mCurrentPlayingDevice);
        }
        if (!BluetoothUtils.mPairedDeviceList.contains(BluetoothUtils.mCurrentPlayingDevice)) 
        {
            BluetoothUtils.mPairedDeviceList.add(BluetoothUtils.mCurrentPlayingDevice);
            BluetoothUtils.savePairedDeviceList(BluetoothUtils.mPairedDeviceList);
            BluetoothUtils.savePairedDevice(BluetoothUtils.mCurrentPlayingDevice.getAddress()); 
        }

    }

    /**
     * Maps each action to a handleBluetoothStateChanged code; connection-state changes go to
     * handleDeviceConnect instead. The adapter state falls back to STATE_OFF when the extra is
     * missing.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                LogUtil.d(LOG_TAG, "action ==" + action);

                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    handleBluetoothStateChanged(0, null);

                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    handleBluetoothStateChanged(1, null);

                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int bluetoothState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_OFF);
                    handleBluetoothStateChanged(bluetoothState, null);
                } 
                else if (action.equals("com.android.music.bond_state_change")) {
                    handleBluetoothStateChanged(3, null);
                } 
                else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) 
                {
                    handleBluetoothStateChanged(4, null);
                }
                else if (action.equals(BluetoothDevice.ACTION_FOUND)) 
                {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    handleBluetoothStateChanged(2, device);

                } 
                else if (action
                        .equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                        || action
                                .equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) 
                {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    handleDeviceConnect(device);

                }
            }

        }

        /**
         * When a device passing isSupportHeadset is connected, it is added to the list and to the
         * saved paired list, its address is stored, and any discovery is stopped. Rows are
         * invalidated for every event, so a disconnect also refreshes the row's icon.
         */
        private void handleDeviceConnect(BluetoothDevice device) 
        {
            if (BluetoothUtils.isSupportHeadset(device)) {
                if (BluetoothUtils.isConnected(device)) {
                    LogUtil.d(LOG_TAG, "a2dp connect");
                    if (!mNearbyDeviceList.contains(device)) {
                        mNearbyDeviceList.add(device);
                    }
                    if (!BluetoothUtils.mPairedDeviceList.contains(device)) {
                        BluetoothUtils.mPairedDeviceList.add(device);
                        BluetoothUtils.savePairedDeviceList(BluetoothUtils.mPairedDeviceList);

                        BluetoothUtils.savePairedDevice(device.getAddress()); 

                    }
                    if (BluetoothUtils.mBluetoothAdapter.isDiscovering()) {
                        BluetoothUtils.mBluetoothAdapter.cancelDiscovery();
                    }
                }

            }
            mBluetoothDeviceList.invalidateViews();
        }

    }

    /**
     * Only the A2DP-connected callback does work: it builds the list with initList and notifies
     * the adapter. The list is not built from saved devices until BluetoothUtils reports that
     * service.
     */
    private BluetoothUtils.ServiceConnectEvent mEvent = new BluetoothUtils.ServiceConnectEvent() {

        @Override
        public void headsetServiceDisconnected() {

        }

        @Override
        public void headsetServiceConnected() {

        }

        @Override
        public void A2dpServiceDisconnected() {

        }

        @Override
        public void A2dpServiceConnected() {

            initList();
            mBluetoothListAdapter.notifyDataSetChanged();
        }

    };
}
