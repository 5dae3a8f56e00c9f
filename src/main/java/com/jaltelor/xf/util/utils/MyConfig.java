/*
 * Holds app-wide static state and Android helper methods used across the app. init fills the
 * device fields from the "login" SharedPreferences file that saveDeviceInfo writes, and it records
 * whether the device is online. getScreen fills the screen-size fields from an Activity. The other
 * helpers cover runtime permission checks, status-bar styling, password encoding with a randomly
 * chosen character table, phone-number checks, time formatting, a per-day login counter and
 * building a device ID. Until init or getScreen has run, the fields keep their declared defaults
 * or zero.
 */
package com.jaltelor.xf.util.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.util.application.AppContext;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyConfig {

    public static String BASE_URL = "http://demo.example/xf/webcore";
    /**
     * Set only by init. makeToast does nothing while it is null.
     */
    public static Context CONTEXT;
    /**
     * 设备信息
     */
    public static boolean IS_ONLINE;//是否在线
    public static String UNIT_NAME = "示例单位";
    public static String USER_NAME = "张三";
    public static String PHONE_NUM;//登录手机号
    public static String DEVICE_NAME = "123";
    public static String DEVICE_CODE;
    public static String DEVICE_TOKEN;
    /**
     * In this code init only ever assigns 2 (manufacturer HUAWEI) or 3. The value 1 is never set
     * here.
     */
    public static int DEVICE_TYPE;//设备类型：1 ios; 2android 华为; 3 android 其他

    //应用id
    public static final int APP_ID = 9;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信 APP_ID

    /**
     * 请求码
     */
    public static final int SIGNALR_RECEIVEMSG_CODE = 27;
    /**
     * The request codes are handed to checkPermission(activity or fragment, permissions, code),
     * and Android returns them in the matching onRequestPermissionsResult callback. Each one
     * should therefore be unique among the codes handled by the same screen.
     */
    public static final int PERMISSION_CODE_READ_PHONE_STATE = 11;//电话权限申请码
    public static final int PERMISSION_READ_EXTERNAL_STORAGE_CODE = 10;//打开外置存储申请码
    public static final int FINISH_START_ACTIVITY_CODE = 26;
    public static final int RESULT_CODE_PIC = 15;
    public static final int RESULT_CODE_CHANGE_PHONE_NUM = 25;
    public static final int TAKE_ALBUM = 14;//拍照申请码
    public static final int MSG_GET_VERIFY_CODE = 16;
    public static final int TEST_CODE = 116;
    public static final int START_SKIP_CODE = 17;
    public static final int PERMISSION_HEAD_IV = 13;//headIv 权限申请码

    public static final int TEST_ERROR_CODE = 117;
    public static final int RESULT_CODE_SELECT_CLASSIFY = 28;

    /**
     * 视频
     */
    public static final int PERMISSION_SELECT_LOCAL_VIDEO_CODE = 22;
    public static final int CLIP_VIDEO_FINISH = 23;
    public static final int COUNT_RECORD = 24;
    public static final int SCAN_VIDEO_SUCCESS = 20;
    public static final int PERMISSION_RECORD_VIDEO_CODE = 19;
    public static final int RESULT_CODE_SELECT_LOCAL_VIDEO = 21;
    public static final int RECORD_VIDEO_CODE = 18;

    public static final int VERCODE_REGISTER = 1;
    public static final int VERCODE_LOGIN = 2;
    public static final int VERCODE_CHANGE_PHONE = 3;

    /**
     * 密码加密字典
     */
    public static final String PASSWORD_FOUR = "E@4<;*MGc0Um=Fkf1d3LSu)9pR(Yhit#q8n|;lyNbvwK`6.z-Wo\\Be/\"&aj+{,?>XZsV5D^QIx2}r!~7TCgHPA'O_%$J";
    /**
     * getPasswordEncrypt uses these four tables by index: the character at index j of the chosen
     * key table becomes the character at index j of the chosen output table.
     */
    public static final String PASSWORD_THREE = "M^*.WcXR1xhv8NH>@PBr74D!Ap-'$Lqd;=5\"JjSs,#eZlQz|Ug0(a?<k_In)YtOT;}F+{Ki/bu2\\E&wVoG3%y9mf~`6C";
    public static final String PASSWORD_TWO = "BlLT-3)$z*nty<b`g}|pG/27uCrqc?UD.{OJE9j@0a;(s=A8;K>QeFXI^Y\"fh~',+P1Hm&V#_vNSRk56wxd\\!Z4WoiM%";
    public static final String PASSWORD_ONE = "%BlLT-3)$z*nty<b`g}|pG/27uCrqc?UD.{OJE9j@0a;(s=A8;K>QeFXI^Y\"fh~',+P1Hm&V#_vNSRk56wxd\\!Z4WoiM";

    //屏幕宽高
    public static float SCREEN_WIDTH;
    public static float SCREEN_HEIGHT;
    /**
     * Set by getScreen as a fraction of the screen size. They stay 0 until getScreen has run.
     */
    public static int GESTURE_RANGE_WIDTH;
    public static int GESTURE_RANGE_HEIGHT;

    /**
     * 页面切换判断
     */
    public static boolean OTHER_FRAGMENT;

    /**
     * 微课地址
     */
    public static final String URL_HOME = "/10119firemencloudclass/webapp/home.html";
    public static final String URL_MICRO_VIDEO = "/10119firemencloudclass/webapp/smallVideo.html";
    public static final String URL_MY_INFO = "/10119firemencloudclass/webapp/my.html";
    public static final String URL_CLASS = "/10119firemencloudclass/webapp/microClass.html";
    public static final String URL_LECTURE = "/10119firemencloudclass/webapp/lectureHall.html";

    /**
     * Shows nothing until init has stored CONTEXT. Because init stores the application context,
     * the toast is not tied to any Activity.
     */
    public static void makeToast(String str) {
        if (CONTEXT != null) {
            Toast.makeText(CONTEXT, str, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The device name, code and token are read back from the "login" preferences that
     * saveDeviceInfo and other code write. On first launch, before anything is saved, these reads
     * return SPUtils' empty-string default.
     */
    public static void init(AppContext appContext) {

        //设备类型：1 ios; 2android 华为; 3 android 其他
        DEVICE_TYPE = Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") ? 2 : 3;
        LogUtils.e("本机设备信息-----------------Build.MANUFACTURER=" + Build.MANUFACTURER + "      DEVICE_TYPE=" + DEVICE_TYPE);

        // Stored before anything else can call makeToast. getNetType itself reads
        // AppContext.getInstance(), so it does not depend on this field.
        CONTEXT = appContext;
        //网络类型：-1:无连接   3:移动cmnet 2:移动cmwap 1:wifi
        IS_ONLINE = getNetType() > 0;

        SPUtils spUtils = SPUtils.getInstance("login");
        DEVICE_NAME = spUtils.getString("device_name");
        DEVICE_CODE = spUtils.getString("device_code");

        String phone = spUtils.getString("phone_num");
        LogUtils.e("本机设备信息------------DEVICE_NAME=" + DEVICE_NAME + "    DEVICE_CODE=" + DEVICE_CODE);
        LogUtils.e("本机设备信息------------登录手机号：" + phone);

        DEVICE_TOKEN = spUtils.getString("device_token");
        LogUtils.e("本机设备信息---华为推送---------DEVICE_TOKEN=" + DEVICE_TOKEN);
    }

    @SuppressLint("MissingPermission")
    public static void saveDeviceInfo(Context context) {
        //需要申请READ_PHONE_STATE权限，被拒绝时同Android 10以上
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Android 10 (Q) onward, or when READ_PHONE_STATE has not been granted, the code uses
        // the ID built by getUniqueID instead of TelephonyManager.getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
            DEVICE_CODE = getUniqueID(context);
            LogUtils.e("登录---------保存设备信息-------DEVICE_CODE=" + DEVICE_CODE);
        } else {
            DEVICE_CODE = tm.getDeviceId();
            LogUtils.e("登录--------保存设备信息--------DEVICE_CODE=" + DEVICE_CODE);
        }
        DEVICE_NAME = android.os.Build.MODEL;

        SPUtils spUtils = SPUtils.getInstance("login");
        // device_code is written with SPUtils' default asynchronous apply. device_name passes
        // true, so it is committed synchronously.
        spUtils.put("device_code", DEVICE_CODE);
        spUtils.put("device_name", DEVICE_NAME, true);

    }

    /**
     * 对明文密码加密
     *
     * @param str 需要加密的密码
     * @return 最后字符是 加密字典的号码
     */
    public static String getPasswordEncrypt(String str) {
        // nextInt(6) returns 0 to 5, so num is 1 to 6. The digit is appended to the result, so the
        // last character always tells which tables were used.
        int num = new Random().nextInt(6) + 1;
        char[] encryption = PASSWORD_FOUR.toCharArray();
        char[] apePassword = new char[92];
        char[] key = PASSWORD_ONE.toCharArray();
        char[] value = PASSWORD_TWO.toCharArray();
        char[] key2 = PASSWORD_THREE.toCharArray();
        // Pairs of (key table, output table) by num: 1 gives (ONE, TWO), 2 gives (ONE, THREE), 3
        // keeps the defaults (ONE, FOUR), 4 gives (TWO, THREE), 5 gives (TWO, FOUR), 6 gives
        // (THREE, FOUR).
        switch (num) {
            case 1:
                encryption = value;
                break;
            case 2:
                encryption = key2;
                break;
            case 3:
                break;
            case 4:
                key = value;
                encryption = key2;
                break;
            case 5:
                key = value;
                break;
            case 6:
                key = key2;
                break;
            default:
                encryption = apePassword;
                key = apePassword;
                break;
        }


        StringBuilder apePasswordBuilder = new StringBuilder();
        char[] passwordMing = str.toCharArray();

        // Every index where the key table holds c adds one output character. An input character
        // absent from the key adds nothing, and one that occurs twice in the key adds two. An
        // empty password yields just the digit.
        for (char c : passwordMing) {
            for (int j = 0; j < key.length; j++) {
                if (key[j] == c) {
                    apePasswordBuilder.append(encryption[j]);
                }
            }
        }

        return apePasswordBuilder.append(num + "").toString();
    }

    /**
     * A stand-alone console routine. For each key of a JSON object it prints a nested array
     * element by element, a nested object as a whole, and any other value as its string. Array
     * elements must be objects, or getJSONObject throws and the catch prints the stack trace.
     */
    public static void main(String[] args) {
        try {
            JSONObject jsonObject = new JSONObject("");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                Object json = new JSONTokener(jsonObject.getString(key)).nextValue();
                if (json instanceof JSONArray) {
                    JSONArray array = (JSONArray) json;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        System.out.println(jsonObj);

                    }
                } else if (json instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) json;
                    System.out.println(jsonObj);
                } else {
                    System.out.println(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断连接类型
     */
    public static int getNetType() {
        // Codes: -1 means no active network, 1 wifi, 2 mobile, 3 mobile whose extra info is
        // "cmnet" in any case. Any other active type, such as ethernet, keeps -1, so init treats
        // it as offline.
        int netType = -1;// /-1:无连接
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = 3;// 移动cmnet
            } else {
                netType = 2;// 移动cmwap
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;// wifi
        }

        return netType;
    }

    public static boolean checkPermission(String permission) {
        boolean result = true;
        // Below Android 6.0 (M), permissions are granted at install time, so this returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AppContext.getInstance(), permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean checkPermission(Activity activity, String[] permission, int code) {
        boolean result = true;
        int isCode = 1;
        // Every permission is checked. If any one is missing, the whole array is requested again
        // with the given code. The answer arrives later in onRequestPermissionsResult, and false
        // here only means a request was made.
        for (String s : permission) {
            if (ContextCompat.checkSelfPermission(AppContext.getInstance(), s) != PackageManager.PERMISSION_GRANTED)
                isCode = 0;
        }
        // On Android versions below 6.0 (M), nothing is requested and the method returns true even
        // if a check above failed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isCode == 0) {
            activity.requestPermissions(permission, code);
            result = false;
        }
        return result;
    }

    public static boolean checkPermission(Fragment fragment, String[] permission, int code) {
        boolean result = true;
        int isCode = 1;
        for (String s : permission) {
            if (ContextCompat.checkSelfPermission(AppContext.getInstance(), s) != PackageManager.PERMISSION_GRANTED)
                isCode = 0;
        }
        // Same as the Activity version, but the request goes through the Fragment, so the result
        // is delivered to that Fragment's onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isCode == 0) {
            fragment.requestPermissions(permission, code);
            result = false;
        }
        return result;
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
     * permission was granted. For example, two denials give -2. grantResult must be at least as
     * long as permissions. An empty array returns 0.
     */
    public static int isAllPermit(String[] permissions, int[] grantResult) {
        int code = 0;
        for (int i = 0; i < permissions.length; i++) {
            LogUtils.e("申请权限-----------已申请到的权限：" + permissions[i] + "            是否允许：" + (grantResult[i] == PackageManager.PERMISSION_GRANTED ? "允许" : "不允许"));
            code += grantResult[i];
        }
        LogUtils.e("申请权限-------------code=" + code);
        return code;
    }


    /**
     * 状态栏背景颜色
     */
    public static void setStatusBarBackgroundColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent-status flag overrides setStatusBarColor, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the window to paint the bar with that
        // color at all.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /**
     * 设置状态栏字体颜色，isDark 为 true 时为深色字体
     */
    public static void setStatusBarTextColor(Activity activity, boolean isDark) {
        View decor = activity.getWindow().getDecorView();
        // The existing visibility flags are read and changed with bitwise operations, so flags set
        // elsewhere are kept.
        int ui = decor.getSystemUiVisibility();
        ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from Android 6.0 (M). Below that, only
        // LAYOUT_STABLE is added and the icon color does not change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(ui);
    }

    /**
     * 使状态栏透明（沉浸式）
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // LAYOUT_FULLSCREEN lets the content draw under the now-transparent status bar.
            // LAYOUT_STABLE keeps the insets from jumping when bars show or hide.
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // On Android 4.4 (KitKat), which has no setStatusBarColor, the translucent flag is the
            // only way to draw under the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //设置状态栏暗色字体
        View decor = window.getDecorView();
        int ui = decor.getSystemUiVisibility();
        ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Dark status-bar text is always forced here on Android 6.0 (M) and above. To get light
        // text afterwards, call setStatusBarTextColor with false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(ui);
    }

    // 检测手机号的合法性
    public static boolean isChinaPhoneLegal(String str) {
        // Requires exactly 11 characters: a three-character prefix from the listed groups, then 8
        // digits. For example, "13812345678" matches via 13[0-9], but "15412345678" fails because
        // 15[^4] excludes 4.
        String regExp = "^((13[0-9])|(15[^4])|(16[0-9])|(18[0-9])|(17[0-8])|(147)|(19[0-9]))\\d{8}$";

        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 毫秒变mm:ss
     */
    public static String getTime(int time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // The GMT zone keeps the local offset from being added to the value. For example, 75000 ms
        // formats as "01:15". The mm field wraps each hour, so 3661000 ms gives "01:01".
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(time);
    }

    /**
     * 登录次数统计
     */
    public static void setLoginCount() {
        // The key is today's date in yyyy-MM-dd form, so each day has its own counter in the
        // "login" preferences file, next to the device keys. A new day starts at 0.
        SimpleDateFormat myDateTime = MyDateFormat.getDateFormat();
        String nowDate = myDateTime.format(new Date());
        SPUtils spUtils = SPUtils.getInstance("login");
        int count = spUtils.getInt(nowDate, 0);
        // The true argument makes SPUtils commit synchronously, so the new count is on disk before
        // the method returns.
        spUtils.put(nowDate, ++count, true);
    }

    /**
     * 设置状态栏字体颜色，isDark 为 true 时为深色字体
     */
    public static void setStatusBarTextColor(Window window, boolean isDark) {
        // Same logic as the Activity overload, for callers that only hold a Window, such as a
        // dialog.
        View decor = window.getDecorView();
        int ui = decor.getSystemUiVisibility();
        ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(ui);
    }

    public static String getUniqueID(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = "9774d56d682e549c";
        String uniqueID = null;
        // An empty ANDROID_ID, or one equal to the fixed value in id, is not used. uniqueID stays
        // null and the next fallback runs.
        if (TextUtils.isEmpty(androidID) || id.equals(androidID)) {

        } else {
            try {
                // nameUUIDFromBytes builds a name-based UUID, so the same ANDROID_ID always gives
                // the same ID string.
                uniqueID = java.util.UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The fallbacks run in order: hashed ANDROID_ID, then getUUID from build fields and
        // serial, then a random UUID. A random UUID differs on every call unless the caller stores
        // it.
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = getUUID();
        }

        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = java.util.UUID.randomUUID().toString();
        }
        return uniqueID;
    }

    @SuppressLint("MissingPermission")
    private static String getUUID() {
        //主板版本
        String m_szBOARD = Build.BOARD.length() % 10 + "";
        String m_szBRAND = Build.BRAND.length() % 10 + "";//当前 品牌
        String m_szCPU_ABI = Build.CPU_ABI.length() % 10 + "";//CPU 指令集
        String m_szDEVICE = Build.DEVICE.length() % 10 + "";//驱动程序名称
        String m_szDISPLAY = Build.DISPLAY.length() % 10 + "";//系统显示版本号
        String m_szHOST = Build.HOST.length() % 10 + "";//主机
        String m_szID = Build.ID.length() % 10 + "";//当前版本安卓系统代号
        String m_szMANUFACTURER = Build.MANUFACTURER.length() % 10 + "";//厂商
        String m_szMODEL = Build.MODEL.length() % 10 + "";//手机
        String m_szPRODUCT = Build.PRODUCT.length() % 10 + "";//产品名称
        String m_szTAGS = Build.TAGS.length() % 10 + "";//描述
        String m_szTYPE = Build.TYPE.length() % 10 + "";//版本类型
        String m_szUSER = Build.USER.length() % 10 + "";//用户名
        String serial = "serial";
        try {
            // getSerial on Android 8.0 (O) and later needs phone-state permission. If it throws,
            // the catch below builds the same UUID with the hash of the literal "serial".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            // The two int hashCodes are widened to long for the UUID's most and least significant
            // bits, with sign extension. For that reason the ID is stable only while every input
            // string stays the same.
            return new UUID(("35" +
                    m_szBOARD +
                    m_szBRAND +
                    m_szCPU_ABI +
                    m_szDEVICE +
                    m_szDISPLAY +
                    m_szHOST +
                    m_szID +
                    m_szMANUFACTURER +
                    m_szMODEL +
                    m_szPRODUCT +
                    m_szTAGS +
                    m_szTYPE +
                    m_szUSER).hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(("35" +
                    m_szBOARD +
                    m_szBRAND +
                    m_szCPU_ABI +
                    m_szDEVICE +
                    m_szDISPLAY +
                    m_szHOST +
                    m_szID +
                    m_szMANUFACTURER +
                    m_szMODEL +
                    m_szPRODUCT +
                    m_szTAGS +
                    m_szTYPE +
                    m_szUSER).hashCode(), "serial".hashCode()).toString();
        }

    }

    /**
     * 获取屏幕的宽和高
     */
    public static void getScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the status and navigation bars, so the values are the full
        // physical display size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        // For example, a 1080 x 2340 screen gives a gesture range of 300 (1080 / 3.6) by 585 (2340
        // / 4).
        GESTURE_RANGE_WIDTH = (int) (SCREEN_WIDTH / 3.6);
        GESTURE_RANGE_HEIGHT = (int) (SCREEN_HEIGHT / 4F);
        LogUtils.e("本机-----屏幕宽高-------SCREEN_WIDTH=" + SCREEN_WIDTH + "--------SCREEN_HEIGHT=" + SCREEN_HEIGHT + "---------GESTURE_RANGE=" + GESTURE_RANGE_WIDTH + "---------GESTURE_RANGE_HEIGHT=" + GESTURE_RANGE_HEIGHT);
    }

    public static boolean isMIUI() {
        String manufacturer = Build.MANUFACTURER;
        //这个字符串可以自己定义,例如判断华为就填写huawei,魅族就填写meizu
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    public static void setTextViewAlpha(TextView textView, int isClick, CharSequence text) {

        //透明度设置
        Drawable background = textView.getBackground().mutate();
        // Alpha is raised to 225 when isClick is 1 and there is text. It drops to 67 only when the
        // text is empty and the alpha is currently 225. Otherwise, for example isClick 0 with text
        // present, the alpha stays as it was.
        if (isClick == 1 && text.length() > 0) {
            if (background.getAlpha() != 225) {
                LogUtils.e("登录按钮----------------setAlpha：225");
                background.setAlpha(225);
            }
        } else {
            if (text.length() == 0 && background.getAlpha() == 225) {
                LogUtils.e("登录按钮----------------setAlpha：67");
                background.setAlpha(67);
            }

        }
    }

    /**
     * 获取手机状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // If the system has no status_bar_height dimension, resourceId is 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
