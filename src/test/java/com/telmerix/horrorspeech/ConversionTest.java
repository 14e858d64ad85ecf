/*
 * Checks the text rules that the download and the remote lists rest on: how a line is classed and
 * split at sentence ends, and how the header and title block are cut off. It also checks which
 * headings start chapters, how spoken text is cleaned, and that bad settings or music lines keep
 * the defaults.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

/** The rules that the download, the remote lists and the speech rest on. */
public class ConversionTest extends AppTestSupport {

	/**
	 * CHAPTER (1) follows five blank lines and CHAPTER (2) four, while CHAPTER (7) follows only
	 * three and is not indexed.
	 */
	static final String BOOK = "A header line\n*** START OF THE RULES ***\n\nRULES\nby Tester\n\n\n\n\n\n"
			+ "CHAPTER (1)\n\n1 Fear & dread; the \"ebook\" hid [nothing].\n2 It waited and waited...\n\n\n\n"
			+ "CHAPTER (7) after three blank lines\n1 Not a chapter.\n\n\n\n\nCHAPTER (2)\n\n1 The last verse.\n\n\n\n\n"
			+ "THE END\n*** END OF THE RULES ***\n";

	@Test
	public void lineTypes() {
		// PhrasElement is an inner class, so it needs a DynamicList instance; get() without setup
		// builds one without starting it.
		DynamicList.PhrasElement line = Robolectric.buildActivity(DynamicList.class).get().new PhrasElement();
		assertTrue(line.SetPhrasElement("The night was cold\n"));
		assertEquals(DynamicList.PhrasElement.NO_BREAK, line.GetTypeString());
		assertEquals("The night was cold ", line.GetPartOne());
		line.SetPhrasElement("He ran. She hid\n");
		assertEquals(DynamicList.PhrasElement.MIDDLE, line.GetTypeString());
		assertEquals("He ran. ", line.GetPartOne());
		assertEquals("She hid ", line.GetPartTwo());
		// The stop after J in a by-line does not count as a sentence end.
		line.SetPhrasElement("by J. Smith\n");
		assertEquals(DynamicList.PhrasElement.FALSE_ALARM, line.GetTypeString());
		// The underscore becomes a space in the part kept.
		line.SetPhrasElement("The end_came.\n");
		assertEquals(DynamicList.PhrasElement.END, line.GetTypeString());
		assertEquals("The end came. ", line.GetPartOne());
		line.SetPhrasElement("\n");
		assertEquals(DynamicList.PhrasElement.ONLY_EOL, line.GetTypeString());
		// After a reset, a line holding only a stop is refused and leaves the type at -1.
		line.ResetPhrasElement();
		assertFalse(line.SetPhrasElement(".\n"));
		assertEquals(-1, line.GetTypeString());
	}

	@Test
	public void theHeaderAndTitleBlockAreStripped() throws Exception {
		BufferedReader book = new BufferedReader(new StringReader(BOOK));
		DynamicList.InitialFileStrip(book);
		// With the marker, the lines through the title block are consumed and the next read gives
		// an empty line; with no marker, every line is consumed.
		assertEquals("", book.readLine());
		book = new BufferedReader(new StringReader("no marker\nat all\n"));
		DynamicList.InitialFileStrip(book);
		assertNull(book.readLine());
	}

	@Test
	public void chaptersStartAfterFourBlankLinesAndSpeechIsCleaned() throws Exception {
		serveInstead("booklist.csv", "Tester, 2026, Rules, 1 KB, " + SERVER + "books/rules.txt\n", "books/rules.txt", BOOK);
		DynamicChapter chapters = BookListTest.openBook(BookListTest.openList(launchWithVoices("eng-USA")), 0);
		List<String> index = Files.readAllLines(new File(filesDir, "Index_rules.txt").toPath());
		assertEquals(6, index.size());
		assertTrue(index.get(2).contains(", CHAPTER (1) , "));
		assertTrue(index.get(3).contains(", CHAPTER (2) , "));
		assertEquals(5, chapters.getListAdapter().getCount());

		BookListTest.tap(chapters, 1);
		startReader(chapters);
		awaitSpoken(3);
		assertEquals("chapter 1 ", spoken().get(0));
		assertEquals("1 fear  and  dread  the  hid nothing. ", spoken().get(1));
		assertEquals("2 it waited and waited. ", spoken().get(2));
	}

	@Test
	public void aMalformedSettingOrMusicLineKeepsTheDefaults() throws Exception {
		serveInstead("settings.csv", "Interstitial_probability, many\n",
				"music_list.csv", "number, name, author, licence, link, volume\n"
						+ "1, Intro, short line, " + SERVER + "music/intro.wav\n"
						+ "2, Exit, a, b, " + SERVER + "music/exit.wav, 55\n"
						+ "3, Night, a, b, " + SERVER + "music/night1.wav, loud\n");
		launch();
		// many is not a number, so the probability stays 0.
		assertEquals(0, Biblespeech.Interstitial_probability);
		// the short line does not count: the next one is the intro's
		assertEquals(SERVER + "music/exit.wav", Biblespeech.MusicSplashIntroStream);
		assertEquals(55, Biblespeech.VolumeSplashIntroStream);
		// The Night line's volume is loud, not a number, so the exit keeps its empty link and
		// volume 50.
		assertEquals("", Biblespeech.MusicSplashExitStream);
		assertEquals(50, Biblespeech.VolumeSplashExitStream);
	}
}
