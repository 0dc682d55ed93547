/*
 * Holds one lazily built, shared list of named equalizer modes, each pairing a lookup name with a
 * label string and an icon drawable, and finds entries by name. getInstance creates and fills the
 * list on the first call, under the class lock. getEqResByName scans that list and hands back the
 * shared entries themselves, so a field set on a returned entry is seen by every later caller.
 */
package com.android.music.audioEffect;

import com.android.music.R;

import java.util.ArrayList;

public class EqModesSingleton {
	private static EqModesSingleton instance = null;
	private ArrayList<EqRes> mAllEqModes = new ArrayList<EqRes>();
    
    private EqModesSingleton() { }
    
    private void initEqModes(){
    	 mAllEqModes.add(new EqRes("Classical", R.string.eq_classical, R.drawable.effect_classical));
         mAllEqModes.add(new EqRes("Dance", R.string.eq_dance, R.drawable.effect_dance));
         mAllEqModes.add(new EqRes("Folk", R.string.eq_folk, R.drawable.effect_folk));
         mAllEqModes.add(new EqRes("Heavy Metal", R.string.eq_heavy_metal, R.drawable.effect_heavy_metal));
         mAllEqModes.add(new EqRes("Jazz", R.string.eq_jazz, R.drawable.effect_jazz));
         mAllEqModes.add(new EqRes("Pop", R.string.eq_pop, R.drawable.effect_pop));
         mAllEqModes.add(new EqRes("Rock", R.string.eq_rock, R.drawable.effect_rock));
         mAllEqModes.add(new EqRes("eq_user_mode", R.string.eq_user, R.drawable.effect_user));
    }
    public EqRes getEqResByName(String name){
    	EqRes res = null;
    	if (name != null)
    		for (int i = 0; i < mAllEqModes.size(); i++) {
    			EqRes eq = mAllEqModes.get(i);
    			// The scan does not stop at a match, so with duplicate names the last one would
    			// win. A null name or an unknown name yields null.
    			if (name.equals(eq.name))
    				res = eq;
    		}
    	return res;
    }
    public static synchronized EqModesSingleton getInstance() {
         if (instance == null ) {
            instance = new EqModesSingleton();
            // The list is filled inside the synchronized method, before the instance is returned,
            // so no caller sees an empty catalogue.
            instance.initEqModes();
         }
         return instance;
    }

}
