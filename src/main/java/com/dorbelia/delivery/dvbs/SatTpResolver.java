/*
 * Reads the satellite and transponder tables of a search-result content provider through the given
 * Activity's content resolver. getSatDB and getTpDB push every row into a FrequencyDVBS list.
 * getDBforAllSatName returns ids and names of all satellites. The other readers return a name, an
 * SSAT_INFO or an STP_INFO for one satellite or transponder, and clearDB empties both tables. Each
 * reader stores its cursor in the shared mResult field, walks it from the first row, reads columns
 * by name and closes it before returning, so every call overwrites mResult.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

class SatTpResolver
{
	private static final boolean LOGD = false;
	private static final String TAG = "SatTpResolver";
	
	private static final String AUTHORITY = "net.inndodigital.search.RESULT";

	private static final String DATABASE_TABLE_SAT_SEARCH_RESULT = "sat_search_result";
	private static final String DATABASE_TABLE_TP_SEARCH_RESULT = "tp_search_result";
	public static final Uri SAT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_SAT_SEARCH_RESULT);
	public static final Uri TP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_TP_SEARCH_RESULT);

	private static final String KEY_SATELLITE_ID = "id";
	private static final String KEY_SATELLITE_NAME = "name";
	private static final String KEY_SATELLITE_LONGITUDE = "longitude";
	private static final String KEY_SATELLITE_LNB_FREQUENCY = "lnb_frequency";
	private static final String KEY_SATELLITE_LNB_POWER = "lnb_power";
	private static final String KEY_SATELLITE_LNB_22Khz = "lnb_22khz";
	private static final String KEY_SATELLITE_LNB_DISEQC_MODE = "diseqc_mode" ;
	private static final String KEY_SATELLITE_LNB_DISEQC_VAL = "diseqc_value" ;
	
	private static final String KEY_ID = "_id";
	private static final String KEY_TRANSPONDER_ID = "id";
	private static final String KEY_TRANSPONDER_SAT_ID = "sat_id";
	private static final String KEY_TRANSPONDER_FREQUENCY = "frequency";
	private static final String KEY_TRANSPONDER_SYMBOL_RATE = "symbol_rate";
	private static final String KEY_TRANSPONDER_POLARITY = "polarity";
	private static final String KEY_TRANSPONDER_TRANSMISSION = "transmission";
	private static final String KEY_TRANSPONDER_MODULATION = "modulation";
	private static final String KEY_TRANSPONDER_FEC = "fec";
	private static final String KEY_TRANSPONDER_PILOT = "pilot";
	
	/**
	 * Columns are looked up by name with getColumnIndexOrThrow, so the order here is free. A
	 * column that is read below but missing here makes that call throw.
	 */
	private static final String[] SAT_PROJECTION = new String[] {
			KEY_SATELLITE_ID,
			KEY_SATELLITE_NAME,
			KEY_SATELLITE_LONGITUDE,
			KEY_SATELLITE_LNB_FREQUENCY,
			KEY_SATELLITE_LNB_DISEQC_MODE,
			KEY_SATELLITE_LNB_DISEQC_VAL,
			KEY_SATELLITE_LNB_POWER,
			KEY_SATELLITE_LNB_22Khz,
	};
	
	/**
	 * Same rule as the satellite list: readers find these columns by name, so their order does not
	 * matter.
	 */
	private static final String[] TP_PROJECTION = new String[] {
			KEY_ID,
			KEY_TRANSPONDER_SAT_ID,
			KEY_TRANSPONDER_ID,
			KEY_TRANSPONDER_FREQUENCY,
			KEY_TRANSPONDER_SYMBOL_RATE,
			KEY_TRANSPONDER_POLARITY,
			KEY_TRANSPONDER_TRANSMISSION,
			KEY_TRANSPONDER_MODULATION,
			KEY_TRANSPONDER_FEC,
			KEY_TRANSPONDER_PILOT,
	};
	
	private Cursor mResult;
	private Activity mContext = null;
	
	public SatTpResolver(Activity c)
	{
		mContext = c;
	}
	
	/**
	 * Returns true only when at least one satellite row exists. A null or empty result returns
	 * false and adds nothing to sattplist.
	 */
	public  boolean getSatDB(FrequencyDVBS sattplist)
	{
		// query a content provider
		mResult = mContext.getContentResolver().query(SAT_CONTENT_URI, SAT_PROJECTION, null, null, null);
		
        if (mResult != null && mResult.getCount() > 0)
        {
        	mResult.moveToFirst();
        	
        	String name;
        	int id;
        	int longitude, diseqc_mode;
        	String lnb_power, lnb_22khz, lnb_diseqc_val;
        	int lnb_freq;
        	
        	for( int j = 0; j<mResult.getCount(); j++)
        	{
        		id = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_ID));
        		name = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
        		longitude = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LONGITUDE));
        		lnb_freq = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_FREQUENCY));
        		lnb_power = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_POWER));
        		lnb_22khz = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_22Khz));
        		diseqc_mode = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_MODE));
        		lnb_diseqc_val = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_VAL));

        		// Arguments follow AddSatInfo's order, which differs from the read order: DiSEqC
        		// mode and value come before LNB power and 22kHz.
        		sattplist.AddSatInfo(id, name, longitude, lnb_freq, 
        				diseqc_mode, lnb_diseqc_val, 
        				lnb_power, lnb_22khz);

        		mResult.moveToNext();
        	}

        	mResult.close();
        	return true;
		}
		
		if(mResult != null) mResult.close();
		return false;
	}
	
	/**
	 * Same pattern as getSatDB, for transponders: true when rows were added, false for a null or
	 * empty result.
	 */
	public  boolean getTpDB(FrequencyDVBS sattplist)
	{
		// query a content provider
		mResult = mContext.getContentResolver().query(TP_CONTENT_URI, TP_PROJECTION, null, null, null);
		
        if (mResult != null && mResult.getCount() > 0)
        {
        	mResult.moveToFirst();
        	
        	int sat_id;
        	int id;
        	int symbol_rate;
        	int freq;
        	String polarity;
        	String transmission;
        	String modulation;
        	String FEC;
        	String pilot;
        	
        	for( int i = 0; i<mResult.getCount(); i++)
        	{
        		sat_id = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_SAT_ID));
        		id = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_ID));
        		freq= mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_FREQUENCY));
        		symbol_rate = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_SYMBOL_RATE));
        		polarity = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_POLARITY));
        		FEC = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_FEC));
        		transmission = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_TRANSMISSION));
           		modulation = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_MODULATION));
           		pilot = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_PILOT));
           		
        		// Transmission and modulation are passed before FEC, which differs from the read
        		// order above.
        		sattplist.AddTpInfo(sat_id, id, freq, symbol_rate, polarity, transmission, modulation, FEC, pilot);
        		
        		mResult.moveToNext();
        	}

        	mResult.close();
        	return true;
		}
		
		if(mResult != null) mResult.close();
		return false;
	}
	
	// query a content provider
	public  ArrayList<SSAT_INFO> getDBforAllSatName()
	{
		// Returns an empty list, never null, when there are no rows. Only id and name are read.
		// Longitude and LNB frequency are filled with -1, DiSEqC mode with 0 and the strings with
		// null.
		mResult = mContext.getContentResolver().query(SAT_CONTENT_URI, new String[] {KEY_SATELLITE_ID, KEY_SATELLITE_NAME}, null, null, null);
		
		ArrayList<SSAT_INFO> satinfo = new ArrayList<SSAT_INFO>();
		
        if (mResult != null && mResult.getCount() > 0)
        {
        	mResult.moveToFirst();
        	
        	String name;
        	int id;
        	
        	for( int i = 0; i<mResult.getCount(); i++)
        	{
        		id = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_ID));
        		name = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
           		
           		satinfo.add(new SSAT_INFO(id, name, -1, -1, 0, null, null, null));
    
           		mResult.moveToNext();
        	}
		}
		
		if(mResult != null) mResult.close();
		
		return satinfo;
	}

	// query a content provider
	public  String getDBforSatName(int sat_id)
	{
		// The name is returned only when exactly one row matches; no match or several matches give
		// null, so the loop runs once.
		mResult = mContext.getContentResolver().query(	SAT_CONTENT_URI, 
														new String[] {KEY_SATELLITE_NAME}, 
														KEY_SATELLITE_ID+"="+sat_id, 
														null, 
														null);
		
        if (mResult != null && mResult.getCount() == 1)
        {
        	String name = null;
        	mResult.moveToFirst();
        	
        	for( int i = 0; i<mResult.getCount(); i++)
        	{
        		name = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
    
           		mResult.moveToNext();
        	}

        	mResult.close();
        	
        	return name;
		}
		
		if(mResult != null) mResult.close();
		return null;
	}
	
	// query a content provider
	// SATELLITE Select
	
	public  SSAT_INFO getDBforSatInfo(int sat_id)
	{ 
		// Exactly one matching row yields an SSAT_INFO; zero or several rows give null.
		mResult = mContext.getContentResolver().query(SAT_CONTENT_URI, SAT_PROJECTION, KEY_SATELLITE_ID+"="+sat_id, null, null);
		
		SSAT_INFO satinfo = null;
		
		if (mResult != null && mResult.getCount() == 1)
        {
        	mResult.moveToFirst();
        	
        	String name;
        	int id;
        	int longitude, diseqc_mode;
        	String lnb_power, lnb_22khz, lnb_diseqc_val;
        	int lnb_freq;
        	
           	id = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_ID));
           	name = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
           	longitude = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LONGITUDE));
           	lnb_freq = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_FREQUENCY));
           	lnb_power = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_POWER));
           	lnb_22khz = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_22Khz));
           	diseqc_mode = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_MODE));
           	lnb_diseqc_val = mResult.getString(mResult.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_VAL));
           	
           	// Arguments are given in the same order as in the AddSatInfo call in getSatDB.
           	satinfo = new SSAT_INFO(id, name, longitude, lnb_freq, diseqc_mode, lnb_diseqc_val, lnb_power, lnb_22khz);

           	mResult.moveToNext();
        	mResult.close();
        }
		else
		{
			if(mResult != null) mResult.close();
		}
		
		return satinfo;
	}
	
	// query a content provider
	// TP Select
	
	public  STP_INFO getDBforTpInfo(int sat_id, int tp_id)
	{
		// The filter joins both ids, e.g. "sat_id=3 and id=18" for satellite 3, transponder 18.
		mResult = mContext.getContentResolver().query(	TP_CONTENT_URI, TP_PROJECTION, 
														KEY_TRANSPONDER_SAT_ID+"="+sat_id+" and "+KEY_TRANSPONDER_ID+"="+tp_id,
														null, null);
		
		STP_INFO tp = null;

		// Exactly one matching row yields an STP_INFO; zero or several rows give null.
		if (mResult != null && mResult.getCount() == 1)
        {
        	mResult.moveToFirst();

        	int symbol_rate;
        	int freq;
        	String polarity;
        	String transmission;
        	String modulation;
        	String FEC;
        	String pilot;

        	freq= mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_FREQUENCY));
        	symbol_rate = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_SYMBOL_RATE));
        	polarity = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_POLARITY));
        	transmission = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_TRANSMISSION));
          	modulation = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_MODULATION));
        	FEC = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_FEC));
          	pilot = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_PILOT));
          		
           	// The ids in the result are the method's arguments, not columns read from the row.
           	tp = new STP_INFO(sat_id, tp_id, freq, symbol_rate, polarity, transmission, modulation, FEC, pilot);

           	mResult.moveToNext();
            mResult.close();
        }
		else
		{
			if(mResult != null) mResult.close();
		}

		return tp;
	}
	
	public void clearDB()
	{
		// Passing no selection asks the provider to delete every row. Satellites are removed
		// before transponders.
		mContext.getContentResolver().delete(SAT_CONTENT_URI, null, null);
		mContext.getContentResolver().delete(TP_CONTENT_URI, null, null);
	}
	    
}
