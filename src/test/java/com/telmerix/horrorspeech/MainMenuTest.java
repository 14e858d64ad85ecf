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
		assertEquals(30, Biblespeech.Interstitial_probability);
	}
}
