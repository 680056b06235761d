package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.internet.conditioner.v2.app.bean.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/** A registered user logs in: device list, main tabs on the first group's first device, the remote socket connected. */
	@Test
	public void logInShowsFirstDeviceWithRemoteSocket() {
		seedAccount("anna", "secret1", "Home", "AC0000000001", "AC0000000002");
		MainTabHostActivity main = logIn("anna", "secret1");
		assertTrue(currentTab(main) instanceof AirControlActivity);
		Device current = app().getCurrentDev();
		assertEquals("AC0000000001", current.mac);
		waitFor("the remote socket", () -> remoteDevices().size() == 2);
	}
}
