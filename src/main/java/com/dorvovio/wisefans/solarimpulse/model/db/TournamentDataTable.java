/*
 * Stores tournaments in a SQLite table where a row is identified by tournament id plus language,
 * and links them to season and match tables reached through the DBHelper singleton. The write
 * methods insert or update a tournament row and then pass its seasons to the season table. The
 * read methods either return bare tournaments or attach seasons and matches loaded from those
 * other tables. Language-scoped reads, the random pick and clearDatabase filter on
 * Utils.getLanguageforRequest(), so the current request language decides which rows are seen or
 * deleted. Each method opens and closes its own database handle.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TournamentDataTable extends BaseDataTable {
	//  Table name
    private final String tourTable = "tourTable";
     
    //  Tournament Table Columns names
    private final String colTourId = "tourId";
    private final String colTourName = "tourName";
      
    /**
     * Language column; together with tourId it identifies a row, so one tournament can be stored
     * once per language.
     */
    private final String colLang = "tourLang";
    
	public TournamentDataTable(Context context, String dbname, int version) {
		super(context, dbname, version);
	}
	
    /**
     * Create the table if it does not exist yet.
     */
	public void initialize() {
        // createTable also uses IF NOT EXISTS, so calling it when the table already exists leaves
        // its rows intact.
        if (!this.isTableExist()) {
            this.createTable();
        }
    }
     
    /**
     * Check if the table exist.
     * @return Boolean: true = exist, false = not exist.
     */
    private Boolean isTableExist() {
        // Reflects the tableCreated flag, which createTable sets after its CREATE statement
        // succeeds; the database schema itself is not queried.
        return tableCreated;
    }
     
    /**
     * Create Tournament Table if not exist.
     * 
     * ID		tourId 		tourName 	tourLang
     * int   	String		String		String
     */
    @Override
    public void createTable() {
        try{
            SQLiteDatabase db = getWritableDatabase();
            // To support UTF-8 encoding.
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // ID is a separate key column; tourId is stored as TEXT, so lookups compare the string
            // form of the tournament id.
            String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s("
                    + "%s INTEGER AUTO_INCREMENT PRIMARY KEY,"
                    + "%s TEXT, %s TEXT, %s TEXT)", 
                    tourTable, "ID", colTourId, colTourName, colLang);
             
            log(CREATE_TABLE);
            db.execSQL(CREATE_TABLE);
            log("Table is created");
            db.close();
            // Reached only when no exception was thrown above; on failure the flag keeps its
            // previous value and the next initialize call tries again.
            tableCreated = true;
        }catch (Exception ex) {
            // Errors are only logged, so callers get no result telling them whether the table
            // exists.
            log(ex.toString());
        }
    }

	@Override
	public void upgradeDB() {
		log("Upgrade db");
		
        try{
            // Drop older table if existed
            SQLiteDatabase db = getWritableDatabase();
            // Dropping removes tournaments of every language; createTable then rebuilds an empty
            // table.
            db.execSQL("DROP TABLE IF EXISTS " + tourTable);
            db.close();
            // Create tables again
            createTable();
        }
        catch (Exception ex) {
            log(ex.toString());
        }	
	}	
     
    /**
     * Add a tour to DB
     * @param tour Tournament
     * @return boolean 
     */
    public boolean addOrUpdateTour(Tournament tour) {
		try{
			boolean result = true;
			SQLiteDatabase db = getWritableDatabase();
			// A null database or null tournament returns false and saves no seasons.
			if(db!=null && tour!=null) {
                String query = "SELECT %s FROM %s WHERE %s=? AND %s=?";
                query = String.format(query, colTourId, tourTable, colTourId, colLang);
                // Counts existing rows with the same id and language; that count chooses update or
                // insert below.
                Cursor cur = db.rawQuery(query, new String[] {String.valueOf(tour.getId()), String.valueOf(tour.getLang())});
                
				ContentValues cv = new ContentValues();
				cv.put(colTourName, tour.getName());
				cv.put(colLang, tour.getLang());
                // One matching row is updated and zero rows leads to an insert. Two or more rows
                // match neither branch, so the tournament row is left as it is while its seasons
                // are still saved below.
                if (cur.getCount() == 1) {
                    db.update(tourTable, cv, 
                            colTourId + "=? AND " + colLang + "=?",
                            new String[] {String.valueOf(tour.getId()), String.valueOf(tour.getLang())});                   
                } else if (cur.getCount() == 0) {
    				// tourId is only added on insert; the update keeps matching the existing row
    				// by id and language.
    				cv.put(colTourId, tour.getId());
					db.insert(tourTable, null, cv);
                }
				
				ArrayList<Season> listSeason = tour.getListSeason();				
				DBHelper dbHelper = DBHelper.getInstance();
                // Seasons are saved whether the tournament row was inserted, updated or left
                // alone.
                dbHelper.getSeasonTable().addOrUpdateListSeason(listSeason);
				
                // An exception before this point skips the closes and goes to the catch, which
                // returns false.
                cur.close();
				db.close();
			}else
				result = false;
			
			return result;
		}catch(Exception ex){
			log(ex.toString());
		}
		return false;
    }

    /**
     * Add a list of tournament to DB.
     * @param list ArrayList<Tournament>
     * @return boolean 
     */
	synchronized public boolean addOrUpdateListTour(ArrayList<Tournament> list) {
		boolean result = true;
		// A null or empty list returns false before any clearing, so existing rows stay in place
		// even when sync is on.
		if(list==null || list.size()==0)
			return false;
		
		// With sSyncMatches set, tournaments of the current request language and their seasons and
		// matches are deleted first, so the incoming list replaces them instead of merging.
		if (WebServiceConfig.sSyncMatches) {
		    log("sync matchesssssssssssssssssssssss");
		    clearDatabase();
		}
		
		final DBHelper dbHelper = DBHelper.getInstance();
		try{
			SQLiteDatabase db = getWritableDatabase();
			if(db!=null) {
				// One ContentValues is reused for every tournament; cv.clear() below stops the
				// tourId put for an earlier insert from being written into a later update.
				ContentValues cv = new ContentValues();
				for(int i=0; i<list.size(); i++){
					Tournament tour = list.get(i);
					String query = "SELECT %s FROM %s WHERE %s=? AND %s=?";
					query = String.format(query, colTourId, tourTable, colTourId, colLang);
					
					Cursor cur = db.rawQuery(query, new String[] {String.valueOf(tour.getId()), String.valueOf(tour.getLang())});
					
					cv.clear();
					cv.put(colTourName, tour.getName());
					cv.put(colLang, tour.getLang());
					
					// Any count above zero updates every row with that id and language, unlike addOrUpdateTour
					// which leaves duplicates alone.
					if(cur.getCount()==0) {
						cv.put(colTourId, tour.getId());
						db.insert(tourTable, null, cv);
					}
					else {
						db.update(tourTable, cv,
								colTourId + "=? AND " + colLang + "=?",
								new String[] { String.valueOf(tour.getId()), String.valueOf(tour.getLang()) } );
						
					}
					
					ArrayList<Season> listSeason = tour.getListSeason();				
					dbHelper.getSeasonTable().addOrUpdateListSeason(listSeason);				
					
					cur.close();
				}
				db.close();
			}
			else{
				result = false;
			}
			
		} catch (Exception ex) {
			// An exception ends the loop: tournaments written before the failing one stay stored
			// and the rest are skipped.
			result = false;
			log(ex.toString());
		}
		
		return result;
	}
	
	/**
     * Get list tournament from DB for the current request language.
     * @return List<Tournament>
     */
	synchronized public List<Tournament> getListTournament() {
		List<Tournament> listTour = new ArrayList<Tournament>();		
		try{
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {            	
                String query = "SELECT %s,%s,%s FROM %s WHERE %s = ?";
                query = String.format(query, colTourId, colTourName, colLang, tourTable, colLang);
                log(query);
                
                // Only rows whose language equals the current request language are returned; other
                // languages stay in the table.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(Utils.getLanguageforRequest())});
                // With no rows the list is returned empty, not null, so callers can iterate it
                // without a null check.
                if(cur.getCount() == 0) {
                    cur.close();
                    db.close();
                }
                else {
                	// The count above is non-zero, so moveToFirst lands on a row and the do/while
                	// reads it before advancing.
                	cur.moveToFirst();
	                // Populate each Tournament to entity, then add to ArrayList.
                    do {                       
                    	Tournament tour = new Tournament();
                    	tour.setId(cur.getString(cur.getColumnIndex(colTourId)));
                    	tour.setName(cur.getString(cur.getColumnIndex(colTourName)));                                                                        
                    	tour.setLang(cur.getString(cur.getColumnIndex(colLang)));
                    	
                    	listTour.add(tour);
                	} while (cur.moveToNext());
	                
	                cur.close();
	                db.close();
				}				
			}
		} catch (Exception ex) {
			// On error the tournaments read so far are returned.
			log(ex.toString());
		}
		return listTour;
	}
	
	/**
     * Get a tournament with specific id
     * 
     * @return Tournament that need to get
     */	
	synchronized public Tournament getTournament(String tourId) {
		Tournament tour = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Filters by id only, not language, so a tournament stored in several languages
				// yields whichever row the cursor returns first.
				String query = "SELECT %s,%s,%s FROM %s WHERE %s = ?";
				query = String.format(query, colTourId, colTourName, colLang, tourTable,
						colTourId);
				
				log(query);
				Cursor cur = db.rawQuery(query, new String[] {String.valueOf(tourId)});
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
				} else {
					if (cur.moveToFirst()) {
						tour = new Tournament();
						tour.setId(cur.getString(cur.getColumnIndex(colTourId)));
						tour.setName(cur.getString(cur.getColumnIndex(colTourName)));
						tour.setLang(cur.getString(cur.getColumnIndex(colLang)));
					}
					cur.close();
					db.close();
				}
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
		
		// Null when no row matches or an exception occurred.
		return tour;		
	}
		
	/**
     * Get list tournament from DB, with their seasons and matches.
     * @return List<Tournament>
     */
	public List<Tournament> getFullListTournament() {
		final DBHelper dbHelper = DBHelper.getInstance();
		
		List<Tournament> listTour = this.getListTournament();
		
		for (Tournament tour : listTour) {
			// Seasons are fetched by tournament id alone; when the result is null, setListSeason
			// is not called for that tournament.
			ArrayList<Season> listSeason = dbHelper.getSeasonTable().getAllSeason(tour.getId());
			if (listSeason != null) {
    			for (Season season : listSeason) {
					List<Match> listMatch = dbHelper.getMatchTable().getAllMatchById(tour.getId(), season.getId());
    				if (listMatch != null) {
    					// Matches, then seasons, are sorted by their natural (Comparable) order
    					// before being attached, so callers receive ordered lists.
    					Collections.sort(listMatch);
						// The cast requires getAllMatchById to return an ArrayList; any other List
						// type throws ClassCastException.
						season.setListMatch((ArrayList<Match>) listMatch);
    				}
    			}
                Collections.sort(listSeason);
    			tour.setListSeason(listSeason);
			}
		}
		return listTour;
	}
	
	/**
     * Get a tournament with specific id, with its seasons and matches.
     * 
     * @return Tournament that need to get
     */
	public Tournament getTournamentById(String tourId) {
		final DBHelper dbHelper = DBHelper.getInstance();
		
		Tournament tournament = this.getTournament(tourId);
		if (tournament != null) {
			// Unlike getFullListTournament, nothing is sorted here, and setListSeason is called
			// even when the season list is null.
			ArrayList<Season> listSeason = dbHelper.getSeasonTable().getAllSeason(tournament.getId());
			if (listSeason != null) {
    			for (Season season : listSeason) {
    				List<Match> listMatch = dbHelper.getMatchTable().getAllMatchById(tournament.getId(), season.getId());
    				season.setListMatch((ArrayList<Match>) listMatch);
    			}
			}
			tournament.setListSeason(listSeason);	
		}
		
		return tournament;
	}

    /**
     * Get a random tournament for the current request language.
     * @return Tournament
     */
    public Tournament getRandomTour() {
        Tournament tour = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                // ORDER BY RANDOM() LIMIT 1 lets SQLite pick one row of the request language; the
                // result is null when that language has no tournaments.
                String query = "SELECT %s,%s,%s FROM %s WHERE %s=? ORDER BY RANDOM() LIMIT 1";

                query = String.format(query, colTourId, colTourName, colLang, tourTable,
                        colLang);
                log(query);

                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(Utils.getLanguageforRequest())});
                if(cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    if (cur.moveToFirst()) {
                        tour = new Tournament();
                        tour.setId(cur.getString(cur.getColumnIndex(colTourId)));
                        tour.setName(cur.getString(cur.getColumnIndex(colTourName)));
                        tour.setLang(cur.getString(cur.getColumnIndex(colLang)));
                    }
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return tour;
    }
	
	/**
	 * Clear the tournaments of the current request language,
	 * together with their seasons and matches.
	 */
	@Override
	public synchronized void clearDatabase(){		
		final DBHelper dbHelper = DBHelper.getInstance();

		try{
			// Tournaments come from getListTournament, so only those of the current request
			// language lose their seasons and matches.
			List<Tournament> listTournamet = this.getListTournament();
			for (Tournament tournament : listTournamet) {
				ArrayList<Season> listSeason = dbHelper.getSeasonTable().getAllSeason(tournament.getId());
				// Matches are removed season by season before the seasons, because the season ids
				// read here are needed to find them.
				for (Season season : listSeason) {
					dbHelper.getMatchTable().clearDatabase(season.getId());
				}
				dbHelper.getSeasonTable().clearDatabase(tournament.getId());
			}

			SQLiteDatabase db = getWritableDatabase();		
			if (db == null) {
				return;
			}

			//Delete tournament table
			db.delete(tourTable, colLang+"=?", new String[]{Utils.getLanguageforRequest()});
			db.close();
		}catch(Exception ex){
			log(ex.toString());
		} 

	}

}
