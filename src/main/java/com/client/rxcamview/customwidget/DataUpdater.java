/*
 * Process-wide singleton that takes callbacks from the network layer through
 * DataReceiverInterface. It passes each one on to every DataObserver registered with its
 * DataObservable. Video updates, status messages and device-online reports each map to one notify
 * call with the same arguments.
 */
package com.client.rxcamview.customwidget;

import com.client.rxcamview.network.DataReceiverInterface;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.util.CrashHandler;
import com.client.rxcamview.util.DataObservable;
import com.client.rxcamview.util.DataObserver;

public class DataUpdater implements DataReceiverInterface {
	private static final String TAG = DataUpdater.class.getSimpleName();
	private DataObservable observable;
	
	private static DataUpdater dataUpdater = null;

	/**
	 * Creates the instance lazily; synchronized so two threads calling at once cannot build two
	 * observables with separate observer lists.
	 */
	public synchronized static DataUpdater getInstance()
	{
		if( null == dataUpdater)
			dataUpdater = new DataUpdater();
		return dataUpdater;
	}
	
	private DataUpdater( ) 
	{
		observable = new DataObservable();
	}

	public void registerObserver(DataObserver ob) {
		observable.registerObserver(ob);
	}

	public void unRegisterObserver(DataObserver ob) {
		observable.unRegisterObserver(ob);
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long isRender) {
		observable.notifyViewData(dvrId, channel, isRender);
	}

	@SuppressWarnings("unused")
	@Override
	public void update( int type, int data, int reserve, int dvrId,int channel, long isRender) {
		// For crash reports the data int is saved as its decimal string, then forwarded like any
		// other message.
		if( type == PlayInfo.NetMsgCrashReport.getValue()  ){
			CrashHandler.saveCrashInfo2File(String.valueOf(data));
		}
		observable.notifyViewInfo(type, data, reserve, dvrId,channel, isRender);
	}

	@Override
	public void onlineUpdate(int type, int port, byte[] MacAddr, byte[] Id,
							 byte[] DevType, byte[] DevVersion, byte[] Ip, byte[] NetMask,
							 byte[] Gateway, byte[] DeviceName) {

		observable.notifyViewInfo(type,port, MacAddr,  Id,
				DevType,  DevVersion,  Ip,  NetMask,
				Gateway,  DeviceName);

	}

}
