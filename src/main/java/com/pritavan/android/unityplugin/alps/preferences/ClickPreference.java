/*
 * Turns the whole bound row into a tap counter stored as an int under the preference key. No
 * widget layout is set. onBindView attaches a click listener that reads the count, adds one, wraps
 * it and commits it back synchronously.
 */
package com.pritavan.android.unityplugin.alps.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class ClickPreference extends Preference {
    public ClickPreference(Context context) {
        super(context);
    }

    public ClickPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts clicks, wrapping back to 0 after 100
                int count = getSharedPreferences().getInt(getKey(), 0) + 1;
                // For example, a stored 100 becomes 101 and resets to 0. A missing key reads as 0,
                // so the first tap stores 1. Stored values stay within 0 to 100.
                if (count > 100) count = 0;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putInt(getKey(), count);
                edit.commit();
            }
        });
    }
}
