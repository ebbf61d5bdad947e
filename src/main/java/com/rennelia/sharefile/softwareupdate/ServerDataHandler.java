/*
 * Turns a server's update-check answer into a list of app details and passes it to a callback. The
 * raw string is read as JSON into a DataResponse, its data field is decrypted with MCrypt, and the
 * decrypted text is read again as a CheckUpdateResponse. The listener fires only when status is
 * "0" and app_details is not empty.
 */
package com.rennelia.sharefile.softwareupdate;

import com.google.gson.Gson;
import com.rennelia.sharefile.softwareupdate.response.AppDetailsResponse;
import com.rennelia.sharefile.softwareupdate.response.CheckUpdateResponse;

import engine.app.PrintLog;
import engine.app.ecrypt.MCrypt;
import engine.app.rest.response.DataResponse;

import java.util.ArrayList;

public class ServerDataHandler {

    private Gson gson=new Gson();
    private MCrypt mCrypt=new MCrypt();
    /**
     * Callback that receives the app details found by a successful update check.
     */
    public interface checkUpdateFound{
        void onUpdateFound(ArrayList<AppDetailsResponse> appDetails);
    }
    /**
     * A null response is ignored without calling the listener.
     */
    public void parseUpdateVersionData(String response,checkUpdateFound listener){
        DataResponse dataResponse;
        if(response!=null){
            try {
                // Any exception thrown while parsing the answer, decrypting it or parsing the
                // decrypted JSON is caught below and only printed, so the listener is not called.
                dataResponse=gson.fromJson(response,DataResponse.class);
                PrintLog.print("parsing check update data "+ dataResponse.data);
                // The decrypted bytes become a String in the platform's default charset.
                String dataDecrypt= new String(mCrypt.decrypt(dataResponse.data));
                PrintLog.print("parsing check update data decrypt value "+ dataDecrypt);
                parseDecryptUpdateData(dataDecrypt,listener);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
    private void parseDecryptUpdateData(String response,checkUpdateFound listener){
        if(response!=null){
            CheckUpdateResponse checkUpdateResponse=gson.fromJson(response, CheckUpdateResponse.class);
            // A missing status makes equals throw, and that exception is swallowed by the catch in
            // parseUpdateVersionData.
            if(checkUpdateResponse.status.equals("0")){
                if(checkUpdateResponse.app_details.size()>0){
                    // The listener gets a new list holding the same elements, not the parsed
                    // object's own list.
                    ArrayList<AppDetailsResponse> appDetails=new ArrayList<AppDetailsResponse >(checkUpdateResponse.app_details);
                    System.out.println("ServerDataHandler.parseDecryptUpdateData "+ appDetails.size());
                    listener.onUpdateFound(appDetails);
                }
            }
        }
    }
}
