/*
 * Stand-in for Firebase Messaging's Unity activity and the Unity player it extends: the engine host
 * is not rebuilt here, so no engine starts. Like Unity's activity, onCreate passes the launch
 * intent's command line (the "unity" extra) through updateUnityCommandLineArguments and puts what
 * comes back in its place: the line the engine would start with.
 */
package com.google.firebase;

import android.app.Activity;
import android.os.Bundle;

public class MessagingUnityPlayerActivity extends Activity {
    private static final String COMMAND_LINE_EXTRA = "unity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().putExtra(COMMAND_LINE_EXTRA,
                updateUnityCommandLineArguments(getIntent().getStringExtra(COMMAND_LINE_EXTRA)));
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
