/*
 * Drives the app's launch under Robolectric. launch() builds whatever activity the manifest's
 * launcher intent names, next() checks that the current screen started LoginActivity and builds
 * it, and show() renders the window to a PNG and prints the screen's class. The one test makes
 * three launches on the same application. The first two show guide pages, and the test leaves them
 * once by skip and once by the last page's start button. The third, with nothing cleared after the
 * guide was finished, must show the splash.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galdarix.internet.conditioner.v2.AppTestSupport;
import com.galdarix.internet.conditioner.v2.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, from the launcher intent the manifest declares: the guide pages on a first
 * start, the splash on a later one, both ending on the login screen. It is also the README's
 * start command: with the stand-ins running, it prints each screen it reaches and writes a
 * screenshot of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void firstStartShowsGuideWhoseSkipAndStartLeadToLogin_laterStartShowsSplashThenLogin() throws Exception {
		Activity guide = launch();
		// The launcher class is SplashActivity on both kinds of start; guide and splash are told
		// apart only by whether skip_btn exists and is shown.
		assertEquals(SplashActivity.class, guide.getClass());
		View skip = guide.findViewById(R.id.skip_btn);
		assertTrue("guide pages show on a first start", skip != null && skip.isShown());
		show(guide, "start-1-guide");
		skip.performClick();
		show(next(guide), "start-1-login");

		// The test relies on clearing the "config" preferences to bring the guide back on the next
		// launch; commit() writes synchronously, so that launch already sees the cleared file.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		guide = launch();
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
		// getCount() - 1 is the last page, and false skips the scroll animation; the idle that
		// follows lets the pager lay that page out before its button is looked up.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View start = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.start_Btn);
		show(guide, "start-1-last-page");
		start.performClick();
		// This login is checked by next() but not passed to show(), so no screenshot is written
		// for it.
		next(guide);

		Activity splash = launch();
		// Unlike the guide check, this needs null: the splash layout must not contain skip_btn at
		// all.
		assertTrue("no guide on a later start", splash.findViewById(R.id.skip_btn) == null);
		show(splash, "start-2-splash");
		// A real 1.5 s wait, then draining the main looper, is what the test needs before the
		// splash has started LoginActivity for next() to find.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		show(next(splash), "start-2-login");
	}

	/**
	 * Looks up the launcher class from the package manager rather than naming it, so the test
	 * follows whatever the manifest declares; setup() takes the activity through create, start and
	 * resume and makes it visible.
	 */
	private static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	private static Activity next(Activity from) throws Exception {
		// Takes the oldest started intent not yet taken; if none was started it is null, and the
		// next line fails with a NullPointerException rather than an assertion.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
	}

	private static void show(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// A width of 0 means the window was never laid out, so it is forced to 480 by 800, giving
		// a 480x800 ARGB_8888 bitmap.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written relative to the working directory, overwriting a file of the same name from an
		// earlier run; PNG is lossless, so the quality of 100 has no effect.
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Showing: " + activity.getClass().getSimpleName() + " (screenshot " + file + ")");
	}
}
