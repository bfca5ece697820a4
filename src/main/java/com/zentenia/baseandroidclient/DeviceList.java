package com.zentenia.baseandroidclient;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the paired Bluetooth devices; the one chosen is connected over the serial port profile
 * and its socket is kept for getSocket().
 */
public class DeviceList extends ListActivity {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothSocket socket;
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	public static BluetoothSocket getSocket() {
		return socket;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				devices.add(device);
				names.add(device.getName() + "\n" + device.getAddress());
			}
		}
		setListAdapter(names);
		if (devices.isEmpty()) {
			Toast.makeText(this, "No paired Bluetooth devices", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BluetoothDevice device = devices.get(position);
		try {
			BluetoothSocket connecting = device.createRfcommSocketToServiceRecord(SPP_UUID);
			connecting.connect();
			socket = connecting;
			setResult(RESULT_OK);
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "Could not connect to " + device.getName(), Toast.LENGTH_LONG).show();
		}
	}
}
