package com.android.com.digi.connector.android;

import android.content.Context;

import com.android.com.digi.connector.IPlatformCustomization;

/**
 * The Android platform: its logger, its settings and the application's context.
 */
public interface IAndroidPlatformCustomization extends IPlatformCustomization {

	Context getContext();
}
