package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.galdarix.internet.conditioner.v2.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AirApi;

@RunWith(RobolectricTestRunner.class)
public class AirControlTest {
	@Before
	public void setUp() {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void smoke() {
		seedAccount("air1", "pw1234", "Home", "AC0000000001");
		AirApi.weather("101010100", "Beijing", "Sunny", 30, 40, "3");
		MainTabHostActivity main = logIn("air1", "pw1234");
		Activity tab = currentTab(main);
		System.out.println("TAB " + tab);
		pause(3000);
	}
}
