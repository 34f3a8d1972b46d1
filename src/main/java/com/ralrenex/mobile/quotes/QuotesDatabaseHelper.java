/*
 * Opens the ralrenex_db database and, when it is first created, builds the t_quotes table from a
 * map of column names to SQL types. Subclasses get one shared ContentValues through values and run
 * their queries on the databases this helper opens.
 */
package com.ralrenex.mobile.quotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Iterator;

public abstract class QuotesDatabaseHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 20180315;
    private static final String DB_NAME = "ralrenex_db";

	/**
	 * Created once per helper instance and reused by subclass writes, which clear it before
	 * filling it.
	 */
	protected final ContentValues values;

    public QuotesDatabaseHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
    }

    private QuotesDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
		values = new ContentValues();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet.
        defineColumns(db, new HashMap<String, String>());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void defineColumns(final SQLiteDatabase db, final HashMap<String, String> holder){
        //create quotes table
        holder.clear();
        holder.put("_buy_price", "VARCHAR(20)");
        holder.put("_user_id", "VARCHAR(30)");
        holder.put("_category", "VARCHAR(20)");
        holder.put("_symbol_id", "VARCHAR(100)");
        holder.put("_product_name", "VARCHAR(100)");
        holder.put("_symbol_name", "VARCHAR(20)");
        holder.put("_sel_price", "VARCHAR(20)");
        holder.put("_spread", "VARCHAR(20)");
        holder.put("_direction", "INTEGER");
        holder.put("_hot", "INTEGER");
        holder.put("_digits", "INTEGER");
        holder.put("_is_original", "INTEGER");
        holder.put("_is_history_se", "INTEGER");
        createTable(db, "t_quotes", holder);
    }

    /**
     * Starts the statement with an autoincrement _id key and then appends each map entry as "name
     * type". HashMap order is unspecified, so column order can differ from the order of the put
     * calls. The map needs at least one entry, because next() runs before any hasNext() check.
     */
    private void createTable(final SQLiteDatabase db, final String tableName, final HashMap<String, String> holder){
        final StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(tableName);
        buffer.append("( ");
        buffer.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        Iterator<String> iterator = holder.keySet().iterator();
        String key;
        do{
            key = iterator.next();
            buffer.append(key).append(" ").append(holder.get(key));

            // Breaking before the comma on the last key avoids a trailing comma. For example,
            // columns a and b give "t_quotes( _id INTEGER PRIMARY KEY AUTOINCREMENT, a T1, b
            // T2);".
            if(!iterator.hasNext() ) break;
            buffer.append(", ");
        }while (true);

        buffer.append(");");
        db.execSQL(buffer.toString());
    }

}
