/*
 * Keeps login sessions in a static map keyed by dvrId. Each session holds its matched device, open
 * live and playback streams, day-search results and recordings. Login, search and stream starts
 * return at once, and their results arrive later as MobileAPI.update calls queued on the one
 * daemon worker thread, so a session counts as logged in only after the worker has matched the
 * device. Each live, playback or local stream runs a 200 ms fixed-rate task that requests a
 * render, writes PCM when unmuted, and for playback and local streams moves a position on until it
 * closes at the end. Configuration gets and sets pass through a per-device map of deep copies,
 * which nothing here clears, so set values outlast destroy and logout.
 */
package com.client.rxcamview.stubs;

import com.client.rxcamview.MobileAPI;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SearchChannelObject;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.stubs.StubDevices.Device;
import com.client.rxcamview.viewdata.ConfInfoData;
import com.client.rxcamview.viewdata.ConfLiveData;
import com.client.rxcamview.viewdata.ConfLiveOsdSetData;
import com.client.rxcamview.viewdata.ConfNVRLiveData;
import com.client.rxcamview.viewdata.ConfNetworkData;
import com.client.rxcamview.viewdata.ConfRateRangeData;
import com.client.rxcamview.viewdata.ConfScheduleData;
import com.client.rxcamview.viewdata.ConfStreamData;
import com.client.rxcamview.viewdata.ConfSubStreamData;
import com.client.rxcamview.viewdata.ConfUserData;
import com.client.rxcamview.viewdata.DevChnInfoData;
import com.client.rxcamview.viewdata.LoginRsp;
import com.client.rxcamview.viewdata.PushInfoData;
import com.client.rxcamview.viewdata.RemoteChnStatusRptData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native device SDK (the .so libraries behind MobileAPI) and the DVR/NVR/IPC
 * devices it reaches: a Robolectric shadow of MobileAPI's native methods. The devices are those of
 * StubDevices; callbacks come back through MobileAPI's static update, requestRender, onlineUpdate,
 * initAudio and write, from one background thread, as the native library's threads would.
 */
@Implements(MobileAPI.class)
public class ShadowMobileAPI {
	static final int FRAME_MS = 200;
	static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "device-stand-in");
		t.setDaemon(true);
		return t;
	});

	/** A login session, by the dvrId the app passes in. */
	static class Session {
		Device dev;
		long flag;
		boolean loggedIn;
		final Map<Integer, Stream> live = new HashMap<Integer, Stream>();
		final Map<Integer, Stream> play = new HashMap<Integer, Stream>();
		final Map<Integer, List<SearchChannelObject>> dayDetail = new HashMap<Integer, List<SearchChannelObject>>();
		final Map<Integer, Recording> recordings = new HashMap<Integer, Recording>();
		boolean talking;
		int streamType;
	}

	/** A live, playback or local stream that sends frames while it runs. */
	static class Stream {
		int dvrId;
		int ch;
		long flag;
		boolean mute = true;
		boolean paused;
		boolean sync;
		int speed = 1;
		/** Playback position in ms since 1970 (local wall-clock time); local position in microseconds. */
		long position;
		long begin;
		long end;
		ScheduledFuture<?> task;
	}

	static class Recording {
		String path;
		long start;
	}

	static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	static final Map<Device, Map<String, Object>> config = new HashMap<Device, Map<String, Object>>();
	static Stream local;
	static boolean audioReady;

	/** What reached the devices, for a run or a test to look at: one line per command. */
	public static final List<String> commands = new ArrayList<String>();

	static synchronized void log(String line) {
		commands.add(line);
	}

	static synchronized Session session(int dvrId) {
		return sessions.get(dvrId);
	}

	static Session loggedIn(int dvrId) {
		Session s = session(dvrId);
		return s != null && s.loggedIn ? s : null;
	}

	@Implementation
	protected void destroy() {
		synchronized (ShadowMobileAPI.class) {
			for (Integer dvrId : new ArrayList<Integer>(sessions.keySet())) {
				loginOut(dvrId);
			}
		}
		localStop();
	}

	// ---- session ----

	/** args: {address, port, user, password}, dvrId, login type (1 = P2P id), P2P type, flag, 0. */
	@Implementation
	protected int login(String[] args, int dvrId, int loginType, int p2pType, long flag, int mode) {
		if (args == null || args.length < 4) {
			return -1;
		}
		Session s;
		synchronized (ShadowMobileAPI.class) {
			Session old = sessions.get(dvrId);
			if (old != null) {
				stopStreams(old);
			}
			s = new Session();
			s.flag = flag;
			sessions.put(dvrId, s);
		}
		log("login " + dvrId + " " + args[0] + ":" + args[1] + " " + args[2]);
		connect(s, dvrId, args[0], parsePort(args[1]), args[2], args[3], p2pType);
		return 0;
	}

	private static int parsePort(String port) {
		try {
			return Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void connect(final Session s, final int dvrId, final String address, final int port, final String user,
			final String password, final int p2pType) {
		worker.execute(() -> {
			MobileAPI.update(Intents.PROCESS_LOGIN_RESULT, PlayInfo.NetMsgConnectStart.getValue(), 0, dvrId, 0, s.flag);
			Device dev = StubDevices.find(address, port);
			if (dev == null) {
				dev = StubDevices.findByP2pId(address);
			}
			int status;
			if (dev == null) {
				status = PlayInfo.NetMsgConnectFail.getValue();
			} else if (!dev.user.equals(user)) {
				status = PlayInfo.NetMsgLoginNoUserName.getValue();
			} else if (!dev.password.equals(password) && !(dev.password.isEmpty() && " ".equals(password))) {
				status = PlayInfo.NetMsgLoginPasswordError.getValue();
			} else {
				s.dev = dev;
				s.loggedIn = true;
				status = PlayInfo.NetMsgLoginSuccess.getValue();
			}
			if (s.loggedIn && p2pType == 6) {
				MobileAPI.update(Intents.PROCESS_LOGIN_RESULT, PlayInfo.NetTypeP2PRelay.getValue(), 0, dvrId, 0, s.flag);
			}
			MobileAPI.update(Intents.PROCESS_LOGIN_RESULT, status, 0, dvrId, 0, s.flag);
		});
	}

	@Implementation
	protected int resetIPAndPort(int dvrId, String address, int port) {
		Session s = session(dvrId);
		if (s == null) {
			return -1;
		}
		log("resetIPAndPort " + dvrId + " " + address + ":" + port);
		if (port < 0) {
			return 0;
		}
		Device dev = s.dev;
		stopStreams(s);
		s.loggedIn = false;
		connect(s, dvrId, address, port, dev == null ? "" : dev.user, dev == null ? "" : dev.password, 0);
		return 0;
	}

	@Implementation
	protected int loginOut(int dvrId) {
		Session s;
		synchronized (ShadowMobileAPI.class) {
			s = sessions.remove(dvrId);
		}
		if (s != null) {
			stopStreams(s);
			log("logout " + dvrId);
		}
		return 0;
	}

	private static void stopStreams(Session s) {
		for (Stream st : s.live.values()) {
			cancel(st);
		}
		for (Stream st : s.play.values()) {
			cancel(st);
		}
		s.live.clear();
		s.play.clear();
		s.loggedIn = false;
	}

	private static void cancel(Stream st) {
		if (st != null && st.task != null) {
			st.task.cancel(false);
		}
	}

	@Implementation
	protected int getDeviceType(int dvrId) {
		Session s = loggedIn(dvrId);
		return s == null ? -1 : s.dev.type;
	}

	@Implementation
	protected int getUserRight(int dvrId, UserRightParam right) {
		Session s = loggedIn(dvrId);
		if (s == null || right == null) {
			return -1;
		}
		long all = s.dev.channels >= 32 ? 0xFFFFFFFFL : (1L << s.dev.channels) - 1;
		right.UserSetRight = 1;
		right.UserPreview = 1;
		right.UserPlayBack = 1;
		right.UserBackup = 1;
		right.UserPtzControl = 1;
		right.PreviewChannel = all;
		right.PlayBackChannel = all;
		right.BackupChannel = all;
		right.PtzControlChannel = all;
		return 0;
	}

	// ---- live ----

	@Implementation
	protected int liveStart(int dvrId, int ch, int streamType, long flag) {
		final Session s = loggedIn(dvrId);
		log("liveStart " + dvrId + " " + ch + " " + streamType);
		final Stream st = new Stream();
		st.dvrId = dvrId;
		st.ch = ch;
		st.flag = flag;
		if (s == null || ch < 0 || ch >= s.dev.channels) {
			worker.execute(() -> MobileAPI.update(Intents.PROCESS_LIVE_RESULT, PlayInfo.NetMsgPreviewOpenStreamFail.getValue(), 0, dvrId, ch, flag));
			return -1;
		}
		synchronized (ShadowMobileAPI.class) {
			cancel(s.live.put(ch, st));
		}
		worker.execute(() -> {
			MobileAPI.update(Intents.PROCESS_LIVE_RESULT, PlayInfo.NetMsgPreviewOpenStream.getValue(), 0, dvrId, ch, flag);
			MobileAPI.update(Intents.PROCESS_LIVE_RESULT, PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue(), 0, dvrId, ch, flag);
		});
		st.task = worker.scheduleAtFixedRate(() -> frame(st), FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
		return 0;
	}

	@Implementation
	protected int liveStop(int dvrId, int ch) {
		Session s = session(dvrId);
		log("liveStop " + dvrId + " " + ch);
		if (s != null) {
			synchronized (ShadowMobileAPI.class) {
				cancel(s.live.remove(ch));
			}
		}
		return 0;
	}

	@Implementation
	protected int liveMute(int dvrId, int ch, int mute) {
		Session s = session(dvrId);
		log("liveMute " + dvrId + " " + ch + " " + mute);
		Stream st = s == null ? null : s.live.get(ch);
		if (st == null) {
			return -1;
		}
		st.mute = mute != 0;
		return 0;
	}

	/** One frame of a running stream: sound when it is on, then a render request. */
	private static void frame(Stream st) {
		if (st.paused) {
			return;
		}
		if (!st.mute) {
			sound();
		}
		MobileAPI.requestRender(st.dvrId, st.ch, st.flag);
	}

	/** 8 kHz 16-bit mono PCM for one frame: a 440 Hz tone. */
	private static void sound() {
		if (!audioReady) {
			MobileAPI.initAudio(8000, 16, 1);
			audioReady = true;
		}
		int samples = 8000 * FRAME_MS / 1000;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		MobileAPI.write(pcm, System.currentTimeMillis());
	}

	// ---- record and snapshot ----

	@Implementation
	protected int liveStartRecord(int dvrId, int ch, String path) {
		return startRecord(dvrId, ch, path, "liveStartRecord");
	}

	@Implementation
	protected int liveStopRecord(int dvrId, int ch) {
		return stopRecord(dvrId, ch, "liveStopRecord");
	}

	@Implementation
	protected int playRecordStart(int dvrId, int ch, String path) {
		return startRecord(dvrId, ch, path, "playRecordStart");
	}

	@Implementation
	protected int playRecordStop(int dvrId, int ch) {
		return stopRecord(dvrId, ch, "playRecordStop");
	}

	private static int startRecord(int dvrId, int ch, String path, String what) {
		Session s = loggedIn(dvrId);
		log(what + " " + dvrId + " " + ch + " " + path);
		if (s == null || path == null) {
			return -1;
		}
		Recording rec = new Recording();
		rec.path = path;
		rec.start = System.currentTimeMillis();
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		if (!writeRecording(rec.path, rec.start, 0)) {
			return -1;
		}
		s.recordings.put(ch, rec);
		return 1;
	}

	private static int stopRecord(int dvrId, int ch, String what) {
		Session s = session(dvrId);
		log(what + " " + dvrId + " " + ch);
		Recording rec = s == null ? null : s.recordings.remove(ch);
		if (rec == null) {
			return -1;
		}
		return writeRecording(rec.path, rec.start, System.currentTimeMillis() - rec.start) ? 1 : -1;
	}

	/** The stand-in's recording file: when it starts and how long it runs. */
	private static boolean writeRecording(String path, long start, long duration) {
		try (FileWriter out = new FileWriter(path)) {
			out.write("stand-in recording\nstart=" + start + "\nduration=" + duration + "\n");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected int snapshot(int dvrId, int ch, String path, int wm) {
		log("snapshot " + dvrId + " " + ch + " " + path);
		boolean streaming;
		if (dvrId == 0 && ch == 0 && local != null) {
			streaming = true;
		} else {
			Session s = loggedIn(dvrId);
			streaming = s != null && (s.live.containsKey(ch) || s.play.containsKey(ch));
		}
		if (!streaming || path == null) {
			return -1;
		}
		// A plain picture of the channel: a colour per channel.
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((ch % 8) / 8f, 0.6f, 0.8f);
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 90; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		try {
			File file = new File(path);
			file.getAbsoluteFile().getParentFile().mkdirs();
			return ImageIO.write(image, "jpg", file) ? 1 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	// ---- playback search ----

	/** The device's recordings on one day, as segments of seconds of the day. */
	private static List<int[]> recordsOn(Device dev, int year, int month, int day) {
		List<int[]> list = new ArrayList<int[]>();
		for (int[] r : dev.records) {
			if (r[0] == year && r[1] == month && r[2] == day) {
				list.add(new int[] { r[3], r[4] });
			}
		}
		list.sort((a, b) -> a[0] - b[0]);
		return list;
	}

	@Implementation
	protected int searchMonth(int dvrId, int channelMask, int year, int month, int recType, long flag, int streamType) {
		final Session s = loggedIn(dvrId);
		log("searchMonth " + dvrId + " " + channelMask + " " + year + "-" + month);
		int days = 0;
		if (s != null && (channelMask & ((1 << Math.min(s.dev.channels, 31)) - 1)) != 0) {
			for (int d = 1; d <= 31; d++) {
				if (!recordsOn(s.dev, year, month, d).isEmpty()) {
					days |= 1 << (d - 1);
				}
			}
		}
		final int mask = days;
		worker.execute(() -> MobileAPI.update(PlayInfo.NetMsgSearchMonthDone.getValue(), mask, 0, dvrId, channelMask, flag));
		return 0;
	}

	@Implementation
	protected int searchDay(int dvrId, int ch, int year, int month, int day, int recType, long flag, int streamType) {
		final Session s = loggedIn(dvrId);
		log("searchDay " + dvrId + " " + ch + " " + year + "-" + month + "-" + day);
		List<SearchChannelObject> list = new ArrayList<SearchChannelObject>();
		if (s != null && ch < s.dev.channels) {
			for (int[] r : recordsOn(s.dev, year, month, day)) {
				SearchChannelObject o = new SearchChannelObject();
				o.type = 1;
				o.startHour = r[0] / 3600;
				o.startMin = r[0] / 60 % 60;
				o.startSec = r[0] % 60;
				o.endHour = r[1] / 3600;
				o.endMin = r[1] / 60 % 60;
				o.endSec = r[1] % 60;
				list.add(o);
			}
			s.dayDetail.put(ch, list);
		}
		final int count = list.size();
		worker.execute(() -> MobileAPI.update(PlayInfo.NetMsgSearchDayDone.getValue(), count, 0, dvrId, ch, flag));
		return 0;
	}

	@Implementation
	protected ArrayList<SearchChannelObject> searchDayDetail(int dvrId, int ch) {
		Session s = session(dvrId);
		List<SearchChannelObject> list = s == null ? null : s.dayDetail.get(ch);
		return list == null ? null : new ArrayList<SearchChannelObject>(list);
	}

	// ---- playback ----

	/** Arguments as SCDevice passes them: dvrId, channel, date, start time, end time, sync, flag, ... */
	@Implementation
	protected int playStart(int dvrId, int ch, int year, int month, int day, int hour, int minute, int second,
			int endHour, int endMinute, int endSecond, boolean sync, long flag, int recType, int streamType,
			int playBackCap, int unused) {
		final Session s = loggedIn(dvrId);
		log("playStart " + dvrId + " " + ch + " " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
		final Stream st = new Stream();
		st.dvrId = dvrId;
		st.ch = ch;
		st.flag = flag;
		st.sync = sync;
		if (s == null) {
			worker.execute(() -> MobileAPI.update(Intents.PROCESS_PLAYBACK_RESULT, PlayInfo.NetMsgRecordPlayWaitLogin.getValue(), 0, dvrId, ch, flag));
			return -1;
		}
		List<int[]> segs = recordsOn(s.dev, year, month, day);
		int from = hour * 3600 + minute * 60 + second;
		int to = endHour * 3600 + endMinute * 60 + endSecond;
		int start = -1;
		int last = -1;
		for (int[] r : segs) {
			if (r[1] > from && r[0] < to) {
				if (start < 0) {
					start = Math.max(r[0], from);
				}
				last = Math.min(r[1], to);
			}
		}
		if (start < 0 || ch >= s.dev.channels) {
			worker.execute(() -> {
				MobileAPI.update(Intents.PROCESS_PLAYBACK_RESULT, PlayInfo.NetMsgRecordPlayOpenStream.getValue(), 0, dvrId, ch, flag);
				MobileAPI.update(Intents.PROCESS_PLAYBACK_RESULT, PlayInfo.NetMsgRecordPlayNoData.getValue(), 0, dvrId, ch, flag);
			});
			return 0;
		}
		st.position = wallClock(year, month, day, start);
		st.end = wallClock(year, month, day, last);
		synchronized (ShadowMobileAPI.class) {
			cancel(s.play.put(ch, st));
		}
		// A stream of a sync group waits for startPlaySync.
		st.paused = sync;
		worker.execute(() -> {
			MobileAPI.update(Intents.PROCESS_PLAYBACK_RESULT, PlayInfo.NetMsgRecordPlayOpenStream.getValue(), 0, dvrId, ch, flag);
			MobileAPI.update(Intents.PROCESS_PLAYBACK_RESULT, PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue(), 0, dvrId, ch, flag);
		});
		st.task = worker.scheduleAtFixedRate(() -> playFrame(st), FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
		return 0;
	}

	private static long wallClock(int year, int month, int day, int secondOfDay) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, 0, 0, 0);
		return c.getTimeInMillis() + secondOfDay * 1000L;
	}

	private static long advance(Stream st) {
		return st.speed > 0 ? FRAME_MS * st.speed : FRAME_MS / -st.speed;
	}

	private static void playFrame(Stream st) {
		if (st.paused) {
			return;
		}
		st.position += advance(st);
		if (st.position >= st.end) {
			st.position = st.end;
			cancel(st);
			MobileAPI.update(Intents.PROCESS_PLAYBACK_RESULT, PlayInfo.NetMsgRecordPlayClosed.getValue(), 0, st.dvrId, st.ch, st.flag);
			return;
		}
		frame(st);
	}

	private static Stream playStream(int dvrId, int ch) {
		Session s = session(dvrId);
		return s == null ? null : s.play.get(ch);
	}

	@Implementation
	protected int playStop(int dvrId, int ch, boolean sync) {
		log("playStop " + dvrId + " " + ch);
		Session s = session(dvrId);
		if (s != null) {
			synchronized (ShadowMobileAPI.class) {
				cancel(s.play.remove(ch));
			}
		}
		return 0;
	}

	@Implementation
	protected int playPause(int dvrId, int ch) {
		log("playPause " + dvrId + " " + ch);
		Stream st = playStream(dvrId, ch);
		if (st == null) {
			return -1;
		}
		st.paused = true;
		return 0;
	}

	@Implementation
	protected int playResume(int dvrId, int ch) {
		log("playResume " + dvrId + " " + ch);
		Stream st = playStream(dvrId, ch);
		if (st == null) {
			return -1;
		}
		st.paused = false;
		return 0;
	}

	@Implementation
	protected int playSingleFrame(int dvrId, int ch) {
		log("playSingleFrame " + dvrId + " " + ch);
		Stream st = playStream(dvrId, ch);
		if (st == null) {
			return -1;
		}
		st.paused = true;
		st.position = Math.min(st.end, st.position + 40);
		MobileAPI.requestRender(dvrId, ch, st.flag);
		return 0;
	}

	@Implementation
	protected int playReplayRecord(int dvrId, int ch) {
		log("playReplayRecord " + dvrId + " " + ch);
		return playStream(dvrId, ch) == null ? -1 : 0;
	}

	/** speed: 1 normal, 2..16 faster, -2..-16 slower. */
	@Implementation
	protected void playFF(int dvrId, int ch, int speed, int playBackCap) {
		log("playFF " + dvrId + " " + ch + " " + speed);
		Stream st = playStream(dvrId, ch);
		if (st != null && speed != 0) {
			st.speed = speed;
		}
	}

	@Implementation
	protected void playMute(int dvrId, int ch, int mute) {
		log("playMute " + dvrId + " " + ch + " " + mute);
		Stream st = playStream(dvrId, ch);
		if (st != null) {
			st.mute = mute != 0;
		}
	}

	@Implementation
	protected int playSeek(int dvrId, int ch, int year, int month, int day, int hour, int minute, int second,
			int endHour, int endMinute, int endSecond, boolean sync) {
		log("playSeek " + dvrId + " " + ch + " " + hour + ":" + minute + ":" + second);
		Stream st = playStream(dvrId, ch);
		if (st == null) {
			return -1;
		}
		st.position = Math.min(st.end, wallClock(year, month, day, hour * 3600 + minute * 60 + second));
		return 0;
	}

	/** The play position in microseconds since 1970. */
	@Implementation
	protected long getPlayTime(int dvrId, int ch) {
		Stream st = playStream(dvrId, ch);
		return st == null ? -1 : st.position * 1000;
	}

	private static List<Stream> syncStreams() {
		List<Stream> list = new ArrayList<Stream>();
		synchronized (ShadowMobileAPI.class) {
			for (Session s : sessions.values()) {
				for (Stream st : s.play.values()) {
					if (st.sync) {
						list.add(st);
					}
				}
			}
		}
		return list;
	}

	@Implementation
	protected long getPlayTimeSync() {
		List<Stream> list = syncStreams();
		return list.isEmpty() ? -1 : list.get(0).position * 1000;
	}

	@Implementation
	protected int startPlaySync() {
		log("startPlaySync");
		for (Stream st : syncStreams()) {
			st.paused = false;
		}
		return 0;
	}

	@Implementation
	protected int stopPlaySync(boolean markerEvent) {
		log("stopPlaySync");
		for (Stream st : syncStreams()) {
			st.sync = false;
		}
		return 0;
	}

	@Implementation
	protected int playPauseSync() {
		log("playPauseSync");
		for (Stream st : syncStreams()) {
			st.paused = true;
		}
		return 0;
	}

	@Implementation
	protected int playResumeSync() {
		log("playResumeSync");
		for (Stream st : syncStreams()) {
			st.paused = false;
		}
		return 0;
	}

	@Implementation
	protected void playFFSync(int speed) {
		log("playFFSync " + speed);
		for (Stream st : syncStreams()) {
			st.speed = speed;
		}
	}

	@Implementation
	protected int playSingleFrameSync() {
		log("playSingleFrameSync");
		for (Stream st : syncStreams()) {
			playSingleFrame(st.dvrId, st.ch);
		}
		return 0;
	}

	// ---- local file playback ----

	@Implementation
	protected int localStart(String path) {
		log("localStart " + path);
		long start = -1;
		long duration = -1;
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("start=")) {
					start = Long.parseLong(line.substring(6));
				} else if (line.startsWith("duration=")) {
					duration = Long.parseLong(line.substring(9));
				}
			}
		} catch (IOException | NumberFormatException e) {
			return -1;
		}
		if (start < 0 || duration < 0) {
			return -1;
		}
		localStop();
		// The player counts local time in microseconds (1000 per ms), as both local play screens read it.
		final Stream st = new Stream();
		st.position = start * 1000;
		st.begin = start * 1000;
		st.end = (start + duration) * 1000;
		st.task = worker.scheduleAtFixedRate(() -> localFrame(st), FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
		local = st;
		return 1;
	}

	private static void localFrame(Stream st) {
		if (st.paused) {
			return;
		}
		st.position = Math.min(st.end, st.position + advance(st) * 1000);
		frame(st);
		if (st.position >= st.end) {
			cancel(st);
			MobileAPI.update(PlayInfo.PlayMsgMediaEnd.getValue(), 0, 0, 0, 0, 0);
		}
	}

	@Implementation
	protected int localStop() {
		Stream st = local;
		local = null;
		if (st != null) {
			log("localStop");
		}
		cancel(st);
		return 0;
	}

	@Implementation
	protected int localPause() {
		log("localPause");
		if (local == null) {
			return -1;
		}
		local.paused = true;
		return 0;
	}

	@Implementation
	protected int localResume() {
		log("localResume");
		if (local == null) {
			return -1;
		}
		local.paused = false;
		return 0;
	}

	@Implementation
	protected int localStep() {
		log("localStep");
		Stream st = local;
		if (st == null) {
			return -1;
		}
		st.paused = true;
		st.position = Math.min(st.end, st.position + 40 * 1000);
		MobileAPI.requestRender(0, 0, 0);
		return 0;
	}

	/** A speed change plays a paused local stream on. */
	@Implementation
	protected int localPlayFF(int speed) {
		log("localPlayFF " + speed);
		if (local == null || speed == 0) {
			return -1;
		}
		local.speed = speed;
		local.paused = false;
		return 0;
	}

	@Implementation
	protected void localPlayMute(int mute) {
		log("localPlayMute " + mute);
		if (local != null) {
			local.mute = mute != 0;
		}
	}

	@Implementation
	protected int localSeek(long position) {
		log("localSeek " + position);
		Stream st = local;
		if (st == null) {
			return -1;
		}
		st.position = Math.max(st.begin, Math.min(position, st.end));
		return 0;
	}

	@Implementation
	protected long getLocalTime() {
		Stream st = local;
		return st == null ? 0 : st.position;
	}

	@Implementation
	protected ArrayList<Long> getLocalRange() {
		Stream st = local;
		if (st == null) {
			return null;
		}
		ArrayList<Long> range = new ArrayList<Long>();
		range.add(st.begin);
		range.add(st.end);
		return range;
	}

	// ---- LAN search, Wi-Fi add, PTZ, talk, push ----

	/** The devices answer the LAN search's broadcast a moment later, as over the network. */
	@Implementation
	protected int searchOnlineDev() {
		log("searchOnlineDev");
		worker.schedule(() -> {
			for (Device dev : StubDevices.all()) {
				MobileAPI.onlineUpdate(Intents.PROCESS_ONLINE_DEVICE, dev.port, utf8(dev.mac), utf8(dev.p2pId), utf8(typeName(dev.type)), utf8("V1.0"),
						utf8(dev.address), utf8("255.255.255.0"), utf8(gateway(dev.address)), utf8(dev.name));
			}
		}, 300, TimeUnit.MILLISECONDS);
		return 0;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private static String typeName(int type) {
		return type == Intents.DEV_TYPE_DVR ? "DVR" : type == Intents.DEV_TYPE_NVR ? "NVR" : type == Intents.DEV_TYPE_MDVR ? "MDVR" : "IPC";
	}

	private static String gateway(String ip) {
		int dot = ip.lastIndexOf('.');
		return dot < 0 ? "" : ip.substring(0, dot) + ".1";
	}

	/** Wi-Fi search for a device by its P2P id: found (flag 1, data = port) once it has joined. */
	@Implementation
	protected int searchDev(String p2pId, int port) {
		log("searchDev " + p2pId);
		Device dev = StubDevices.findByP2pId(p2pId);
		if (dev != null && ShadowElianNative.joined) {
			worker.execute(() -> MobileAPI.update(Intents.PROCESS_WIFI_LOGIN, dev.port, 0, 0, 0, 1));
		}
		return 0;
	}

	@Implementation
	protected int ptzControl(int dvrId, int ch, int cmd, int start, int normalSpeed, int rotateSpeed) {
		log("ptzControl " + dvrId + " " + ch + " " + cmd + " " + start + " " + normalSpeed + " " + rotateSpeed);
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	@Implementation
	protected int startDualTalk(int dvrId) {
		Session s = loggedIn(dvrId);
		log("startDualTalk " + dvrId);
		if (s == null) {
			return -1;
		}
		s.talking = true;
		return 0;
	}

	@Implementation
	protected void stopDualTalk(int dvrId) {
		log("stopDualTalk " + dvrId);
		Session s = session(dvrId);
		if (s != null) {
			s.talking = false;
		}
	}

	@Implementation
	protected void sendRecordData(byte[] data, int size, int dvrId) {
		Session s = session(dvrId);
		if (s != null && s.talking) {
			log("sendRecordData " + dvrId + " " + size);
		}
	}

	@Implementation
	protected int setPushParameter(int dvrId, PushInfoData data) {
		Session s = loggedIn(dvrId);
		byte[] channel = data == null ? null : (byte[]) get(data, "channelID");
		log("setPushParameter " + dvrId + " " + (data == null ? "" : get(data, "pushFlag"))
				+ (channel == null ? "" : " " + new String(channel, java.nio.charset.StandardCharsets.UTF_8)));
		return s == null || data == null ? -1 : 1;
	}

	// ---- login response and channel status ----

	@Implementation
	protected LoginRsp getLoginRsp(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		Device dev = s.dev;
		LoginRsp rsp = new LoginRsp();
		put(rsp, "channelNum", dev.channels);
		put(rsp, "analogChNum", dev.channels);
		put(rsp, "audioNum", dev.channels);
		put(rsp, "devType", (long) dev.type << 32);
		put(rsp, "pushType", dev.pushType);
		put(rsp, "isAdmin", dev.admin);
		put(rsp, "dualtalkShowTag", 1);
		put(rsp, "subStreamMax", 1);
		put(rsp, "uiType", dev.uiType);
		put(rsp, "macAddr", utf8(dev.mac));
		put(rsp, "p2pId", utf8(dev.p2pId));
		return rsp;
	}

	@Implementation
	protected int initChanneslStatus(int dvrId, int channelNum) {
		final Session s = loggedIn(dvrId);
		if (s == null) {
			return -1;
		}
		worker.execute(() -> MobileAPI.update(Intents.PROCESS_CHANNELS_STATUS, 0, 0, dvrId, 0, s.flag));
		return 0;
	}

	/** Every channel online (state 2) with all abilities (bits 0-12). */
	@Implementation
	protected ArrayList<RemoteChnStatusRptData> getChanneslStatus(int dvrId, int channelNum) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<RemoteChnStatusRptData> list = new ArrayList<RemoteChnStatusRptData>();
		for (int ch = 0; ch < s.dev.channels; ch++) {
			RemoteChnStatusRptData data = new RemoteChnStatusRptData();
			DevChnInfoData info = new DevChnInfoData();
			put(info, "abilities", 0x1FFF);
			put(info, "curChnState", 2);
			put(data, "chnInfo", info);
			list.add(data);
		}
		return list;
	}

	// ---- configuration: each device keeps what was set, and a get reads it back ----

	/** The device's stored value, made with its factory default the first time. */
	@SuppressWarnings("unchecked")
	private static synchronized <T> T stored(Device dev, String key, java.util.function.Supplier<T> factory) {
		Map<String, Object> values = config.computeIfAbsent(dev, d -> new HashMap<String, Object>());
		if (!values.containsKey(key)) {
			values.put(key, factory.get());
		}
		return (T) copy(values.get(key));
	}

	private static synchronized int store(Device dev, String key, Object value) {
		if (value == null) {
			return -1;
		}
		Map<String, Object> values = config.computeIfAbsent(dev, d -> new HashMap<String, Object>());
		values.put(key, copy(value));
		return 1;
	}

	private static <T> ArrayList<T> perChannel(int count, java.util.function.IntFunction<T> make) {
		ArrayList<T> list = new ArrayList<T>();
		for (int ch = 0; ch < count; ch++) {
			list.add(make.apply(ch));
		}
		return list;
	}

	@Implementation
	protected ConfInfoData getInfoParameter(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "info", () -> {
			ConfInfoData d = new ConfInfoData();
			put(d, "deviceName", utf8(dev.name));
			put(d, "deviceType", utf8(typeName(dev.type)));
			put(d, "hardwareVer", utf8("V1.0"));
			put(d, "softwareVer", utf8("V1.0"));
			put(d, "ieClientVer", utf8("V1.0"));
			put(d, "ipAddr", utf8(dev.address));
			put(d, "macAddress", utf8(dev.mac));
			put(d, "hddStatus", utf8("OK"));
			put(d, "p2pUID", utf8(dev.p2pId));
			put(d, "port", dev.port);
			put(d, "webPort", 80);
			return d;
		});
	}

	@Implementation
	protected int initInfoParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	@Implementation
	protected int initLiveParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	@Implementation
	protected ArrayList<ConfLiveData> getConfLiveDataList(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "live", () -> perChannel(dev.channels, ch -> {
			ConfLiveData d = new ConfLiveData();
			put(d, "channelName", utf8("CH" + (ch + 1)));
			put(d, "preview", 1);
			return d;
		}));
	}

	@Implementation
	protected ConfLiveOsdSetData getConfLiveOsdSetData(int dvrId) {
		Session s = loggedIn(dvrId);
		return s == null ? null : stored(s.dev, "osd", () -> {
			ConfLiveOsdSetData d = new ConfLiveOsdSetData();
			put(d, "previewTimeSet", 1);
			put(d, "recordTimeSet", 1);
			return d;
		});
	}

	@Implementation
	protected int setLiveParameter(int dvrId, ArrayList<ConfLiveData> list, ConfLiveOsdSetData osd) {
		Session s = loggedIn(dvrId);
		log("setLiveParameter " + dvrId);
		return s == null || list == null || osd == null ? -1 : Math.min(store(s.dev, "live", list), store(s.dev, "osd", osd));
	}

	@Implementation
	protected int initNVRLiveParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	@Implementation
	protected ArrayList<ConfNVRLiveData> getNVRConfLiveDataList(int dvrId, int channelNum) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "nvrlive", () -> perChannel(dev.channels, ch -> {
			ConfNVRLiveData d = new ConfNVRLiveData();
			put(d, "chnName", utf8("CH" + (ch + 1)));
			put(d, "showChnNameFlag", 1);
			put(d, "showDateTimeFlag", 1);
			return d;
		}));
	}

	@Implementation
	protected ConfLiveOsdSetData getNVRConfLiveOsdSetData(int dvrId) {
		return getConfLiveOsdSetData(dvrId);
	}

	@Implementation
	protected int setNVRLiveParameter(int dvrId, ArrayList<ConfNVRLiveData> list, ConfLiveOsdSetData osd) {
		Session s = loggedIn(dvrId);
		log("setNVRLiveParameter " + dvrId);
		return s == null || list == null || osd == null ? -1 : Math.min(store(s.dev, "nvrlive", list), store(s.dev, "osd", osd));
	}

	@Implementation
	protected int initSubStreamParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	/** Arguments as SCDevice passes them: channel count, then dvrId. */
	@Implementation
	protected ArrayList<ConfSubStreamData> getSubStreamParameter(int channelNum, int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "substream", () -> perChannel(dev.channels, ch -> {
			ConfSubStreamData d = new ConfSubStreamData();
			put(d, "subFps", 5);
			put(d, "subVideo", 1);
			return d;
		}));
	}

	@Implementation
	protected int setSubStreamParameter(int dvrId, ArrayList<ConfSubStreamData> list) {
		Session s = loggedIn(dvrId);
		log("setSubStreamParameter " + dvrId);
		return s == null ? -1 : store(s.dev, "substream", list);
	}

	/** Arguments as SCDevice passes them: stream type (0 main, 1 sub, 2 mobile), channel count, dvrId. */
	@Implementation
	protected int initStreamParameter(int streamType, int channelNum, int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return -1;
		}
		s.streamType = streamType;
		return 0;
	}

	/** The streams of the type that initStreamParameter chose. Arguments: channel count, dvrId. */
	@Implementation
	protected ArrayList<ConfStreamData> getStreamParameter(int channelNum, int dvrId) {
		final Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "stream" + s.streamType, () -> perChannel(dev.channels, ch -> {
			ConfStreamData d = new ConfStreamData();
			ArrayList<ConfRateRangeData> ranges = new ArrayList<ConfRateRangeData>();
			int[][] sizes = s.streamType == 0 ? new int[][] { { 1920, 1080 }, { 1280, 720 } } : new int[][] { { 704, 576 }, { 352, 288 } };
			for (int[] size : sizes) {
				ConfRateRangeData r = new ConfRateRangeData();
				put(r, "resolutionWidth", size[0]);
				put(r, "resolutionHight", size[1]);
				put(r, "frameRateMin", 1);
				put(r, "frameRateMax", 25);
				put(r, "bitrateRange", -1);
				ranges.add(r);
			}
			put(d, "rangeList", ranges);
			put(d, "num", ranges.size());
			put(d, "videoSwitch", 1);
			put(d, "fps", s.streamType == 0 ? 25 : 15);
			put(d, "iFrameInterval", 50);
			return d;
		}));
	}

	/** Arguments as SCDevice passes them: stream type, dvrId, list. */
	@Implementation
	protected int setStreamParameter(int streamType, int dvrId, ArrayList<ConfStreamData> list) {
		Session s = loggedIn(dvrId);
		log("setStreamParameter " + dvrId + " " + streamType);
		return s == null ? -1 : store(s.dev, "stream" + streamType, list);
	}

	@Implementation
	protected int initNetworkParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	@Implementation
	protected ConfNetworkData getNetworkParameter(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "network", () -> {
			ConfNetworkData d = new ConfNetworkData();
			put(d, "port", dev.port);
			put(d, "webPort", 80);
			put(d, "mobilePort", dev.port + 1000);
			put(d, "ipAddress", ipBytes(dev.address));
			put(d, "netMask", ipBytes("255.255.255.0"));
			put(d, "gateway", ipBytes(gateway(dev.address)));
			put(d, "dns1", ipBytes(gateway(dev.address)));
			put(d, "dns2", ipBytes("0.0.0.0"));
			return d;
		});
	}

	private static byte[] ipBytes(String ip) {
		String[] parts = ip.split("\\.");
		byte[] b = new byte[4];
		for (int i = 0; i < 4 && i < parts.length; i++) {
			b[i] = (byte) Integer.parseInt(parts[i]);
		}
		return b;
	}

	@Implementation
	protected int setNetworkParameter(int dvrId, ConfNetworkData data) {
		Session s = loggedIn(dvrId);
		log("setNetworkParameter " + dvrId);
		return s == null ? -1 : store(s.dev, "network", data);
	}

	@Implementation
	protected int initScheduleParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	/** Factory default: normal recording all day, every day, on every channel. */
	@Implementation
	protected ArrayList<ConfScheduleData> getScheduleParameter(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "schedule", () -> perChannel(dev.channels, ch -> {
			ConfScheduleData d = new ConfScheduleData();
			int[] allDay = new int[7];
			java.util.Arrays.fill(allDay, 0xFFFFFF);
			byte[][] halfHour = new byte[7][48];
			for (byte[] day : halfHour) {
				java.util.Arrays.fill(day, (byte) 1);
			}
			put(d, "normalHourList", allDay);
			put(d, "motionHourList", new int[7]);
			put(d, "alarmHourList", new int[7]);
			put(d, "halfHour", halfHour);
			return d;
		}));
	}

	@Implementation
	protected int setScheduleParameter(int dvrId, ArrayList<ConfScheduleData> list) {
		Session s = loggedIn(dvrId);
		log("setScheduleParameter " + dvrId);
		return s == null ? -1 : store(s.dev, "schedule", list);
	}

	@Implementation
	protected int initUserParameter(int dvrId) {
		return loggedIn(dvrId) == null ? -1 : 0;
	}

	/** Factory default: the data file's user with every right, and six empty user slots. */
	@Implementation
	protected ArrayList<ConfUserData> getUserParameter(int dvrId) {
		Session s = loggedIn(dvrId);
		if (s == null) {
			return null;
		}
		final Device dev = s.dev;
		return stored(dev, "users", () -> perChannel(7, i -> {
			ConfUserData d = new ConfUserData();
			UserRightParam rights = new UserRightParam();
			if (i == 0) {
				getUserRight(dvrId, rights);
				put(d, "userName", utf8(dev.user));
				put(d, "password", utf8(dev.password));
				put(d, "haveUser", 1);
			} else {
				put(d, "userName", new byte[0]);
				put(d, "password", new byte[0]);
			}
			put(d, "userRights", rights);
			return d;
		}));
	}

	/** A new password for the data file's user is the one its next login needs. */
	@Implementation
	protected int setUserParameter(int dvrId, ArrayList<ConfUserData> list) {
		Session s = loggedIn(dvrId);
		log("setUserParameter " + dvrId);
		if (s == null || list == null) {
			return -1;
		}
		for (ConfUserData user : list) {
			if (new String(user.getUserName(), java.nio.charset.StandardCharsets.UTF_8).trim().equals(s.dev.user)
					&& user.getPassword() != null) {
				s.dev.password = new String(user.getPassword(), java.nio.charset.StandardCharsets.UTF_8).trim();
			}
		}
		return store(s.dev, "users", list);
	}

	// ---- fields by name, as the native code sets them ----

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(type.getName() + " has no field " + name);
	}

	static void put(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A deep copy, so that the app's edits reach the device only through a set call. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object copy(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value.getClass().isArray()) {
			int n = Array.getLength(value);
			Object out = Array.newInstance(value.getClass().getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(out, i, copy(Array.get(value, i)));
			}
			return out;
		}
		if (value instanceof List) {
			ArrayList out = new ArrayList();
			for (Object o : (List) value) {
				out.add(copy(o));
			}
			return out;
		}
		try {
			java.lang.reflect.Constructor<?> ctor = value.getClass().getDeclaredConstructor();
			ctor.setAccessible(true);
			Object out = ctor.newInstance();
			for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					f.set(out, copy(f.get(value)));
				}
			}
			return out;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("can't copy " + value.getClass(), e);
		}
	}
}
