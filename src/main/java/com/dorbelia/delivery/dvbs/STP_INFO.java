/*
 * Holds the tuning parameters of one transponder. FrequencyDVBS creates these with the full
 * constructor, finds them by sat_id and id, and builds a tuning string from polarity, freq,
 * symbol_rate and fec.
 */
package com.dorbelia.delivery.dvbs;

/**
 * One transponder of a satellite. freq is in MHz, symbol_rate in kSym/s, polarity "H", "V", "L"
 * or "R".
 */
public class STP_INFO
{
    public int sat_id;
    public int id;
    public int freq;
    public int symbol_rate;
    public String polarity;
    public String transmission;
    public String modulation;
    public String fec;
    public String pilot;

    /**
     * Leaves the ints at 0 and the strings null, so the fields must be filled in before the object
     * is used for a tuning string.
     */
    public STP_INFO()
    {
    }

    public STP_INFO(int sat_id, int id, int freq, int symbol_rate, String polarity,
            String transmission, String modulation, String fec, String pilot)
    {
        this.sat_id = sat_id;
        this.id = id;
        this.freq = freq;
        this.symbol_rate = symbol_rate;
        this.polarity = polarity;
        this.transmission = transmission;
        this.modulation = modulation;
        this.fec = fec;
        this.pilot = pilot;
    }

    public void setSatid(int sat_id) { this.sat_id = sat_id; }
    public void setFreq(int freq) { this.freq = freq; }
    public void setSymbolRate(int symbol_rate) { this.symbol_rate = symbol_rate; }
    public void setPolarization(String polarity) { this.polarity = polarity; }
}
