/*
 * Tests device management from the settings tab — renaming, moving between groups, changing the
 * city and unbinding — and the user info screen. Each test seeds an account on cloud(), logs in
 * through AppTestSupport, walks the screens by clicks, and checks both the views and the account
 * kept by cloud(). Robolectric does not hand a finished activity's result to its caller by itself,
 * so returnResult does it before the caller's views are read.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.AppTestSupport;
import com.galdarix.internet.conditioner.v2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudServer;
import standin.DeviceApi;

/** Jobs 2 and 3 of the binding issue: the device list and editor, and the user's info, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {
	/** The settings tab of the main tabs outside Chinese. */
	private static final int SETTINGS_TAB = 3;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	/** Hands the result a finished activity set to the activity that started it, as Android does. */
	private static void returnResult(Activity caller, Activity finished) {
		// The result code and intent are final only after the screen has called finish(), so this
		// is checked first.
		assertTrue(finished.isFinishing());
		ShadowActivity s = shadowOf(finished);
		// receiveResult delivers the finished screen's result to the caller's onActivityResult,
		// and idle() runs the work that posts.
		shadowOf(caller).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
		idle();
	}

	/** From the settings tab to the editor of the only device in the list. */
	private static SetAirEditor editorOfOnlyDevice(String user) {
		MainTabHostActivity main = logIn(user, "pw1234");
		showTab(main, SETTINGS_TAB).findViewById(R.id.setting_air_manage).performClick();
		LinearLayout rows = (LinearLayout) next(SetAirManagerActivity.class).findViewById(R.id.content);
		// The seeded account has one device, so the list must have exactly one row.
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.air_bg).performClick();
		return next(SetAirEditor.class);
	}

	/**
	 * Searches every group for the mac and returns null when no group holds it; the move test
	 * polls this until the device shows up in its new group.
	 */
	private static String groupOf(String user, String mac) {
		for (CloudServer.Group g : cloud().account(user).groups) {
			for (CloudServer.Device d : g.devices) {
				if (d.mac.equals(mac)) {
					return g.name;
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void renamesMovesToANewGroupChangesCityAndUnbindsTheLastDevice() {
		seedAccount("manage1", "pw1234", "Home", "ACM000000001");
		SetAirEditor editor = editorOfOnlyDevice("manage1");

		editor.findViewById(R.id.name_rl).performClick();
		ChangeACNameActivity name = next(ChangeACNameActivity.class);
		((EditText) name.findViewById(R.id.air_name)).setText("Bedroom");
		name.findViewById(R.id.title_child_right).performClick();
		// The rename is sent before the screen finishes, so finishing marks when the cloud has the
		// new name.
		waitFor("the new name", name::isFinishing);
		returnResult(editor, name);
		assertEquals("Bedroom", text(editor, R.id.air_name));
		assertEquals("Bedroom", cloud().account("manage1").device("ACM000000001").name);

		editor.findViewById(R.id.bound_air_group).performClick();
		AirSelectGroup groups = next(AirSelectGroup.class);
		LinearLayout groupRows = (LinearLayout) groups.findViewById(R.id.id_parent);
		// The last row of the group list is taken as the entry that adds a new group.
		groupRows.getChildAt(groupRows.getChildCount() - 1).findViewById(R.id.id_item).performClick();
		AddNewAirGroup add = next(AddNewAirGroup.class);
		((EditText) add.findViewById(R.id.id_content)).setText("Upstairs");
		add.findViewById(R.id.title_child_right).performClick();
		// The returned new group becomes a row just before that last entry, so the next click on
		// the second-to-last row picks Upstairs.
		returnResult(groups, add);
		// Picking a group moves the device; the cloud is updated asynchronously, so the move is
		// waited for.
		groupRows.getChildAt(groupRows.getChildCount() - 2).findViewById(R.id.id_item).performClick();
		waitFor("the move", () -> "Upstairs".equals(groupOf("manage1", "ACM000000001")));
		groups.findViewById(R.id.title_child_left).performClick();
		returnResult(editor, groups);
		assertEquals("Upstairs", text(editor, R.id.air_group_name));

		editor.findViewById(R.id.set_air_selectaddress).performClick();
		SelectCityActivity city = next(SelectCityActivity.class);
		ListView cities = (ListView) city.findViewById(R.id.select_city_lv);
		// The city list drills down one level per click, each click replacing the list's content.
		cities.performItemClick(null, 0, 0); // China
		cities.performItemClick(null, 1, 0); // Shanghai
		cities.performItemClick(null, 0, 0); // Shanghai city
		returnResult(editor, city);
		// The city change reaches the cloud asynchronously, as the code of the chosen city.
		waitFor("the new city", () -> "101020100".equals(cloud().account("manage1").device("ACM000000001").city));

		editor.findViewById(R.id.air_unbind).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Unbinding the account's only device sends the app back to the login screen.
		next(LoginActivity.class);
		assertNull(cloud().account("manage1").device("ACM000000001"));
	}

	/** Moving a device into the default group moves it there, rather than making a group named after the label. */
	@Test
	public void movesADeviceIntoTheDefaultGroup() {
		seedAccount("manage2", "pw1234", "Home", "ACM000000021");
		// The default group has an empty id and an empty name; the group list shows it with the
		// default_group_name label.
		CloudServer.Group defaults = new CloudServer.Group();
		defaults.id = "";
		defaults.name = "";
		cloud().account("manage2").groups.add(defaults);
		DeviceApi.addDevice(cloud(), defaults, "ACM000000022", "Hall", DeviceApi.AC);
		sockets().addDevice("ACM000000022", false);
		MainTabHostActivity main = logIn("manage2", "pw1234");
		showTab(main, SETTINGS_TAB).findViewById(R.id.setting_air_manage).performClick();
		LinearLayout rows = (LinearLayout) next(SetAirManagerActivity.class).findViewById(R.id.content);
		rows.getChildAt(0).findViewById(R.id.air_bg).performClick();
		next(SetAirEditor.class).findViewById(R.id.bound_air_group).performClick();
		LinearLayout groupRows = (LinearLayout) next(AirSelectGroup.class).findViewById(R.id.id_parent);
		// Row 1 of the group list is the default group, shown by its label, not by its empty name.
		assertEquals(app().getString(R.string.default_group_name),
				((TextView) groupRows.getChildAt(1).findViewById(R.id.id_name)).getText().toString());
		groupRows.getChildAt(1).findViewById(R.id.id_item).performClick();

		// Waiting until one group is left; the assertions then show it is the default group,
		// holding both devices.
		waitFor("the move", () -> cloud().account("manage2").groups.size() == 1);
		assertEquals("", cloud().account("manage2").groups.get(0).id);
		assertEquals(2, cloud().account("manage2").groups.get(0).devices.size());
	}

	@Test
	public void showsTheUsersMobileAndEmail() {
		seedAccount("user1", "pw1234", "Home", "ACU000000001");
		cloud().account("user1").email = "user1@example.org";
		cloud().account("user1").mobile = "13800000001";
		MainTabHostActivity main = logIn("user1", "pw1234");
		showTab(main, SETTINGS_TAB).findViewById(R.id.setting_usermanage).performClick();
		SetUserManagerActivity info = next(SetUserManagerActivity.class);
		// The user's info is loaded from the cloud asynchronously, so the e-mail is waited for
		// before the other fields are read.
		waitFor("the user's info", () -> "user1@example.org".equals(text(info, R.id.useremail_default)));
		assertEquals("13800000001", text(info, R.id.usertel_default));
		assertEquals("user1", text(info, R.id.username_default));
	}
}
