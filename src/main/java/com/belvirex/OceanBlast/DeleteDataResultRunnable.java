/*
 * Runs after the user's cloud record has been deleted: it reports success through
 * deleteDataResult(true), then calls logOutFacebook on the UI thread only if the captured cloud
 * session is still current.
 */
package com.belvirex.OceanBlast;

class DeleteDataResultRunnable implements Runnable {
    final DeleteDataSuccessListener listener;
    DeleteDataResultRunnable(DeleteDataSuccessListener aListener)
    {
        listener = aListener;
    }
    @Override
    public void run() {
        LDJinSocialContactHelper.deleteDataResult(true);
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            if (LDFirebaseHelper.isCloudSessionValid(listener.sessionId, listener.boundUid)) {
                LDJinSocialContactHelper.logOutFacebook();
            }
        });
    }
}
