/*
 * Opens Settings from the main menu and checks that each font, voice, bar and toggle choice lands
 * in the FontPrefs store and on screen, that restore defaults resets them, and that the next
 * launch follows them. Font and restore choices close Settings and reopen it, so the tests follow
 * the new instance each time.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The settings screen from the main menu: every change is stored and shown. */
public class SettingsTest extends AppTestSupport {

	SharedPreferences prefs() {
		return context.getSharedPreferences("FontPrefs", 0);
	}

	Settings open() throws Exception {
		// Two voices, so two locale buttons show and a third is hidden.
		Biblespeech main = launchWithVoices("eng-USA", "eng-GBR");
		click(main, R.id.settings_button_main);
		return follow(main, Settings.class);
	}

	static void drag(Settings settings, int bar, int progress) {
		SeekBar seekBar = settings.findViewById(bar);
		seekBar.setProgress(progress);
		// setProgress does not call onStopTrackingTouch, so it is called directly to store the
		// value as a release would.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	@Test
	public void fontChoicesAreStoredAndShownInTheSampleText() throws Exception {
		Settings settings = open();
		// Size 1 is the small size and colour 3 is 0xff0000ff; the reopened screen shows both in
		// its sample text and checks the type button.
		click(settings, R.id.RadioButtonFontSize01);
		assertTrue(settings.isFinishing());
		settings = follow(settings, Settings.class);
		click(settings, R.id.RadioButtonFontType01);
		settings = follow(settings, Settings.class);
		click(settings, R.id.RadioButtonFontColor03);
		settings = follow(settings, Settings.class);
		assertEquals(1, prefs().getInt("Font_Size_Pref", 0));
		assertEquals(1, prefs().getInt("Font_Type_Pref", 0));
		assertEquals(3, prefs().getInt("Font_Color_Pref", 0));
		TextView sample = settings.findViewById(R.id.SampleText);
		assertEquals(Biblespeech.font_small_dip, sample.getTextSize(), 0.01);
		assertEquals(0xff0000ff, sample.getCurrentTextColor());
		assertTrue(((RadioButton) settings.findViewById(R.id.RadioButtonFontType01)).isChecked());
	}

	@Test
	public void voiceButtonsCarryTheFoundLocales() throws Exception {
		Settings settings = open();
		assertEquals("USA", text(settings, R.id.RadioButtonLocale01));
		assertEquals("GBR", text(settings, R.id.RadioButtonLocale02));
		assertEquals(View.GONE, settings.findViewById(R.id.RadioButtonLocale03).getVisibility());
		click(settings, R.id.RadioButtonLocale02);
		assertEquals(2, prefs().getInt("Locale_Pref", 0));
	}

	@Test
	public void barsStorePitchSpeedAndMusicLevels() throws Exception {
		Settings settings = open();
		// Pitch 0 is stored as 1 and speed 100 as 5; music 60 gives level 2, and music 20 gives 0,
		// which turns music off with a toast.
		drag(settings, R.id.pitch_bar, 0);
		drag(settings, R.id.speed_bar, 100);
		assertEquals(1, prefs().getInt("Voice_Pitch_Pref", 0));
		assertEquals(5, prefs().getInt("Voice_Speed_Pref", 0));
		assertEquals("Voice speed: 5", text(settings, R.id.TextView06));
		drag(settings, R.id.music_bar, 60);
		assertEquals(2, prefs().getInt("Music_Background_Pref", 0));
		assertEquals("Background music: 2", text(settings, R.id.TextView07));
		drag(settings, R.id.music_bar, 20);
		// Each getInt default differs from the expected value, so a missing key fails the
		// assertion.
		assertEquals(0, prefs().getInt("Music_Background_Pref", -1));
		assertEquals("Background music: OFF", text(settings, R.id.TextView07));
		assertEquals("Turning background music off", ShadowToast.getTextOfLatestToast());
		// The intro toggle flips Music_Intro_Pref from 1 to 0 and back.
		click(settings, R.id.ToggleButtonMusicBackground00_1);
		assertEquals(0, prefs().getInt("Music_Intro_Pref", 1));
		click(settings, R.id.ToggleButtonMusicBackground00_1);
		assertEquals(1, prefs().getInt("Music_Intro_Pref", 0));
	}

	@Test
	public void restoreDefaultsStoresAndShowsThem() throws Exception {
		prefs().edit().putInt("Font_Size_Pref", 3).putInt("Voice_Pitch_Pref", 5).putInt("Music_Background_Pref", 4)
				.putInt("Music_Intro_Pref", 0).commit();
		Settings settings = open();
		assertEquals("Voice pitch: 5", text(settings, R.id.TextView05));
		// Restore writes size 2, type 3, colour 1, pitch 3, music off and intro on, then reopens
		// the screen with them shown.
		click(settings, R.id.restore_defaults);
		assertTrue(settings.isFinishing());
		settings = follow(settings, Settings.class);
		assertEquals(2, prefs().getInt("Font_Size_Pref", 0));
		assertEquals(3, prefs().getInt("Font_Type_Pref", 0));
		assertEquals(1, prefs().getInt("Font_Color_Pref", 0));
		assertEquals(0, prefs().getInt("Music_Background_Pref", -1));
		assertEquals(1, prefs().getInt("Music_Intro_Pref", 0));
		assertEquals("Voice pitch: 3", text(settings, R.id.TextView05));
		assertTrue(((RadioButton) settings.findViewById(R.id.RadioButtonFontSize02)).isChecked());
		click(settings, R.id.submit_demo);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theNextStartUsesWhatWasStored() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		// Intro music plays at first; after the intro is turned off, the next launch creates no
		// intro player at all.
		assertTrue(shadowOf(main.mpMain).isReallyPlaying());
		click(main, R.id.settings_button_main);
		Settings settings = follow(main, Settings.class);
		click(settings, R.id.ToggleButtonMusicBackground00_1);
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		main = launchWithVoices("eng-USA");
		assertEquals(null, main.mpMain);
	}
}
