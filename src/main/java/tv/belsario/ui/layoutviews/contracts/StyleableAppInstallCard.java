package tv.belsario.ui.layoutviews.contracts;

/** The app install card in the styleable look (themed through the SDK's styles). */
public class StyleableAppInstallCard extends DefaultAppInstallCard {
}
