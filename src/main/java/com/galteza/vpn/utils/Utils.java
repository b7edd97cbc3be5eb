/*
 * A grab bag of static helpers for an Android app: logging under one tag, lenient conversion of
 * JSON, map and string values to numbers, booleans, strings and dates, screen unit and size
 * queries, keyboard, toast and dialog shortcuts, HTTP and download-manager downloads, file, bundle
 * and JSON persistence in private storage, color parsing, and view-tree walks. Many methods catch
 * exceptions and fall back to a neutral value such as 0, "", false, null or an empty JSON
 * container, so callers get a result instead of a throw and must treat those values as possible
 * failures. The map2* and json2* readers funnel into the obj2* converters, and obj2double reaches
 * string2double for text. isDayBefore and its wrappers share one static Calendar that each call
 * resets before use. Network work runs either on the caller's thread or, for the file-name and
 * wallpaper helpers, in an AsyncTask whose result comes back through a listener on the main
 * thread.
 */
package com.galteza.vpn.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galteza.vpn.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Utils {

    /**
     * Tag used by log(String) and printStackTrace, so output from both goes out under this one
     * tag.
     */
    private static final String LOG_TAG = "GaltezaVPN";
    /**
     * Shared by isDayBefore and its wrappers; each call sets its time before reading it, so no
     * value carries over between calls.
     */
    private static Calendar sCalendar = Calendar.getInstance();
    /**
     * Each constant is built from the one before: 60,000 ms per minute, 3,600,000 per hour and
     * 86,400,000 per day; getDaysFromToday divides by the day value.
     */
    public static final long MILLIS_IN_MINUTE = 1000L * 60L;
    public static final long MILLIS_IN_HOUR = MILLIS_IN_MINUTE * 60L;
    public static final long MILLIS_IN_DAY = MILLIS_IN_HOUR * 24L;
    /**
     * Short aliases of the ViewGroup layout constants for building layout parameters.
     */
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Prefixes the message with the tag and a space when the tag is non-empty, then logs through
     * log(String); for example tag "Net" and message "up" log "Net up". A null message is dropped
     * without logging.
     */
    public static void log(String tag, String message) {
        if (message != null) {
            if (tag != null && !tag.isEmpty()) {
                tag += " ";
                message = tag + message;
            }
            log(message);
        }
    }

    /**
     * Logs the four edges of the rect, with the description as prefix; the RectF overload below
     * does the same for float edges.
     */
    public static void logRect(Rect rect, String description) {
        log(description, "left: " + rect.left + ", top: " + rect.top + ", right: " + rect.right + ", bottom: " + rect.bottom );
    }

    public static void logRect(RectF rect, String description) {
        log(description, "left: " + rect.left + ", top: " + rect.top + ", right: " + rect.right + ", bottom: " + rect.bottom );
    }

    /**
     * Writes every byte as two lowercase hex digits, 32 per line: cnt runs from 0 to 31, and on
     * the 32nd byte a newline takes the place of the separating space and cnt restarts. A null
     * array logs "NULL".
     */
    public static void logByteArray(byte[] data, String description) {
        StringBuilder sb = new StringBuilder();
        if (data == null) {
            sb.append("NULL");
        } else {
            int cnt = 0;
            for (byte aData : data) {
                sb.append(String.format("%02x", aData));
                if (cnt >= 31) {
                    cnt = 0;
                    sb.append("\n");
                } else {
                    cnt++;
                    sb.append(" ");
                }
            }
        }
        log(description, sb.toString());
    }

    /**
     * One "key: value" line per entry, using each value's toString and "null" for null values; a
     * null bundle logs "NULL".
     */
    public static void logBundle(Bundle bundle, String description) {
        StringBuilder sb = new StringBuilder();
        if (bundle == null) {
            sb.append("NULL");
        } else {
            Set<String> keys = bundle.keySet();
            if (keys == null) {
                sb.append("empty");
            } else {
                for (String key : keys) {
                    sb.append(key);
                    sb.append(": ");
                    Object object = bundle.get(key);
                    if (object == null) {
                        sb.append("null");
                    } else {
                        sb.append(object.toString());
                    }
                    sb.append("\n");
                }
            }
        }
        log(description, sb.toString());
    }

    /**
     * Logs id and name of the calling thread.
     */
    public static void logThread() {
        Thread currentThread = Thread.currentThread();
        log(String.format(Locale.getDefault(), "Thread id [%d], thread name [%s]", currentThread.getId(), currentThread.getName()));
    }

    /**
     * Adds the main looper's thread id, so equal ids show the caller is on the main thread.
     */
    public static void logThreadAndMainThread() {
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        log(String.format(Locale.getDefault(), "Thread id [%d], thread name [%s], Main thread id [%d]", currentThread.getId(), currentThread.getName(), mainThread.getId()));
    }

    /**
     * Logs one bracketed line per key; unlike the other logBundle overload it has no null check,
     * so a null bundle throws a NullPointerException.
     */
    public static void logBundle(String logTag, Bundle bundle) {
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            Object object = bundle.get(key);
            log("[" + logTag + "]" + "  key [" + key + "]" + "  data [" + (object == null ? "null" : object.toString()) + "]");
        }
    }

    /**
     * Random (type 4) UUID string, used elsewhere as a fallback file name.
     */
    public static String createUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * True for null and for zero length; whitespace-only text counts as non-empty.
     */
    public static boolean isStringEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null-aware equality: two nulls are equal, a null and a non-null are not.
     */
    public static boolean isStringsEquals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * Lowercases both sides with the default locale before comparing, with nulls handled as in
     * isStringsEquals; "Abc" and "aBC" match.
     */
    public static boolean isStringsEqualsNonCaseSensitive(String str1, String str2) {
        String s1 = str1;
        String s2 = str2;
        if (s1 != null) {
            s1 = s1.toLowerCase();
        }
        if (s2 != null) {
            s2 = s2.toLowerCase();
        }
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel: at density
     * 2.0, 16 dp gives 32 px.
     */
    public static int DPtoPixels(Context context, int dp) {
        return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics() ) );
    }

    public static float DPtoPixels(Context context, float dp) {
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics() );
    }

    /**
     * Uses the scaled density, so the user's text-size setting enlarges the result; rounded like
     * DPtoPixels.
     */
    public static int SPtoPixels(Context context, int sp) {
        return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics() ) );
    }

    /**
     * Inverse of the float DPtoPixels, without rounding: 48 px at density 3.0 gives 16 dp.
     */
    public static float PixelsToDP(Context context, float pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    public static float SPtoPixels(Context context, float sp) {
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics() );
    }

    /**
     * Inverse of SPtoPixels through scaledDensity, so the user's text-size setting is divided out.
     */
    public static float PixelsToSP(Context context, float pixels) {
        return pixels / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * scaledDensity over density is the text-size factor on top of screen density: 1 with default
     * text size, larger when the user enlarges text; 1 is also returned when the metrics cannot be
     * read.
     */
    public static float getSPmetrics(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.scaledDensity / displayMetrics.density;
        } catch (Throwable ignore) {
        }
        return 1;
    }

    /**
     * Prints whole-valued doubles without a trailing ".0": 3.0 gives "3", while 3.25 gives "3.25".
     */
    public static String double2string(double d) {
        if ((double) Math.round(d) == d) {
            return String.valueOf(Math.round(d));
        } else {
            return String.valueOf(d);
        }
    }

    /**
     * Decimal parse only; null, blank, "12a" or a value beyond int range all give 0, so a result
     * of 0 does not tell a real zero from a failure.
     */
    public static int string2int(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s, 10);
        } catch (Throwable ignore) {
        }
        return result;
    }

    /**
     * The first attempt is Java's locale-independent parse, which needs a dot as decimal point.
     */
    public static double string2double(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e1) {
        }
        // Fallback through the default-locale format after removing its grouping separator: in a
        // locale with a comma decimal separator "3,5" fails the first parse and yields 3.5 here.
        // NumberFormat.parse stops at the first character it cannot use, so trailing text is
        // ignored; total failure gives 0.
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            if (numberFormat instanceof DecimalFormat) {
                String groupSeparator = String.valueOf(((DecimalFormat) numberFormat).getDecimalFormatSymbols().getGroupingSeparator());
                str = str.replace(groupSeparator, "");
            }
            return numberFormat.parse(str).doubleValue();
        } catch (Exception e2) {}
        return 0;
    }

    /**
     * Display size in pixels from the default display; before API 13 width and height are read
     * separately. Any failure leaves the point at (0, 0), which the width, height, min, max and dp
     * helpers pass on.
     */
    public static Point getDisplaySize(Context context) {
        Point result = new Point();
        try {
            WindowManager windowManager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                windowManager.getDefaultDisplay().getSize(result);
            } else {
                result.x = windowManager.getDefaultDisplay().getWidth();
                result.y = windowManager.getDefaultDisplay().getHeight();
            }
        } catch (Throwable e) {
        }
        return result;
    }

    public static int getDisplayWidth(Context context) {
        return getDisplaySize(context).x;
    }

    /**
     * Pixel width divided by density: 1080 px at density 2.625 gives about 411 dp.
     */
    public static float getDisplayWidthInDp(Context context) {
        Point r = getDisplaySize(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        return r.x / displayMetrics.density;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplaySize(context).y;
    }

    public static float getDisplayHeightInDp(Context context) {
        Point r = getDisplaySize(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        return r.y / displayMetrics.density;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Shorter side of the display regardless of orientation; getDisplayMax returns the longer one.
     */
    public static int getDisplayMin(Context context) {
        Point displaySize = getDisplaySize(context);
        return displaySize.x < displaySize.y ? displaySize.x : displaySize.y;
    }

    public static int getDisplayMax(Context context) {
        Point displaySize = getDisplaySize(context);
        return displaySize.x > displaySize.y ? displaySize.x : displaySize.y;
    }

    /**
     * Each isAndroid check compares SDK_INT with the named version code, so it is true on that
     * release and every later one.
     */
    public static boolean isAndroid3_0() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAndroid4_4() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroid5_0() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid6_0() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setFocusAndShowKeyboard(Activity activity, EditText editTextToFocus) {
        setFocusAndShowKeyboard(activity, editTextToFocus, false);
    }

    /**
     * Requests focus first; only if the view accepts it does the window's soft-input mode switch
     * to always visible and the keyboard get toggled on through the input method manager.
     */
    public static void setFocusAndShowKeyboard(Activity activity, EditText editTextToFocus, boolean reqAlways) {
        if (editTextToFocus != null) {
            if (editTextToFocus.requestFocus()) {
                if (activity != null) {
                    activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
                    InputMethodManager mgr = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
                    if (mgr != null) {
                        mgr.toggleSoftInput( InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS );
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard for whichever view currently holds focus; nothing happens when no view is
     * focused, and errors are swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            if (activity != null) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    Utils.hideKeyboard(activity, view);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Clears the view's focus, asks the input method to hide the keyboard for that view's window,
     * and for an Activity sets the soft-input mode to always hidden so it stays closed when the
     * window regains focus. Clearing focus has its own try, so a failure there still lets the hide
     * run.
     */
    public static void hideKeyboard(Context ctx, View view) {
        if (view != null) {
            try {
                view.clearFocus();
            } catch (Throwable ignore) {
            }
        }
        if (ctx != null) {
            try {
                InputMethodManager m = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (view != null && m != null) {
                    m.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (ctx instanceof Activity) {
                    ((Activity) ctx).getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * SHA-1 of the text's ISO-8859-1 bytes as 40 lowercase hex characters; characters outside
     * Latin-1 cannot be encoded in that charset and are replaced before hashing. A null text or
     * any error gives "".
     */
    public static String sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = text.getBytes("iso-8859-1");
            md.update(bytes, 0, bytes.length);
            byte[] sha1hash = md.digest();
            StringBuilder buf = new StringBuilder();
            for (byte aSha1hash : sha1hash) {
                // toHexString of the masked byte drops leading zeros, so 0x0a gives "a"; the loop
                // pads it back to "0a" so each byte takes exactly two characters.
                String s = Integer.toHexString(aSha1hash & 0xff);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                buf.append(s);
            }
            return buf.toString();
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * MD5 of the text in the platform default charset as 32 hex characters, padded as in sha1; ""
     * if MD5 is unavailable. Only NoSuchAlgorithmException is caught, so a null text throws.
     */
    public static String md5(String text) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            final byte[] resultByte = messageDigest.digest();
            StringBuilder buf = new StringBuilder();
            for (byte aResultByte : resultByte) {
                String s = Integer.toHexString(aResultByte & 0xff);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                buf.append(s);
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            printStackTrace(e);
            return "";
        }
    }

    /**
     * Raw 16-byte MD5 digest of the same bytes that md5 hashes, or null if the algorithm is
     * missing.
     */
    public static byte [] md5byteArray(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            printStackTrace(e);
            return null;
        }
    }

    /**
     * Formats "versionName (versionCode)", for example "1.2 (34)"; "" when the package lookup
     * fails.
     */
    public static String getBuildNumber(Context ctx) {
        try {
            PackageInfo infoPackage = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return infoPackage.versionName + " (" + infoPackage.versionCode + ")";
        } catch (Exception e) {
            printStackTrace(e);
        }
        return "";
    }

    /**
     * Package versionCode, or 0 when the lookup fails.
     */
    public static int getVersionCode(Context ctx) {
        try {
            PackageInfo infoPackage = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return infoPackage.versionCode;
        } catch (Exception e) {
            printStackTrace(e);
        }
        return 0;
    }

    /**
     * Formats a fixed timestamp written into the code, so the result does not depend on the
     * context or the installed package; it is printed in the default time zone.
     */
    public static String getBuildDate(Context context) {
        try {
            long time = 1583227220L*1000L+621L;
            return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(time);
        } catch (Exception e) {
            printStackTrace(e);
            return "";
        }
    }

    /**
     * Shows build number and build date in an untitled alert, one per line.
     */
    public static void showVersionInfo(Context context) {
        String s = "";
        s += "Build number: " + getBuildNumber(context);
        s += "\t\n";
        s += "Build date: " + getBuildDate(context);
        showAlert(context, "", s);
    }

    public static void showAlert(Context context, String text) {
        showAlert(context, "", text);
    }

    /**
     * A single OK button cancels the dialog. Any failure, such as a context that cannot host a
     * dialog window, is swallowed and nothing is shown.
     */
    public static void showAlert(Context context, String title, String msg) {
        try {
            new AlertDialog.Builder( context )
                    .setTitle( title )
                    .setMessage( msg )
                    .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    } )
                    .show();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Shows native heap allocation and the VM's current, free and maximum heap in bytes, with
     * digit groups from the default locale through %,d.
     */
    public static void showMemoryInfo(Context context) {
        Locale l =Locale.getDefault();
        String s =String.format(l,"Native Allocated Memory: %,d\n", Debug.getNativeHeapAllocatedSize());
        s+="---------------\n";
        s+=String.format(l,"VM Heap Size: %,d\n",Runtime.getRuntime().totalMemory());
        s+=String.format(l,"FreeMemory: %,d\n", Runtime.getRuntime().freeMemory());
        s+=String.format(l,"Max VM Heap Size: %,d\n",Runtime.getRuntime().maxMemory());
        showAlert( context, "Memory", s );
    }

    /**
     * Total device RAM in bytes from ActivityManager.MemoryInfo; 0 before API 16 or when the
     * service is unavailable.
     */
    public static long getPhoneRam(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(mi);
                return mi.totalMem;
            }
        }
        return 0;
    }

    /**
     * setBackground exists only from API 16; older releases take the setBackgroundDrawable path.
     */
    public static void setBackgroundForView(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * Inclusive on all four edges, so a point on the right or bottom edge counts as inside, unlike
     * Rect.contains.
     */
    public static boolean ptInRect(Point pt, Rect r) {
        return pt.x >= r.left && pt.x <= r.right && pt.y >= r.top && pt.y <= r.bottom;
    }

    /**
     * Reads the stream as UTF-8 line by line and puts "\n" after every line, including the last,
     * then closes reader and stream; "" on error.
     */
    public static String inputStreamToString(InputStream is) {
        try {
            BufferedReader br = new BufferedReader( new InputStreamReader( is, "UTF-8" ) );
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append( line );
                sb.append( "\n" );
            }
            br.close();
            is.close();
            return sb.toString();
        } catch (Exception e) {
            printStackTrace(e);
        }
        return "";
    }

    public static String requestGet(String url) {
        return requestGet(url, null);
    }

    /**
     * GET with an optional User-Agent header, body decoded by inputStreamToString. Any failure,
     * including an error status that makes getInputStream throw, gives "".
     */
    public static String requestGet(String url, String agent) {
        String result = "";
        try {
            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            if (agent != null) {
                urlConnection.setRequestProperty("User-Agent", agent);
            }
            urlConnection.setRequestMethod("GET");
            DataInputStream di = new DataInputStream(urlConnection.getInputStream());
            result = inputStreamToString(di);
            di.close();
        } catch (Exception e) {
            printStackTrace(e);
        }
        return result;
    }

    /**
     * Accepts Integer, Long (narrowed by the cast to its low 32 bits) and String through
     * Integer.decode, which also reads "0x1F" as 31 and a leading 0 as octal, so "010" gives 8.
     * Null, other types and unparsable text give 0.
     */
    public static Integer obj2int(Object object) {
        try {
            if (object != null) {
                if (object instanceof Integer) {
                    return (Integer)object;
                }
                if (object instanceof Long) {
                    return (int)(long)(Long)object;
                }
                if (object instanceof String) {
                    return Integer.decode((String)object);
                }
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * Same conversions as obj2int(Object), but falls back to def instead of 0.
     */
    public static Integer obj2int(Object object, int def) {
        try {
            if (object != null) {
                if (object instanceof Integer) {
                    return (Integer)object;
                }
                if (object instanceof Long) {
                    return (int)(long)(Long)object;
                }
                if (object instanceof String) {
                    return Integer.decode((String)object);
                }
            }
        } catch (Exception ignore) {
        }
        return def;
    }

    /**
     * A null map or missing key gives 0 through obj2int.
     */
    public static Integer map2int(Map<String, Object> map, String name) {
        if (map == null) {
            return 0;
        }
        try {
            return obj2int(map.get(name));
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * Raw value under name, or null when the key is missing or the object itself is null.
     */
    public static Object json2obj(JSONObject jsonObject, String name) {
        try {
            return jsonObject.get(name);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * org.json's getInt already turns doubles and numeric strings into ints; when it throws, the
     * value's string form goes through Integer.decode, so hex text such as "0xff" still reads as
     * 255. Otherwise 0.
     */
    public static Integer json2int(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getInt(name);
        } catch (Exception e1) {
        }
        try {
            return Integer.decode(json2string(jsonObject, name));
        } catch (Exception e2) {
        }
        return 0;
    }

    /**
     * Long counterpart of json2int with the same two-stage fallback.
     */
    public static long json2long(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getLong(name);
        } catch (Exception e1) {
        }
        try {
            return Long.decode(json2string(jsonObject, name));
        } catch (Exception e2) {
        }
        return 0;
    }

    /**
     * A missing key, wrong type or null object yields a new empty array, so callers can loop
     * without null checks; that empty array is not stored back into the object.
     */
    public static JSONArray json2jsonArray(JSONObject jsonObject, String name) {
        try {
            JSONArray obj = jsonObject.getJSONArray(name);
            if (obj != null) {
                return obj;
            }
        } catch (Throwable ignore) {
        }
        return new JSONArray();
    }

    /**
     * Same empty-container fallback as json2jsonArray, for nested objects.
     */
    public static JSONObject json2json(JSONObject jsonObject, String name) {
        try {
            JSONObject obj = jsonObject.getJSONObject(name);
            if (obj != null) {
                return obj;
            }
        } catch (Throwable ignore) {
        }
        return new JSONObject();
    }

    /**
     * Element i as an object, or an empty object when i is out of range or the element is not an
     * object.
     */
    public static JSONObject jsonArray2json(JSONArray jsonArray, int i) {
        try {
            JSONObject obj = jsonArray.getJSONObject(i);
            if (obj != null) {
                return obj;
            }
        } catch (Throwable ignore) {
        }
        return new JSONObject();
    }

    /**
     * getString turns non-string elements into text; an index out of range gives "".
     */
    public static String jsonArray2string(JSONArray jsonArray, int i) {
        try {
            String obj = jsonArray.getString(i);
            if (obj != null) {
                return obj;
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * Converts through obj2bool, so "false", "0" and "" are false; a missing key is false.
     */
    public static boolean json2bool(JSONObject jsonObject, String name) {
        try {
            return obj2bool(jsonObject.get(name));
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Goes through obj2double, so strings get string2double's locale fallback before narrowing to
     * float.
     */
    public static Float obj2float(Object object) {
        try {
            return obj2double(object).floatValue();
        } catch (Exception ignore) {
        }
        return 0f;
    }

    /**
     * Handles Double, Float, String, Integer and Long; null and any other Number type, such as
     * BigDecimal, give 0.0.
     */
    public static Double obj2double(Object object) {
        try {
            if (object != null) {
                if (object instanceof Double) {
                    return (Double)object;
                }
                if (object instanceof Float) {
                    return ((Float)object).doubleValue();
                }
                if (object instanceof String) {
                    return string2double((String)object);
                }
                if (object instanceof Integer) {
                    return ((Integer)object).doubleValue();
                }
                if (object instanceof Long) {
                    return ((Long)object).doubleValue();
                }
            }
        } catch (Exception ignore) {
        }
        return 0.0;
    }

    /**
     * A null map gives 0 without calling obj2float.
     */
    public static Float map2float(Map<String, Object> map, String name) {
        if (map == null) {
            return 0f;
        }
        try {
            return obj2float(map.get(name));
        } catch (Exception ignore) {
        }
        return 0f;
    }

    /**
     * Integer, Long, or String through Long.decode, which accepts hex and leading-zero octal;
     * anything else gives 0.
     */
    public static Long obj2long(Object object) {
        try {
            if (object != null) {
                if (object instanceof Integer) {
                    return ((Integer)object).longValue();
                }
                if (object instanceof Long) {
                    return (Long)object;
                }
                if (object instanceof String) {
                    return Long.decode((String)object);
                }
            }
        } catch (Exception ignore) {
        }
        return 0L;
    }

    /**
     * A Date is returned as is, a Long or decodable String is taken as epoch milliseconds; null
     * and anything else yield the current time rather than null.
     */
    public static Date obj2date(Object object) {
        try {
            if (object != null) {
                if (object instanceof Date) {
                    return (Date)object;
                }
                if (object instanceof Long) {
                    return new Date((Long)object);
                }
                if (object instanceof String) {
                    return new Date(Long.decode((String)object));
                }
            }
        } catch (Exception ignore) {
        }
        return new Date();
    }

    /**
     * Same rules as obj2long applied to map.get(name), with a null map giving 0.
     */
    public static Long map2long(Map<String, Object> map, String name) {
        if (map == null) {
            return 0L;
        }
        try {
            Object o = map.get(name);
            if (o != null) {
                if (o instanceof Integer) {
                    return ((Integer)o).longValue();
                }
                if (o instanceof Long) {
                    return (Long)o;
                }
                if (o instanceof String) {
                    return Long.decode((String)o);
                }
            }
        } catch (Exception ignore) {
        }
        return 0L;
    }

    /**
     * Same rules as obj2double applied to map.get(name), with a null map giving 0.0.
     */
    public static Double map2double(Map<String, Object> map, String name) {
        if (map == null) {
            return 0.0;
        }
        try {
            Object o = map.get(name);
            if (o != null) {
                if (o instanceof Double) {
                    return (Double)o;
                }
                if (o instanceof Float) {
                    return ((Float)o).doubleValue();
                }
                if (o instanceof String) {
                    return string2double((String)o);
                }
                if (o instanceof Integer) {
                    return ((Integer)o).doubleValue();
                }
                if (o instanceof Long) {
                    return ((Long)o).doubleValue();
                }
            }
        } catch (Exception ignore) {
        }
        return 0.0;
    }

    /**
     * Float from the JSON value through obj2float; a missing key or null object gives 0.
     */
    public static Float json2float(JSONObject jsonObject, String name) {
        try {
            return obj2float(jsonObject.get(name));
        } catch (Exception ignore) {
        }
        return 0f;
    }

    /**
     * Double from the JSON value through obj2double; a missing key or null object gives 0.0.
     */
    public static Double json2double(JSONObject jsonObject, String name) {
        try {
            return obj2double(jsonObject.get(name));
        } catch (Exception ignore) {
        }
        return 0.0;
    }

    /**
     * Decodes the bytes as UTF-8; "" only if that charset is unsupported.
     */
    private static String unicodeFromByteArray(byte[] byteArray) {
        try {
            return new String(byteArray,  "UTF-8");
        } catch (UnsupportedEncodingException e) {
            printStackTrace(e);
            return "";
        }
    }

    /**
     * Only Integer, String, Double, Long and byte[] (as UTF-8) are converted; null and every other
     * type, Boolean and Float included, give "".
     */
    public static String obj2string(Object object) {
        if (object != null) {
            if (object instanceof Integer) {
                return String.valueOf((int)object);
            }
            if (object instanceof String) {
                return (String)object;
            }
            if (object instanceof Double) {
                return String.valueOf(object);
            }
            if (object instanceof Long) {
                return Long.toString((Long)object);
            }
            if (object instanceof byte[]) {
                return unicodeFromByteArray((byte[])object);
            }
        }
        return "";
    }

    /**
     * A null map throws inside the try and gives "".
     */
    public static String map2string(Map<String, Object> map, String name) {
        try {
            Object o = map.get(name);
            return obj2string(o);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A missing key or null object gives "" through the catch.
     */
    public static String json2string(JSONObject jsonObject, String name) {
        try {
            Object o = jsonObject.get(name);
            return obj2string(o);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Reads the value as text and parses it with stringToColor; a missing key gives "", which
     * stringToColor turns into 0.
     */
    public static int json2color(JSONObject jsonObject, String name) {
        String colorString = json2string(jsonObject, name);
        return stringToColor(colorString);
    }

    /**
     * Compares after obj2string, so a numeric 5 matches "5"; a missing key gives false.
     */
    public static boolean isJsonStringEquals(JSONObject jsonObject, String name, String val) {
        try {
            Object o = jsonObject.get(name);
            String s = obj2string(o);
            return isStringsEquals(val, s);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Unchecked cast: a value that is not a Map throws ClassCastException, which is logged and
     * turns into null; a missing key is also null.
     */
    public static Map<String, Object> map2map(Map<String, Object> map, String name) {
        try {
            Object o = map.get(name);
            if (o != null) {
                return (Map<String, Object>) o;
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return null;
    }

    /**
     * Same cast for a list element; an index out of range is logged and gives null.
     */
    public static Map<String, Object> list2map(List list, int index) {
        try {
            Object o = list.get(index);
            if (o != null) {
                return (Map<String, Object>) o;
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return null;
    }

    /**
     * The value must be an ArrayList itself; another List class or any other type is logged and
     * gives null.
     */
    public static ArrayList<Object> map2list(Map<String, Object> map, String name) {
        try {
            Object o = map.get(name);
            if (o != null) {
                return (ArrayList<Object>) o;
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return null;
    }

    /**
     * Same ArrayList cast for a list element, with null for a missing or mismatched element.
     */
    public static ArrayList<Object> list2list(List list, int index) {
        try {
            Object o = list.get(index);
            if (o != null) {
                return (ArrayList<Object>) o;
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return null;
    }

    /**
     * Expects text ending in a five-character offset such as "hh:mm:ss+0300": those five
     * characters are replaced by "+0000", so the clock time is read as UTC and the offset is
     * dropped; map2timezone reads that offset separately. A parse failure returns the current
     * time.
     */
    public static long map2timestamp(Map<String, Object> map, String name) {
        try {
            String str = map2string(map, name);
            String ts = str.substring(0, str.length() - 5) + "+0000";
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault() );
            Date date = sdf.parse(ts);
            return date.getTime();
        } catch (Exception e) {
            printStackTrace(e);
        }
        return System.currentTimeMillis();
    }

    /**
     * Reads the trailing sign and four digits as minutes of offset: "+0530" gives 5*60+30 = 330,
     * and "-0300" gives -180. Text too short or unparsable gives 0.
     */
    public static int map2timezone(Map<String, Object> map, String name) {
        try {
            String str = map2string(map, name);
            int len = str.length();
            int val = Integer.decode(str.substring(len - 2));
            int hour = Integer.decode(str.substring(len - 4, len - 2));
            String direction = str.substring(len - 5, len - 4);
            int result = hour * 60 + val;
            if (direction.equals("-")) {
                result = -result;
            }
            return result;
        } catch (Exception e) {
            printStackTrace(e);
        }
        return 0;
    }

    /**
     * Boolean as is; Integer and Long are true when non-zero; a String is true unless it is empty,
     * "false" or "0" in any case, so "no" is true. Null and other types are false.
     */
    public static boolean obj2bool(Object o) {
        if (o != null) {
            if (o instanceof Boolean) {
                return (Boolean)o;
            } else if (o instanceof Integer) {
                return (int)o != 0;
            } else if (o instanceof Long) {
                return (long)o != 0;
            } else if (o instanceof String) {
                String v = obj2string(o).toLowerCase();
                return v.length() > 0 && !v.equals("false") && !v.equals("0");
            }
        }
        return false;
    }

    /**
     * Alias of map2bool.
     */
    public static boolean map2boolean(Map<String, Object> map, String name) {
        return map2bool(map, name);
    }

    /**
     * A null map throws inside the try and gives false.
     */
    public static boolean map2bool(Map<String, Object> map, String name) {
        try {
            return obj2bool(map.get(name));
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean downloadFile(Context context, String url, File targetDirectory) {
        return downloadFile(url, targetDirectory);
    }

    /**
     * Names the target after the URL's last path segment, or a random UUID when none is found,
     * then downloads into the directory.
     */
    public static boolean downloadFile(String url, File targetDirectory) {
        String fileName = getFileNameFromUrl(url, null);
        File targetFile = new File(targetDirectory, fileName);
        return downloadFileToFile(url, targetFile);
    }

    public static boolean downloadFileToFile(String url, File targetFile) {
        return downloadFileToFile(url, targetFile, null);
    }

    /**
     * Sends an optional Referer and the WebView cookie for the URL, then streams the body to
     * targetFile in 4 KB chunks. Only HTTP 200 counts; any other status returns false before the
     * file is opened.
     */
    public static boolean downloadFileToFile(String url, File targetFile, String referer) {
        HttpURLConnection c = null;
        InputStream is = null;
        OutputStream os = null;
        boolean result = false;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            if (isStringEmpty(referer) == false) {
                c.setRequestProperty("Referer", referer);
            }
            // Reusing the WebView cookie lets a download carry the same session as pages loaded in
            // the app's WebViews.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (isStringEmpty(cookie) == false) {
                c.setRequestProperty("Cookie", cookie);
            }
            c.connect();
            int responseCode = c.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                c.disconnect();
                return result;
            }
            is = c.getInputStream();
            os = new FileOutputStream(targetFile);
            byte[] data = new byte[4096];
            int count;
            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
            }
            result = true;
        } catch (Exception e) {
            printStackTrace(e);
        }
        // Runs after both the success and exception paths: output and input are closed in separate
        // tries so one failing close does not skip the other, and the connection is released last.
        try {
            if (os != null) {
                os.close();
            }
        } catch (Exception e) {
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }
        if (c != null) {
            c.disconnect();
        }
        return result;
    }

    /**
     * Decodes the response straight into a Bitmap; null on a network error, and BitmapFactory also
     * returns null when the data is not an image.
     */
    public static Bitmap downloadImage(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            printStackTrace(e);
        }
        return null;
    }

    /**
     * Splits a Content-Disposition value on ';' and returns the filename= part without quotes:
     * 'attachment; filename="a.txt"' gives "a.txt". A value containing another '=' or no filename
     * part gives ""; the filename*= form does not start with "filename=" and is skipped.
     */
    public static String getFileNameFromContentDisposition(String input) {
        String[] items = input.split(";");
        for (String s : items) {
            s = s.trim();
            if (s.startsWith("filename=")) {
                String[] items2 = s.split("=");
                if (items2.length == 2) {
                    s = items2[1];
                    s = s.replace("\"", "");
                    s = s.trim();
                    return s;
                }
                return "";
            }
        }
        return "";
    }

    public static void getFileNameFromUrlAsync(String url, final OnGetFileNameFromUrlListener callback) {
        getFileNameFromUrlAsync(url, null, callback);
    }

    /**
     * In the thread pool, connects with an optional referer and takes the name after "filename="
     * in Content-Disposition; otherwise derives it from the URL path, adding an extension from the
     * Content-Type when that name has none. The callback receives the name on the main thread in
     * onPostExecute and may get an empty string.
     */
    public static void getFileNameFromUrlAsync(final String url, final String referer, final OnGetFileNameFromUrlListener callback) {
        new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute, which runs after
            // doInBackground has finished.
            private String mFileName = null;

            @Override
            protected Void doInBackground(Void... voids) {
                String mimeType = "";

                try {
                    URL urlObj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
                    if (isStringEmpty(referer) == false) {
                        con.setRequestProperty("referer", referer);
                    }
                    con.connect();
                    con.setInstanceFollowRedirects(false);
                    mimeType = con.getContentType();
                    // A missing header leaves cd null and the split throws; a header without
                    // "filename=" fails at index 1 instead. Both land in the catch, leaving
                    // mFileName null so the URL fallback runs.
                    String cd = con.getHeaderField("Content-Disposition");
                    con.disconnect();
                    String pref = "filename=";
                    mFileName = cd.split(pref)[1];
                    // Further "filename=" occurrences are removed, then quotes and surrounding
                    // spaces are stripped.
                    mFileName = mFileName.replace(pref, "");
                    mFileName = mFileName.replace("\"", "");
                    mFileName = mFileName.trim();
                    // Only the last part of a path is kept, so the file stays in its folder.
                    mFileName = mFileName.substring(Math.max(mFileName.lastIndexOf('/'), mFileName.lastIndexOf('\\')) + 1);
                    // "." or ".." would name a directory, so they are cleared and the URL fallback
                    // runs.
                    if (isStringsEquals(mFileName, ".") || isStringsEquals(mFileName, "..")) {
                        mFileName = "";
                    }
                } catch (Exception ignore) {
                    printStackTrace(ignore);
                }
                if (isStringEmpty(mFileName)) {
                    mFileName = getFileNameFromUrlInt(url);

                    // Only names without a dot get an extension: a Content-Type of image/png maps
                    // through MimeTypeMap to "png"; unknown types give "" except text/html, which
                    // gets "html". An empty URL name becomes a UUID plus the extension.
                    if (!mFileName.contains(".") && !isStringEmpty(mimeType)) {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String ext = myMime.getExtensionFromMimeType(mimeType);
                        if (isStringEmpty(ext)) {
                            ext = "";
                            if (mimeType.startsWith("text/html")) {
                                ext = "html";
                            }
                        }
                        if (isStringEmpty(mFileName)) {
                            mFileName = Utils.createUUID() + "." + ext;
                        } else {
                            mFileName = mFileName + "." + ext;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                callback.result(mFileName);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Anything other than a digit, lowercase letter or underscore, so uppercase letters mark word
     * starts for camelCase2upperCase.
     */
    private static boolean isDelimChar(char c) {
        return !(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c ==  '_');
    }

    private static String getFileNameFromUrlInt(String urlStr) {
        String file = "";

        try {
            URL url = new URL(urlStr);
            file = url.getFile();
        } catch (Exception ignore) {
        }
        int pos = file.lastIndexOf("/");

        String fileName= "";
        if (pos >= 0) {
            file = file.substring(pos + 1);
            fileName = file;
        }

        if (isStringsEquals(fileName, "/")) {
            fileName = "";
        }
        fileName = getValidFileName(fileName);
        return fileName;
    }

    /**
     * Cuts the name at the first forbidden character found, checking the characters in the order
     * of s: "a?b:c" is cut at '?' to "a". A name starting with one of them becomes "". result is
     * always a prefix of fileName, so a position found in result is valid in fileName too.
     */
    private static String getValidFileName(String fileName) {
        if (isStringEmpty(fileName)) {
            return "";
        }
        String s = "|\\?*<\":>+[]/\'";
        String result = fileName;
        try {
            for (int i = 0; i < s.length(); i++) {
                int pos;
                char c = s.charAt(i);
                String ss = String.valueOf(c);
                if ((pos = result.indexOf(ss)) >= 0) {
                    result = fileName.substring(0, pos);
                    if (result.length() == 0) {
                        return "";
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * URL-derived name, else a random UUID, with ".extension" appended when an extension is given.
     */
    public static String getFileNameFromUrl(String url, String extension) {
        String fileName = getFileNameFromUrlInt(url);
        if (isStringEmpty(fileName)) {
            if (isStringEmpty(extension)) {
                fileName = createUUID();
            } else {
                fileName = createUUID() + "." + extension;
            }
        }
        return fileName;
    }

    /**
     * Puts plain text on the clipboard under label; failures are ignored.
     */
    public static void copyTextToClipboard(Context ctx, String label, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * True only when an active network exists and reports itself both available and connected.
     */
    public static boolean isInet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }

    /**
     * Shares subject and text as text/plain through a system chooser whose title is the string
     * resource titleId.
     */
    public static void shareIntent(Context ctx, String subject, String text, int titleId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(titleId)));
    }

    /**
     * Compares day-of-year and year of date with today shifted by daysBefore days in the default
     * zone: 0 tests today, -1 yesterday, -2 the day before. The shifted day is read into locals
     * before sCalendar is reset to date, since both sides use the same Calendar.
     */
    public static boolean isDayBefore(Date date, int daysBefore) {
        Date prevDate = new Date();
        sCalendar.setTime(prevDate);
        sCalendar.add(Calendar.DATE, daysBefore);
        int prevDayOfYear = sCalendar.get(Calendar.DAY_OF_YEAR);
        int prevYear = sCalendar.get(Calendar.YEAR);

        sCalendar.setTime(date);
        return sCalendar.get(Calendar.DAY_OF_YEAR) == prevDayOfYear && sCalendar.get(Calendar.YEAR) == prevYear;
    }

    /**
     * Whole 24-hour periods from date to now, truncated toward zero: 30 hours ago gives 1, and a
     * future date gives a negative count. Calendar days are not used, so late yesterday evening
     * can still give 0.
     */
    public static long getDaysFromToday(Date date) {
        long diff = new Date().getTime() - date.getTime();
        return diff / MILLIS_IN_DAY;
    }

    public static boolean isBeforeYesterday(Date date) {
        return isDayBefore(date, -2);
    }

    public static boolean isYesterday(Date date) {
        return isDayBefore(date, -1);
    }

    public static boolean isToday(Date date) {
        return isDayBefore(date, 0);
    }

    public static boolean isToday(long datetimestamp) {
        return isDayBefore(new Date(datetimestamp), 0);
    }

    /**
     * Uses its own Calendar instance, not the shared sCalendar.
     */
    public static boolean isCurrentYear(Date date) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTime(date);
        return c.get(Calendar.YEAR) == year;
    }

    /**
     * Looks up the platform status bar dimension by name; 0 when the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Serializes the bundle into a Parcel and writes the raw bytes to a private app file,
     * replacing previous content; bundleFromFile reads them back. The parcel is recycled in
     * finally on both paths.
     */
    public static void bundleToFile(Context context, Bundle bundle, String fileName) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStream os = new BufferedOutputStream(fos);
            byte[] b = parcel.marshall();
            os.write(b);
            os.flush();
            os.close();
        } catch (Exception e) {
            printStackTrace(e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads the whole file into memory, rebuilds the Parcel and rewinds it with
     * setDataPosition(0), since unmarshall leaves the position at the end and readBundle must
     * start at the beginning. Returns null when the file is missing or unreadable.
     */
    public static Bundle bundleFromFile(Context context, String fileName) {
        Bundle bundle = null;
        Parcel parcel = Parcel.obtain();
        try {
            InputStream is = context.openFileInput(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            is.close();
            byte[] blob = bos.toByteArray();
            parcel.unmarshall(blob, 0, blob.length);
            parcel.setDataPosition(0);
            bundle = parcel.readBundle();
        } catch (Throwable e) {
            printStackTrace(e);
        } finally {
            parcel.recycle();
        }
        return bundle;
    }

    /**
     * A null sorts before any string and two nulls are equal; otherwise String.compareTo decides.
     */
    public static int compareString(String str1, String str2) {
        if (str1 == null && str2 != null) {
            return -1;
        } else if (str1 != null && str2 == null) {
            return 1;
        } else if (str1 == null) {
            return 0;
        }
        return str1.compareTo(str2);
    }

    public static int compareStringIgnoreCase(String str1, String str2) {
        if (str1 == null && str2 != null) {
            return -1;
        } else if (str1 != null && str2 == null) {
            return 1;
        } else if (str1 == null) {
            return 0;
        }
        return str1.compareToIgnoreCase(str2);
    }

    /**
     * Returns exactly -1, 0 or 1; compareLong is the same under another name.
     */
    public static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public static int compareLong(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Same three-way result for doubles; a NaN on either side fails both tests and gives 1.
     */
    public static int compareDouble(double x, double y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public static int compareInt(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * A null date counts as Long.MIN_VALUE, so nulls sort first and two nulls are equal.
     */
    public static int compareDate(Date one, Date two) {
        long oneLong = one == null ? Long.MIN_VALUE : one.getTime();
        long twoLong = two == null ? Long.MIN_VALUE : two.getTime();
        return compareLong(oneLong, twoLong);
    }

    /**
     * Compares the screen-size bits of screenLayout; an undefined size, value 0, also counts as
     * small.
     */
    public static boolean isSmall(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Large and extra-large screens count as tablets; isTabletBig accepts only extra-large.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletBig(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Wraps the stream in a BufferedInputStream so the first two bytes can be peeked with mark and
     * reset, then adds a GZIP decoder only when they are the gzip magic bytes 0x1f 0x8b; other
     * streams pass through unchanged.
     */
    public static InputStream gzipInputStream(InputStream is) {
        InputStream result = new BufferedInputStream(is);
        try {
            result.mark(2);
            byte[] signature = new byte[2];
            // A stream shorter than two bytes leaves zeros in signature, which do not match, so it
            // passes through.
            result.read(signature);
            result.reset();
            if ((signature[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (signature[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8))) {
                result = new GZIPInputStream(result);
            }
        } catch (Exception ignore) {
            printStackTrace(ignore);
        }
        return result;
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory; for a plain file
     * listFiles returns null and only the file itself is deleted. Failed deletes are ignored.
     */
    public static void deleteDirectoryTree(File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteDirectoryTree(file);
            }
        }
        directoryToBeDeleted.delete();
    }

    /**
     * Sets the left padding to 12 dp, or 42 dp before API 17, keeping the other three paddings.
     */
    public static void fixCheckBox(Context context, CheckBox cb) {
        int padding = 12;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            padding = 42;
        }
        padding = Utils.DPtoPixels(context, padding);
        cb.setPadding(padding, cb.getPaddingTop(), cb.getPaddingRight(), cb.getPaddingBottom());
    }

    public static void setWallpaper(Context ctx, String url){
        setWallpaper(ctx, url, null);
    }

    /**
     * Text after the last dot: "photo.jpg" gives "jpg"; no dot, or a dot only at index 0, gives
     * "".
     */
    public static String getFileExt(String url){
        if (url != null) {
            int pos = url.lastIndexOf(".");
            if (pos > 0) {
                return url.substring(pos + 1);
            }
        }
        return "";
    }

    /**
     * Streams the URL body straight into WallpaperManager in the thread pool; the listener, if
     * given, receives the outcome on the main thread. mIsOk stays false on any exception.
     */
    public static void setWallpaper(final Context ctx, final String url, final OnSetWallpaperResultListener listener){
        new AsyncTask<Void, Void, Void>() {
            private boolean mIsOk = false;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    WallpaperManager manager = WallpaperManager.getInstance(ctx);
                    URL urlObj = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                    urlConnection.setRequestMethod("GET");

                    DataInputStream di = new DataInputStream(urlConnection.getInputStream());
                    manager.setStream(di);
                    di.close();
                    mIsOk = true;
                } catch (Exception ignore) {
                    printStackTrace(ignore);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null) {
                    listener.onResult(mIsOk);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks in order: non-null arguments, an existing non-directory source, source and
     * destination differing by canonical path, a parent directory created or already present, and
     * a writable destination if it exists; then copies. Each failed check throws.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (srcFile.exists() == false) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        File parentFile = destFile.getParentFile();
        if (parentFile != null) {
            // mkdirs returns false for a directory that already exists, so isDirectory is checked
            // too before failing.
            if (parentFile.mkdirs() || parentFile.isDirectory()) {
            } else {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        if (destFile.exists() && destFile.canWrite() == false) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }
        doCopyFile(srcFile, destFile);
    }

    /**
     * Copies in 10 KB chunks, creating or truncating destFile, with none of copyFile's checks.
     */
    public static void doCopyFile(File srcFile, File destFile) throws IOException {
        // Open streams, closed on leaving the block
        try (InputStream i = new FileInputStream(srcFile); OutputStream o = new FileOutputStream(destFile)) {
            // Do copy
            byte[] buffer = new byte[10240];
            int length;
            while ((length = i.read(buffer)) > 0) {
                o.write(buffer, 0, length);
            }
        }
    }

    /**
     * True for the language codes ru, be, kk and uk, which getUnits treats as using three plural
     * forms.
     */
    public static boolean isRussianLocale() {
        String language = Locale.getDefault().getLanguage();
        return isStringsEquals(language, "ru") || isStringsEquals(language, "be") || isStringsEquals(language, "kk") || isStringsEquals(language, "uk");
    }

    /** Returns the unit name from a string array resource that agrees with the given number.
     * For Russian-like locales a three-item array holds the forms for 1, for 2-4 and for 5 and more;
     * otherwise the array holds the singular and the plural form.
     */
    public static String getUnits(Context context, int res_id, int number){
        String[] strs = context.getResources().getStringArray(res_id);
        if (isRussianLocale() && strs.length == 3) {
            // Numbers ending in 10 to 20 take the third form: 12 and 115 give strs[2]; otherwise
            // the last digit decides, so 21 gives strs[0] and 23 gives strs[1]. Negative numbers
            // give negative remainders and fall to strs[2].
            if ((number%100) >= 10 && (number%100) <= 20) {
                return strs[2];
            } else {
                switch (number%10) {
                    case 1:
                        return strs[0];
                    case 2:
                    case 3:
                    case 4:
                        return strs[1];
                    default:
                        return strs[2];
                }
            }
        } else if (number > 1) {
            return strs[1];
        }
        else {
            return strs[0];
        }
    }

    /**
     * For each signing certificate, appends the Base64 SHA-1 of its bytes and a newline; on
     * failure returns whatever was built so far, possibly "".
     */
    public static String getFacebookKeyHash(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            for (Signature signature : signatures) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                sb.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT));
                sb.append("\n");
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return sb.toString();
    }

    /**
     * Picks the power of 1024 from the logarithm: 1536 gives exp 1 and "1.5 " plus suffixes[1],
     * while values below 1024 print whole with suffixes[0]. suffixes needs an entry for every
     * exponent reached; an index past its end falls into the catch and gives "<v> bytes".
     */
    public static String printableByteCount(long v, String[] suffixes) {
        try {
            if (v < 1024) {return v + " " + suffixes[0];}
            int exp = (int) (Math.log(v) / Math.log(1024));
            String suffix = suffixes[exp];
            double value = (double) v / Math.pow(1024, exp);
            return String.format(Locale.getDefault(), "%.1f %s", value, suffix);
        } catch (Exception e) {
            printStackTrace(e);
        }
        return v + " bytes";
    }

    public static void downloadFileWithDownloadManager(final Context ctx, final String url, final int doneToast, final int errorToast) {
        downloadFileWithDownloadManager(ctx, url, null, null, doneToast, errorToast);
    }

    /**
     * Resolves a file name asynchronously, then on the main thread queues a DownloadManager
     * request saved under Downloads with that name, with the completion notification, and forwards
     * referrer, MIME type and WebView cookies. doneToast and errorToast are string resource ids,
     * shown only when positive.
     */
    public static void downloadFileWithDownloadManager(final Context ctx, final String url, final String referrer, final String mimeType, final int doneToast, final int errorToast) {
        Utils.getFileNameFromUrlAsync(url, referrer, new OnGetFileNameFromUrlListener() {
            @Override
            public void result(String fileName) {
                if (isStringEmpty(fileName)) {
                    fileName = createUUID();
                }
                try {
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    request.setVisibleInDownloadsUi(true);
                    request.allowScanningByMediaScanner();
                    if (!isStringEmpty(referrer)) {
                        request.addRequestHeader("Referer", referrer);
                    }
                    if (!isStringEmpty(mimeType)) {
                        request.setMimeType(mimeType);
                    }
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    try {
                        // On API 18 and below the CookieSyncManager must exist before
                        // CookieManager is used; a failure in this cookie step is logged and the
                        // download still goes ahead.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            CookieSyncManager.createInstance(ctx);
                        }
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (isStringEmpty(cookie) == false) {
                            request.addRequestHeader("Cookie", cookie);
                        }
                    } catch (Throwable ignore2) {
                        printStackTrace(ignore2);
                    }
                    DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    if (doneToast > 0) {
                        Toast.makeText(ctx, doneToast, Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable ignore) {
                    if (errorToast > 0) {
                        Toast.makeText(ctx, errorToast, Toast.LENGTH_LONG).show();
                    }
                    printStackTrace(ignore);
                }
            }
        });
    }

    /**
     * h, s and l are fractions from 0 to 1, with h a fraction of the full circle. c is the chroma,
     * x the middle component and m the offset lifting all three to lightness l. For h=0, s=1,
     * l=0.5: c=1, x=0, m=0, so r=1, g=0, b=0 and the result is opaque red 0xFFFF0000.
     */
    public static int hslToRgb(float h, float s, float l) {
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float x = c * (1 - Math.abs((h * 360 / 60) % 2 - 1));
        float m = l - 0.5f * c;

        // hh is the hue in 60-degree sectors from 0 to 6; each branch places c and x into the
        // channels of that sector.
        float hh = h * 360 / 60;
        float r, g, b;
        if (hh < 1) {
            r = c;
            g = x;
            b = 0;
        } else if (hh < 2) {
            r = x;
            g = c;
            b = 0;
        } else if (hh < 3) {
            r = 0;
            g = c;
            b = x;
        } else if (hh < 4) {
            r = 0;
            g = x;
            b = c;
        } else if (hh < 5) {
            r = x;
            g = 0;
            b = c;
        } else {
            r = c;
            g = 0;
            b = x;
        }
        r += m;
        g += m;
        b += m;
        // Each channel is rounded to 0..255 by adding 0.5 before truncation, and alpha is fixed at
        // 255.
        return 255 << 24 | ((int)(r * 255 + 0.5f)) << 16 | ((int)(g * 255 + 0.5f)) << 8 | (int)(b * 255 + 0.5f);
    }

    /**
     * Appends the platform separator unless it is already there; null passes through.
     */
    public static String addSeparatorToPath(String pathString) {
        if (pathString != null && !pathString.endsWith(File.separator)) {
            return pathString + File.separator;
        }
        return pathString;
    }

    /**
     * True when the package manager can find appId; any lookup failure counts as not installed.
     */
    public static boolean isAppInstalled(Context ctx, String appId) {
        PackageManager pm = ctx.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public static String getTopLevelDomain(String urlString) {
        String result = "";
        try {
            URI uri = new URI(urlString);
            String host = uri.getHost();
            String []parts = host.split("\\.");
            int len;
            if ((len = parts.length) < 3) {
                return host;
            }
            if (isStringsEquals(parts[len - 2], "com")) {
                result += (parts[len - 3] + "." + parts[len - 2] + "." + parts[len - 1]);
            } else {
                result += (parts[len - 2] + "." + parts[len - 1]);
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return result;
    }

    /**
     * Theme colors looked up by attribute through getColor.
     */
    public static int getColorAccent(Context context) {
        return getColor(context, R.attr.colorAccent);
    }

    public static int getColorPrimary(Context context) {
        return getColor(context, R.attr.colorPrimary);
    }

    /**
     * Resolves attrId through obtainStyledAttributes and recycles the array afterwards; the
     * default 0 is returned when the attribute holds no color.
     */
    private static int getColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { attrId });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Uppercases the first character; an empty string throws.
     */
    private static String toProperCase(String s) {
        return s.substring(0, 1).toUpperCase() +
                s.substring(1);
    }

    /**
     * Splits on underscores and capitalizes each part after the first, keeping the other letters
     * as they are: "max_value" gives "maxValue", while "MAX_VALUE" gives "MAXVALUE" because
     * nothing is lowercased.
     */
    public static String upperCase2camelCase(String s) {
        String[] parts = s.split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i == 0) {
                sb.append(parts[i]);
            } else {
                sb.append(toProperCase(parts[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Collects positions of delimiter characters, mostly uppercase letters, merges runs of
     * adjacent ones so an acronym counts as one word, then inserts '_' before each remaining
     * position and lowercases; "fooBar" gives "foo_bar".
     */
    public static String camelCase2upperCase(String s) {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isDelimChar(c)) {
                indexes.add(i);
            }
        }
        // Merge runs of adjacent delimiter positions
        if (indexes.size() > 0) {
            try {
                int start = -1;
                int startValIdx = Integer.MIN_VALUE;
                int i = 0;
                // For "myURLValue" the positions 2, 3, 4 and 5 form one run; at the last one
                // deleteLen is 2, removing 3 and 4 and leaving 2 and 5, so the output is
                // "my_url_value". start holds the index before the run and startValIdx the
                // previous position.
                while (i < indexes.size()) {
                    int val = indexes.get(i);
                    int deleteLen = 0;
                    if (start != -1) {
                        if (val == startValIdx + 1) {
                            if (val == s.length() - 1) {
                                deleteLen = i - start;
                            } else if (i == indexes.size() - 1) {
                                deleteLen = i - 1 - start;
                            }
                        } else {
                            deleteLen = i - start - 2;
                        }
                    } else {
                        if (val == startValIdx + 1) {
                            start = i - 1;
                        }
                    }
                    if (deleteLen > 0){
                        for (int j = 0; j < deleteLen; j++) {
                            int del = start + 1;
                            indexes.remove(del);
                            i--;
                        }
                        start = -1;
                    }
                    i++;
                    startValIdx = val;
                }
            } catch (Exception ignore) {
                printStackTrace(ignore);
            }
        }
        StringBuilder result = new StringBuilder(s);

        // Inserting from the last position backwards keeps earlier positions valid; position 0
        // gets no underscore, so "FooBar" gives "foo_bar".
        for (int i = indexes.size() - 1; i >= 0; i--) {
            int idx = indexes.get(i);
            if (idx > 0){
                result.insert(idx, "_");
            }
        }
        return result.toString().toLowerCase();
    }

    /**
     * Opens the dialer with the number filled in; no call is placed and failures are ignored.
     */
    public static void dial(Context ctx,String phone){
        try {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + phone));
            ctx.startActivity(dialIntent);
        } catch (Exception ignore) {
        }
    }

    /**
     * The connection gets a socket factory from a fresh TLS context and the default hostname
     * verifier; both setters need to run before the connection is opened.
     */
    public static void httpsTrustDefaultCerts(HttpsURLConnection urlConnection) throws Exception {
        // Use the platform's default trust managers
        SSLContext sc = SSLContext.getInstance("TLS");

        sc.init(null, null, new SecureRandom());
        urlConnection.setSSLSocketFactory(sc.getSocketFactory());
        urlConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    /**
     * Saves as JPEG at quality 70 under a fixed name in the public Downloads folder, replacing a
     * file of that name; errors are logged.
     */
    public static void saveBitmapToDownloads(Bitmap bitmap) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), "qweqwe.jpg");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress( Bitmap.CompressFormat.JPEG, 70, fos );
            fos.close();

        } catch (Exception e) {
            printStackTrace( e );
        }
    }

    /**
     * Writes a JPEG into the tempImages folder under the cache directory, created on demand,
     * adding ".jpg" when missing; returns the file, or null on failure. clearImagesCache removes
     * that folder.
     */
    public static File saveBitmapToTemporaryDirectory(Context ctx, Bitmap bitmap, int quality, String fileName) {
        try {
            File cacheDir = new File(ctx.getCacheDir(),"tempImages");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (fileName.endsWith(".jpg") == false) {
                fileName += ".jpg";
            }
            File file = new File(cacheDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.close();
            return file;
        } catch (Exception e) {
            printStackTrace( e );
        }
        return null;
    }

    public static void clearImagesCache(Context ctx) {
        try {
            File cacheDir = new File(ctx.getCacheDir(),"tempImages");
            deleteDirectoryTree(cacheDir);
        } catch (Throwable ignore) {
        }
    }

    /**
     * When maxPixels is positive and exceeded, both sides shrink by the square root of maxPixels
     * over the area to keep the aspect: 2000x2000 with maxPixels 1,000,000 gives factor 0.5 and
     * 1000x1000. The result is a new ARGB_8888 bitmap drawn through a zero-saturation color
     * matrix.
     */
    public static Bitmap grayScaleBitmap(Bitmap bitmap, int maxPixels) {
        int n = bitmap.getHeight();
        int m = bitmap.getWidth();
        Bitmap scaled;
        if (maxPixels > 0 && n * m > maxPixels) {
            double factor = Math.sqrt((double) maxPixels / (n * m));
            m *= factor;
            n *= factor;
            scaled = Bitmap.createScaledBitmap(bitmap, m, n, false);
        } else {
            scaled = bitmap;
        }
        Bitmap bmpGrayscale = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(scaled, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * '&' is replaced first, so the '&' inside entities added by the later steps is not escaped
     * again; null gives "".
     */
    public static String escapeXmlString(String value) {
        if (value == null) {
            return "";
        }
        String result = value;
        result = result.replace("&", "&amp;");
        result = result.replace("<", "&lt;");
        result = result.replace(">", "&gt;");
        result = result.replace("\"", "&quot;");
        result = result.replace("\'", "&apos;");
        return result;
    }

    /**
     * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
     */
    public static String unescapeXmlString(String value) {
        if (value == null) {
            return "";
        }
        String result = value;
        result = result.replace("&lt;", "<");
        result = result.replace("&gt;", ">");
        result = result.replace("&quot;", "\"");
        result = result.replace("&apos;", "\'");
        result = result.replace("&amp;", "&");
        return result;
    }

    /**
     * Left-pads with zeros up to len: int2str(7, 3) gives "007"; values already len characters or
     * longer are returned as they are.
     */
    public static String int2str(int val, int len) {
        String result = Integer.toString(val);
        int l = len - result.length();
        if (l > 0) {
            switch (l) {
                case 1:
                    result = "0" + result;
                    break;
                case 2:
                    result = "00" + result;
                    break;
                default:
                    while (result.length() < len) {
                        result = "0" + result;
                    }
            }
        }
        return result;
    }

    /**
     * A private preferences file, separate from the app's default preferences.
     */
    public static SharedPreferences getNonsyncPrefs(Context ctx) {
        return ctx.getSharedPreferences("non_sync_prefs", Context.MODE_PRIVATE);
    }

    /**
     * MIME type from the URL's file extension, or null when it is unknown.
     */
    public static String getMimeTypeByUrl(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Reads an asset as UTF-8 and joins its lines without newlines, unlike inputStreamToString; ""
     * on failure.
     */
    public static String assets2string(Context context, String fileNameInAssetDir) {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open(fileNameInAssetDir);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            return buf.toString();
        } catch (Throwable ignore) {
            printStackTrace(ignore);
        }
        return "";
    }

    /**
     * Returns ctx when it is an Activity, unwraps one ContextWrapper level when that yields an
     * Activity, and otherwise returns ctx unchanged.
     */
    public static Context getBaseContext(Context ctx) {
        if (ctx instanceof Activity) {
            return ctx;
        }
        if (ctx instanceof ContextWrapper) {
            Context base = ((ContextWrapper)ctx).getBaseContext();
            if (base instanceof Activity) {
                return base;
            }
        }
        return ctx;
    }

    /**
     * A view's context may wrap its Activity, so this returns the Activity when one wrapping level
     * hides it.
     */
    public static Context getContext(View v) {
        return getBaseContext(v.getContext()) ;
    }

    /**
     * Replaces the text with a copy underlined over its full length.
     */
    public static void setTextViewUnderline(TextView textView) {
        SpannableString content = new SpannableString(textView.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> query_pairs = new HashMap<>();
        String params[] = url.split("\\?");
        if (params.length > 1){
            url = params[1];
        }
        String pairs[] = url.split("&");
        for (String pair : pairs) {
            try {
                int idx = pair.indexOf("=");
                query_pairs.put( URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8") );
            } catch (Exception e) {
                printStackTrace(e);
            }
        }
        return query_pairs;
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-shows the long toast every second until the timer ends, then cancels it, so it stays
     * about durationInMilliSeconds. CountDownTimer posts through the calling thread's looper, so
     * call this from a looper thread such as the main one.
     */
    public static void showToast(Context context, String text, int durationInMilliSeconds) {
        if (context != null) {
            final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            final CountDownTimer toastCountDown = new CountDownTimer(durationInMilliSeconds, 1000 /*Tick duration*/) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }
                public void onFinish() {
                    toast.cancel();
                }
            };
            toast.show();
            toastCountDown.start();
        }
    }

    public static void showToastLong(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies every top-level key, overwriting existing keys in to; nested values are shared, not
     * deep-copied.
     */
    public static void copyJson2Json(JSONObject from, JSONObject to) {
        Iterator it = from.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            try {
                to.put(key, from.get(key));
            } catch (Exception e) {
                printStackTrace(e);
            }
        }
    }

    /**
     * True when Wi-Fi is on and associated with a network; the network id is -1 while not
     * connected.
     */
    public static boolean isWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            if (wm.getConnectionInfo().getNetworkId() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * registerReceiver with a null receiver returns the latest sticky battery broadcast without
     * registering anything. True when charging or plugged into USB or AC; other plug types count
     * only through the charging status.
     */
    public static boolean isCharged(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean result = false;

        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            result = isCharging || usbCharge || acCharge;
        }
        return result;
    }

    /**
     * Form-encodes as UTF-8, so spaces become '+' and '/' becomes %2F; the input is returned
     * unchanged on error.
     */
    public static String urlEncode(String url) {
        String result = url;
        try {
            result = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * From Android 5.0 the URL is returned as is; older releases rebuild it with Uri.Builder,
     * which percent-encodes the path while the query is kept as already encoded. Invalid URLs
     * return unchanged.
     */
    public static String normalizeUrl(String url) {
        if (Utils.isAndroid5_0()) {
            return url;
        }
        String result = url;
        try {
            URL urlObj = new URL(url);
            result = new Uri.Builder()
                    .scheme(urlObj.getProtocol())
                    .authority(urlObj.getAuthority())
                    .path(urlObj.getPath())
                    .encodedQuery(urlObj.getQuery())
                    .build().toString();
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Asks the package manager whether this package holds the named permission.
     */
    public static boolean isHasPermission(Context context, String permissionName) {
        return context.getPackageManager().checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Finds the private mPopup helper by reflection and calls its setForceShowIcon(true) so menu
     * icons are drawn; any failure is logged and the menu stays as it was.
     */
    public static void setPopupMenuShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals( field.getName() )) {
                    field.setAccessible( true );
                    Object menuPopupHelper = field.get( popupMenu );
                    Class<?> classPopupHelper = Class.forName( menuPopupHelper.getClass().getName() );
                    Method setForceIcons = classPopupHelper.getMethod( "setForceShowIcon", boolean.class );
                    setForceIcons.invoke( menuPopupHelper, true );
                    break;
                }
            }
        } catch (Throwable t) {
            printStackTrace(t);
        }
    }

    /**
     * Only URLs containing "xn--" are changed: the authority goes through IDN.toUnicode, then the
     * rebuilt URL is URL-decoded as UTF-8, so percent escapes in the path and query turn into
     * characters too. On error the input is returned.
     */
    public static String decodePunycodeUrl(String urlIn) {
        if (urlIn != null && urlIn.contains("xn--")) {
            String url = urlIn;
            try {
                URL urlObj = new URL(urlIn);
                url = new Uri.Builder()
                        .scheme(urlObj.getProtocol())
                        .authority(IDN.toUnicode(urlObj.getAuthority()))
                        .path(urlObj.getPath())
                        .encodedQuery(urlObj.getQuery())
                        .build().toString();
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Throwable ignore) {}
            urlIn = url;
        }
        return urlIn;
    }

    /**
     * Weighted luma with 0.299, 0.587 and 0.114: pure red gives about 76, below 128, so it counts
     * as dark, while white gives 255.
     */
    public static boolean isColorDark(int color){
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) < 128;
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24 and later keeps the same parsing as the older
     * single-argument call.
     */
    public static Spanned fromHtml(String html){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }
    
    /**
     * New list with the items that pass the filter, in their original order; the input list is not
     * changed.
     */
    public static <T> List<T> filter(List<T> list, Filter<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (T v : list) {
            if (filter.filter(v)) {
                result.add( v );
            }
        }
        return result;
    }

    /**
     * Up to maxCount items starting at index idx; an idx at or past the end gives an empty list.
     */
    public static<T> ArrayList<T> sublist(List<T> list, int idx, int maxCount) {
        ArrayList<T> result = new ArrayList<>();
        for (int i = idx; i < list.size(); i++) {
            if (result.size() < maxCount) {
                result.add( list.get( i ) );
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Predicate used by filter; true keeps the item.
     */
    public interface Filter<T> {
        boolean filter(T item);
    }

    /**
     * Default-locale decimal separator, "," when the format is not a DecimalFormat.
     */
    public static String getDecimalSeparator() {
        NumberFormat numberFormat = NumberFormat.getInstance();
        if (numberFormat instanceof DecimalFormat) {
            return String.valueOf(((DecimalFormat) numberFormat).getDecimalFormatSymbols().getDecimalSeparator());
        }
        return ",";
    }

    /**
     * Default-locale grouping separator, or null when the format is not a DecimalFormat.
     */
    public static String getGroupingSeparator() {
        NumberFormat numberFormat = NumberFormat.getInstance();
        if (numberFormat instanceof DecimalFormat) {
            return String.valueOf(((DecimalFormat) numberFormat).getDecimalFormatSymbols().getGroupingSeparator());
        }
        return null;
    }

    /**
     * Overwrites the private file with the array's JSON text; false on any failure.
     */
    public static boolean jsonArrayToFile(Context ctx, JSONArray array, String fileName) {
        try {
            FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(array.toString());
            writer.flush();
            writer.close();
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Appends each src element to the array already stored under fileName and rewrites the whole
     * file; a missing or unparsable file leaves src as the entire content. Elements that fail to
     * copy are skipped.
     */
    public static boolean jsonArrayToFileAdd(Context ctx, JSONArray src, String fileName) {
        try {
            JSONArray dst = jsonArrayFromFile(ctx, fileName);
            if (dst != null) {
                for (int i = 0; i < src.length(); i++) {
                    try {
                        dst.put(src.get(i));
                    } catch (Throwable ignore) {
                    }
                }
            } else {
                dst = src; 
            }
            FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(dst.toString());
            writer.flush();
            writer.close();
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Overwrites the private file with the object's JSON text; false on any failure.
     */
    public static boolean jsonToFile(Context ctx, JSONObject object, String fileName) {
        try {
            FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(object.toString());
            writer.flush();
            writer.close();
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Deletes a private app file by name; failures are ignored.
     */
    public static void deleteFile(Context ctx, String fileName) {
        try {
            ctx.deleteFile(fileName);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reads the file through inputStreamToString and parses it; null when the file is missing or
     * not a valid JSON array.
     */
    public static JSONArray jsonArrayFromFile(Context ctx, String fileName) {
        try {
            FileInputStream fis = ctx.openFileInput(fileName);
            if (fis != null) {
                String data = inputStreamToString(fis);
                return new JSONArray(data);
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Object counterpart of jsonArrayFromFile, returning null on a missing file or invalid JSON.
     */
    public static JSONObject jsonFromFile(Context ctx, String fileName) {
        try {
            FileInputStream fis = ctx.openFileInput(fileName);
            if (fis != null) {
                String data = inputStreamToString(fis);
                return new JSONObject(data);
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Two lowercase hex digits per byte, so {0x0a, 0xff} gives "0aff".
     */
    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for(byte b: bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Top-left corner of the view in screen coordinates.
     */
    public static Point getLocationOnScreen(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return new Point( location[0], location[1] );
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs on a later turn of
     * the main loop.
     */
    public static void runInUiThread(Runnable runnable) {
        final Handler mainHandler = new Handler( Looper.getMainLooper());
        mainHandler.post( runnable );
    }

    /**
     * SRC_IN paints the color wherever the image has non-transparent pixels, keeping the image's
     * alpha.
     */
    public static void setTintColor(ImageView iv, int color) {
        iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void resetTintColor(ImageView iv) {
        iv.clearColorFilter();
    }

    /**
     * Accepts hex with up to two leading '#'. The digit count picks the format: 3 as RGB and 4 as
     * ARGB shorthand with each digit doubled, so "f80" gives 0xFFFF8800; 6 as RGB with full alpha;
     * 8 as ARGB used as is. Unparsable text leaves 0, still shaped by length, so "xyz" gives
     * opaque black.
     */
    public static int stringToColor(String str) {
        long longValue = 0;
        if (str.startsWith("#")) {
            str = str.substring(1);
        }
        if (str.startsWith("#")) {
            str = str.substring(1, str.length());
        }
        try {
            longValue = Long.parseLong(str, 16);
        } catch (Throwable ignore) {
        }
        // The cast keeps the low 32 bits, so an 8-digit value with alpha above 7F becomes a
        // negative int, the usual form of an Android color.
        int result = (int) longValue;
        switch (str.length()) {
            case 3:
                int a = 255;
                int r = (result & 0xf00) >> 8;
                int g = (result & 0xf0) >> 4;
                int b = (result & 0xf);
                r = r | r << 4;
                g = g | g << 4;
                b = b | b << 4;
                result = (a << 24) | (r << 16) | (g << 8) | b;
                break;
            case 4:
                a = (result & 0xf000) >> 12;
                r = (result & 0xf00) >> 8;
                g = (result & 0xf0) >> 4;
                b = (result & 0xf);
                a = a | a << 4;
                r = r | r << 4;
                g = g | g << 4;
                b = b | b << 4;
                result = (a << 24) | (r << 16) | (g << 8) | b;
                break;
            case 6:
                a = 255;
                result = (a << 24) | result;
                break;
        }
        return result;
    }

    /**
     * From API 21 the window must draw system bar backgrounds for the status bar color to take
     * effect; older releases are left unchanged.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if (window != null) {
                window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * Re-serializes the XML with two-space indentation. DOCTYPE declarations are disallowed where
     * the parser supports that feature and entity references are not expanded; any failure returns
     * the input unchanged.
     */
    public static String xmlDebugPrint(String xml){
        String result = xml;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StreamResult streamResult = new StreamResult(new StringWriter());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Throwable ignore) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(xml)));
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, streamResult);
            result = streamResult.getWriter().toString();
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * One entry per element; elements that are not objects become empty objects through
     * jsonArray2json, and a null array gives an empty list.
     */
    public static ArrayList<JSONObject> jsonArray2arrayList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<>();
        }
        ArrayList<JSONObject> result = new ArrayList<>(jsonArray.length());
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject jo = jsonArray2json(jsonArray, j);
            result.add(jo);
        }
        return result;
    }

    /**
     * Scans the running services for one whose class name matches; false on any failure.
     */
    public static boolean isServiceRunning(Context ctx, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) ctx.getSystemService( Context.ACTIVITY_SERVICE);
            if (manager != null) {
                String className = serviceClass.getName();
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE )) {
                    if (className.equals( service.service.getClassName() )) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * True when a process whose name equals the package name is at foreground importance; false
     * when the manager or process list is unavailable.
     */
    public static boolean isAppInForeground(Context ctx) {
        try {
            ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            String packageName = ctx.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; failures such as having no handler are
     * ignored.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        } catch (Throwable ignore) {
        }
    }

    /**
     * A theme entry under key wins when present, parsed by stringToColor; otherwise the color
     * resource resId is used.
     */
    public static int getColorFromJson(Context ctx, JSONObject theme, String key, int resId) {
        int result = 0;
        if (theme.has(key)) {
            result = Utils.stringToColor(Utils.json2string(theme, key));
        } else {
            result = ContextCompat.getColor(ctx, resId);
        }
        return result;
    }

    /**
     * Callback for enumerateViews; returning false stops the walk.
     */
    public interface EnumerateResult<T> {
        boolean view(T view);
    }

    /**
     * Depth-first pre-order: each child goes to resultFunc before its own children. A false return
     * ends the whole walk and is passed up, so the top call returns false only when stopped early.
     */
    public static boolean enumerateViews(ViewGroup vg, EnumerateResult<View> resultFunc) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View view = vg.getChildAt(i);
            if (!resultFunc.view(view)) {
                return false;
            }
            if (view instanceof ViewGroup) {
                boolean r = enumerateViews((ViewGroup)view, resultFunc);
                if (!r) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Matches only the exact runtime class, not subclasses, but still descends into every
     * ViewGroup; exceptions from the callback are swallowed and the walk continues.
     */
    public static<T extends View> boolean enumerateViews(ViewGroup vg, Class<T> cls, EnumerateResult<? super T> resultFunc) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View view = vg.getChildAt(i);
            Class<?> vcls =view.getClass();
            if (vcls == cls) {
                try {
                    boolean found = resultFunc.view((T)view);
                    if (!found) {
                        return false;
                    }
                } catch (Throwable ignore) {
                }
            }
            if (view instanceof ViewGroup) {
                boolean r = Utils.enumerateViews((ViewGroup)view, cls, resultFunc);
                if (!r) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when the build fingerprint contains "generic".
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.contains("generic");
    }

    /**
     * First argument that is neither null nor empty, else "".
     */
    public static String getNonEmpty(String... strings) {
        for (String str : strings) {
            if (!isStringEmpty(str)) {
                return str;
            }
        }
        return "";
    }

    /**
     * Clamps val into the range between min and max given in either order: minmax(15, 10, 0) gives
     * 10 and minmax(5, 10, 0) gives 5.
     */
    public static float minmax(float val, float min, float max) {
        return Math.min(Math.max(Math.min(min, max), val), Math.max(min, max));
    }

    public static double minmax(double val, double min, double max) {
        return Math.min(Math.max(Math.min(min, max), val), Math.max(min, max));
    }

    /**
     * When the title is an object, prefers the entry for the current language under "values", else
     * the one named by "defaultLocale"; any other value goes through obj2string.
     */
    public static String getTitleFromJson(JSONObject jsonObject, String title) {
        Object titleObj = Json.get(jsonObject, title);
        if (titleObj instanceof JSONObject) {
            JSONObject titleJsonObject = (JSONObject)titleObj;
            String currentLocale = Locale.getDefault().getLanguage();
            String locale;
            if (Json.has(titleJsonObject, "values", currentLocale)) {
                locale = currentLocale;
            } else {
                locale = Json.getString(titleJsonObject, "defaultLocale");
            }
            return Json.getString(titleJsonObject, "values", locale);
        }
        return obj2string(titleObj);
    }

    /**
     * Reads the private activity map of ActivityThread by reflection and returns the first record
     * whose paused flag is false; null when none is unpaused or any reflective step fails.
     */
    public static Activity getForegroundActivity() {
        try {
            Class activityThreadClass = Class.forName( "android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod( "currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities" );
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            if(activities == null) {
                return null;
            }
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused" );
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity" );
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Looks up a drawable by name in this package; 0 when it is not found.
     */
    public static int findDrawable(Context ctx, String resName) {
        int resId = 0;
        try {
            resId = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
        } catch (Throwable ignore) {
        }
        return resId;
    }

    /**
     * Maps degrees into -180 to 180: 270 gives -90, -270 gives 90, and 540 gives 180.
     */
    public static float normalizeAngle(float degrees) {
        float result = degrees;
        result %= 360.0f;
        if (result < -180.0f) {
            result += 360;
        } else if (result > 180.0f) {
            result -= 360;
        }
        return result;
    }

    public static void logLong(String logMsg) {
    }

    public static void logLongString(String logMsg) {
        logLong(logMsg, logMsg);
    }

    public static void logLong(String tag, String logMsg) {
    }

    /**
     * Debug-level log under LOG_TAG; log(tag, message) ends here after adding its prefix.
     */
    public static void log(String message) {
        Log.d(LOG_TAG, message);
    }

    /**
     * Error-level log with the throwable's text and stack trace, used by the catch blocks
     * throughout.
     */
    public static void printStackTrace(Throwable t) {
        Log.e(LOG_TAG, String.valueOf(t), t);
    }

    /**
     * Receives the resolved name on the main thread from getFileNameFromUrlAsync.
     */
    public interface OnGetFileNameFromUrlListener {
        void result(String fileName);
    }

    /**
     * Receives, on the main thread, whether setWallpaper set the wallpaper.
     */
    public interface OnSetWallpaperResultListener {
        void onResult(boolean isOk);
    }
}
