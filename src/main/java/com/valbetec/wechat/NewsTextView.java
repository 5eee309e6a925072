/*
 * A TextView that caps its line count and applies a Roboto face chosen by the newsFontType
 * attribute. Each constructor first reads android:maxLines, defaulting to 2, then calls style,
 * which uses the same number-to-font table as NewsEditText and loads the file from roboto/ in the
 * assets.
 */
package com.valbetec.wechat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NewsTextView extends TextView {

    String customFont;

    public NewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asking for a one-element attribute array makes index 0 below android:maxLines, so a
        // layout that sets no maxLines still gets a cap of 2 lines.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.maxLines});
        int maxLines = ta.getInt(0, 2);
        ta.recycle();
        this.setMaxLines(maxLines);

        style(context, attrs);
    }

    public NewsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.maxLines});
        int maxLines = ta.getInt(0, 2);
        ta.recycle();
        this.setMaxLines(maxLines);

        style(context, attrs);
    }

    private void style(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.NewsTextView);

        // Values 1 to 4 and 6 pick Bold, Italic, Light, Medium and Thin; 0, 5 and any other value
        // fall to Regular.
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

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "roboto/" + customFont + ".ttf");
        setTypeface(typeface);
        attributes.recycle();
    }

}
