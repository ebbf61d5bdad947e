/*
 * Builds promotional rows and places them into a caller-supplied container, then reports
 * completion through a callback. loadAds is the entry point: it first prepares the ad handler,
 * then either adds a single rectangle banner or walks the campaign list, where each Redirection
 * becomes an ad-network view or an inflated campaign card depending on its size flag and type. A
 * second path turns a JSON AdsResponse into views; it is fed by the GetAds task, with a bundled
 * asset file as fallback when no text is given. Both paths share the container, callback, screen
 * width and ad handler held in fields, so loadAds must run before any view is built.
 */
package com.rennelia.sharefile.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.RoundedTransformation;
import com.rennelia.sharefile.model.AdList;
import com.rennelia.sharefile.model.AdsResponse;
import com.rennelia.sharefile.model.AppList;
import com.squareup.picasso.Picasso;

import engine.app.adshandler.AHandler;
import engine.app.campaign.CampaignConstant;
import engine.app.campaign.CampaignHandler;
import engine.app.campaign.response.Redirection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Holds one container and one callback at a time; each loadAds call replaces both, so rows from a
 * later call go into the newer container. The constructor casts the Context to AppCompatActivity,
 * so it must be given an activity.
 */
public class AdsViewWrapper {

    /**
     * Receives onDone once a loading path finishes; every call site null-checks it except in the
     * JSON path.
     */
    private IAdsCallback mCallback;

    public interface IAdsCallback {
        void onDone();
    }

    /**
     * Target for every added row, set by loadAds; the JSON path assumes it is non-null.
     */
    private ViewGroup viewGroup;
    private Context mContext;

    /**
     * Numeric ad kinds matched against AdList.type in load(String); any other value, zero
     * included, produces no view.
     */
    private final int NO_AD = 0;
    private final int AD_TYPE_ONE = 1;
    private final int AD_TYPE_TWO = 2;
    private final int AD_TYPE_THREE = 3;
    private final int AD_TYPE_FOUR = 4;
    private final int AD_TYPE_FIVE = 5;

    private LayoutInflater layoutInflater;
    /**
     * Display width in pixels, captured once in the constructor and used to size banners and
     * icons.
     */
    private int screenWidth;
    private final int IS_ENABLED = 1;

    private static final String ADS_LINK = "http://adserver.example/piqvalue.php?val=SHAREALL_DB_V2";

    private AdsResponse adsResponse;
    /**
     * Retry counter for load(String); it is never reset, so the limit of five retries covers the
     * object's whole lifetime, not each load.
     */
    private int count = 0;

    public AdsViewWrapper(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);

        // Reads the default display's full width in pixels; a rotation after construction is not
        // reflected.
        Display display = ((AppCompatActivity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Created here because campaign click handlers use it to open URLs and deep links.
        campaignConstant = new CampaignConstant(context);
    }

    public void loadAds(ViewGroup viewGroup, IAdsCallback mCallback) {
        this.mCallback = mCallback;
        this.viewGroup = viewGroup;
        // Must come first: it sets aHandler, which both branches below call into.
        doEngineWork();

        // When the campaign handler asks for a large banner, only that one rectangle is shown and
        // the campaign list is skipped entirely.
        if (CampaignHandler.getInstance().shouldShowBannerLarge()) {
            viewGroup.addView(aHandler.getBannerRectangle((AppCompatActivity) mContext));

            if(mCallback != null)
                mCallback.onDone();

        }else {

            // loadAllCampaignList is called twice here; the second call's result is the one kept,
            // and null becomes null either way.
            List<Redirection> campaignList = CampaignHandler.getInstance().loadAllCampaignList() != null
                    ? CampaignHandler.getInstance().loadAllCampaignList() : null;

            // An empty or missing list still ends with onDone, so the caller is notified even when
            // nothing is added.
            if (campaignList != null && campaignList.size() > 0) {
                load(campaignList);
            } else if (mCallback != null) {
                mCallback.onDone();
            }

        }
    }

    /**
     * Inflates a single-app card: a full-width banner with an optional footer showing the first
     * app's icon, name and button. Only the first entry of appList is used. Colours are parsed
     * with Color.parseColor, which throws IllegalArgumentException on a malformed string, so a bad
     * colour fails the whole call.
     */
    private View getTypeOneView(final AdList adList) {
        View view = layoutInflater.inflate(R.layout.ad_type_one, null);
        CardView cvRoot = (CardView) view.findViewById(R.id.root);
        cvRoot.setCardBackgroundColor(Color.parseColor(adList.bgColor));
        // First app or null; with null the card still shows, but tapping does nothing and the
        // footer keeps only the title.
        final AppList app = (adList.appList != null && adList.appList.size() > 0) ? adList.appList.get(0) : null;
        cvRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app != null) {
                    // Tapping launches the app if its package is present on the device; otherwise
                    // the download URL is opened in a viewer.
                    if (appInstalled(app.pkgId)) {
                        FileUtils.openApplication(mContext, app.pkgId);
                    } else {
                        call(app.downloadURL);
                    }
                }
            }
        });
        ImageView ivBanner = (ImageView) view.findViewById(R.id.banner);
        // Width is the screen minus padding on both sides, e.g. 1080 px screen with 16 px padding
        // gives 1080 - 16 - 16 = 1048 px; the height comes from a fixed dimension.
        loadImage(adList.image, ivBanner, screenWidth - getDimenPixel(R.dimen.ad_one_padding) - getDimenPixel(R.dimen.ad_one_padding), getDimenPixel(R.dimen.ad_one_banner_height));
        RelativeLayout rlFooter = (RelativeLayout) view.findViewById(R.id.bottom);
        if (adList.hasFooter) {
            rlFooter.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(adList.title);
            tvTitle.setTextColor(Color.parseColor(adList.titleColor));
            if (adList.titleBold == 1) {
                tvTitle.setTypeface(null, Typeface.BOLD);
            }
            if (app != null) {
                ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
                loadImage(app.iconURL, ivIcon,
                        getDimenPixel(R.dimen.ad_one_icon), getDimenPixel(R.dimen.ad_one_icon));

                TextView tvSummary = (TextView) view.findViewById(R.id.summary);
                tvSummary.setText(app.nameText);
                tvSummary.setTextColor(Color.parseColor(app.nameColor));
                if (app.nameBold == 1) {
                    tvSummary.setTypeface(null, Typeface.BOLD);
                }
                Button button = (Button) view.findViewById(R.id.button);

                // Assumes the button background in the layout is a GradientDrawable; recolouring
                // it keeps the layout's shape.
                GradientDrawable drawable = (GradientDrawable) button.getBackground();
                drawable.setColor(Color.parseColor(app.buttonBgColor));

                // The label reflects install state when the card is built; it is not refreshed if
                // the app is installed later.
                if (appInstalled(app.pkgId))
                    button.setText(mContext.getString(R.string.launch_app));
                else
                    button.setText(app.buttonText);
                button.setTextColor(Color.parseColor(app.buttonColor));
                if (app.buttonBold == 1) {
                    button.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        return view;
    }

    /**
     * Inflates a card with a title and up to three app slots, filling slot n from appList index n.
     * Extra entries past the third are ignored, and unfilled slots keep their layout defaults with
     * no click handler.
     */
    private View getTypeTwoView(AdList adList) {
        View view = layoutInflater.inflate(R.layout.ad_type_two, null);
        CardView cvRoot = (CardView) view.findViewById(R.id.root);
        cvRoot.setCardBackgroundColor(Color.parseColor(adList.bgColor));

        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText(adList.title);
        tvTitle.setTextColor(Color.parseColor(adList.titleColor));
        if (adList.titleBold == 1) {
            tvTitle.setTypeface(null, Typeface.BOLD);
        }
        if (adList.appList != null) {
            // Square icon side is a third of the screen less 100 px, e.g. 1080 / 3 - 100 = 260 px;
            // integer division truncates first.
            int appIconSize = (screenWidth / 3) - 100;
            if (adList.appList.size() > 0) {
                final AppList appListOne = adList.appList.get(0);
                if (appListOne != null) {
                    LinearLayout ll_one = (LinearLayout) view.findViewById(R.id.ll_one);

                    ll_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (appInstalled(appListOne.pkgId))
                                FileUtils.openApplication(mContext, appListOne.pkgId);
                            else
                                call(appListOne.downloadURL);
                        }
                    });
                    ImageView ivIcon = (ImageView) view.findViewById(R.id.icon_one);
                    loadImage(appListOne.iconURL, ivIcon, appIconSize, appIconSize);

                    TextView tvSummary = (TextView) view.findViewById(R.id.title_one);
                    tvSummary.setText(appListOne.nameText);
                    tvSummary.setTextColor(Color.parseColor(appListOne.nameColor));
                    if (appListOne.nameBold == 1) {
                        tvSummary.setTypeface(null, Typeface.BOLD);
                    }
                    RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar_one);
                    // An empty or missing rating hides the bar but keeps its space (INVISIBLE, not
                    // GONE); a non-numeric rating makes Float.parseFloat throw
                    // NumberFormatException.
                    if (isValid(appListOne.rating)) {
                        ratingBar.setRating(Float.parseFloat(appListOne.rating));
                        setRatingBarColor(ratingBar);
                    } else {
                        ratingBar.setVisibility(View.INVISIBLE);
                    }

                    Button button = (Button) view.findViewById(R.id.button_one);

                    GradientDrawable drawable = (GradientDrawable) button.getBackground();
                    drawable.setColor(Color.parseColor(appListOne.buttonBgColor));

                    if (appInstalled(appListOne.pkgId))
                        button.setText(mContext.getString(R.string.launch_app));
                    else
                        button.setText(appListOne.buttonText);
                    button.setTextColor(Color.parseColor(appListOne.buttonColor));
                    if (appListOne.buttonBold == 1) {
                        button.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
            // Second slot, same steps as the first with the _two/_second view ids.
            if (adList.appList.size() > 1) {
                final AppList appListTwo = adList.appList.get(1);
                if (appListTwo != null) {
                    LinearLayout ll_two = (LinearLayout) view.findViewById(R.id.ll_two);

                    ll_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (appInstalled(appListTwo.pkgId))
                                FileUtils.openApplication(mContext, appListTwo.pkgId);
                            else
                                call(appListTwo.downloadURL);
                        }
                    });
                    ImageView ivIcon = (ImageView) view.findViewById(R.id.icon_second);
                    loadImage(appListTwo.iconURL, ivIcon, appIconSize, appIconSize);

                    TextView tvSummary = (TextView) view.findViewById(R.id.title_second);
                    tvSummary.setText(appListTwo.nameText);
                    tvSummary.setTextColor(Color.parseColor(appListTwo.nameColor));
                    if (appListTwo.nameBold == 1) {
                        tvSummary.setTypeface(null, Typeface.BOLD);
                    }
                    RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar_two);
                    if (isValid(appListTwo.rating)) {
                        ratingBar.setRating(Float.parseFloat(appListTwo.rating));
                        setRatingBarColor(ratingBar);
                    } else {
                        ratingBar.setVisibility(View.INVISIBLE);
                    }
                    Button button = (Button) view.findViewById(R.id.button_second);

                    GradientDrawable drawable = (GradientDrawable) button.getBackground();
                    drawable.setColor(Color.parseColor(appListTwo.buttonBgColor));

                    if (appInstalled(appListTwo.pkgId))
                        button.setText(mContext.getString(R.string.launch_app));
                    else
                        button.setText(appListTwo.buttonText);
                    button.setTextColor(Color.parseColor(appListTwo.buttonColor));
                    if (appListTwo.buttonBold == 1) {
                        button.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
            // Third slot, same steps with the _three view ids.
            if (adList.appList.size() > 2) {
                final AppList appListThree = adList.appList.get(2);
                if (appListThree != null) {
                    LinearLayout ll_three = (LinearLayout) view.findViewById(R.id.ll_three);

                    ll_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (appInstalled(appListThree.pkgId))
                                FileUtils.openApplication(mContext, appListThree.pkgId);
                            else
                                call(appListThree.downloadURL);
                        }
                    });
                    ImageView ivIcon = (ImageView) view.findViewById(R.id.icon_three);
                    loadImage(appListThree.iconURL, ivIcon, appIconSize, appIconSize);

                    TextView tvSummary = (TextView) view.findViewById(R.id.title_three);
                    tvSummary.setText(appListThree.nameText);
                    tvSummary.setTextColor(Color.parseColor(appListThree.nameColor));
                    if (appListThree.nameBold == 1) {
                        tvSummary.setTypeface(null, Typeface.BOLD);
                    }
                    RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar_three);
                    if (isValid(appListThree.rating)) {
                        ratingBar.setRating(Float.parseFloat(appListThree.rating));
                        setRatingBarColor(ratingBar);
                    } else {
                        ratingBar.setVisibility(View.INVISIBLE);
                    }

                    Button button = (Button) view.findViewById(R.id.button_three);

                    GradientDrawable drawable = (GradientDrawable) button.getBackground();
                    drawable.setColor(Color.parseColor(appListThree.buttonBgColor));

                    if (appInstalled(appListThree.pkgId))
                        button.setText(mContext.getString(R.string.launch_app));
                    else
                        button.setText(appListThree.buttonText);
                    button.setTextColor(Color.parseColor(appListThree.buttonColor));
                    if (appListThree.buttonBold == 1) {
                        button.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Tints the rating bar's progress layers: indexes 1 and 2 get ratingBarColor and index 0 is
     * painted white. Assumes the progress drawable is a LayerDrawable with at least three layers,
     * or the cast or getDrawable throws.
     */
    private void setRatingBarColor(RatingBar ratingBar) {
        LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
        layerDrawable.getDrawable(2).setColorFilter(ContextCompat.getColor(mContext, R.color.ratingBarColor), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(1).setColorFilter(ContextCompat.getColor(mContext, R.color.ratingBarColor), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(0).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Reads the bundled ads.json asset as UTF-8 text, or returns null if opening or reading fails.
     * The buffer is sized from available() and filled with one read call, and the text is decoded
     * from that buffer.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open("ads.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * A full-width spacer 30 px tall; LayoutParams sizes are raw pixels, not dp.
     */
    private View getSpace() {
        View v = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
        v.setLayoutParams(params);
        return v;
    }

    /**
     * Opens the URL with any app that handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    private void call(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    /**
     * Picasso fetches and scales the image to the given pixel size, showing a transparent
     * placeholder until it arrives.
     */
    private void loadImage(String url, ImageView imageView, int width, int height) {
        Picasso.get().load(url).resize(width, height).placeholder(R.drawable.transparent).into(imageView);
    }

    private void loadRounded(String url, ImageView imageView, int width, int height) {
        Picasso.get().load(url).transform(new RoundedTransformation(12, 0)).resize(width, height).placeholder(R.drawable.transparent).into(imageView);
    }

    /**
     * Treats a package as installed exactly when PackageManager can resolve its info;
     * NameNotFoundException means absent.
     */
    private boolean appInstalled(String packageId) {
        PackageManager mPackageManager = mContext.getPackageManager();
        boolean appInstalled;
        try {
            mPackageManager.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    private int getDimenPixel(int dimenId) {
        // getDimension already returns pixels as a float; the cast truncates, e.g. 16.75 becomes
        // 16.
        return (int) mContext.getResources().getDimension(dimenId);
    }

    private boolean isValid(String str) {
        // Only null and the empty string are rejected; whitespace-only text counts as valid.
        return str != null && !str.equals("");
    }


    // Engine related stuff start here
    private CampaignConstant campaignConstant;
    /**
     * Set only by doEngineWork when Constants.IS_ADS_FILE is true; otherwise it stays null and the
     * ad-network branches below would throw.
     */
    private AHandler aHandler;

    /**
     * Network state sampled once in doEngineWork.
     */
    private boolean isNetworkConnected;

    /**
     * Maps a large slot's addId code, compared case-insensitively, to an ad-handler view. An
     * unknown code returns null, which load(List) skips. Note that N_S yields an adaptive banner
     * here but a native medium view in getSmallAdsLayout.
     */
    private View getLargeAdsLayout(Redirection adsData) {
        View view = null;
        System.out.println("0621 floating " + adsData.addId);
        if (adsData.addId.equalsIgnoreCase("BANNER")) {
            view = aHandler.getAdaptiveBanner((AppCompatActivity) mContext);
        } else if (adsData.addId.equalsIgnoreCase("N_L")) {
            view = aHandler.getNativeLarge((AppCompatActivity) mContext);
        } else if (adsData.addId.equalsIgnoreCase("N_M")) {
            view = aHandler.getNativeMedium((AppCompatActivity) mContext);
        } else if (adsData.addId.equalsIgnoreCase("N_S")) {
            view = aHandler.getAdaptiveBanner((AppCompatActivity) mContext);
        }
        return view;
    }

    /**
     * Inflates a large image row for a non-ad campaign. With no image URL the view still appears,
     * with an empty image.
     */
    private View getLargeCampaign(final Redirection campaign){
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.campaign_large_row, null);
        ImageView largeImage = (ImageView) view.findViewById(R.id.largeImageCampaign);

        if(campaign.imageUrl != null && !campaign.imageUrl.equalsIgnoreCase("")){
            loadImage(campaign.imageUrl, largeImage,
                    screenWidth-getDimenPixel(R.dimen.ad_one_padding)-getDimenPixel(R.dimen.ad_one_padding),
                    getDimenPixel(R.dimen.ad_one_banner_height));
        }


        largeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only URL and DEEPLINK types react to a tap; any other type makes the image
                // inert. Unlike the small text variant, clickurl and pageId are passed on without
                // a null check.
                if(campaign.type.equalsIgnoreCase("URL")){
                    campaignConstant.openURL(mContext, campaign.clickurl);
                }else if(campaign.type.equalsIgnoreCase("DEEPLINK")){
                    campaignConstant.openDeepLink(mContext, campaign.pageId);
                }
            }
        });

        return view;
    }

    /**
     * Small-slot counterpart of getLargeAdsLayout with the same codes; here both N_M and N_S map
     * to a native medium view.
     */
    private View getSmallAdsLayout(Redirection adsData) {
        View view = null;
        if (adsData.addId.equalsIgnoreCase("BANNER")) {
            view = aHandler.getAdaptiveBanner((AppCompatActivity) mContext);
        } else if (adsData.addId.equalsIgnoreCase("N_L")) {
            view = aHandler.getNativeLarge((AppCompatActivity) mContext);
        } else if (adsData.addId.equalsIgnoreCase("N_M")) {
            view = aHandler.getNativeMedium((AppCompatActivity) mContext);
        } else if (adsData.addId.equalsIgnoreCase("N_S")) {
            view = aHandler.getNativeMedium((AppCompatActivity) mContext);
        }
        return view;
    }

    /**
     * Builds a small campaign row. A format of "text" gives a styled card with header, footer,
     * thumbnail and button; any other format gives a bare tappable image. In the text card each
     * style field is applied only when it is non-empty, so missing fields fall back to the
     * layout's own look.
     */
    private View getSmallCampaigns(final Redirection campaign){
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if(campaign.format.equalsIgnoreCase("text")){
            view = inflater.inflate(R.layout.campaign_small_text_row, null);
            CardView cardRoot = (CardView)view.findViewById(R.id.smallRoot);
            if(campaign.layout_bgcolor != null && !campaign.layout_bgcolor.equalsIgnoreCase("")){
                cardRoot.setCardBackgroundColor(Color.parseColor(campaign.layout_bgcolor));
            }

            TextView header = (TextView) view.findViewById(R.id.header);
            TextView footer = (TextView) view.findViewById(R.id.footer);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.thumb);
            Button campaignBtn = (Button) view.findViewById(R.id.btn_campaign);
            // A fresh rounded background (8 px radius) for the button; if button_color is empty it
            // keeps no fill colour.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(8);

            if(campaign.header_text != null && !campaign.header_text.equalsIgnoreCase("")){
                header.setText(campaign.header_text);
            }
            if(campaign.header_text_color != null && !campaign.header_text_color.equalsIgnoreCase("")){
                header.setTextColor(Color.parseColor(campaign.header_text_color));
            }
            if(campaign.footer_text != null && !campaign.footer_text.equalsIgnoreCase("")){
                footer.setText(campaign.footer_text);
            }
            if(campaign.footer_text_color != null && !campaign.footer_text_color.equalsIgnoreCase("")){
                footer.setTextColor(Color.parseColor(campaign.footer_text_color));
            }
            if(campaign.imageUrl != null && !campaign.imageUrl.equalsIgnoreCase("")){
                Picasso.get().load(campaign.imageUrl).into(thumbnail);
            }
            if(campaign.button_text != null && !campaign.button_text.equalsIgnoreCase("")){
                campaignBtn.setText(campaign.button_text);
            }
            if(campaign.button_color != null && !campaign.button_color.equalsIgnoreCase("")){
                gradientDrawable.setColor(Color.parseColor(campaign.button_color));
            }
            // setBackground exists only from API 16, so older devices keep the layout's button
            // background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                campaignBtn.setBackground(gradientDrawable);
            }
            if(campaign.button_text_color != null && !campaign.button_text_color.equalsIgnoreCase("")){
                campaignBtn.setTextColor(Color.parseColor(campaign.button_text_color));
            }
            // The button and the card share the same tap behaviour, each guarding against a
            // missing clickurl or pageId.
            campaignBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(campaign.type.equalsIgnoreCase("URL")){
                        if(campaign.clickurl != null){
                            campaignConstant.openURL(mContext, campaign.clickurl);
                        }
                    }else if(campaign.type.equalsIgnoreCase("DEEPLINK")){
                        if(campaign.pageId != null){
                            campaignConstant.openDeepLink(mContext, campaign.pageId);
                        }
                    }
                }
            });
            cardRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(campaign.type.equalsIgnoreCase("URL")){
                        if(campaign.clickurl != null){
                            campaignConstant.openURL(mContext, campaign.clickurl);
                        }
                    }else if(campaign.type.equalsIgnoreCase("DEEPLINK")){
                        if(campaign.pageId != null){
                            campaignConstant.openDeepLink(mContext, campaign.pageId);
                        }
                    }
                }
            });

        }else{
            // Image-only variant: the whole row is tappable and Picasso loads the image at its
            // natural size, with no resize.
            view = inflater.inflate(R.layout.campaign_small_image_row, null);
            ImageView smallImg = (ImageView) view.findViewById(R.id.iv_small_image);
            RelativeLayout parentLayout = (RelativeLayout)view.findViewById(R.id.parentLayout);
            System.out.println("please print prio " + campaign.priority);
            if(campaign.imageUrl != null && !campaign.imageUrl.equalsIgnoreCase("")){
                Picasso.get().load(campaign.imageUrl).into(smallImg);
            }
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(campaign.type.equalsIgnoreCase("URL")){
                        campaignConstant.openURL(mContext, campaign.clickurl);
                    }else if(campaign.type.equalsIgnoreCase("DEEPLINK")){
                        campaignConstant.openDeepLink(mContext, campaign.pageId);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Adds one view per campaign entry to the container, in list order, then signals onDone.
     * Entries marked is_large go to the large builders, others to the small ones. Within each
     * size, type "ADS" means an ad-network view and any other type an inflated campaign card.
     * Entries that yield no view are skipped silently.
     */
    private void load(List<Redirection> adDataList) {
        for (int i = 0; i < adDataList.size(); i++) {
            View view = null;

            if (adDataList.get(i).is_large) {
                if (adDataList.get(i).type.equalsIgnoreCase("ADS")) {
                    view = getLargeAdsLayout(adDataList.get(i));
                } else {
                    view = getLargeCampaign(adDataList.get(i));
                }

            } else {
                if (adDataList.get(i).type.equalsIgnoreCase("ADS")) {
                    view = getSmallAdsLayout(adDataList.get(i));
                } else {
                    view = getSmallCampaigns(adDataList.get(i));
                }
            }
            if (view != null) {
                // Reads the field into a local so the null check and the add use the same
                // reference.
                ViewGroup viewGroup = this.viewGroup;
                if(viewGroup != null){
                    viewGroup.addView(view);
                    // Margins apply only to campaign cards. They are set after addView because the
                    // parent supplies the LayoutParams when the view is added. The cast assumes
                    // the container is a LinearLayout.
                    if(adDataList.get(i).type.equalsIgnoreCase("DEEPLINK") || adDataList.get(i).type.equalsIgnoreCase("URL")){
                        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.campaign_padding);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                        params.setMargins(padding, padding, padding, padding   );
                    }
                }

            }
        }
        // Runs once after the loop, even if no entry produced a view.
        if(this.mCallback != null)
            this.mCallback.onDone();
    }

    /**
     * Parses AdsResponse JSON into views. Null input falls back to the bundled asset; otherwise
     * the given text is parsed. Entries are sorted by AdList's natural order, each known type
     * becomes a view, and the last child of the container is then removed. Any exception leads to
     * a retry with an empty string, up to five times in total, before onDone is sent.
     */
    private void load(String strJson) {
        System.out.println("AdsViewWrapper.load1 " + strJson);
        try {
            Gson mGson = new Gson();

            if (strJson == null) {
                try {
                    adsResponse = mGson.fromJson(loadJSONFromAsset(), AdsResponse.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else
                adsResponse = mGson.fromJson(strJson, AdsResponse.class);

            // When data or adList is missing, nothing is added and onDone is not called from this
            // path.
            if(adsResponse.data != null && adsResponse.data.adList != null){

                if (adsResponse.data.adList != null && adsResponse.data.adList.size() > 0) {
                    // Sorts the response's list in place, using AdList's compareTo.
                    Collections.sort(adsResponse.data.adList);
                    for (AdList adList : adsResponse.data.adList) {
                        System.out.println("AdsViewWrapper.load " + adList.type);
                        View view = null;

                        if (adList.type == AD_TYPE_ONE) {
                            view = getTypeOneView(adList);
                        } else if (adList.type == AD_TYPE_TWO) {
                            view = getTypeTwoView(adList);
                        } else if (adList.type == AD_TYPE_THREE) {
                            view = aHandler.getAdaptiveBanner((AppCompatActivity) mContext);
                        } else if (adList.type == AD_TYPE_FOUR) {
                            view = aHandler.getNativeMedium((AppCompatActivity) mContext);
                        } else if (adList.type == AD_TYPE_FIVE) {
                            view = aHandler.getNativeLarge((AppCompatActivity) mContext);
                        }

                        // Types 1 and 2 are inflated cards and get padding margins after being
                        // added; types 3 to 5 come from the ad handler unpadded.
                        if (view != null && adList.type != NO_AD) {
                            viewGroup.addView(view);
                            if(adList.type == AD_TYPE_ONE || adList.type == AD_TYPE_TWO){
                                int padding = mContext.getResources().getDimensionPixelSize(R.dimen.ad_one_padding);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                                params.setMargins(padding, padding, padding, padding   );
                            }
                        }
                    }
                    // Removes whatever child is last in the container, whether or not it came from
                    // this loop. With an empty container the index is -1, which throws and leads
                    // into the retry branch.
                    viewGroup.removeViewAt(viewGroup.getChildCount() - 1);
                    mCallback.onDone();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Each retry passes an empty string, not null, so the asset fallback is not used on
            // retries.
            if (count < 5) {
                count++;
                load("");
            }else{
                mCallback.onDone();
            }
        }
    }


    /**
     * Downloads the ad JSON with a blocking read, so it must run off the main thread. Lines are
     * joined with newline separators. On an IOException it returns whatever was read before the
     * failure, possibly an empty string, but never null.
     */
    private String getAd() {
        BufferedReader in = null;

        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(ADS_LINK);

            in = new BufferedReader(
                    new InputStreamReader(url.openStream()));

            String inputLine;
            while ((inputLine = in.readLine()) != null)
                sb.append(inputLine + "\n");
            in.close();

        } catch (IOException e) {
        }

        return sb.toString();
    }

    /**
     * Runs getAd on a background thread and passes the text to load(String) in onPostExecute, on
     * the main thread where views may be changed.
     */
    private class GetAds extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return getAd();
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            load(strJson);
        }
    }

    /**
     * Initialises the ad handler and network state only when ads are enabled in Constants; when
     * disabled, aHandler keeps its previous value, which is null on a fresh wrapper.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            aHandler = AHandler.getInstance();
            isNetworkConnected = FileUtils.isNetworkConnected(mContext);
        }
    }

}
