/*
 * Holds one satellite channel's service data and lets most getters fill themselves in on demand.
 * An instance can start as a skin that holds little more than the channel id. Getters such as
 * getNetworkId, getModulation, getDesc and the PID and track-count getters then call
 * DTVChInfoQueryBuffer.query with that id. They copy the loaded row in through setSelf, which
 * raises complete_level so that later calls skip the query. The id, satellite, transponder,
 * service, name, type, flag, resolution and frequency getters never load and return what was set.
 * The update methods change the local fields and then write them to the provider row through the
 * same buffer singleton.
 */
package com.dorbelia.delivery.dvbs;

import android.util.Log;

public class ChannelInfo 
{
    //======================================================================
    // Fields
	private static final String TAG = "ChannelInfo";
	
    /**
     * Level of a skin instance. While complete_level holds this value, each lazy getter queries
     * the provider again, including after an earlier query that returned null.
     */
    static final int COMP_LEVEL_SKIN = 0;
    /**
     * Set by setSelf after a successful copy. Any value other than COMP_LEVEL_SKIN stops the lazy
     * getters from querying.
     */
    static final int COMP_LEVEL_COMPLETE = 5;

    // channel values
    private int mChannelId;                      // uniquely managed by DB
    private int mSatId;
    private int mTpId;
    private int mServiceId;
    private int mNetworkId;
    private int mTransportId;
    private String mServiceName = "";       // ex.MB SBS
    private int mServiceType;
    private boolean mFavorite;
    private boolean mUserLock;
    private int mResolution;                     // SD, HD
    private boolean mCaMode;
    private boolean mUserHidden;
    private int mFreq;
    private String mTpParam = "";               // H:TP_HPOL_26978000_SR_22000_AUTO
    private int mCntVideo;                       // video track count
    private int mCntAudio;                       // audio track count
    private int mCntSubTitle;                    // Subtitle count
    private int mCntTtx;                         // Teletext count
    private int mAudioType;
    private String mModulation = "";
	private String mDesc = "";
	/**
	 * The three PIDs start at 0x1FFF and keep that value until a constructor, setSelf or
	 * updatePidInfo replaces them.
	 */
	private int vpid = 0x1FFF;
	private int apid = 0x1FFF;
	private int pcrpid = 0x1FFF;

    // extra values
    int complete_level = COMP_LEVEL_SKIN;
    /**
     * These package-visible values are not copied by setSelf, so a lazy reload keeps the channel
     * number and list position already set on this object.
     */
    int mChannelNumber = 0;
    int _index = 0;
    //======================================================================

    //======================================================================
    // Constructor
    protected ChannelInfo(int id) 
	{
        // Builds a skin: every other field keeps its default until a lazy getter loads the row for
        // this id.
        mChannelId = id;
    }
    
    /**
     * Flag arguments arrive as ints, and any value above zero means true, so 1 sets a flag and 0
     * or -1 clears it. mUserHidden and mAudioType are not taken here and stay false and 0.
     * complete_level also stays COMP_LEVEL_SKIN.
     */
    protected ChannelInfo(
                int _Channel_id, int _Sat_id, int _Tp_id, 
                int _Service_id, int _Network_id, int _Transport_id,
                String _Service_name, int _Service_type,
                int _Frequency, int _Favorite, int _User_lock, int _Resolution, int _Ca_mode, 
                int nVideo, int nAudio,int nSub, int nTtx,
                String _mod, String _TpParam, int _vpid, int _apid, int _pcrpid,
				String _Desc
                )
    {
        mChannelId = _Channel_id;
		mSatId = _Sat_id;
		mTpId = _Tp_id;
		mServiceId = _Service_id;
		mNetworkId = _Network_id;
		mTransportId = _Transport_id;
		mServiceName = _Service_name;
		mServiceType = _Service_type;
		mFavorite = _Favorite > 0;
		mUserLock = _User_lock > 0;
		mResolution = _Resolution;
		mCaMode = _Ca_mode > 0;
		mFreq = _Frequency;
		mCntVideo = nVideo;
		mCntAudio = nAudio;
		mCntSubTitle = nSub;
		mCntTtx = nTtx;
		mModulation = _mod;
		mTpParam = _TpParam;
		vpid = _vpid;
		apid = _apid;
		pcrpid = _pcrpid;
		mDesc = _Desc;
    }

    protected ChannelInfo(ChannelInfo ch)
    {
        setSelf(ch);
        // setSelf has just marked this copy complete; taking the source's level afterwards keeps
        // the copy of a skin lazy as well.
        complete_level = ch.complete_level;
    }

    /**
     * Copies every data field from a loaded instance and marks this one complete; the source's own
     * level is not read. A null source, which query returns when no resolver is set or no row
     * matches, only logs an error and leaves this object and its level unchanged.
     */
    private void setSelf(ChannelInfo ref)
    {
        if (ref == null)
		{
			Log.e(TAG, "Channel Info Read Fail!!!!!");
		}
        else
		{   
    		mChannelId = ref.mChannelId;
    		mSatId = ref.mSatId;
    		mTpId = ref.mTpId;
    		mServiceId = ref.mServiceId;
    		mNetworkId = ref.mNetworkId;
    		mTransportId = ref.mTransportId;
    		mServiceName = ref.mServiceName;
    		mServiceType = ref.mServiceType;
    		mFavorite = ref.mFavorite;
    		mUserLock = ref.mUserLock;
    		mResolution = ref.mResolution;
    		mCaMode = ref.mCaMode;
    		mUserHidden = ref.mUserHidden;
    		mFreq = ref.mFreq;
    		mTpParam = ref.mTpParam;
    		mCntVideo = ref.mCntVideo;
    		mCntAudio = ref.mCntAudio;
    		mCntSubTitle = ref.mCntSubTitle;
    		mCntTtx = ref.mCntTtx;
    		mAudioType = ref.mAudioType;
    		mModulation = ref.mModulation;
    		vpid = ref.vpid;
    		apid = ref.apid;
    		pcrpid = ref.pcrpid;
    		mDesc = ref.mDesc;
    		
    		complete_level = COMP_LEVEL_COMPLETE;
        }
    }
    
    /**
     * Equality rests only on mChannelId, so two instances with different names or PIDs but the
     * same id are equal.
     */
    @Override 
    public boolean equals(Object o) 
    {
        if ((o == null) || (mChannelId != ((ChannelInfo)o).mChannelId)) 
		{
            return false;
        }
        
        return true;
    }
    //======================================================================

    //======================================================================
    // Property access functions

    public int getIndexFromList() { return _index; }
    public int getChannelId() { return mChannelId; }
    public int getChannelNum() { return mChannelNumber; }
    public int getSatId() { return mSatId; }
    public int getTpId() { return mTpId; }
    public int getServiceId() { return mServiceId; }
    protected void setServiceId(int id)
    {
    	mServiceId = id;
    }
            
    public int getNetworkId() 
	{ 
		// Each lazy getter follows this pattern: one query per call while the object is still a
		// skin. getTransportId, whose field updatePidInfo sets alongside this one, has no such
		// load.
		if (complete_level == COMP_LEVEL_SKIN)
		{
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mNetworkId; 
	}

    public int getTransportId() { return mTransportId; }
    public void setTransportId(int transportId)
    {
    	mTransportId = transportId;
    }
    
    public String getServiceName() { return mServiceName; }
    protected void setServiceName(String name) { mServiceName = name; }

    public int getServiceType() { return mServiceType; }
    protected void setServiceType(int type) 
    { 
    	mServiceType = type; 
    }
    
    public boolean isFavorite() { return mFavorite; }
    protected void setFavorite(boolean b)
    {
    	mFavorite = b;
    }
    
    public boolean isUserLock() { return mUserLock; }
    protected void setUserLock(boolean lock) { mUserLock = lock; }

    public int getResolution() { return mResolution; }
    protected void setResolution(int res)
    {
    	mResolution = res;
    }

    public boolean isCaMode() { return mCaMode; }
    protected void setCaMode(boolean ca) { mCaMode = ca; }

    public boolean isUserHidden() {	return mUserHidden; }
    protected void setUserHidden(boolean b)
    {
    	mUserHidden = b;
    }
    
    public int getFrequency() { return mFreq; }
    // upper 16 bits hold the satellite id, lower 16 bits the transponder id
    protected void setFrequency(int freq) 
    {
    	mFreq = freq;
    	// Example: freq 0x00030012 gives sat id 3 and tp id 18. The mask drops any sign bits that
    	// the shift carries down.
    	mSatId = (freq >> 16) & 0xFFFF;
    	mTpId = freq & 0xFFFF;
    }
    
    public String getModulation() 
	{
		if (complete_level == COMP_LEVEL_SKIN)
		{
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}

		return mModulation; 
	}

    public String getTpParam() 
	{
		if (complete_level == COMP_LEVEL_SKIN)
		{
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}

    	return mTpParam;
	}

    public int getCntVideo() 
	{
		if (complete_level == COMP_LEVEL_SKIN)
		{
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}

    	return mCntVideo; 
	}

    public int getCntAudio()
	{
		if (complete_level == COMP_LEVEL_SKIN)
		{
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}

    	return mCntAudio; 
	}

    public int getVideoPid() 
    { 
    	if (complete_level == COMP_LEVEL_SKIN)
		{
    		setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
    	
    	return vpid; 
    }
    
    public int getAudioPid() 
    {
    	if (complete_level == COMP_LEVEL_SKIN)
		{
    		setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
    	
    	return apid;
    }
    
    public int getPcrPid() 
    {
    	if (complete_level == COMP_LEVEL_SKIN)
		{
    		setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
    	
    	return pcrpid;
    }
    
    public int getCntSubTitle() 
	{ 
		if (complete_level == COMP_LEVEL_SKIN)
		{
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		
		return mCntSubTitle; 
	}

    public int getCntTtx()
	{
		if (complete_level == COMP_LEVEL_SKIN)
		{
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}

    	return mCntTtx; 
	}

    public int getAudioType()
    {
    	if (complete_level == COMP_LEVEL_SKIN)
		{
    		setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
    	
    	return mAudioType;
    }
    
    public String getDesc()
    {
    	if (complete_level == COMP_LEVEL_SKIN)
		{
    		setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}

    	return mDesc;
    }

    /**
     * Fields are changed locally before the provider row is written by id. A null name keeps the
     * current name, read first like a lazy getter. The return value is always false.
     */
    public boolean updateInfo(String ch_name, boolean lock, boolean hidden, boolean fav) 
    {
    	if (complete_level == COMP_LEVEL_SKIN)
		{
    		setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
    	if (ch_name != null)
    		mServiceName = ch_name;
    	mUserLock = lock;
    	mUserHidden = hidden;
    	mFavorite = fav;
    	
    	// Inside the buffer the write is skipped when no resolver is set, and the local changes
    	// stay in place without a provider update.
    	DTVChInfoQueryBuffer.getInstance().update(mChannelId, mServiceName, mUserLock, mUserHidden, mFavorite);
    	
    	return false;
    }
    
    public boolean updateInfo(String ch_name, boolean lock, boolean hidden) 
    {
    	// Keeps the current favorite flag, read first like a lazy getter.
    	if (complete_level == COMP_LEVEL_SKIN)
		{
    		setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
    	// After the load above, this call normally sees a complete object and does not query
    	// again; only a failed load makes it query a second time.
    	return updateInfo(ch_name, lock, hidden, mFavorite);
    }
    
    public boolean updatePidInfo(int vpid, int apid, int ppid, int nid, int tid) 
    {
    	// The PIDs are set without a lazy load, and complete_level is not raised. On a skin, a
    	// later PID getter reloads from the provider and returns these values only if the write
    	// below reached it.
    	this.vpid = vpid;
    	this.apid = apid;
    	this.pcrpid = ppid;
    	
    	mNetworkId = nid;
    	mTransportId = tid;
    	
    	DTVChInfoQueryBuffer.getInstance().updatePid(mChannelId, this.vpid, this.apid, this.pcrpid, mNetworkId, mTransportId);
    	
    	return false;
    }
	
    /**
     * getServiceType and getResolution do not load. On a skin built from an id alone, both read 0
     * and the result is false.
     */
    public boolean isHDChannel()
	{
		// SERVICE_TYPE_DIGITAL_TELEVISION_HD = 0x19
		// resolution: 0x0=SD, 0x1=HD
		if(getServiceType() == 0x19 || getResolution() == 1)
			return true;
		else
			return false;
	}
	
	public boolean isRadioChannel()
	{
		// service type 0x02 = digital radio sound service
		if(getServiceType() == 0x02)
			return true;
		else
			return false;
	}
	
	public boolean isDolby()
	{
		// getDesc loads a skin first, so mDesc is current for the later tests. The substring test
		// reads fixed positions 6 to 10. For "audio-dolby", indexOf gives 0, the length is 11 and
		// substring(6, 11) is "dolby", so the result is true. "audio-mpeg" fails the length test.
		return (getDesc().indexOf("audio-") > -1) && 
				(mDesc.length() >= 11) && 
				(mDesc.substring(6, 11).compareTo("dolby") == 0);
	}
}
