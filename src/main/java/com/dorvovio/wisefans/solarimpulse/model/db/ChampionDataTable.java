/*
 * Caches Champion records in a SQLite table, keyed logically by championId and queried by cup.
 * addOrUpdateList upserts a batch, updateItem rewrites one existing record, and getchampionByCupId
 * returns every record of a cup. initialize creates the table once using the inherited
 * tableCreated flag, and upgradeDB drops and recreates it, losing the stored rows. Each database
 * method opens its own handle, closes it on success, and logs exceptions instead of throwing them.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.club.model.Champion;

import java.util.ArrayList;
import java.util.List;

public class ChampionDataTable extends BaseDataTable {
    private final String championTable = "championTable";
    private final String colChampionId = "championId";
    private final String colChampionAt = "championAt";
    private final String colCupId = "cupId";
    /**
     * The year is stored in a column named simply year; it and the other data columns are all
     * TEXT.
     */
    private final String colChampionYear = "year";
    private final String colUpdatedAt = "UpdatedAt";
    
    public ChampionDataTable(Context context, String databaseName, int DB_VERSION) {
        super(context, databaseName, DB_VERSION);
    }

    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }
    }

    private Boolean isTableExist() {
        return this.tableCreated;
    }

    @Override
    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");

            String CREATE_TBl = "CREATE TABLE IF NOT EXISTS %s";
            
            String SQL_CREATE_TABLE = String.format(CREATE_TBl, championTable);
            // ID is never written or read by this class; lookups and updates go through
            // championId.
            SQL_CREATE_TABLE += "(" + "ID" + " INTEGER AUTO_INCREMENT PRIMARY KEY,"
            		+ colChampionId + " TEXT, " 
            		+ colChampionAt + " TEXT, "
            		+ colCupId + " TEXT, " 
            		+ colChampionYear + " TEXT, " 
            		+ colUpdatedAt + " TEXT)";
            log(SQL_CREATE_TABLE);
            db.execSQL(SQL_CREATE_TABLE);
            log("Table is created");

            db.close();
            // Set only after the CREATE succeeds, so a failure leaves initialize free to retry.
            this.tableCreated = Boolean.valueOf(true);
        }
        catch (Exception ex) {
            log(ex.toString());
        }
    }
    
    @Override
    public void upgradeDB() {
        log("Upgrade db");
    	
        try {
            SQLiteDatabase db = getWritableDatabase();
            String dropSql = "DROP TABLE IF EXISTS " + this.championTable;
            db.execSQL(dropSql);

            // Closed before createTable because that method opens its own writable handle.
            db.close();
            createTable();
        }
        catch (Exception ex) {
            log(ex.toString());
        }
    }

    public synchronized boolean updateItem(Champion item) {
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String query = "SELECT %s, %s, %s, %s FROM %s WHERE %s=?";
                query = String.format(query, colChampionYear, colChampionAt, colCupId, colUpdatedAt, championTable, colChampionId);

                // Only the match count is used; the selected columns are never read.
                Cursor cur = db.rawQuery(query, new String[] { String.valueOf(item.getId()) });

                ContentValues cv = new ContentValues();
                // Updates only when exactly one row has this championId. With no row or with
                // duplicates nothing is written.
                if (cur.getCount() == 1) {
                    // update item
                    cv.put(colChampionYear, item.getYear());
                    cv.put(colUpdatedAt, item.getUpdatedAt());
                    cv.put(colChampionAt, item.getChampionAt());
                    cv.put(colCupId, item.getCupId());
                    db.update(championTable, cv, colChampionId + "=?", new String[] { String.valueOf(item.getId()) });
                }
                cur.close();
                db.close();
                // Becomes true whenever the database opened, whether or not a row was updated.
                result = true;
            }
            
        } catch (Exception ex) {
            log(ex.toString());
        }
        return result;
    }
    
    /**
     * ADD or UPDATE List<?> of components quickly
     * 
     * @param list
     * @return true/false
     */
    public synchronized boolean addOrUpdateList(ArrayList<Champion> list) {
        boolean result = false;
        // A null or empty list returns false before any database handle is opened.
        if (list == null || list.size() == 0) return false;
        
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Champion item = null;
                ContentValues cv = new ContentValues();
                // No transaction wraps the loop, so a failing item leaves the earlier ones written
                // and the method returns false. Repeated ids resolve to the last item; for
                // example, two items with id "3" insert a row and then overwrite it.
                for (int i = 0; i < list.size(); i++) {
                    item = list.get(i);

                    String query = "SELECT %s FROM %s WHERE %s=?";
                    query = String.format(query, colChampionId, championTable, colChampionId);
                    Cursor cur = db.rawQuery(query, new String[] { String.valueOf(item.getId()) });
                    // Cleared per item so a championId put on an earlier insert is not carried
                    // into this row's values.
                    cv.clear();

                    cv.put(colChampionYear, item.getYear());
                    cv.put(colUpdatedAt, item.getUpdatedAt());
                    cv.put(colChampionAt, item.getChampionAt());
                    cv.put(colCupId, item.getCupId());
                    if (cur.getCount() == 0) {
                        // insert item to recent table
                        cv.put(colChampionId, item.getId());
                        db.insert(championTable, null, cv);
                    } else {
                        // update
                        db.update(championTable, cv, colChampionId + "=?", new String[] { String.valueOf(item.getId()) });
                    }

                    cur.close();
                }
                // close data
                db.close();
                result = true;
            }
            
        } catch (Exception ex) {
            log(ex.toString());
        }
        return result;
    }
    
    public synchronized List<Champion> getchampionByCupId(String cupId) {
        List<Champion> result = new ArrayList<Champion>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                String query = "SELECT %s,%s,%s,%s,%s FROM %s WHERE %s=?";
                query = String.format(query, colChampionId, colChampionAt, colCupId, colChampionYear, colUpdatedAt, championTable, colCupId);

                log(query);
                // cupId is compared with =, and there is no ORDER BY or sort, so rows come back in
                // whatever order SQLite yields them. A cup with no champions gives an empty list,
                // and a failure part way returns the rows already read.
                Cursor cur = db.rawQuery(query, new String[] { String.valueOf(cupId) });
                if (cur.getCount() != 0) {
                    cur.moveToFirst();
                    Champion item = null;
                    do {
                        item = new Champion();
                        item.setId(cur.getString(cur.getColumnIndex(colChampionId)));
                        item.setChampionAt(cur.getString(cur.getColumnIndex(colChampionAt)));
                        item.setCupId(cur.getString(cur.getColumnIndex(colCupId)));
                        item.setUpdatedAt(cur.getString(cur.getColumnIndex(colUpdatedAt)));
                        item.setYear(cur.getString(cur.getColumnIndex(colChampionYear)));
                        result.add(item);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                } else {
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        
        return result;
    }
    
    /**
     * Clear all components inside database
     */
    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // A null where clause deletes every champion row for every cup.
                db.delete(championTable, null, new String[] {});
                db.close();
            }
        }
        catch (Exception ex) {
            log(ex.toString());
        }
    }    
}
