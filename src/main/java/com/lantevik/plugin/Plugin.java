/*
 * Declares what the centre needs from a loaded plug-in: its name and package info, a Manager that
 * is told when a trial begins or ends, and a UICallback that supplies the view embedded in the
 * menu.
 */
package com.lantevik.plugin;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

/**
 * The loaded plug-in, handed in by the host app.
 */
public interface Plugin {
	String getPluginName();

	PackageInfo getPluginInfo();

	Manager getPluginManager();

	/**
	 * Takes the centre's events for a plug-in: 9 when a trial begins, 10 when it ends.
	 */
	interface Manager {
		void call(Plugin plugin, String pluginName, int code, Bundle bundle);
	}

	/**
	 * Gives the plug-in's own menu view.
	 */
	interface UICallback {
		View OnPluginUIShow();
	}
}
