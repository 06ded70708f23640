package com.drarovia.phone.tuikit.tuichat;

import android.content.Context;

public class TUIChatService {
    /**
     * Holds the application context, so it never pins an activity; it stays null until init runs.
     */
    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
