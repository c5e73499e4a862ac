/*
 * Collects static helpers that the app's screens and data layer share. They run API calls on
 * worker threads and route the exceptions to callbacks, show error and certificate-pinning alerts
 * over whichever activity is current, format dates with patterns from string resources, hash
 * files, build media file paths and look up region names in an embedded JSON table. Most helpers
 * reach the app through BildkontakteApp, using either its application context or its current
 * activity, so callers need not pass a context. State that outlives a call sits in static fields
 * (uiVisible, the cached device id), in shared preferences (installation id) and in
 * PersistentStorage (installation phase). Error alerts send their log before any dialog is built,
 * so the log goes out even when no activity can show it.
 */
package com.symedex.bildkontakte.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.calls.UnauthCalls;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import de.velvetia.bildkontakte.R;
import de.velvetia.bildkontakteapi.ApiCallException;
import de.velvetia.bildkontakteapi.ApiServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class Utils {
    /**
     * Shared preferences file and key for the per-installation UUID. checkAndInitInstallationId
     * writes it and getInstallId reads it.
     */
    private final static String INSTALL_PREFERENCES = "install";
    private final static String INSTALL_ID = "install_id";
    /**
     * appInForeground reads this flag as its first test. Apart from its initializer, nothing in
     * this class assigns it.
     */
    public static boolean uiVisible = false;
    public static int noProfileSearchModel = 0;

    /**
     * 86,400,000 ms. isYesterday adds it to shift a time forward by exactly 24 hours.
     */
    public static final long ONE_DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Cache for getAndroidDeviceId. It stays null until a call reads a non-null value from secure
     * settings.
     */
    public static String androidDeviceId;

    /**
     * Starts a new thread for each call, so the caller never blocks. Exceptions are sorted by the
     * cause of the ExecutionException: call and server errors go back to the runnable's own
     * handlers, and a certificate verification failure goes to handlePinningException. Any other
     * cause escapes as a RuntimeException and ends the thread.
     */
    public static void apiCall(final ApiCallRunnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper so that code inside run() can create Handlers
                // or other Looper-bound objects on it.
                Looper.prepare();
                try {
                    runnable.run();
                } catch(ExecutionException e) {
                    Throwable cause = e.getCause();
                    if(cause instanceof ApiCallException) {
                        runnable.onCallException((ApiCallException)cause);
                    } else if(cause instanceof ApiServerException) {
                        runnable.onServerException((ApiServerException)cause);
                    } else if(cause instanceof SSLPeerUnverifiedException) {
                        // A pinning failure reaches neither callback of the runnable; the app-wide
                        // alert, which finishes the current activity, handles it instead.
                        Utils.handlePinningException((SSLPeerUnverifiedException)cause);
                    } else {
                        // An ExecutionException whose cause reached no handler ends here, so the
                        // worker thread terminates with this exception.
                        throw new RuntimeException("Unexpected exception during apiCallback", e);
                    }
                } catch(InterruptedException e) {
                    // An interrupted wait is only printed. Neither callback runs, so the caller
                    // gets no result and no error.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Contract for apiCall. run() does the blocking work and may throw an ExecutionException,
     * whose cause can select one of the two handler methods. All three methods run on the worker
     * thread, not the UI thread.
     */
    public interface ApiCallRunnable {
        void run() throws ExecutionException, InterruptedException;
        void onServerException(ApiServerException e);
        void onCallException(ApiCallException e);
    }


    /**
     * Returns true only when all three checks pass: uiVisible is set, the screen is on, and the
     * keyguard is not restricting input. The static flag is tested first, so the system services
     * are not queried while no UI is visible.
     */
    public static boolean appInForeground() {
        if(!uiVisible) {
            return false;
        }
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            return false;
        }

        KeyguardManager myKM = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return !myKM.inKeyguardRestrictedInputMode();
    }

    /**
     * Writes each byte as two lowercase hex digits. Masking with 0xFF first turns the signed byte
     * into 0–255, so -1 becomes "ff" instead of a sign-extended value, and 10 becomes "0a". An
     * empty array gives an empty string.
     */
    public static String byteArrayAsHexString(byte bytes[]) {
        StringBuilder hexInput = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            hexInput.append(String.format("%02x", 0xFF & bytes[i]));
        }
        return hexInput.toString();
    }

    /**
     * Creates the installation id once. A random UUID is stored only when the key is absent, so
     * every later call keeps the first value.
     */
    public static void checkAndInitInstallationId(Context context) {
        SharedPreferences p = context.getSharedPreferences(INSTALL_PREFERENCES, Context.MODE_PRIVATE);
        if(!p.contains(INSTALL_ID)) {
            String id = UUID.randomUUID().toString();
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so a getInstallId call right after this sees the new id.
            p.edit().putString(INSTALL_ID, id).apply();
        }
    }

    /**
     * Deletes depth-first, removing children before their parent, because a directory can only be
     * deleted once it is empty. The boolean results of delete() are ignored.
     */
    public static void deleteDirectoryTree(File file) {
        if(file.isDirectory()) {
            for(File f : file.listFiles()) {
                deleteDirectoryTree(f);
            }
        }
        file.delete();
    }

    /**
     * Sends the error log first, then shows an OK-only dialog whose text contains the error code.
     * With a null context only the log is sent.
     */
    public static void errorAlert(Context activity, int errorCode) {
        errorAlertPutLog(errorCode);
        if(activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error_alert_title)
                .setMessage(activity.getResources().getString(R.string.error_alert_text, errorCode))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .create()
                .show();
    }

    /**
     * Tracks an analytics event, then sends a debug log with the code and the current thread's
     * stack frames. Those frames lead back to the code that raised the alert.
     */
    private static void errorAlertPutLog(int errorCode) {
        BildkontakteApp.getInstance().trackEvent("Alert", "Show", "Fehler "+ errorCode);
        String message = String.format(Locale.ENGLISH, "Error: Unexpected error: %d\n%s", errorCode, getStacktraceAsString(Thread.currentThread().getStackTrace()));
        Calls.sendLog(UnauthCalls.LogLevel.Debug, message);
    }

    /**
     * Uses the app's current activity as the dialog context; when there is none, errorAlert only
     * logs.
     */
    public static void errorAlert(int errorCode) {
        errorAlert(BildkontakteApp.getInstance().getCurrentActivity(), errorCode);
    }

    /**
     * Reads ANDROID_ID from secure settings on the first call and returns the cached value
     * afterwards. A null result is not cached, so the next call reads the setting again.
     */
    public static String getAndroidDeviceId() {
        if(androidDeviceId == null) {
            androidDeviceId = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidDeviceId;
    }

    /**
     * Returns the fragment's host activity only when it is an AppCompatActivity. A detached
     * fragment, whose activity is null, also yields null, because instanceof is false for null.
     */
    public static AppCompatActivity getAppCompatActivity(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if(!(activity instanceof AppCompatActivity)) {
            return null;
        }
        return ((AppCompatActivity)activity);
    }

    public static Context getContext() {
        return BildkontakteApp.getAppContext();
    }

    /**
     * Builds a new formatter from the resource pattern on each call, so callers never share one
     * SimpleDateFormat instance. The formatter uses the default locale.
     */
    public static SimpleDateFormat getDateFormatter() {
        String f = BildkontakteApp.getAppContext().getResources().getString(R.string.datetimeformat_date);
        return new SimpleDateFormat(f);
    }

    /**
     * Same as getDateFormatter, using the date-and-time pattern resource.
     */
    public static SimpleDateFormat getDateTimeFormatter() {
        String f = BildkontakteApp.getAppContext().getResources().getString(R.string.datetimeformat_datetime);
        return new SimpleDateFormat(f);
    }

    /**
     * Returns the smallest maximum among the EditText's LengthFilters; for example, filters of 40
     * and 25 give 25. Below API 21 it returns defaultValue without looking at the filters, because
     * LengthFilter.getMax() does not exist there. From API 21 on, a field with no LengthFilter
     * gives Integer.MAX_VALUE, not defaultValue.
     */
    public static int getEditTextMaxLength(EditText editText, int defaultValue) {
        int maxLength = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT < 21)
            return defaultValue;
        else {
            InputFilter[] inputFilters = editText.getFilters();
            if (inputFilters != null) {
                for (InputFilter filter : inputFilters) {
                    if (filter instanceof InputFilter.LengthFilter)
                        maxLength = Math.min(maxLength, ((InputFilter.LengthFilter) filter).getMax());
                }
            }

            return maxLength;
        }
    }

    /**
     * Same as getDateFormatter, using the extended-date pattern resource.
     */
    public static SimpleDateFormat getExtendedDateFormatter() {
        String f = BildkontakteApp.getAppContext().getResources().getString(R.string.datetimeformat_extended_date);
        return new SimpleDateFormat(f);
    }

    /**
     * The platform's app-specific external directory is the default result; only the
     * manufacturer-specific block below can replace it.
     */
    public static File getExternalFilesDir(Context context, String type) {
        File extFilesDir = context.getExternalFilesDir(type);

        // Workaround für HUAWEI ab Android 7: dort kann getExternalFilesDir() von
        // getExternalFilesDirs()[0] abweichen, dann wird letzteres verwendet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            try {
                // An empty array throws IndexOutOfBoundsException, which is swallowed and leaves
                // the first result in place. A null first entry throws on equals() and is logged
                // by the general catch, which also keeps extFilesDir unchanged.
                File firstExternalFilesDir = ContextCompat.getExternalFilesDirs(context, type)[0];
                if (!firstExternalFilesDir.equals(extFilesDir)) {
                    Calls.sendLog(UnauthCalls.LogLevel.Debug,
                            "HUAWEI bug triggered: getExternalFilesDir() != getExternalFilesDirs()[0]");
                    extFilesDir = firstExternalFilesDir;
                }
            } catch (IndexOutOfBoundsException e) {
                // nichts tun
            } catch (Exception e) {
                Calls.sendLog(UnauthCalls.LogLevel.Debug, "HUAWEI workaround: " + e.getClass().getSimpleName() + ": " + e.getMessage() + "\n" + getStacktraceAsString(e));
            }
        }

        return extFilesDir;
    }

    /**
     * Makes sure an id exists, then reads it. The "(not generated)" default appears only if the
     * key is still missing after that step.
     */
    public static String getInstallId(Context context) {
        checkAndInitInstallationId(context);
        SharedPreferences p = context.getSharedPreferences(INSTALL_PREFERENCES, Context.MODE_PRIVATE);

        return p.getString(INSTALL_ID, "(not generated)");
    }

    /**
     * Asks the registered providers for MD5. If none offers it, installs BKSecurityProvider and
     * asks again, returning null if that also fails. Security.addProvider does nothing when a
     * provider with the same name is already installed, so repeated failures do not stack
     * providers.
     */
    public static MessageDigest getMD5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            Security.addProvider(new BKSecurityProvider());
            try {
                return MessageDigest.getInstance("MD5");
            } catch(NoSuchAlgorithmException e1) {
               return null;
            }
        }
    }

    /**
     * Feeds the stream to MD5 in chunks of up to 128 bytes while available() reports pending
     * bytes, then returns the 16-byte digest as 32 hex characters. An I/O error stops the loop and
     * is only printed, so the digest then covers just the bytes read before it. The stream is left
     * open for the caller to close.
     */
    public static String getMD5Sum(InputStream is) {
        byte bytes[] = new byte[128];
        int numBytes;

        MessageDigest md5Digest = getMD5Digest();
        md5Digest.reset();

        try {
            while(is.available() > 0) {
                numBytes = is.read(bytes,0,128);
                md5Digest.update(bytes, 0, numBytes);
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return byteArrayAsHexString(md5Digest.digest());
    }

    /**
     * Opens the file, hashes it and closes it. Any exception, such as a missing file, makes it
     * return the empty string instead of a digest.
     */
    public static String getMD5Sum(File file) {
        String md5sum = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            md5sum = getMD5Sum(fis);
            fis.close();
        } catch(Exception ignore) {}
        return md5sum;
    }

    /**
     * Builds a path inside the external pictures directory without creating the file. With
     * isPicture set, the name carries a timestamp to the second (yyyyMMdd_HHmmss), so two calls
     * within the same second get the same path. Otherwise the name is always IMG_BILD.jpg.
     */
    public static File getOutputMediaFile(boolean isPicture, Context context) {
        File mediaStorageDir;

        mediaStorageDir = Utils.getExternalFilesDir(context, Environment.DIRECTORY_PICTURES);

        String timeStamp;
        if (isPicture) {
            timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        } else {
            timeStamp = "BILD";
        }

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Embedded JSON table of region names, keyed at the top level by country key. Country objects
     * with a "region" member are searched through that member by getRegionForCode; the others are
     * searched by their own keys.
     */
    private static String regionData = "{\"A\":{\"AT1\":\"Ost\\u00f6sterreich\",\"AT2\":\"S\\u00fcd\\u00f6sterreich\",\"AT3\":\"West\\u00f6sterreich\",\"region\":{\"AT11\":\"Burgenland\",\"AT21\":\"K\\u00e4rnten\",\"AT12\":\"Nieder\\u00f6sterreich\",\"AT31\":\"Ober\\u00f6sterreich\",\"AT32\":\"Salzburg\",\"AT22\":\"Steiermark\",\"AT33\":\"Tirol\",\"AT34\":\"Vorarlberg\",\"AT13\":\"Wien\"}},\"AL\":{\"AL\":\"Shqiperia\",\"region\":{\"AL\":\"Shqiperia\"}},\"AND\":{\"AD\":\"Andorra\",\"region\":{\"AD\":\"Andorra\"}},\"B\":{\"BE1\":\"R\\u00e9gion de Bruxelles-Capitale \\/ Brussels Hoofdstede\",\"BE2\":\"Vlaams Gewest\",\"BE3\":\"R\\u00e9gion Wallonne\"},\"BG\":{\"BG\":\"Bulgaria\",\"region\":{\"BG01\":\"Severozapaden\",\"BG02\":\"Severen tsentralen\",\"BG03\":\"Severoiztochen\",\"BG04\":\"Yugozapaden\",\"BG05\":\"Yuzhen tsentralen\",\"BG06\":\"Yugoiztochen\"}},\"BIH\":{\"BA\":\"Bosna i Hercegovina\",\"region\":{\"BA01\":\"Bosna i Hercegovina\",\"BA02\":\"Republika Srpska\"}},\"BY\":{\"BY\":\"Belarus'\",\"region\":{\"BY\":\"Belarus'\"}},\"CH\":{\"CH\":\"Schweiz\\/Suisse\\/Svizzera\",\"region\":{\"CH01\":\"R\\u00e9gion l\\u00e9manique\",\"CH02\":\"Espace Mittelland\",\"CH03\":\"Nordwestschweiz\",\"CH04\":\"Z\\u00fcrich\",\"CH05\":\"Ostschweiz\",\"CH06\":\"Zentralschweiz\",\"CH07\":\"Ticino\"}},\"CY\":{\"CY\":\"Kypros \\/ Kibris\",\"region\":{\"CY\":\"Kypros \\/ Kibris\"}},\"CZ\":{\"CZ\":\"Ceska Republika\",\"region\":{\"CZ01\":\"Praha\",\"CZ02\":\"Stredni Cechy\",\"CZ03\":\"Jihozapad\",\"CZ04\":\"Severozapad\",\"CZ05\":\"Severovychod\",\"CZ06\":\"Jihovychod\",\"CZ07\":\"Stredni Morava\",\"CZ08\":\"Moravskoslezsko\"}},\"D\":{\"DE1\":\"Baden-W\\u00fcrttemberg\",\"DE2\":\"Bayern\",\"DE3\":\"Berlin\",\"DE4\":\"Brandenburg\",\"DE5\":\"Bremen\",\"DE6\":\"Hamburg\",\"DE7\":\"Hessen\",\"DE8\":\"Mecklenburg-Vorpommern\",\"DE9\":\"Niedersachsen\",\"DEA\":\"Nordrhein-Westfalen\",\"DEB\":\"Rheinland-Pfalz\",\"DEC\":\"Saarland\",\"DED\":\"Sachsen\",\"DEE\":\"Sachsen-Anhalt\",\"DEF\":\"Schleswig-Holstein\",\"DEG\":\"Th\\u00fcringen\"},\"DK\":{\"DK0\":\"Danmark\",\"region\":{\"DK00\":\"Danmark\"}},\"E\":{\"ES1\":\"Noroeste\",\"ES2\":\"Noreste\",\"ES3\":\"Comunidad de Madrid\",\"ES4\":\"Centro (E)\",\"ES5\":\"Este\",\"ES6\":\"Sur\",\"ES7\":\"Canarias\"},\"EW\":{\"EE\":\"Eesti\",\"region\":{\"EE\":\"Eesti\"}},\"F\":{\"FR1\":\"\\u00cele de France\",\"FR2\":\"Bassin Parisien\",\"FR3\":\"Nord - Pas-de-Calais\",\"FR4\":\"Est\",\"FR5\":\"Ouest\",\"FR6\":\"Sud-Ouest\",\"FR7\":\"Centre-Est\",\"FR8\":\"M\\u00e9diterran\\u00e9e\"},\"FIN\":{\"FI1\":\"Manner-Suomi\",\"FI2\":\"\\u00c5land\"},\"FL\":{\"LI\":\"Liechtenstein\",\"region\":{\"LI\":\"Liechtenstein\"}},\"GB\":{\"IC\":\"Channel Islands\",\"IM\":\"Isle of Man\",\"UKC\":\"North East\",\"UKD\":\"North West\",\"UKE\":\"Yorkshire and The Humber\",\"UKF\":\"East Midlands\",\"UKG\":\"West Midlands\",\"UKH\":\"East of England\",\"UKI\":\"London\",\"UKJ\":\"South East\",\"UKK\":\"South West\",\"UKL\":\"Wales\",\"UKM\":\"Scotland\",\"UKN\":\"Northern Ireland\"},\"GBZ\":{\"GI\":\"Gibraltar\",\"region\":{\"GI\":\"Gibraltar\"}},\"GR\":{\"GR1\":\"Voreia Ellada\",\"GR2\":\"Kentriki Ellada\",\"GR3\":\"Attiki\",\"GR4\":\"Nisia Aigaiou, Kriti\"},\"H\":{\"HU\":\"Magyarorszag\",\"region\":{\"HU01\":\"Kozep-Magyarorszag\",\"HU02\":\"Kozep-Dunantul\",\"HU03\":\"Nyugat-Dunantul\",\"HU04\":\"Del-Dunantul\",\"HU05\":\"Eszak-Magyarorszag\",\"HU06\":\"Eszak-Alfold\",\"HU07\":\"Del-Alfold\"}},\"HR\":{\"HR\":\"Hrvatska\",\"region\":{\"HR\":\"Hrvatska\"}},\"I\":{\"ITC\":\"Nord-Ovest\",\"ITD\":\"Nord-Est\",\"ITE\":\"Centro (I)\",\"ITF\":\"Sud\",\"ITG\":\"Isole\"},\"IRL\":{\"IE0\":\"Ireland\",\"region\":{\"IE01\":\"Border, Midland and Western\",\"IE02\":\"Southern and Eastern\"}},\"L\":{\"LU0\":\"Luxembourg (Grand-Duch\\u00e9)\",\"region\":{\"LU00\":\"Luxembourg (Grand-Duch\\u00e9)\"}},\"LT\":{\"LT\":\"Lietuva\",\"region\":{\"LT\":\"Lietuva\"}},\"LV\":{\"LV\":\"Latvija\",\"region\":{\"LV\":\"Latvija\"}},\"MC\":{\"MC\":\"Monaco\",\"region\":{\"MC\":\"Monaco\"}},\"MD\":{\"MD\":\"Moldova\",\"region\":{\"MD\":\"Moldova\"}},\"MK\":{\"MK\":\"Makedonija\",\"region\":{\"MK\":\"Makedonija\"}},\"MT\":{\"MT\":\"Malta\",\"region\":{\"MT\":\"Malta\"}},\"N\":{\"NO\":\"Norge\",\"SJ\":\"Svalbard and Jan Mayen Islands\"},\"NL\":{\"NL1\":\"Noord-Nederland\",\"NL2\":\"Oost-Nederland\",\"NL3\":\"West-Nederland\",\"NL4\":\"Zuid-Nederland\"},\"P\":{\"PT1\":\"Continente\",\"PT2\":\"Regi\\u00e3o Aut\\u00f3noma dos A\\u00e7ores\",\"PT3\":\"Regi\\u00e3o Aut\\u00f3noma da Madeira\"},\"PL\":{\"PL\":\"Polska\",\"region\":{\"PL01\":\"Dolnoslaskie\",\"PL02\":\"Kujawsko-Pomorskie\",\"PL03\":\"Lubelskie\",\"PL04\":\"Lubuskie\",\"PL05\":\"Lodzkie\",\"PL06\":\"Malopolskie\",\"PL07\":\"Mazowieckie\",\"PL08\":\"Opolskie\",\"PL09\":\"Podkarpackie\",\"PL0A\":\"Podlaskie\",\"PL0B\":\"Pomorskie\",\"PL0C\":\"Slaskie\",\"PL0D\":\"Swietokrzyskie\",\"PL0E\":\"Warminsko-Mazurskie\",\"PL0F\":\"Wielkopolskie\",\"PL0G\":\"Zachodniopomorskie\"}},\"RO\":{\"RO\":\"Romania\",\"region\":{\"RO01\":\"Nord-Est\",\"RO02\":\"Sud-Est\",\"RO03\":\"Sud\",\"RO04\":\"Sud-Vest\",\"RO05\":\"Vest\",\"RO06\":\"Nord-Vest\",\"RO07\":\"Centru\",\"RO08\":\"Bucuresti\"}},\"RSM\":{\"SM\":\"San Marino\",\"region\":{\"SM\":\"San Marino\"}},\"RUS\":{\"RU\":\"Rossija\",\"region\":{\"RU01\":\"Zentralnij federalnij okrug\",\"RU02\":\"Severo-zapadnij federalnij okrug\",\"RU03\":\"Jushnij federalnij okrug\",\"RU04\":\"Privolshskij federalnij okrug\"}},\"S\":{\"SE0\":\"Sverige\",\"region\":{\"SE01\":\"Stockholm\",\"SE02\":\"\\u00d6stra Mellansverige\",\"SE04\":\"Sydsverige\",\"SE06\":\"Norra Mellansverige\",\"SE07\":\"Mellersta Norrland\",\"SE08\":\"\\u00d6vre Norrland\",\"SE09\":\"Sm\\u00e5land med \\u00f6arna\",\"SE0A\":\"V\\u00e4stsverige\"}},\"SK\":{\"SK\":\"Slovenska Republika\",\"region\":{\"SK01\":\"Bratislavsky kraj\",\"SK02\":\"Zapadne Slovensko\",\"SK03\":\"Stredne Slovensko\",\"SK04\":\"Vychodne Slovensko\"}},\"SLO\":{\"SI\":\"Slovenija\",\"region\":{\"SI\":\"Slovenija\"}},\"TR\":{\"TR1\":\"Istanbul\",\"TR2\":\"Bati Marmara\",\"TR3\":\"Ege\",\"TR4\":\"Dogu Marmara\",\"TR5\":\"Bati Anadolu\",\"TR6\":\"Akdeniz\",\"TR7\":\"Orta Anadolu\",\"TR8\":\"Bati Karadeniz\",\"TR9\":\"Dogu Karadeniz\",\"TRA\":\"Kuzeydogu Anadolu\",\"TRB\":\"Ortadogu Anadolu\",\"TRC\":\"Guneydogu Anadolu\"},\"UA\":{\"UA\":\"Ukraine\",\"region\":{\"UA\":\"Ukraine\"}},\"USA\":{\"USAL\":\"Alabama\",\"USAK\":\"Alaska\",\"USAZ\":\"Arizona\",\"USAR\":\"Arkansas\",\"USCA\":\"California\",\"USCO\":\"Colorado\",\"USCT\":\"Connecticut\",\"USDE\":\"Delaware\",\"USDC\":\"District of Columbia\",\"USFL\":\"Florida\",\"USGA\":\"Georgia\",\"USHI\":\"Hawaii\",\"USID\":\"Idaho\",\"USIL\":\"Illinois\",\"USIN\":\"Indiana\",\"USIA\":\"Iowa\",\"USKS\":\"Kansas\",\"USKY\":\"Kentucky\",\"USLA\":\"Louisiana\",\"USME\":\"Maine\",\"USMD\":\"Maryland\",\"USMA\":\"Massachusetts\",\"USMI\":\"Michigan\",\"USMN\":\"Minnesota\",\"USMS\":\"Mississippi\",\"USMO\":\"Missouri\",\"USMT\":\"Montana\",\"USNE\":\"Nebraska\",\"USNV\":\"Nevada\",\"USNH\":\"New Hampshire\",\"USNJ\":\"New Jersey\",\"USNM\":\"New Mexico\",\"USNY\":\"New York\",\"USNC\":\"North Carolina\",\"USND\":\"North Dakota\",\"USOH\":\"Ohio\",\"USOK\":\"Oklahoma\",\"USOR\":\"Oregon\",\"USPA\":\"Pennsylvania\",\"USRI\":\"Rhode Island\",\"USSC\":\"South Carolina\",\"USSD\":\"South Dakota\",\"USTN\":\"Tennessee\",\"USTX\":\"Texas\",\"USUT\":\"Utah\",\"USVT\":\"Vermont\",\"USVA\":\"Virginia\",\"USWA\":\"Washington\",\"USWV\":\"West Virginia\",\"USWI\":\"Wisconsin\",\"USWY\":\"Wyoming\",\"USAS\":\"American Samoa\",\"USFM\":\"Federated States of Micronesia\",\"USGU\":\"Guam\",\"USMH\":\"Marshall Islands\",\"USMP\":\"Northern Mariana Islands\",\"USPR\":\"Puerto Rico\",\"USVI\":\"Virgin Islands\",\"USPW\":\"Palau\"},\"YU\":{\"CS\":\"Srbija i Crna Gora\",\"region\":{\"CS01\":\"Crna Gora\",\"CS02\":\"Centralna Srbija\",\"CS03\":\"Vojvodina\",\"CS04\":\"Kosovo - Metohia\"}}}";

    /**
     * Parses the whole table on every call. ortKenner selects the country object. If that object
     * has a "region" member, regionKenner is looked up there; otherwise region is looked up in the
     * country object itself. For example, "A" with regionKenner "AT32" gives "Salzburg", and "D"
     * with region "DE2" gives "Bayern". Any missing key throws JSONException, which is printed,
     * and the method returns the empty string.
     */
    public static String getRegionForCode(String ortKenner, String region, String regionKenner) {
        String regionName = "";
        try {
            JSONObject j = new JSONObject(regionData);
            JSONObject rd = j.getJSONObject(ortKenner);
            if (rd.has("region")) {
                regionName = rd.getJSONObject("region").getString(regionKenner);
            } else {
                regionName = rd.getString(region);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return regionName;
    }

    /**
     * Captures the throwable's full printStackTrace output, causes included, as one string.
     */
    public static String getStacktraceAsString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Writes bare stack frames one per line as "at <frame>". The alert logs use this form for the
     * current thread's trace.
     */
    public static String getStacktraceAsString(StackTraceElement[] stacktrace) {
        StringBuilder sb = new StringBuilder();

        for(StackTraceElement elem : stacktrace) {
            sb.append("at ").append(elem).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns null when the fragment has no AppCompatActivity host. Otherwise it returns the
     * activity's support action bar, which is null if the activity has none.
     */
    public static ActionBar getSupportActionBar(Fragment fragment) {
        AppCompatActivity activity = getAppCompatActivity(fragment);
        if(activity == null) {
            return null;
        }
        return activity.getSupportActionBar();
    }

    /**
     * Returns null for a null activity and for any activity that is not an AppCompatActivity.
     */
    public static ActionBar getSupportActionBar(Activity activity) {
        if(!(activity instanceof AppCompatActivity)) {
            return null;
        }
        return ((AppCompatActivity)activity).getSupportActionBar();
    }


    /**
     * Same as getDateFormatter, using the time pattern resource.
     */
    public static SimpleDateFormat getTimeFormatter() {
        String f =  BildkontakteApp.getAppContext().getResources().getString(R.string.datetimeformat_time);
        return new SimpleDateFormat(f);
    }

    /**
     * Shows the no-valid-pins alert on the current activity. Both the button and cancelling finish
     * that activity, so the user cannot go on using it. Without a current activity nothing
     * happens.
     */
    public static void handleNoValidPins() {
        final Activity activity = BildkontakteApp.getInstance().getCurrentActivity();
        if(activity == null) {
            return;
        }
        // Shared by the button and the cancel listener, so both ways of leaving the dialog end the
        // same way.
        final Runnable alertHandler = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };

        // Building the dialog inside runOnUiThread lets this method be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.pinning_error_no_pins_text)
                        .setTitle(R.string.pinning_error_title)
                        .setNegativeButton(R.string.pinning_error_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertHandler.run();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                alertHandler.run();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Hands the exception to reportException before the activity check, so that step runs even
     * when no activity exists. It then shows the invalid-certificate alert, and both closing paths
     * finish the current activity.
     */
    public static void handlePinningException(SSLPeerUnverifiedException e) {
        reportException(e);
        final Activity activity = BildkontakteApp.getInstance().getCurrentActivity();
        if(activity == null) {
            return;
        }
        final Runnable alertHandler = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        // apiCall reaches this method from its worker thread, so the dialog has to be built on the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                .setMessage(R.string.pinning_error_cert_invalid_text)
                .setTitle(R.string.pinning_error_title)
                .setNegativeButton(R.string.pinning_error_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertHandler.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        alertHandler.run();
                    }
                })
                .show();
        }
        });
    }

    /**
     * This method and the three formatters below it each build a fresh formatter from their
     * resource pattern on every call.
     */
    public static String getFormattedDate(Date date) {
        SimpleDateFormat f = getDateFormatter();

        return f.format(date);
    }

    public static String getFormattedDateTime(Date date) {
        SimpleDateFormat f = getDateTimeFormatter();

        return f.format(date);
    }

    public static String getFormattedExtendedDate(Date date) {
        SimpleDateFormat f = getExtendedDateFormatter();

        return f.format(date);
    }

    public static String getFormattedTime(Date date) {
        SimpleDateFormat f = getTimeFormatter();

        return f.format(date);
    }

    /**
     * Returns true at the first null argument and stops scanning there. With no arguments it
     * returns false.
     */
    public static boolean isAnyNull(Object... fields) {
        boolean ret = false;
        for(Object field : fields) {
            if(field == null) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected, checking mobile
     * first; hasWIFI and wifi hold the result for whichever type is being checked. Any exception
     * while querying counts as no network.
     */
    public static boolean isNetworkAvailable() {
        boolean hasWIFI = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi == null || wifi.getState() != NetworkInfo.State.CONNECTED) {
                wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi == null || wifi.getState() != NetworkInfo.State.CONNECTED) {
                    return hasWIFI;
                }
            }
            hasWIFI = true;
        } catch(Exception e) {
            e.printStackTrace();
            hasWIFI = false;
        }
        return hasWIFI;
    }

    /**
     * Reads a boolean resource, so the answer follows the resource qualifiers that match the
     * current configuration.
     */
    public static boolean isTablet() {
        return getContext().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Compares the year and the day of the year against the current date.
     */
    public static boolean isToday(Calendar cal) {
        Calendar today = Calendar.getInstance();
         return (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Moves the given time forward one day and tests whether that lands on the current day. A
     * time 24 hours before the current day counts as yesterday.
     */
    public static boolean isYesterday(Calendar cal){
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(cal.getTimeInMillis()+ ONE_DAY_IN_MILLIS);
        Calendar today = Calendar.getInstance();
        return (today.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Opens this app's store page through the market: scheme. If no app handles that scheme, it
     * falls back to the store's web page. The fallback's own startActivity call is not wrapped in
     * a try.
     */
    public static void openPlaystoreAppPage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.velvetia.bildkontakte")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=de.velvetia.bildkontakte")));
        }
    }

    /**
     * Draws each character uniformly from the charset. nextInt(61) gives indexes 0 to 60, which
     * covers exactly the 61 characters of charset. A length of zero or less returns an empty
     * string.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        final String charset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJLMNOPQRSTUVWXYZ1234567890";

        while(length > 0) {
            sb.append(charset.charAt(r.nextInt(61)));
            length--;
        }
        return sb.toString();
    }

    public static void reportException(Throwable throwable) {
    }

    /**
     * Posts to the main looper, so run always executes later on the UI thread, even when this is
     * called from the UI thread.
     */
    public static void runOnUiThread(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    /**
     * Same as the method above, except that run waits delay milliseconds before it executes.
     */
    public static void runOnUiThread(Runnable run, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(run, delay);
    }

    /**
     * Works like errorAlert without a code: it sends the log first, then shows an OK-only dialog
     * only when a context is given.
     */
    public static void unknownErrorAlert(Context activity) {
        unknownErrorAlertPutLog();
        if(activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.unknown_error_alert_title)
                .setMessage(activity.getResources().getString(R.string.unknown_error_alert_text))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .create()
                .show();
    }

    /**
     * Sends only the debug log with the current stack. Unlike errorAlertPutLog, it tracks no
     * analytics event.
     */
    private static void unknownErrorAlertPutLog() {
        String message = String.format(Locale.ENGLISH, "Error: Unknown error:\n%s", getStacktraceAsString(Thread.currentThread().getStackTrace()));
        Calls.sendLog(UnauthCalls.LogLevel.Debug, message);
    }

    public static void unknownErrorAlert() {
        unknownErrorAlert(BildkontakteApp.getInstance().getCurrentActivity());
    }

    /**
     * Mutable builder for a length of time, kept in milliseconds. Each unit method adds to the
     * total and returns this, so calls chain: create().hours(1).minutes(30) holds 5,400,000 ms,
     * and asMinutes() then returns 90.0. Negative arguments subtract.
     */
    public static class Duration {
        private long duration = 0;

        /**
         * Private, so instances come only from create().
         */
        private Duration() {
        }

        public static Duration create() {
            return new Duration();
        }

        public long asMillis() {
            return duration;
        }

        /**
         * The as* methods divide in double arithmetic, so fractions are kept; 90,000 ms gives
         * asMinutes() 1.5.
         */
        public double asSeconds() {
            return (double)(duration) / 1000;
        }

        public double asMinutes() {
            return (double)(duration) / (1000*60);
        }

        public double asHours() {
            return (double)(duration) / (1000*60*60);
        }

        public double asDays() {
            return (double)(duration) / (1000*60*60*24);
        }

        public double asWeeks() {
            return (double)(duration) / (1000*60*60*24*7);
        }

        public Duration milliseconds(long millis) {
            duration += millis;
            return this;
        }

        public Duration seconds(long seconds) {
            duration += seconds * 1000;
            return this;
        }

        public Duration minutes(long minutes) {
            duration += minutes * (1000*60);
            return this;
        }

        public Duration hours(long hours) {
            duration += hours * (1000*60*60);
            return this;
        }

        public Duration days(long days) {
            duration += days * (1000*60*60*24);
            return this;
        }

        /**
         * The unit factors are int products that fit in an int; the week factor, 604,800,000, is
         * below Integer.MAX_VALUE. Only the multiplication by the long argument runs in long.
         */
        public Duration weeks(long weeks) {
            duration += weeks * (1000*60*60*24*7);
            return this;
        }
    }

    /**
     * Phases are compared and stored by ordinal, so the declaration order is the order of
     * progress. Reordering or inserting constants would change what values already stored mean.
     */
    public enum InstallationTrackingPhase {
        Init,
        Installation,
        FirstStart;
    }
    /**
     * Moves the stored phase forward only. Only FirstStart does anything here: when the stored
     * phase is below it, the first start is reported to the server, and the phase is saved only
     * after that report succeeds, so a later call reports again if it failed. Any other phase,
     * Installation included, leaves storage unchanged.
     */
    public static void updateInstallationPhaseUpTo(final InstallationTrackingPhase phase) {
        final PersistentStorage.Integer installationPhase = new PersistentStorage.Integer(
                PersistentStorage.ClearSetting.Keep,
                "installation-phase",
                InstallationTrackingPhase.Init.ordinal());
        // With nothing stored, the default is Init's ordinal, 0, so a fresh install starts below
        // both later phases.
        int currentInstallationPhase = installationPhase.get();
        if(phase.ordinal() > currentInstallationPhase) {
            if(phase == InstallationTrackingPhase.FirstStart) {
                Calls.reportFirstStart(new ApiCallback<List<Object>>() {

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<List<Object>> result) {
                        //do nothing
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, List<Object> result) {
                        //do nothing
                    }

                    @Override
                    public void onSuccess(List<Object> result, boolean endlist) {
                        // Written in the success callback, so the stored phase only advances once
                        // the server has accepted the report.
                        installationPhase.set(phase.ordinal());
                    }
                });
            }
        }
    }
}
