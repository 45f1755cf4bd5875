/*
 * Drives the account, publishing, listing, rating and commenting screens end to end against the
 * test server that Stubs starts and stops. Accounts are made and signed in through RegisterUser's
 * two-step dialogs, and the signed-in state is read back from the "UserID" preference. The second
 * test depends on that order. It creates an account, publishes the build from the builder screen,
 * then opens the list and details activities from the intents each screen starts. Validation
 * toasts are asserted at once, while toasts that follow a server reply are awaited.
 */
package com.lordavel.smite.builds.russia;

import static com.lordavel.smite.builds.russia.Stubs.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts, publishing a build, the community list, rating and comments. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/** A name no earlier run of the stand-in has seen. */
	private static String newName() {
		// The name is "user" plus up to eight digits of the clock: a reading ending in 12345678
		// gives "user12345678", 12 characters, inside the accepted length range, and different on
		// each run so registration does not hit a taken name.
		return "user" + System.nanoTime() % 100000000;
	}

	/**
	 * -1 is the default when no account is stored, so any positive value means a sign-in or
	 * registration has completed.
	 */
	private static int userId() {
		return app().getSharedPreferences("UserID", 0).getInt("UserID", -1);
	}

	/**
	 * The cast holds for the username and password fields of both RegisterUser forms.
	 */
	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Used for toasts shown after a server reply, which arrive later than the click; checks done
	 * before any request is sent read the latest toast directly instead.
	 */
	private static void waitForToast(String text) {
		Stubs.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens RegisterUser's account form, fills it in and sends it. */
	private static void createAccount(Activity activity, String name, String pass1, String pass2) {
		// Clicking createAccount opens a second dialog, so the form must be fetched as the latest
		// dialog only after that click.
		RegisterUser register = new RegisterUser(activity);
		register.show();
		register.findViewById(R.id.createAccount).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		type(form, R.id.username, name);
		type(form, R.id.pass1, pass1);
		type(form, R.id.pass2, pass2);
		// Sending the form is what starts validation and, if it passes, the server request.
		form.findViewById(R.id.createAccountDone).performClick();
	}

	/**
	 * Same two-step shape as createAccount: signInDone on the first dialog opens the form, and the
	 * same id on the form sends it.
	 */
	private static void signIn(Activity activity, String name, String password) {
		RegisterUser register = new RegisterUser(activity);
		register.show();
		register.findViewById(R.id.signInDone).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		type(form, R.id.signInUsername, name);
		type(form, R.id.signInPass, password);
		form.findViewById(R.id.signInDone).performClick();
	}

	@Test
	public void registerAndSignInFollowTheirRules() throws Exception {
		// Starts the server in case an earlier test left it stopped.
		Stubs.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String name = newName();
		// "abc" has three characters, below the minimum, so the form is rejected before any
		// request and the toast is already there.
		createAccount(activity, "abc", "secret1", "secret1");
		assertEquals("Имя пользователя не может содержать больше 20 или меньше 6 символов!", ShadowToast.getTextOfLatestToast());
		createAccount(activity, name, "secret1", "secret2");
		assertEquals("Пароли не совпадают!", ShadowToast.getTextOfLatestToast());
		// Neither rejected form stored a user id.
		assertEquals(-1, userId());
		createAccount(activity, name, "secret1", "secret1");
		Stubs.waitFor(() -> userId() > 0);
		int id = userId();
		// Registering the same name again must be refused by the server, not by local checks,
		// hence the wait.
		createAccount(activity, name, "other12", "other12");
		waitForToast("Имя пользователя которое вы ввели уже существует, пожалуйста, выберите другое имя!");

		// Signing out by clearing the preference makes the following checks prove that sign-in
		// itself stores the id.
		app().getSharedPreferences("UserID", 0).edit().clear().commit();
		signIn(activity, name, "wrong12");
		waitForToast("Имя пользователя или пароль не верны, пожалуйста, попробуйте снова или зарегистрируйте бесплатный аккаунт!");
		assertEquals(-1, userId());
		signIn(activity, name, "secret1");
		waitForToast("Добро пожаловать " + name + "!");
		// Signing in restores the same id the account was created with.
		assertEquals(id, userId());

		// With the server down, the error is shown and the wait dialog no longer blocks the screen.
		Stubs.stop();
		try {
			signIn(activity, name, "secret1");
			// Right after sending the form, the latest dialog is the wait dialog shown during the
			// request.
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait instanceof ProgressDialog);
			waitForToast("Ошибка подключения к серверу, пожалуйста, попробуйте снова позже!");
			assertFalse(wait.isShowing());
		} finally {
			// Restarted in finally so a failed assertion does not leave the server down for other
			// tests.
			Stubs.start();
		}
	}

	@Test
	public void publishedBuildIsListedRatedAndCommented() throws Exception {
		// Publishing from the builder while signed out opens RegisterUser instead of sending the
		// build.
		FragmentChangeActivity main = BuilderTest.openWithAnubis(Stubs.mainScreen());
		main.findViewById(R.id.publishComBuild).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterUser);
		String name = newName();
		createAccount(main, name, "secret1", "secret1");
		// Once signed in, the same button publishes.
		Stubs.waitFor(() -> userId() > 0);

		BuilderTest.put(main, R.id.item1, 2);
		BuilderTest.put(main, R.id.item2, 7);
		BuilderTest.put(main, R.id.trinket1, 1);
		String buildName = "Билд " + name;
		((EditText) main.findViewById(R.id.buildName)).setText(buildName);
		((EditText) main.findViewById(R.id.buildDescript)).setText("Урон с первой минуты");
		// The build's items, name and description set above are what the later list and details
		// screens must show.
		main.findViewById(R.id.publishComBuild).performClick();
		waitForToast("Билд успешно опубликован!");

		main.findViewById(R.id.builder_com_builds).performClick();
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		// The list is opened for the god open in the builder, here id 1.
		assertEquals(1, listIntent.getIntExtra("godId", -1));
		CommunityBuildsActivity list = Robolectric.buildActivity(CommunityBuildsActivity.class, listIntent).setup().get();
		ListView builds = (ListView) list.findViewById(R.id.com_builds_list);
		Stubs.waitFor(() -> builds.getAdapter() != null);
		// Other runs' builds may be listed too, so the row is found by its name prefix; the last
		// match wins.
		int row = -1;
		for (int i = 0; i < builds.getAdapter().getCount(); i++) {
			if (Stubs.texts(builds.getAdapter().getView(i, null, builds)).get(0).startsWith(buildName)) {
				row = i;
			}
		}
		// A fresh build is listed as name, then author and rating 0.0 on a second line.
		assertEquals(buildName + "\nавтор: " + name + ", рейтинг: 0.0", Stubs.texts(builds.getAdapter().getView(row, null, builds)).get(0));
		builds.performItemClick(null, row, row);
		CommunityBuildDetailsActivity details = Robolectric
				.buildActivity(CommunityBuildDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The details list holds each item's name at even positions, each followed by its text:
		// position 5 holds the text that follows the trinket named at 4.
		List<String> shown = Stubs.texts(details.findViewById(R.id.details_items));
		assertEquals(buildName, Stubs.texts(details.findViewById(R.id.details_name)).get(0));
		assertEquals("Урон с первой минуты", Stubs.texts(details.findViewById(R.id.details_comment)).get(0));
		assertEquals("Жезл тота", shown.get(0));
		assertEquals("Сапоги мага", shown.get(2));
		assertEquals("Очищение", shown.get(4));
		assertTrue(shown.get(5).startsWith("Снимает контроль\n"));

		// Rating: the button until this user has rated, then this user's rating.
		View rate = details.findViewById(R.id.details_rate);
		// The rate button is shown only while this user has not rated, and appears after a server
		// check.
		Stubs.waitFor(() -> Stubs.texts(rate).contains("Оценить этот билд!"));
		Stubs.views(rate, android.widget.Button.class).get(0).performClick();
		AlertDialog rateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Stubs.views(rateDialog.getWindow().getDecorView(), RatingBar.class).get(0).setRating(4f);
		rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Билд оценён успешно!");
		// After rating, the rate area shows a RatingBar holding this user's 4.
		assertEquals(4f, Stubs.views(rate, RatingBar.class).get(0).getRating(), 0.01f);

		View comments = details.findViewById(R.id.details_comments);
		Stubs.waitFor(() -> Stubs.texts(comments).contains("У этого билда пока еще нет комметариев."));
		EditText message = (EditText) details.findViewById(R.id.build_message_edit);
		// "ок" has two characters, under the three-character minimum, so it is rejected locally
		// and the toast is immediate.
		message.setText("ок");
		details.findViewById(R.id.build_message_send).performClick();
		assertEquals("Коментарий должен содержать хотя бы 3 и не больше 1000 символов!", ShadowToast.getTextOfLatestToast());
		message.setText("Отличный билд!");
		details.findViewById(R.id.build_message_send).performClick();
		waitForToast("Коментарий успешно опубликован!");
		Stubs.waitFor(() -> Stubs.texts(comments).contains("Отличный билд!"));
		// Each comment is shown with its author as "by " and the name.
		assertTrue(Stubs.texts(comments).contains("by " + name));

		// The list now shows the rating; a god without builds says so.
		CommunityBuildsActivity again = Robolectric.buildActivity(CommunityBuildsActivity.class, listIntent).setup().get();
		ListView rated = (ListView) again.findViewById(R.id.com_builds_list);
		Stubs.waitFor(() -> rated.getAdapter() != null);
		assertEquals(buildName + "\nавтор: " + name + ", рейтинг: 4.0", Stubs.texts(rated.getAdapter().getView(row, null, rated)).get(0));
		// God 3 has no community builds, so the list shows its empty view.
		CommunityBuildsActivity none = Robolectric
				.buildActivity(CommunityBuildsActivity.class, new Intent(app(), CommunityBuildsActivity.class).putExtra("godId", 3)).setup().get();
		Stubs.waitFor(() -> ((ListView) none.findViewById(R.id.com_builds_list)).getAdapter() != null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.com_builds_empty).getVisibility());
	}
}
