// Stand-in for the phone ROM's UI library (Amigo): the ROM's own settings table, read here from the
// platform's system settings.
package amigo.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class AmigoSettings {

    public static int getInt(ContentResolver cr, String name, int def) {
        return Settings.System.getInt(cr, name, def);
    }
}
