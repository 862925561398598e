/*
 * enqueueWork calls startService directly, so the intent must name a service component and the
 * service starts at once.
 */
package com.bellalia.rssservice_library;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the news refresh: hands the work to the service that the intent names.
 */
public class RssJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        context.startService(work);
    }
}
