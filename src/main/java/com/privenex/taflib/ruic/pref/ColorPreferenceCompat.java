package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.privenex.taflib.R;

/**
 * A preference that shows a colour in a swatch beside its title. The owner sets the colour and
 * handles the click.
 */
public class ColorPreferenceCompat extends Preference {
    public static String TAG = "ColorPreferenceCompat";

    private int mColor;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_color_swatch);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View swatch = holder.findViewById(R.id.color_swatch);
        swatch.setBackgroundColor(mColor);
    }

    public void setColor(int color) {
        mColor = color;
        notifyChanged();
    }
}
