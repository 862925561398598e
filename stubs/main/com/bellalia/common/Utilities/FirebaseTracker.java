// Stand-in for the analytics service, which is not had here (see README): it logs the event.
package com.bellalia.common.Utilities;

import android.content.Context;
import android.util.Log;

public class FirebaseTracker {

    public static void sendEvent(String category, String action, Context context) {
        Log.i("FirebaseTracker", category + ": " + action);
    }
}
