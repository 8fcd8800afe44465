/*
 * Keeps a single writable SQLite database for the whole process and does all the app's reads and
 * writes on four tables: dvr_usr for device logins, channelinfo for per-channel favourite flags,
 * and images and videos for saved snapshots and recordings. Device rows are read by column
 * position into EyeHomeDevice objects. Passwords are passed through AppUtil.encodeDevPwd on write
 * and AppUtil.decodeDevPwd on read. Channel and media queries are turned into GroupInfo/ChildInfo
 * trees for list screens, and media are grouped by device and then by the date prefix of the file
 * name. getInstance must come before any other call, and destroy closes the database and clears
 * the singleton so that the next getInstance reopens it.
 */
package com.client.rxcamview.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class DBhelper {

	/**
	 * Created lazily by getInstance and set back to null by destroy.
	 */
	private static  DBhelper dbHelper = null;
	/**
	 * Handle shared by every query below. It stays null if opening failed in the constructor, and
	 * it is null again after destroy.
	 */
	private SQLiteDatabase db = null;
	private SQLiteOpenHelper dbOpenHelper = null;
	/**
	 * Used for the failure toast, DevicesManager lookups, channel naming, database recovery and
	 * device login. destroy drops it.
	 */
	private Context context;


	private DBhelper(Context c)
	{

		context=c;
		try
		{
			// When ApplicationAttr has no database directory yet, AppUtil.initDBPath fills it from
			// the context before DBOpenHelper is built.
			if(ApplicationAttr.getEyehomedbdir()==null){
				AppUtil.initDBPath(context);
				
			}
			dbOpenHelper=new DBOpenHelper(context);
			// getWritableDatabase opens or creates the file. A SQLiteException is caught here, so
			// the singleton still exists with db left null and a toast is shown.
			db = dbOpenHelper.getWritableDatabase();

		}catch(SQLiteException e)
		{
			e.printStackTrace();
			CustomToast.makeText(context, "open database failed", 2000, 0).show();
		}

	}

	/**
	 * 获取单例
	 * @param c 上下文
	 * @return    DBhelper 单例
	 */
	public static synchronized DBhelper getInstance(Context c)
	{
		// Synchronized so concurrent first calls build only one helper. Only the first caller's
		// context is kept; later contexts are ignored until destroy clears the instance.
		if(dbHelper == null)
			dbHelper = new DBhelper(c);
		return dbHelper;
	}


	/**
	 * May return null after a failed open or after destroy.
	 */
	public SQLiteDatabase getSqlDB(){
		return db;
	}

	/**
	 * 释放资源
	 */
	public void destroy()
	{

		// The database handle is closed before its open helper. Each field is nulled, so a second
		// destroy does nothing.
		if(db != null)
		{
			db.close();
			db = null;
		}
		if(dbOpenHelper != null)
		{
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
		// Clearing the static lets the next getInstance construct a fresh helper and reopen the
		// file.
		if(dbHelper != null)
			dbHelper = null;
		if(context != null)
			context = null;
	}



	/**
	 * 获取所有的EyeHome设备
	 * @return    返回EyeHome设备数组
	 */
	public EyeHomeDevice[] getAllDevices()
	{
		// Returns null, not an empty array, when the table is empty or the query fails.
		// getDeviceList is the list form with the same row mapping.
		EyeHomeDevice[] thisDevices=null;
		Cursor cur = null;
		EyeHomeDevice curDevice = null;
		if(db == null)
		{
			// Only logs and carries on. With db null, rawQuery throws, and the catch below returns
			// null.
			System.err.println("DB invalid status");
		}
		try
		{
			String sql = "select * from dvr_usr ";
			cur = db.rawQuery(sql, null);
			if(cur == null)
			{
				return null;
			}
		}catch(Exception e)
		{
			return thisDevices;
		}
		if(cur.getCount() == 0)
		{
			cur.close();
			cur = null;
			thisDevices=null;
		} else
		{
			// The array is sized by row count and filled in cursor order through index i.
			thisDevices=new EyeHomeDevice[cur.getCount()];
			// Only devicename and chnum are looked up by name. The other fields use fixed
			// positions 0, 2, 3, 4, 5, 7, 8, 9, 10 and 12, which match the value order written by
			// insertEyeHomeDevice.
			int dn = cur.getColumnIndex("devicename");
			int ch = cur.getColumnIndex("chnum");
			int i=0;
			while(cur.moveToNext())
			{
				curDevice = new EyeHomeDevice();
				curDevice.setDvrId( cur.getInt(0));
				curDevice.setDeviceName( cur.getString(dn));
				curDevice.setDeviceIP( cur.getString(2));
				curDevice.setDevicePort( cur.getInt(3) );
				curDevice.setUsrName(cur.getString(4));
				curDevice.setUsrPassword( AppUtil.decodeDevPwd(cur.getString(5)) );
				curDevice.setChannelNum( cur.getInt(ch) );
				curDevice.setDdnsid(cur.getString(7));
				int usedDDNS = cur.getInt(8);
				curDevice.setPushId(cur.getString(9));
				// The p2p type is derived from the push id read from column 9, not from the ddnsid
				// in column 7.
				int p2pType = AppUtil.checkDDNSIDType(curDevice.getPushId());
				curDevice.setP2pType(p2pType);
				// Flags are stored as integers and only exactly 1 counts as true. A NULL column
				// reads as 0 and so gives false. Column 11 is skipped, and column 12 holds
				// indexid.
				int usedPush = cur.getInt(10);
				if (usedPush == 1)
				{
					curDevice.setUsedPush(true);
				}
				else
				{
					curDevice.setUsedPush(false);
				}
				if (usedDDNS == 1)
				{
					curDevice.setUseDDNSid(true);
				}
				else
				{
					curDevice.setUseDDNSid(false);
				}
				curDevice.setIndexid(cur.getInt(12));
				thisDevices[i]=curDevice;
				i++;
			}
			cur.close();
			cur = null;
		}
		return thisDevices;
	}


	/**
	 * 获取所有的EyeHome设备
	 * @return    返回EyeHome设备列表
	 */
	public List<EyeHomeDevice> getDeviceList()
	{
		// Unlike getAllDevices, this returns an empty list rather than null when the table is
		// empty or the query fails.
		List<EyeHomeDevice> devices = new ArrayList<EyeHomeDevice>();
		Cursor cur = null;
		EyeHomeDevice curDevice = null;
		if(db == null)
		{
			System.err.println("DB invalid status");
		}
		try
		{
			String sql = "select * from dvr_usr ";
			cur = db.rawQuery(sql, null);
			if(cur == null)
			{
				return devices;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			return devices;
		}
		if(cur.getCount() == 0)
		{
			cur.close();
			cur = null;
		} else
		{
			int dn = cur.getColumnIndex("devicename");
			int ch = cur.getColumnIndex("chnum");
			while(cur.moveToNext())
			{
				curDevice = new EyeHomeDevice();
				curDevice.setDvrId( cur.getInt(0));
				curDevice.setDeviceName( cur.getString(dn));
				curDevice.setDeviceIP( cur.getString(2));
				curDevice.setDevicePort( cur.getInt(3) );
				curDevice.setUsrName(cur.getString(4));
				curDevice.setUsrPassword( AppUtil.decodeDevPwd(cur.getString(5)) );
				curDevice.setChannelNum( cur.getInt(ch) );
				curDevice.setDdnsid(cur.getString(7));
				int usedDDNS = cur.getInt(8);
				curDevice.setPushId(cur.getString(9));
				int p2pType = AppUtil.checkDDNSIDType(curDevice.getPushId());
				curDevice.setP2pType(p2pType);
				int usedPush = cur.getInt(10);
				if (usedPush == 1)
				{
					curDevice.setUsedPush(true);
				}
				else
				{
					curDevice.setUsedPush(false);
				}
				if (usedDDNS == 1)
				{
					curDevice.setUseDDNSid(true);
				}
				else
				{
					curDevice.setUseDDNSid(false);
				}
				curDevice.setIndexid(cur.getInt(12));
				devices.add(curDevice);
			}
			cur.close();
			cur = null;
		}
		return devices;
	}

	/**
	 * 根据devicename在DB中 查找数据id
	 * @param   deviceName  dvr/nvr设备名
	 * @return    >0 找到了;<=0 没找到
	 */
	public int getDBid(String deviceName)
	{
		// Stays -1 when the query fails or no row matches. Any matching row first sets 0, then
		// each row overwrites it with its id, so with duplicate names the last row in cursor order
		// wins, e.g. ids 3 then 7 give 7.
		int intRet=-1;
		Cursor cur = null;
		try
		{
			String sql = "select * from dvr_usr where devicename=?";
			cur = db.rawQuery(sql, new String[]{deviceName});
			if(cur == null)
			{
				return intRet;
			}
		}catch(Exception e)
		{
			return intRet;
		}
		if(cur.getCount() == 0)
		{
			cur.close();
			cur = null;
		} else
		{
			intRet=0;
			while(cur.moveToNext())
			{
				intRet=cur.getInt(0);
			}
			cur.close();
			cur = null;
		}
		return intRet;
	}

	/**
	 * 在DB中是否重复keyName
	 * @param   deviceName  设备名
	 * @return    true 重复;false  没重复
	 */
	public boolean isDeviceNameDuplicate(String deviceName)
	{
		// count(*) always yields one row, so the result depends only on whether that count is at
		// least 1. The query is not wrapped in try, so database errors reach the caller.
		String isNameExistStr = "select count(*) from dvr_usr where devicename=?";
		Cursor cur = null;
		cur = db.rawQuery(isNameExistStr,new String[]{deviceName});
		if(cur != null && cur.getCount() >= 1)
		{
			cur.moveToFirst();
			if(cur.getInt(0) >= 1)
			{
				cur.close();
				cur = null;
				return true;
			}
		}
		if(cur != null)
			cur.close();
		cur = null;
		return false;
	}


	public void updataPasswd(String pwd,int dvrId){
		// The new password is encoded before storage, matching the decode done when rows are read
		// back.
		String updateStr = "update dvr_usr set usrpwd=? where id='" + dvrId +"'";
		db.execSQL(updateStr, new Object[]{AppUtil.encodeDevPwd(pwd)});
	}

	public void saveRecord(String deviceName,int channel,String videoname,String imagepath,String savetime){

		// The channel is stored plus one, so zero-based channel 0 is saved as 1. Values are
		// positional (id, devicename, channel, videoname, imagepath, savetime), so the videos
		// column order must match.
		String DBRecordSQL = "insert into videos values(null, ?, '" +
				(channel+1) + "', ?, ?, ?)";
		db.execSQL(DBRecordSQL, new Object[]{deviceName, videoname, imagepath, savetime});
	}

	/** devicename改变，videoname和snapshotname需跟着变
	 * @param devName 新设备名
	 * @param oldName 老设备名
	 */
	public void updataVideoName(String devName,String oldName){

		// Media and favourite rows refer to a device only by name, so a device rename has to be
		// repeated here, in updataPictureName and in updateFavorite.
		String updateStr = "update videos set devicename=?" +
				" where devicename=?";
		db.execSQL(updateStr, new Object[]{devName, oldName});
	}

	/**
	 * 删除一条视频文件信息
	 * @param deviceName         dvr/nvr 设备名
	 * @param imagepath          视频文件名
	 */
	public void deleteRecord(String deviceName,String imagepath){

		// The imagepath argument is matched against the videoname column.
		String DBsnapshotSQL = "delete from videos where devicename=? and videoname=?";
		db.execSQL(DBsnapshotSQL, new Object[]{deviceName, imagepath});
	}

	/**
	 * 删除一条dvr/nvr信息
	 * @param deviceName         名称
	 */
	public void delDevice(String deviceName){
		// Also removes every channelinfo row for the name, so the device's favourite channels go
		// with it.
		db.execSQL("delete from dvr_usr where devicename=?", new Object[]{deviceName});
		db.execSQL("delete from channelinfo where devicename=?", new Object[]{deviceName});
	}

	/**
	 * 向DB中插入一条图片信息
	 * @param deviceName         dvr/nvr设备名
	 * @param imagepath          文件路径
	 * @param savetime           显示在截图日期视图上的时间
	 */
	public void savePicture(String deviceName,int channel,String imagepath,String savetime){


		// A negative channel is stored as an empty string. Otherwise it is stored plus one, e.g.
		// channel 2 becomes 3. Values are positional: id, devicename, channel, image path,
		// savetime.
		String channelStr = "";
		if (channel >= 0)
		{
			channelStr += (channel+1);
		}
		String DBsnapshotSQL = "insert into images values(null, ?, '" +
				channelStr + "', ?, ?)";
		db.execSQL(DBsnapshotSQL, new Object[]{deviceName, imagepath, savetime});
	}
	
	/** devicename改变，videoname和snapshotname需跟着变
	 * @param devName 新设备名
	 * @param oldName 老设备名
	 */
	public void updataPictureName(String devName,String oldName){
		
		String updateStr = "update images set devicename=?" +
				" where devicename=?";
		db.execSQL(updateStr, new Object[]{devName, oldName});
	}

	/**
	 * 删除一条图片文件信息
	 * @param deviceName         dvr/nvr 设备名
	 * @param imagepath          图片文件名
	 */
	public void deletePicture(String deviceName,String imagepath){

		String DBsnapshotSQL = "delete from images where devicename=? and imagename=?";
		db.execSQL(DBsnapshotSQL, new Object[]{deviceName, imagepath});
	}


	/**
	 * 获得EyeHome节点通道收藏列表
	 * @return    返回通道收藏列表
	 */
	public List<ChildInfo> loadFavoriteChannels(  EyeHomeDevice[] eyeHomeDevices)
	{
		// Returns null for a null array. Otherwise, for each device it reads that device's
		// channelinfo rows and adds one ChildInfo named "device-channelName" for each row whose
		// favorite column is 1.
		DevicesManager devManager=DevicesManager.getInstance(context);
		List<ChildInfo> list = new ArrayList<ChildInfo>();
		if(eyeHomeDevices == null)
			list = null;
		else
		{
			int devCount= eyeHomeDevices.length;

			for(int j= 0; j< devCount; j++)
			{
				String dName ="";
				int channel = 0;
				dName = eyeHomeDevices[j].getDeviceName();
				Cursor cur2 = null;
				String sql = "select chnum, favorite from channelinfo where devicename=?" ;
				cur2 = db.rawQuery(sql, new String[]{dName});
				if(cur2 != null)
				{
					if(cur2.getCount() == 0)
					{
						cur2.close();
						cur2 = null;
					}
					else
					{
						// The analog channel count is read only when the device has a login
						// response and its type is MDVR. Otherwise 0 is passed to getChannelName.
						int AnalogChNum=0;
						// 仅设备类型为6时读取模拟通道数
						if(eyeHomeDevices[j]!=null && eyeHomeDevices[j].getLoginRsp()!=null){
							int DevType = AppUtil.getDeviceType(eyeHomeDevices[j]);
							if(DevType==Intents.DEV_TYPE_MDVR){
								AnalogChNum= eyeHomeDevices[j].getLoginRsp().getAnalogChNum();
							}
						}
						while(cur2.moveToNext())
						{
							channel = cur2.getInt(0);
							int fav = cur2.getInt(1);
							if(fav == 1)
							{
								StringBuffer channelName=new StringBuffer();
								channelName.append(dName+"-");
								String channelNameTemp = AppUtil.getChannelName(context, channel, eyeHomeDevices[j], AnalogChNum);
								channelName.append(channelNameTemp);

								
								// This ChildInfo carries the device's dvrId. Its online flag is
								// only set when the device has a login response, so devices that
								// are not logged in keep ChildInfo's default.
								ChildInfo childInfo = new ChildInfo(dName, channelName.toString(),channel,null,eyeHomeDevices[j].getDvrId());
								if(eyeHomeDevices[j].getLoginRsp()!=null){
									childInfo.setOnline(devManager.checkChannleIsOnline(eyeHomeDevices[j].getDvrId(), channel));
								}
								list.add(childInfo);
							}
						}
						cur2.close();
						cur2 = null;
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获得所有的通道收藏列表
	 * @return    返回所有的通道收藏列表
	 */
	public List<GroupInfo> loadAllChannelInFavorite(EyeHomeDevice[] eyeHomeDevices)
	{
		// Builds one GroupInfo per device, always added even with zero channels. Each group holds
		// a child per channel from loadChannelInfo, and the favourite flags from channelinfo are
		// then copied onto the matching children.
		List<GroupInfo> resList = new ArrayList<GroupInfo>();
		if(eyeHomeDevices == null)
			resList = null;
		else
		{
			int devCount = eyeHomeDevices.length;
			for(int i = 0; i < devCount; i++)
			{
				EyeHomeDevice eyeHomeDevice = eyeHomeDevices[i];
				String dName ="";
				int channels =0;
				channels = eyeHomeDevice.getChannelNum();
				dName = eyeHomeDevice.getDeviceName();
				GroupInfo gInfo = new GroupInfo(dName);
				List<ChildInfo> chInfoList = loadChannelInfo(dName, channels);
				if(chInfoList != null &&chInfoList.size()>0)
				{
					gInfo.getListChilds().addAll(chInfoList);
				}
				resList.add(gInfo);

				Cursor cur2 = null;
				// Example: device A with chnum 4 and a channelinfo row (A, 2, 1) gives children 0
				// to 3, and only child 2 gets favourite flag 1. This works because channelinfo
				// channel numbers are stored zero-based by saveFavorite.
				String sql = "select devicename, chnum, favorite from channelinfo where devicename=?";
				cur2 = db.rawQuery(sql, new String[]{dName});
				if(cur2 != null)
				{
					if(cur2.getCount() == 0)
					{
						cur2.close();
						cur2 = null;
					}
					else
					{
						String dname ="";
						int channel = 0;
						int fav = 0;
						while(cur2.moveToNext())
						{
							dname = cur2.getString(0);
							channel = cur2.getInt(1);
							fav = cur2.getInt(2);
							// Each row is compared with every child, so the work is rows times
							// channels per device.
							for(ChildInfo childInfo : chInfoList)
							{
								String deviceName = childInfo.getDeviceName();
								int devChannel = childInfo.getChannel();
								if(deviceName.equals(dname) && devChannel == channel)
								{
									childInfo.setFavoriteFlag(fav);
								}
							}
						}
						cur2.close();
						cur2 = null;
					}
				}
			}
		}
		return resList;
	}

	/** 获得设备的通道信息
	 * @param devName 设备名
	 * @param channels 通道总数
	 * @return 返回所有的通道信息
	 */
	public List<ChildInfo> loadChannelInfo(String devName, int channels)
	{
		List<ChildInfo> resList = new ArrayList<ChildInfo>();
				
		DevicesManager devicesManager=DevicesManager.getInstance(context);
		String sTemp1 = "";
		int channel = 0;
		// The name must belong to a device that DevicesManager knows, since its login response and
		// dvrId are read below.
		EyeHomeDevice eyeHomeDevice =devicesManager.getEyeHomeDeviceByDevName(devName);
		int AnalogChNum=0;
		// 仅设备类型为6时读取模拟通道数
		if(eyeHomeDevice.getLoginRsp()!=null){
			int DevType = AppUtil.getDeviceType(eyeHomeDevice);
			if(DevType==Intents.DEV_TYPE_MDVR){
				AnalogChNum= eyeHomeDevice.getLoginRsp().getAnalogChNum();
			}
		}
		
		// A channel count of 0 or less yields an empty list. Otherwise there is one child per
		// channel, numbered from 0.
		for(channel = 0; channel < channels; channel++)
		{
			sTemp1 = AppUtil.getChannelName(context, channel, eyeHomeDevice, AnalogChNum);
			
			// Unlike loadFavoriteChannels, this ChildInfo is built without a dvrId.
			ChildInfo curChInfo = new ChildInfo(devName, sTemp1,channel,null);
			if(eyeHomeDevice.getLoginRsp()!=null){
				curChInfo.setOnline(devicesManager.checkChannleIsOnline(eyeHomeDevice.getDvrId(), channel));
			}
			
			resList.add(curChInfo);
		}
		return resList;
	}

	
	
	
	/**
	 * 查询是否是收藏通道
	 * @param name                  待查询的设备名
	 * @param channel               通道号
	 * @return    true  收藏过 false 没收藏过
	 */
	public boolean isFavorite(String name,int channel)
	{
		Cursor cur = null;
		try
		{
			// True when at least one row has this name, this channel and favorite=1. A null cursor
			// and any query error both give false. The finally block closes the cursor even after
			// the early returns.
			String sql = "select * from channelinfo where devicename=? and favorite=1 and chnum=" + channel;
			cur = db.rawQuery(sql, new String[]{name});
			if(cur == null)
			{

			} 
			else
			{
				if(cur.getCount() > 0)
				{
					return true;
				} 
				else
				{
					return false;
				}
			}
		}
		catch(Exception e)
		{

		}
		finally
		{
			if(cur != null)
				cur.close();
		}
		return false;
	}


	/**
	 * 向DB中插入一条收藏通道
	 * @param deviceName         dvr/nvr 设备名
	 * @param channel           通道号
	 */
	public void saveFavorite(String deviceName,int channel)
	{
		// Values are positional, so they must line up with the channelinfo column order. Calling
		// this twice for the same channel inserts two rows.
		db.execSQL("insert into channelinfo values(null,?, '" + channel + "', '" + channel + "', '','','','','','','1');", new Object[]{deviceName});
	}

	/**
	 * 修改收藏通道的设备名
	 * @param newDeviceName      新设备名
	 * @param oldDeviceName      老设备名
	 */
	public void updateFavorite(String newDeviceName,String oldDeviceName){
		
		String updateStr = "update channelinfo set devicename=? where devicename=?";
		db.execSQL(updateStr, new Object[]{newDeviceName, oldDeviceName});
	}

	/**
	 * 删除一个dvr/nvr节点下所有的收藏通道信息
	 * @param deviceName         dvr/nvr 设备名
	 */
	public void deleteAllFavorites(String deviceName)
	{
		db.execSQL("delete from channelinfo where devicename=?", new Object[]{deviceName});
	}

	/**
	 * 删除一条收藏通道信息
	 * @param deviceName         dvr/nvr 设备名
	 * @param channel            通道号
	 */
	public void deleteFavorite(String deviceName, int channel)
	{
		// Removes every row of that device and channel, whatever its favorite value.
		db.execSQL("delete from channelinfo where devicename=? and chnum=" + channel, new Object[]{deviceName});
	}

	/**
	 * 获取界面图片列表的信息列表
	 * @return   列表
	 */
	public List<GroupInfo> loadPictureData() {
		Cursor cur = null;
		List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
		try {
			// GROUP BY devicename, imagename collapses rows for the same file into one entry. An
			// empty table, a null cursor or any exception, including a file name that getMeidaName
			// cannot parse, returns null.
			String querySQL = "select devicename,imagename,channel,savetime from images group by devicename,imagename";
			cur = db.rawQuery(querySQL, null);
			if (cur != null && cur.getCount() != 0) {

                while (cur.moveToNext()) {

                    String deviceName = cur.getString(0);

                    String imageName = cur.getString(1);
                    int channel = cur.getInt(2);
                    String saveTime=cur.getString(3);

                    String mediaName = getMeidaName(imageName);
                    MediaInfo mi = new MediaInfo(deviceName, channel, mediaName,imageName,"",saveTime);
                    mMediaInfoList.add(mi);
                }
			}
			else{
				return null;
			}
		}catch (Exception e) {
			return null;
		}
		finally {
			if (cur != null)
				cur.close();
		}
		// The cursor is already closed by finally. Grouping works only on the collected MediaInfo
		// list.
		return progressMediaInfoData(mMediaInfoList);

	}
	
	/**
	 * 获取界面视频列表的信息列表
	 * @return   列表
	 */
	public List<GroupInfo> loadLocalVideoData()
	{		
		Cursor cur = null;
		List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
		try
		{
			// Rows are grouped per device and video file. The display name and date grouping both
			// come from the snapshot image name, not the video name.
			String querySQL = "select devicename,videoname,imagename,channel,savetime from videos group by devicename,videoname";
			cur = db.rawQuery(querySQL, null);
			if(cur != null && cur.getCount() != 0)
			{

				while(cur.moveToNext())
				{
					String deviceName = cur.getString(0);
					String videoName = cur.getString(1);
					String imageName = cur.getString(2);
					int channel = cur.getInt(3);
					String saveTime=cur.getString(4);

					String mediaName = getMeidaName(imageName);
					MediaInfo mi = new MediaInfo(deviceName, channel, mediaName,imageName,videoName,saveTime);
					mMediaInfoList.add(mi);
				}
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(cur != null)
				cur.close();
		}
		return progressMediaInfoData(mMediaInfoList);
	}
	
	/**通过视频文件名获取视频名称
	 * @param name     文件名
	 * @return   名称
	 */
	public String getMeidaName(String name) {
		// Takes the text before the first '.', splits it on '_' and joins the first six pieces,
		// e.g. "aa_bb_cc_dd_ee_ff.png" becomes "aa-bb-cc  dd:ee:ff". The name must contain a '.'
		// and at least six '_'-separated pieces, or an exception is thrown.
		int index = name.indexOf(".");
		String temp = name.substring(0, index);
		String[] str = temp.split("_");
		return str[0] + "-" + str[1] + "-" + str[2] + "  " + str[3] + ":"
				+ str[4] + ":" + str[5];
	}


	/**数据处理
	 * @param mediaInfoList     原始数据
	 * @return   处理后的数据列表
	 */
	private List<GroupInfo> progressMediaInfoData(List<MediaInfo> mediaInfoList) {
		// listGroup and lChild always point at the most recently created group and child, and
		// later items are attached to them. Items therefore need to arrive with each device's rows
		// together and, within a device, each date's rows together. Example:
		// "aa_bb_cc_dd_ee_ff.png" goes under child "aa-bb-cc".
		List<GroupInfo> listGroups = new ArrayList<GroupInfo>();
		GroupInfo listGroup = null;
		ChildInfo lChild = null;
		for (MediaInfo mediaInfo : mediaInfoList) {
			if (!checkListGroupExist(listGroups, mediaInfo.getDeviceName())) {
				listGroup = new GroupInfo(mediaInfo.getDeviceName());
				String dateStr = getDateStr(mediaInfo.getImageName());
                lChild=new ChildInfo(mediaInfo.getDeviceName(),getListChildName(dateStr), mediaInfo.getChannel(),mediaInfo.getImageName());

				listGroup.getListChilds().add(lChild);
				lChild.getMediaInfoList().add(mediaInfo);
				listGroups.add(listGroup);
			} else {
				String dateStr = getDateStr(mediaInfo.getImageName());
				String name = getListChildName(dateStr);

				if (!checkListChildExist(listGroup.getListChilds(), name)) {

					lChild = new ChildInfo(mediaInfo.getDeviceName(), name,mediaInfo.getChannel(),mediaInfo.getImageName()
                           );

					listGroup.getListChilds().add(lChild);
				}
				lChild.getMediaInfoList().add(mediaInfo);
			}
		}

		return listGroups;
	}
	
	/**
	 * Compares the string with each child's getName, which here is the date label built by
	 * getListChildName.
	 */
	private boolean checkListChildExist(List<ChildInfo> listcChilds,
			String deviceName) {
		boolean ret = false;
		for (ChildInfo listChild : listcChilds) {
			if (deviceName.equals(listChild.getName())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the text before the first '.'. Without a '.', substring throws and the catch leaves
	 * the empty string.
	 */
	private String getDateStr(String pngName) {
		int end = pngName.indexOf(".");
		String str = "";
		try {
			str = pngName.substring(0, end);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Needs at least three '_'-separated pieces, e.g. "aa_bb_cc_dd_ee_ff" gives "aa-bb-cc".
	 */
	private String getListChildName(String dateStr) {
		String[] str = dateStr.split("_");
		return str[0] + "-" + str[1] + "-" + str[2];
	}

	/**
	 * Linear search over the groups by exact device name.
	 */
	private boolean checkListGroupExist(List<GroupInfo> listGroups,
			String deviceName) {
		boolean ret = false;
		for (GroupInfo listGroup : listGroups) {
			if (deviceName.equals(listGroup.getDeviceName())) {
				ret = true;
				break;
			}
		}
		return ret;
		
	}
	
	/**
	 * 修改一个设备节点
	 * @param deviceName         设备名称
	 * @param ip                 设备ip,或者 DDNSid
	 * @param port               设备端口
	 * @param ddnsid             DDNSid
	 * @param userName           EyeHome用户名
	 * @param passwd             EyeHome用户密码
	 * @param chnum               通道数
	 * @param useddnsid     是否使用ddnsid登陆，0:不使用，1:使用
	 * @param pushId             推送ID
	 * @param id                   设备ID
	 */
	public void updateEyeHomeDevice(String deviceName, String ip, int port,String ddnsid, String userName, String passwd, int chnum,int useddnsid,String pushId,int id)
	{
		// The password is encoded as given, so the stored value is the encoding of the raw
		// text.
		String pwd=passwd;
		// port, chnum, useddnsid and id are written into the SQL text, while the strings are
		// bound. The columns are named, so column order does not matter, and the push flag and
		// indexid are left unchanged.
		String updateStr = "update dvr_usr set " +
				"devicename=?," +
				"deviceip=?," +
				"deviceport='" + port +"'," +
				"ddnsid=?," +
				"usrname=?," +
				"usrpwd=?," +
				"chnum=" + chnum +"," +
				"useddnsid=" + useddnsid +"," +
				"pushid=?" +
				" where id='" + id + "'";
		// String.valueOf turns a null ip, ddnsid or pushId into the text "null" before it is
		// stored.
		db.execSQL(updateStr, new Object[]{deviceName, String.valueOf(ip), String.valueOf(ddnsid), userName, AppUtil.encodeDevPwd(pwd), String.valueOf(pushId)});
	}
	
	

	/**
	 * 插入一条设备信息
	 * @param deviceName         设备名称
	 * @param ip                 设备ip,或者 DDNSid
	 * @param port               设备端口
	 * @param ddnsid             DDNSid
	 * @param userName           EyeHome用户名
	 * @param passwd             EyeHome用户密码   
	 * @param chnum              通道数
	 * @param useddnsid          是否使用ddnsid登陆，0:不使用，1:使用
	 * @param pushId             推送ID
	 * @param indexid            服务器定义的index索引
	 */
	public void insertEyeHomeDevice(String deviceName, String ip, int port,String ddnsid, String userName, String passwd, int chnum,int useddnsid,String pushId,long indexid){
		String pwd=passwd;
		// The value order puts id, name, ip, port, user, password, chnum, ddnsid, useddnsid,
		// pushid, then 0 in both flag columns 10 and 11, and indexid last. New devices therefore
		// start with push turned off.
		String insertStr = "insert into dvr_usr values(null,?,?,'" + port + "',?,?,'" + chnum+ "',?,'" + useddnsid+ "',?,'0','0','"+indexid+"'); ";
		Object[] bindArgs = new Object[]{deviceName, String.valueOf(ip), userName, AppUtil.encodeDevPwd(pwd), String.valueOf(ddnsid), String.valueOf(pushId)};
		
		try {
			db.execSQL(insertStr, bindArgs);
		} catch (Exception e) {
			//db如果有误，需要创建数据库的
			AppUtil.copyDatabase(context, true);
			db.execSQL(insertStr, bindArgs);
		}
	}
	
	
	/**
	 * 批量插入所有登陆的设备信息
	 * @param eyeHomeDevices         设备列表
	 */
	public void insertEyeHomeDevices(List<EyeHomeDevice> eyeHomeDevices){
		// For each device, looks for a row matching name, port, user, encoded password, DDNS flag,
		// and either ddnsid or ip. If none exists it inserts one, then queries again to copy the
		// row id into the device's dvrId.
		if(eyeHomeDevices == null || eyeHomeDevices.size() == 0){
			return;
		}
		int size = eyeHomeDevices.size();
		for(int i = 0;i<size;i++){
			EyeHomeDevice eyeHomeDevice=eyeHomeDevices.get(i);
			String ddnsid = "0";
			if(eyeHomeDevice.isUseDDNSid()) ddnsid = "1";
			String usedPush="0";
			if(eyeHomeDevice.isUsedPush()) usedPush = "1";
			// selection[4] is the "0" or "1" DDNS flag compared with useddnsid, and selection[5]
			// switches between ddnsid and ip along with the query text built below.
			String[] selection = new String[6];
			selection[0] = eyeHomeDevice.getDeviceName();
			selection[1] = String.valueOf(eyeHomeDevice.getDevicePort());
			selection[2] = eyeHomeDevice.getUsrName();
			selection[3] = AppUtil.encodeDevPwd(eyeHomeDevice.getUsrPassword());
			selection[4] = ddnsid;
			if(eyeHomeDevice.isUseDDNSid()){
				selection[5] = eyeHomeDevice.getDdnsid();
			}else{
				selection[5] = eyeHomeDevice.getDeviceIP();
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("select * from dvr_usr where devicename= ? ");
			buffer.append("and deviceport= ? and usrname = ? and usrpwd = ? and useddnsid= ? " );
			if(eyeHomeDevice.isUseDDNSid()){
				buffer.append("and ddnsid = ? ");
			}else{
				buffer.append("and deviceip = ? ");
			}
			Cursor cur = db.rawQuery(buffer.toString(), selection );
			boolean real=true;
			// A null cursor leaves real true, so no insert and no login happen for that device.
			if(cur!=null&&cur.getCount() == 0){
				// Same value layout as insertEyeHomeDevice, except that column 10 takes the
				// device's push flag and the indexid is bound last.
				String insertData = "insert into dvr_usr values(null,?,?,'" +
						eyeHomeDevice.getDevicePort() + "',?,?,'" + 
						eyeHomeDevice.getChannelNum()+ "',?,'" + 
						ddnsid+ "',?,'" +
						usedPush + "','" + 
						"0',?" +
						"); ";
				db.execSQL(insertData, new Object[]{
						String.valueOf(eyeHomeDevice.getDeviceName()),
						String.valueOf(eyeHomeDevice.getDeviceIP()),
						String.valueOf(eyeHomeDevice.getUsrName()),
						String.valueOf(AppUtil.encodeDevPwd(eyeHomeDevice.getUsrPassword())),
						String.valueOf(eyeHomeDevice.getDdnsid()),
						String.valueOf(eyeHomeDevice.getPushId()), eyeHomeDevice.getIndexid()});
				
				real=false;
			}
			if(cur != null)
				cur.close();
			cur=null;
			cur = db.rawQuery(buffer.toString(), selection );
			// dvrId is only set when exactly one row matches. If duplicates already exist, the
			// device keeps its previous dvrId.
			if(cur != null && cur.getCount() == 1){

				while(cur.moveToNext()){
					eyeHomeDevice.setDvrId(cur.getInt(0));
				}
			
			}
			
			// Only devices inserted in this call are logged in here.
			if(!real){
				AppUtil.loginDevices(eyeHomeDevice, context);
			}
			
			if(cur != null)
				cur.close();
			cur=null;
		
		}
		
	}

	
	
	/**
	 *根据设备id更新设备推送id
	 * @param pushID         推送ID
	 * @param dvrId         设备ID
	 */
	public void updataDevPushID(String pushID,int dvrId){
		// The push id is bound, while the device id is written into the SQL text.
		String updateStr = "update dvr_usr set pushid=? where id='"+dvrId+"'";
		db.execSQL(updateStr, new Object[]{pushID});
	}
	
	/**
	 *查看数据库中有没有该表
	 * @return    true 有  false 没有
	 */
	public boolean checkDBTableExist(){
		// rawQuery throws when dvr_usr is missing, or when db is null, and either case returns
		// false. An empty table still returns true.
		Cursor cur = null;
		try
		{
			String sql = "select * from dvr_usr ";
			cur = db.rawQuery(sql, null);
			
		} catch (Exception e)
		{
			return false;
		}
		if(cur != null)cur.close();
		cur=null;
		return true;
		
	}
	
	
	/**
	 *获取图片文件信息
	 * @param devName         设备名称
	 * @param context         上下文
	 */
	public List<MediaInfo> getImageMediaInfos(Context context,String devName){
		// Unlike loadPictureData, this returns an empty list rather than null and does no
		// de-duplication or grouping. Each item also gets a month label from
		// AppUtil.paserTimeToYM.
		List<MediaInfo> list = new ArrayList<MediaInfo>();
		String imageSql="select devicename,imagename,channel,savetime from images where devicename=?";
		Cursor cur = db.rawQuery(imageSql, new String[]{devName});
		if(cur != null){
			if(cur.getCount() == 0){
				cur.close();
			}else{
				while(cur.moveToNext()){
					String deviceName = cur.getString(0);
				    String imageName = cur.getString(1);
				    int channel = cur.getInt(2);
				    String saveTime=cur.getString(3);
				    // Column 3 is the savetime already held in saveTime.
				    String time = AppUtil.paserTimeToYM(context, cur.getString(3));
				    String mediaName = getMeidaName(imageName);
				    MediaInfo mi = new MediaInfo(deviceName, channel, mediaName,imageName,"",saveTime,time);
				    list.add(mi);
				}
				cur.close();
			}
		}
		return list;
	}
	
	
	/**
	 *获取视频文件信息
	 * @param devName         设备名称
	 * @param context         上下文
	 */
	public List<MediaInfo> getRecordMediaInfos(Context context,String devName){
		// The video counterpart of getImageMediaInfos. It returns an empty list when there are no
		// rows, and its display name comes from the image name, so that name must have the format
		// getMeidaName expects.
		List<MediaInfo> list = new ArrayList<MediaInfo>();
		String videosSql="select devicename,videoname,imagename,channel,savetime from videos where devicename=?";
		Cursor cur = db.rawQuery(videosSql, new String[]{devName});
		if(cur != null){
			if(cur.getCount() == 0){
				cur.close();
			}else{
				while(cur.moveToNext()){
					String deviceName = cur.getString(0); 
				    String videoName = cur.getString(1); 
				    String imageName = cur.getString(2); 
				    int channel = cur.getInt(3); 
				    String saveTime=cur.getString(4);
				    String time = AppUtil.paserTimeToYM(context, saveTime);
				    String mediaName = getMeidaName(imageName);
				    MediaInfo mi = new MediaInfo(deviceName, channel, mediaName, imageName,videoName,saveTime,time);
				    list.add(mi);
				}
				cur.close();
			}
		}
		return list;
	}
	
}
