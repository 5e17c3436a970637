// Stand-in for the Facebook SDK's CallbackManager: it hands activity results to the Facebook
// callbacks. The login stand-in opens no Facebook activity and delivers its result itself, so no
// activity result is Facebook's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result belonged to a Facebook callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
