/*
 * Requests are handled one at a time on the IntentService worker thread. onHandleIntent refreshes
 * the feeds list cached in the private "rssservice" preferences, then passes each feed's text to
 * storeNews, which parses it with the DOM parser and adds one News per item to a single NewsList.
 * The text helper throws when a tag is missing, so a malformed feed ends in the catch of
 * onHandleIntent. notifyNews takes its texts, color and target activity from the same request's
 * extras, so callers that set ShowNotifications must also supply PackageName and ClassName.
 */
package com.bellalia.rssservice_library;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bellalia.common.Utilities.DownloadDataHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads the feeds list (UrlFeedsList, cached under datakeyfeeds), then each RSS 2.0 feed, and
 * stores the new news. Notifies when there are unseen news and ShowNotifications is true, and
 * always ends by broadcasting ActionResp.
 */
public class RssService extends IntentService {

    /**
     * Serves both as the channel ID and, through its hashCode, as the notification ID, so a new
     * notification replaces the last one rather than stacking.
     */
    private static final String CHANNEL_ID = "noticias";

    /**
     * The system creates the service through this no-argument constructor; the name labels the
     * worker thread.
     */
    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            DownloadDataHelper downloadDataHelper = new DownloadDataHelper();
            SharedPreferences settings = getSharedPreferences("rssservice", MODE_PRIVATE);
            String dataKeyFeeds = intent.getStringExtra("datakeyfeeds");

            StringBuilder feeds = downloadDataHelper.downloadData(intent.getStringExtra("UrlFeedsList"));
            // Only a successful download replaces the cached list, so a failed one falls back to
            // the list stored by an earlier run.
            if (feeds != null)
                settings.edit().putString(dataKeyFeeds, feeds.toString()).commit();

            NewsList newsList = new NewsList(this);
            // One URL a line. With nothing cached the default "" splits into a single empty
            // string, which the next line skips. Trailing empty strings are dropped by split, and
            // blank lines in the middle become "" and are skipped too.
            for (String urlFeed : settings.getString(dataKeyFeeds, "").split("\r\n"))
            {
                StringBuilder feed = urlFeed.isEmpty() ? null : downloadDataHelper.downloadData(urlFeed);
                if (feed != null)
                    storeNews(newsList, feed.toString());
            }

            // The flag defaults to false, so a request without it never notifies.
            if (intent.getBooleanExtra("ShowNotifications", false) && newsList.getNewsNoVistas() > 0)
                notifyNews(intent);
        }
        catch (Exception ex)
        {
            // An exception from one feed also skips every feed after it in the loop, but the
            // broadcast below still runs.
            ex.printStackTrace();
        }

        // Outside the try, so the requester always hears back, even after a failure.
        sendBroadcast(new Intent(intent.getStringExtra("ActionResp")));
    }

    private void storeNews(NewsList newsList, String feed) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(feed)));
        // Only the first channel is read; with no channel, item(0) is null and the next call
        // throws.
        Element channel = (Element) document.getElementsByTagName("channel").item(0);
        String source = text(channel, "title");
        // Locale.US makes English day and month names parse whatever the device locale is.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

        NodeList items = channel.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++)
        {
            Element item = (Element) items.item(i);
            // Each item needs a title, a link and a pubDate in the pattern above, or parse throws;
            // the date is stored as epoch milliseconds.
            newsList.addNews(new News(text(item, "title"), text(item, "link"), source, rfc822.parse(text(item, "pubDate")).getTime()));
        }
    }

    private static String text(Element element, String tag) {
        // getElementsByTagName searches all descendants in document order, so this takes the first
        // element with that tag at any depth; with none, item(0) is null and the call throws.
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    private void notifyNews(Intent intent) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel whose ID already exists does not duplicate it, so calling this on
        // every notification is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Noticias", NotificationManager.IMPORTANCE_DEFAULT));

        // The target activity is named by strings from the extras, so this code needs no
        // compile-time reference to the app's classes.
        Intent open = new Intent().setClassName(intent.getStringExtra("PackageName"), intent.getStringExtra("ClassName"));
        open.putExtra("FragmentId", intent.getStringExtra("FragmentId"));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setColor(intent.getIntExtra("NotificationColor", 0))
                .setContentTitle(intent.getStringExtra("NotificationTitle"))
                .setContentText(intent.getStringExtra("NotificationText"))
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        notificationManager.notify(CHANNEL_ID.hashCode(), notification);
    }
}
