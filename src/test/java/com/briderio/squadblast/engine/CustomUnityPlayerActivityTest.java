/*
 * Drives the game's Unity player activity under Robolectric and checks what it does at launch and
 * through the methods the game calls. Each test starts the activity through launch, which puts a
 * Unity command line in the "unity" extra, then reads back that extra and the renderer keys kept
 * in the app's own shared preferences. The tests cover forcing GLES, falling back after an
 * unconfirmed launch, renderer settings, forwarding of activity results, the install source and
 * the splash drawable.
 */
package com.briderio.squadblast.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {
    /**
     * Uses setup(), so the activity has run create, start and resume before it is returned; the
     * tests then read the "unity" extra to see what the activity did with the command line.
     */
    static CustomUnityPlayerActivity launch(String cmdLine) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomUnityPlayerActivity.class).putExtra("unity", cmdLine);
        return Robolectric.buildActivity(CustomUnityPlayerActivity.class, intent).setup().get();
    }

    /**
     * Opens the preferences file named after the package, where the tests expect renderer.queued,
     * renderer.preferred and the unsuccessful attempt count.
     */
    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void launchForcesGlesAndQueuesIt() {
        CustomUnityPlayerActivity activity = launch("-batchmode -force-vulkan -force-gles31aep");

        String cmdLine = activity.getIntent().getStringExtra("unity");
        // The test expects every Vulkan and GLES 3.1 AEP flag to be removed, the leading
        // -batchmode to be kept and a single -force-gles to be appended at the end.
        assertTrue(cmdLine, cmdLine.startsWith("-batchmode") && cmdLine.endsWith(" -force-gles"));
        assertFalse(cmdLine, cmdLine.contains("vulkan") || cmdLine.contains("31") || cmdLine.contains("aep"));
        // GLES is queued in the preferences and the unsuccessful attempt count is set to 1 by this
        // one launch.
        assertEquals("GLES", prefs().getString("renderer.queued", null));
        assertEquals(1, prefs().getInt("renderer.unsuccessful-attempt-count", -1));
    }

    @Test
    public void unconfirmedLaunchFallsBackAndConfirmedOneDoesNot() {
        // The first launch picks GLES, the second launch applies it and is confirmed, and the
        // third launch still reports GLES because the one before it was confirmed.
        launch("").setCustomRendererByTypeNameUnity("gles");

        CustomUnityPlayerActivity confirmed = launch("");
        confirmed.notifyAppStartedSuccessfullyUnity();
        CustomUnityPlayerActivity afterConfirmed = launch("");
        assertEquals("GLES", afterConfirmed.getCustomRendererTypeNameUnity());

        // The third launch was never confirmed, so with the default limit of one unsuccessful
        // attempt this fourth launch drops the custom renderer to the empty name while its command
        // line still becomes -force-gles.
        CustomUnityPlayerActivity afterUnconfirmed = launch("");
        assertEquals("", afterUnconfirmed.getCustomRendererTypeNameUnity());
        assertEquals("-force-gles", afterUnconfirmed.getIntent().getStringExtra("unity"));
    }

    @Test
    public void rendererSettings() {
        CustomUnityPlayerActivity activity = launch("");
        // GLES is the only renderer name offered.
        assertArrayEquals(new String[] {"GLES"}, activity.getAllSupportedRendererTypeNamesUnity());

        // Names are matched without regard to case and kept upper-case, so "Gles" reads back as
        // GLES, and a name not offered, such as Vulkan, clears the choice to the empty string.
        activity.setCustomRendererByTypeNameUnity("Gles");
        assertEquals("GLES", activity.getCustomRendererTypeNameUnity());
        activity.setCustomRendererByTypeNameUnity("Vulkan");
        assertEquals("", activity.getCustomRendererTypeNameUnity());

        activity.setMaxUnsuccessfulAttemptCountUnity(3);
        assertEquals(3, activity.getMaxUnsuccessfulAttemptCountUnity());
        // Reset brings the limit back to its default of 1.
        activity.resetMaxUnsuccessfulAttemptCountUnity();
        assertEquals(1, activity.getMaxUnsuccessfulAttemptCountUnity());

        // The preferred renderer is stored upper-case under renderer.preferred; the log is cleared
        // first, so the message found afterwards can only come from the next launch.
        activity.setPreferredRendererUnity("gles");
        assertEquals("GLES", prefs().getString("renderer.preferred", null));
        ShadowLog.clear();
        launch("");
        assertTrue(ShadowLog.getLogsForTag("CustomUnityPlayerActivity").stream()
                .anyMatch(log -> log.msg.equals("Using the stored preferred renderer: GLES")));
    }

    @Test
    public void everyActivityResultReachesTheGame() {
        CustomUnityPlayerActivity activity = launch("");
        List<Integer> forwarded = new ArrayList<>();
        // Packs both codes into one number, 7 * 10 + RESULT_OK (-1) = 69, so a single list entry
        // checks the request code and the result code together.
        activity.setActivityResultListener((requestCode, resultCode, data) -> forwarded.add(requestCode * 10 + resultCode));

        activity.startActivityForResult(new Intent("some.ACTION"), 7);
        // The result comes back through Robolectric for the started intent, so the listener has to
        // see it on the normal onActivityResult path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);

        assertEquals(List.of(7 * 10 + Activity.RESULT_OK), forwarded);
    }

    @Test
    public void installSource() {
        CustomUnityPlayerActivity activity = launch("");
        // With no installer recorded the app counts as side-loaded; an installed store package
        // that is not the installer changes nothing, and only com.android.vending set as the
        // installer counts as a store install.
        assertTrue(activity.isSideLoaded());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "other.store");
        assertTrue(activity.isSideLoaded());

        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertFalse(activity.isSideLoaded());
        assertEquals("com.android.vending", activity.getInstallerPackageName());
    }

    @Test
    public void twaSplashDrawableLoads() {
        CustomUnityPlayerActivity activity = launch("");
        // Checks that the id resolves to the twa_splash_screen drawable in the game's own package
        // and that the drawable actually loads.
        int id = activity.getTWASplashScreenDrawableId();

        assertEquals("com.briderio.squadblast:drawable/twa_splash_screen", activity.getResources().getResourceName(id));
        assertNotNull(activity.getDrawable(id));
    }
}
