package com.dorbelia.delivery.dvbs;

import android.net.Uri;

/**
 * Content URIs of the DTV service's provider.
 */
public class DTVCPDef
{
    private static final String AUTHORITY = "com.dorbelia.delivery.dvbs.DTVProvider";

    /** The channel (service) table, one row per channel_id. */
    public static final Uri CONTENT_SERVICE_CHANNEL = Uri.parse("content://" + AUTHORITY + "/channel");
}
