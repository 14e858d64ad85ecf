/*
 * Drives the voice check that the launch sends to the engine, and the engine choice in Settings,
 * answering each CHECK_TTS_DATA request with chosen voice names. Results are read from the app's
 * statics and from the engine stored in its preferences.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The voice check at start and the engine choice. */
public class EngineTest extends AppTestSupport {

	static final String OTHER = "org.other.speech";

	String storedEngine() {
		// Mode 0 is private, and an unset preference reads as empty.
		return context.getSharedPreferences("FontPrefs", 0).getString("TTS_Engine_Pref", "");
	}

	@Test
	public void upToFiveMatchingVoicesBecomeTheLocales() throws Exception {
		// The German voice does not match, and eng-ZAF would be a sixth match. The five kept are
		// eng-usa, eng-gbr, eng-aus, eng-ind and eng-nzl, lower-cased and in the order given.
		launchWithVoices("deu-DEU", "eng-USA", "ENG-GBR", "eng-AUS", "eng-IND", "eng-NZL", "eng-ZAF");
		assertEquals("eng-usa", Biblespeech.str_locale1);
		assertEquals("eng-gbr", Biblespeech.str_locale2);
		assertEquals("eng-nzl", Biblespeech.str_locale5);
		// locale3 is built from the whole lower-cased name as one language string.
		assertEquals(new java.util.Locale("eng-aus"), Biblespeech.locale3);
		assertEquals(ENGINE, storedEngine());
		assertNotNull(Biblespeech.EngineIcon);
	}

	@Test
	public void withNoMatchTheOtherEnginesAreAskedThenTheEngineDialogShows() throws Exception {
		installEngine(OTHER);
		Biblespeech main = launch();
		// The default engine offers only German, so no locale matches and the other installed
		// engines are asked.
		answerVoiceCheck(main, "deu-DEU");
		// each installed engine is asked in turn, the answer to its first request starting the second
		for (int engine = 0; engine < 2; engine++) {
			answerVoiceCheck(main, "any");
			answerVoiceCheck(main, "fra-FRA");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the error string followed by four line breaks.
		assertEquals(context.getString(R.string.TTS_Engine_Err_msg) + "\n\n\n\n",
				((TextView) dialog.findViewById(R.id.enginedialog)).getText().toString());
		// OK leads on to SampleAndReferral.
		dialog.findViewById(R.id.okbtn_enginedialog).performClick();
		idle();
		follow(main, SampleAndReferral.class);
	}

	@Test
	public void aMatchInALaterEngineIsStored() throws Exception {
		installEngine(OTHER);
		Biblespeech main = launch();
		answerVoiceCheck(main, "deu-DEU");
		answerVoiceCheck(main, "any");
		answerVoiceCheck(main, "fra-FRA");
		answerVoiceCheck(main, "any");
		// Peeking leaves the request queued for answerVoiceCheck; its package names the engine
		// that must be stored once English is found.
		Intent check = shadowOf(main).peekNextStartedActivity();
		answerVoiceCheck(main, "eng-GBR");
		assertEquals(check.getPackage(), storedEngine());
		assertEquals("eng-gbr", Biblespeech.str_locale1);
	}

	@Test
	public void withoutAVoiceCheckTheDialogClosesTheApp() throws Exception {
		// With checkActivities on, Robolectric throws when an activity no app provides is started,
		// so the voice check cannot start and the engine dialog shows instead.
		shadowOf((android.app.Application) context).checkActivities(true);
		Biblespeech main = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.okbtn_enginedialog).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anEngineWhoseIconIsNoBitmapIsListedWithIt() throws Exception {
		installEngine(OTHER);
		// An adaptive icon is not a BitmapDrawable, so this checks that the list still shows an
		// image for that engine.
		shadowOf(context.getPackageManager()).setApplicationIcon(OTHER, new android.graphics.drawable.AdaptiveIconDrawable(
				new android.graphics.drawable.ColorDrawable(0xff336699), new android.graphics.drawable.ColorDrawable(0xffffffff)));
		Biblespeech main = launchWithVoices("eng-USA");
		click(main, R.id.settings_button_main);
		Settings settings = follow(main, Settings.class);
		click(settings, R.id.tts_engine_button);
		DynamicTtsEngine engines = follow(settings, DynamicTtsEngine.class);
		ListView lv = engines.findViewById(android.R.id.list);
		// The order of the two engine rows is not fixed, so the row is found by its text.
		int other = BookListTest.row(engines, 0).equals("OTHER") ? 0 : 1;
		assertEquals("OTHER", BookListTest.row(engines, other));
		assertNotNull(((ImageView) lv.getAdapter().getView(other, null, lv).findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void engineChoiceListsTheEnginesAndStoresTheChosenOne() throws Exception {
		installEngine(OTHER);
		Biblespeech main = launchWithVoices("eng-USA");
		click(main, R.id.settings_button_main);
		Settings settings = follow(main, Settings.class);
		assertEquals("VOICES   ", text(settings, R.id.tts_engine_button_text));
		click(settings, R.id.tts_engine_button);
		DynamicTtsEngine engines = follow(settings, DynamicTtsEngine.class);
		ListView lv = engines.findViewById(android.R.id.list);
		// Two engine rows, then a last row with the Change_voice_in_android_settings_expert_user
		// text.
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(java.util.Arrays.asList(BookListTest.row(engines, 0), BookListTest.row(engines, 1)).containsAll(
				java.util.Arrays.asList("VOICES (Default)", "OTHER")));
		assertEquals(context.getString(R.string.Change_voice_in_android_settings_expert_user), BookListTest.row(engines, 2));
		ImageView icon = lv.getAdapter().getView(0, null, lv).findViewById(R.id.icon);
		assertNotNull(icon.getDrawable());
		int other = BookListTest.row(engines, 0).equals("OTHER") ? 0 : 1;

		BookListTest.tap(engines, other);
		// With only a German voice, the choice is refused and the stored engine stays the default.
		answerVoiceCheck(engines, "deu-DEU");
		assertEquals("No English voice found in this engine\n", ShadowToast.getTextOfLatestToast());
		assertEquals(ENGINE, storedEngine());

		click(settings, R.id.tts_engine_button);
		engines = follow(settings, DynamicTtsEngine.class);
		BookListTest.tap(engines, other);
		// An English voice makes the choice stick: the engine is stored, the first locale is set,
		// and the list closes with RESULT_OK.
		answerVoiceCheck(engines, "eng-GBR");
		assertEquals("Text-to-speech engine set to: " + OTHER + "\n", ShadowToast.getTextOfLatestToast());
		assertEquals(OTHER, storedEngine());
		assertEquals("eng-gbr", Biblespeech.str_locale1);
		assertTrue(engines.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(engines).getResultCode());
		// the result that the engine choice leaves when it closes
		settings.onActivityResult(settings.DATA_FOR_ENGINE_RESULT, Activity.RESULT_OK, new Intent());
		// Settings handles the result by starting a new Settings, whose button shows the chosen
		// engine's name.
		assertEquals("OTHER   ", text(follow(settings, Settings.class), R.id.tts_engine_button_text));
	}
}
