/*
 * Immutable value passed from NewsList to the news rows. Its link is also the key that makes each
 * stored row unique.
 */
package com.bellalia.rssservice_library;

/**
 * One news item of a feed. The date is in milliseconds.
 */
public class News {

    public final String title;
    public final String link;
    public final String source;
    public final long date;

    public News(String title, String link, String source, long date) {
        this.title = title;
        this.link = link;
        this.source = source;
        this.date = date;
    }
}
