/*
 * ArrayAdapter that fills one item_news row per News, formatting the stored milliseconds as a
 * short date and time.
 */
package com.bellalia.mundoindependiente.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellalia.mundoindependiente.R;
import com.bellalia.rssservice_library.News;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * News rows: title, source and date. The link goes in the hidden linkNews, which FragmentPortada
 * opens when the row is tapped.
 */
public class AdapterNews extends ArrayAdapter<News> {

    public AdapterNews(Context context, ArrayList<News> news, Resources resources) {
        super(context, R.layout.item_news, news);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);
        News news = getItem(position);

        ((TextView) row.findViewById(R.id.titleNews)).setText(news.title);
        ((TextView) row.findViewById(R.id.sourceNews)).setText(news.source);
        ((TextView) row.findViewById(R.id.dateNews)).setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(news.date)));
        ((TextView) row.findViewById(R.id.linkNews)).setText(news.link);

        return row;
    }
}
