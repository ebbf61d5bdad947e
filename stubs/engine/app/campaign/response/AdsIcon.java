/*
 * Stand-in for the maker's SDK campaign icon record (not served): the fields its callers read.
 */
package engine.app.campaign.response;

public class AdsIcon {
    public String src = "";
    public String srctext = "";
    public String subtype = "";
    public String page_id = "";
    public String clickurl = "";
}
