/*
 * Holds the per-installation id from DeviceId.getDeviceUuid. create is the only way to build one,
 * and the id is fixed once built.
 */
package pl.garrevo.sajer.client;

import android.content.Context;

import app.util.DeviceId;

/**
 * Identifies this installation to the server: a UUID derived from the Android id.
 */
public class ClientInfo {

	private final String deviceId;

	private ClientInfo(String deviceId) {
		this.deviceId = deviceId;
	}

	public static ClientInfo create(Context context) {
		return new ClientInfo(DeviceId.getDeviceUuid(context));
	}
}
