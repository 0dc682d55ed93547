/*
 * Keeps one shared configuration store backed by SharedPreferences, where each value is saved as a
 * string keyed by its XML path and parsed on read as a boolean, int, long, double or string. A
 * getter falls back to the caller's default when no store is bound, the key is absent, or parsing
 * fails. updateSharedPreferences copies a fixed set of nodes from a parsed Document into an
 * editor. updateSp then swaps in a preferences object and notifies each registered listener. init
 * binds a store by name without notifying anyone, and until init or updateSp runs, every getter
 * returns its default.
 */
package com.tencent.adcore.compatible;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.adcore.common.configservice.ConfigChangeListener;
import com.tencent.adcore.common.configservice.ConfigService;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.utility.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;

public class CompatibleConfigService implements ConfigService 
{
  private final static String TAG = "ConfigService";
  
  /**
   * Backing store for every getter; while it is null, each getter returns the default it was
   * given.
   */
  private SharedPreferences mSharedPreferences;

  /**
   * Lazy holder: the JVM builds INSTANCE when this class is first touched, which is the first
   * getInstance call, and class initialization ensures only one instance is made.
   */
  private static class ConfigServiceHolder 
  {
    private static CompatibleConfigService INSTANCE = new CompatibleConfigService();
  }

  /**
   * Copy-on-write, so updateSp iterates over a snapshot while listeners are added or removed on
   * other threads.
   */
  private CopyOnWriteArrayList<ConfigChangeListener> listeners = new CopyOnWriteArrayList();

  private CompatibleConfigService() 
  {
  }

  public static CompatibleConfigService getInstance() 
  {
    return ConfigServiceHolder.INSTANCE;
  }

  /**
   * Reads node text through XmlParser. Only the three mandatory paths below turn a null result
   * into a NullPointerException naming the path. For example, a document lacking
   * /root/server/config fails here, while any other missing node just yields null.
   */
  public static String getNodeTextValue(Document document, String path) 
  {
    String str = XmlParser.getNodeTextValue(document, path);
    
    // These nodes are mandatory
    if (("/root/config/expiredtime".equals(path)) || ("/root/controller/ad".equals(path)) || ("/root/server/config".equals(path))) 
    {
      if (str == null) 
      {
        throw new NullPointerException(path + " is null");
      }
    }
    return str;
  }

  /**
   * Null listeners are ignored. Duplicates are not checked, so a listener added twice is notified
   * twice per updateSp.
   */
  public void addListener(ConfigChangeListener listener) 
  {
    if ((listener == null) || (this.listeners == null)) 
    {
      return;
    }

    synchronized (this.listeners) 
    {
        if (this.listeners != null)
        {
          this.listeners.add(listener);
        }
    }
  }

  public Document dump() 
  {	  
	  return null;
  }

  /**
   * Any stored text other than "true" in any letter case, such as "1" or "yes", reads as false
   * rather than as the default.
   */
  public boolean getBoolean(String key, boolean defaultValue) 
  {
    boolean value = defaultValue;
    
    if (this.mSharedPreferences != null) 
    {
      String str = this.mSharedPreferences.getString(key, null);
      if (str != null) 
      {
        value = "true".equalsIgnoreCase(str);
      }
    }

    return value;
  }

  /**
   * On a value such as "abc", Double.valueOf throws, the error is logged, and the default is kept.
   */
  public double getDouble(String key, double defaultValue)
  {
    double value = defaultValue;
    
    if (this.mSharedPreferences != null) 
    {
      String string = this.mSharedPreferences.getString(key, null);
      if (string != null) 
      {
        try 
        {
          value = Double.valueOf(string).doubleValue();
        } 
        catch (Exception e)
        {
          SLog.e("ConfigService", "get " + key + " error.", e);
        }
      }
    }

    return value;
  }

  /**
   * Parsing is strict: a stored "12.5" makes Integer.valueOf throw, so this logs and returns the
   * default, while getDouble would return 12.5.
   */
  public int getInt(String key, int defaultValue) 
  {
    int value = defaultValue;
    
    if (this.mSharedPreferences != null) 
    {
      String string = this.mSharedPreferences.getString(key, null);
      if (string != null) 
      {
        try 
        {
          value = Integer.valueOf(string).intValue();
        } 
        catch (Exception e) 
        {
          SLog.e("ConfigService", "get " + key + " error.", e);
        }
      }
    }
    
    return value;
  }

  /**
   * Same fallback as getInt: a value out of long range or not a whole number is logged and the
   * default is returned.
   */
  public long getLong(String key, long defaultValue) 
  {
    long value = defaultValue;
    
    if (this.mSharedPreferences != null) 
    {
      String string = this.mSharedPreferences.getString(key, null);
      if (string != null) 
      {
        try 
        {
          value = Long.valueOf(string).longValue();
        } 
        catch (Exception e) 
        {
          SLog.e("ConfigService", "get " + key + " error.", e);
        }
      }
    }
    
    return value;
  }

  /**
   * The stored text is returned unchanged, including an empty string; the default is used only
   * when the store or the key is missing.
   */
  public String getString(String key, String defaultValue)
  {
    String result = defaultValue;
    
    if (this.mSharedPreferences != null) 
    {
      String str = this.mSharedPreferences.getString(key, null);
      if (str != null)
      {
        result = str;
      }
    }

    return result;
  }

  public ArrayList<String> getStringList(String key) 
  {
	  return null;
  }

  /**
   * A null context or empty name leaves the current store as it was, so a later call with valid
   * arguments still binds one.
   */
  public void init(Context context, String name)
  {
    if ((context != null) && (!TextUtils.isEmpty(name))) 
    {
      this.mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
      return;
    }
    
    return;
  }

  public void refresh(String key) 
  {
  }

  /**
   * Removes the first equal entry; a null or unregistered listener leaves the list unchanged.
   */
  public void removeListener(ConfigChangeListener listener) 
  {
    if (this.listeners == null) 
    {
      return;
    }
    
    synchronized (this.listeners) 
    {
        if (this.listeners != null)
        {
          this.listeners.remove(listener);
        }
    }
  }

  /**
   * Writes sixteen nodes into the editor, each keyed by its own path, so the getters look them up
   * by the same path strings. None of these paths is mandatory, so a missing node puts null, which
   * SharedPreferences treats as removing the key, and its getter then returns the default. The
   * editor is not committed here.
   */
  public void updateSharedPreferences(Document document, SharedPreferences.Editor editor)
  {
    editor.putString("/root/controller/enableInteractiveState", getNodeTextValue(document, "/root/controller/enableInteractiveState"));
    
    editor.putString("/root/controller/enableAutoShare", getNodeTextValue(document, "/root/controller/enableAutoShare"));

    editor.putString("/root/controller/shareScript", getNodeTextValue(document, "/root/controller/shareScript"));

    editor.putString("/root/controller/isSplashClose", getNodeTextValue(document, "/root/controller/isSplashClose"));

    editor.putString("/root/controller/splashForceCloseDelay", getNodeTextValue(document, "/root/controller/splashForceCloseDelay"));

    editor.putString("/root/controller/openAppDialogShowDays", getNodeTextValue(document, "/root/controller/openAppDialogShowDays"));

    editor.putString("/root/openAppBlackList", getNodeTextValue(document, "/root/openAppBlackList"));

    editor.putString("/root/server/splashMonitorUrl", getNodeTextValue(document, "/root/server/splashMonitorUrl"));

    editor.putString("/root/controller/checkSplashMd5", getNodeTextValue(document, "/root/controller/checkSplashMd5"));

    editor.putString("/root/controller/splashCpmTimeout", getNodeTextValue(document, "/root/controller/splashCpmTimeout"));

    editor.putString("/root/controller/splashPreloadTimeout", getNodeTextValue(document, "/root/controller/splashPreloadTimeout"));

    editor.putString("/root/controller/splashCpmMaxRetryTimes", getNodeTextValue(document, "/root/controller/splashCpmMaxRetryTimes"));

    editor.putString("/root/controller/splashPreloadMaxRetryTimes", getNodeTextValue(document, "/root/controller/splashPreloadMaxRetryTimes"));

    editor.putString("/root/controller/splashJumpNativeAppWhiteList", getNodeTextValue(document, "/root/controller/splashJumpNativeAppWhiteList"));

    editor.putString("/root/controller/splashPreloadInterval", getNodeTextValue(document, "/root/controller/splashPreloadInterval"));

    editor.putString("/root/controller/splashDp3ReportInterval", getNodeTextValue(document, "/root/controller/splashDp3ReportInterval"));
  }

  /**
   * The store is swapped before any listener runs, so each onConfigChange already reads the new
   * values. Listeners are called on the caller's thread in registration order, over a snapshot, so
   * a listener that removes itself does not disturb the loop.
   */
  public void updateSp(SharedPreferences sharedPreferences)
  {
    this.mSharedPreferences = sharedPreferences;

    if (this.listeners != null)
    {
      Iterator iterator = this.listeners.iterator();
      while (true)
    	{
    	   if (!iterator.hasNext()) return;
    	   ConfigChangeListener listener = (ConfigChangeListener)iterator.next();
    	   if (listener != null) 
    	   {
    	       listener.onConfigChange();
    	   }
      }
    }
  }
}
