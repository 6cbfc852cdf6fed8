package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.DevicesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Every socket opened by startHost, so closeHosts can close it; one test removes and closes an
     * entry itself to silence that host.
     */
    private final List<DatagramSocket> hosts = new ArrayList<>();

    @Before
    public void onLoopback() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void closeHosts() {
        // Closing a socket makes its blocked receive throw, which ends that host's reply thread.
        for (DatagramSocket host : hosts) {
            host.close();
        }
    }

    /** A host on 127.0.0.x that answers NetBIOS node status queries with its name and MAC. */
    private void startHost(String ip, final String name, final byte[] mac) throws Exception {
        // Binds to the given address on port 137, so each fake host answers from its own address.
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ip, 137));
        hosts.add(socket);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Answers every query until the socket is closed.
                    while (true) {
                        DatagramPacket query = new DatagramPacket(new byte[100], 100);
                        socket.receive(query);
                        // 81 bytes: a 57-byte header and question part, one 18-byte name entry and
                        // the 6-byte MAC.
                        byte[] answer = new byte[57 + 18 + 6];
                        // The first two bytes of the query are echoed so the reply carries the
                        // query's id.
                        System.arraycopy(query.getData(), 0, answer, 0, 2);
                        answer[2] = (byte) 0x84;
                        answer[7] = 1;
                        // Copies 38 bytes of the query, from offset 12 on, into the same place in
                        // the reply.
                        System.arraycopy(query.getData(), 12, answer, 12, 38);
                        // 25 = 18 + 6 + 1, the bytes after this length field: the name-count byte,
                        // the name entry and the MAC.
                        answer[55] = 18 + 6 + 1;
                        answer[56] = 1;
                        // Pads with spaces and then cuts to 15 bytes, so LAPTOP becomes LAPTOP
                        // plus nine spaces and a longer name loses its tail.
                        byte[] padded = Arrays.copyOf((name + "               ").getBytes("US-ASCII"), 15);
                        System.arraycopy(padded, 0, answer, 57, 15);
                        // The MAC starts at 75, right after the 18-byte name entry that began at
                        // 57.
                        System.arraycopy(mac, 0, answer, 75, 6);
                        socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                    }
                } catch (Exception closed) {
                }
            }
        }).start();
    }

    /**
     * Takes ints so hex values above 0x7F can be written without casts; it needs at least six
     * values and ignores any beyond six.
     */
    private static byte[] mac(int... bytes) {
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) bytes[i];
        }
        return mac;
    }

    @Test
    public void scanListsTheAnsweringHostsAfterThisDeviceAndOpensTheirDetails() throws Exception {
        // LAPTOP's MAC begins B8:27:EB, the prefix the vendor test below maps to Raspberry Pi
        // Foundation; NAS answers with an all-zero MAC.
        startHost("127.0.0.5", "LAPTOP", mac(0xB8, 0x27, 0xEB, 0x12, 0x34, 0x56));
        startHost("127.0.0.9", "NAS", new byte[6]);
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
        // the scan's posted results run, until fragment f0 is the found page.
        for (int i = 0; i < 200 && !(activity.getSupportFragmentManager().findFragmentById(R.id.f0) instanceof DeviceFoundFragment); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = activity.findViewById(R.id.mi);
        ListAdapter adapter = list.getAdapter();
        // Three rows: this device and the two hosts.
        assertEquals(3, adapter.getCount());
        assertEquals("3 devices found", ((TextView) activity.findViewById(R.id.m1)).getText().toString());
        // Runs the entrance animation to its end before the count's position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View count = activity.findViewById(R.id.m1);
        // After the entrance animation the count lies in the top strip, the 60 dp above the panel lv.
        assertTrue(count.getY() >= 0 && count.getY() + count.getHeight() <= activity.findViewById(R.id.lv).getTop());
        View self = adapter.getView(0, null, list);
        assertEquals("127.0.0.1", text(self, R.id.mg));
        assertEquals("(This device)", text(self, R.id.mf));
        // The hosts are listed in the order they answered.
        int at = ((DeviceBean) adapter.getItem(1)).getIp().equals("127.0.0.5") ? 1 : 2;
        View laptop = adapter.getView(at, null, list);
        assertEquals("127.0.0.5", text(laptop, R.id.mg));
        assertEquals(" (Raspberry Pi Foundation)", text(laptop, R.id.mf));
        assertEquals("Computer", text(laptop, R.id.me));
        assertEquals("LAPTOP", text(laptop, R.id.mh));
        // A zero MAC gives no MAC and so no vendor, stored as null rather than "null".
        View nas = adapter.getView(3 - at, null, list);
        assertEquals("NAS", text(nas, R.id.mh));
        assertEquals("", text(nas, R.id.mf));
        // Reads the stored list at the same index as the NAS row in the adapter.
        assertNull(DeviceDatabase.getInstance().getSignedDevices().get(3 - at).getVendor());

        assertEquals("Not trusted", text(laptop, R.id.add));
        // Tapping the row's add button marks the host trusted, stored as status 1.
        laptop.findViewById(R.id.add).performClick();
        assertEquals("Trusted", text(laptop, R.id.add));
        assertEquals(1, DeviceDatabase.getInstance().getDeviceStatus("127.0.0.5"));

        // An item click on the laptop row opens its detail dialog.
        list.performItemClick(laptop, at, at);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceDetailDialog && dialog.isShowing());
        ListView rows = dialog.findViewById(R.id.kd);
        // Five detail rows, the last holding the MAC in upper case with colons.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("B8:27:EB:12:34:56", text(rows.getAdapter().getView(4, null, rows), R.id.kg));
        TextView toggle = dialog.findViewById(R.id.ke);
        assertEquals("Trusted", toggle.getText().toString());
        // The dialog's toggle turns trust back off, giving status 0 in the database.
        toggle.performClick();
        assertEquals(0, DeviceDatabase.getInstance().getDeviceStatus("127.0.0.5"));
    }

    @Test
    public void theFoundPageMovesOnceWhenPausedInItsFadeAndKeepsTheCallersList() {
        // setup() takes the activity through create, start and resume before the list is handed
        // over.
        final ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class).setup();
        ArrayList<DeviceBean> devices = new ArrayList<>(Arrays.asList(new DeviceBean(), new DeviceBean()));
        // Two empty beans are enough for the found page to show.
        controller.get().showDevices(devices);
        // Paused half way through the 1 s fade.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.pause();
            }
        }, 500);
        // Three seconds pass while paused, well past the end of the fade, before resume lets the
        // page move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The bar lz rose once, so its last 60 dp show above the list panel lv.
        View bar = controller.get().findViewById(R.id.lz);
        // The delta of 1 allows for pixel rounding between the bar's float position and the
        // panel's integer top.
        assertEquals(controller.get().findViewById(R.id.lv).getTop(), bar.getY() + bar.getHeight(), 1);

        // Handing the adapter the same list again keeps its rows and the list.
        DeviceListAdapter adapter = (DeviceListAdapter) ((ListView) controller.get().findViewById(R.id.mi)).getAdapter();
        // Hands the adapter the very list it already holds; the checks below require both the row
        // count and the caller's list to stay at two.
        adapter.setDevices(devices);
        assertEquals(2, adapter.getCount());
        assertEquals(2, devices.size());
    }

    /**
     * Reads the text of a TextView inside a row or dialog view; fails if the id is absent or not a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewScanKeepsTheStoredStatusAndDropsHostsThatNoLongerAnswer() throws Exception {
        // Both hosts answer with zero MACs, since only addresses and status matter here.
        startHost("127.0.0.5", "LAPTOP", new byte[6]);
        startHost("127.0.0.9", "NAS", new byte[6]);
        // A socket on a free local port, used by the scanner for both scans.
        DatagramSocket socket = new DatagramSocket();
        // This device plus the two hosts.
        assertEquals(3, DeviceScanner.scanDevices(socket).size());
        // Marks LAPTOP trusted in the database between the two scans.
        DeviceDatabase.getInstance().updateDeviceField("127.0.0.5", "status", 1);
        // Closes the NAS socket, so that host stays silent in the next scan.
        hosts.remove(1).close();

        ArrayList<DeviceBean> devices = DeviceScanner.scanDevices(socket);
        assertEquals(2, devices.size());
        assertEquals("127.0.0.1", devices.get(0).getIp());
        assertEquals("127.0.0.5", devices.get(1).getIp());
        // The stored status 1 carries over into the fresh scan's bean.
        assertEquals(1, devices.get(1).getStatus());
        // Without a socket the scan gives null rather than a list.
        assertNull(DeviceScanner.scanDevices(null));
    }

    @Test
    public void theBackgroundScanWaitsHalfAnHourAfterTheLastOne() {
        // No scan time is stored yet, so a scan is allowed.
        assertTrue(DeviceScanner.isScanAllowed());
        // Last scan 29 minutes ago, 1,740,000 ms, which is still inside the 30-minute wait.
        Prefs.setLongPref("scanTime", System.currentTimeMillis() - 29 * 60 * 1000L);
        assertFalse(DeviceScanner.isScanAllowed());
        // Exactly 30 minutes, 1,800,000 ms, plus the few ms these calls take, is enough.
        Prefs.setLongPref("scanTime", System.currentTimeMillis() - 30 * 60 * 1000L);
        assertTrue(DeviceScanner.isScanAllowed());
    }

    @Test
    public void vendorComesFromTheFirstThreeBytesOfTheMac() {
        DeviceDatabase database = DeviceDatabase.getInstance();
        // The lookup accepts lower-case hex and reads only the first three bytes.
        assertEquals("Raspberry Pi Foundation", database.getVendorName("b8:27:eb:00:00:01"));
        assertEquals("TP-LINK TECHNOLOGIES CO.,LTD.", database.getVendorName("50:C7:BF:AA:BB:CC"));
        // A prefix absent from the vendor table gives null.
        assertNull(database.getVendorName("12:34:56:78:9A:BC"));
        assertNull(database.getVendorName(""));
    }
}
