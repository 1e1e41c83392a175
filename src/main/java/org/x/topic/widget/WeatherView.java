/*
 * Builds a view with an icon, temperature, city and description text, and lets the caller set each
 * one's color, size and text through chained setters. The icon is drawn with a font loaded from
 * the app assets and shared by all instances.
 */
package org.x.topic.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.x.mobile.R;
import org.x.views.UI;

/**
 * Description : 天气的view
 */

public class WeatherView {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Static, so the font file is read once and then reused by later instances; it stays null if
     * loading fails.
     */
    private static Typeface mTypeface = null;

    private View mRootView;
    private TextView mWeatherIcon;
    private TextView mWeatherCentigrade;
    private TextView mWeatherCity;
    private TextView mWeatherDesc;

    /**
     * Returns null for a null context, so callers must check the result before chaining setters.
     * The font is loaded before init, because init applies it to the icon.
     */
    public static WeatherView create(Context context) {
        if (context == null) {
            return null;
        }

        WeatherView weatherView = new WeatherView();
        weatherView.mContext = context;
        weatherView.mInflater = LayoutInflater.from(context);

        initTypeface(context);

        weatherView.init();

        return weatherView;
    }

    /**
     * A failed load is printed and swallowed, leaving mTypeface null so the next create tries
     * again.
     */
    private static void initTypeface(Context context) {
        if (mTypeface == null) {
            try {
                mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/artill_clean_icons.ttf");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void init() {
        mRootView = mInflater.inflate(R.layout.view_weather_layout, null);

        mWeatherIcon = (TextView) UI.findView(mRootView, R.id.icon);
        mWeatherCentigrade = (TextView) UI.findView(mRootView, R.id.centigrade);
        mWeatherCity = (TextView) UI.findView(mRootView, R.id.city);
        mWeatherDesc = (TextView) UI.findView(mRootView, R.id.desc);

        // Without the font, the icon text is shown in the view's default font.
        if (mTypeface != null) {
            mWeatherIcon.setTypeface(mTypeface);
        }
    }

    public WeatherView setIconColor(@ColorInt int color) {
        mWeatherIcon.setTextColor(color);
        return this;
    }

    public WeatherView setCentigradeColor(@ColorInt int color) {
        mWeatherCentigrade.setTextColor(color);
        return this;
    }

    public WeatherView setCityColor(@ColorInt int color) {
        mWeatherCity.setTextColor(color);
        return this;
    }

    public WeatherView setDescColor(@ColorInt int color) {
        mWeatherDesc.setTextColor(color);
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp).
     */
    public WeatherView setIconSize(float size) {
        mWeatherIcon.setTextSize(size);
        return this;
    }

    public WeatherView setCentigradeSize(float size) {
        mWeatherCentigrade.setTextSize(size);
        return this;
    }

    public WeatherView setCitySize(float size) {
        mWeatherCity.setTextSize(size);
        return this;
    }

    public WeatherView setDescSize(float size) {
        mWeatherDesc.setTextSize(size);
        return this;
    }


    public WeatherView setIconText(String text) {
        mWeatherIcon.setText(text);
        return this;
    }

    public WeatherView setCentigradeText(String text) {
        mWeatherCentigrade.setText(text);
        return this;
    }

    public WeatherView setCityText(String text) {
        mWeatherCity.setText(text);
        return this;
    }

    public WeatherView setDescText(String text) {
        mWeatherDesc.setText(text);
        return this;
    }


    public View getRootView() {
        return mRootView;
    }
}
