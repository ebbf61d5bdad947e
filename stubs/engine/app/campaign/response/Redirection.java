/*
 * Stand-in for the maker's SDK campaign record (not served): the fields its callers read.
 */
package engine.app.campaign.response;

public class Redirection {
    public boolean is_large;
    public String addId;
    public String type;
    public String format;
    public String imageUrl;
    public String clickurl;
    public String pageId;
    public String layout_bgcolor;
    public String header_text;
    public String header_text_color;
    public String footer_text;
    public String footer_text_color;
    public String button_text;
    public String button_color;
    public String button_text_color;
    public String priority;
}
