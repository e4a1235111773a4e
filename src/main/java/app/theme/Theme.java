/*
 * Holds the colours and images of one background choice; colours are ARGB ints and the images are
 * drawable ids.
 */
package app.theme;

/**
 * Colours and images of one background choice (keyBG).
 */
public class Theme {
    public int backgroundColor;
    public int logoResId;
    public int tintColor;
    public int topBarColor;
    public int menuColor;
    public int maskColor;
    public int bannerImage;
    public boolean isLight;

    /**
     * The order differs from the fields: isLight, logoResId and bannerImage come last, so check
     * positions when adding an entry.
     */
    public Theme(int backgroundColor, int tintColor, int topBarColor, int menuColor, int maskColor, boolean isLight, int logoResId, int bannerImage) {
        this.backgroundColor = backgroundColor;
        this.tintColor = tintColor;
        this.topBarColor = topBarColor;
        this.menuColor = menuColor;
        this.maskColor = maskColor;
        this.isLight = isLight;
        this.logoResId = logoResId;
        this.bannerImage = bannerImage;
    }
}
