/*
 * The start: does Unity's part and no more. It launches the game's activity, the manifest's
 * launcher, with a Unity command line, and prints the command line that the activity chose for the
 * engine. Run with: mvn -q test -Dtest=LaunchExample -Dcmdline="-batchmode -force-vulkan"
 */
package com.briderio.squadblast;

import android.content.Intent;

import com.briderio.squadblast.engine.CustomUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.briderio.squadblast");
        launch.putExtra("unity", System.getProperty("cmdline", "-batchmode -force-vulkan"));
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class, launch).setup().get();
        System.out.println("Command line: " + activity.getIntent().getStringExtra("unity"));
    }
}
