/*
 * Declares string key-value storage for a plugin, with a factory that builds one from a Context.
 */
package com.lantevik.plugin;

import android.content.Context;

public interface PluginStorage {
	void put(String key, String value);

	String get(String key, String defValue);

	interface Factory {
		PluginStorage create(Context context);
	}
}
