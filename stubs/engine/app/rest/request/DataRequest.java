/*
 * Stand-in for the maker's SDK request envelope (not served): the encrypted payload.
 */
package engine.app.rest.request;

public class DataRequest {
    public String data;
}
