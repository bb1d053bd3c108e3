/*
 * Single process-wide object that reads and writes channel rows of
 * DTVCPDef.CONTENT_SERVICE_CHANNEL by channel id for ChannelInfo. activity must be called first to
 * store a content resolver and a FrequencyDVBS helper. Until then, and after deactivity, query
 * returns null and both update methods do nothing. query turns one row into a full ChannelInfo and
 * adds modulation and transponder parameters. It looks these up in the helper from the satellite
 * and transponder ids packed into the frequency column.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

class DTVChInfoQueryBuffer 
{
    private static final String TAG = "DTVChInfoQueryBuffer";

    //======================================================================
    // Singleton Pattern
    private static DTVChInfoQueryBuffer instance = null;
    public static DTVChInfoQueryBuffer getInstance()
    {
        if (instance == null) 
		{
            // The second null check under the class lock stops a thread that waited for the lock
            // from creating a second instance.
            synchronized (DTVChInfoQueryBuffer.class) 
			{
                if (instance == null) {
                    instance = new DTVChInfoQueryBuffer();
                }
            }
        }
        
        return instance;
    }

    private DTVChInfoQueryBuffer() {}
    //======================================================================

    //======================================================================
    // Fields

    // managing structure
    private ArrayList<ChannelInfo> channelBuf = new ArrayList<ChannelInfo>(20);

    // Android specific value
    private ContentResolver mCr;
    /**
     * query reads columns by position, so this order must match the indexes used there: 0 is
     * channel_id, 6 is frequency, 15 to 17 are the PIDs and 19 is hidden. Inserting a column
     * shifts every later index.
     */
    private String[] projection =
	{
        "channel_id",
        "service_id",
        "network_id",
        "transport_id",
        "service_name",
        "service_type",
        "frequency",
        "favor",
        "locking",
        "resolution",
        "ca_mode",
        "nvideo",
        "naudio",
        "nsubtitle",
        "nttx",
        "video_pid",
        "audio_pid",
        "pcr_pid",
        "desc",
        "hidden",
    };
    //======================================================================

    //======================================================================
    // interface functions
    public void activity(Activity mCurActivity, FrequencyDVBS tplist)
    {
        mTpListHelper = tplist;
        mCr = mCurActivity.getContentResolver();
    }

    public void deactivity()
    {
        mCr = null;
        channelBuf.clear();
        mTpListHelper = null;
    }
    
	public void reset()
	{
	    channelBuf.clear();
	}
	
    /**
     * Returns null when no resolver is set or no row matches. If several rows match, a ChannelInfo
     * is built for each and only the last is returned.
     */
    public ChannelInfo query(int chid)
    {
        ChannelInfo ch = null;
        
        if(mCr == null)
            return null;
        
        Cursor cur = mCr.query (DTVCPDef.CONTENT_SERVICE_CHANNEL, projection, "channel_id="+chid, null, null);
        
        if((cur != null) && (cur.moveToFirst()))
		{
	        while(!cur.isAfterLast())
	        {
	        	String mod = "";
	    		String param = "";
	    		
	        	int freq = cur.getInt(6);
	        	// Same packing as ChannelInfo.setFrequency: 0x00030012 splits into sat id 3 and tp
	        	// id 18.
	        	int sat_id = (freq >> 16) & 0xFFFF;
	        	int tp_id = freq & 0xFFFF;
	        	
	        	// With no helper, or with either id half zero, modulation and parameters stay
	        	// empty. A negative index from GetTpIndex leaves them empty too.
	        	if(mTpListHelper != null && sat_id > 0 && tp_id > 0)
	        	{
	        		int tp_index = mTpListHelper.GetTpIndex(sat_id, tp_id);
	        		
	        		if(tp_index > -1)
	        		{
	        			mod = mTpListHelper.virtual_tp.get(tp_index).modulation;
	        			param = mTpListHelper.GetTpParams(tp_index);
	        		}
	        	}
				
		        ch = new ChannelInfo(cur.getInt(0), sat_id, tp_id, cur.getInt(1),
		        		cur.getInt(2), cur.getInt(3), cur.getString(4),
		        		cur.getInt(5), freq,
		        		cur.getInt(7), cur.getInt(8), cur.getInt(9),
		        		cur.getInt(10), cur.getInt(11), cur.getInt(12), cur.getInt(13), cur.getInt(14),
				        mod, param, cur.getInt(15), cur.getInt(16), cur.getInt(17), cur.getString(18)
		        		);
		        // The full constructor has no hidden argument, so the flag is applied after
		        // construction.
		        ch.setUserHidden(cur.getInt(19) > 0);
	
		        cur.moveToNext();
	        } 
		}
        if(cur != null)
            cur.close();
        
        return ch;
    }
    
    public void update(int chid, String ch_name, boolean lock, boolean hidden, boolean fav)
    {
        if(mCr != null)
        {
            // Booleans are stored as 1 or 0. Only the row whose channel_id matches is written, and
            // its other columns are left as they are.
            ContentValues values = new ContentValues();
            values.put("service_name", ch_name);
            values.put("locking", lock? 1:0);
            values.put("hidden", hidden? 1:0);
            values.put("favor", fav? 1:0);
            
            mCr.update(DTVCPDef.CONTENT_SERVICE_CHANNEL, values, "channel_id="+chid, null);
        }
    }
    
    public void updatePid(int chid, int vpid, int apid, int ppid, int nid, int tid)
    {
        // Same rule as update: nothing is written without a resolver.
        if(mCr != null)
        {
            ContentValues values = new ContentValues();
            values.put("video_pid", vpid);
            values.put("audio_pid", apid);
            values.put("pcr_pid", ppid);
            values.put("network_id", nid);
            values.put("transport_id", tid);
            
            mCr.update(DTVCPDef.CONTENT_SERVICE_CHANNEL, values, "channel_id="+chid, null);
        }
    }
    
    /**
     * Set by activity and cleared by deactivity. While it is null, query skips the transponder
     * lookup.
     */
    private FrequencyDVBS     mTpListHelper = null;
}
