/*
 * An EditText that reads the newsFontType attribute from the NewsTextView styleable, maps it to a
 * Roboto face name from string resources, and loads that font file from the app's assets. Both
 * constructors run the same style step after the superclass has applied the layout attributes, so
 * the custom face replaces any typeface set in XML.
 */
package com.valbetec.wechat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class NewsEditText extends EditText {

    String customFont;

    public NewsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public NewsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }

    private void style(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.NewsTextView);

        // A missing attribute gives 0, which falls to the default Regular face, and 5 has no case,
        // so it also gets Regular.
        int fontType = attributes.getInteger(R.styleable.NewsTextView_newsFontType, 0);

        switch (fontType) {

            case 1:
                customFont = getResources().getString(R.string.Roboto_Bold);
                break;
            case 2:
                customFont = getResources().getString(R.string.Roboto_Italic);
                break;
            case 3:
                customFont = getResources().getString(R.string.Roboto_Light);
                break;
            case 4:
                customFont = getResources().getString(R.string.Roboto_Medium);
                break;
            case 6:
                customFont = getResources().getString(R.string.Roboto_Thin);
                break;
            default:
                customFont = getResources().getString(R.string.Roboto_Regular);
                break;
        }

        // The asset path is roboto/ plus the resource string plus .ttf, so for fontType 3 the file
        // loaded is the Roboto_Light string's value under roboto/ with a .ttf suffix.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "roboto/" + customFont + ".ttf");
        setTypeface(typeface);
        attributes.recycle();
    }

}
