package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.freshApp();
    }

    @Test
    public void firstLaunchCreatesTheUserSavesTheCountryAndShowsOnboardingThenTheMainScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        OnboardingActivity onboarding = AppHarness.followTo(splash, OnboardingActivity.class);
        assertTrue(PersistManager.read(1, AppUser.class) != null);
        Context app = RuntimeEnvironment.getApplication();
        String country = app.getSharedPreferences(app.getString(R.string.user_country), 0)
                .getString(app.getString(R.string.user_country), null);
        assertEquals("Kenya", country);

        onboarding.findViewById(R.id.startBt).performClick();
        MainActivity main = AppHarness.followTo(onboarding, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() > 3, 15000);
    }
}
