package com.galdarix.internet.conditioner.v2.app.common;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {
	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/** A saved SN state stays saved when another setting is saved next (the editor is shared). */
	@Test
	public void snStateSurvivesTheNextSave() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(app());
		sp.putSNStateString("AC0000000071", "2147483647");
		sp.saveAutoLogin(true);
		assertEquals("2147483647", sp.getSNStateString("AC0000000071"));
	}
}
