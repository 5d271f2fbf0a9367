package com.obtatec.dataghost.share.managers;

/**
 * How this app is shared with another phone.
 */
public enum ShareType {
    /** Over a local hotspot: the other phone joins it and downloads the package from a web address. */
    WIFI
}
