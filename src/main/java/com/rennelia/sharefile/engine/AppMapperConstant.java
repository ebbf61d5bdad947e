package com.rennelia.sharefile.engine;

/**
 * The extra that tells TransLaunchFullAdsActivity which full ad comes, and its launch value.
 */
public class AppMapperConstant {
    private static final AppMapperConstant INSTANCE = new AppMapperConstant();

    public final String fullAdsKey = "full_ads_type";
    public final String fullAdsLaunchValue = "Launch";

    public static AppMapperConstant getInstance() {
        return INSTANCE;
    }
}
