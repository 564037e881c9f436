/*
 * Derives a device id for ad requests from the Wi-Fi MAC address, using a reading method chosen by
 * API level, and stores it in SharedPrefs. When no address can be read, it reuses a stored id; if
 * none is stored, it creates a random one prefixed with "wudi_" and stores that. The id is
 * computed once in the constructor and held in a final field that getId returns, and
 * limit-ad-tracking always reports false.
 */
package com.zenrovik.ads.loader;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenrovik.ads.prefs.SharedPrefs;
import com.zenrovik.ads.internal.Log;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MacAdIdProvider implements IdProvider {

    public static final String TAG = "MacAdvertisingId";

    public final String advertisingId;

    /**
     * Below M the WifiManager is asked, on M the sysfs file for wlan0 is read, and from N on the
     * address comes from NetworkInterface. TextUtils.isEmpty below treats a null and an empty
     * result alike.
     */
    private String loadAdvertisingId(Context context) {
        String advertisingId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            advertisingId = getWifiMacAddress(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            advertisingId = readMacFromSysFile();
        } else {
            advertisingId = readMacFromNetworkInterface();
        }
        Log.d(TAG, "device mac address = " + advertisingId);
        // Without a MAC address, reuse the stored id or create a random one
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = SharedPrefs.getAdvertisingId();
            if (TextUtils.isEmpty(advertisingId)) {
                advertisingId = "wudi_" + UUID.randomUUID().toString();
            } else {
                // A stored id is returned without rewriting SharedPrefs; a read MAC address or a
                // new random id falls through and is stored.
                return advertisingId;
            }
        }
        // Also runs when a MAC was read, so a later unreadable MAC falls back to the last one
        // seen.
        SharedPrefs.setAdvertisingId(advertisingId);
        return advertisingId;
    }

    public MacAdIdProvider(Context context) {
        this.advertisingId = loadAdvertisingId(context);
    }

    public static String getWifiMacAddress(Context context) {
        String wifiMacAddress = "";
        // A null context yields the empty string, which loadAdvertisingId then treats as missing.
        if (context == null)
            return wifiMacAddress;

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        // Any Throwable here, including one from a null WifiManager, is logged and treated as no
        // connection info.
        try {
            info = wifi.getConnectionInfo();
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
        if (info == null) {
            return wifiMacAddress;
        }
        wifiMacAddress = info.getMacAddress();
        // Upper-cased with an English locale so the hex letters match the NetworkInterface
        // reader's format whatever the device locale.
        if (!TextUtils.isEmpty(wifiMacAddress)) {
            wifiMacAddress = wifiMacAddress.toUpperCase(Locale.ENGLISH);
        }
        return wifiMacAddress;
    }

    public static String readMacFromSysFile(){
        String str = "";
        String macSerial = "";
        Process pp = null;
        try {
            // Runs cat as a separate process and reads its standard output.
            pp = Runtime.getRuntime().exec(new String[] {"cat", "/sys/class/net/wlan0/address"});
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // The loop stops at the first line, trimmed, or at end of stream; in the latter case
            // the result stays empty.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Throwable t){
            Log.printStackTrace(t);
        } finally {
            // Ends the process and closes its streams, and with them the reader.
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

    public static String readMacFromNetworkInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is used. Without one, the
                // loop ends and the empty string is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName()))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // A wlan0 with no hardware address ends the search with an empty string
                    // instead of checking later interfaces.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, e.g. bytes 0x0A and
                    // 0xFF give "0A:FF:".
                    res1.append(String.format("%02X:",b));
                }

                if (!TextUtils.isEmpty(res1)) {
                    // Drops the trailing colon, so "0A:FF:" becomes "0A:FF"; an empty address
                    // array leaves nothing to drop.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
        return "";
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        return false;
    }

    @Override
    public String getId() {
        return advertisingId;
    }

}
