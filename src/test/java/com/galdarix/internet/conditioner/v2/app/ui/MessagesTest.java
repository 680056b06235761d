package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.service.MessageService;
import com.galdarix.internet.conditioner.v2.app.service.RemoteSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AirApi;

/** Messages: stored by the app, listed (tab 2 outside CN/TW), read, deleted, notified. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Before
	public void before() throws Exception {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/** Logs in, then the socket stand-in pushes an alarm and the given business messages; returns the main tabs once all are stored. */
	private static MainTabHostActivity loggedInWithMessages(String user, String mac, String... messageIds) {
		seedAccount(user, "secret1", "Home", mac);
		MainTabHostActivity main = logIn(user, "secret1");
		waitFor("the remote socket", () -> remoteDevices().size() == 1);
		sockets().pushAlarm(mac, "50e00b");
		// Alarms are stored with MESSAGETYPE=1 and business messages with MESSAGETYPE=0. Waiting
		// here means the alarm is stored before any message is pushed.
		waitFor("the alarm stored", () -> rows("MESSAGETYPE=1") == 1);
		for (String id : messageIds) {
			AirApi.message(id, 0, "Title " + id, "Text of " + id);
			sockets().pushMessage(id);
		}
		// Waits for exactly as many message rows as ids given; with no ids it waits for zero.
		waitFor("the messages stored", () -> rows("MESSAGETYPE=0") == messageIds.length);
		return main;
	}

	/**
	 * where is passed unchanged as the selection, with no arguments; null counts every row. The
	 * cursor is closed in finally even if getCount throws.
	 */
	static int rows(String where) {
		Cursor c = app().getContentResolver().query(HaierProvider.Message.CONTENT_URI, null, where, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static View row(ListView lv, int position) {
		// idle() first lets pending layout run, so the list's children match its adapter.
		idle();
		// getChildAt indexes only the visible children. If the first visible position is 2,
		// position 3 is child 1.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click queued on the main looper before the caller checks its
		// effect.
		idle();
	}

	/** The list shows the stored alarm and message, unread; the detail marks it read; delete from the detail. */
	@Test
	public void listDetailReadAndDelete() {
		MessageActivity list = (MessageActivity) showTab(loggedInWithMessages("msg71", "AC00000007A1", "N0711"), 2);
		ListView lv = (ListView) list.findViewById(R.id.message_lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Title N0711", ((TextView) row(lv, 0).findViewById(R.id.msg_item_msg)).getText().toString());
		// A visible marker on the new message row means it is unread.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.msg_item_isread).getVisibility());
		assertEquals(list.getString(R.string.string_air_warn), ((TextView) row(lv, 1).findViewById(R.id.msg_item_msg)).getText().toString());

		lv.performItemClick(row(lv, 0), 0, 0);
		MessageInfoActivity info = (MessageInfoActivity) open(nextIntent());
		assertEquals("Text of N0711", ((TextView) info.findViewById(R.id.msginfo_messagcontent)).getText().toString());
		// Opening the detail marks the message read, so exactly one row has MESSAGEREAD=1.
		assertEquals(1, rows("MESSAGEREAD=1"));
		// The right title button deletes the message once the prompt is confirmed. The detail then
		// finishes and the list reloads to the alarm alone.
		info.findViewById(R.id.title_child_right).performClick();
		confirm();
		assertTrue(info.isFinishing());
		waitFor("the list reloaded", () -> lv.getAdapter().getCount() == 1);

		lv.performItemClick(row(lv, 0), 0, 0);
		MessageInfoActivity alarm = (MessageInfoActivity) open(nextIntent());
		// The alarm's detail hides the delete button.
		assertEquals(View.GONE, alarm.findViewById(R.id.title_child_right).getVisibility());
	}

	/** In edit mode a message is deleted from the list; an alarm has no delete icon. */
	@Test
	public void deleteFromListInEditMode() {
		MessageActivity list = (MessageActivity) showTab(loggedInWithMessages("msg72", "AC00000007A2", "N0721"), 2);
		ListView lv = (ListView) list.findViewById(R.id.message_lv);
		// The right title button puts the list into edit mode. There the alarm row's marker is
		// INVISIBLE, while the message row's marker can be tapped to reach its delete button.
		list.findViewById(R.id.title_child_right).performClick();
		assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.msg_item_isread).getVisibility());
		row(lv, 0).findViewById(R.id.msg_item_isread).performClick();
		row(lv, 0).findViewById(R.id.message_delete_btn).performClick();
		waitFor("the message gone from the list", () -> lv.getAdapter().getCount() == 1);
		// The delete reaches the provider, not only the list.
		assertEquals(0, rows("MESSAGETYPE=0"));
	}

	/** A message's notification opens that message. */
	@Test
	public void notificationOpensItsMessage() {
		loggedInWithMessages("msg73", "AC00000007A3", "N0731");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = null;
		// The last notification whose ticker equals the message text wins. String.valueOf turns a
		// null ticker into "null", so notifications without a ticker never match.
		for (Notification each : shadowOf(nm).getAllNotifications()) {
			if ("Text of N0731".equals(String.valueOf(each.tickerText))) {
				n = each;
			}
		}
		assertNotNull("the message's notification", n);
		// The PendingIntent's saved intent is opened directly, the way a tap on the notification
		// would open it.
		MessageInfoActivity info = (MessageInfoActivity) open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("Title N0731", ((TextView) info.findViewById(R.id.msginfo_msg)).getText().toString());
		assertEquals(1, rows("MESSAGEREAD=1"));
		// A null selection deletes every message row. Opening the same intent again then finishes
		// at once.
		app().getContentResolver().delete(HaierProvider.Message.CONTENT_URI, null, null);
		assertTrue("a deleted message's notification opens nothing", open(shadowOf(n.contentIntent).getSavedIntent()).isFinishing());
	}

	/** In zh_TW the message centre opens from settings and Back leaves it. */
	@Test
	@Config(qualifiers = "zh-rTW")
	public void messageCentreFromSettingsCanBeLeftInTaiwan() {
		seedAccount("msg74", "secret1", "Home", "AC00000007A4");
		SettingActivity s = (SettingActivity) showTab(logIn("msg74", "secret1"), 4);
		// In zh-TW the info row of settings is visible and holds the message centre entry. In the
		// default locale SettingsTest expects it GONE.
		assertEquals(View.VISIBLE, s.findViewById(R.id.info_rl).getVisibility());
		s.findViewById(R.id.setting_message_center).performClick();
		MessageActivity list = (MessageActivity) open(nextIntent());
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_child_left).getVisibility());
		// Sends the whole key press, down then up.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	/** Demo mode (CN): the demo messages are listed; opening one leaves the stored messages as they were; delete removes it from the list. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void demoMessagesLeaveStoredOnesAlone() {
		ContentValues stored = new ContentValues();
		stored.put("MESSAGETITLE", "Stored earlier");
		stored.put("MESSAGECONTENT", "Text");
		stored.put("MESSAGETYPE", 0);
		stored.put("MESSAGEREAD", 0);
		// parseId must be 1, so the table starts empty and this row is the only stored one.
		assertEquals(1, ContentUris.parseId(app().getContentResolver().insert(HaierProvider.Message.CONTENT_URI, stored)));
		LoginActivity login = startApp();
		long t = SystemClock.uptimeMillis();
		// Three events from y=400 to y=150 within 40 ms make an upward fling on the login screen,
		// which enters demo mode.
		login.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		login.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		login.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 150, 0));
		SettingActivity s = (SettingActivity) showTab(next(MainTabHostActivity.class), 4);
		s.findViewById(R.id.setting_message_center).performClick();
		MessageActivity list = (MessageActivity) open(nextIntent());
		ListView lv = (ListView) list.findViewById(R.id.message_lv);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 opens the second demo message, whose title is checked next.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent detail = nextIntent();
		MessageInfoActivity info = (MessageInfoActivity) open(detail);
		assertEquals(list.getString(R.string.string_virtual_msg_title2), ((TextView) info.findViewById(R.id.msginfo_msg)).getText().toString());
		// No row has MESSAGEREAD=1, so the stored message is still unread.
		assertEquals(0, rows("MESSAGEREAD=1"));
		info.findViewById(R.id.title_child_right).performClick();
		confirm();
		// Robolectric does not deliver activity results by itself. receiveResult hands the
		// detail's result to the list, which then drops the deleted entry.
		shadowOf(list).receiveResult(detail, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(1, lv.getAdapter().getCount());
		// rows(null) counts every row: the stored message is still there, so the demo delete
		// changed only the list.
		assertEquals(1, rows(null));
	}

	/** After quitting, MessageService logs in itself, listens, and notifies what the socket pushes. */
	@Test
	public void messageServiceNotifiesAfterQuit() {
		seedAccount("msg80", "secret1", "Home", "AC00000008A0");
		AirApi.message("N0801", 0, "Night", "Good night");
		LoginActivity login = startApp();
		((CheckBox) login.findViewById(R.id.id_ckbox_rem_pass)).setChecked(true);
		MainTabHostActivity main = logIn(login, "msg80", "secret1");
		waitFor("the remote socket", () -> remoteDevices().size() == 1);
		// The session the foreground login holds. The wait below needs a different one.
		String foreground = cloud().account("msg80").session;
		// What the quit dialog does before System.exit (which would end the test's JVM).
		main.stopService(new Intent(main, RemoteSocketService.class));
		main.startService(new Intent(main, MessageService.class));
		main.finish();
		waitFor("MessageService's own session on the socket", () -> service(MessageService.class) != null
				&& !foreground.equals(cloud().account("msg80").session)
				&& sockets().sessions().contains(cloud().account("msg80").session) && sockets().connectionCount() == 1);
		sockets().pushAlarm("AC00000008A0", "50e00b");
		sockets().pushMessage("N0801");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm and the message each produce one notification, and each is stored once.
		waitFor("two notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);
		assertEquals(1, rows("MESSAGETYPE=1"));
		assertEquals(1, rows("MESSAGETYPE=0 AND MESSAGETITLE='Night'"));
	}
}
