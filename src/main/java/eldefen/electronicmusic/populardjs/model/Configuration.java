/*
 * Plain public fields with the app's settings: ad and rating-prompt switches, image list names and
 * the promoted app's details.
 */
package eldefen.electronicmusic.populardjs.model;

// The app's configuration as the backend serves it (GET /apps/{id}).
public class Configuration {
    public String content;
    public boolean showSplashAd;
    public boolean showBannerAd;
    public boolean showListAd;
    public boolean showAppirater;
    public int appiraterViews;
    public String imageListUrl;
    public String imagesSpanishName;
    public String imagesEnglishName;
    /**
     * Boxed, so it may be null; TrendingFragment treats null as off.
     */
    public Boolean isCrossPromoEnabled;
    public String promotedAppName;
    public String promotedAppThumb;
    public String promotedAppLink;
}
