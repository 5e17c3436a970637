/*
 * Runs banner, interstitial and rewarded-video ads through two SDK wrappers, MyTargetAdManager and
 * UnityAdManager, behind one lazily created instance, and relays results to native code with
 * LDJniHelper calls queued through runOnGLThread. Static flags set by init() from DeviceQuirks
 * decide whether ads run at all; once _adsEnabled is false, most entry points return early. A
 * banner request goes through showBannerWithOffset, which builds a full-screen container once and
 * then either reuses the banner already attached or asks the chosen SDK to load the placement.
 * loadBanner later takes the SDK's new view, destroys the previous one and attaches the new one to
 * the container. For full-screen ads, readiness and show calls ask myTarget first and fall back to
 * the Unity wrapper.
 */
package com.belvirex.OceanBlast;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.my.target.ads.MyTargetView;
import com.unity3d.services.banners.BannerView;

import app.ads.MyTargetAdManager;
import app.ads.UnityAdManager;

/**
 * Manage ad functions.
 */
public class AdManager
{
  private static AdManager _instance = null;

  private static boolean _bannerEnabled = true;
  /**
   * Starts true and is overwritten by init(); most public methods return early when it is false.
   */
  private static boolean _adsEnabled = true;
  /**
   * When false, every banner load also calls setBannerLayerSoftware on the chosen SDK wrapper.
   */
  private static boolean _autoShowEnabled = true;

  /**
   * Platform codes exchanged with native code; only 2 and 3 select an SDK, and any other value
   * gets height 0 and no load.
   */
  public static int UNKNOWN_PLATFORM = -1;
  public static int MYTARGET_PLATFORM = 2;
  public static int UNITY_PLATFORM = 3;

  /**
   * Both flags are set together, and only when init() gets past the DeviceQuirks check;
   * isInitialized() reports _isStart.
   */
  private static boolean _isInit = false;
  private static boolean _isStart = false;

  /**
   * Applied to each new SDK view in loadBanner, so a banner that finishes loading after
   * hideBanner() is attached invisible.
   */
  private int _bannerVisibility = View.VISIBLE;
  /**
   * True until showBannerWithOffset runs and again after hideBanner(); isBannerShown() needs it
   * false and _isShowing true.
   */
  private boolean _isHidden = true;
  private boolean _isShowing = false;
  private boolean _destroyed = true;
  /**
   * Set by the first successful loadBanner and not cleared in this class; with _isShowing false it
   * lets showBannerWithOffset re-show the existing view.
   */
  private boolean _isBannerLoaded = false;
  private String _requestedPlacement = "";
  /**
   * Placement of the attached banner; showBannerWithOffset compares it with the requested one to
   * choose between reporting success and reloading.
   */
  private String _loadedPlacement = "";

  private int _loadedPlatform = UNKNOWN_PLATFORM;
  private int _requestedPlatform = UNKNOWN_PLATFORM;
  /**
   * destroyBanner() clears both fields before loadBanner assigns one, so after any loadBanner at
   * most one of them is non-null.
   */
  private com.my.target.ads.MyTargetView _MyTargetBanner = null;
  private com.unity3d.services.banners.BannerView _UnityBanner = null;
  private LinearLayout _containerView = null;
  /**
   * y holds the banner's vertical position; it becomes the container's top padding only when the
   * container is first created, and loadBanner reports it to native code.
   */
  private Point _containerViewOffset = new Point(0, 0);

  int _bannerContainerId = 1000;

  public static void setDebug(boolean isDebug)
  {

  }

  public static void setVideoSoundEnabled(boolean isEnable)
  {

  }

  /**
   * Does nothing after a successful run. If DeviceQuirks rejects the model, _isInit stays false, so
   * every later call checks DeviceQuirks again and ads stay disabled.
   */
  public static void init()
  {
    if (_isInit)
      return;

    // A rejected model leaves _isInit false and returns before either SDK is initialized.
    _adsEnabled = DeviceQuirks.isAllowedModel();
    if (!_adsEnabled)
      return;

    _isInit = true;
    _isStart = true;

    // Checked only on a successful init; until then the default true stays in force.
    _autoShowEnabled = DeviceQuirks.isAllowedModelExtra();

    /**
     * Initialize my target sdk.
     */
    MyTargetAdManager.getInstance().initialize();

    /**
     * Initialize unity ad sdk.
     */
    UnityAdManager.getInstance().initialize();
  }

  public static AdManager getInstance()
  {
    if (_instance == null)
    {
      _instance = new AdManager();
    }

    return _instance;
  }

  public AdManager()
  {
  }

  /**
   * False whenever ads are disabled, even if init() succeeded earlier.
   */
  public boolean isInitialized()
  {
    if (!_adsEnabled)
    {
      return false;
    }

    return _isStart;
  }

  /**
   * Re-shows and reloads a banner view that is already attached, myTarget first; returns false
   * when neither view exists yet or an exception is thrown, and showBannerWithOffset then leaves
   * _isShowing unchanged.
   */
  public boolean showBanner()
  {
    if (!_bannerEnabled)
      return false;

    if (!_adsEnabled)
      return false;

    try
    {
      _bannerVisibility = View.VISIBLE;

      if (_MyTargetBanner != null)
      {
        _MyTargetBanner.setVisibility(View.VISIBLE);
        MyTargetAdManager.getInstance().reloadBanner();
        return true;
      }

      if (_UnityBanner != null)
      {
        _UnityBanner.setVisibility(View.VISIBLE);
        UnityAdManager.getInstance().reloadBanner();
        return true;
      }
    }
    catch (Exception e)
    {
    }

    return false;
  }

  public void hideBanner()
  {
    if (!_bannerEnabled)
      return;

    if (!_adsEnabled)
      return;

    // Only hides the views; they stay attached and are reused by the next showBanner().
    try
    {
      _destroyed = true;
      _isShowing = false;
      _isHidden = true;
      _bannerVisibility = View.INVISIBLE;

      if (_MyTargetBanner != null)
        _MyTargetBanner.setVisibility(View.INVISIBLE);

      if (_UnityBanner != null)
        _UnityBanner.setVisibility(View.INVISIBLE);

      // The dismiss notification is queued even when no banner view exists.
      OceanBlast.sharedInstance().runOnGLThread(new Runnable()
      {
        @Override
        public void run()
        {
          LDJniHelper.postWillDismissBannerAdNotification();
        }
      });
    } catch (Exception e)
    {
    }
  }

  /**
   * Unknown codes give 0, so auto-offset placement then puts the banner's top at the full usable
   * screen height.
   */
  public int getBannerHeight(int platform)
  {
    if (platform == MYTARGET_PLATFORM)
    {
      return MyTargetAdManager.getInstance().getBannerHeight();
    }
    else if (platform == UNITY_PLATFORM)
    {
      return UnityAdManager.getInstance().getBannerHeightPx();
    }

    return 0;
  }

  public boolean isBannerShown()
  {
    if (_isHidden)
      return false;

    return _isShowing;
  }

  /**
   * True if either SDK wrapper reports ready; the Unity wrapper is asked only when myTarget is not
   * ready.
   */
  public boolean isInterstitialReady()
  {
    if (!_adsEnabled)
      return false;

    boolean ready = MyTargetAdManager.getInstance().isInterstitialReady();
    if (!ready)
      ready = UnityAdManager.getInstance().isRewardedReady();

    return ready;
  }

  public boolean isRewardedReady()
  {
    if (!_adsEnabled)
      return false;

    boolean ready = MyTargetAdManager.getInstance().isRewardedReady();
    if (!ready)
      ready = UnityAdManager.getInstance().isInterstitialReady();

    return ready;
  }

  public void notifyInterstitialClosed(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.onInterstitialAdDidClose(platform);
      }
    });
  }

  public void notifyInterstitialLoadFailed(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.onInterstitialAdLoadFail(platform);
      }
    });
  }

  /**
   * Empty or null placements give false; init() runs lazily here, and true means the request
   * passed these checks, not that an ad has loaded.
   */
  public boolean loadVideoAd(int platform, String placement)
  {
    try
    {
      if (placement != null && placement.length() > 0)
      {
        if (!_adsEnabled)
          return false;

        if (!_isInit)
          init();

        if (platform == MYTARGET_PLATFORM)
          MyTargetAdManager.getInstance().loadRewarded(placement);
        else if (platform == UNITY_PLATFORM)
          UnityAdManager.getInstance().loadInterstitial(placement);

        return true;
      }
    }
    catch (Exception e)
    {
    }

    return false;
  }

  /**
   * Unlike loadVideoAd, this does not call init() first.
   */
  public void prepareInterstitial(int platform, String placement)
  {
    if (placement == null || placement.length() <= 0)
      return;

    if (!_adsEnabled)
      return;

    if (platform == MYTARGET_PLATFORM)
    {
      MyTargetAdManager.getInstance().loadInterstitial(placement);
    }
    else if (platform == UNITY_PLATFORM)
    {
      UnityAdManager.getInstance().loadRewarded(placement);
    }
  }

  /**
   * Each view is removed from the container and its listener cleared before destroy(), so the old
   * view sends no further callbacks here.
   */
  public void destroyBanner()
  {
    _destroyed = true;

    if (_MyTargetBanner != null)
    {
      if (_containerView != null)
        _containerView.removeView(_MyTargetBanner);

      _MyTargetBanner.setListener(null);
      _MyTargetBanner.destroy();
      _MyTargetBanner = null;
    }

    if (_UnityBanner != null)
    {
      if (_containerView != null)
        _containerView.removeView(_UnityBanner);

      _UnityBanner.setListener(null);
      _UnityBanner.destroy();
      _UnityBanner = null;
    }
  }

  /**
   * Destroys only the SDK's pending view, never the attached one (compared by reference). The
   * native callback is told the platform that failed.
   */
  public void notifyBannerAdLoadFailed(final int platform, String errorMessage)
  {
    if (platform == MYTARGET_PLATFORM)
    {
      // Clearing _isShowing makes the next showBannerWithOffset request a fresh load instead of
      // reporting success.
      _isShowing = false;
      MyTargetView adView = MyTargetAdManager.getInstance().getBannerView();
      if (adView != null && adView != _MyTargetBanner)
      {
        if (_containerView != null)
          _containerView.removeView(adView);

        adView.setListener(null);

        if (_containerView != null)
          _containerView.removeView(adView);

        adView.destroy();
      }
    }
    else if (platform == UNITY_PLATFORM)
    {
      _isShowing = false;
      BannerView adView = UnityAdManager.getInstance().getBannerView();
      if (adView != null && adView != _UnityBanner)
      {
        if (_containerView != null)
          _containerView.removeView(adView);

        adView.setListener(null);

        if (_containerView != null)
          _containerView.removeView(adView);

        adView.destroy();
      }
    }

    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.onBannerAdLoadFail(platform);
      }
    });
  }

  /**
   * Does nothing until showBannerWithOffset has created the container.
   */
  public void loadBanner(int platform)
  {
    if (_containerView == null)
      return;

    try
    {
      _isBannerLoaded = true;
      _loadedPlatform = platform;
      _loadedPlacement = _requestedPlacement;

      if (platform == MYTARGET_PLATFORM)
      {
        MyTargetView adView = MyTargetAdManager.getInstance().getBannerView();
        // The reference check skips re-attaching when the SDK hands back the view that is already
        // attached.
        if (adView != null && adView != _MyTargetBanner)
        {
          adView.setVisibility(_bannerVisibility);

          // Must run before the field is assigned, since destroyBanner() nulls and destroys
          // whatever the fields hold; assigning first would destroy the new view.
          AdManager.getInstance().destroyBanner();
          MyTargetAdManager.getInstance().resetBanner();

          _MyTargetBanner = adView;
          _containerView.addView(_MyTargetBanner);
        }
      }
      else if (platform == UNITY_PLATFORM)
      {
        BannerView adView = UnityAdManager.getInstance().getBannerView();
        if (adView != null && adView != _UnityBanner)
        {
          adView.setVisibility(_bannerVisibility);

          AdManager.getInstance().destroyBanner();
          UnityAdManager.getInstance().resetBanner();

          _UnityBanner = adView;
          _containerView.addView(_UnityBanner);
        }
      }

      if (_bannerVisibility == View.VISIBLE)
      {
        // For example, a usable height of 1920 and a banner height of 150 send the native side the
        // stored y offset and 1770.
        float bannerHeightPx = getBannerHeight(platform);

        LDJniHelper.setBannerAdHeightInternal(_containerViewOffset.y,
            DeviceQuirks.getUsableScreenHeight() - bannerHeightPx);

        // The show notification is queued only if the caller has not hidden the banner since
        // requesting it.
        if (!_isHidden)
        {
          _isShowing = true;
          OceanBlast.sharedInstance().runOnGLThread(new Runnable()
          {
            @Override
            public void run()
            {
              LDJniHelper.postWillShowBannerAdNotification();
            }
          });
        }

        // Sent only while visibility is VISIBLE; a load that completes after hideBanner() reports
        // nothing here.
        OceanBlast.sharedInstance().runOnGLThread(new Runnable()
        {
          @Override
          public void run()
          {
            LDJniHelper.onBannerCustomAdLoadSuccess();
          }
        });
      }
    } catch (Exception e)
    {
    }
  }

  /**
   * Tries myTarget first; false if neither SDK shows anything, ads are disabled, or an exception
   * is thrown.
   */
  public boolean showVideo()
  {
    try
    {
      if (!_adsEnabled)
        return false;

      boolean isAvailable = MyTargetAdManager.getInstance().showRewarded();
      if (!isAvailable)
        isAvailable = UnityAdManager.getInstance().showInterstitial();

      return isAvailable;
    } catch (Exception e)
    {
    }

    return false;
  }

  public boolean showInterstitial()
  {
    try
    {
      if (!_adsEnabled)
        return false;

      boolean isReady = MyTargetAdManager.getInstance().showInterstitial();
      if (!isReady)
        isReady = UnityAdManager.getInstance().showRewarded();

      return isReady;
    } catch (Exception e)
    {
    }

    return false;
  }

  /**
   * Bottom-anchors the banner: with a usable height of 1920 and a banner height of 150,
   * showBannerAt receives 1770.
   */
  public void showBannerAutoOffset(final int platform, final String placement, final boolean shown)
  {
    try
    {
      if (!_adsEnabled)
        return;

      float bannerHeight = getBannerHeight(platform);
      showBannerAt(platform, placement, shown, DeviceQuirks.getUsableScreenHeight() - bannerHeight);
    }
    catch (Exception e)
    {

    }
  }

  public void showBannerAt(final int platform, final String placement, final boolean shown, final float atHeight)
  {
    showBannerWithOffset(platform, placement, shown, 0, atHeight);
  }

  /**
   * Returns early for an empty placement or disabled ads or banners; exceptions are swallowed.
   */
  public void showBannerWithOffset(final int platform, final String placement, final boolean shown, final float offsetX, final float atHeight)
  {
    if (placement == null || placement.length() <= 0)
      return;

    if (!_adsEnabled || !_bannerEnabled)
      return;

    try
    {
      Activity activityContext = OceanBlast.sharedInstance();

      // The cast drops the fraction, so 1769.6 becomes 1769.
      _containerViewOffset = new Point(0, (int) atHeight);

      // create container view
      if (_containerView == null)
      {
        _containerView = new LinearLayout(activityContext);
        _containerView.setId(_bannerContainerId);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        _containerView.setOrientation(LinearLayout.VERTICAL);
        // Padding is applied only on first creation; later calls update _containerViewOffset but
        // not this padding.
        _containerView.setPadding(0, _containerViewOffset.y, 0, 0);

        activityContext.addContentView(_containerView, layoutParam);
      }

      _isHidden = false;
      _bannerVisibility = View.VISIBLE;

      // banner has already loaded
      if (!_isShowing && _isBannerLoaded && shown)
      {
        if (showBanner())
        {
          _isShowing = true;

          OceanBlast.sharedInstance().runOnGLThread(new Runnable()
          {
            @Override
            public void run()
            {
              LDJniHelper.postWillShowBannerAdNotification();
            }
          });
        }
      }

      // If the same placement is already showing, success is reported without reloading; for
      // example, "main" showing and "main" requested gives success, while "other" triggers a new
      // load.
      if (_isShowing && _loadedPlacement.equals(placement))
      {
        OceanBlast.sharedInstance().runOnGLThread(new Runnable()
        {
          @Override
          public void run()
          {
            LDJniHelper.onBannerCustomAdLoadSuccess();
          }
        });
      }
      else
      {
        // create banner view
        _requestedPlatform = platform;
        if (platform == MYTARGET_PLATFORM)
        {
          _requestedPlacement = placement;

          // Each SDK's pending banner is destroyed before the new load so that only one request is
          // outstanding per SDK.
          MyTargetAdManager.getInstance().destroyBanner();
          MyTargetAdManager.getInstance().loadBanner(placement);

          // 如果不允许自动显示
          if (!_autoShowEnabled)
            MyTargetAdManager.getInstance().setBannerLayerSoftware();
        }
        else if (platform == UNITY_PLATFORM)
        {
          _requestedPlacement = placement;

          UnityAdManager.getInstance().destroyBanner();
          UnityAdManager.getInstance().loadBanner(placement);

          // 如果不允许自动显示
          if (!_autoShowEnabled)
            UnityAdManager.getInstance().setBannerLayerSoftware();
        }
        else
        {
          // An unsupported platform code is reported to native code as a load failure for that
          // code.
          notifyBannerAdLoadFailed(_requestedPlatform, "UnSupport platform!");
        }
      }
    }
    catch (Exception e)
    {

    }
  }

  /**
   * The notify methods only queue the matching LDJniHelper call on the GL thread, keyed by
   * platform code.
   */
  public void notifyVideoCached(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.videoAdsDidCache(platform);
      }
    });
  }

  public void notifyVideoLoadFailed(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.onVideoAdLoadFail(platform);
      }
    });
  }

  public void notifyVideoShown(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.videoAdsDidShow(platform);
      }
    });
  }

  public void notifyVideoDismissed(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.videoAdsDidDismiss(platform);
      }
    });
  }

  public void notifyVideoCompleted(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.videoAdsCompleted(platform);
      }
    });
  }

  /**
   * Both calls run in one runnable, so native code sees completion and then dismissal back to
   * back.
   */
  public void notifyVideoCompletedAndDismissed(final int platform)
  {
    OceanBlast.sharedInstance().runOnGLThread(new Runnable()
    {
      @Override
      public void run()
      {
        LDJniHelper.videoAdsCompleted(platform);
        LDJniHelper.videoAdsDidDismiss(platform);
      }
    });
  }
}
