// Stand-in for the phone ROM's UI library (Amigo): the root of its preferences. It is a platform
// PreferenceGroup so that categories and switches below it can be both AmigoPreferences and inflated
// by the platform's PreferenceFragment.
package amigo.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

public class AmigoPreference extends PreferenceGroup {

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(AmigoPreference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(AmigoPreference preference, Object newValue);
    }

    public AmigoPreference(Context context) {
        this(context, null);
    }

    public AmigoPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public AmigoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public AmigoPreference findPreference(CharSequence key) {
        return (AmigoPreference) super.findPreference(key);
    }

    public void setOnPreferenceClickListener(final OnPreferenceClickListener listener) {
        setOnPreferenceClickListener(listener == null ? null : new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return listener.onPreferenceClick((AmigoPreference) preference);
            }
        });
    }

    public void setOnPreferenceChangeListener(final OnPreferenceChangeListener listener) {
        setOnPreferenceChangeListener(listener == null ? null : new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return listener.onPreferenceChange((AmigoPreference) preference, newValue);
            }
        });
    }
}
