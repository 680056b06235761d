/*
 * Holds static string constants: scheme prefixes, a host, the path separator and underscore, and
 * login and API address prefixes. It has no methods or instance state.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.io.Serializable;

public class URLs implements Serializable {
    public final static String HTTP = "http://";
    public final static String HTTPS = "https://";
    public final static String HOST = "";
    private static final String URL_SPLITTER = "/";
    private static final String URL_UNDERLINE = "_";
    public final static String LOGIN_VALIDATE_HTTP = "http:///";
    public final static String LOGIN_VALIDATE_HTTPS = "https:///";

    private static final String URL_API_HOST = "http:///";

}
