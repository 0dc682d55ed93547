// Stand-in for the TouchWiz ROM's framework resources (package 0x02) that the player set reads by number: its colours.
package com.android.music.discplus;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Answers a colour id of package 0x02 with a placeholder colour of its own (mid-tone: readable on light and dark); every other id as usual. */
@Implements(Resources.class)
public class ShadowRomResources extends ShadowResources {
    @RealObject
    private Resources mReal;

    @Implementation
    protected int getColor(int id, Resources.Theme theme) {
        if (id >>> 24 == 0x02) {
            return Color.HSVToColor(new float[] { (id & 0xffff) * 47 % 360, 0.6f, 0.7f });
        }
        return reflector(ResourcesReflector.class, mReal).getColor(id, theme);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getColor(int id, Resources.Theme theme);
    }
}
