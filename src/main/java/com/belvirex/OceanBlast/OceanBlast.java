/*
 * Bridges a Cocos2d-x game to Android: the native side reaches this activity through
 * sharedInstance to open links and mail, show alerts and a waiting dialog, and get app details and
 * storage paths. onCreate records in m_bOwnsGameActivity whether this instance is the task root,
 * and only then registers the back callback, initializes the social, remote config and attribution
 * SDKs, and sets immersive mode and notch handling. onResume and onDestroy read the same flag to
 * reconnect or tear down billing and ads. Banner ads are resumed and paused around each resume and
 * pause. Most platform calls sit in try blocks whose failures are dropped, so callers get no error
 * signal.
 */
package com.belvirex.OceanBlast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import app.billing.BillingManager;

import startup.BaseContextHook;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class OceanBlast extends Cocos2dxActivity{

    private OnBackInvokedCallback m_pBackInvokedCallback;

    /**
     * Scans every installed package for an exact name match; a null name, a null list or any
     * exception during the lookup all give false.
     */
    public static boolean isInstalledApp(String packageName){
        if (packageName == null)
            return false;

        try { 
            List<PackageInfo> pkgList = Cocos2dxActivity.getContext().getPackageManager().getInstalledPackages(0); 
            if(pkgList != null) 
            {
                for (int i=0; i<pkgList.size(); i++) 
                { 
                    PackageInfo pI = pkgList.get(i);
                    if(pI.packageName.equals(packageName))
                         return true;
                } 
            }
        }catch(Exception e){
        }        
        return false;
    }

    private void registerGameBackCallback() {
        // Predictive back dispatch is used only from API 36 on, and a callback that is already
        // stored blocks a second registration.
        if (Build.VERSION.SDK_INT < 36 || this.m_pBackInvokedCallback != null) {
            return;
        }
        // The GL view is fetched when back is invoked, not at registration, so a view that is
        // missing at that moment just drops the event.
        this.m_pBackInvokedCallback = () -> {
            Cocos2dxGLSurfaceView glView = this.getGLSurfaceView();
            if (glView == null) {
                return;
            }
            long eventTime = SystemClock.uptimeMillis();
            // A down/up pair with the same time lets the GL view see one full back key press.
            glView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            glView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        };
        this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
            this.m_pBackInvokedCallback);
    }

    /**
     * The cast requires the context held by Cocos2dxActivity to be an OceanBlast; any other type
     * throws ClassCastException.
     */
    public static OceanBlast sharedInstance() {
        return (OceanBlast)Cocos2dxActivity.getContext();
    }

    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        // Runs after super so the hook sees the activity with its base context already attached.
        BaseContextHook.onAttach(this);
    }


    //////////////////////////////////
    // 显示
    //////////////////////////////////
    public static boolean isLowDevice = false;

    /**
     * These hold the values of the platform's layoutInDisplayCutoutMode constants (1 short edges,
     * 0 default, 2 never).
     */
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 0x00000001;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT = 0x00000000;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER = 0x00000002;

    /**
     * Only aKeepHidden true adds the listener that reapplies the flags once the fullscreen bit clears;
     * onCreate passes true once, focus changes pass false, so no extra listeners pile up.
     */
    public void hideVirtualButton(boolean aKeepHidden) {
        try{
            View decorView = getWindow().getDecorView();

            // 隐藏底部虚拟按键
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    ;
            // Any failure here, or in adding the listener, is caught, so the window may stay in
            // its previous UI mode.
            decorView.setSystemUiVisibility(uiOptions);
            // 隐藏或显示系统 UI 时收到通知的监听器
            if(aKeepHidden){
                // A view holds one such listener, so a later call with true replaces the earlier
                // one rather than stacking.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // 判断当前界面是全屏还是非全屏，由于这里只针对全屏显示，故作此判断处理。
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                             // Runs when the system clears the fullscreen bit, such as after the
                             // user swipes the bars in, and restores the same flag set.
                             decorView.setSystemUiVisibility(uiOptions);
                        }
                    }
                });
            }
        }catch(Exception e) {
        }     
    }    

    /**
     * Each of the three getters looks up this app's own PackageInfo and returns null on any
     * exception.
     */
    public String getAppName() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo (this.getApplication().getPackageName(), 0);
            return packInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch(Exception e) {
            return null;
        }      
    }
    
    public String getAppVersion() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo (this.getApplication().getPackageName(), 0);
            return packInfo.versionName;
        } catch(Exception e) {
            return null;
        }        
    }   
    
    public String getPackageID() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo (this.getApplication().getPackageName(), 0);
            return packInfo.packageName;
        } catch(Exception e) {
            return null;
        }        
    }  
      
    /**
     * A null or unhandled URL ends in a caught exception, so nothing opens and the caller is not
     * told.
     */
    public void openUrl(String aURL) {
        try {
            Uri uri = Uri.parse(aURL);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {

        }
    }

    public void openMoreGames() {
        try {
            Uri uri = Uri.parse("http://moregames.example/android/More.htm");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {

        }
    }  
    
    public void openSupportMail(String aReceiverAddress, String aSubject, String aText, String aChooserTitle) {
        try {
            // No separator is added after aText, so the caller must end it with a newline. For
            // example, "Hi\n" on SDK 34 release 14 gives "Hi\nPhone: <model>\nOS Version: 34,14".
            String body = aText + "Phone: " + Build.MODEL + "\nOS Version: " + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { aReceiverAddress });
            i.putExtra(Intent.EXTRA_TEXT, body);
            i.putExtra(Intent.EXTRA_SUBJECT, aSubject);
            startActivity(Intent.createChooser(i, aChooserTitle));
        } catch (Exception e) {

        }

    } 
    
    
    /**
     * Tries the market scheme first; only if starting that intent throws, for example when no app
     * handles it, does it fall back to the web store page.
     */
    public void openRateUrl(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + OceanBlast.sharedInstance().getPackageName())));
        } catch (Exception e1) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + OceanBlast.sharedInstance().getPackageName())));
            } catch (Exception e2) {

            }
        }
    }    

    public void showAlert(String aTitle, String aMessage, String aButtonTitle) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(aTitle);
            builder.setMessage(aMessage);
            // The button gets no handler of its own and just closes the dialog; the dismiss
            // listener below then fires.
            builder.setPositiveButton(aButtonTitle, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
    
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal, whether from the button or any other close, so the
                    // native side always hears once per shown alert.
                    LDJniHelper.didPurchasedAlertDismiss();
                }
    
            });
            builder.show();
        }catch(Exception e){
        }
    }    

    /**
     * Uses the same market-then-web fallback as openRateUrl, with aAddr as the package id.
     */
    public void openAppStore(String aAddr) {
        try {
            String url = "market://details?id=" + aAddr;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) { // Market (Google play) app seems not installed, let's try to open a webbrowser
            try {
                String url = "http://play.google.com/store/apps/details?id=" + aAddr;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e2) {
                
            }
        }
    }           

    public void openGDPRPrivacyPolicyUrl() {
        try {
            Uri uri = Uri.parse("https://www.gamestudio.example/PrivacyPolicy.html");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
        }
    }

    public void openGDPRTermsOfServicesUrl() {
        try {
            Uri uri = Uri.parse("https://www.gamestudio.example/TermsOfUse.html");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {

        }
    }

    /**
     * Non-null means a waiting dialog is owned. A back-press cancel closes the dialog but leaves
     * this field set, so showWaitingScreen does nothing until dismissWaitingScreen runs.
     */
    private ProgressDialog m_dialog = null;
    public void showWaitingScreen(String msg) {
        try{
            // While a dialog exists, a second call is ignored and its message is not updated.
            if (m_dialog == null) {
                m_dialog = new ProgressDialog(this);
                m_dialog.setCancelable(true);
                m_dialog.setMessage(msg);
                m_dialog.show();
            }
        }catch(Exception e){
        }
    }

    public void dismissWaitingScreen() {
        try {
            if (m_dialog != null) {
                m_dialog.dismiss();
                // Clearing the field lets the next showWaitingScreen build a fresh dialog.
                m_dialog = null;
            }
        } catch (Exception e) {
        }
    }    

    public String getImageAlbumFolderPath() {
        // The folder name comes from the app label, unlike getShareImageFilePath, which uses the
        // package name.
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamestudio/" + this.getAppName();
        File dir = new File(filepath);

        try {
            dir.mkdirs();
        } catch (Exception e) {

        }

        // mkdirs' result is not checked, so the path is returned even if the folder could not be
        // created.
        return dir.getAbsolutePath();
    }

    public String getShareImageFilePath() {
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamestudio/" + getPackageName();
        File dir = new File(filepath);

        try {
            dir.mkdirs();
        } catch (Exception e) {
        }

        // Only the folder is created; share.jpg itself is left for the caller to write.
        String fullfilepath = filepath + "/share.jpg";
        return fullfilepath;
    }

    public void scheduleLocalNotification(final double aDelay, String aID) {
        
    }

    public void cancelAllLocalNotifications() {

    }

    public void didSaveImageToAlbum(String fullfilepath) {
        try{
            // A failed scan is swallowed, so the native callback below still always runs.
            MediaScannerConnection.scanFile(Cocos2dxActivity.getContext(), new String[] { fullfilepath }, null, null);
        }catch(Exception e){
        }
        LDJniHelper.didSaveImageToAlbum();
    }

    public void saveImageToAlbumFailed(String fullfilepath) {
        // Failure reports through the same native callback as success, with no media scan.
        LDJniHelper.didSaveImageToAlbum();
    }

    /**
     * True when this instance was the task root at creation; it gates SDK setup, billing reconnect
     * and teardown of billing and ads.
     */
    private boolean m_bOwnsGameActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The load is attempted before super.onCreate, and any Throwable, including linkage
            // errors, is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }

        super.onCreate(savedInstanceState);
        // A non-root instance, such as one launched on top of an existing task, still gets the
        // Cocos2d-x setup from super but none of the setup below.
        this.m_bOwnsGameActivity = this.isTaskRoot();
        if (this.m_bOwnsGameActivity) {
            this.registerGameBackCallback();
            LDJinSocialContactHelper.initFacebook();
            LDFirebaseHelper.initRemoteConfig();
            AppsFlyerHelper.initAppsFlyer();
            hideVirtualButton(true);
            // From API 28 the window is asked to lay out into the short-edge cutout; older devices
            // instead store a notch height in DeviceQuirks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams wmLp = getWindow().getAttributes();
                wmLp.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; // Modify notch status
                getWindow().setAttributes(wmLp);
            } else {
                DeviceQuirks.safeInsetTopDp = DeviceQuirks.getNotchHeight();
            }
            Locale.getDefault().getCountry();
            // Either check on its own is enough to mark the device as low-end.
            if (DeviceQuirks.isLowEndCpu() || DeviceQuirks.isLowMemoryDevice())
                isLowDevice = true;
        }
    }
    
    @Override
    public void onResume() {
        try {
            // The banner is resumed before super.onResume, and any failure is ignored so the game
            // still resumes.
            AdMobAdManager.getInstance().resumeBanner(this);
        } catch (Exception e) {
        }
        try {
            // If another view holds focus, focus returns to the GL view so key input reaches the
            // game.
            if (getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance() && Cocos2dxGLSurfaceView.getInstance() != null) {
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
            }
        } catch (Exception ignored) {
        }

        super.onResume();
        if (this.m_bOwnsGameActivity) {
            // Only the owning instance reconnects billing, matching the reset done in onDestroy.
            BillingManager.getInstance().reconnectIfInitialized();
        }
    }

    @Override
    public void onPause() {
        try {
            AdMobAdManager.getInstance().pauseBanner(this);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration condition, and clears the field so the callback is not
        // unregistered twice.
        if (Build.VERSION.SDK_INT >= 36 && this.m_pBackInvokedCallback != null) {
            this.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.m_pBackInvokedCallback);
            this.m_pBackInvokedCallback = null;
        }

        if (this.m_bOwnsGameActivity) {
            // Billing reset and ad teardown happen only for the instance that set them up. An ad
            // failure logs just the exception class name.
            BillingManager.getInstance().reset();
            try {
                AdMobAdManager.getInstance().destroyAds(this);
            } catch (Exception e) {
                Log.w("OceanBlast", "广告资源清理失败：" + e.getClass().getSimpleName());
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Social helper hooks run after the superclass handling, here and in onActivityResult.
        LDJinSocialContactHelper.socialContactHelperOnStart();
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        super.onActivityResult(aRequestCode, aResultCode, aIntent);
        LDJinSocialContactHelper.socialContactHelperOnActivityResult(aRequestCode, aResultCode, aIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Passes false so regaining focus reapplies the flags without installing another
            // listener.
            hideVirtualButton(false);
        }
    }

    public void checkUpdate() {

    }

    public void gameExit() {

    }

    private boolean checkHomeUpdate() {
        return false;
    }
}
