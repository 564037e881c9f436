// Stand-in for the outside save tool com.savegame.SavesRestoringPortable: only logs the call.
package com.savegame;

import android.app.Activity;

public class SavesRestoringPortable {
    public static void DoSmth(Activity activity) {
        System.out.println("SavesRestoringPortable.DoSmth(" + activity.getClass().getName() + ")");
    }
}
