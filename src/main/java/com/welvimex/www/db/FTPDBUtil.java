/*
 * Keeps purchase orders in a local SQLite file: saveOrder inserts or updates by pre-order id, the
 * select methods read rows back as FtOrder lists oldest first, and updateOrderByPOrderId and
 * deletePOrderById change a status or drop rows. One process-wide instance, opened lazily with the
 * app context, serves every caller. The writers and the shared select are synchronized on that
 * instance, so a save and a read never interleave. Lookups with a null argument return no rows
 * without querying.
 */
package com.welvimex.www.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.models.FtOrder;

import java.util.ArrayList;

/**
 * 本地订单表，每行一个FtOrder，以预订单号p_order_id为键，按写入顺序排列
 */
public class FTPDBUtil extends SQLiteOpenHelper {

    private static final String TABLE = "orders";
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static FTPDBUtil instance;

    private FTPDBUtil(Context context) {
        // File welvimex_orders.db at schema version 1 with no cursor factory, so the default
        // cursor is used.
        super(context, "welvimex_orders.db", null, 1);
    }

    /**
     * 首次调用时用WELVIMEX.appContext打开数据库，所以WELVIMEX.init之后即可使用
     */
    public static synchronized FTPDBUtil getInstance() {
        if (instance == null) {
            // The application context keeps the singleton from holding an Activity; if appContext
            // is still null this line throws NullPointerException.
            instance = new FTPDBUtil(WELVIMEX.appContext.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id autoincrement records insertion order, which every select sorts by; p_order_id
        // has no UNIQUE constraint, so only saveOrder's update-then-insert keeps one row per
        // pre-order id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, p_order_id TEXT, user_id TEXT,"
                + " product_id TEXT, base_price INTEGER, price INTEGER, currency_code TEXT, payload TEXT, type TEXT,"
                + " channel TEXT, status TEXT, c_order_id TEXT, c_original_json TEXT, c_token TEXT, amazon_user_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 已有相同预订单号的行则更新（保持原顺序），否则插入
     */
    public synchronized void saveOrder(FtOrder order) {
        ContentValues values = new ContentValues();
        values.put("p_order_id", order.getP_order_id());
        values.put("user_id", order.getUser_id());
        values.put("product_id", order.getProduct_id());
        values.put("base_price", order.getBase_price());
        values.put("price", order.getPrice());
        values.put("currency_code", order.getCurrency_code());
        values.put("payload", order.getPayload());
        values.put("type", order.getType());
        values.put("channel", order.getChannel());
        values.put("status", order.getStatus());
        values.put("c_order_id", order.getC_order_id());
        values.put("c_original_json", order.getC_original_json());
        values.put("c_token", order.getC_token());
        values.put("amazon_user_id", order.getAmazonUserId());
        // The first writable open creates the file and runs onCreate.
        SQLiteDatabase db = getWritableDatabase();
        // A null id always inserts, since such a row can never be matched; otherwise update runs
        // first, e.g. saving order "A" twice updates the first row (update returns 1) and inserts
        // nothing, and if several rows share the id all of them are updated.
        if (order.getP_order_id() == null
                || db.update(TABLE, values, "p_order_id = ?", new String[]{order.getP_order_id()}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public ArrayList<FtOrder> selectOrder() {
        // A null where clause with no arguments returns every row, oldest first.
        return select(null);
    }

    public ArrayList<FtOrder> selectOrderByProductId(String productId) {
        return select("product_id = ?", productId);
    }

    public ArrayList<FtOrder> selectOrderByUserId(String userId) {
        return select("user_id = ?", userId);
    }

    public ArrayList<FtOrder> selectOrderByUserIdAndProductId(String userId, String productId) {
        return select("user_id = ? AND product_id = ?", userId, productId);
    }

    /**
     * 没有对应订单时返回null
     */
    public FtOrder selectOrderByPOrderId(String pOrderId) {
        // When several rows share the id, the oldest one is returned.
        ArrayList<FtOrder> list = select("p_order_id = ?", pOrderId);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 没有对应订单时返回空的FtOrder（各字段为null），不返回null：
     * Amazon按此判断回执是否在本地，华为取其字段也不会空指针
     */
    public FtOrder selectOrderByCToken(String cToken) {
        // A null cToken also yields the empty FtOrder, because select returns no rows for a null
        // argument.
        ArrayList<FtOrder> list = select("c_token = ?", cToken);
        return list.isEmpty() ? new FtOrder() : list.get(0);
    }

    public synchronized void updateOrderByPOrderId(String pOrderId, String status) {
        // A null id returns without touching the table; status itself may be null and is then
        // stored as NULL.
        if (pOrderId == null) return;
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Every row carrying this pre-order id is changed; when none matches, nothing happens and
        // no error is raised.
        getWritableDatabase().update(TABLE, values, "p_order_id = ?", new String[]{pOrderId});
    }

    public synchronized void deletePOrderById(String pOrderId) {
        if (pOrderId == null) return;
        // Removes all rows with this id, not just the first.
        getWritableDatabase().delete(TABLE, "p_order_id = ?", new String[]{pOrderId});
    }

    /**
     * Synchronized like the writers, so a read never runs while saveOrder is between its update
     * and its insert.
     */
    private synchronized ArrayList<FtOrder> select(String where, String... args) {
        ArrayList<FtOrder> list = new ArrayList<>();
        for (String arg : args) {
            // 与SQL一致：和null比较不匹配任何行
            if (arg == null) return list;
        }
        // selectOrder passes an empty argument array with a null where clause, which query
        // accepts; ordering by _id returns rows oldest first.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "_id");
        try {
            // Columns are found by name, so the column order in onCreate does not matter here.
            while (c.moveToNext()) {
                FtOrder order = new FtOrder();
                order.setP_order_id(c.getString(c.getColumnIndexOrThrow("p_order_id")));
                order.setUser_id(c.getString(c.getColumnIndexOrThrow("user_id")));
                order.setProduct_id(c.getString(c.getColumnIndexOrThrow("product_id")));
                order.setBase_price(c.getInt(c.getColumnIndexOrThrow("base_price")));
                order.setPrice(c.getInt(c.getColumnIndexOrThrow("price")));
                order.setCurrency_code(c.getString(c.getColumnIndexOrThrow("currency_code")));
                order.setPayload(c.getString(c.getColumnIndexOrThrow("payload")));
                order.setType(c.getString(c.getColumnIndexOrThrow("type")));
                order.setChannel(c.getString(c.getColumnIndexOrThrow("channel")));
                order.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
                order.setC_order_id(c.getString(c.getColumnIndexOrThrow("c_order_id")));
                order.setC_original_json(c.getString(c.getColumnIndexOrThrow("c_original_json")));
                order.setC_token(c.getString(c.getColumnIndexOrThrow("c_token")));
                order.setAmazonUserId(c.getString(c.getColumnIndexOrThrow("amazon_user_id")));
                list.add(order);
            }
        } finally {
            // Runs even if a column lookup throws, so the cursor is always closed.
            c.close();
        }
        return list;
    }
}
