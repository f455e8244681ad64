package com.samsung.android.app.sprotect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the hits that Google Analytics stored, as "category/action". Its own threads write them a
 * moment after they are sent, and only the first Application of a JVM has them.
 */
public final class GoogleAnalyticsHits {

    public static List<String> await(Context context, int count) throws InterruptedException {
        List<String> hits = new ArrayList<>();
        for (int i = 0; i < 100 && hits.size() < count; i++) {
            Thread.sleep(100);
            hits = read(context.getDatabasePath("google_analytics_v4.db"));
        }
        Thread.sleep(300);
        return read(context.getDatabasePath("google_analytics_v4.db"));
    }

    private static List<String> read(File file) {
        List<String> hits = new ArrayList<>();
        if (!file.exists()) {
            return hits;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT hit_string FROM hits2 ORDER BY hit_id", null)) {
            while (cursor.moveToNext()) {
                Uri hit = Uri.parse("?" + cursor.getString(0));
                hits.add(hit.getQueryParameter("ec") + "/" + hit.getQueryParameter("ea"));
            }
        } catch (RuntimeException e) {
            // The table is made by the library's own thread; until then there are no hits.
        }
        return hits;
    }
}
