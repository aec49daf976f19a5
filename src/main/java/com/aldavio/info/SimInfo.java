/*
 * Builds SimInfo records from the rows of the telephony siminfo content provider. querySimInfos
 * walks the cursor, and fromCursor copies each row's columns into a new instance made through the
 * private constructor. A missing column, permission denial or provider error is caught and
 * printed, and the rows read before the failure are still returned. The cursor is closed in every
 * case.
 */
package com.aldavio.info;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SimInfo {

    public long subscriptionId;

    public String iccId;

    public String displayName = "";

    public String number = "";

    public int displayNumberFormat = 1;

    public int dataRoaming = 0;

    /**
     * Slot index, -1 by default.
     */
    public int slot = -1;

    public int color;

    private SimInfo(){}

    private static SimInfo fromCursor(Cursor cursor) {
        SimInfo simInfo = new SimInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException if any named column is absent;
        // querySimInfos catches it and keeps the rows already collected.
        simInfo.subscriptionId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        simInfo.iccId = cursor.getString(cursor.getColumnIndexOrThrow("icc_id"));
        // getString may return null for a NULL column, which replaces the "" field default.
        simInfo.displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        simInfo.number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        simInfo.displayNumberFormat = cursor.getInt(cursor.getColumnIndexOrThrow("display_number_format"));
        simInfo.color = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
        simInfo.dataRoaming = cursor.getInt(cursor.getColumnIndexOrThrow("data_roaming"));
        // Overwrites the -1 default with whatever the provider stores for the row.
        simInfo.slot = cursor.getInt(cursor.getColumnIndexOrThrow("slot"));
        return simInfo;
    }

    public static List<SimInfo> querySimInfos(Context context) {
        Cursor resultSet = null;
        ArrayList<SimInfo> query = new ArrayList<>();
        try {
            // A null projection, selection and sort order request all columns of all rows, in the
            // provider's own order.
            resultSet = context.getContentResolver().query(Uri.parse("content://telephony/siminfo"), null, null, null, null);
            if (resultSet != null) {
                while (resultSet.moveToNext()) {
                    SimInfo simInfo = fromCursor(resultSet);
                    query.add(simInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        // Never null: the list is empty when the query returns a null cursor or fails before the
        // first row.
        return query;
    }
}
