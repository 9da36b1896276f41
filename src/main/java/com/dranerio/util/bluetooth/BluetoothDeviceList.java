/*
 * Scans for nearby Bluetooth devices and streams each result to a caller-supplied Handler.
 * set_handler must run first: it stores the Handler and Context and registers mReceiver for
 * device-found and discovery-finished broadcasts. BT_deviceSearch snapshots the bonded devices and
 * starts a worker thread whose run() begins discovery and enforces a 60-second deadline. Meanwhile
 * the receiver builds {name, paired flag, address} entries, marks those already bonded, and posts
 * them. The volatile fields mIsSearchLive, mSearchEnd and mSearchThread coordinate the receiver,
 * the worker and cancellation, and closeReceiver unregisters the receiver when done.
 */
package com.dranerio.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranerio.util.common.GlobalAppDef;

import java.util.ArrayList;
import java.util.Set;

/**
 * Runs Bluetooth discovery and reports to the handler: MH_SEARCH_DEVICE_LIST per device found (obj
 * is String[3] {name, paired "1"/"0", address}), MH_SEARCH_DEVICE_LIST_END when discovery finishes,
 * MH_SEARCH_DEVICE_ERROR on error or timeout.
 */
public class BluetoothDeviceList implements Runnable {
	/**
	 * Receives every search message; run() and the receiver send to it without a null check, so
	 * set_handler must come before BT_deviceSearch.
	 */
	private Handler mHandler;
	/**
	 * Devices found in the current search, in arrival order; cleared by each new search and by
	 * cancel.
	 */
	private ArrayList<String[]> mNewDevicesArray = new ArrayList<String[]>();
	/**
	 * Bonded-device snapshot taken at search start, which the receiver matches by address to set
	 * the paired flag of found devices.
	 */
	private ArrayList<String[]> mPairedDevicesArray = new ArrayList<String[]>();
	Context context;
	/**
	 * Set by the receiver on discovery finish so the loop in run() returns without reporting a
	 * timeout; reset by each new search.
	 */
	volatile boolean mSearchEnd = false;

    /*****************************************************************************************************
     * set_handler
     ****************************************************************************************************/
	public void set_handler(Handler handler, Context coxt){
		mHandler = handler;
		context = coxt;
		setReceiver();
	}
	
    /*****************************************************************************************************
     * BT_get_paired_devices
     ****************************************************************************************************/
	public ArrayList<String[]> BT_get_paired_devices(){
		// A new list is built on each call, so the caller owns it; with no bonded devices it is
		// returned empty, never null.
		ArrayList<String[]> pairedDevicesArray = new ArrayList<String[]>();
		pairedDevicesArray.clear();
		
		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = GlobalAppDef.mBluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the list
		if (pairedDevices.size() > 0) {
		    // Each entry is flagged "1" because getBondedDevices only yields bonded devices.
		    for (BluetoothDevice device : pairedDevices) {
		    	String[] strs = new String[3];
		    	// Same {name, paired, address} layout the receiver builds, but the name is stored
		    	// as reported, without the receiver's empty-name placeholder.
		    	strs[0] = device.getName(); strs[1]= "1"; strs[2] = device.getAddress();
		    	pairedDevicesArray.add(strs);
		    	if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Search Device ["+ device.getAddress() +"]");
		    }
		    
		} else {
			return pairedDevicesArray;
		}
		return pairedDevicesArray;
	}
	/**
	 * True from BT_deviceSearch until finish, cancel, start failure, timeout or exception; while
	 * it is false the receiver ignores broadcasts, and while it is true BT_deviceSearch ignores
	 * calls.
	 */
	private volatile boolean mIsSearchLive = false;
	/**
	 * Thread that currently owns the search; a run() whose thread no longer matches, after cancel
	 * nulls this or a new search replaces it, stops watching.
	 */
	private volatile Thread mSearchThread;
	/*****************************************************************************************************
     * BT_deviceSearch
     ****************************************************************************************************/
	public void BT_deviceSearch(){ 
		// A call during a live search does nothing, so one search owns the list at a time.
		if(!mIsSearchLive){
			mSearchEnd = false;
			// Refreshed per search so devices bonded since the previous search are marked paired.
			mPairedDevicesArray = BT_get_paired_devices();
	    	mNewDevicesArray.clear();
	    	
	    	// Set before the worker starts so run() sees a live search and starts discovery, and
	    	// so the receiver accepts results.
	    	mIsSearchLive = true;
	    	if (GlobalAppDef.mBluetoothAdapter.isDiscovering())
	    		GlobalAppDef.mBluetoothAdapter.cancelDiscovery();
	    	
	    	// Publishing the thread before start() lets run() recognise itself as the current
	    	// owner from its first check.
	    	Thread t = new Thread(this); mSearchThread = t; t.start();
		}
	}
    /*****************************************************************************************************
     * BT_get_newDevicesArray
     ****************************************************************************************************/
	public ArrayList<String[]> BT_get_newDevicesArray(){ 
		// Returns the internal list itself, which keeps changing as the receiver adds devices and
		// is emptied by cancel or a new search.
		return mNewDevicesArray;
	}
    /*****************************************************************************************************
     * BT_deviceSearchCancel
     ****************************************************************************************************/
	public boolean BT_deviceSearchCancel(){
		// Without a live search there is nothing to cancel, and true is returned.
		if(mIsSearchLive)
		{
			boolean res = GlobalAppDef.mBluetoothAdapter.cancelDiscovery();
			mNewDevicesArray.clear();
			// Clearing the live flag makes the receiver drop the finish broadcast, so no
			// MH_SEARCH_DEVICE_LIST_END is sent. Nulling mSearchThread makes the worker loop
			// return without a timeout error.
			mIsSearchLive = false;
			mSearchThread = null;
			return res;
		}
		
		return true;
	}
    /*****************************************************************************************************
     * BT_IsSearching
     ****************************************************************************************************/
	public boolean BT_IsSearching(){ 
		return mIsSearchLive;
	}
	
	@Override
	public void run() {
		try {
			if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread Start"); 
			// Discovery is started here, off the caller's thread; if it cannot start,
			// MH_SEARCH_DEVICE_ERROR is sent.
			if(mIsSearchLive) {				
				if(!GlobalAppDef.mBluetoothAdapter.startDiscovery()){
					mIsSearchLive = false;
					Message msg = Message.obtain();
					msg.what = GlobalAppDef.MH_SEARCH_DEVICE_ERROR;
					msg.obj = "ACTION_SEARCH_DEVICE_ERROR";
					mHandler.sendMessage(msg);
					return;
				}
			}
			
			long dwStart = System.currentTimeMillis();
			// Busy-waits up to 60 000 ms for ACTION_DISCOVERY_FINISHED to set mSearchEnd, or for a
			// cancel or a newer search to take the search from this thread.
			while( dwStart + 1000*60 > System.currentTimeMillis()) {
				// For example, a discovery that finishes after 12 s ends the loop then through
				// mSearchEnd, and a cancel ends it through the null owner.
				if(mSearchEnd || mSearchThread != Thread.currentThread()) {
					if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread End");
					return;
				}
			}
			// 1분 타임이상 걸리면 타임아웃 걸려서 종료한다. 
			mIsSearchLive = false;
			
			Message msg = Message.obtain();
			msg.what = GlobalAppDef.MH_SEARCH_DEVICE_ERROR;
			msg.obj = "ACTION_SEARCH_DEVICE_ERROR";
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			// Any exception during start or waiting is reported the same way as a timeout and
			// frees the search for a new call.
			if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread End");
			if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", e.getMessage());
			
			mIsSearchLive = false;
			
			Message msg = Message.obtain();
			msg.what = GlobalAppDef.MH_SEARCH_DEVICE_ERROR;
			msg.obj = "ACTION_SEARCH_DEVICE_ERROR";
			mHandler.sendMessage(msg);
		} 
		// Only the timeout and exception paths reach here; the early returns log their own end
		// message.
		if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread End"); 
	}

    /*****************************************************************************************************
     * Sub_Function
     * BroadcastReceiver unregister
     ****************************************************************************************************/
	public void closeReceiver(){
		// context is only set by set_handler, so this must follow it.
		if (mReceiver != null)	context.unregisterReceiver(mReceiver);
	}
	/*****************************************************************************************************
     * Sub_Function
     * BroadcastReceiver set
     ****************************************************************************************************/
    private void setReceiver(){
   	 	// Two filters route device-found and discovery-finished broadcasts to the same receiver,
   	 	// which dispatches on the action string.
   	 	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mReceiver, filter);
    }
	/*****************************************************************************************************
     * Sub_Function
     * BroadcastReceiver
     ****************************************************************************************************/
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts arriving outside a live search are dropped.
            if(mIsSearchLive){
            	// When discovery finds a device
                 if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Search Device ["+ device.getName() + ","  + device.getAddress() +"]");
                    String[] data = new String[3];  
                    // A nameless device gets a fixed placeholder, so the name slot is never null
                    // or empty in these entries.
                    if(device.getName() == null || device.getName().length()==0) data[0] = "DRANERIO_UNKNOWN";
                    else data[0] = device.getName();
                    
                    // Mark the device as paired if it is already bonded
                    data[1] = "0"; 
                	 // Linear search of the bonded snapshot by address; for example, a found
                	 // device whose address matches a bonded entry gets "1".
                	 for(int i=0; i<mPairedDevicesArray.size(); i++){
                		 String[] datai = mPairedDevicesArray.get(i);
                		 if(datai[2].equals(device.getAddress())){
                			 data[1] ="1";
                			 break;
                		 }
                	 }
                	data[2] = device.getAddress();
                	// The same array is kept in the list and sent as msg.obj, so a handler that
                	// changes it also changes the list entry.
                	mNewDevicesArray.add(data);
                	Message msg = Message.obtain();
    	            msg.what = GlobalAppDef.MH_SEARCH_DEVICE_LIST;
    	            msg.obj = data;
    	            mHandler.sendMessage(msg); 
                // When discovery is finished, notify the handler
                // A finish seen while the adapter discovers again is that of the discovery this search cancelled
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !GlobalAppDef.mBluetoothAdapter.isDiscovering()) {
                	// Lets run() return before its timeout, so no MH_SEARCH_DEVICE_ERROR follows a normal finish.
                	mSearchEnd = true;
                	if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "action : " + action);
                	if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "action : " + mNewDevicesArray.size());
					Message msg = Message.obtain();
		            msg.what = GlobalAppDef.MH_SEARCH_DEVICE_LIST_END;
		            msg.obj = "ACTION_DISCOVERY_FINISHED";
		            mHandler.sendMessage(msg); 
	            
	            	// Clearing the flag after END is sent makes later broadcasts ignored and lets
	            	// BT_deviceSearch start again.
	            	mIsSearchLive = false;
                } 
            }
        }
    };
}
