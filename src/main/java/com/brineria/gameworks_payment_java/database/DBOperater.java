/*
 * SQLite store of purchase orders, one row per cp order number, holding a string state. A purchase
 * starts as requested, then becomes purchased, cancelled or error. A paid order waiting for
 * delivery is missing and becomes complete once delivered. Rows are written with
 * insert-or-replace, updated by cp order, and read back as a DBOrderDetailInfo. The database file
 * opens on the first read or write, as SQLiteOpenHelper does.
 */
package com.brineria.gameworks_payment_java.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The order database: each purchase's row, found by its cp order number, from request to delivery.
 */
public class DBOperater extends SQLiteOpenHelper {

    /**
     * These strings are stored as-is in the state column; DBOrderDetailInfo.isPurchased counts
     * purchased and complete as delivered.
     */
    public static final String STATE_REQUESTED = "requested";
    public static final String STATE_PURCHASED = "purchased";
    public static final String STATE_CANCELLED = "cancelled";
    public static final String STATE_ERROR = "error";
    public static final String STATE_MISSING = "missing";
    public static final String STATE_COMPLETE = "complete";

    private static final String DB_NAME = "gameworks_orders.db";
    /**
     * Version 1 with an empty onUpgrade means raising this number would keep the old table
     * unchanged.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "orders";

    public DBOperater(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cp_order is the primary key, so each order has one row; every column, amount included,
        // is TEXT.
        db.execSQL("CREATE TABLE " + TABLE + " (cp_order TEXT PRIMARY KEY, product_id TEXT, product_name TEXT,"
                + " amount TEXT, trans_no TEXT, order_time TEXT, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void doOrderRequest(String productId, String productName, String amount, String cpOrder, String orderTime) {
        // trans_no starts as "" until notifyOrderPurchased or notifyMissingOrderIssue stores the
        // channel's transaction number.
        saveOrder(productId, productName, amount, cpOrder, "", orderTime, STATE_REQUESTED);
    }

    /** Records a paid order that this database did not know, as missing (not yet delivered). */
    public void doForceOrderMissing(String productId, String productName, String amount, String cpOrder, String transNo, String orderTime) {
        // Uses the same replace insert, so an existing row with this cp order is overwritten
        // whole.
        saveOrder(productId, productName, amount, cpOrder, transNo, orderTime, STATE_MISSING);
    }

    /**
     * Only state and trans_no change. A cp order with no row updates nothing and raises no error.
     */
    public void notifyOrderPurchased(String productId, String cpOrder, String transNo) {
        ContentValues values = new ContentValues();
        values.put("state", STATE_PURCHASED);
        values.put("trans_no", transNo);
        update(cpOrder, values);
    }

    public void notifyOrderCancel(String productId, String cpOrder) {
        updateState(cpOrder, STATE_CANCELLED);
    }

    public void notifyOrderError(String productId, String cpOrder) {
        updateState(cpOrder, STATE_ERROR);
    }

    /** A paid order is handed to the game for delivery: it stays missing until complete. */
    public void notifyMissingOrderIssue(String cpOrder, String transNo) {
        // As with every update here, a cp order with no row is left unrecorded.
        ContentValues values = new ContentValues();
        values.put("state", STATE_MISSING);
        values.put("trans_no", transNo);
        update(cpOrder, values);
    }

    public void notifyMissingOrderComplete(String cpOrder) {
        updateState(cpOrder, STATE_COMPLETE);
    }

    /**
     * Returns null when no row matches. Only cp order, product id, transaction number and state
     * are read back, and the cursor is closed by try-with-resources.
     */
    public DBOrderDetailInfo findOrderDetailInfoByCpOrder(String cpOrder) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "cp_order = ?", new String[]{cpOrder},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DBOrderDetailInfo info = new DBOrderDetailInfo();
            info.CpOrderNumber = cursor.getString(cursor.getColumnIndexOrThrow("cp_order"));
            info.ProductId = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
            info.ChannelTransNo = cursor.getString(cursor.getColumnIndexOrThrow("trans_no"));
            info.State = cursor.getString(cursor.getColumnIndexOrThrow("state"));
            return info;
        }
    }

    private void saveOrder(String productId, String productName, String amount, String cpOrder, String transNo,
                           String orderTime, String state) {
        ContentValues values = new ContentValues();
        values.put("cp_order", cpOrder);
        values.put("product_id", productId);
        values.put("product_name", productName);
        values.put("amount", amount);
        values.put("trans_no", transNo);
        values.put("order_time", orderTime);
        values.put("state", state);
        // CONFLICT_REPLACE deletes any row with the same cp_order first, so repeating a request
        // resets its state to requested and its trans_no to "".
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void updateState(String cpOrder, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        update(cpOrder, values);
    }

    private void update(String cpOrder, ContentValues values) {
        // Matches on cp_order alone; the row count is not returned to callers.
        getWritableDatabase().update(TABLE, values, "cp_order = ?", new String[]{cpOrder});
    }
}
