/*
 * Starts the VISdk server on port 5056 when created and runs a background thread that reads one
 * pending VIEvent every two seconds. Ringing events are broadcast as JREvent intents with param 1
 * and the raw event string under "ip", and hang-up events with param 2. The volatile stopped flag,
 * set in onDestroy, ends the loop once the current sleep is over.
 */
package com.pelsatec.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import xwp.jr.VIEvent;
import xwp.jr.VISdk;

public class JRService extends Service {
	
	/**
	 * Volatile so the write made in onDestroy is seen by the polling thread.
	 */
	private volatile boolean stopped = false;
	private EventThread eventThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		VISdk.StartSvr(5056);
		eventThread = new EventThread();
		eventThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
	}
	
	// polls the SDK for ringing and hang-up events and broadcasts them
	public class EventThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			while(!stopped)
			{
				try {
					Thread.sleep(2000);
					// during an answered call its events are VisibleActivity's, which polls the same queue
					if (VISdk.IsCalling() || VISdk.IsConnected())
						continue;
					String event = VIEvent.GetEvent();
					if(event != null)
					{
						if(event.startsWith("event=EVT_Ringing"))
						{
							Intent intent = new Intent();
							intent.putExtra("param", 1);
							intent.putExtra("ip", event);
			        		intent.setAction("com.pelsatec.smarthome.JREvent");
			        		sendBroadcast(intent);
						}
						else if(event.startsWith("event=EVT_HangUp"))
						{
							Intent intent = new Intent();
							intent.putExtra("param", 2);
			        		intent.setAction("com.pelsatec.smarthome.JREvent");
			        		sendBroadcast(intent);
						}
					}
					
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps running until stopped is set.
					e.printStackTrace();
				}
				
			}
		}
		
	}

}
