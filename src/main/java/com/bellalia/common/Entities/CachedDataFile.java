/*
 * Caches one server answer per key in a private SharedPreferences file and parses it back into
 * records. sync downloads the URL given at construction and overwrites the stored text. getRecords
 * only reads what the last successful sync stored, so it returns nothing until a sync has
 * succeeded.
 */
package com.bellalia.common.Entities;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellalia.common.Utilities.DownloadDataHelper;

/**
 * A server answer cached verbatim in a preferences file under a data key: one record a line,
 * lines ended by "\r\n", fields separated by a tab.
 */
public class CachedDataFile {

    private final SharedPreferences settings;
    private final String dataKey;
    private final String urlDataFile;

    public CachedDataFile(Context context, String prefsName, String dataKey, String urlDataFile) {
        this.settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.dataKey = dataKey;
        this.urlDataFile = urlDataFile;
    }

    // The fields of each cached record; nothing when nothing is cached.
    public String[][] getRecords() {
        // Splitting an empty string gives one empty element, hence the check below. split also
        // drops trailing empty strings, so a final "\r\n" adds no record.
        String[] lines = settings.getString(dataKey, "").split("\r\n");
        if (lines.length == 1 && lines[0].isEmpty())
            return new String[0][];

        String[][] records = new String[lines.length][];
        for (int i = 0; i < lines.length; i++)
            records[i] = lines[i].split("\t", -1);
        return records;
    }

    // Downloads the answer and caches it; false when the download failed.
    public boolean sync() {
        StringBuilder texto = new DownloadDataHelper().downloadData(urlDataFile);
        if (texto == null)
            return false;

        // Only a successful download replaces the stored text; on failure the previous cache stays
        // readable.
        settings.edit().putString(dataKey, texto.toString()).commit();
        return true;
    }
}
