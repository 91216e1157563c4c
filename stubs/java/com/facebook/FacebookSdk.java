// Stand-in for the com.facebook login SDK: sdkInitialize remembers the application context, which
// getApplicationContext hands back (null before sdkInitialize).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
