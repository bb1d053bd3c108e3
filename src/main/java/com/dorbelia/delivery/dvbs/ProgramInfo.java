package com.dorbelia.delivery.dvbs;

/**
 * One entry of the current program (event) information the DTV service reports. Listeners only
 * pass lists of it on; no member is read here.
 */
public class ProgramInfo
{
}
