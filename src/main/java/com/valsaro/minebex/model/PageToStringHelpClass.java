package com.valsaro.minebex.model;

/**
 * One page's part of a list_show event: the ids shown and the page's track data.
 */
public final class PageToStringHelpClass {

    public String ids;
    public Object track_data;
}
