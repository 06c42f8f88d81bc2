/*
 * Subclasses ImageView with no added behavior, so layouts can name this type and still get
 * standard image display.
 */
package com.elvivan.weather.forecast.hourly.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen background: a plain image view.
 */
public class KenBurnsView extends ImageView {

    public KenBurnsView(Context context) {
        super(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
