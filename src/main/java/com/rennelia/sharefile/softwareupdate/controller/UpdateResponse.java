/*
 * Callback contract that returns a result object or error text, tagged with its request type.
 */
package com.rennelia.sharefile.softwareupdate.controller;

public interface UpdateResponse {

    void onResponseObtained(Object obj, int responseType, boolean isFromCache);

    void onErrorObtained(String error, int responseType);
}
