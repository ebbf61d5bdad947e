/*
 * Shows a full-screen menu of tool tiles and two promotional slots, with a fade-in on open and a
 * fade-out on close. Each tool tile requests a full-screen ad, starts its tool screen and closes
 * this menu. The promotional slots cp1 and cp2 take their icon, label and tap action from the
 * first two entries of the campaign icon list. handleCampaigns runs last in onCreate, so its click
 * listeners replace the simpler ones set on cp1 and cp2 earlier. Every close goes through the
 * overridden finish, which plays the fade-out.
 */
package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.batchuninstaller.BatchUninstaller;
import com.rennelia.sharefile.cachecleaner.CleanerActivity;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.imagefinder.DuplicateImageActivity;
import com.squareup.picasso.Picasso;

import engine.app.adshandler.AHandler;
import engine.app.campaign.CampaignConstant;
import engine.app.campaign.CampaignHandler;
import engine.app.campaign.response.AdsIcon;
import engine.app.serviceprovider.Utils;

import java.util.ArrayList;

public class MoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade-in is requested before the layout is set, so the menu animates in as it first
        // appears.
        overridePendingTransition(R.anim.more_fade_in, 0);
        setContentView(R.layout.more_activity);
        // Stretches the window to fill the screen in both directions, whatever size the theme
        // would give it.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        LinearLayout cp1 = findViewById(R.id.cp1);
        LinearLayout cp2 = findViewById(R.id.cp2);
        // This listener and the one on cp2 only last until handleCampaigns runs at the end of
        // onCreate, which sets new listeners on both views and replaces them.
        cp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Utils().moreApps(MoreActivity.this);
            }
        });
        cp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Utils().moreApps(MoreActivity.this);
            }
        });
        findViewById(R.id.layoutPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tool tile keeps this order: request the full-screen ad, start the tool,
                // then finish so the menu is not left behind and the fade-out plays.
                AHandler.getInstance().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, DuplicateImageActivity.class));
                finish();
            }
        });

        findViewById(R.id.layoutBatch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AHandler.getInstance().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, BatchUninstaller.class));
                finish();
            }
        });
        findViewById(R.id.layoutCache).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AHandler.getInstance().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, CleanerActivity.class));
                finish();
            }
        });
        findViewById(R.id.layoutAppBackUp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AHandler.getInstance().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, BackupActivity.class));
                finish();
            }
        });
        // The cross only closes the menu; no ad and no other screen is started.
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        handleCampaigns();
    }

    private void handleCampaigns()
    {
        // Entry 0 of this list drives slot cp1 and entry 1 drives slot cp2; any later entries are
        // not read.
        ArrayList<AdsIcon> list = CampaignHandler.getInstance().loadIconAdsList();
        // Slot one is filled only when the list has at least two entries. With a null, empty or
        // one-entry list, its icon and label keep the layout's defaults.
        if(list!=null && list.size()>1)
        {
            ImageView imageCp1 = findViewById(R.id.ivCp1);
            TextView text1 = findViewById(R.id.tvCP1);
            // The icon is loaded only for a source that starts exactly with "http:"; any other
            // scheme, including "https:", leaves the layout's image. The placeholder shows while
            // Picasso loads.
            if(list.get(0).src!=null && !list.get(0).src.equalsIgnoreCase("") && list.get(0).src.startsWith("http:"))
            {
                Picasso.get().load(list.get(0).src)
                        .placeholder(R.drawable.icon_cp)
                        .into(imageCp1);
            }
            // An empty label falls back to the fixed text "Free Apps".
            if(!list.get(0).srctext.equalsIgnoreCase(""))
            {
                text1.setText(list.get(0).srctext);
            }
            else
            {
                text1.setText("Free Apps");
            }
        }
        findViewById(R.id.cp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps only show a toast. Online taps act on entry 0 when the list has at
                // least two entries, and otherwise fall back to the more-apps action.
                if (FileUtils.isNetworkConnected(MoreActivity.this))
                {
                    System.out.println("0516 checking step 1");
                    if(list!=null && list.size()>1)
                    {
                        System.out.println("0516 checking step 2");
                        CampaignConstant campaignConstant = new CampaignConstant(MoreActivity.this);
                        // Subtype is compared ignoring case. DEEPLINK opens the entry's page_id,
                        // and URL opens clickurl only if it starts with "http:". Any other
                        // subtype, or a URL that fails that check, makes the tap do nothing.
                        if(list.get(0).subtype.equalsIgnoreCase("DEEPLINK"))
                        {
                            System.out.println("0516 checking step 3");
                            campaignConstant.openDeepLink(MoreActivity.this, list.get(0).page_id);
                        }
                        else if(list.get(0).subtype.equalsIgnoreCase("URL"))
                        {
                            System.out.println("0516 checking step 4");
                            if(list.get(0).clickurl!=null && !list.get(0).clickurl.equalsIgnoreCase("") && list.get(0).clickurl.startsWith("http:"))
                            {
                                System.out.println("0516 checking step 5");
                                campaignConstant.openURL(MoreActivity.this, list.get(0).clickurl);
                            }
                        }
                    }
                    else
                    {
                        System.out.println("0516 checking step 6");
                        new Utils().moreApps(MoreActivity.this);
                    }
                } else {
                    System.out.println("HomeFragment.onClick 3");
                    Toast.makeText(MoreActivity.this,"Check Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // additional flow for cp2
        if(list!=null && list.size()>2)
        {
            // Slot two needs more than two entries, one more than slot one. With 3 entries both
            // slots are filled; with exactly 2, only cp1 is filled and cp2 keeps its defaults.
            ImageView imageCp2 = findViewById(R.id.ivCP2);
            TextView text2 = findViewById(R.id.tvCP2);
            if(list.get(1).src!=null && !list.get(1).src.equalsIgnoreCase("") && list.get(1).src.startsWith("http:"))
            {
                Picasso.get().load(list.get(1).src)
                        .placeholder(R.drawable.icon_cp)
                        .into(imageCp2);
            }
            if(!list.get(1).srctext.equalsIgnoreCase(""))
            {
                text2.setText(list.get(1).srctext);
            }
            else
            {
                text2.setText("Free Apps");
            }
        }
        findViewById(R.id.cp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as cp1 but on entry 1 with the stricter size check. With exactly 2
                // entries, a tap here goes to the more-apps fallback even though a second entry
                // exists.
                if (FileUtils.isNetworkConnected(MoreActivity.this))
                {
                    if(list!=null && list.size()>2)
                    {
                        CampaignConstant campaignConstant = new CampaignConstant(MoreActivity.this);
                        if(list.get(1).subtype.equalsIgnoreCase("DEEPLINK"))
                        {
                            campaignConstant.openDeepLink(MoreActivity.this, list.get(1).page_id);
                        }
                        else if(list.get(1).subtype.equalsIgnoreCase("URL"))
                        {
                            if(list.get(1).clickurl!=null && !list.get(1).clickurl.equalsIgnoreCase("") && list.get(1).clickurl.startsWith("http:"))
                            {
                                campaignConstant.openURL(MoreActivity.this, list.get(1).clickurl);
                            }
                        }
                    }
                    else
                    {
                        new Utils().moreApps(MoreActivity.this);
                    }
                } else {
                    System.out.println("HomeFragment.onClick 3");
                    Toast.makeText(MoreActivity.this,"Check Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The exit animation is set after super.finish so the closing screen fades out; the tool tiles
     * and the cross all close through here.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.more_fade_out);
    }
}
