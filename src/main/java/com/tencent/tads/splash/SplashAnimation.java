/*
 * Holds four animation resource IDs that the host app can set, and builds four 200 ms horizontal
 * slide animations in code. setSplashLPAnimIDs updates only the IDs passed as positive values, so
 * passing zero or a negative number keeps the current ID. Every ID is 0 until it is set.
 */
package com.tencent.tads.splash;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SplashAnimation
{
  private static int splashLPEnterAnimID = 0;
  private static int splashLPExitAnimID = 0;
  private static int homeActivityEnterAnimID = 0;
  private static int welcomeActivityExitAnimID = 0;

  public static int getHomeActEnterID()
  {
    return homeActivityEnterAnimID;
  }

  public static int getSplashLPEnterID() {
    return splashLPEnterAnimID;
  }

  public static int getSplashLPExitID() {
    return splashLPExitAnimID;
  }

  public static int getWelcomeActExitID() {
    return welcomeActivityExitAnimID;
  }

  public static Animation homeActivityEnterAnim()
  {
    // Type 2 is Animation.RELATIVE_TO_PARENT and type 1 is RELATIVE_TO_SELF. The view starts one
    // parent width to the left and slides to its own position, while Y stays fixed; the next enter
    // animation starts from the right instead.
    Animation animation = new TranslateAnimation(2, -1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);

    animation.setDuration(200L);
    return animation;
  }

  public static void setSplashLPAnimIDs(int splashLPEnterID, int splashLPExitID, int homeActEnterID, int welcomeActExitID)
  {
    if (splashLPEnterID > 0)
      splashLPEnterAnimID = splashLPEnterID;
    if (splashLPExitID > 0)
      splashLPExitAnimID = splashLPExitID;
    if (homeActEnterID > 0)
      homeActivityEnterAnimID = homeActEnterID;
    if (welcomeActExitID > 0)
      welcomeActivityExitAnimID = welcomeActExitID;
  }

  public static Animation splashLPEnterAnim()
  {
    Animation animation = new TranslateAnimation(2, 1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);

    animation.setDuration(200L);
    return animation;
  }

  public static Animation splashLPExitAnim()
  {
    // The view starts at its own position and slides one parent width to the right. The welcome
    // exit below slides one parent width to the left.
    Animation animation = new TranslateAnimation(1, 0.0F, 2, 1.0F, 1, 0.0F, 1, 0.0F);

    animation.setDuration(200L);
    return animation;
  }

  public static Animation welcomActivityExitAnim()
  {
    Animation animation = new TranslateAnimation(1, 0.0F, 2, -1.0F, 1, 0.0F, 1, 0.0F);

    animation.setDuration(200L);
    return animation;
  }
}
