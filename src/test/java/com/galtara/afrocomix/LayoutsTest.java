/*
 * Inflates every layout file in the app's resource folder under the app theme and fails on the
 * first one that cannot be inflated, naming it.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesInTheAppTheme() {
        // Theme attributes used in layouts resolve only against a theme, so the application
        // context is wrapped in AppTheme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative to the working directory, so the test must run from the module
        // folder; elsewhere list returns null and the next line throws.
        String[] layouts = new File("src/main/res/layout").list();
        // More than 36 files are required, so an empty or wrong folder cannot pass with no checks.
        assertTrue(layouts.length > 36);
        for (String file : layouts) {
            String name = file.replace(".xml", "");
            // The resource name is the file name without ".xml"; an unknown name gives id 0, and
            // inflating id 0 throws.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            // The FrameLayout supplies layout params, and attachToRoot false leaves the inflated
            // view unattached.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(context), false));
        }
    }
}
