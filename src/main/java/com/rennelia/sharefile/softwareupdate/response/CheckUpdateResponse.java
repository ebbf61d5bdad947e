package com.rennelia.sharefile.softwareupdate.response;

import java.util.List;

/**
 * The update server's decrypted answer, read by ServerDataHandler. Status "0" means the check
 * went through; app_details then holds one entry per package asked about.
 */
public class CheckUpdateResponse {

    public String status;
    public List<AppDetailsResponse> app_details;
}
