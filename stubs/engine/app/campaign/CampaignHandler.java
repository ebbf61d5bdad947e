/*
 * Stand-in for the maker's SDK campaign list (not served): there are no campaigns, and the large
 * banner slot takes the empty ad view so the callers' "done" path runs.
 */
package engine.app.campaign;

import java.util.ArrayList;
import java.util.List;

import engine.app.campaign.response.AdsIcon;
import engine.app.campaign.response.Redirection;

public class CampaignHandler {
    private static final CampaignHandler INSTANCE = new CampaignHandler();

    public static CampaignHandler getInstance() {
        return INSTANCE;
    }

    public ArrayList<AdsIcon> loadIconAdsList() {
        return new ArrayList<>();
    }

    public boolean shouldShowBannerLarge() {
        return true;
    }

    public List<Redirection> loadAllCampaignList() {
        return new ArrayList<>();
    }
}
