// Stand-in for the host app's provider content://<host>.appProvider that a module calls: answers
// _RX_|_getSharedPreferences_ from the settings a run puts in it and records every other call.
package com.velvidex.raybox.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostAppProvider extends ContentProvider {
    public final Map<String, String> settings = new HashMap<>();
    /** Each recorded call: the method name and the extras it came with. */
    public final List<Map.Entry<String, Bundle>> calls = new ArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("_RX_|_getSharedPreferences_".equals(method)) {
            String key = extras == null ? null : extras.getString("_RX_|_Key_");
            if (settings.containsKey(key)) {
                result.putString("_RX_|_data_", settings.get(key));
            }
        } else {
            calls.add(new HashMap.SimpleEntry<>(method, extras));
        }
        return result;
    }

    /** The extras of the last recorded call of the method, or null. */
    public Bundle last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).getKey().equals(method)) {
                return calls.get(i).getValue();
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
