package com.dorbelia.delivery.dvbs;

/**
 * One satellite: its position and the LNB setup used to receive it. lnb_power and lnb_22khz are
 * "ON" or "OFF".
 */
public class SSAT_INFO
{
    public int id;
    public String name;
    public int longitude;
    public int lnb_freq;
    public int diseqc_mode;
    public String diseqc_val;
    public String lnb_power;
    public String lnb_22khz;

    public SSAT_INFO(int id, String name, int longitude, int lnb_freq,
            int diseqc_mode, String diseqc_val, String lnb_power, String lnb_22khz)
    {
        this.id = id;
        this.name = name;
        this.longitude = longitude;
        this.lnb_freq = lnb_freq;
        this.diseqc_mode = diseqc_mode;
        this.diseqc_val = diseqc_val;
        this.lnb_power = lnb_power;
        this.lnb_22khz = lnb_22khz;
    }
}
