// Stand-in for the start-up hook that the packaged app runs when the activity attaches its base
// context; on this platform there is nothing for it to do.
package startup;

import android.content.Context;

public class BaseContextHook {

    public static void onAttach(Context context) {
    }
}
