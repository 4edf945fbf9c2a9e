// Stand-in for Banner 1.x (not served by any registry): the indicator styles the app passes to setBannerStyle.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
}
