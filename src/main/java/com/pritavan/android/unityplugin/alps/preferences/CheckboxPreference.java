/*
 * Shows a preference row with a checkbox in its widget area and keeps the checkbox state in shared
 * preferences under the preference key. Each constructor sets the checkbox widget layout. Binding
 * then finds the box, sets it from the stored int and attaches a listener that writes the new
 * state back.
 */
package com.pritavan.android.unityplugin.alps.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pritavan.android.unityplugin.alps.R;

public class CheckboxPreference extends Preference {

    CheckBox checkBox;

    public CheckboxPreference(Context context) {
        super(context);

        setWidgetLayoutResource(R.layout.preference_checkbox);

    }

    public CheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(R.layout.preference_checkbox);
    }

    public CheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWidgetLayoutResource(R.layout.preference_checkbox);

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        checkBox = view.findViewById(R.id.checkbox_pref_checkbox);
        // A missing key reads as 0, so the box starts unchecked. Any nonzero stored value, such as
        // 5, shows as checked.
        checkBox.setChecked(getPersistedInt(0) != 0);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state is stored as an int (1 or 0)
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(getKey(), (checkBox.isChecked() ? 1 : 0));
                // commit writes synchronously, so the new value is saved before the listener
                // returns.
                editor.commit();
            }
        });
    }

}
