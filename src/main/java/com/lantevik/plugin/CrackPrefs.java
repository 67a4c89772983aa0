/*
 * Static wrapper over one SharedPreferences file that the centre reads and writes; preferences
 * stays null until PluginController.start assigns it, so any call before that throws a
 * NullPointerException.
 */
package com.lantevik.plugin;

import android.content.SharedPreferences;

/**
 * 保存已购买的商品（以商品id为键）和剩余试玩次数（"<id>_Trial"）。
 */
public final class CrackPrefs {
    public static SharedPreferences preferences;

    public static boolean isPurchased(String commodityId) {
        return preferences.getBoolean(commodityId, false);
    }

    public static void savePurchased(String commodityId, boolean paid) {
        preferences.edit().putBoolean(commodityId, paid).apply();
    }
}
