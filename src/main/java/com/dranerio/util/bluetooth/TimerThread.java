/*
 * Runs a connection watchdog on its own thread, started by timer_thread_start, which polls the
 * shared flag GlobalAppDef.mIsResBTLive until a deadline. Success is silent; only expiry produces
 * output.
 */
package com.dranerio.util.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranerio.util.common.GlobalAppDef;

/**
 * Watchdog that waits up to 30 s for GlobalAppDef.mIsResBTLive; if it never becomes true, it sends
 * MH_BT_CONNECT_DATA with MCT_OP_SERVICE_DISCOVERY_FAIL and closes the socket.
 */
public class TimerThread implements Runnable {
	private Handler mHandler;
	
	public TimerThread(Handler handler){
		mHandler = handler;
	}
	
	@Override
	public void run() {
		if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread Start"); 
		long dwStart = System.currentTimeMillis();
		// Polls without sleeping until 1000*30 = 30 000 ms after start.
		while( dwStart + 1000*30 > System.currentTimeMillis()) {
			if(GlobalAppDef.mIsResBTLive){
				if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread End"); 
				return;
			}
		}
		
		// The message is sent before the socket is closed, so the handler is told even if close
		// throws; any exception here is only logged.
		try {
			Message msg = Message.obtain();
			msg.what = GlobalAppDef.MH_BT_CONNECT_DATA;
			msg.arg1 = GlobalAppDef.MCT_OP_SERVICE_DISCOVERY_FAIL;
			mHandler.sendMessage(msg); 
			GlobalAppDef.mSocket.close();	
		} catch (Exception e) {
			if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", e.toString());
			if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread End");
			return;
		}
		if(GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Time Thread End"); 
	}
	
	public void timer_thread_start(){
		Thread t = new Thread(this); t.start(); 
	}
}
