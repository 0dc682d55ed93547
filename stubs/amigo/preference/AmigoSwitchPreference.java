// Stand-in for the phone ROM's UI library (Amigo): a preference with an on/off switch, kept in the
// shared preferences under its key.
package amigo.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class AmigoSwitchPreference extends AmigoPreference {
    private boolean mChecked;

    public AmigoSwitchPreference(Context context) {
        this(context, null);
    }

    public AmigoSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    public AmigoSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            persistBoolean(checked);
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        boolean newValue = !mChecked;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkable = view.findViewById(android.R.id.switch_widget);
        if (checkable instanceof Checkable) {
            ((Checkable) checkable).setChecked(mChecked);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setChecked(restoreValue ? getPersistedBoolean(mChecked) : (Boolean) defaultValue);
    }
}
