package com.rennelia.sharefile.softwareupdate.response;

/**
 * One entry of the update server's answer: a package and the version the store offers for it,
 * which may be "Varies with device".
 */
public class AppDetailsResponse {

    public String package_name;
    public String version;
}
