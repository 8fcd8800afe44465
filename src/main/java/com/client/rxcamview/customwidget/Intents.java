/*
 * Gathers the action strings and the integer message, request, mode and status codes that the
 * program's components share, all as public static final constants, plus three mutable static
 * flags. The String and int constants are compile-time constants, so Java copies their values into
 * each class that reads them; after changing one, every class that uses it must be recompiled or
 * it keeps the old value. Integer values are unique only within some groups: several groups
 * restart at 0 or 1, and some values repeat across groups, so a bare number does not say which
 * constant it came from. The class has no methods, and nothing in it changes the three flags.
 */
package com.client.rxcamview.customwidget;

/**
 * Every member is static, so an instance of this class carries no state of its own.
 */
public class Intents {
	/**
	 * Intent actions are matched by exact string, so a sender and its IntentFilter must use the
	 * very same constant; a one-character change to any of these breaks delivery without any
	 * compile error.
	 */
	public static final String REFRESH_DEVVIEW_MSG = "com.raysharp.intent.action.REFRESH_DEV_MSG";
	public static final String ACTION_REFRESH_ALARM_MSG = "com.raysharp.intent.action.REFRESH_ALARM_MSG";
	public static final String REFRESH_SELCHANNELVIEW_MSG = "com.raysharp.intent.action.REFRESH_SELCHANNELVIEW_MSG";

	/**
	 * Its prefix matches ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW, not the prefix of the other action
	 * strings, so a filter built on that other prefix will not match it.
	 */
	public static final String DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO = "com.client.rxcamviewhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO";

	public static final String ACTION_ENABLE_DEVICE_PUSH = "com.raysharp.intent.action.ENABLE_DEVICE_PUSH";
	public static final String ACTION_DISABLE_DEVICE_PUSH = "com.raysharp.intent.action.DISABLE_DEVICE_PUSH";
	/**
	 * The string ends in REGISTER_GCM, without the ONBOOT part of the constant's name, so
	 * searching the code for the name's words will not find the string.
	 */
	public static final String ACTION_REGISTER_GCM_ONBOOT = "com.raysharp.intent.action.REGISTER_GCM";

	/**
	 * This value is the platform's standard C2DM/GCM receive action, not one defined by the app,
	 * so a filter on it receives that push service's messages; the BD and XG strings are
	 * app-defined.
	 */
	public static final String ACTION_PROGRESS_TK_MSG = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * The TK, BD and XG letters in these three actions match PUSH_TYPE_TK, PUSH_TYPE_BD and
	 * PUSH_TYPE_XG, which are 0, 1 and 2.
	 */
	public static final String ACTION_PROGRESS_BD_MSG = "com.raysharp.intent.action.bd.RECEIVE";
	public static final String ACTION_PROGRESS_LT_MSG = "com.raysharp.intent.action.PROGRESS_LT_MSG";
	public static final String ACTION_PROGRESS_PLAY_ALARM_VIDEO = "com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO";
	public static final String ACTION_PROGRESS_XG_MSG = "com.raysharp.intent.action.xg.RECEIVE";
	/**
	 * This value is Android's system broadcast for network connectivity changes, so the system
	 * sends it, not the app.
	 */
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	public static final String ACTION_SHOW_ALARM_DIALOG = "com.raysharp.intent.action.SHOW_ALARM_DIALOG";
	/**
	 * This differs from ACTION_PROGRESS_PLAY_ALARM_VIDEO only by the PROGRESS part, and the two
	 * are separate actions: a receiver registered for one does not get the other.
	 */
	public static final String ACTION_PLAY_ALARM_VIDEO = "com.raysharp.intent.action.PLAY_ALARM_VIDEO";

	public static final String ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW = "com.client.rxcamviewhd.LOGIN_DATA_CHANGE";

	/**
	 * Bind and unbind each have four stage actions with the same START, SUCCESSFUL, FAIL and END
	 * suffixes, eight distinct strings in all, so the action alone tells both the operation and
	 * the stage.
	 */
	public static final String ACTION_PUSH_DEVICE_BIND_START = "com.raysharp.intent.action.DEVICE_BIND_START";
	public static final String ACTION_PUSH_DEVICE_BIND_SUCCESSFUL = "com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL";
	public static final String ACTION_PUSH_DEVICE_BIND_FAIL = "com.raysharp.intent.action.DEVICE_BIND_FAIL";
	public static final String ACTION_PUSH_DEVICE_BIND_END = "com.raysharp.intent.action.DEVICE_BIND_END";
	public static final String ACTION_PUSH_DEVICE_UNBIND_START = "com.raysharp.intent.action.DEVICE_UNBIND_START";
	public static final String ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL = "com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL";
	public static final String ACTION_PUSH_DEVICE_UNBIND_FAIL = "com.raysharp.intent.action.DEVICE_UNBIND_FAIL";
	public static final String ACTION_PUSH_DEVICE_UNBIND_END = "com.raysharp.intent.action.DEVICE_UNBIND_END";

	/**
	 * Hex and decimal forms compare equal, so 0x000000b4 is 180; the other codes in this group,
	 * 0xde to 0xe4, are 222 to 228, listed out of numeric order, and they stay clear of the 201 to
	 * 220 time bar run.
	 */
	public static final int ACTION_ADDDEVICE_MANUAL = 0x000000b4;
	public static final int ACTION_CLICK_CHILD_ITEM = 0x000000de;
	public static final int ACTION_CLICK_GROUP_ITEM = 0x000000e1;
	public static final int ACTION_OVER_SEL_CHANNEL = 0x000000e0;
	public static final int ACTION_CHANGE_INFORMATION_BAR_STATUS = 0x000000e2;
	public static final int ACTION_DELAY_SEARCH_TIME = 0x000000df;
	public static final int ACTION_STOP_SHANYUN_RELAYMODE_VIDEO = 0x000000e3;
	public static final int ACTION_PLAYBACK_VIDEO_NO_SUBSTREAMTYPE = 0x000000e4;

	/**
	 * Zero here is the same value as PROCESS_LOGIN_RESULT, NET_MSG_CONNECT_START, LIVE_MODE, ON
	 * and the other zero-based constants.
	 */
	public static final int ACTION_DELETE_FILES = 0x0;

	/* Playback time bar messages */
	public static final int ACTION_INIT_DEFAULT_TIME_BAR = 0x000000c9;
	/**
	 * With ACTION_INIT_DEFAULT_TIME_BAR (0xc9, 201), these codes cover 201 to 220 (0xdc) without
	 * gaps, each value once, so a new time bar code must fall outside that range.
	 */
	public static final int ACTION_REFRESH_TIME_BAR_INFO = 0x000000ca;
	public static final int ACTION_RESET_DEFAULT_TIME_BAR = 0x000000cc;
	public static final int ACTION_PLAY_IN_PROGRESS = 0x000000cb;
	public static final int ACTION_REFRESH_TIME_BAR = 0x000000cd;
	public static final int ACTION_COLOSE_WAIT_DIALOG = 0x000000ce;
	public static final int ACTION_SEARCH_CHANNEL_DAY = 0x000000cf;
	public static final int ACTION_SEARCH_DAY_DONE = 0x000000d0;
	public static final int ACTION_REFRESH_PLAYBACKTIME_BARS = 0x000000d1;
	public static final int ACTION_RESET_PROGRESSDRAG = 0x000000d2;
	public static final int ACTION_REFRESH_TIME_BAR_BY_TIME = 0x000000d3;
	public static final int ACTION_SWAP_DATEINFO = 0x000000d4;
	public static final int ACTION_TIME_BAR_STOP_SCROLL = 0x000000d5;
	public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST = 0x000000d6;
	public static final int ACTION_INVALIDATE_TIME_BAR_BY_POS = 0x000000d7;
	public static final int ACTION_SET_PLAYBACK_SEL_VIEW = 0x000000d8;
	public static final int ACTION_SEARCH_DEVICE_DAYS_IN_MONTH = 0x000000d9;
	public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_DONE = 0x000000da;
	public static final int ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE = 0x000000db;
	public static final int ACTION_SEARCH_DAYS = 0x000000dc;

	/* Local video playback messages */
	public static final int ACTION_LOCAL_PLAY_SUCCESS = 0x00000191;
	/**
	 * With ACTION_LOCAL_PLAY_SUCCESS (0x191), these five codes are 401 to 405.
	 */
	public static final int ACTION_LOCAL_PLAY_FAIL = 0x00000192;
	public static final int ACTION_LOCAL_PLAY_REFRESH_SEEKBAR = 0x00000193;
	public static final int ACTION_LOCAL_PLAY_END = 0x00000194;
	public static final int ACTION_TIMEBAR_TOUCHEVENT = 0x00000195;

	/**
	 * 0x8f is 143, inside the 132 to 172 run of live-view codes below; 0x45f is 1119, inside the
	 * 1101 to 1120 run of configuration and account results.
	 */
	public static final int ACTION_DELETE_DEVICE = 0x0000008f;
	public static final int ACTION_RETURN_MODIFY_RES = 0x0000045f;

	/**
	 * 0x66 is 102 and 0x65 is 101, just after GOTO_NEXTVIEW (0x64, 100); from 0x69 to 0x83 (105 to
	 * 131), every value is taken by a constant in this block, the PTZ codes or the
	 * channel-navigation codes.
	 */
	public static final int ACTION_PLAY_VIDEOS_BY_DEVICE_MANAGER = 0x00000066;
	public static final int ACTION_SELECTED_SHOWVIEWS_MODE = 0x00000065;
	public static final int ACTION_USER_NO_RIGHT = 0x0000006a;
	public static final int ACTION_USE_CHANNEL_NO_RIGHT = 0x0000006b;
	public static final int ACTION_STOP_RELAY_VIDEO = 0x0000006c;
	public static final int ACTION_REFRESH_VIDEO_VIEW = 0x0000006d;
	public static final int ACTION_HIDE_VIDEO_VIEW = 0x00000069;

	/**
	 * These run 0 to 6 with 3 skipped, so a bare 2 also equals CONF_MOBILE_STREAM, PUSH_TYPE_XG
	 * and NET_MSG_CONNECT_FAIL.
	 */
	public static final int PROCESS_LOGIN_RESULT = 0x00000000;
	public static final int PROCESS_LIVE_RESULT = 0x00000001;
	public static final int PROCESS_PLAYBACK_RESULT = 0x00000002;
	public static final int PROCESS_CHANNELS_STATUS = 0x00000004;
	public static final int PROCESS_WIFI_LOGIN = 0x00000005;
	public static final int PROCESS_ONLINE_DEVICE = 0x00000006;

	/**
	 * 0x75 to 0x83 are 117 to 131; ACTION_NO_SDCARD_TOAST (0x83) is listed before
	 * ACTION_SNAPSHOT_TOAST (0x82), so file order is not value order.
	 */
	public static final int ACTION_PLAY_PREVIOUS_CHANNEL = 0x00000075;
	public static final int ACTION_PLAY_NEXT_CHANNEL = 0x00000076;
	public static final int ACTION_RESET_ALL_VIDEO_WINDOWS_FULLSCREEN = 0x00000077;
	public static final int ACTION_RESET_ALL_VIDEO_WINDOWS_NORMALSCREEN = 0x00000078;
	public static final int ACTION_PLAY_PREVIOUS_PAGE = 0x00000079;
	public static final int ACTION_PLAY_NEXT_PAGE = 0x0000007a;
	public static final int ACTION_RESET_HIDE_MENU_TIME = 0x0000007c;
	public static final int ACTION_RESTORE_DATA = 0x0000007b;
	public static final int ACTION_STOPALL_PLAY_VIDEOS = 0x0000007d;
	public static final int ACTION_SET_ALL_VIEWS_FULLSCREEN = 0x0000007e;
	public static final int ACTION_REFRESH_CHANNEL_MSG = 0x0000007f;
	public static final int ACTION_LIVE_PLAY_FAIL = 0x00000080;
	public static final int ACTION_LIVE_RELAY_PLAY = 0x00000081;
	public static final int ACTION_NO_SDCARD_TOAST = 0x00000083;
	public static final int ACTION_SNAPSHOT_TOAST = 0x00000082;
	public static final int ACTION_REFRESH_ONLINEDEVICE_TITLE_ICON = 0x000000b6;

	/**
	 * From 0x84 to 0xac (132 to 172), each value is taken by one constant in this file,
	 * ACTION_DELETE_DEVICE and the Wi-Fi search codes included, so DEL_FAVORITE lands at 0x95
	 * (149), apart from ADD's 0x84.
	 */
	public static final int ACTION_REFRESH_DEV_LIST_ADD_FAVORITE = 0x00000084;
	public static final int ACTION_REFRESH_DEV_LIST_DEL_FAVORITE = 0x00000095;
	public static final int ACTION_STOP_RELAY_VIDEO_TOAST = 0x00000085;
	public static final int ACTION_STOP_ALL_VIDEOS = 0x00000086;
	public static final int ACTION_STOP_SEL_VIDEO = 0x00000087;
	public static final int ACTION_UPDATE_PASSWD_SUCCESSFUL = 0x00000088;
	public static final int ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE = 0x00000089;
	public static final int ACTION_EXIT_APP = 0x0000008a;
	public static final int ACTION_SET_TOOL_BAR_STATE = 0x0000008e;
	public static final int ACTION_STOP_PLAY_VIDEO_SCROLL_VIEW = 0x00000096;
	public static final int ACTION_RECORD_DONE = 0x000000a9;
	public static final int ACTION_NOT_SUPPORT_IDS_STREAM = 0x000000a6;

	public static final int ACTION_SET_LIVEPAGE_SCROLL = 0x000000a8;
	public static final int ACTION_SET_FAVORITE_BTN_IMAGE = 0x000000a7;
	public static final int ACTION_SET_SOUND = 0x00000090;
	public static final int ACTION_LIVE_CHANGE_PLAYMODEBTN = 0x000000a2;
	public static final int ACTION_SET_SOUND_DUALTALK_BTN_IMAGE = 0x000000a3;
	public static final int ACTION_NOT_SUPPORT_DUALTALK = 0x000000a4;
	public static final int ACTION_DUALTALK_FAIL_CONNECT = 0x000000a5;
	public static final int ACTION_RESTORE_PLAY = 0x00000094;
	public static final int ACTION_REFRESH_PLAY_FAIL = 0x00000093;
	public static final int ACTION_REFRESH_STOP_STOPALL_BTN = 0x00000091;
	public static final int ACTION_REFRESH_STOPALL_BTN = 0x00000092;

	public static final int ACTION_PROGRESS_SEL_DEVS = 0x0000009a;
	public static final int ACTION_GOBACK_VIEW = 0x0000009b;
	public static final int ACTION_PROGRESS_RESULT = 0x0000009c;
	public static final int ACTION_SNAPSHOT_PICTURE = 0x00000099;
	public static final int ACTION_SHOW_STREAM_DIALOG = 0x0000009f;
	public static final int ACTION_VIEWPAGE_NOT_SCROLL = 0x000000a1;
	public static final int ACTION_VIEWPAGE_SCROLL = 0x000000a0;
	public static final int ACTION_SHOW_MODE_DIALOG = 0x0000009e;
	public static final int ACTION_REFRESH_VIDEOVIEW_CHANGE_MENU = 0x00000098;
	public static final int ACTION_USE_VIDEO_ACTIVE_SINGLE_CHANNEL = 0x00000097;
	public static final int ACTION_REFRESH_PAGE_INFO_VIEW = 0x0000009d;
	public static final int ACTION_SHOW_ALL_STREAM_DIALOG = 0x000000af;

	/**
	 * 0xaa to 0xac are 170 to 172, which close the 132 to 172 run; 0xae and 0xaf come after the
	 * unused 0xad.
	 */
	public static final int ADD_WIFI_DEVICE_SUCCESS = 0x000000aa;
	public static final int SEARCH_WIFI_DEVICE_DELAY = 0x000000ab;
	public static final int SEARCH_WIFI_DEVICE_FAIL = 0x000000ac;
	public static final int ACTION_SELECT_PAGE_MODE = 0x0000008d;
	public static final int ACTION_SELECT_PLAY_VIDEO_TYPE = 0x0000008c;
	public static final int ACTION_SELECT_ALL_PLAY_VIDEO_TYPE = 0x000000ae;

	public static final int ACTION_SET_RECORD_BTN_IMAGE = 0x0000008b;

	public static final int GOTO_NEXTVIEW = 0x00000064;

	/**
	 * The stream selectors count from 0, the same values as ABILITY_TYPE_MAINSTREAM and
	 * ABILITY_TYPE_SUBSTREAM.
	 */
	public static final int CONF_MAIN_STREAM = 0;
	public static final int CONF_SUB_STREAM = 1;
	public static final int CONF_MOBILE_STREAM = 2;

	/**
	 * 10001 and 10002 equal SCAN_IP_REQ and SCAN_DEVICE_ID_REQ, so a value alone cannot tell a
	 * copy from a scan; TYPE_OF_COPY_CHANNEL and TYPE_OF_COPY_WEEK give the same pair as 0 and 1.
	 */
	public static final int COPY_CHANNELS = 10001;
	public static final int COPY_WEEK = 10002;

	/* Scan request codes */
	public static final int SCAN_IP_REQ = 10001;
	/**
	 * The scan request codes run 10001 to 10003, and the codes below go on from 10004 to 10008,
	 * with 10007 listed after 10008.
	 */
	public static final int SCAN_DEVICE_ID_REQ = 10002;
	public static final int SCAN_PUSH_ID_REQ = 10003;

	public static final int REFRASH_BUTTON_BACKGROUND = 10004;
	public static final int ACTION_REG_USER_SHOWTOAST = 10005;
	public static final int ROTATION_SCREEN = 10006;
	public static final int ACTION_SHOW_PLAYTYPE_WINDOW = 10008;
	public static final int REFRASH_MENU_BACKGROUND = 10007;

	/**
	 * DEVICE_ADD (300) sits just below the 301 to 304 password results, and
	 * UPDATE_PASSWORD_LOGINED (600) just below the 601 add-device results, so the hundreds digit
	 * does not mark a single group.
	 */
	public static final int DEVICE_ADD = 300;
	public static final int UPDATE_PASSWORD = 200;
	public static final int UPDATE_PASSWORD_LOGINED = 600;
	public static final int ACTION_UPDATE_PASSWD_SUCCESS = 301;
	public static final int ACTION_UPDATE_PASSWD_FAIL = 302;
	public static final int ACTION_PROCESS_UPDATE_PASSWD = 303;
	public static final int ACTION_DISMISS_UPDATE_PASSWD_DIALOG = 304;

	/**
	 * LIVE_MODE (0) is not one of the split modes; those start at LIVE_MODE_1, which is 1.
	 */
	public static final int LIVE_MODE = 0;
	public static final int PLAYBACK_MODE = 1;

	/**
	 * These share 0 and 1 with LIVE_MODE and PLAYBACK_MODE.
	 */
	public static final int PICTURE = 0;
	public static final int LOCALVIDEO = 1;

	/**
	 * 700 to 702 form one run; RECORDLIST_VIEW_REFRESH stands alone at 800.
	 */
	public static final int SNAPSHOT_GRID_VIEW_REFRESH = 700;
	public static final int SNAPSHOT_PLAY_NEXT_IMAGE = 701;
	public static final int HELP_PAGE_LOAD_FINISH = 702;

	public static final int RECORDLIST_VIEW_REFRESH = 800;

	/**
	 * EXIT_APP (1000) is a different value from ACTION_EXIT_APP (0x8a, 138), so a handler that
	 * checks one does not catch the other.
	 */
	public static final int EXIT_APP = 1000;
	public static final int GOBACK_PROGRESS = 1001;
	public static final int GOBACK_TO_MAINMENU = 2002;

	/**
	 * 0x385 and 0x386 are 901 and 902, and 0x388 to 0x38a are 904 to 906; 903 has no constant
	 * here.
	 */
	public static final int CHECK_UPDATE_VERSION = 0x385;
	public static final int CONNECT_UPDATE_SERVER_FAIL = 0x386;
	public static final int ALARM_PROMPTDIALOG_OK = 0x0000038a;

	public static final int SHOW_ABOUT_VIEW = 0x388;
	public static final int PLAY_ALARM_DATA = 0x00000389;

	/* Device configuration layouts */
	public static final int SHOW_CONF_DEV_LAYOUT = 0x0000038c;
	/**
	 * From 0x38b to 0x39c (907 to 924), each value belongs to one layout constant, but file order
	 * only loosely follows value: for example, the main-stream layout is 0x392 and the sub-stream
	 * layout 0x391.
	 */
	public static final int SHOW_CONF_SEL_DEV_LAYOUT = 0x0000038b;
	public static final int SHOW_CONF_INFO_LAYOUT = 0x0000038d;
	public static final int SHOW_CONF_LIVE_LAYOUT = 0x0000038e;
	public static final int SHOW_CONF_MAINSTREAM_LAYOUT = 0x00000392;
	public static final int SHOW_CONF_SUBSTREAM_LAYOUT = 0x00000391;
	public static final int SHOW_CONF_SCHEDULE_LAYOUT = 0x00000393;
	public static final int SHOW_CONF_NETWORK_LAYOUT = 0x00000394;
	public static final int SHOW_CONF_USER_LAYOUT = 0x00000395;
	public static final int SHOW_CONF_USER_EDIT_LAYOUT = 0x00000396;
	public static final int SHOW_CONF_NVRLIVE_LAYOUT = 0x00000397;
	public static final int SHOW_CONF_NVRSTREAM_LAYOUT = 0x00000398;
	public static final int SHOW_CONF_NVRSUBSTREAM_LAYOUT = 0x0000039a;
	public static final int SHOW_CONF_IPCSTREAM_LAYOUT = 0x00000399;
	public static final int SHOW_CONF_IPCSUBSTREAM_LAYOUT = 0x0000039b;
	public static final int SHOW_CONF_HALFHOUR_SCHEDULE_LAYOUT = 0x0000039c;
	public static final int SHOW_CONF_COPY_LAYOUT = 0x0000038f;
	public static final int SHOW_CONF_COPY_LAYOUT_RESULT = 0x00000390;

	/* Live view split modes */
	public static final int LIVE_MODE_1 = 1;
	/**
	 * Each value equals the number in its name: eleven modes from 1 to 108.
	 */
	public static final int LIVE_MODE_4 = 4;
	public static final int LIVE_MODE_6 = 6;
	public static final int LIVE_MODE_8 = 8;
	public static final int LIVE_MODE_9 = 9;
	public static final int LIVE_MODE_16 = 16;
	public static final int LIVE_MODE_32 = 32;
	public static final int LIVE_MODE_36 = 36;
	public static final int LIVE_MODE_72 = 72;
	public static final int LIVE_MODE_80 = 80;
	public static final int LIVE_MODE_108 = 108;

	/**
	 * ON is 0 and OFF is 1, the reverse of reading 1 as true, so a test for on must compare
	 * against ON instead of treating non-zero as on.
	 */
	public static final int ON = 0;
	public static final int OFF = 1;

	public static final int TYPE_OF_COPY_CHANNEL = 0;
	public static final int TYPE_OF_COPY_WEEK = 1;

	/* Add device results */
	public static final int ADD_DEV_CON_SUCCESSFUL = 601;
	/**
	 * The add-device results cover 601 to 613, leaving out only 608; DEV_LOGIN_AGAIN (609) and
	 * SAVE_DEVICE_ACTION (610) sit in the same run.
	 */
	public static final int ADD_DEV_CON_FAIL = 602;
	public static final int ADD_DEV_DUPLICATE_NAME = 603;
	public static final int ADD_DEV_LOGIN_SUCCESSFUL = 604;
	public static final int ADD_DEV_LOGIN_NORIGHT = 605;
	public static final int ADD_DEV_DISMISS_WAITDIALOG = 606;
	public static final int ADD_DEV_SHOW_WAITDIALOG = 607;
	public static final int SAVE_DEVICE_ACTION = 610;
	public static final int ADD_DEV_NO_PRODUCT_NAME = 611;
	public static final int ADD_DEV_DUPLICATE_ID = 612;
	public static final int ADD_DEV_DUPLICATE_IP = 613;
	public static final int DEV_LOGIN_AGAIN = 609;

	/**
	 * The scale modes are 0 to 3 and the play types below are 0 to 2, both zero-based and
	 * gap-free.
	 */
	public static final int LIVE_VIDEOSCALE_STRETCH = 0;
	public static final int LIVE_VIDEOSCALE_ORIGIN = 1;
	public static final int LIVE_VIDEOSCALE_FOUR_THREE = 2;
	public static final int LIVE_VIDEOSCALE_SIXTEEN_NINE = 3;

	public static final int LIVE_PLAY_TYPE_CLEAR = 0;
	public static final int LIVE_PLAY_TYPE_BALANCE = 1;
	public static final int LIVE_PLAY_TYPE_FLUENT = 2;

	/**
	 * 2000 is close to GOBACK_TO_MAINMENU (2002) but distinct from it.
	 */
	public static final int DESTROY_INIT = 2000;

	/* Device types */
	public static final int DEV_TYPE_DVR = 0;
	/**
	 * The device types skip 5, so DEV_TYPE_MDVR is 6; an array indexed by device type needs seven
	 * slots, not six.
	 */
	public static final int DEV_TYPE_NVR = 1;
	public static final int DEV_TYPE_IPC1 = 2;
	public static final int DEV_TYPE_IPC2 = 3;
	public static final int DEV_TYPE_IPC3 = 4;
	public static final int DEV_TYPE_MDVR = 6;

	/* Push service types */
	public static final int PUSH_TYPE_TK = 0;
	public static final int PUSH_TYPE_BD = 1;
	public static final int PUSH_TYPE_XG = 2;

	public static final int BYTES_SIZE = 32;

	/**
	 * The PTZ operations start at 1, so 0 is none of them; the PTZ actions below are 0x6e to 0x74,
	 * 110 to 116.
	 */
	public static final int PTZ_SET = 1;
	public static final int PTZ_CALL = 2;
	public static final int PTZ_DEL = 3;
	public static final int ACTION_PTZ_TOOL_SHOW = 0x0000006e;
	public static final int ACTION_PTZ_TOOL_HIDE = 0x0000006f;
	public static final int ACTION_PTZ_ARROW_UP = 0x00000070;
	public static final int ACTION_PTZ_ARROW_DOWN = 0x00000071;
	public static final int ACTION_PTZ_ARROW_LEFT = 0x00000072;
	public static final int ACTION_PTZ_ARROW_RIGHT = 0x00000073;
	public static final int ACTION_PTZ_STOP = 0x00000074;

	// Native library initialization state
	public static boolean isStartInit = false;
	/**
	 * These and isStartInit start false and are not final, so they are neither inlined nor fixed:
	 * one copy is shared by every class in the process, and nothing in this class sets them.
	 */
	public static boolean isInitLib = false;
	public static boolean isDeInitLib = false;

	/**
	 * 0xb0 to 0xb8 (176 to 184) are all taken, counting ACTION_ADDDEVICE_MANUAL (0xb4) and
	 * ACTION_REFRESH_ONLINEDEVICE_TITLE_ICON (0xb6).
	 */
	public static final int ACTION_REFRESH_TITLE_ICON = 0x000000b0;
	public static final int ACTION_REFRESH_ADDQRLIST_TITLE_ICON = 0x000000b1;
	public static final int ACTION_REFRESH_TABVIEW = 0x000000b2;
	public static final int ACTION_REFRESH_TABSCANVIEW = 0x000000b3;
	public static final int REFRESH_ONLINE_DEVICE_LIST = 0x000000b5;
	public static final int SHOW_ONLINE_DEVICE_DETAILS = 0x000000b7;
	public static final int ACTION_REFRESH_TABWIFIVIEW = 0x000000b8;
	/**
	 * 0x455 is 1109, inside the 1101 to 1120 run of configuration and account codes.
	 */
	public static final int ACTION_SHOW_MSG_CONF_MAINSTREAM = 0x00000455;

	/**
	 * The ability types use each index from 0 to 12 exactly once, though they are not listed in
	 * that order, so ABILITY_SIZE, which is 13, is their count and one more than the largest
	 * index; adding a type means raising it.
	 */
	public static final int ABILITY_SIZE = 13;
	public static final int ABILITY_TYPE_MAINSTREAM = 0;
	public static final int ABILITY_TYPE_SUBSTREAM = 1;
	public static final int ABILITY_TYPE_SNAPSTREAM = 2;
	public static final int ABILITY_TYPE_OSD = 3;
	public static final int ABILITY_TYPE_COLOR = 4;
	public static final int ABILITY_TYPE_COVER = 6;
	public static final int ABILITY_TYPE_MOTIONAREA = 8;
	public static final int ABILITY_TYPE_MOTIONSET = 7;
	public static final int ABILITY_TYPE_IO = 9;
	public static final int ABILITY_TYPE_PTZ = 10;
	public static final int ABILITY_TYPE_IMAGE = 11;
	public static final int ABILITY_TYPE_TIIPC = 12;
	public static final int ABILITY_TYPE_TIME = 5;

	/* User right indexes */
	public static final int USER_RIGHT_SEQ_CONTROL_INDEX = 25;
	/**
	 * These right indexes cover 24 to 31 without gaps, eight positions listed out of order.
	 */
	public static final int USER_RIGHT_REMOTE_LOGIN_INDEX = 29;
	public static final int USER_RIGHT_CRUISE_MANAGE_INDEX = 26;
	public static final int USER_RIGHT_MANUAL_RECORD_INDEX = 24;
	public static final int USER_RIGHT_LOG_SEARCH_INDEX = 27;
	public static final int USER_RIGHT_MAINTAIN_INDEX = 28;
	public static final int USER_RIGHT_DISK_MANAGE_INDEX = 30;
	public static final int USER_RIGHT_PARAMETER_INDEX = 31;

	/**
	 * 0x459 to 0x460 are 1113 to 1120, and ACTION_RETURN_MODIFY_RES (0x45f, 1119) fills the slot
	 * between ADDDEV and DELETE.
	 */
	public static final int ACTION_RETURN_REGISTER_RES = 0x00000459;
	public static final int ACTION_RETURN_LOGIN_RES = 0x0000045a;
	public static final int ACTION_RETURN_FINDEMAIL_RES = 0x0000045b;
	public static final int ACTION_RETURN_RESETPASSWORD_RES = 0x0000045c;
	public static final int ACTION_RETURN_QUERYDEV_RES = 0x0000045d;
	public static final int ACTION_RETURN_ADDDEV_RES = 0x0000045e;
	public static final int ACTION_RETURN_DELETE_RES = 0x00000460;

	/* Device configuration data */
	public static final int ACTION_SAVE_CONF_DATA = 0x00000457;
	/**
	 * 0x44d to 0x458 are 1101 to 1112, and the set-network code (0x452) directly follows the
	 * get-network code (0x451).
	 */
	public static final int ACTION_GET_CONF_INFO_DATA = 0x0000044d;
	public static final int ACTION_GET_CONF_LIVE_DATA = 0x0000044e;
	public static final int ACTION_GET_CONF_MAINSTREAM_DATA = 0x0000044f;
	public static final int ACTION_GET_CONF_SUBSTREAM_DATA = 0x00000450;
	public static final int ACTION_SET_CONF_NETWORK_DATA = 0x00000452;
	public static final int ACTION_GET_CONF_NETWORK_DATA = 0x00000451;
	public static final int ACTION_GET_CONF_SCHEDULE_DATA = 0x00000453;
	public static final int ACTION_GET_CONF_USER_DATA = 0x00000454;
	public static final int ACTION_GET_CONF_USER_EDIT_DATA = 0x00000458;
	public static final int ACTION_GET_CHANNELS_STATUS = 0x00000456;

	/**
	 * 500 to 502 are all used, with 502 listed before 501.
	 */
	public static final int ACTION_CLOSE_SETTING_LAYOUT = 500;
	public static final int ACTION_OPERATION_BTN = 502;
	public static final int ACTION_SNAPSHOT_ALL_FINISH = 501;

	/*
	 * Connection, login and live preview status codes
	 */
	public static final int NET_MSG_CONNECT_START = 0;
	/**
	 * The connection, login and preview codes run 0 to 21 without gaps; NET_MSG_LOGIN_NO_RIGHT
	 * (10) is listed after 11 and 12.
	 */
	public static final int NET_MSG_CONNECT_SUCCESS = 1;
	public static final int NET_MSG_CONNECT_FAIL = 2;
	public static final int NET_MSG_CONNECT_CLOSED = 3;
	public static final int NET_MSG_LOGIN_REQUEST = 4;
	public static final int NET_MSG_LOGIN_SUCCESS = 5;
	public static final int NET_MSG_LOGIN_USER_LOGINED = 6;
	public static final int NET_MSG_LOGIN_NO_USER_NAME = 7;
	public static final int NET_MSG_LOGIN_PASSWORD_ERROR = 8;
	public static final int NET_MSG_LOGIN_FAIL = 9;
	public static final int NET_MSG_IP_FILTER = 11;
	public static final int NET_MSG_OVER_MAX_USER = 12;
	public static final int NET_MSG_LOGIN_NO_RIGHT = 10;
	public static final int NET_MSG_PREVIEW_WAIT_LOGIN = 13;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM = 14;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS = 15;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM_FAIL = 16;
	public static final int NET_MSG_PREVIEW_STREAM_CLOSED = 17;
	public static final int NET_MSG_PREVIEW_DEV_OFF_LIVE = 18;
	public static final int NET_MSG_PREVIEW_DEV_ON_LIVE = 19;
	public static final int NET_MSG_PREVIEW_CLOSE_VIDEO = 20;
	public static final int NET_MSG_PREVIEW_MAX_PREV_NUM_ERR = 21;
	/*
	 * Record playback status codes
	 */
	public static final int NET_MSG_RECORD_PLAY_CLOSED = 22;
	/**
	 * Record playback continues the same sequence at 22 to 28, so the status codes 0 to 28 form
	 * one range with no repeats, and a value of 22 or more is a playback status.
	 */
	public static final int NET_MSG_RECORD_PLAY_NO_DATA = 23;
	public static final int NET_MSG_RECORD_PLAY_WAIT_LOGIN = 24;
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM = 25;
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS = 26;
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL = 27;
	public static final int NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK = 28;

}
