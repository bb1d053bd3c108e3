/*
 * Holds a country name and code, both null by default, plus an mFound flag starting false.
 */
package net.pelbetro.fti.weather;

class Country {
    public Boolean mFound = false;
    public String mCountryName = null;
    public String mCountryCode = null;
    
    public Country(){
        
    }
    public Country(String country,String country_code){
        this.mCountryName = country;
        this.mCountryCode = country_code;
    }
}
