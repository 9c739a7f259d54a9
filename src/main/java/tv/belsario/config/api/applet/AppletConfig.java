package tv.belsario.config.api.applet;

import android.support.annotation.NonNull;

/**
 * Configuration for 3P applets
 */
public class AppletConfig {

  /**
   * All string fields start empty and the ad counts at zero, so keys missing from the response
   * leave these defaults.
   */
  private String appletName = ""; //The name of the 3P app

  private String splashScreenURL = ""; //The URL to the 3rd party splash screen to show while the app takes over playback

  private String primaryColor = ""; // Primary color for 3P app

  private String secondaryColor = ""; // Secondary color for 3P app

  private String tertiaryColor = ""; // Tertiary color for 3P app

  private String adTagURL = ""; // Ad tag URL for 3P app

  private String adTagURLType = ""; // Ad tag URL type for 3P app

  private String adSystemType = ""; // Ad system type for 3P app

  private int preRollAdCount = 0; // Number of pre-roll ads for 3P app

  private int midRollAdCount = 0; // Number of mid-roll ads for 3P app

  private int postRollAdCount = 0; // Number of post-roll ads for 3P app

  /**
   * Starts as an empty array so callers never get null when no extensions are configured.
   */
  private AppletExtension[] appletExtensions = new AppletExtension[0]; // Applet extensions configured by partner

  /**
   * Only code in this package, such as AppletResponseParser, can create and fill this config.
   */
  AppletConfig() { }

  public String getAppletName() {
    return appletName;
  }

  void setAppletName(String appletName) {
    this.appletName = appletName;
  }

  public String getSplashScreenURL() {
    return splashScreenURL;
  }

  void setSplashScreenURL(String splashScreenURL) {
    this.splashScreenURL = splashScreenURL;
  }

  public String getPrimaryColor() {
    return primaryColor;
  }

  void setPrimaryColor(String primaryColor) {
    this.primaryColor = primaryColor;
  }

  public String getSecondaryColor() {
    return secondaryColor;
  }

  void setSecondaryColor(String secondaryColor) {
    this.secondaryColor = secondaryColor;
  }

  public String getTertiaryColor() {
    return tertiaryColor;
  }

  void setTertiaryColor(String tertiaryColor) {
    this.tertiaryColor = tertiaryColor;
  }

  public String getAdTagURL() {
    return adTagURL;
  }

  void setAdTagURL(String adTagURL) {
    this.adTagURL = adTagURL;
  }

  public String getAdTagURLType() {
    return adTagURLType;
  }

  void setAdTagURLType(String adTagURLType) {
    this.adTagURLType = adTagURLType;
  }

  public String getAdSystemType() {
    return adSystemType;
  }

  void setAdSystemType(String adSystemType) {
    this.adSystemType = adSystemType;
  }

  public int getPreRollAdCount() {
    return preRollAdCount;
  }

  void setPreRollAdCount(int preRollAdCount) {
    this.preRollAdCount = preRollAdCount;
  }

  public int getMidRollAdCount() {
    return midRollAdCount;
  }

  void setMidRollAdCount(int midRollAdCount) {
    this.midRollAdCount = midRollAdCount;
  }

  public int getPostRollAdCount() {
    return postRollAdCount;
  }

  void setPostRollAdCount(int postRollAdCount) {
    this.postRollAdCount = postRollAdCount;
  }

  @NonNull
  public AppletExtension[] getAppletExtensions() {
    return appletExtensions;
  }

  void setAppletExtensions(@NonNull AppletExtension[] appletExtensions) {
    this.appletExtensions = appletExtensions;
  }
}
