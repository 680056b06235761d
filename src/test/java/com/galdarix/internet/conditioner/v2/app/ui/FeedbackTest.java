/*
 * Drives the feedback tab of a logged-in account under the zh-rCN locale. Each test seeds an
 * account, opens tab 3 through feedback(), and waits for the first fetch to finish before it acts.
 * Text goes in through send(). Pictures go in through pickPicture(), which answers the camera or
 * gallery intent the way those apps would. pull() replays a drag on the list to refresh it.
 * Results are checked against the list adapter, toasts, dialogs, and what SettingsApi recorded for
 * the user.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.widget.BaseBottomMenu;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SettingsApi;

/** The feedback tab (tab 3 in CN/TW). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FeedbackTest {
	/**
	 * Holds the provider registered in before(), so pickPicture can turn the camera's output uri
	 * back into a file path.
	 */
	private MediaStoreStandIn mediaStore;

	@Before
	public void before() {
		setUp();
		// The device's media store: a camera intent's file:// output is scanned into it first, and
		// the camera writes to the file behind the content uri it gives.
		mediaStore = org.robolectric.Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
	}

	@After
	public void after() {
		tearDown();
	}

	public static class MediaStoreStandIn extends android.content.ContentProvider {
		private final java.util.List<String> files = new java.util.ArrayList<String>();

		@Override
		public synchronized android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			files.add(path);
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
			return out;
		}

		/**
		 * Reverses call(): the uri's last segment minus one indexes the recorded paths, so
		 * .../file/1 maps to files.get(0). Both methods lock the provider, so the list isn't read
		 * while it is being appended.
		 */
		synchronized File file(Uri uri) {
			return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static SettingFeedBackActivity feedback(String user) {
		// Derives the device MAC from the name's last two characters in upper case. For "fb61"
		// that gives "AC0000000661".
		seedAccount(user, "secret1", "Home", "AC00000006" + user.substring(user.length() - 2).toUpperCase());
		SettingFeedBackActivity f = (SettingFeedBackActivity) showTab(logIn(user, "secret1"), 3);
		// The first fetch counts as done only when the empty-list placeholder shows feedback_toast
		// and a feedback timestamp has been stored. Acting earlier could race that fetch.
		waitFor("the first fetch", () -> f.getString(R.string.feedback_toast)
				.equals(((TextView) f.findViewById(R.id.detail_contentNull)).getText().toString())
				&& com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil.getInstance(app()).getFeedBackTimestamp() > 0);
		return f;
	}

	private static ListView list(SettingFeedBackActivity f) {
		return (ListView) f.findViewById(android.R.id.list);
	}

	private static void send(SettingFeedBackActivity f, String text) {
		((EditText) f.findViewById(R.id.feedback_edit)).setText(text);
		f.findViewById(R.id.feedback_send).performClick();
	}

	/** Pulls the list down by 300 px and lets go. */
	private static void pull(View v) {
		// All events share one down time. Each move is stamped t + y ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Sends 20 moves, from y=40 to y=610 in 30 px steps, after a down at y=10. The release
		// comes at y=610.
		for (int y = 40; y <= 610; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
	}

	/** The camera or gallery app: taps the bottom menu's button and answers the picker with a picture (or cancels). */
	private void pickPicture(SettingFeedBackActivity f, int menuButton, boolean ok) throws Exception {
		// The camera button opens the bottom menu. Child 0 is the camera and any other index is
		// the gallery, as the branches below expect.
		f.findViewById(R.id.feedback_camera).performClick();
		BaseBottomMenu menu = (BaseBottomMenu) f.findViewById(R.id.mBottomMenu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(menuButton).performClick();
		Intent picker = nextIntent();
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		if (menuButton == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, picker.getAction());
			Uri out = (Uri) picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The JPEG is written only on success, so a cancelled camera leaves the output file
			// untouched and the result carries no data.
			if (ok) {
				try (FileOutputStream os = new FileOutputStream(mediaStore.file(out))) {
					picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}
			}
			f.onActivityResult(114, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
			// The gallery picture is always written. Only a successful result carries its file uri
			// as the intent data.
			File chosen = new File(app().getCacheDir(), "gallery.png");
			try (FileOutputStream os = new FileOutputStream(chosen)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			f.onActivityResult(116, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? new Intent().setData(Uri.fromFile(chosen)) : null);
		}
	}

	/** A suggestion is sent and listed; the service's reply comes with a pull to refresh. */
	@Test
	public void sendAndPullToRefresh() {
		SettingFeedBackActivity f = feedback("fb61");
		send(f, "The timer page is hard to find");
		// Waits for the adapter, since the send completes after performClick returns.
		waitFor("the suggestion listed", () -> list(f).getAdapter() != null && list(f).getAdapter().getCount() == 1);
		assertEquals(f.getString(R.string.string_submit_success), ShadowToast.getTextOfLatestToast());
		assertEquals("The timer page is hard to find", SettingsApi.suggestions("fb61").get(0));
		// The reply is added on the server side. The pull is what makes the app fetch it, giving a
		// second row.
		assertTrue(SettingsApi.reply("fb61", "It is the second tab"));
		pull(f.findViewById(R.id.feedback_lv));
		waitFor("the reply listed", () -> list(f).getAdapter().getCount() == 2);
		// Lets the list lay out its rows before getChildAt reads them.
		idle();
		View reply = list(f).getChildAt(1);
		assertEquals("It is the second tab", ((TextView) reply.findViewById(R.id.feedback_list_item_content_writing)).getText().toString());
		// A reply from the service shows the left-hand author view.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.feedback_list_item_left_author).getVisibility());
	}

	/** Up to three pictures from camera or gallery (a cancelled camera adds none), sent, then opened from the list. */
	@Test
	public void picturesSentAndOpened() throws Exception {
		SettingFeedBackActivity f = feedback("fb62");
		ViewGroup thumbnails = (ViewGroup) f.findViewById(R.id.feedback_img_ll);
		// A cancelled camera adds no thumbnail.
		pickPicture(f, 0, false);
		assertEquals(0, thumbnails.getChildCount());
		pickPicture(f, 0, true);
		pickPicture(f, 1, true);
		pickPicture(f, 0, true);
		assertEquals(3, thumbnails.getChildCount());
		// A fourth picture is refused before any picker starts: no intent, only the limit toast.
		f.findViewById(R.id.feedback_camera).performClick();
		((BaseBottomMenu) f.findViewById(R.id.mBottomMenu)).getChildAt(1).performClick();
		assertNull(nextIntent());
		assertEquals(f.getString(R.string.picture_num_limit), ShadowToast.getTextOfLatestToast());

		send(f, "Three pictures of the remote");
		waitFor("the suggestion listed", () -> list(f).getAdapter() != null && list(f).getAdapter().getCount() == 1);
		// Sending clears the pending thumbnails, and all three pictures reach the server with the
		// suggestion.
		assertEquals(0, thumbnails.getChildCount());
		assertEquals(3, SettingsApi.pictures("fb62").size());
		idle();
		ViewGroup grid = (ViewGroup) list(f).getChildAt(0).findViewById(R.id.feedback_list_item_content_picture_gv);
		assertEquals(3, grid.getChildCount());
		View cell = grid.getChildAt(0).findViewById(R.id.feedback_gv_item_img);
		cell.performClick();
		// Opening a cell marks it with the tag "show".
		waitFor("the picture shown", () -> "show".equals(cell.getTag()));
	}

	/** Text XML can't carry is refused with the dialog and not sent. */
	@Test
	public void textWithMarkupIsRefused() {
		SettingFeedBackActivity f = feedback("fb63");
		// The angle brackets are what trigger the refusal dialog.
		send(f, "Temperature <25> is too low");
		assertEquals(f.getString(R.string.warn_feedback_contains_Illegal_character),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Gives a send that shouldn't happen time to arrive, so the empty check means something.
		pause(500);
		assertTrue(SettingsApi.suggestions("fb63").isEmpty());
	}
}
