// Stand-in for the phone ROM's UI library (Amigo): a preference fragment whose preferences are
// AmigoPreferences.
package amigo.preference;

import android.preference.PreferenceFragment;

public class AmigoPreferenceFragment extends PreferenceFragment {

    @Override
    public AmigoPreference findPreference(CharSequence key) {
        return (AmigoPreference) super.findPreference(key);
    }
}
