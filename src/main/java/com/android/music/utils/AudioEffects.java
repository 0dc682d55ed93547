/*
 * Sends vendor audio-effect settings to the audio HAL as "key=value" strings through
 * AudioManager.setParameters, and reads some states back through getParameters. Most setters go
 * through setParam, which appends a double to a key prefix and skips negative values. Keys fall
 * into groups named by prefix, such as srs_mus_int, srs_mus_ext, srs_pod_int and srs_pod_ext, and
 * many setters write the same value to two groups. The DTS and HiFi helpers write literal enable
 * strings directly, and their state checks parse the reply text.
 */
package com.android.music.utils;

import android.media.AudioManager;

public class AudioEffects {
	
	/**
	 * These two "srs_"-named keys are written alongside their plain counterparts by
	 * setHeadsetParams, and replace them in setHeadsetParamsCustom.
	 */
	public static final String MUS_EXT_SPACE1              = "srs_mus_ext:wowhd_srs_space=";
	public static final String MUS_EXT_CENTER1              = "srs_mus_ext:wowhd_srs_center=";
	
	public static final String MUS_EXT_SPACE              = "srs_mus_ext:wowhd_space=";
	public static final String MUS_EXT_CENTER              = "srs_mus_ext:wowhd_center=";
	public static final String MUS_EXT_FOCUS               = "srs_mus_ext:wowhd_focus=";
	public static final String MUS_EXT_TRUBASS_SLIDE       = "srs_mus_ext:wowhd_trubass_slide=";
	public static final String MUS_EXT_DEFINITION          = "srs_mus_ext:wowhd_definition_slide=";
	public static final String MUS_EXT_COMPRESSOR          = "srs_mus_ext:wowhd_trubass_compressor=";
	public static final String MUS_INT_COMPRESSOR          = "srs_mus_int:wowhd_trubass_compressor=";
	
	
	/**
	 * Enabling also resets the preset to 0, so each open starts from the same preset.
	 */
	public static void openDts(AudioManager audioManager) {
		audioManager.setParameters("srs_cfg:trumedia_enable=1");
		audioManager.setParameters("srs_cfg:trumedia_preset=0");
	}
	
	/**
	 * Disabling writes preset 0 as well, the same as openDts, so the preset stays at 0 whether
	 * open or closed.
	 */
	public static void closeDts(AudioManager audioManager) {
		audioManager.setParameters("srs_cfg:trumedia_enable=0");
		audioManager.setParameters("srs_cfg:trumedia_preset=0");
	}
	
	/**
	 * The reply is split on "=", e.g. "srs_cfg:trumedia_enable=1" gives
	 * ["srs_cfg:trumedia_enable", "1"] and true. A reply without a value part gives one element
	 * and false. Any value containing "1", such as "10", also counts as open.
	 */
	public static boolean isDtsOpen(AudioManager audioManager) {
		boolean bRet = false;
		String n[] = audioManager.getParameters("srs_cfg:trumedia_enable").split("=");
		if(n != null){
			if(n.length > 1){
				if(n[1] != null && n[1].contains("1")){
					bRet = true;
				}else{
					bRet = false;
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Any non-empty reply counts as configured; its content is not examined.
	 */
	public static boolean isHiFiCfgOk(AudioManager audioManager){
        boolean  bRet = true;
        String mode = audioManager.getParameters("HIFI_SWITCH=");
        if ((mode == null) || (mode.length() < 1))  bRet = false; 		  
        return bRet; 		
	}
		
    //HIFI
    public static void openHiFi(AudioManager audioManager) {
    	audioManager.setParameters("HIFI_SWITCH=1");
    }
    
    public static void closeHiFi(AudioManager audioManager) {
    	audioManager.setParameters("HIFI_SWITCH=0");
    }
    
    /**
     * Parses the reply the same way as isDtsOpen: true only if the text after the first "="
     * contains "1".
     */
    public static boolean isHiFiOpen(AudioManager audioManager) {
		boolean bRet = false;
		String n[] = audioManager.getParameters("HIFI_SWITCH").split("=");
		if(n != null){
			if(n.length > 1){
				if(n[1] != null && n[1].contains("1")){
					bRet = true;
				}else{
					bRet = false;
				}
			}
		}
		return bRet;
	}	

	/**
	 * Writes the same five values into the internal music group first, then the external one.
	 */
	public static void setParameters(AudioManager audioManager, double Center, double Focus, double Definition, double TBSlide, double Space){		
		//srs_mus_int
		setParametersMus_int(audioManager, Center, Focus, Definition, TBSlide, Space);		
	    //srs_mus_ext 			
		setParametersMus_ext(audioManager, Center, Focus, Definition, TBSlide, Space);
	}
	
	////srs_mus_int system effects parameters
	public static void setParametersMus_int(AudioManager audioManager, double Center, double Focus, double Definition, double TBSlide, double Space){           
		setParam(audioManager, "srs_mus_int:wowhd_center=", Center);
        setParam(audioManager, "srs_mus_int:wowhd_focus=", Focus);
        setParam(audioManager, "srs_mus_int:wowhd_definition_slide=", Definition);
        setParam(audioManager, "srs_mus_int:wowhd_trubass_slide=", TBSlide);
        setParam(audioManager, "srs_mus_int:wowhd_space=", Space);
    }
	 
	////srs_pod_int
	public static void setParametersPod_int(AudioManager audioManager, double Center, double Focus, double Definition, double TBSlide, double Space){                    
		// Touches only the pod internal group; no matching pod external batch setter exists here.
		setParam(audioManager, "srs_pod_int:wowhd_center=", Center);
        setParam(audioManager, "srs_pod_int:wowhd_focus=", Focus);
        setParam(audioManager, "srs_pod_int:wowhd_definition_slide=", Definition);
        setParam(audioManager, "srs_pod_int:wowhd_trubass_slide=", TBSlide);
        setParam(audioManager, "srs_pod_int:wowhd_space=", Space);
    }  
        
    ////srs_mus_ext
    public static void setParametersMus_ext(AudioManager audioManager, double Center, double Focus, double Definition, double TBSlide, double Space){                   
    	setParam(audioManager, "srs_mus_ext:wowhd_center=", Center);
    	setParam(audioManager, "srs_mus_ext:wowhd_focus=", Focus);
        setParam(audioManager, "srs_mus_ext:wowhd_definition_slide=", Definition);
        setParam(audioManager, "srs_mus_ext:wowhd_trubass_slide=", TBSlide);
        setParam(audioManager, "srs_mus_ext:wowhd_space=", Space);
    }            
    
    /**
     * Each value goes to both the internal and external variant of its group so the two stay in
     * step.
     */
    public static void setSpaceMus(AudioManager audioManager, double Space){           
        setParam(audioManager, "srs_mus_int:wowhd_space=", Space);
        setParam(audioManager, "srs_mus_ext:wowhd_space=", Space);
    }
        
    public static void setSpacePod(AudioManager audioManager, double Space){           
        setParam(audioManager, "srs_pod_int:wowhd_space=", Space);
        setParam(audioManager, "srs_pod_ext:wowhd_space=",Space);
    }

    /**
     * Writes the same keys as setCenterMus.
     */
    public static void setCenter(AudioManager audioManager, double Center){                      
       setParam(audioManager, "srs_mus_int:wowhd_center=", Center);
       setParam(audioManager, "srs_mus_ext:wowhd_center=", Center);
    }
        
    public static void setCenterMus(AudioManager audioManager, double Center){                      
        setParam(audioManager, "srs_mus_int:wowhd_center=", Center);
        setParam(audioManager, "srs_mus_ext:wowhd_center=", Center); 
    }        
    
    /**
     * Because setParam concatenates a double, an enable value of 1 is sent as
     * "...wowhd_srs_enable=1.0".
     */
    public static void setSrsEnableMus(AudioManager audioManager, double Enable){                      
        setParam(audioManager, "srs_mus_int:wowhd_srs_enable=", Enable);
        setParam(audioManager, "srs_mus_ext:wowhd_srs_enable=", Enable); 
    }

    public static void setFocusMus(AudioManager audioManager, double Focus){                
    	setParam(audioManager, "srs_mus_int:wowhd_focus=", Focus);
    	setParam(audioManager, "srs_mus_ext:wowhd_focus=", Focus);
    }

    public static void setFocusPod(AudioManager audioManager, double Focus){                
    	setParam(audioManager, "srs_pod_int:wowhd_focus=", Focus);
    	setParam(audioManager, "srs_pod_ext:wowhd_focus=", Focus);
    }

    public static void setTrubassInternalPod(AudioManager audioManager, double TruBass){          
    	setParam(audioManager, "srs_pod_int:wowhd_trubass_slide=", TruBass);
    	setParam(audioManager, "srs_pod_ext:wowhd_trubass_slide=", TruBass);
    }
        
    public static void setTrubassInternalMus(AudioManager audioManager, double TruBass){          
    	setParam(audioManager, "srs_mus_int:wowhd_trubass_slide=", TruBass);
    	setParam(audioManager, "srs_mus_ext:wowhd_trubass_slide=", TruBass);
    }        
    
    /**
     * Unlike the neighbouring setters, this pairs the pod and music internal keys rather than the
     * internal and external keys of one group.
     */
    public static void setTrubassInternal(AudioManager audioManager, double TruBass){                                                                        
    	setParam(audioManager, "srs_pod_int:wowhd_trubass_slide=", TruBass);
    	setParam(audioManager, "srs_mus_int:wowhd_trubass_slide=", TruBass);
    }       

    public static void setDefinitionMus(AudioManager audioManager, double Definition){                
    	setParam(audioManager, "srs_mus_int:wowhd_definition_slide=", Definition);
    	setParam(audioManager, "srs_mus_ext:wowhd_definition_slide=", Definition);
    }
	
	/**
	 * Boost and limit are sent as two separate writes; a negative argument skips only its own key.
	 */
	public static void setVolume(AudioManager audioManager, double value, double limiter){   
        setParam(audioManager, "srs_boost_int:hlimit_boost=", value);
        setParam(audioManager, "srs_boost_int:hlimit_limit=", limiter);
    }
	
	/**
	 * The int is widened to double, so 1 is sent as "srs_hpf_ext:hipass_is32bit=1.0".
	 */
	public static void setHipassIs32bit(AudioManager audioManager, int value){   
        setParam(audioManager, "srs_hpf_ext:hipass_is32bit=", value);
    }	

	public static void setTrubassCompressor(AudioManager audioManager, double compressor) {
		setParam(audioManager, "srs_mus_ext:wowhd_trubass_compressor=", compressor);
	}	
	
	/**
	 * Set headset params
	 * @param audioManager
	 * @param center
	 * @param focus
	 * @param definition
	 * @param tb_slide
	 * @param space
	 * @param compressor
	 */
	public static void setHeadsetParams(AudioManager audioManager, double center, double focus, double definition,
			double tb_slide, double space, double compressor) {
		
        // Writes only external music keys; center and space go to both the plain and the "srs_"
        // key names, and the compressor is written too.
        setParam(audioManager, MUS_EXT_CENTER, center);
        setParam(audioManager, MUS_EXT_CENTER1, center);
        setParam(audioManager, MUS_EXT_FOCUS, focus);
        
        setParam(audioManager, MUS_EXT_DEFINITION, definition);
        setParam(audioManager, MUS_EXT_TRUBASS_SLIDE, tb_slide);

        setParam(audioManager, MUS_EXT_SPACE, space);
        setParam(audioManager, MUS_EXT_SPACE1, space);

        setParam(audioManager, MUS_EXT_COMPRESSOR, compressor); 	
	}

	/**
	 * Set headset params
	 * @param audioManager
	 * @param center
	 * @param tb_slide
	 * @param space
	 * @param definition
	 * @param focus
	 */
	public static void setHeadsetParamsCustom(AudioManager audioManager, double center, double tb_slide, double space,
			double definition, double focus) {
		
        // Only the "srs_" key names are used for center and space, and no compressor is written.
        setParam(audioManager, MUS_EXT_CENTER1, center);
        
        setParam(audioManager, MUS_EXT_FOCUS, focus);
        
        setParam(audioManager, MUS_EXT_DEFINITION, definition);
        setParam(audioManager, MUS_EXT_TRUBASS_SLIDE, tb_slide);

        setParam(audioManager, MUS_EXT_SPACE1, space);
	}		
	
    /**
     * A negative value is dropped without any write, which leaves the current setting as it was; 0
     * is still sent. For example, "srs_mus_ext:wowhd_focus=" with 0.5 sends
     * "srs_mus_ext:wowhd_focus=0.5". NaN is not below zero, so it is sent as "NaN".
     */
    public static void setParam(AudioManager audioManager, String name, double value){   
        if (value < 0 ) return; 
        String setline = name;		
        audioManager.setParameters(setline + value);
    }		
    
    /**
     * Any non-empty reply to the trumedia query counts as DTS being configured.
     */
    public static boolean isDtsCfgOk(AudioManager audioManager){
        boolean  bRet = true;
        String mode = audioManager.getParameters("srs_cfg:trumedia_enable=");
        if ((mode == null) || (mode.length() < 1))  bRet = false; 		  
        return bRet;     	
    } 
    
    /**
     * Splitting "key=" drops the trailing empty string and leaves one element, so support needs a
     * non-empty value after "=".
     */
    public static boolean isGeqSupported(AudioManager audioManager) {
		boolean bRet = false;
		String n[] = audioManager.getParameters("srs_cfg:geq_ext_enable").split("=");
		if(n != null){
			if(n.length > 1){
				bRet = true;
			}
		}
		return bRet;
    }
	
}
