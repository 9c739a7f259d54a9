package tv.belsario.config.api.applet;

import android.support.annotation.NonNull;

/**
 * Configuration for applet modules.
 * <pre><code>
 * "extensionsOrder": [
 *  {
 *    "type": "deeplink",
 *    "order": 0,
 *    "config": {
 *      "imageUrl": "https://images.example/arrow.png"
 *    }
 *  }
 * ]
 * </code></pre>
 */
public class AppletExtension {

  private String type = ""; // The type of the extension

  /**
   * Stays 0 when "order" is absent, so several extensions may share an order value.
   */
  private int order = 0; // The order of the extension to be shown

  /**
   * Replaced only when the response holds a "config" object; otherwise this empty default stays.
   */
  private Config config = new Config(); // Config for the extension

  public static class Config {

    private String imageUrl = ""; // Image URL for the extension

    Config() {
    }

    void setImageUrl(@NonNull String imageUrl) {
      this.imageUrl = imageUrl;
    }

    @NonNull
    public String getImageUrl() {
      return imageUrl;
    }
  }

  AppletExtension() { }

  void setType(@NonNull String type) {
    this.type = type;
  }

  @NonNull
  public String getType() {
    return type;
  }

  public int getOrder() {
    return order;
  }

  void setOrder(int order) {
    this.order = order;
  }

  void setConfig(@NonNull Config config) {
    this.config = config;
  }

  @NonNull
  public Config getConfig() {
    return config;
  }
}
