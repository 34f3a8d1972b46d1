/*
 * Stores and reads quote rows in the t_quotes table, mapping each row to and from a QuotesEntity.
 * Most operations come in pairs. One overload takes the caller's SQLiteDatabase and leaves it
 * open, so several steps can share one connection or transaction. The other opens its own database
 * and closes it afterwards. Writes reuse the inherited values ContentValues and clear it first.
 * Rows carry a user id, which is the logged-in user's mobile or defaultUserId when nobody is
 * logged in; some queries filter on it and others match rows of every user.
 */
package com.ralrenex.mobile.quotes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrenex.mobile.action.quotes.QuotesAbsFragment;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.ralrenex.mobile.entitys.UserEntity;

import java.util.ArrayList;

public class QuotesDao extends QuotesDatabaseHelper {
  // user id stored for rows when nobody is logged in
  private final String defaultUserId = "-20180321";

  public QuotesDao(final Context context) {
    super(context);
  }

  /**
   * Builds a complete row from the entity plus the given history flag and inserts it, with the
   * user id resolved at call time. It returns the new row id, or -1 when SQLiteDatabase.insert
   * fails. Clearing values first keeps columns from an earlier write on this shared instance out
   * of the row.
   */
  private long insertQuoteRow(SQLiteDatabase db, QuotesEntity entity, int isHistorySe) {
    values.clear();
    values.put("_buy_price", entity.buyPrice);
    values.put("_category", entity.category);
    values.put("_product_name", entity.name);
    values.put("_symbol_id", entity.symbolId);
    values.put("_symbol_name", entity.code);
    values.put("_sel_price", entity.selPrice);
    values.put("_spread", entity.spread);
    values.put("_direction", entity.isRise);
    values.put("_hot", entity.isHot ? 1 : 0);
    values.put("_digits", entity.digits);
    values.put("_is_original", entity.isOriginal);
    values.put("_is_history_se", isHistorySe);

    String userId = this.defaultUserId;
    if(UserEntity.checkLoginState()) {
      userId = UserEntity.getUserData().mobile;
    }
    values.put("_user_id", userId);

    return db.insert("t_quotes", null, values);
  }

  /**
   * Columns are looked up by name, so their order in the table does not matter, and isHot is true
   * only when _hot holds 1. The cursor must already sit on a row; it is neither moved nor closed
   * here. _user_id and _is_history_se are not copied into the entity.
   */
  private QuotesEntity readEntity(Cursor c) {
    QuotesEntity entity = new QuotesEntity();

    entity.selPrice = c.getString(c.getColumnIndex("_sel_price"));
    entity.buyPrice = c.getString(c.getColumnIndex("_buy_price"));
    entity.category = c.getString(c.getColumnIndex("_category"));
    entity.name = c.getString(c.getColumnIndex("_product_name"));
    entity.spread = c.getString(c.getColumnIndex("_spread"));
    entity.isRise = c.getInt(c.getColumnIndex("_direction"));
    entity.symbolId = c.getString(c.getColumnIndex("_symbol_id"));
    entity.code = c.getString(c.getColumnIndex("_symbol_name"));
    entity.isHot = c.getInt(c.getColumnIndex("_hot")) == 1;
    entity.isOriginal = c.getInt(c.getColumnIndex("_is_original"));
    entity.digits = c.getInt(c.getColumnIndex("_digits"));

    return entity;
  }

  /**
   * COUNT(*) always yields exactly one row, so moveToFirst lands on it even when no row matches.
   */
  private boolean existsForUser(SQLiteDatabase db, String symbol, String userId) {
    Cursor countCursor = db.rawQuery("SELECT COUNT(*) FROM t_quotes WHERE _symbol_name=? AND _user_id=?",
            new String[] { symbol, userId });
    countCursor.moveToFirst();
    boolean exists = countCursor.getInt(0) > 0;
    countCursor.close();
    return exists;
  }

  /**
   * Deletes by the entity's category and code for the current user and returns the number of rows
   * removed.
   */
  public int delete(final QuotesEntity entity){
    return deleteBySymbolName(entity.category, entity.code);
  }

  public void deleteAllOriginal(){
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    // setTransactionSuccessful must come before endTransaction, or the delete is rolled back.
    sqLiteDatabase.beginTransaction();
    this.deleteAllOriginal(sqLiteDatabase);
    sqLiteDatabase.setTransactionSuccessful();
    sqLiteDatabase.endTransaction();
    sqLiteDatabase.close();
  }

  /**
   * Removes original rows of every user; the caller owns the transaction and closing the database.
   */
  public void deleteAllOriginal(final SQLiteDatabase sqLiteDatabase){
    sqLiteDatabase.delete("t_quotes", "_is_original=?",new String[]{"1"});
  }

  /**
   * Only rows under the current user id are removed, or under defaultUserId when logged out. Other
   * users' rows for the same symbol stay.
   */
  public int deleteBySymbolName(String category, String symbolCode){
    final SQLiteDatabase db = this.getWritableDatabase();
    final int n = db.delete("t_quotes", "_category=? and _symbol_name=? and _user_id=?",
        new String[]{category, symbolCode,UserEntity.checkLoginState()?UserEntity.getUserData().mobile:this.defaultUserId});
    db.close();
    return n;
  }

  /**
   * New rows always start with _is_history_se set to 0.
   */
  public long insert(final SQLiteDatabase sqLiteDatabase,final QuotesEntity entity){
    return insertQuoteRow(sqLiteDatabase, entity, 0);
  }

  public long insert(QuotesEntity entity){
    SQLiteDatabase db = this.getWritableDatabase();
    long id = this.insert(db, entity);
    db.close();

    return id;
  }

  /**
   * Only the OPTIONAL category filters by the logged-in mobile. For example, a logged-in user
   * asking for any other category gets the rows stored under defaultUserId. OPTIONAL also falls
   * back to defaultUserId when logged out.
   */
  public ArrayList<QuotesEntity> queryByCategory(String category){
    ArrayList<QuotesEntity> quotesList = new ArrayList<QuotesEntity>();

    SQLiteDatabase db = this.getReadableDatabase();
    Cursor c = db.query("t_quotes", null, "_category=? and _user_id=?", new String[]{category,
        category.equals(QuotesAbsFragment.QuotesType.OPTIONAL.getName()) && UserEntity.checkLoginState()?UserEntity.getUserData().mobile:this.defaultUserId}, null, null, null);
    while (c.moveToNext()){
      quotesList.add(this.readEntity(c));
    }
    c.close();
    db.close();

    return quotesList;
  }

    /**
     * Returns the current user's rows whose history flag is 1.
     */
    public ArrayList<QuotesEntity> queryByHistory(){
        ArrayList<QuotesEntity> quotesList = new ArrayList<QuotesEntity>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("t_quotes", null, "_is_history_se=? and _user_id=?", new String[]{"1", UserEntity.checkLoginState()?UserEntity.getUserData().mobile:this.defaultUserId}, null, null, null);
        while (c.moveToNext()){
            quotesList.add(this.readEntity(c));
        }
        c.close();
        db.close();

        return quotesList;
    }

	/**
	 * Matches hot rows of all users, with no user filter.
	 */
	public ArrayList<QuotesEntity> queryByHot(){
		ArrayList<QuotesEntity> quotesList = new ArrayList<QuotesEntity>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("t_quotes", null, "_hot=?", new String[]{"1"}, null, null, null);
		while (c.moveToNext()){
			quotesList.add(this.readEntity(c));
		}
		c.close();
		db.close();

		return quotesList;
	}

  public ArrayList<QuotesEntity> queryByOriginal(){
    SQLiteDatabase db = this.getReadableDatabase();
    ArrayList<QuotesEntity> quoteList = this.queryByOriginal(db);
    db.close();
    return quoteList;
  }

  /**
   * Matches original rows of all users and leaves db open for the caller.
   */
  public ArrayList<QuotesEntity> queryByOriginal(final SQLiteDatabase db){
    ArrayList<QuotesEntity> quotesList = new ArrayList<QuotesEntity>();

    Cursor c = db.query("t_quotes", null, "_is_original=?", new String[]{"1"}, null, null, null);
    while (c.moveToNext()){
      quotesList.add(this.readEntity(c));
    }
    c.close();

    return quotesList;
  }

  public int queryByOriginalCount(){
    SQLiteDatabase db = this.getReadableDatabase();
    int originalCount = queryByOriginalCount(db);
    db.close();
    return originalCount;
  }

  /**
   * Uses the same filter as queryByOriginal, so both count the same rows.
   */
  public int queryByOriginalCount(final SQLiteDatabase db){
    Cursor countCursor = db.rawQuery("SELECT COUNT(*) FROM t_quotes WHERE _is_original=?", new String[] { "1" });
    countCursor.moveToFirst();
    int count = countCursor.getInt(0);
    countCursor.close();
    return count;
  }


  /**
   * Returns the first row with this symbol name from any user, or null when none exists. If the
   * passed db is closed, the query runs on the helper's readable database instead.
   */
  public QuotesEntity queryBySymbolName(final SQLiteDatabase db, final String symbol){
    QuotesEntity quotesEntity = null;
    Cursor c = !db.isOpen()?this.getReadableDatabase().query("t_quotes", null, "_symbol_name=?", new String[]{symbol}, null, null, null)
        :db.query("t_quotes", null, "_symbol_name=?", new String[]{symbol}, null, null, null);
    if (c.moveToNext()){
      quotesEntity = this.readEntity(c);
    }
    c.close();

    return quotesEntity;
  }

  public QuotesEntity queryBySymbolName(final String symbol){
    SQLiteDatabase db = this.getReadableDatabase();
    QuotesEntity quotesEntity = queryBySymbolName(db, symbol);
    db.close();
    return quotesEntity;
  }

  /**
   * Returns null without querying when nobody is logged in. Otherwise it returns the first row
   * matching category, symbol and the user's mobile.
   */
  public QuotesEntity queryBySymbolName(final String category, final String symbolCode){
    QuotesEntity quotesEntity = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor c;
    if(UserEntity.checkLoginState()){
      c = db.query("t_quotes", null, "_category=? and _symbol_name=? and _user_id=?", new String[]{category, symbolCode, UserEntity.getUserData().mobile}, null, null, null);
      if (c.moveToNext()){
        quotesEntity = this.readEntity(c);
      }
      c.close();
    }
    db.close();
    return quotesEntity;
  }

  /**
   * Sets or clears the history flag on the current user's rows for the symbol and returns the
   * count of rows updated. When the user has no such row, setting the flag to 1 inserts a copy of
   * another row and returns its id. In every other case it returns -1.
   */
  public int updateHistoryBySymbol(final SQLiteDatabase db, String symbolName, int isHistorySe){
    String userId = this.defaultUserId;
    if(UserEntity.checkLoginState()) {
      userId = UserEntity.getUserData().mobile;
    }

    int n = -1;

    if(existsForUser(db, symbolName, userId)) {
      String[] whereArgs = new String[] { symbolName, userId };
      values.clear();
      values.put("_is_history_se", isHistorySe);
      n = db.update("t_quotes", values, "_symbol_name=? and _user_id=?", whereArgs);
    } else {
      if(isHistorySe == 1) { // 新增历史时，复制一份已有的该品种数据给当前用户
        // The source row may belong to any user. Its isHot is cleared, so the copy does not appear
        // in queryByHot.
        QuotesEntity quotesEntity = queryBySymbolName(db, symbolName);
        if(quotesEntity != null) {
          quotesEntity.isHot = false;
          long id = insertQuoteRow(db, quotesEntity, isHistorySe);
          // The row id is narrowed to int; a failed insert gives -1.
          n = (int)id;
        }
      }
    }

    return n;
  }

  public int updateHistoryBySymbol(String symbolName, int isHistorySe){
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    int n = this.updateHistoryBySymbol(sqLiteDatabase, symbolName, isHistorySe);
    sqLiteDatabase.close();
    return n;
  }

  /**
   * Changes only the id, price, digits and direction columns on every row with this symbol name,
   * across all users. It returns how many rows changed.
   */
  public int updateQuotesBySymbolCode(final SQLiteDatabase sqLiteDatabase,final String symbolName,final QuotesEntity quotesEntity){
    final String[] whereArgs = new String[]{symbolName};
    values.clear();
    values.put("_symbol_id", quotesEntity.symbolId);
    values.put("_buy_price", quotesEntity.buyPrice);
    values.put("_sel_price", quotesEntity.selPrice);
    values.put("_digits", quotesEntity.digits);
    values.put("_direction", quotesEntity.isRise);
    return sqLiteDatabase.update("t_quotes",values, "_symbol_name=?", whereArgs);
  }

  /**
   * Opens its own writable database and closes it after the update.
   */
  public int updateQuotesBySymbolCode(final String symbolName,final QuotesEntity quotesEntity){
    final SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    final int n = this.updateQuotesBySymbolCode(sqLiteDatabase, symbolName, quotesEntity);
    sqLiteDatabase.close();
    return n;
  }
}
