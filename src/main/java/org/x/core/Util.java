/*
 * Static helpers used across the app. They cover display size and density conversion, color alpha
 * scaling, vendor ROM detection, URL building, parsing of query-style strings into BasicDBObject
 * maps, connectivity checks, relative and absolute time formatting, square bitmap cropping, asset
 * and file access, runtime permission prompts and a MAC address lookup. The web URL builders first
 * pass their input through pathOfUri, then pick a host from Context.self. Const.DebugMode
 * overrides that host, and a built-in host is used when it is empty. Permission checks share one
 * static deny flag across all prompts, and each checkPermission call resets it.
 */
package org.x.core;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.net.ConnectivityManagerCompat;
import android.util.DisplayMetrics;

import com.mongodb.BasicDBObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissonItem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.x.conf.BuildProperties;
import org.x.conf.Const;
import org.x.intf.CallbackIntf;

public class Util {
    /**
     * System property keys. isMIUI reports true as soon as any one of the three is present.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    public static boolean isMainThread() {
        // Compares the main looper's thread with the calling thread, so this is true only on the
        // UI thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static int[] getDeviceSize(android.content.Context context)
    {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // Pixel size divided by density and rounded gives dp, width first. For example, 1080x1920
        // at density 3.0 gives {360, 640}.
        int[] sizes = { Math.round(dm.widthPixels / dm.density), Math.round(dm.heightPixels / dm.density) };
        return sizes;
    }

    public static int colorByAlpha(int originColor, float alpha)
    {
        int red = Color.red(originColor);
        int blue = Color.blue(originColor);
        int green = Color.green(originColor);
        // The factor scales the color's existing alpha rather than replacing it. An opaque color
        // at 0.5 gives round(255 * 0.5) = 128, while red, green and blue are kept.
        int alpha255 = Math.round(Color.alpha(originColor) * alpha);
        return Color.argb(alpha255, red, green, blue);
    }

    public static int dpToPx(android.content.Context context, float dpIn) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dpIn * scale);
    }

    public static boolean isFlyme()
    {
        try {
            // getMethod throws when Build has no public hasSmartBar method, which the catch below
            // turns into false. When the method is found, the result is true.
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean isMIUI()  {
        try {
            // Failing to read the build properties counts as not MIUI.
            final BuildProperties prop = BuildProperties.newInstance();
            return
                    prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                            || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                            || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    public static String appIcon(String servicePackage, String itemId)
    {
        // Both ids are inserted verbatim into a fixed remote icon path, with no escaping.
        return String.format("http://i.travelapp.example/app/icons/%s/%s.png" ,servicePackage, itemId  );
    }
    public static String localAppIcon(String url)  {
        // Only one leading slash is stripped, so the format's own separator is not doubled.
        if( url.startsWith("/") )
        {
            url = url.substring(1 );
        }
        // The local server port 20136 is also hard-coded in localRootUri, so both must change
        // together.
        return String.format(  "http://localhost:%d/%s" , 20136, url );
    }
    public static String remoteAppIcon(String url)  {
        // Same single-slash stripping as localAppIcon, applied before the fixed remote host is
        // added.
        if( url.startsWith("/") )
            url = url.substring(1 );
        return String.format(  "http://i.travelapp.example/%s", url );
    }
    public static String remoteAppImage(String url ) {
        // Identical to remoteAppIcon, and kept as a separate entry point for images.
        if( url.startsWith("/") )
            url = url.substring(1 );
        return String.format(  "http://i.travelapp.example/%s", url );
    }

    public static String pathOfUri( String uri  )
    {
        try{
            // replaceAll removes every "h5/" anywhere in the string, not just a prefix. The try
            // block also catches the NullPointerException from a null uri, which is then returned
            // as null.
            uri = uri.replaceAll("h5/", "" ) ;
            if( uri.startsWith(".") == true )
                uri = uri.substring(1 );
            if( uri.startsWith("http://")  )
            {
                uri = uri.substring(7);
                int index = uri.indexOf("/" );
                uri = uri.substring(index );
            }
            if( uri.startsWith("/") == true )
                uri = uri.substring(1 );
            if( uri.startsWith("#/") == true )
                uri = uri.substring(2 );
        }catch( Exception ex ) {}
        return uri;
    }

    public static String localRootUri()
    {
        // Must use the same port as localAppIcon.
        return String.format( "http://localhost:%d", 20136 ) ;
    }
    public static String shareWebUri(String uri){
        // The URI is normalised first, so any host, leading slash or "#/" route prefix is dropped
        // before the share domain is applied.
        uri  = Util.pathOfUri(uri ) ;
        String host = "http" ;
        String domain =Context.self.webDomain ;
        // In debug mode the configured webDomain is ignored and a built-in development host is
        // used. Otherwise a built-in default host is used only when webDomain is null or empty.
        if( Const.DebugMode == true || StringUtils.isEmpty( domain )  )
        {
            if( Const.DebugMode == true )
                domain = "dev.travelapp.example";
            else
                domain = "m.travelapp.example";
        }
        return String.format("%1$s://%2$s/%3$s",  host , domain, uri);
    }
    public static BasicDBObject parseUriParam( String value )
    {
        BasicDBObject result = new BasicDBObject( );
        // Example: "a=1&b=2&c" yields {a:"1", b:"2"}. Pieces without exactly one '=' are skipped.
        // That includes "a=", because split drops the trailing empty string. Values stay as
        // undecoded strings, and a repeated key keeps its last value, since append overwrites.
        String[] values = value.split("\\&" ) ;
        for( int i = 0 ; i < values.length ; i++ )
        {
            String[]params =values[i].split("\\=" )  ;
            if( params.length == 2 )
            {
                result.append( params[0], params[1] );
            }
        }
        return result ;
    }

    public static String localWebUri( String uri )
    {
        // pathOfUri strips any existing "#/", so the "#/" added by the format below is not
        // doubled.
        uri  = Util.pathOfUri(uri ) ;
        String domain = Context.self.localWebDomain ;
        // Same host choice as shareWebUri, but it uses localWebDomain and Const.DebugWebServer.
        if( Const.DebugMode == true || StringUtils.isEmpty( domain ) )
        {
            if( Const.DebugMode == true )
                domain = Const.DebugWebServer ;
            else
                domain = "m.travelapp.example";
        }
        return String.format("http://%s/#/%s",  domain, uri);
    }
    public static String restUri(String command ) {
        // The command is appended verbatim without pathOfUri, so it should not start with a slash.
        String domain =Context.self.restDomain ;
        if( Const.DebugMode == true || StringUtils.isEmpty( domain ) )
        {
            if( Const.DebugMode == true )
                domain = Const.DebugRestServer ;
            else
                domain = "www.travelapp.example";
        }
        return String.format("%s://%s/%s", "http", domain, command );
    }

    public static String parseDashboardUri( BasicDBObject param )
    {
        String uri = param.getString("uri"  );
        // Every entry, including "uri" itself, replaces its "{key}" placeholder with the value's
        // toString. For example, uri "detail/{id}" with id 42 becomes "detail/42". A null value
        // throws a NullPointerException.
        for( Iterator<Map.Entry<String, Object>> i = param.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry<String, Object> entry = i.next();
            String token = String.format("{%s}", entry.getKey() );
            String value = entry.getValue().toString() ;
            uri = uri.replace(token, value );
        }
        return Util.localWebUri( uri );
    }

    public static BasicDBObject parseMailto( String value )
    {
        BasicDBObject oResult = new BasicDBObject();
        // substring(7) skips the "mailto:" prefix, so input must carry it. Anything shorter than 7
        // characters throws. Example: "mailto:user?subject=Hi&body=x" gives address "user",
        // subject "Hi" and body "x".
        String[] array = value.substring(7).split("\\?" );
        String addr = array[0] ;
        oResult.append( "address", addr  );
        if( array.length > 1  )
        {
            array = array[1].split("\\&" );
            for( int i = 0 ; i < array.length; i++ )
            {
                String[] values =  array[i].split( "\\=") ;
                // Same pair rule as parseUriParam: pieces without exactly one '=' are ignored.
                if( values.length == 2)
                    oResult.append( values[0], values[1] );
            }
        }
        return oResult ;
    }
    public  static boolean enableLocal( BasicDBObject dict )
    {
        String name  = "enableLocal" ;
        // A missing key means enabled. Only an explicit field can turn local loading off.
        if( dict.containsField( name ) )
            return dict.getBoolean( name );
        return true ;
    }
    public static void exitApp(android.content.Context context) {
        // The caller returns at once. The exit runs about 300 ms later on the main thread of the
        // given context.
        Handler handler = new Handler( context.getMainLooper() );
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                try{
                    System.exit( 0 );
                }catch( Exception ex ){
                    ex.printStackTrace();
                    // killProcess is reached only if System.exit throws.
                    try{
                        android.os.Process.killProcess(android.os.Process.myPid() );
                    }catch( Exception ex2 ){ex2.printStackTrace();}
                }
            }
        }, 300 );

    }
    public static boolean isWifiConnected(android.content.Context context){
        ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
        // Checks only the currently active network. A connected Wi-Fi that is not the active
        // network gives false.
        return info != null && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType();
	}

    public static  boolean isGprsConnected(android.content.Context context) {
        ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
        // Same test as isWifiConnected, but for the mobile data type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
    public static boolean isConnected(android.content.Context context)
    {
        ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True for any connected active network, whatever its type.
        return  info != null && info.isConnected( ) ;

    }
    public static boolean isActiveNetworkMetered(android.content.Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Metering is decided by the support library compat helper, which handles older API
        // levels.
        return ConnectivityManagerCompat.isActiveNetworkMetered(cm);
    }
    //判断是否是WiFi连接
    public static boolean isWiFiActive(android.content.Context inContext) {
        // Unlike isWifiConnected, this does not require isConnected. It matches the type name
        // case-insensitively, so a Wi-Fi network that is still connecting also counts.
        android.content.Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            String netType = info.getTypeName();
            if ("WIFI".equalsIgnoreCase(netType)) {
                return true;
            }
        }
        return false;
    }

    public static String getData(long time)
    {
        Date date = new Date(time);
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        return s.format(date);
    }

    public static String shortTime(long time)
    {
        Date date = new Date(time);
        SimpleDateFormat s = null;
        // The gap is in whole seconds. Anything older than 86400 s shows month-day, for example 30
        // hours ago. Newer times, and future times with a negative gap, show hour:minute.
        if ((System.currentTimeMillis() - time)/1000 > 3600*24) {
            s = new SimpleDateFormat("MM-dd");
        }else{
            s =new SimpleDateFormat("hh:mm");
        }
        return s.format(date);
    }

    public static String converTime(long timestamp){
        String timeStr = null;
        long hour = 3600;
        long day = 24*hour;
        long timeGap = (System.currentTimeMillis()-timestamp)/1000;//与现在时间相差秒数
        // The comparisons are strict and the divisions are integer. A gap of 90000 s gives 1 day.
        // A gap of exactly 3600 s falls through to 60 minutes. Anything up to 60 s, or in the
        // future, gives the one-minute label.
        if(timeGap>day){
            timeStr = timeGap/day+"天前";
        }else if(timeGap>hour){
            timeStr = timeGap/hour+"小时前";
        }else if(timeGap>60){
            timeStr = timeGap/60+"分钟前";
        }else{
            timeStr = "1分钟前";
        }
        return timeStr;
    }


    public static Bitmap resize( Bitmap srcBmp ){

        Bitmap dstBmp = null;
        // Center-crops to a square whose side is the shorter edge. For 400x300 the x offset is 200
        // - 150 = 50 and the crop is 300x300. Square input keeps the whole bitmap.
        if( srcBmp.getWidth() >= srcBmp.getHeight()){

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        }else{

            // Portrait case: the vertical offset centres the square. For 300x400 that is y = 50.
            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }
        return dstBmp ;
    }

    public static void  deleteFile( String path )
    {
        // An empty or null path is ignored. forceDelete removes directories recursively, and every
        // failure, including a missing path, is swallowed.
        if( !StringUtils.isEmpty(path) ) {
            try {
                FileUtils.forceDelete(new File(path));
            }
            catch( Exception ex ) {

            }
        }
    }
    public static String readFileContent(android.content.Context context, String fileName)
    {
        String result = null;
        byte[] buf = new byte[1024];
        try {
            // Opens an asset from the APK, not a file on disk, and reads it in 1 KB chunks.
            java.io.InputStream is = context.getAssets().open(fileName, android.content.Context.MODE_PRIVATE );
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream ();
            for (;;) {
                int len = is.read( buf );
                if ( len == -1)
                {
                    break ;
                }
                outputStream.write( buf, 0, len );
            }
            outputStream.close( );
            is.close( );
            // Decodes with the platform default charset. The method returns null if opening or
            // reading throws an IOException.
            result = outputStream.toString( );
        } catch( IOException e ){
            e.printStackTrace( );
        }
        return result ;
    }

    /**
     * Shared by every pending prompt. onDeny sets it, and onClose reads it to show the refusal
     * notice. Each checkPermission call resets it, so overlapping requests share one flag.
     */
    private static boolean DenyPermission = false ;

    /**
     * Maps a permission to its dialog label and icon. Both storage permissions share one entry
     * type. Any unlisted permission yields null, and that null still goes into the item list.
     */
    private static PermissonItem permissonItemBy(android.content.Context context, String item )
    {
        PermissonItem itemObj = null;
        switch (item)
        {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                itemObj = new PermissonItem( item, context.getString(R.string.permission_storage),R.drawable.permission_ic_storage);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                itemObj = new PermissonItem( item, "获取地理位置信息",R.drawable.permission_ic_location);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                itemObj = new PermissonItem( item, "模糊定位",R.drawable.permission_ic_location);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                itemObj = new PermissonItem( item, "手机状态",R.drawable.permission_ic_phone);
                break;
            case Manifest.permission.RECORD_AUDIO:
                itemObj = new PermissonItem( item, "麦克风",R.drawable.permission_ic_micro_phone);
                break;
            case Manifest.permission.CALL_PHONE:
                itemObj = new PermissonItem( item, "拨打电话",R.drawable.permission_ic_phone);
                break;
            case Manifest.permission.CAMERA:
                itemObj = new PermissonItem( item, context.getString(R.string.permission_camera),R.drawable.permission_ic_camera);
                break;
            default:
                break;
        }
        return itemObj ;
    }
    public static void checkPermission(final android.content.Context context , final String title,  final String[] permissions, final CallbackIntf callback )
    {
        // With a null callback nothing is checked or requested.
        if( callback != null ){
            DenyPermission = false ;
            boolean granted = true ;
            // Stops at the first permission not yet granted. If all are granted, the callback runs
            // at once with no dialog.
            for( int i = 0; i < permissions.length; i++ )
            {
                String permission = permissions[i ] ;
                granted = granted  && HiPermission.checkPermission(context, permission );
                if( granted == false )
                    break ;
            }
            if( granted == true )
            {
                callback.onCallback(  );
            }
            else
            {
                if( permissions.length == 1 ) {
                    // For a single permission the callback runs only from onGuarantee. A refusal
                    // shows the notice when the dialog closes.
                    HiPermission.create(context).checkSinglePermission(permissions[0], new PermissionCallback() {
                        @Override
                        public void onClose() {
                            if (DenyPermission == true) {
                                HUD.showInfo("您拒绝了" + title + "授权");
                            }
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            DenyPermission = true ;
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            callback.onCallback(  );
                        }
                    });
                    return ;
                }
                // The pending list lives on the callback object, so it is cleared and refilled for
                // each multi-permission request.
                if( callback.mCheckPermissionitems == null )
                    callback.mCheckPermissionitems =  new ArrayList<>() ;

                callback.mCheckPermissionitems.clear();
                for( int i = 0 ; i < permissions.length; i++ )
                {
                    String item = permissions[i] ;
                    callback.mCheckPermissionitems.add( permissonItemBy(context, item ) );
                }
                HiPermission.create(  context)
                        .permissions( callback.mCheckPermissionitems )
                        .animStyle(R.style.ActionSheetDialogAnimation).style(R.style.PermissionDefaultNormalStyle)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                if( DenyPermission == true ) {
                                    HUD.showInfo("您拒绝了" + title + "授权");
                                }
                            }
                            @Override
                            public void onFinish() {
                                // The callback runs only when every pending item has been removed
                                // by a grant.
                                if( callback.mCheckPermissionitems.size() <= 0 )
                                    callback.onCallback();
                            }
                            @Override
                            public void onDeny(String permission, int position) {
                                DenyPermission = true ;
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                for (Iterator<PermissonItem> iterator = callback.mCheckPermissionitems.listIterator();iterator.hasNext();)
                                {
                                    PermissonItem obj = iterator.next() ;
                                    // A null entry also counts as a match, so a grant may remove a
                                    // null item instead of the granted one. Only the first match
                                    // is removed.
                                    boolean isSame = obj == null || obj.Permission.equals(permission);
                                    if( isSame == true ){
                                        iterator.remove( );//don't bother ConcurrentModificationException
                                        break ;
                                    }
                                }
                            }
                        });
            }
        }
    }
    // 去除double数据多余的.0
    public static String double2String( double d ) {
        // Whole values drop the fraction: 3.0 gives "3" and 3.5 gives "3.5". Values beyond the
        // long range do not match, because Math.round clamps them, so 1e20 stays "1.0E20". NaN
        // also stays "NaN".
        if( Math.round(d) - d == 0) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    public static String getMacAddress() {
        // The fallback string is returned when no interface, no hardware address or a
        // SocketException is found.
        String macSerial = "02:00:00:00:00:02";
        StringBuffer buf = new StringBuffer();
        try {
            // eth1 is tried first and wlan0 only if eth1 is absent.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return macSerial;
            }
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return macSerial;
            }
            for (byte b : addr) {
                // %02X prints each byte, negatives included, as two uppercase hex digits, so every
                // group has two characters.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                // Removes the trailing colon left by the loop.
                buf.deleteCharAt(buf.length() - 1);
            }
            macSerial = buf.toString();

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macSerial;

    }
}
