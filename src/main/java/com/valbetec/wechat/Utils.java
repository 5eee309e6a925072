/*
 * Static lookup tables for the category screens, plus an HTML-to-text helper. catName_ary,
 * catLink_ary and catImg_ary each hold ten entries and line up by index, so index 5 pairs 微信小程序
 * with its zh-hans feed and image 06. Adding or reordering a category means editing all three at
 * the same position.
 */
package com.valbetec.wechat;

import android.os.Build;
import android.text.Html;

public class Utils {
    public static final String[] catName_ary = new String[]{
            "Wechat Mini Program",
            "Wechat Pay",
            "Wechat Search",
            "Wechat Official Account",
            "Wechat Moments",
            "微信小程序",
            "微信群组",
            "微信广告",
            "微信朋友圈",
            "微信营销",
    };
    public static final String[] catLink_ary = new String[]{
            "https://blog.example/tag/wechat-mini-program/feed",
            "https://blog.example/tag/wechat-pay/feed",
            "https://blog.example/tag/wechat-search/feed",
            "https://blog.example/tag/wechat-official-account/feed",
            "https://blog.example/tag/wechat-moments/feed",
            "https://blog.example/tag/微信小程序/feed/?lang=zh-hans",
            "https://blog.example/tag/微信群组/feed/?lang=zh-hans",
            "https://blog.example/tag/微信广告/feed/?lang=zh-hans",
            "https://blog.example/tag/微信朋友圈/feed/?lang=zh-hans",
            "https://blog.example/tag/微信营销/feed/?lang=zh-hans",
    };
    /**
     * Repeats the first two feeds of catLink_ary.
     */
    public static final String[] catForSplashLink_ary = new String[]{
            "https://blog.example/tag/wechat-mini-program/feed",
            "https://blog.example/tag/wechat-pay/feed",
    };
    public static final String[] catImg_ary = new String[]{
            "https://blog.example/wp-content/uploads/ios/01.jpg",
            "https://blog.example/wp-content/uploads/ios/02.jpg",
            "https://blog.example/wp-content/uploads/ios/03.jpg",
            "https://blog.example/wp-content/uploads/ios/04.jpg",
            "https://blog.example/wp-content/uploads/ios/05.jpg",
            "https://blog.example/wp-content/uploads/ios/06.jpg",
            "https://blog.example/wp-content/uploads/ios/07.jpg",
            "https://blog.example/wp-content/uploads/ios/08.jpg",
            "https://blog.example/wp-content/uploads/ios/09.jpg",
            "https://blog.example/wp-content/uploads/ios/10.jpg",
    };

    /**
     * Html.fromHtml parses the markup and toString keeps only the text, so "<b>Hi</b> &amp; bye"
     * becomes "Hi & bye"; API 24 and later take the explicit legacy flag, and older versions use
     * the one-argument form.
     */
    public static String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

}
