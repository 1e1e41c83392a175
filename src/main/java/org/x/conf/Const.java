/*
 * Holds app-wide settings and enums: debug server switches, fixed keys, time units, the pay
 * channel list and a currency symbol table. rootPath stays null until init is called with a
 * Context; after that it is the app's files directory with a trailing slash.
 */
package org.x.conf;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

public class Const {
    public static boolean DebugMode = false;
    public static String DebugAppServer = "";
    public static String DebugSocketServer = "dev.travelapp.example";
    public static String DebugWebServer = "dev.travelapp.example";
    public static String DebugRestServer = "dev.travelapp.example";

    public static final String publicKey = "yiqihi.public.2017";
    public static final String LBS_WEB_KEY = "";
    public static final long Minute = 60 * 1000L;
    /**
     * 60 minutes of 60,000 ms each, so 3,600,000 ms.
     */
    public static final long Hour = 60 * Minute;
    public static final int DarkGreen = 0xFF218052;

    public static String rootPath;

    /**
     * Filled by the static block when the class loads: alipay first, then weixin, each with a
     * display label.
     */
    public static final BasicDBList payChannels = new BasicDBList();

    static {
        payChannels.add(new BasicDBObject("name", "alipay").append("label", "支付宝"));
        payChannels.add(new BasicDBObject("name", "weixin").append("label", "微信支付"));
    }

    private static final String[] currencies = {"¥", "$", "€", "£"};

    public static void init(android.content.Context context) {
        rootPath = context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * currency indexes the symbol table, so 0 gives ¥ and 3 gives £. Any value outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String currencyNameBy(int currency) {
        return currencies[currency];
    }

    public enum ConnectStatus {disconnect, connecting, connected}

    public enum LoginStatus {fail, ok}

    public enum ContentType {picture, video, privateimage, privatevoice, privatevideo}

    public enum DataType {json, bytes}

    public enum Compress {none, snappy}

    /**
     * Chat compares a message's msgType with ordinal() of these, so their order must match the
     * numbers stored in messages.
     */
    public enum MsgType {MSG_TEXT, MSG_PHOTO, MSG_VOICE, MSG_LOCATION}

    public enum ChatMenuType {PHOTO, CAMERA, LOCATION, CARD, DEMAND, OFFER, PUBLIC, PRIVATE, ALLOWPRIVATE, BANPRIVATE, EXIT}

    public enum UserRole {YQHUserRoleCustomer, YQHUserRolePorvider, YQHUserRoleService, YQHUserRoleCurrentService, YQHUserRoleUser}

    public enum MenuGroup {option, share, favorite, phone, pay}

    public enum NotifyType {offlineMsg, newRequire, price, offerPrice, acceptPrice, denyPrice, pay, paid, comment}

    public enum HeaderOption {plus, filter}

    public enum PageHeadMode {NoneHead, CarouselHead, SortMenuHead}

    public enum PageInjectMode {NotInjected, IsInjected}

    public enum ToolBarMode {NoneToolBar, NormalToolBar, SearchToolBar, MenuToolBar}
}
