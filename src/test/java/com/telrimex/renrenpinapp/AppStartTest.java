package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertTrue;

import com.telrimex.renrenpinapp.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void applicationStartsAndLauncherOpens() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof RenrenpinApplication);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(activity.findViewById(android.R.id.content) != null);
	}
}
