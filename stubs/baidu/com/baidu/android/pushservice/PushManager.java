/*
 * Plain stand-in for Baidu push's PushManager (com.baidu.android.pushservice), a push service that
 * can't be had here: startWork only records that the app started push work with its api key.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static String apiKey;

    /**
     * The context and loginType are ignored here.
     */
    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
    }
}
