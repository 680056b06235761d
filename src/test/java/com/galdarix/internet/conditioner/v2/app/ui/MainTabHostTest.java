package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.service.MessageService;
import com.galdarix.internet.conditioner.v2.app.service.RemoteSocketService;
import com.galdarix.internet.conditioner.v2.app.widget.AppUpdateDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountApi;

@RunWith(RobolectricTestRunner.class)
public class MainTabHostTest {
	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		// Clears the offer (version 0, no text, no apk) before tearDown, so an update offered in
		// one test does not bring up the dialog in the next.
		AccountApi.offerUpdate(cloud(), 0, null, null);
		tearDown();
	}

	/** The update check: the server offers a path, the dialog shows, the apk downloads from it; the update log is sent. */
	@Test
	public void offersUpdateAndDownloadsIt() throws Exception {
		seedAccount("uwe", "secret1", "Home", "AC0000000051");
		byte[] apk = "an apk of version 2".getBytes("UTF-8");
		AccountApi.offerUpdate(cloud(), 2, "Version 2\\nfaster", apk);
		logIn("uwe", "secret1");

		// A one-element array lets the lambda store the dialog it found, because a local captured
		// by a lambda must be effectively final.
		Dialog[] shown = new Dialog[1];
		waitFor("the update dialog", () -> (shown[0] = shownDialog(AppUpdateDialog.class)) != null);
		Dialog dialog = shown[0];
		assertEquals("Version 2\nfaster", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		assertEquals("1", AccountApi.updateLog("uwe"));
		dialog.findViewById(R.id.dialog_button_ok_tv).performClick();

		Intent[] install = new Intent[1];
		// getNextStartedActivity hands out each started intent once. Polling until it is non-null
		// waits for the download to end and the installer to start.
		waitFor("the installer", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Reads the file the intent's data path names and compares it byte for byte with the
		// offered apk.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	/** Back on the main tabs, confirmed: RemoteSocketService stops, MessageService starts and logs in on its own. */
	@Test
	public void backQuitsToTheBackgroundService() {
		seedAccount("quinn", "secret1", "Home", "AC0000000061");
		// startApp returns the login screen, so the remember-password box can be ticked before
		// logIn(login, ...) submits the form.
		LoginActivity login = startApp();
		((CheckBox) login.findViewById(R.id.id_ckbox_rem_pass)).setChecked(true);
		MainTabHostActivity main = logIn(login, "quinn", "secret1");
		waitFor("the remote socket", () -> remoteDevices().size() == 1);
		String foreground = cloud().account("quinn").session;

		// Only ACTION_DOWN is sent; the next line expects the quit prompt to be up already.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.string_prompt_quit), alertMessage());
		SecurityManager before = System.getSecurityManager();
		boolean[] exited = new boolean[1];
		// The replacement manager records any exit request and throws SecurityException, so the
		// exit called from the positive button does not end the test JVM. checkPermission is left
		// empty so every other permission check passes, including the one for restoring the
		// previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			tapAlertButton(DialogInterface.BUTTON_POSITIVE);
		} catch (SecurityException e) {
			// System.exit, stopped here
		} finally {
			// Restoring in finally brings back the old manager even if something other than the
			// expected SecurityException escapes.
			System.setSecurityManager(before);
		}
		assertTrue(exited[0]);

		// Service starts and stops requested during the quit are checked only after runServices.
		runServices();
		assertNull(service(RemoteSocketService.class));
		assertNotNull(service(MessageService.class));
		waitFor("MessageService's own login", () -> !foreground.equals(cloud().account("quinn").session));
		waitFor("MessageService's connection", () -> sockets().sessions().contains(cloud().account("quinn").session));
	}
}
