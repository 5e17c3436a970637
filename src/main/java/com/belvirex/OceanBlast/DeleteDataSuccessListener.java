/*
 * Success callback for deleting the user's cloud node. It holds the session id and bound uid
 * captured when the delete was issued, and hands off to DeleteDataResultRunnable only while that
 * session is still valid.
 */
package com.belvirex.OceanBlast;

import com.google.android.gms.tasks.OnSuccessListener;

class DeleteDataSuccessListener implements OnSuccessListener<Void> {
    final long sessionId;
    final String boundUid;

    DeleteDataSuccessListener(long aSessionId, String aBoundUid) {
        sessionId = aSessionId;
        boundUid = aBoundUid;
    }

    @Override
    public void onSuccess(Void aVoid) {
        onDataDeleted(aVoid);
    }

    public void onDataDeleted(Void aVoid) {
        if (!LDFirebaseHelper.isCloudSessionValid(sessionId, boundUid)) {
            return;
        }
        LDFirebaseHelper.runOnSessionThread(new DeleteDataResultRunnable(this));
    }
}
