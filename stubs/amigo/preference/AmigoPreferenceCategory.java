// Stand-in for the phone ROM's UI library (Amigo): a preference category (a titled group).
package amigo.preference;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoPreferenceCategory extends AmigoPreference {

    public AmigoPreferenceCategory(Context context) {
        this(context, null);
    }

    public AmigoPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceCategoryStyle);
    }

    public AmigoPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /** A category is never clickable, but its preferences are enabled. */
    @Override
    public boolean shouldDisableDependents() {
        return !super.isEnabled();
    }
}
