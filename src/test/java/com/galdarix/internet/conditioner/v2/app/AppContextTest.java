/*
 * Tests two behaviours of AppContext under Robolectric. First, a second AppContext attached to the
 * same base context reads back the group-to-device position map and the last group index already
 * in shared preferences. Second, removeEmptyGroup drops groups with no devices, keeps
 * curGroupIndex on the same group and shifts each saved device position along with its group. Each
 * test starts with AppTestSupport.setUp and ends with tearDown.
 */
package com.galdarix.internet.conditioner.v2.app;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/** The saved group/device positions survive a new process: onCreate seeds them only when none are saved. */
	@Test
	public void startKeepsSavedPositions() throws Exception {
		HashMap<String, String> saved = new HashMap<String, String>();
		// Sixteen keys, GROUP_0 to GROUP_15, are saved as "0". GROUP_0 alone is then changed to
		// "2", so the later check can tell a kept map from a freshly written one.
		for (int i = 0; i < 16; i++) {
			saved.put("GROUP_" + i, "0");
		}
		saved.put("GROUP_0", "2");
		app().saveObject2Prefs("prefs_key_group_dev_map", saved);
		SharedPreferencesUtil.getInstance(app()).saveLastAirGroupIndex(1);

		AppContext next = new AppContext();
		// attachBaseContext is protected in ContextWrapper, so reflection attaches app()'s base
		// context. onCreate then works on the same shared preferences that were just written.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(next, app().getBaseContext());
		next.onCreate();

		assertEquals("2", next.getDevPosition("GROUP_0"));
		assertEquals(1, SharedPreferencesUtil.getInstance(app()).getLastAirGroupIndex());
	}

	private static Group group(String name, int devices) {
		Group g = new Group();
		g.setGroupName(name);
		for (int i = 0; i < devices; i++) {
			AC ac = new AC();
			ac.mac = name + i;
			g.addDev(ac);
		}
		return g;
	}

	/** Removing an empty group after the current one leaves the current group selected; one before it moves the index. */
	@Test
	public void removeEmptyGroupKeepsTheCurrentGroup() {
		AppContext app = app();
		app.gloableGroupList = new ArrayList<Group>();
		Group b = group("B", 1);
		app.gloableGroupList.add(group("A", 1));
		app.gloableGroupList.add(b);
		app.gloableGroupList.add(group("C", 0));
		// The list is A, B, C with index 1 on B. The only empty group, C, comes after B, so the
		// index must stay 1.
		app.curGroupIndex = 1;
		app.removeEmptyGroup();
		assertEquals(b, app.gloableGroupList.get(app.curGroupIndex));

		app.gloableGroupList.add(0, group("D", 0));
		app.gloableGroupList.add(0, group("E", 0));
		// The list is now E, D, A, B with index 3 on B. The two empty groups ahead of B are
		// removed, so the index must drop to 1 for B to stay selected.
		app.curGroupIndex = 3;
		app.removeEmptyGroup();
		assertEquals(b, app.gloableGroupList.get(app.curGroupIndex));

		app.gloableGroupList.add(0, group("F", 0));
		app.gloableGroupList.add(0, group("G", 0));
		// After G and F are added in front, keys 0 to 3 belong to G, F, A and B. A holds "1" at
		// key 2. Once G and F are gone, A's "1" must sit at key 0 and B's "0" at key 1.
		String[] positions = { "0", "0", "1", "0" };
		for (int i = 0; i < positions.length; i++) {
			app.setDevPosition(app.genGroupKey(i), positions[i]);
		}
		app.removeEmptyGroup();
		assertEquals("two empty groups in a row: A keeps its device", "1", app.getDevPosition(app.genGroupKey(0)));
		assertEquals("0", app.getDevPosition(app.genGroupKey(1)));
	}
}
