package com.welritia.game_utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class DeviceIdGenerator {
	private static Context context;

	private static String logTag = "MyDeviceId";

	/**
	 * GET DEVICE ID
	 * Returns the cached device id, generating and storing a new one when none is saved yet.
	 * 
	 * @param context context used to reach system services
	 * @return device id
	 */
	public static String getDeviceId(Context context) {
		// The context is kept in a static field because the helper methods below read it, so it
		// must be set before either of them runs.
		DeviceIdGenerator.context = context;
		
		cacheDeviceId = PrefData.getSavedDeviceId();
		
		// Only an empty saved id starts generation. A non-empty saved id is returned unchanged, so
		// the id stays fixed once stored.
		if ( cacheDeviceId.equals("") || cacheDeviceId.length()<=0 || cacheDeviceId == null ) {

			try {
				String macId = getMacAddressId();
				// If no MAC address was found, the telephony id is used instead.
				if ( macId.equals("") || macId.length()<=0 || macId.equals(null) ) {
					macId = getTelephonyId();
				}
				
				// The id is stored only when generation finishes without an exception. Otherwise
				// nothing is saved and the empty cached value is returned.
				PrefData.setDeviceId(macId);
				cacheDeviceId = macId;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return cacheDeviceId;
	}
	
	/**
	 * getMacAddressId :: GET DEVICE ID ACCORDING TO MAC ADDRESS.
	 * 
	 * @return returned DevicedID
	 */
	private static String getMacAddressId() {
		String macID = "";
		
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		// With no MAC address reported, macID stays empty and the caller falls back to the
		// telephony id.
		if ( macAddress == null )
			macAddress = "";
		
		// placeholder MAC reported by newer Android versions: read the wlan0 interface instead
		if ( macAddress.toUpperCase().equals("02:00:00:00:00:00") ) {
			
			try {
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

				for (NetworkInterface nif : all) {
					
					if (nif.getName().equalsIgnoreCase("wlan0")) {
						
						byte[] macBytes = nif.getHardwareAddress();
						StringBuilder macBuilder = new StringBuilder();
						for (byte b : macBytes) {
							// Masking with 0xFF keeps a negative byte from sign-extending, so -1
							// gives "ff" and not "ffffffff". There is no zero padding, so 0x0A
							// gives "a". Digits are lower case here, while the other branch
							// upper-cases them.
							macBuilder.append(Integer.toHexString(b & 0xFF) + ":");
						}

						// Removes the trailing colon that the loop adds after the last byte.
						if (macBuilder.length() > 0) {
							macBuilder.deleteCharAt(macBuilder.length() - 1);
						}

						// macID stays empty when no interface is named wlan0, and the caller then
						// falls back to the telephony id.
						macID = macBuilder.toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				macID = getTelephonyId();
			}
				
		} else {
			macID = macAddress.toUpperCase();
		}
		
		return macID;
	}

	/**
	 * generateTelephonyID :: GET DEVICE ID USING TELEPHONY ID
	 * 
	 * @return SHA-1 hex of the telephony id, or a random number on failure
	 */
	private static String getTelephonyId() {

		String telephony = "";

		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			telephony = tm.getDeviceId();
			if (telephony == null || telephony.equals(null) || telephony.equals("")) {

				final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				telephony = androidId;

				// When ANDROID_ID is null or equals this listed value, a random long is hashed
				// instead. A fresh id then appears on every generation.
				if ("9774d56d682e549c".equals(androidId) || androidId == null) {
					telephony = String.valueOf(new Random().nextLong());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, the random number is returned without hashing, unlike the SHA-1 hex that
			// the normal path returns.
			return String.valueOf(new Random().nextLong());
		}

		return (sha1Hex(telephony));
	}

	/**
	 * SHA-1 digest of the UTF-8 bytes as upper-case hex
	 * 
	 * @param plain text to hash
	 * @return hex digest
	 */
	private static String sha1Hex(String plain) {

		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		byte[] digest = null;
		try {
			digest = mDigest.digest(plain.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder builder = new StringBuilder();
		for (byte b : digest) {
			// "%02X" pads each byte to two upper-case digits, so the 20-byte digest gives 40
			// characters.
			builder.append(String.format("%02X", b));
		}

		return builder.toString();
	}
	
	private static String cacheDeviceId = null;
}
