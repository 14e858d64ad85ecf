/*
 * Checks the main menu after launch: its button labels, and the ad probability, music addresses
 * and volumes read from the served settings and music list; a second test serves a settings file
 * with another line after the wanted key.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends AppTestSupport {

	@Test
	public void launcherShowsTheMainMenuWithItsButtons() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		assertTrue(texts(main.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("Listen", "Resume", "Delete", "Settings", "Help", "Voices", "Exit")));
		// the remote settings and music list
		assertEquals(30, Biblespeech.Interstitial_probability);
		assertEquals(SERVER + "music/intro.wav", Biblespeech.MusicSplashIntroStream);
		assertEquals(60, Biblespeech.VolumeSplashIntroStream);
		assertEquals(SERVER + "music/exit.wav", Biblespeech.MusicSplashExitStream);
		assertEquals(55, Biblespeech.VolumeSplashExitStream);
		// The background track's digit sits just before ".wav", five chars from the end; for
		// night3.wav it is 3, and the expected volume is 35 + 5 * 3 = 50.
		int night = Biblespeech.MusicBackgroundStream.charAt(Biblespeech.MusicBackgroundStream.length() - 5) - '0';
		assertEquals(SERVER + "music/night" + night + ".wav", Biblespeech.MusicBackgroundStream);
		assertEquals(35 + 5 * night, Biblespeech.VolumeBackgroundStream);
	}

	@Test
	public void theRequestedRemoteSettingIsReadWhateverFollowsIt() throws Exception {
		serveInstead("settings.csv", "Interstitial_probability, 30\nBanner_probability, 5\n");
		launch();
		assertEquals(30, Biblespeech.Interstitial_probability);
	}
}
