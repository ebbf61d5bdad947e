/*
 * Stand-in for the maker's SDK response envelope (not served): the encrypted payload.
 */
package engine.app.rest.response;

public class DataResponse {
    public String data;
}
