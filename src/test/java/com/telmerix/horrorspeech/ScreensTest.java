/*
 * Walks from the main menu to the splash, help, sample-and-referral and exit screens and checks
 * their texts, the screens and store pages they open, their media players and the process kill on
 * exit. Screens started by an intent are followed, or rebuilt from that intent with Robolectric,
 * and background tasks are held still or waited on where timing matters. The rate tests count
 * launches through the shared apprate_prefs store, and that count decides on which launch the
 * prompt appears.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/** Splash, help, sample and referral, exit and the rate prompt, from the main menu. */
public class ScreensTest extends AppTestSupport {

	@Test
	public void splashShowsItsTitlesOverTheMainMenuAndItsButtonOrBackClosesIt() throws Exception {
		Biblespeech main = launch();
		answerVoiceCheck(main, "eng-USA");
		// the splash's own timer stays still, so that only the button or back closes it
		ShadowPausedAsyncTask.overrideExecutor(task -> {
		});
		// Peeking leaves the intent queued for follow while keeping a copy, used to build a second
		// splash that is closed with back.
		Intent splash = shadowOf(main).peekNextStartedActivity();
		SplashAnim anim = follow(main, SplashAnim.class);
		assertEquals("Horror", text(anim, R.id.LayoutSplashTitleFirstLine));
		assertEquals("Speech", text(anim, R.id.LayoutSplashTitleSecondLine));
		click(anim, R.id.SplashStartButton);
		assertTrue(anim.isFinishing());
		SplashAnim again = org.robolectric.Robolectric.buildActivity(SplashAnim.class, splash).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void helpShowsItsTextsAndOpensTheOtherScreens() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		click(main, R.id.help_button);
		Help help = follow(main, Help.class);
		assertEquals(context.getString(R.string.FullHelpListen_1), text(help, R.id.helplisten_1));
		assertEquals(context.getString(R.string.FullHelpExit_2), text(help, R.id.helpexit_2));
		TextView link = help.findViewById(R.id.helpcompleto_link);
		// The full-help text carries one link.
		assertEquals(1, link.getUrls().length);
		int[] buttons = { R.id.helpdelete_1_icon, R.id.helpresume_1_icon, R.id.helpsettings_1_icon, R.id.ButtonReferral_help,
				R.id.helpheader_1_icon };
		Class<?>[] screens = { DynamicDelete.class, DynamicBookmark.class, Settings.class, SampleAndReferral.class,
				DynamicList.class };
		// getNextStartedActivity takes each intent off the queue, so every check sees only its own
		// click's screen, and Help has finished by the end.
		for (int i = 0; i < buttons.length; i++) {
			click(help, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(help.isFinishing());
	}

	@Test
	public void sampleAndReferralPlaysTheSampleAndOpensTheStorePages() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		click(main, R.id.sampleandreferral_button);
		SampleAndReferral referral = follow(main, SampleAndReferral.class);
		assertEquals("VOICES   ", text(referral, R.id.tts_engine_button_text_ref));
		click(referral, R.id.sample_button);
		assertTrue(shadowOf(referral.mpMain).isReallyPlaying());
		String[] stores = { "com.svox.classic.langpack.eng_usa_fem", "com.ivona.tts.voicebeta.eng.usa.kendra",
				"com.google.android.tts" };
		int[] buttons = { R.id.referral_button_svox, R.id.referral_button_ivona, R.id.referral_button_google };
		// Each store button opens an in-between screen that, once built, sends a market view for
		// its package with a referrer and then finishes.
		for (int i = 0; i < buttons.length; i++) {
			click(referral, buttons[i]);
			Intent open = shadowOf(referral).getNextStartedActivity();
			Activity page = org.robolectric.Robolectric.buildActivity(
					Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
			Intent store = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertTrue(store.getDataString().startsWith("http://market.android.com/details?id=" + stores[i] + "&referrer="));
			assertTrue(page.isFinishing());
		}
		click(referral, R.id.tts_engine_button_ref);
		follow(referral, DynamicTtsEngine.class);
	}

	@Test
	public void theSampleTappedWhileItFadesOutPlaysOnUnfaded() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		click(main, R.id.sampleandreferral_button);
		SampleAndReferral referral = follow(main, SampleAndReferral.class);
		click(referral, R.id.sample_button);
		org.robolectric.shadows.ShadowMediaPlayer sample = shadowOf(referral.mpMain);
		// Tapping a store button while the sample plays starts it fading; the sample tapped 300 ms
		// later must then keep a steady volume, checked over a further second of real time.
		click(referral, R.id.referral_button_svox);
		Thread.sleep(300);
		click(referral, R.id.sample_button);
		Thread.sleep(300);
		float volume = sample.getLeftVolume();
		Thread.sleep(1000);
		assertEquals(volume, sample.getLeftVolume(), 0.0001);
		assertTrue(sample.isReallyPlaying());
	}

	@Test
	public void exitShowsTheExitScreenWithMusicAndItsButtonEndsTheApp() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		click(main, R.id.exit_button);
		// Exit closes the menu and opens the exit screen, which plays music.
		assertTrue(main.isFinishing());
		SplashExit exit = follow(main, SplashExit.class);
		assertEquals("Horror", text(exit, R.id.LayoutSplashExitTitleFirstLine));
		assertTrue(shadowOf(exit.mpMain).isReallyPlaying());
		// Earlier kills are cleared so the check sees only the one this button makes.
		ShadowProcess.clearKilledProcesses();
		click(exit, R.id.SplashExitButton);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		main = launchWithVoices("eng-USA");
		// Back on the menu also leads to the exit screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		follow(main, SplashExit.class);
	}

	/** Launches the app, and returns the rate dialog if that launch showed it. */
	AlertDialog launchAndGetRateDialog() throws Exception {
		// Only dialogs shown during this launch are scanned; ProgressDialog is an AlertDialog
		// subclass, so it is skipped, and the last remaining one is returned, or null if none.
		int before = ShadowDialog.getShownDialogs().size();
		launchWithVoices("eng-USA");
		AlertDialog rate = null;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
			if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
				rate = (AlertDialog) dialog;
			}
		}
		return rate;
	}

	@Test
	public void theRateDialogShowsOnTheFourthLaunch() throws Exception {
		// Launches 1 to 3 show nothing; the fourth shows the prompt.
		for (int launch = 1; launch < 4; launch++) {
			assertEquals(null, launchAndGetRateDialog());
		}
		AlertDialog dialog = launchAndGetRateDialog();
		assertEquals(context.getString(R.string.appratereminder),
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// later: as many launches again
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
		for (int launch = 1; launch < 4; launch++) {
			assertEquals(null, launchAndGetRateDialog());
		}
		dialog = launchAndGetRateDialog();
		// The host is taken before the click, since the positive button opens the market page from
		// it.
		Activity host = mainController.get();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=" + PKG, shadowOf(host).getNextStartedActivity().getDataString());
		// After rating, five more launches show no prompt.
		for (int launch = 1; launch < 6; launch++) {
			assertEquals(null, launchAndGetRateDialog());
		}
	}

	@Test
	public void noThanksEndsThePromptAndACrashKeepsItAway() throws Exception {
		for (int launch = 1; launch < 4; launch++) {
			launchAndGetRateDialog();
		}
		// The fourth launch's prompt is refused, and the fifth shows nothing.
		launchAndGetRateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(null, launchAndGetRateDialog());

		// Clearing the rate store starts the count again, so this is launch 1.
		context.getSharedPreferences("apprate_prefs", 0).edit().clear().commit();
		launchAndGetRateDialog();
		// A crash is handed to the default handler, and afterwards launches 2 to 5 show no prompt,
		// the fourth included.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		} catch (RuntimeException rethrown) {
			// the default handler may pass the crash on
		}
		for (int launch = 2; launch < 6; launch++) {
			assertEquals(null, launchAndGetRateDialog());
		}
	}
}
