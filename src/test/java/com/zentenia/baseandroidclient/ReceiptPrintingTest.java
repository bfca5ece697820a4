/*
 * Drives receipt printing end to end under Robolectric, with a shadowed Bluetooth adapter that has
 * one bonded printer. Each test asks the page bridge to print and answers the device list that the
 * activity opens. It then reads back the bytes written to the socket held by DeviceList and
 * compares them with the expected command and text sequence. Reading drains the socket sink, so a
 * later read sees only what was written after it.
 */
package com.zentenia.baseandroidclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintingTest extends AppTestSupport {
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void pairAPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // This address and the name set next together make the list entry that choosePrinter
        // expects, "Receipts\n00:11:22:33:44:55".
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Receipts");
        // As the only bonded device, the printer lands at position 0 of the device list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
    }

    @After
    public void closeThePrinter() {
        controller.destroy(); // closes the kept socket
    }

    /** Chooses the printer in the device list that the activity started, and hands the result back. */
    private void choosePrinter() {
        // This throws a NullPointerException if printing started no activity, so it also checks
        // that an unconnected printer leads to the device list.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceList.class.getName(), started.getComponent().getClassName());
        DeviceList list = Robolectric.buildActivity(DeviceList.class, started).setup().get();
        ListView devices = list.getListView();
        assertEquals("Receipts\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        // Clicking the only entry should connect and finish the list with RESULT_OK, which the
        // next lines check.
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The two activities were built apart, so the list's RESULT_OK is handed to the main
        // activity here by hand, with a null data intent.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
    }

    private static byte[] printed() throws Exception {
        InputStream sink = shadowOf(DeviceList.getSocket()).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // available() counts only bytes already written, so the loop stops at the current end
        // instead of blocking for more.
        while (sink.available() > 0) {
            bytes.write(sink.read());
        }
        return bytes.toByteArray();
    }

    private static byte[] concat(Object... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Object part : parts) {
            // Strings become bytes in the platform default charset, which covers the ASCII text
            // used here. A part that is neither a String nor a byte[] throws ClassCastException.
            bytes.writeBytes(part instanceof String ? ((String) part).getBytes() : (byte[]) part);
        }
        return bytes.toByteArray();
    }

    @Test
    public void pagePrintsAReceiptThroughTheChosenPrinter() throws Exception {
        // The three lines give three blocks after the leading {27, 33, 3}. "Shop" gets 0x1B 0x21
        // 0x20, centring and an extra feed, and each later line gets the normal bytes and left
        // alignment. Every line ends in "\n".
        fromPage(() -> app(activity).printThermal("Shop\nBread 2\nMilk 1"));
        choosePrinter();
        byte[] normal = {0x1B, 0x21, 0x03};
        assertArrayEquals(concat(new byte[] {27, 33, 3},
                new byte[] {0x1B, 0x21, 0x20}, PrinterCommands.ESC_ALIGN_CENTER, "Shop\n", PrinterCommands.FEED_LINE,
                normal, PrinterCommands.ESC_ALIGN_LEFT, "Bread 2\n",
                normal, PrinterCommands.ESC_ALIGN_LEFT, "Milk 1\n"), printed());
    }

    @Test
    public void connectedPrinterPrintsAtOnce() throws Exception {
        fromPage(() -> app(activity).printThermal("Shop"));
        choosePrinter();
        // Drains the first print so that the comparison below holds only the second.
        printed();
        fromPage(() -> app(activity).printThermal("Total 3"));
        // The socket is kept from the first choice, so no device list is started again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A one-line text gets the normal bytes and left alignment, not the 0x20 heading given to
        // the first line of the longer receipt.
        assertArrayEquals(concat(new byte[] {27, 33, 3, 0x1B, 0x21, 0x03}, PrinterCommands.ESC_ALIGN_LEFT, "Total 3\n"), printed());
    }
}
