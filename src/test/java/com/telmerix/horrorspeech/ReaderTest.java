package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/** Reading aloud and the reader's controls, reached from the main menu, a book and a chapter. */
public class ReaderTest extends AppTestSupport {

	ActivityController<Biblespeechsolo> readerController;
	Biblespeechsolo reader;
	TextToSpeech tts;

	/** Opens the reader at a chapter row of the chapter list, and lets the engine start. */
	Biblespeechsolo openReader(int chapterRow) throws Exception {
		DynamicChapter chapters = BookListTest.downloadLantern(this);
		BookListTest.tap(chapters, chapterRow);
		return startReader(chapters);
	}

	Biblespeechsolo startReader(android.app.Activity from) throws Exception {
		readerController = followController(from, Biblespeechsolo.class);
		reader = readerController.get();
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return reader;
	}

	List<String> spoken() {
		return shadowOf(tts).getSpokenTextList();
	}

	/** Lets the engine speak until this many lines have been spoken. */
	void awaitSpoken(int lines) throws Exception {
		await(() -> spoken().size() >= lines);
	}

	String shown() {
		return ((TextView) reader.findViewById(R.id.speech_text)).getText().toString();
	}

	static void awaitIdle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			idle();
			Thread.sleep(10);
		}
	}

	@After
	public void leaveReader() {
		if (reader != null) {
			reader.kill_sleep = true;
		}
	}

	@Test
	public void readsLineAfterLineFromTheChapter() throws Exception {
		openReader(1);
		awaitSpoken(3);
		assertEquals("chapter 1 ", spoken().get(0));
		assertEquals("1 the lighthouse stood on a rock that the sea had tried to swallow for a hundred years. ",
				spoken().get(1));
		await(() -> shown().startsWith("2 Old Tobin"));
		assertEquals(" THE LANTERN KEEPER -  CHAPTER (1) ", ((TextView) reader.findViewById(R.id.chapter_text)).getText().toString());
		assertTrue(((com.telmerix.mylibraries.SaundProgressBar) reader.findViewById(R.id.progress_bar3)).getProgress() > 0);
	}

	@Test
	public void followsTheStoredFontVoicePitchAndSpeed() throws Exception {
		context.getSharedPreferences("FontPrefs", 0).edit().putInt("Font_Size_Pref", 3).putInt("Font_Type_Pref", 2)
				.putInt("Font_Color_Pref", 2).putInt("Voice_Pitch_Pref", 5).putInt("Voice_Speed_Pref", 1)
				.putInt("Locale_Pref", 2).commit();
		DynamicChapter chapters = BookListTest.openBook(BookListTest.openList(launchWithVoices("eng-USA", "eng-GBR")), 0);
		BookListTest.tap(chapters, 1);
		startReader(chapters);
		awaitSpoken(2);
		TextView line = reader.findViewById(R.id.speech_text);
		assertEquals(Biblespeech.font_large_dip, line.getTextSize(), 0.01);
		assertEquals(0xffb22222, line.getCurrentTextColor());
		assertEquals(reader.scriptbl_font, line.getTypeface());
		android.os.Bundle params = org.robolectric.util.ReflectionHelpers.getField(tts, "mParams");
		assertEquals((int) (1.18f * 100), params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals((int) (0.65f * 100), params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertEquals(new java.util.Locale("eng-gbr"), shadowOf(tts).getCurrentLanguage());
	}

	@Test
	public void nextAndPreviousChapter() throws Exception {
		openReader(1);
		awaitSpoken(2);
		click(reader, R.id.fwd_button);
		await(() -> spoken().contains("chapter 2 "));
		int at = spoken().size();
		click(reader, R.id.rew_button);
		await(() -> spoken().lastIndexOf("chapter 1 ") >= at);
	}

	@Test
	public void pauseStopsSpeechAndGreysTheControlsPlayGoesOn() throws Exception {
		openReader(1);
		awaitSpoken(2);
		click(reader, R.id.pause_button);
		assertTrue(!reader.findViewById(R.id.goto_button).isEnabled());
		// a line already on its way is spoken, then the reading halts
		awaitIdle();
		int paused = spoken().size();
		String line = spoken().get(paused - 1);
		awaitIdle();
		assertEquals(paused, spoken().size());
		click(reader, R.id.play_button);
		assertEquals(line, spoken().get(paused));
		awaitSpoken(paused + 3);
		assertTrue(reader.findViewById(R.id.goto_button).isEnabled());
	}

	@Test
	public void goToChapterAndVerse() throws Exception {
		openReader(1);
		awaitSpoken(2);
		android.widget.Spinner chapter = reader.findViewById(R.id.chapter_spinner);
		android.widget.Spinner verse = reader.findViewById(R.id.verse_spinner);
		assertEquals(3, chapter.getAdapter().getCount());
		chapter.setSelection(1);
		chapter.getOnItemSelectedListener().onItemSelected(chapter, null, 1, 1);
		assertEquals(4, verse.getAdapter().getCount());
		assertEquals("Verse 3", verse.getAdapter().getItem(2));
		verse.setSelection(2);
		click(reader, R.id.goto_button);
		await(() -> spoken().contains("3 he trimmed the wick with shaking hands and turned the lantern toward the stair. "));
		assertTrue(!spoken().contains("1 tobin stood on the extra step and listened to the wind. "));
		assertTrue(!reader.panel.isOpen());
	}

	@Test
	public void searchFindsTheTextThenTheNextMatch() throws Exception {
		openReader(1);
		awaitSpoken(1);
		android.widget.EditText field = reader.findViewById(R.id.search);
		field.setText("LANTERN");
		click(reader, R.id.search_button);
		await(() -> shown().startsWith("2 Old Tobin kept its lantern"));
		android.text.Spanned highlighted = (android.text.Spanned) ((TextView) reader.findViewById(R.id.speech_text)).getText();
		android.text.style.BackgroundColorSpan[] spans = highlighted.getSpans(0, highlighted.length(),
				android.text.style.BackgroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals("lantern", highlighted.subSequence(highlighted.getSpanStart(spans[0]), highlighted.getSpanEnd(spans[0])).toString());
		click(reader, R.id.search_button);
		await(() -> shown().startsWith("3 He trimmed the wick"));

		field.setText("werewolf");
		click(reader, R.id.search_button);
		assertEquals("Text not found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesTheBookmarkAndLeavesEndWritesTheLastReadMark() throws Exception {
		openReader(1);
		awaitSpoken(3);
		click(reader, R.id.save_button);
		assertTrue(reader.isFinishing());
		String bookmark = new String(java.nio.file.Files.readAllBytes(new java.io.File(filesDir, "Bookmark_lantern.txt").toPath()));
		assertTrue(bookmark, bookmark.matches("lantern.txt, Index_lantern.txt, ENG, Mara Vell,  The Lantern Keeper, \\d+,  CHAPTER \\(1\\) , .*, 31"));
		assertTrue(new java.io.File(filesDir, "LastBM_lantern.txt").exists());

		assertTrue(new java.io.File(filesDir, "LastBM_lantern.txt").delete());
		DynamicChapter chapters = BookListTest.openBook(BookListTest.openList(launch()), 0);
		BookListTest.tap(chapters, 2);
		startReader(chapters);
		awaitSpoken(2);
		click(reader, R.id.end_button);
		assertTrue(reader.isFinishing());
		String last = new String(java.nio.file.Files.readAllBytes(new java.io.File(filesDir, "LastBM_lantern.txt").toPath()));
		assertTrue(last, last.matches("lantern.txt, Index_lantern.txt, ENG, Mara Vell,  The Lantern Keeper, \\d+,  CHAPTER \\(2\\) , .*, 31,-?\\d+"));
	}
}
