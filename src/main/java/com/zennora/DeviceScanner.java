package com.zennora;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the devices of the local network: sends a NetBIOS node status query to every address of
 * this device's /24 subnet, takes the name and MAC from the answers and the MACs from the ARP table
 * where it is readable, looks up the vendors and stores the devices. Also gives the screen sizes
 * that the slide animations start from.
 */
public class DeviceScanner {

    /**
     * The background scan of WifiService runs at most once in this time, counted from the
     * "scanTime" it stores.
     */
    private static final long SCAN_INTERVAL = 30 * 60 * 1000L;

    private static final int NETBIOS_PORT = 137;

    /**
     * Node status request (RFC 1002 4.2.17) for the name "*": header, the encoded name, type
     * NBSTAT and class IN.
     */
    private static final byte[] NODE_STATUS_QUERY = new byte[50];

    static {
        NODE_STATUS_QUERY[1] = 0x21;
        NODE_STATUS_QUERY[5] = 1;
        NODE_STATUS_QUERY[12] = 0x20;
        NODE_STATUS_QUERY[13] = 'C';
        NODE_STATUS_QUERY[14] = 'K';
        for (int i = 15; i < 45; i++) {
            NODE_STATUS_QUERY[i] = 'A';
        }
        NODE_STATUS_QUERY[47] = 0x21;
        NODE_STATUS_QUERY[49] = 1;
    }

    /**
     * Returns the devices seen in this scan, this device first, as DeviceDatabase.getSignedDevices
     * gives them; null without a socket, without a Wi-Fi address or when nothing answered.
     */
    public static ArrayList<DeviceBean> scanDevices(DatagramSocket socket) {
        String localIp = getLocalIp(AppContext.getAppContext());
        if (socket == null || localIp == null) {
            return null;
        }
        String prefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
        Map<String, DeviceBean> found = new LinkedHashMap<>();
        try {
            for (int i = 1; i < 255; i++) {
                if (!localIp.equals(prefix + i)) {
                    socket.send(new DatagramPacket(NODE_STATUS_QUERY, NODE_STATUS_QUERY.length,
                            InetAddress.getByName(prefix + i), NETBIOS_PORT));
                }
            }
            socket.setSoTimeout(1000);
            byte[] buffer = new byte[1024];
            // Ends when no answer came for a second.
            while (true) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                String ip = reply.getAddress().getHostAddress();
                if (ip.startsWith(prefix) && !ip.equals(localIp)) {
                    found.put(ip, readNodeStatus(ip, reply.getData(), reply.getLength()));
                }
            }
        } catch (SocketTimeoutException e) {
            LogUtil.logDebug("scan answers: " + found.size());
        } catch (IOException e) {
            LogUtil.logDebug(e);
        }
        readArpTable(prefix, localIp, found);

        DeviceDatabase database = DeviceDatabase.getInstance();
        database.clearSignFlags();
        for (DeviceBean device : found.values()) {
            device.setVendor(database.getVendorName(device.getMac()));
            device.setStatus(database.getDeviceStatus(device.getIp()));
            database.saveDevice(device);
        }
        return database.getSignedDevices();
    }

    /**
     * Reads a node status answer: the first name of the table as NetBIOS name (a computer), and
     * the unit id after the table as MAC unless it is zero.
     */
    private static DeviceBean readNodeStatus(String ip, byte[] data, int length) {
        DeviceBean device = new DeviceBean();
        device.setIp(ip);
        int names = length > 56 ? data[56] & 0xff : 0;
        if (names > 0 && length >= 57 + 18 * names) {
            device.setBiosName(new String(data, 57, 15, StandardCharsets.US_ASCII).trim());
            device.setCategory(2);
        }
        int macAt = 57 + 18 * names;
        if (names > 0 && length >= macAt + 6) {
            StringBuilder mac = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                mac.append(i == 0 ? "" : ":").append(String.format("%02X", data[macAt + i] & 0xff));
            }
            if (!mac.toString().equals("00:00:00:00:00:00")) {
                device.setMac(mac.toString());
            }
        }
        return device;
    }

    /**
     * Adds the complete entries of the subnet from /proc/net/arp, which newer Android versions do
     * not let apps read.
     */
    private static void readArpTable(String prefix, String localIp, Map<String, DeviceBean> found) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 4 || !fields[0].startsWith(prefix) || fields[0].equals(localIp)
                        || fields[3].equals("00:00:00:00:00:00")) {
                    continue;
                }
                DeviceBean device = found.get(fields[0]);
                if (device == null) {
                    device = new DeviceBean();
                    device.setIp(fields[0]);
                    found.put(fields[0], device);
                }
                device.setMac(fields[3].toUpperCase());
            }
        } catch (IOException e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * This device's address on the Wi-Fi network, or null when it has none.
     */
    public static String getLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return ip == 0 ? null : Formatter.formatIpAddress(ip);
    }

    public static boolean isScanAllowed() {
        return System.currentTimeMillis() - Prefs.getLongPref("scanTime", 0) >= SCAN_INTERVAL;
    }

    public static int getScreenWidth() {
        return screenSize().widthPixels;
    }

    public static int getScreenHeight() {
        return screenSize().heightPixels;
    }

    private static DisplayMetrics screenSize() {
        return AppContext.getAppContext().getResources().getDisplayMetrics();
    }
}
