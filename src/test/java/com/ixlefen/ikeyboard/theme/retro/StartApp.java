/*
 * Launches the app the way a user would, under Robolectric with the local RecommendServer running.
 * It prints each change to the splash's progress and message texts, then the theme rows shown
 * next. The launcher activity is looked up from the package manager and only created at first, so
 * the text watchers can be attached before the rest of its lifecycle runs. Host then drives it
 * until it starts the theme screen. The finally block stops the server even when the run fails.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.RecommendServer;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the stand-in server and the
 * launcher activity of the manifest, runs the main looper and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        RecommendServer server = RecommendServer.start();
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            // Created but not yet started, so the watchers attached below see the text changes
            // made from start onward.
            ActivityController<? extends Activity> splash = Host.build(launch).create();
            Activity activity = splash.get();
            TextView percent = activity.findViewById(ResUtils.getResId(activity, "id", "check_progress_percent"));
            TextView message = activity.findViewById(ResUtils.getResId(activity, "id", "check_ads"));
            // One watcher serves both views and prints both texts together each time either one
            // changes.
            TextWatcher printer = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    System.out.println("splash: " + percent.getText() + " " + message.getText());
                }
            };
            percent.addTextChangedListener(printer);
            message.addTextChangedListener(printer);
            // Completes the lifecycle steps that setup() would have run after create.
            splash.start().postCreate(null).resume().visible();
            Intent next = Host.runUntilNext(splash);
            Activity themes = Host.start(next).get();
            ListView list = themes.findViewById(ResUtils.getResId(themes, "id", "theme_list"));
            int nameId = ResUtils.getResId(themes, "id", "theme_name");
            System.out.println("theme screen: " + themes.getClass().getSimpleName());
            // getChildCount counts only the rows laid out, so it can be fewer than the themes when
            // the list is longer than the screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  row " + i + ": " + ((TextView) list.getChildAt(i).findViewById(nameId)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
