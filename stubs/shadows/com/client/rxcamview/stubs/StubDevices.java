package com.client.rxcamview.stubs;

import com.client.rxcamview.customwidget.Intents;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in data: the DVR/NVR/IPC devices that the device stand-in answers for, read from
 * stubs/devices.txt (or the file named by the system property stub.devices).
 */
public class StubDevices {

	/** One device of the data file. */
	public static class Device {
		public String name;
		public String address = "";
		public int port;
		public String p2pId = "";
		public String user = "admin";
		public String password = "";
		public int type;
		public int channels = 1;
		public String mac = "";
		public String pushId = "";
		/** Push kind the device reports in its login response: 0 TUTK, 1 Baidu, 2 XG. */
		public int pushType;
		/** UI type of the login response: 2 = half-hourly record schedule. */
		public int uiType;
		/** 1 when the login's user is an administrator (the login response's isAdmin). */
		public int admin = 1;
		/** Each entry: {year, month, day, start second of day, end second of day}. */
		public final List<int[]> records = new ArrayList<int[]>();
	}

	private static List<Device> devices;

	public static synchronized List<Device> all() {
		if (devices == null) {
			devices = load(new File(System.getProperty("stub.devices", "stubs/devices.txt")));
		}
		return devices;
	}

	static List<Device> load(File file) {
		List<Device> list = new ArrayList<Device>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			Device dev = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					dev = new Device();
					dev.name = line.substring(1, line.length() - 1);
					list.add(dev);
					continue;
				}
				int eq = line.indexOf('=');
				if (dev == null || eq < 0) {
					throw new IOException("bad line in " + file + ": " + line);
				}
				set(dev, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("device stand-in can't read " + file, e);
		}
		return list;
	}

	private static void set(Device dev, String key, String value) {
		if (key.equals("address")) {
			dev.address = value;
		} else if (key.equals("port")) {
			dev.port = Integer.parseInt(value);
		} else if (key.equals("p2pid")) {
			dev.p2pId = value;
		} else if (key.equals("user")) {
			dev.user = value;
		} else if (key.equals("password")) {
			dev.password = value;
		} else if (key.equals("type")) {
			dev.type = typeCode(value);
		} else if (key.equals("channels")) {
			dev.channels = Integer.parseInt(value);
		} else if (key.equals("mac")) {
			dev.mac = value;
		} else if (key.equals("pushid")) {
			dev.pushId = value;
		} else if (key.equals("pushtype")) {
			dev.pushType = Integer.parseInt(value);
		} else if (key.equals("uitype")) {
			dev.uiType = Integer.parseInt(value);
		} else if (key.equals("admin")) {
			dev.admin = Integer.parseInt(value);
		} else if (key.equals("records")) {
			for (String rec : value.split(";")) {
				rec = rec.trim();
				if (rec.isEmpty()) {
					continue;
				}
				// yyyy-MM-dd HH:mm:ss-HH:mm:ss
				String[] dayTimes = rec.split(" ");
				String[] ymd = dayTimes[0].split("-");
				String[] times = dayTimes[1].split("-");
				dev.records.add(new int[] { Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]),
						seconds(times[0]), seconds(times[1]) });
			}
		} else {
			throw new IllegalArgumentException("unknown key " + key);
		}
	}

	/** Device type codes as the app reads them from getDeviceType: 0 DVR, 1 NVR, 2 IPC, 6 MDVR. */
	static int typeCode(String type) {
		if (type.equals("DVR")) {
			return Intents.DEV_TYPE_DVR;
		} else if (type.equals("NVR")) {
			return Intents.DEV_TYPE_NVR;
		} else if (type.equals("IPC")) {
			return Intents.DEV_TYPE_IPC1;
		} else if (type.equals("MDVR")) {
			return Intents.DEV_TYPE_MDVR;
		}
		throw new IllegalArgumentException("unknown device type " + type);
	}

	private static int seconds(String hms) {
		String[] p = hms.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	/** The device that answers a login to this IP address and port. */
	public static Device find(String address, int port) {
		for (Device dev : all()) {
			if (dev.address.equals(address) && dev.port == port) {
				return dev;
			}
		}
		return null;
	}

	public static Device findByP2pId(String p2pId) {
		for (Device dev : all()) {
			if (dev.p2pId.equals(p2pId)) {
				return dev;
			}
		}
		return null;
	}
}
