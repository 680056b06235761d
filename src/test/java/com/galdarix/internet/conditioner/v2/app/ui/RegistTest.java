package com.galdarix.internet.conditioner.v2.app.ui;

import static com.galdarix.internet.conditioner.v2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.common.DlgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {
	@Before
	public void before() {
		setUp();
	}

	@After
	public void after() {
		tearDown();
	}

	/**
	 * The box is ticked on every call, so no test here registers with the agreement unticked.
	 */
	private static void fill(RegistActivity regist, String name, String pass, String again) {
		((EditText) regist.findViewById(R.id.regist_user)).setText(name);
		((EditText) regist.findViewById(R.id.regist_pwd)).setText(pass);
		((EditText) regist.findViewById(R.id.regist_verify_pass)).setText(again);
		((CheckBox) regist.findViewById(R.id.regist_checked)).setChecked(true);
		regist.findViewById(R.id.btn_regist).performClick();
	}

	/** Register (the agreement opens on the way) → logged in → main tabs on the invalid group's bind prompt. */
	@Test
	public void registerLogsInAndAsksToBindADevice() {
		LoginActivity login = startApp();
		login.findViewById(R.id.id_tv_regist).performClick();
		RegistActivity regist = next(RegistActivity.class);
		regist.findViewById(R.id.tv_agreement).performClick();
		AgreementActivity agreement = next(AgreementActivity.class);
		// The default test locale loads the English agreement asset.
		assertEquals("file:///android_asset/agreement_en.html",
				shadowOf((WebView) agreement.findViewById(R.id.agreement_info)).getLastLoadedUrl());
		agreement.findViewById(R.id.title_child_left).performClick();
		assertTrue(agreement.isFinishing());

		fill(regist, "newbie", "secret9", "secret9");
		// Registration answers asynchronously, so this polls until the success message shows and
		// then checks that the account exists.
		waitFor("the registered dialog", () -> regist.getString(R.string.prompt_msg_register_success).equals(alertMessage()));
		assertNotNull(cloud().account("newbie"));
		tapAlertButton(DialogInterface.BUTTON_POSITIVE);

		MainTabHostActivity main = next(MainTabHostActivity.class);
		// A new account has no devices. The group is marked invalid, and the air control tab opens
		// with the not-found bind prompt.
		assertTrue(app().isInValidGroup());
		assertTrue(currentTab(main) instanceof AirControlActivity);
		assertTrue(DlgUtil.myDialog.isShowing());
		assertEquals(main.getString(R.string.haier_notfoundair),
				((TextView) DlgUtil.myDialog.getWindow().findViewById(R.id.dialog_content)).getText().toString());
	}

	/** The register screen's own checks: short password, passwords that differ; a taken name is the server's error. */
	@Test
	public void registerChecksPasswordsAndTakenName() {
		seedAccount("taken", "secret1", "Home");
		LoginActivity login = startApp();
		login.findViewById(R.id.id_tv_regist).performClick();
		RegistActivity regist = next(RegistActivity.class);

		// "abc" has three characters, below the six the message names, so it is refused on the
		// screen.
		fill(regist, "someone", "abc", "abc");
		assertEquals(regist.getString(R.string.string_prompt_register_password_length_6_to_255), alertMessage());
		// The negative button closes the alert before the next attempt.
		tapAlertButton(DialogInterface.BUTTON_NEGATIVE);
		fill(regist, "someone", "secret1", "secret2");
		assertEquals(regist.getString(R.string.string_prompt_register_password_inconsistent), alertMessage());
		tapAlertButton(DialogInterface.BUTTON_NEGATIVE);
		assertNull(cloud().account("someone"));

		fill(regist, "taken", "secret1", "secret1");
		// The server's refusal is shown as the failure head followed by the user-used text.
		String expected = regist.getString(R.string.warn_register_fail_head) + regist.getString(R.string.error_user_used);
		waitFor("the server's error", () -> expected.equals(alertMessage()));
	}
}
