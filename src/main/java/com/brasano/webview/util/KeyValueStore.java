/*
 * Keeps a process-wide, in-memory map of named string settings and broadcasts a value to a
 * settings receiver only when it changes. setKeyValue goes through updateKeyValue, which rejects a
 * fixed set of names and skips unchanged values, and getKeyValue reads the same map.
 */
package com.brasano.webview.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStore {

	private final static Map<String, String> values = new HashMap<String, String>();

	public static boolean messagingHubWebEnabled = true;
	public static boolean recommendationsEnabled = true;

	/**
	 * Returns the stored value, or the passed-in default when the name is excluded or has never
	 * been stored.
	 */
	public static String getKeyValue(String name, String value) {
		if (isStorable(name) && values.containsKey(name))
			value = values.get(name);

		return value;
	}

	private static boolean isStorable(String name) {
		if (name.equals("GUID"))
			return false;
		if (name.equals("DeviceGUID"))
			return false;
		if (name.equals("HOSTNAME_PRIMARY"))
			return false;
		if (name.equals("HOSTNAME_SECONDARY"))
			return false;
		if (name.equals("LAUNCHER_TYPE"))
			return false;
		if (name.equals("HOME_TV_APP"))
			return false;
		if (name.equals("packageName"))
			return false;

		return true;
	}

	/**
	 * Returns true only when the map was written; an excluded name or a value equal to the stored
	 * one returns false.
	 */
	public static boolean updateKeyValue(String name, String value) {
		if (!isStorable(name)) {
			return false;
		} else {

			String previous = values.containsKey(name) ? values.get(name) : "no_value";

			if ((!previous.equals("no_value")) && previous.equals(value))
				return false;

			values.put(name, value);

			return true;
		}
	}

	public static void setKeyValue(String name, String value) {
		// The map is written before the broadcast, so a failed send is only logged and the new
		// value stays stored.
		if (updateKeyValue(name, value)) {
			try {
				Context context = DeviceUtils.getAppContext();

				Intent intent = new Intent();
				intent.setAction("bg.brasano.settings.SET_KEY_VALUE");
				intent.putExtra("packageName", "bg.brasano.*");
				intent.putExtra("set_key_value", "on");
				intent.putExtra("key_name", name);
				intent.putExtra("key_value", value);

				DeviceUtils.sendBroadcastSafely(context, intent, "bg.brasano.rc.settings");

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
