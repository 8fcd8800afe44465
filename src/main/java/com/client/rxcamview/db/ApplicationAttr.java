/*
 * Holds the app's build-time switches and shared settings as static members: boolean feature
 * flags, password rules, default login values, P2P type codes and prefix strings, and the storage
 * directories. Most members are final constants. The directory strings, the NEON switch and
 * library name, and the P2P port are mutable statics. The directory fields start out null and are
 * filled only through their setters, which prefix a caller-given name with the external-storage or
 * data-directory root. Those setters must therefore run before any getter is used, and before
 * DBOpenHelper reads the database directory.
 */
package com.client.rxcamview.db;

import android.os.Environment;

/**
 * 存储应用相关的属性类
 *
 */
public class ApplicationAttr {

    /**
     * Unlike the final flags below, these two are plain mutable statics that any code can reassign
     * at run time.
     */
    public static boolean CPU_ENABLED_NEON = true;
    public static String DisabledNeonLibraryPath = "ffmpeg";

    // 是否需要使用受限权限
    public static final boolean AUTHORITY_LIMITE = true;

    // 是否要检测设备的产品名称
    public static final boolean CHECK_DEVICE_PRODUCT_NAME = false;

    // 是否要检测权限，在登录的时候
    public static final boolean CHECK_PASSWD_RIGHT = false;

    // 客户端登录模式
    public static final int LoginClientType = 0;

    // 是否限制密码长度
    public static final boolean PASSWORD_LENGTH_LIMITE = false;

    // 密码最大长度
    public static final int PASSWORD_MAX_LENGTH = 6;

    // 密码最小长度
    public static final int PASSWORD_MIN_LENGTH = 6;

    // 密码是否可以为空
    public static final boolean PASSWD_CAN_NULL = true;

    // 标识手机本地的IP
    public static final String LOCATION_IP = "127.0.0.1";

    // p2p的外部ID的标识
    public static final String FLAG_DDNSID = "sn";

    // 用于标识乐桃的P2P
    public static final String FLAG_LT_P2P = "ai";

    // 用于标识VVSEE的P2P
    public static final String FLAG_VV_P2P = "CHA";
    /**
     * Each _T string is the leading part of the flag above it: CH of CHA, RS of RSV, KM of KMC and
     * KO of KOCG.
     */
    public static final String FLAG_VV_P2P_T = "CH";

    // 用于标识IVVSEE的P2P
    public static final String FLAG_IVV_P2P = "RSV";
    public static final String FLAG_IVV_P2P_T = "RS";

    // 用于标识SHANYUN的P2P
    public static final String FLAG_SHANYUN_P2P = "KMC";
    public static final String FLAG_SHANYUN_P2P_T = "KM";

    // 用于标识SHANYUN的P2P
    public static final String FLAG_SHANYUN2_P2P = "KOCG";
    public static final String FLAG_SHANYUN2_P2P_T = "KO";


    // 是否支持乐桃的P2P
    public static final boolean SUPPORT_LT_P2P = false;

    public static final boolean SUPPORT_LOREX_P2P = false;

    // 是否支持腾讯推送
    public static final boolean SUPPORT_TENCENT_PUSH = false;


    // 是否支持ddnsid
    public static final boolean SUPPORT_DDNSID = true;

    public static final boolean SUPPORT_VVSEE_P2P = true;

    public static final boolean SUPPORT_TK_PUSH = true;

    // 是否支持SHANYUN的P2P
    public static final boolean SUPPORT_SHANYUN_P2P = false;

    /**
     * The P2P type codes run from 1 to 6 with no gaps; EyeHomeDevice starts its p2pType at -1,
     * which matches none of them.
     */
    public static final int P2P_TYPE_LOREX = 1;
    public static final int P2P_TYPE_LANGTAO = 2;
    public static final int P2P_TYPE_TUTK = 3;
    public static final int P2P_TYPE_VVSEE = 4;
    public static final int P2P_TYPE_IVVSEE = 5;
    public static final int P2P_TYPE_SHANYUN = 6;

    // ddnsid的类型标记
    public static final int TYPE_DDNSID = 0;
    public static final boolean SUPPORT_TK_P2P = true;

    /**
     * Returns null until setRecordVideoDir has run, because the field has no initializer.
     */
    public static String getRecordVideoDir() {
        return RecordVideoDir;
    }

    /**
     * No separator is inserted after SDCARDPATH, so path should carry its own leading slash: with
     * root /sdcard and path /cam the result is /sdcard/cam/record/.
     */
    public static void setRecordVideoDir(String path) {
        RecordVideoDir = SDCARDPATH + path + "/record/";
    }

    public static String getSnapshotImageDir() {
        return SnapshotImageDir;
    }

    /**
     * Same rule as setRecordVideoDir: path /cam on root /sdcard yields /sdcard/cam/images/, ending
     * in a slash so file names can be appended directly.
     */
    public static void setSnapshotImageDir(String path) {
        SnapshotImageDir = SDCARDPATH + path + "/images/";
    }

    public static String getCrashLogSaveDir() {
        return CrashLogDir;
    }

    /**
     * Builds SDCARDPATH + path + /crashlog/, with the same leading-slash rule as the other
     * directory setters.
     */
    public static void setCrashLogSaveDir(String path) {
        CrashLogDir = SDCARDPATH + path + "/crashlog/";
    }

    public static String getEyehomedbdir() {
        return EyeHomeDBDir;
    }

    /**
     * Null, empty or blank-only names are ignored and leave the previous value in place, which is
     * null before the first valid call. Unlike the other setters, this one adds no trailing part,
     * and DBOpenHelper appends equipment.db straight onto the result, so a name ending in a slash
     * keeps the file inside that folder.
     */
    public static void setEyehomedbdir(String eyehomedbdir) {
        if (eyehomedbdir != null && !eyehomedbdir.trim().equals("")) {
            EyeHomeDBDir = DataDir + eyehomedbdir;
        }
    }

    /**
     * These paths are filled only by the setters above, never by an initializer; P2PStartupDir has
     * no setter in this class and can only be written by direct assignment.
     */
    public static String P2PStartupDir;
    public static String RecordVideoDir;
    public static String SnapshotImageDir;
    public static String CrashLogDir;
    public static String EyeHomeDBDir;

    // 手机SD卡根目录
    public static final String SDCARDPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    /**
     * DataDir and SDCARDPATH are read from android.os.Environment once, when this class is first
     * loaded; unlike the literal fields, they are not compile-time constants.
     */
    public static final String DataDir = Environment.getDataDirectory().getAbsolutePath();

    /**
     * Default login values; the port is kept as a string, and its 9000 equals the deviceport
     * column default that DBOpenHelper writes and the initial TK_P2P_PORT.
     */
    public final static String USER_NAME = "";
    public final static String USER_DEF_VALUE = "admin";
    public final static String PSW_DEF_VALUE = "";
    public final static String PORT_DEF_VALUE = "9000";

    // 发送状态变化消息

    public static final String DEVICE_LOGIN_FINISH_ACTION = "DeviceLoginFinishAction";

    // Webserver的地址
    public static final String HttpServerURL = "http://www.server.example";

    /**
     * The is* switches that follow are static final boolean literals, so they are compile-time
     * constants copied into every class that reads them; changing one means rebuilding those
     * classes, not just this one.
     */
    public static final boolean isAbleAddDeviceInChannelSel = true;

    public static final boolean isUsedCustomOrientationListener = true;

    public static final boolean isSendVideoCount = false;

    public static final boolean isUserSoundBtn = true;

    public static final boolean isUserDualTalkBtn = true;

    public static final boolean isChangeTabletConfig = false;


    public static final boolean isUseLockScreen = false;

    public static final boolean isAddTitleNotInTab = false;

    public static final boolean isAddTitleInTab = true;

    public static final boolean isUseVideoActive = false;

    public static final boolean isContact = false;

    public static final boolean isUseButtonBackground = false;

    public static final boolean isDeletePushIDEdit = true;

    public static final boolean isDeleteCodeIcon = false;

    public static final boolean isGoToLive = true;

    public static final boolean isEntryByIDFirst = true;

    public static final boolean isShowDVR = true;

    public static final boolean isSupportLoginOrRepair = false;

    public static final boolean isUseUserManager = false;

    public static final boolean isClearVu = false;

    public static final boolean isTable = false;

    public static final boolean isCustomTable = false;

    public static final boolean isHelpInMenu = true;

    public static final boolean isExpData = false;

    public static final boolean isImpData = false;


    public static final boolean isOWL = false;



    public static final boolean isShowPushCannotBeUseDialog = false;

    public static final boolean isShowPushDialog = true;

    public static final boolean isShowLivePlayTypeBtn = true;

    public static final boolean isShowPlaybackTypeBtn = true;

    public static final boolean isHideStreamBtn = false;

    public static final boolean isShowLiveAllPlayTypeBtn = false;

    public static final boolean isPlaybackBGIsWhite = false;

    public static final boolean isShowLiveGoBackBtn = true;

    public static final boolean isShowLiveStopAllBtn = true;

    public static final boolean isShowLiveStopBtn = false;

    public static final boolean isShowLivePTZBtn = true;

    public static final boolean isUsedDeleteBar = true;

    public static final boolean isUseSeeInPhotoAlbum = false;

    public static final boolean isUseMainStreamInFullScreen = false;



    public static final boolean isShowFavoriteBtn = false;

    public static final boolean isShowFullVideoWindow = true;


    public static final boolean isStopPushServer = false;

    public static final boolean isNotUseHelp = false;

    public static final boolean isUseRegNewUser = false;


    public static final boolean isUseWiFiLogin = false;

    public static final boolean isUseQRLogin = true;

    public static final boolean isPlaybackMutex = true;

    public static final boolean isUseShareFunction = true;

    public static final boolean isUseBugly = true;

    public static final boolean isUseBackgroundPicture = false;

    public final static boolean isUsedTerms = false;

    public final static boolean isUsePrivacyPolicy = true;

    public final static boolean isShowHelp = false;

    public final static boolean isUpdateVersion = false;

    public final static boolean isUsedLiveZoom = true;

    public final static boolean isUsedChangeVideoScale = true;

    public final static boolean CHANGE_DEFAULT_PASSWORD = false;

    public final static boolean SUPPORT_MULTI_LANGUAGE = true;

    public final static boolean SUPPORT_CONFIG = false;

    public final static boolean SUPPORT_BAIDU_PUSH = true;

    public final static boolean isPasswordNotNull = false;

    /**
     * Six characters long, equal to both PASSWORD_MIN_LENGTH and PASSWORD_MAX_LENGTH.
     */
    public final static String DefaultPassword = "000000";

    public final static boolean isUsePlaybackDoubleStream = false;

    public final static String REG_USER_URL = "https://uat-cs.cloudservice.example/rest/bean/vendor/v1/CloudServices/createNewUser";

    public final static String VERSION_INFO = "http://172.18.6.28:8080/myapp/update_version.xml";

    /**
     * p2p传输端口
     */
    public static int TK_P2P_PORT = 9000;

}
