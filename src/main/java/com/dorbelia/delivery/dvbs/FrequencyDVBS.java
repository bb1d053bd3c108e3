package com.dorbelia.delivery.dvbs;

import java.util.ArrayList;

/**
 * Satellites and their transponders, as handed to a channel search or used to describe a
 * channel's transponder.
 */
public class FrequencyDVBS
{
    private ArrayList<SSAT_INFO> virtual_sat = new ArrayList<SSAT_INFO>();
    public ArrayList<STP_INFO> virtual_tp = new ArrayList<STP_INFO>();

    public void AddSatInfo(int id, String name, int longitude, int lnb_freq,
            int diseqc_mode, String diseqc_val, String lnb_power, String lnb_22khz)
    {
        virtual_sat.add(new SSAT_INFO(id, name, longitude, lnb_freq, diseqc_mode, diseqc_val, lnb_power, lnb_22khz));
    }

    public void AddTpInfo(int sat_id, int id, int freq, int symbol_rate, String polarity,
            String transmission, String modulation, String fec, String pilot)
    {
        virtual_tp.add(new STP_INFO(sat_id, id, freq, symbol_rate, polarity, transmission, modulation, fec, pilot));
    }

    /** The satellite with this id, or null. */
    public SSAT_INFO GetSatInfo(int sat_id)
    {
        for (SSAT_INFO sat : virtual_sat)
        {
            if (sat.id == sat_id)
                return sat;
        }
        return null;
    }

    /** Index in virtual_tp of the transponder with these ids, or -1. */
    public int GetTpIndex(int sat_id, int tp_id)
    {
        for (int i = 0; i < virtual_tp.size(); i++)
        {
            STP_INFO tp = virtual_tp.get(i);
            if (tp.sat_id == sat_id && tp.id == tp_id)
                return i;
        }
        return -1;
    }

    /**
     * The transponder's tuning string: polarity, frequency in kHz, symbol rate and FEC, e.g.
     * "H:TP_HPOL_12483000_SR_22500_AUTO".
     */
    public String GetTpParams(int index)
    {
        STP_INFO tp = virtual_tp.get(index);
        return tp.polarity + ":TP_" + tp.polarity + "POL_" + (tp.freq * 1000) + "_SR_" + tp.symbol_rate + "_" + tp.fec;
    }
}
