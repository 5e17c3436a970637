/*
 * Starts the AppsFlyer SDK once, and only when native code reports it enabled, using the dev key
 * supplied through LDJniHelper. Conversion and attribution callbacks are received but ignored.
 */
package com.belvirex.OceanBlast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public abstract class AppsFlyerHelper
{
  private static boolean _isInit = false;

  public static void initAppsFlyer()
  {
    // The enable flag is read first, on every call, before the one-time guard.
    if (!LDJniHelper.getAppsFlyerEnable())
      return;

    if (_isInit)
      return;

    try
    {
      AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener()
      {
        @Override
        public void onConversionDataSuccess(Map<String, Object> map)
        {
        }

        @Override
        public void onConversionDataFail(String s)
        {
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map)
        {
        }

        @Override
        public void onAttributionFailure(String s)
        {
        }
      };

      AppsFlyerLib.getInstance().init(
          LDJniHelper.getAppsFlyerDEVKEY(),
          conversionListener,
          OceanBlast.sharedInstance()
      );

      AppsFlyerLib.getInstance()
          .start(OceanBlast.sharedInstance().getApplication());

      // Set only after init and start both succeed, so an exception leaves it false and a later
      // call tries again.
      _isInit = true;
    } catch (Exception e)
    {
    }
  }

  public static void trackEvent(final String eventName, final float value)
  {
  }
}
