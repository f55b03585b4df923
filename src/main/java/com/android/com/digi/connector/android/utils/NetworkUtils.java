/*
 * Gathers the device's network identity and capabilities on Android: an IPv4 address, a primary
 * MAC address (Ethernet preferred, Wi-Fi as fallback), the IMEI, which kinds of interface exist
 * and the type of the active connection. Each MAC lookup tries a chain of sources in a fixed order
 * and returns the first usable answer: the platform manager, the sysfs address file, reflection on
 * an EthernetNative class (Ethernet only), busybox ifconfig output, then an nvram command (Wi-Fi
 * only). Interface discovery matches entry names under the sysfs net directory and keys each match
 * by its number, so the lowest-numbered interface wins. All methods are static and keep no state
 * between calls.
 */
package com.android.com.digi.connector.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.com.digi.connector.android.DefaultAndroidConnectorLogger;
import com.android.com.digi.connector.core.network.INetworkImplementation;
import com.android.com.digi.connector.core.network.ImeiNumber;
import com.android.com.digi.connector.core.network.MacAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
    /**
     * Holds one entry per network interface; presence checks, interface discovery and MAC file
     * paths are all built from it.
     */
    private static final String NET_DIR = "/sys/class/net";

    /**
     * Used with matches(), so the whole entry name must fit; group 1 is the 1 to 3 digit interface
     * number, e.g. "eth0" gives "0".
     */
    private static final String ETH_PATTERN = "eth([0-9]{1,3})";

    private static final String WIFI_PATTERN = "wlan([0-9]{1,3})";

    /**
     * The %s takes an interface name, e.g. "wlan0" gives /sys/class/net/wlan0/address, whose first
     * line readMac returns.
     */
    private static final String MAC_FILE = NET_DIR + "/%s/address";

    private static final String ETHERNET_NATIVE_PACKAGE = "android.net.EthernetNative";

    private static final String ETHERNET_NATIVE_PACKAGE_ALTERNATIVE = "android.net.ethernet.EthernetNative";

    private static final String GET_MAC_ADDRESS_METHOD_NAME = "getMacAddressCommand";

    private static final String IFCONFIG_COMMAND = "busybox ifconfig";

    /**
     * Group 1 is at most one digit and may be empty; group 2 is the six colon-separated hex pairs
     * after HWaddr.
     */
    private static final String IFCONFIG_ETH_MAC_PATTERN = "eth([0-9]?).*HWaddr (([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2})";

    private static final String IFCONFIG_WIFI_MAC_PATTERN = "wlan([0-9]?).*HWaddr (([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2})";

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback. It returns null when none exists or listing fails with
     * SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet6Address)
                        continue;
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null only when both the Ethernet and the Wi-Fi chains yield null.
     */
    public static MacAddress getPrimaryMac(Context context) {
        MacAddress mac = null;

        String macString = getEthernetMAC(context);
        if (macString == null)
            macString = getWifiMAC(context);

        if (macString != null)
            mac = new MacAddress(macString);

        return mac;
    }

    /**
     * Returns null when the telephony service reports no device id.
     */
    public static ImeiNumber getImei(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();

        if (imei != null)
            return new ImeiNumber(imei);

        return null;
    }

    public static String getEthernetMAC(Context context) {
        String mac = null;
        EthernetManager ethManager = (EthernetManager) context.getSystemService(Context.ETHERNET_SERVICE);
        // A missing EthernetManager is treated as an empty interface list, so the chain moves on
        // to sysfs.
        String[] ifaces = ethManager != null ? ethManager.getAvailableInterfaces() : new String[0];
        // Only the first interface reported by EthernetManager is consulted. Without an answer
        // for it, the other sources are tried.
        if (ifaces.length > 0 && ifaces[0] != null && ifaces[0].length() > 0)
            mac = readMac(String.format(MAC_FILE, ifaces[0]));
        if (mac != null && mac.length() > 0)
            return mac;

        // Falls back to the lowest-numbered ethN entry in sysfs, e.g. eth0 ahead of eth1.
        String iFace = getPrimaryInterface(ETH_PATTERN);
        if (iFace != null) {
            String path = String.format(MAC_FILE, iFace);
            mac = readMac(path);
            if (mac != null && mac.length() > 0)
                return mac;
        }

        // A non-null result ends the chain here, even if it is empty.
        mac = getEthernetMacByReflection(context);
        if (mac != null) {
            return mac;
        }

        Map<String, String> macMap = new HashMap<String, String>(0);
        // macMap receives number-string to MAC pairs; max is the highest parsed number, or -1 when
        // ifconfig gave no match or could not run, in which case the loop below does not run.
        int max = getMacIfConfig(IFCONFIG_ETH_MAC_PATTERN, macMap);
        if (macMap == null)
            return null;

        // Keys are looked up as "0", "1", ... up to max, so the lowest-numbered interface wins; a
        // match stored under the empty key (no digit after "eth") is not looked up.
        for (int i = 0; i <= max; i++) {
            mac = macMap.get(i + "");
            if (mac != null && mac.length() > 0)
                return mac;
        }

        return null;
    }

    /**
     * The WifiManager answer is accepted whenever it is non-null; only then are sysfs, ifconfig
     * and finally nvram tried.
     */
    public static String getWifiMAC(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String mac = wi.getMacAddress();
        if (mac != null)
            return mac;

        String iFace = getPrimaryInterface(WIFI_PATTERN);
        if (iFace != null) {
            String path = String.format(MAC_FILE, iFace);
            mac = readMac(path);
            if (mac != null && mac.length() > 0)
                return mac;
        }

        Map<String, String> macMap = new HashMap<String, String>(0);
        int max = getMacIfConfig(IFCONFIG_WIFI_MAC_PATTERN, macMap);
        if (macMap == null)
            return null;

        for (int i = 0; i <= max; i++) {
            mac = macMap.get(i + "");
            if (mac != null && mac.length() > 0)
                return mac;
        }

        // Last source; its result, possibly null, is returned as is.
        return getWifiMacFromNvram(context);
    }

    /**
     * A "wifi" entry from ConnectivityManager counts only when its subtype name is not "UNKNOWN".
     * Without one, any sysfs entry named wlanN makes the answer true.
     */
    public static boolean hasWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (NetworkInfo ni : networks) {
            if (ni.getTypeName().equalsIgnoreCase("wifi")) {
                if (ni.getSubtypeName().equals("UNKNOWN"))
                    continue;
                return true;
            }
        }

        File netDir = new File(NET_DIR);
        if (!netDir.exists())
            return false;

        for (String netFile : netDir.list()) {
            Pattern p = Pattern.compile(WIFI_PATTERN);
            Matcher m = p.matcher(netFile);
            if (m.matches())
                return true;
        }

        return false;
    }

    /**
     * Unlike hasWifi and hasEth, there is no sysfs fallback; only a "mobile" entry whose subtype
     * name is not "UNKNOWN" counts.
     */
    public static boolean has3G(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (NetworkInfo ni : networks) {
            if (ni.getTypeName().equalsIgnoreCase("mobile")) {
                if (ni.getSubtypeName().equals("UNKNOWN"))
                    continue;
                return true;
            }
        }

        return false;
    }

    /**
     * Same two-step check as hasWifi, with "ethernet" entries and ethN sysfs names.
     */
    public static boolean hasEth(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (NetworkInfo ni : networks) {
            if (ni.getTypeName().equalsIgnoreCase("ethernet")) {
                if (ni.getSubtypeName().equals("UNKNOWN"))
                    continue;
                return true;
            }
        }

        File netDir = new File(NET_DIR);
        if (!netDir.exists())
            return false;

        for (String netFile : netDir.list()) {
            Pattern p = Pattern.compile(ETH_PATTERN);
            Matcher m = p.matcher(netFile);
            if (m.matches())
                return true;
        }

        return false;
    }

    /**
     * Result codes: UNKNOWN_TYPE means no active network, MOBILE_TYPE any mobile type, WIFI_TYPE
     * Wi-Fi or WiMAX, and ETH_TYPE anything else.
     */
    public static int getNetworkConnectionType(Context context) {
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
        if (activeNetwork == null)
            return INetworkImplementation.UNKNOWN_TYPE;

        // The extra mobile types are only compared on API level 8 or higher; on older levels such
        // a type reaches the second switch and ends as ETH_TYPE. For example, TYPE_MOBILE_HIPRI on
        // a newer device gives MOBILE_TYPE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    return INetworkImplementation.MOBILE_TYPE;
            }
        }

        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return INetworkImplementation.MOBILE_TYPE;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return INetworkImplementation.WIFI_TYPE;
        }

        return INetworkImplementation.ETH_TYPE;
    }

    /**
     * Counts kinds of interface rather than interfaces, so the result is 0 to 3; two Ethernet
     * ports still add one.
     */
    public static int getInterfaces(Context context) {
        int interfaces = 0;
        if (hasEth(context))
            interfaces++;
        if (hasWifi(context))
            interfaces++;
        if (has3G(context))
            interfaces++;

        return interfaces;
    }

    /**
     * Returns the name of the lowest-numbered matching interface, e.g. "eth0" when eth0 and eth2
     * exist, or null when nothing matches or the directory is absent.
     */
    private static String getPrimaryInterface(String pattern) {
        Map<String, String> iMap = new HashMap<String, String>(0);
        int max = getListOfAvailableInterfaces(pattern, iMap);
        for (int i = 0; i <= max; i++) {
            String iFace = iMap.get(i + "");
            if (iFace != null)
                return iFace;
        }

        return null;
    }

    /**
     * Fills iFacesMap from the captured number text to the full entry name and returns the highest
     * number seen, or -1.
     */
    private static int getListOfAvailableInterfaces(String pattern, Map<String, String> iFacesMap) {
        int max = -1;
        File netDir = new File(NET_DIR);
        if (!netDir.exists())
            return max;

        for (String netFile : netDir.list()) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(netFile);
            if (m.matches()) {
                // Keys keep the captured text, so "eth01" is stored under "01" and is not found by
                // the "1" lookup in getPrimaryInterface.
                String valueString = m.group(1);
                int value = -1;
                try {
                    value = Integer.parseInt(valueString);
                } catch (NumberFormatException nfe) { }
                if (value > max)
                    max = value;
                iFacesMap.put(valueString, netFile);
            }
        }

        return max;
    }

    /**
     * Returns the file's first line trimmed, or null when the file is missing, unreadable or
     * empty; close errors are ignored.
     */
    private static String readMac(String path) {
        File file = new File(path);
        FileReader reader = null;
        BufferedReader bReader = null;

        try {
            reader = new FileReader(file);
            bReader = new BufferedReader(reader);
            String line = bReader.readLine();
            if (line != null)
                return line.trim();

        } catch (IOException e) {
        } finally {
            if (reader != null)
                try{
                    reader.close();
                }catch(IOException ioe){}
            if (bReader != null)
                try{
                    bReader.close();
                }catch(IOException ioe){}
        }

        return null;
    }

    /**
     * Tries three calls in turn: getMacAddressCommand() on android.net.EthernetNative, the same
     * no-argument method on android.net.ethernet.EthernetNative, then an int-argument variant on
     * the latter. Any exception only moves on to the next attempt, and the method returns null if
     * all fail. A null result without an exception from the first class ends the search.
     */
    private static String getEthernetMacByReflection(Context context) {
        DefaultAndroidConnectorLogger.getInstance().logSystemDebug("Reading Ethernet MAC...");
        Method getMACAddressMethod = null;
        String mac = null;
        Class<?> ethernetNativeClass = null;

        try {
            // Try android.net.EthernetNative
            ethernetNativeClass = Class.forName(ETHERNET_NATIVE_PACKAGE);
            getMACAddressMethod = ethernetNativeClass.getMethod(GET_MAC_ADDRESS_METHOD_NAME);
            DefaultAndroidConnectorLogger.getInstance().logSystemDebug("Reading Ethernet MAC using reflection...");
            mac = (String) getMACAddressMethod.invoke(ethernetNativeClass.newInstance());
        } catch (Exception noEthernetNativeException) {
            try {
                // Try android.net.ethernet.EthernetNative
                ethernetNativeClass = Class.forName(ETHERNET_NATIVE_PACKAGE_ALTERNATIVE);

                try {
                    getMACAddressMethod = ethernetNativeClass.getMethod(GET_MAC_ADDRESS_METHOD_NAME);
                    DefaultAndroidConnectorLogger.getInstance().logSystemDebug("Reading Ethernet MAC using reflection...");
                    mac = (String) getMACAddressMethod.invoke(ethernetNativeClass.newInstance());
                } catch (Exception noEthernetNativeException2) {
                    try {
                        // Variant taking the active network type as argument
                        getMACAddressMethod = ethernetNativeClass.getMethod(GET_MAC_ADDRESS_METHOD_NAME, int.class);
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                        // TYPE_ETHERNET is passed when there is no active network.
                        int networkID = ConnectivityManager.TYPE_ETHERNET;
                        if (networkInfo != null)
                            networkID = networkInfo.getType();

                        DefaultAndroidConnectorLogger.getInstance().logSystemDebug("Reading Ethernet MAC using reflection...");
                        mac = (String) getMACAddressMethod.invoke(ethernetNativeClass.newInstance(), networkID);
                    } catch (Exception noExtendedEthernetNativeException) {}
                }
            } catch (Exception noEthernetNativeExceptionAlternative) {}
        }

        return mac;
    }

    /**
     * Runs busybox ifconfig and, for each output line matching the pattern, maps the interface
     * number text to the MAC in group 2. It returns the highest parsed number, or -1 when nothing
     * matched or the command could not be run, in which case the map stays empty.
     */
    private static int getMacIfConfig(String pattern, Map<String, String> map) {
        Process process;
        int max = -1;
        BufferedReader reader = null;
        try {
            DefaultAndroidConnectorLogger.getInstance().logSystemDebug("Reading MAC using ifconfig...");
            process = Runtime.getRuntime().exec(IFCONFIG_COMMAND);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(line);
                // find() takes the pattern anywhere in the line, so text around it does no harm.
                if (m.find()) {
                    // For a line like "eth HWaddr ..." group 1 is empty, so parsing fails, max is
                    // unchanged and the MAC is stored under the empty key.
                    String valueString = m.group(1);
                    int value = -1;
                    try {
                        value = Integer.parseInt(valueString);
                    } catch (NumberFormatException nfe) {
                    }
                    if (value > max)
                        max = value;
                    map.put(valueString, m.group(2));
                }
            }
            DefaultAndroidConnectorLogger.getInstance().logSystemDebug("MAC read!");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException ioe) {
                }
        }

        return max;
    }

    /**
     * Reads only the first output line and returns everything after its first '='; e.g.
     * "ethaddr2=aa:bb" gives "aa:bb". The split limit of 2 keeps any later '=' inside the value,
     * and the line is trimmed before splitting, so trailing whitespace is dropped.
     */
    private static String getWifiMacFromNvram(Context context) {
        String cmd = "nvram print module ethaddr2";

        Process p = null;
        BufferedReader reader = null;
        try {
            p = Runtime.getRuntime().exec(cmd);

            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String answer = reader.readLine();
            // No output, or a line without '=', gives no MAC.
            if (answer == null || answer.indexOf('=') < 0)
                return null;
            String[] values = answer.trim().split("=", 2);
            return values[1];
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException ioe) {
                }
            // The process is destroyed whether a value was returned or not.
            if (p != null)
                p.destroy();
        }
    }
}
