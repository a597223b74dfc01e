/*
 * Walks the registration, settings, contact, about, help and invite screens the way a user reaches
 * them. Activities are built with Robolectric, buttons and list rows are clicked, and the intent
 * each screen starts becomes the input of the next screen. Results are checked in the in-process
 * backend's Store (users, codes, chats, activity events), in shared preferences, and in
 * Robolectric's records of toasts and started activities. Answers from the backend arrive
 * asynchronously, so checks that depend on them wait through waitFor.
 */
package com.garnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.facebook.share.widget.AppInviteDialog;
import com.synoto.icouch.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Registration, settings, about and help, contact and invites, as the user reaches them. */
public class RegTest extends AppTestCase {

	private static void clickRow(AdapterView<?> list, int position) {
		// Binds a fresh row view through the adapter and clicks it with that row's position and
		// the adapter's id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static Intent waitForStarted(final Activity activity, Class<?> expected) {
		final Intent[] started = new Intent[1];
		// Polls the activity's own record of started activities, since the start may follow an
		// asynchronous sign-in. The first intent popped must be of the expected class.
		waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Picks a row of the age or gender dialog SignUp shows. */
	private static void pickInDialog(SignUp signUp, int position) {
		// The dialog appears through a fragment transaction, so idle lets that transaction commit
		// before the lookup by tag.
		idle();
		DialogFragment dialog = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("dialogSingleSelect");
		assertNotNull("age/gender dialog", dialog);
		clickRow((ListView) dialog.getView().findViewById(R.id.lv_single_select), position);
	}

	@Test
	public void facebookSignUpRegistersAndTheChatRoomSendsWithTheNewToken() {
		ActivityController<AppHome> homeController = Robolectric.buildActivity(AppHome.class).setup();
		AppHome home = homeController.get();
		((ViewPager) home.findViewById(R.id.pager_app_home)).setCurrentItem(2);
		idle();
		EditText chatInput = (EditText) home.findViewById(R.id.edit_message);
		chatInput.setText("Hello from Mira");
		home.findViewById(R.id.fl_send_btn).performClick();
		Intent toRegister = nextStarted(home, RegisterHome.class);

		RegisterHome register = Robolectric.buildActivity(RegisterHome.class, toRegister).setup().get();
		register.findViewById(R.id.img_fb_connect).performClick();
		Intent toSignUp = waitForStarted(register, SignUp.class);
		// The Facebook button passes registervia 2; the Google button passes 3.
		assertEquals(2, toSignUp.getIntExtra("registervia", 0));
		assertEquals("Mira Kovac", toSignUp.getStringExtra("userName"));
		assertEquals("mira.kovac@mail.example", toSignUp.getStringExtra("email"));

		// Home stays paused and stopped while SignUp runs. It is resumed at the end, which is when
		// the queued chat is expected to go out.
		homeController.pause().stop();
		final SignUp signUp = Robolectric.buildActivity(SignUp.class, toSignUp).setup().get();
		assertEquals("Mira Kovac", ((EditText) signUp.findViewById(R.id.edit_name)).getText().toString());
		((EditText) signUp.findViewById(R.id.edit_mobile)).setText("9812345670");
		signUp.findViewById(R.id.btn_get_code).performClick();
		final EditText code = (EditText) signUp.findViewById(R.id.edit_code);
		waitFor("verification code", () -> code.length() > 0);
		// The filled-in code must be exactly the one the backend issued for that number.
		assertEquals(BackendServer.store().codes.get("9812345670"), code.getText().toString());
		signUp.findViewById(R.id.btn_register).performClick();
		// RegisterHome, the screen behind SignUp, finishing shows that registration closes the
		// whole sign-up path.
		waitFor("registered, RegisterHome closed", () -> register.isFinishing());
		synchronized (BackendServer.store()) {
			assertTrue(requested("GET https://api.example /v1/api/register/setUser/"));
		}

		// The token saved on the device is the key of the new user in the store.
		String token = Util.getUserTokenNew(signUp);
		Store.User user = BackendServer.store().users.get(token);
		assertEquals("Mira Kovac", user.name);
		assertEquals("104857392016", user.socialId);
		assertEquals("Mira Kovac", prefs().getString("user_name", ""));

		// Age is picked first, then gender. Row 12 of the age list is stored as "25", and row 1 of
		// the gender list as "1".
		pickInDialog(signUp, 12);
		pickInDialog(signUp, 1);
		waitFor("SignUp done", () -> signUp.isFinishing());
		assertEquals("25", user.age);
		assertEquals("1", user.gender);

		homeController.start().resume();
		// The chat typed before registering is found by its text and must carry the new token, so
		// the queued message takes the token current at send time.
		waitFor("queued chat sent", () -> {
			for (Store.Chat chat : BackendServer.store().chats.values()) {
				if ("Hello from Mira".equals(chat.text)) {
					return token.equals(chat.token);
				}
			}
			return false;
		});
	}

	@Test
	public void signUpWithAWrongCodeShowsTheServersMessageAndStaysUnregistered() {
		Intent toSignUp = new Intent(RuntimeEnvironment.getApplication(), SignUp.class).putExtra("registervia", 3)
				.putExtra("userId", "104857392016").putExtra("userName", "Mira Kovac").putExtra("email", "mira.kovac@mail.example");
		final SignUp signUp = Robolectric.buildActivity(SignUp.class, toSignUp).setup().get();
		((EditText) signUp.findViewById(R.id.edit_mobile)).setText("9812345670");
		signUp.findViewById(R.id.btn_get_code).performClick();
		final EditText code = (EditText) signUp.findViewById(R.id.edit_code);
		waitFor("verification code", () -> code.length() > 0);
		// Whichever code the backend issued, the other of "0000" and "1111" is typed, so the code
		// never matches.
		code.setText(BackendServer.store().codes.get("9812345670").equals("0000") ? "1111" : "0000");
		signUp.findViewById(R.id.btn_register).performClick();
		waitFor("server's message", () -> "The verification code does not match".equals(ShadowToast.getTextOfLatestToast()));
		// An empty stored token means the device is still unregistered.
		assertEquals("", Util.getUserTokenNew(signUp));
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void genderDialogKeepsItsTitleAndListWhenRecreated() {
		Intent toSignUp = new Intent(RuntimeEnvironment.getApplication(), SignUp.class).putExtra("registervia", 3);
		ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class, toSignUp).setup();
		controller.get().setAgeGender(1, "25"); // the age is picked: the gender is asked
		idle();
		// After recreate, the fragment manager restores the dialog, which must still show the
		// gender title and its two rows.
		controller.recreate();
		idle();
		View dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogSingleSelect")).getView();
		assertEquals(controller.get().getString(R.string.title_select_gender),
				((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());
		assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_single_select)).getAdapter().getCount());
	}

	@Test
	public void googleSignInReachesSignUpWithTheAccount() {
		RegisterHome register = Robolectric.buildActivity(RegisterHome.class).setup().get();
		register.findViewById(R.id.img_reg_via_google_plus).performClick();
		Intent toSignUp = waitForStarted(register, SignUp.class);
		assertEquals(3, toSignUp.getIntExtra("registervia", 0));
		assertEquals("Mira Kovac", toSignUp.getStringExtra("userName"));
		assertEquals("mira.kovac@mail.example", toSignUp.getStringExtra("email"));
		// The account's gender reaches SignUp as the int 1.
		assertEquals(1, toSignUp.getIntExtra("gender", 0));
	}

	@Test
	public void googleSignInOfAnAccountWithoutPictureReachesSignUp() throws Exception {
		File account = File.createTempFile("signin", ".properties");
		FileWriter out = new FileWriter(account);
		out.write("name=Mira Kovac\nemail=mira.kovac@mail.example\nid=104857392016\ngender=female\n");
		out.close();
		// The signin.account property points sign-in at this properties file, whose account has no
		// picture, so userImagePath is expected to be empty.
		System.setProperty("signin.account", account.getPath());
		try {
			RegisterHome register = Robolectric.buildActivity(RegisterHome.class).setup().get();
			register.findViewById(R.id.img_reg_via_google_plus).performClick();
			Intent toSignUp = waitForStarted(register, SignUp.class);
			assertEquals("Mira Kovac", toSignUp.getStringExtra("userName"));
			assertEquals("", toSignUp.getStringExtra("userImagePath"));
		} finally {
			// Clearing the property and deleting the file lets later tests sign in with the
			// default account.
			System.clearProperty("signin.account");
			account.delete();
		}
	}

	@Test
	public void facebookWithoutConnectionWarnsAndDoesNotLogIn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connectivity shadow reports a disconnected Wi-Fi network, so the Facebook click
		// should stop at the connection check.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RegisterHome register = Robolectric.buildActivity(RegisterHome.class).setup().get();
		register.findViewById(R.id.img_fb_connect).performClick();
		idle();
		assertEquals("No internet connection. Please try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
		assertFalse(register.isFinishing());
	}

	@Test
	public void settingsReachTheServerAndChangeWhichPushesShow() {
		// The token and name are written directly, so the profile opens as user u1002 without
		// going through registration.
		prefs().edit().putString("user_token_new", "u1002").putString("user_name", "Vikram Shah").commit();
		Intent toProfile = new Intent(RuntimeEnvironment.getApplication(), ProfilePage.class).putExtra("userToken", "u1002");
		ProfilePage profile = Robolectric.buildActivity(ProfilePage.class, toProfile).setup().get();
		shadowOf(profile).clickMenuItem(R.id.action_settings);
		final Settings settings = Robolectric.buildActivity(Settings.class, nextStarted(profile, Settings.class)).setup().get();
		// Quiz pushes start enabled. Saving with the box unchecked and a new name sets isQuizzes
		// to "0" and changes the name on the backend, while isUpdates stays "1".
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_push_quizzes)).isChecked());
		((CheckBox) settings.findViewById(R.id.cb_push_quizzes)).setChecked(false);
		((EditText) settings.findViewById(R.id.edit_user_name)).setText("Vikram S");
		settings.findViewById(R.id.btn_save_settings).performClick();
		waitFor("settings saved", () -> settings.getString(R.string.txt_settings_saved).equals(ShadowToast.getTextOfLatestToast()));

		Store.User user = BackendServer.store().users.get("u1002");
		assertEquals("0", user.isQuizzes);
		assertEquals("1", user.isUpdates);
		assertEquals("Vikram S", user.name);
		// The saved choice is then applied per push actid: 11 is hidden and 19 is shown.
		assertFalse("quiz push hidden", Util.isShowNotification(settings, 11, prefs()));
		assertTrue("update push shown", Util.isShowNotification(settings, 19, prefs()));
	}

	@Test
	public void contactFeedbackReachesTheServerPastTheEmptyAdTechBanner() {
		// Banner type 2 with an id puts one child into the container but leaves it GONE, since
		// that banner has nothing to show.
		prefs().edit().putBoolean("isAdBannerEnabledPage", true).putInt("bottomPageAdBannerType", 2)
				.putString("bottomPageAdBannerId", "garnenex-page").commit();
		AppHome home = Robolectric.buildActivity(AppHome.class).setup().get();
		// Drawer row 4 opens ContactUsPage.
		clickRow((ListView) home.findViewById(R.id.lv_drawer), 4);
		final ContactUsPage contact = Robolectric.buildActivity(ContactUsPage.class, nextStarted(home, ContactUsPage.class))
				.setup().get();
		idle();
		ViewGroup banner = (ViewGroup) contact.findViewById(R.id.rl_admob_container_contact_us);
		assertEquals(1, banner.getChildCount());
		assertEquals(View.GONE, banner.getVisibility());

		((EditText) contact.findViewById(R.id.edit_feedback)).setText("Please add more quizzes");
		contact.findViewById(R.id.btn_send_feedback).performClick();
		// The feedback is stored as an activity event of kind "feedback", with the text as its
		// value.
		waitFor("feedback stored", () -> {
			for (Store.Event e : BackendServer.store().activity) {
				if ("feedback".equals(e.kind) && "Please add more quizzes".equals(e.value)) {
					return true;
				}
			}
			return false;
		});
		waitFor("thanks", () -> contact.getString(R.string.txt_thanks_feedback).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutListOpensAboutAppPageAndTheHelpPages() {
		// The URL stored as fbPageUrl is what the About list's second row opens.
		prefs().edit().putBoolean("isAdBannerEnabledPage", true).putInt("bottomPageAdBannerType", 1)
				.putString("bottomPageAdBannerId", "/1575/page").putString("fbPageUrl", "http://media.example/page/facebook.html")
				.commit();
		AppHome home = Robolectric.buildActivity(AppHome.class).setup().get();
		clickRow((ListView) home.findViewById(R.id.lv_drawer), 5);
		AboutPage about = Robolectric.buildActivity(AboutPage.class, nextStarted(home, AboutPage.class)).setup().get();
		ListView list = (ListView) about.findViewById(R.id.lv_about);

		clickRow(list, 0);
		AboutAppPage aboutApp = Robolectric.buildActivity(AboutAppPage.class, nextStarted(about, AboutAppPage.class))
				.setup().get();
		idle();
		ViewGroup banner = (ViewGroup) aboutApp.findViewById(R.id.rl_admob_container_app_about_page);
		assertEquals(1, banner.getChildCount());
		assertEquals(View.GONE, banner.getVisibility());
		// Building AboutAppPage with banner type 1 must still leave its text visible, while the
		// banner container holds one child and stays GONE.
		assertEquals(View.VISIBLE, aboutApp.findViewById(R.id.txt_about2_2).getVisibility());

		clickRow(list, 1);
		assertEquals("http://media.example/page/facebook.html", nextStarted(about, WebViewActivity.class).getStringExtra("url"));

		clickRow(list, 5);
		HomeHelp help = Robolectric.buildActivity(HomeHelp.class, nextStarted(about, HomeHelp.class)).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager_tutorial);
		// The pager has one page per tutorial image plus one extra page. Turning to that extra
		// page, at index imgTutorials.length, finishes HomeHelp.
		assertEquals(TutorialApp.imgTutorials.length + 1, pager.getAdapter().getCount());
		ImageView page = (ImageView) help.findViewById(R.id.img_app_tutorial);
		assertEquals(TutorialApp.imgTutorials[0], shadowOf(page.getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(TutorialApp.imgTutorials.length);
		assertTrue("last page closes the help", help.isFinishing());
	}

	@Test
	public void helpPagesTurnedWithTheScreenKeepTheirImages() {
		ActivityController<HomeHelp> controller = Robolectric.buildActivity(HomeHelp.class).setup();
		((ViewPager) controller.get().findViewById(R.id.pager_tutorial)).setCurrentItem(1);
		controller.recreate();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager_tutorial);
		assertEquals(1, pager.getCurrentItem());
		List<Integer> images = new ArrayList<Integer>(); // pages 0 to 2 are made
		// After recreate the pager at item 1 rebuilds its neighbours, so the images of pages 1 and
		// 2 must be among the children it built.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.img_app_tutorial);
			images.add(shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		assertTrue(images.toString(), images.contains(TutorialApp.imgTutorials[1]) && images.contains(TutorialApp.imgTutorials[2]));
	}

	@Test
	public void inviteFriendsOnFacebookSendsTheAppLink() {
		// The app link URL is read from preferences, and AppInviteDialog.lastShown exposes the
		// content the invite showed.
		prefs().edit().putString("fbAppLinkUrl", "https://fb.me/garnenex").commit();
		AppHome home = Robolectric.buildActivity(AppHome.class).setup().get();
		// Drawer row 3 opens the invite-friends dialog, looked up after idle by its tag.
		clickRow((ListView) home.findViewById(R.id.lv_drawer), 3);
		idle();
		DialogFragment invite = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialogTagInviteFriends");
		invite.getView().findViewById(R.id.img_fb_share).performClick();
		assertEquals("https://fb.me/garnenex", AppInviteDialog.lastShown.getApplinkUrl());
	}
}
