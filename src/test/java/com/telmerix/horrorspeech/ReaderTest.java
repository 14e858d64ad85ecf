/*
 * Drives the reader through the chapter list, the bookmark list and the book list's continue
 * button, and checks what it speaks, shows, stores and plays. Speech is observed as the lines
 * handed to the engine, and a line's end can be signalled with engine.onDone, so the tests step
 * forward with finishLine and awaitSpoken. The lantern book's chapters, verses and index positions
 * are fixed, so exact lines and positions can be asserted. Preferences in FontPrefs are written
 * before the reader opens, so it reads them on start.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Reading aloud and the reader's controls, reached from the main menu, a book and a chapter. */
public class ReaderTest extends AppTestSupport {

	/** Opens the reader at a chapter row of the chapter list, and lets the engine start. */
	Biblespeechsolo openReader(int chapterRow) throws Exception {
		// Chapter rows match chapter numbers here: row 1 opens chapter 1, row 2 chapter 2, and row
		// 3 the last chapter.
		DynamicChapter chapters = BookListTest.downloadLantern(this);
		BookListTest.tap(chapters, chapterRow);
		return startReader(chapters);
	}

	String shown() {
		return ((TextView) reader.findViewById(R.id.speech_text)).getText().toString();
	}

	@Test
	public void readsLineAfterLineFromTheChapter() throws Exception {
		openReader(1);
		awaitSpoken(3);
		assertEquals("chapter 1 ", spoken().get(0));
		assertEquals("1 the lighthouse stood on a rock that the sea had tried to swallow for a hundred years. ",
				spoken().get(1));
		assertEquals("2 Old Tobin kept its lantern, and he had never once let the flame go out. ", shown());
		assertEquals(" THE LANTERN KEEPER -  CHAPTER (1) ", ((TextView) reader.findViewById(R.id.chapter_text)).getText().toString());
		assertTrue(((com.telmerix.mylibraries.SaundProgressBar) reader.findViewById(R.id.progress_bar3)).getProgress() > 0);
	}

	@Test
	public void readingStopsAtTheBooksLastLine() throws Exception {
		// After chapter 3's heading and three verses, the done callback for the final line closes
		// the reader, and no fifth line is spoken.
		openReader(3);
		awaitSpoken(4);
		assertEquals("3 every night since then the flame has turned blue for one moment, when the counting stops. ",
				lastSpoken());
		engine.onDone("line_read");
		await(() -> reader.isFinishing());
		awaitIdle();
		assertEquals(4, spoken().size());
	}

	@Test
	public void followsTheStoredFontVoicePitchAndSpeed() throws Exception {
		// Size 3 is the large size, colour 2 is 0xffb22222, pitch 5 and speed 1 become factors
		// 1.18 and 0.65, and locale 2 picks the second of the two voices offered.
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
		// The engine keeps pitch and rate in its params bundle as hundredths of the factor, read
		// here by reflection.
		android.os.Bundle params = org.robolectric.util.ReflectionHelpers.getField(tts, "mParams");
		assertEquals((int) (1.18f * 100), params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals((int) (0.65f * 100), params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertEquals(new java.util.Locale("eng-gbr"), shadowOf(tts).getCurrentLanguage());
	}

	@Test
	public void nextAndPreviousChapter() throws Exception {
		openReader(1);
		awaitSpoken(2);
		// Forward speaks chapter 2's heading once the current line is done, and rewind from
		// chapter 2 goes back to chapter 1's heading.
		click(reader, R.id.fwd_button);
		finishLine();
		assertEquals("chapter 2 ", lastSpoken());
		finishLine();
		click(reader, R.id.rew_button);
		finishLine();
		assertEquals("chapter 1 ", lastSpoken());
	}

	@Test
	public void pauseStopsSpeechAndGreysTheControlsPlayGoesOn() throws Exception {
		openReader(1);
		awaitSpoken(2);
		// Pause stops the engine and disables go-to; a done callback arriving after the pause
		// starts no new line.
		click(reader, R.id.pause_button);
		assertTrue(shadowOf(tts).isStopped());
		assertTrue(!reader.findViewById(R.id.goto_button).isEnabled());
		String line = lastSpoken();
		int paused = spoken().size();
		engine.onDone("line_read");
		awaitIdle();
		assertEquals(paused, spoken().size());
		// Play speaks the interrupted line again, so one finished line later the count is two
		// above the paused count: the repeat and the next line.
		click(reader, R.id.play_button);
		assertEquals(line, lastSpoken());
		assertTrue(reader.findViewById(R.id.goto_button).isEnabled());
		finishLine();
		assertEquals(paused + 2, spoken().size());
	}

	@Test
	public void goToChapterAndVerse() throws Exception {
		openReader(1);
		awaitSpoken(2);
		android.widget.Spinner chapter = reader.findViewById(R.id.chapter_spinner);
		android.widget.Spinner verse = reader.findViewById(R.id.verse_spinner);
		assertEquals(3, chapter.getAdapter().getCount());
		// The listener is called directly so that the verse list is rebuilt for chapter 2, which
		// has four verses, before it is read.
		chapter.setSelection(1);
		chapter.getOnItemSelectedListener().onItemSelected(chapter, null, 1, 1);
		assertEquals(4, verse.getAdapter().getCount());
		assertEquals("Verse 3", verse.getAdapter().getItem(2));
		verse.setSelection(2);
		// Go-to verse 3 first speaks the unnumbered line just before it, then verse 3, and closes
		// the panel.
		click(reader, R.id.goto_button);
		finishLine();
		assertEquals("it counted the steps too, in his own voice. ", lastSpoken());
		finishLine();
		assertEquals("3 he trimmed the wick with shaking hands and turned the lantern toward the stair. ", lastSpoken());
		assertTrue(!reader.panel.isOpen());
	}

	@Test
	public void searchFindsTheTextThenTheNextMatch() throws Exception {
		openReader(1);
		awaitSpoken(1);
		android.widget.EditText field = reader.findViewById(R.id.search);
		// The query is upper case but the match is the lower-case "step", so search ignores case;
		// two lines are finished before the found verse is on screen.
		field.setText("STEP");
		click(reader, R.id.search_button);
		finishLine();
		finishLine();
		assertTrue(shown().startsWith("3 He climbed the iron stair"));
		android.text.Spanned highlighted = (android.text.Spanned) ((TextView) reader.findViewById(R.id.speech_text)).getText();
		android.text.style.BackgroundColorSpan[] spans = highlighted.getSpans(0, highlighted.length(),
				android.text.style.BackgroundColorSpan.class);
		// Exactly one highlight span, covering only the matched word.
		assertEquals(1, spans.length);
		assertEquals("step", highlighted.subSequence(highlighted.getSpanStart(spans[0]), highlighted.getSpanEnd(spans[0])).toString());
		// Searching again with the same query moves on to the next match, in verse 4.
		click(reader, R.id.search_button);
		finishLine();
		finishLine();
		assertTrue(shown().startsWith("4 On the night of the storm"));

		field.setText("werewolf");
		click(reader, R.id.search_button);
		assertEquals("Text not found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesTheBookmarkAndLeavesEndWritesTheLastReadMark() throws Exception {
		openReader(1);
		awaitSpoken(3);
		// Save closes the reader and writes a one-line comma-separated bookmark: book file, index
		// file, language, author, title, a number, chapter heading, any text and 31; the last-read
		// mark is written too.
		click(reader, R.id.save_button);
		assertTrue(reader.isFinishing());
		String bookmark = new String(java.nio.file.Files.readAllBytes(new java.io.File(filesDir, "Bookmark_lantern.txt").toPath()));
		assertTrue(bookmark, bookmark.matches("lantern.txt, Index_lantern.txt, ENG, Mara Vell,  The Lantern Keeper, \\d+,  CHAPTER \\(1\\) , .*, 31"));
		assertTrue(new java.io.File(filesDir, "LastBM_lantern.txt").exists());

		// With the mark deleted, the end button alone must write it again, now for chapter 2 and
		// with one more signed number appended.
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

	/** Reads some lines of a chapter, leaves with the button, and returns the last line spoken. */
	String readThenLeave(int chapterRow, int lines, int button) throws Exception {
		openReader(chapterRow);
		awaitSpoken(lines);
		click(reader, button);
		awaitIdle();
		return lastSpoken();
	}

	@Test
	public void resumeReadsOnFromASavedBookmark() throws Exception {
		// Picking the saved book from the resume list speaks first the line last spoken before
		// saving, and the reader takes the book's title.
		String last = readThenLeave(2, 3, R.id.save_button);
		Biblespeech main = launch();
		click(main, R.id.resume_button);
		DynamicBookmark bookmarks = follow(main, DynamicBookmark.class);
		assertEquals("Resume\nThe Lantern Keeper", BookListTest.row(bookmarks, 0));
		BookListTest.tap(bookmarks, 0);
		startReader(bookmarks);
		awaitSpoken(1);
		assertEquals(last, spoken().get(0));
		assertEquals("The Lantern Keeper", reader.getTitle().toString());
	}

	@Test
	public void continueReadsOnFromTheNewestLastReadMark() throws Exception {
		// A hand-written last-read mark for another book is present, yet the continue button still
		// offers The Lantern Keeper and picks up at the line last spoken in it.
		String last = readThenLeave(3, 2, R.id.end_button);
		java.nio.file.Files.write(new java.io.File(filesDir, "LastBM_bellhouse.txt").toPath(),
				"bellhouse.txt, Index_bellhouse.txt, ENG, Ansel Grieve,  The Bell House, 6,  CHAPTER (1) , x, 28,1".getBytes());
		DynamicList list = BookListTest.openList(launch());
		assertEquals("Continue from where you left:\nThe Lantern Keeper", text(list, R.id.last_bookmark));
		click(list, R.id.last_bookmark);
		startReader(list);
		awaitSpoken(1);
		assertEquals(last, spoken().get(0));
	}

	@Test
	public void aFontChangeInSettingsShowsInTheReaderOnReturn() throws Exception {
		openReader(1);
		awaitSpoken(2);
		click(reader, R.id.settings_button_text);
		// Choosing a font size closes Settings and reopens it, and submit then closes the second
		// one.
		Settings settings = follow(reader, Settings.class);
		click(settings, R.id.RadioButtonFontSize03);
		assertTrue(settings.isFinishing());
		Settings again = follow(settings, Settings.class);
		click(again, R.id.submit_demo);
		// the result that Settings leaves when it closes
		reader.onActivityResult(reader.requestCodeForSettings, android.app.Activity.RESULT_CANCELED, null);
		idle();
		// Once the result arrives, the reader shows size 3, the large size.
		assertEquals(Biblespeech.font_large_dip, ((TextView) reader.findViewById(R.id.speech_text)).getTextSize(), 0.01);
	}

	@Test
	public void aPitchChangeInSettingsReopensTheBookThroughTheMainMenu() throws Exception {
		openReader(1);
		awaitSpoken(3);
		click(reader, R.id.settings_button_text);
		Settings settings = follow(reader, Settings.class);
		// The pitch bar at 100 is stored as pitch 5 and closes Settings.
		SettingsTest.drag(settings, R.id.pitch_bar, 100);
		assertTrue(settings.isFinishing());
		// On its return after the pitch change the reader closes, and the main menu, on its own
		// return, opens the book list.
		readerController.pause().resume();
		assertTrue(reader.isFinishing());
		String last = lastSpoken();
		mainController.pause().resume();
		DynamicList list = follow(mainController.get(), DynamicList.class);
		startReader(list);
		// the book opens with the settings over it, which close on submit
		click(follow(reader, Settings.class), R.id.submit_demo);
		awaitSpoken(1);
		// Reading goes on at the line last spoken, now with pitch 5's factor 1.18.
		assertEquals(last, spoken().get(0));
		android.os.Bundle params = org.robolectric.util.ReflectionHelpers.getField(tts, "mParams");
		assertEquals((int) (1.18f * 100), params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
	}

	/** Opens the reader at the first chapter with music at this level, once its fade-in is over. */
	org.robolectric.shadows.ShadowMediaPlayer openReaderWithMusic(int level) throws Exception {
		context.getSharedPreferences("FontPrefs", 0).edit().putInt("Music_Background_Pref", level).commit();
		openReader(1);
		org.robolectric.shadows.ShadowMediaPlayer music = shadowOf(reader.player_background);
		// the fade-in runs on its own thread, and the first music call is over once it ends
		await(() -> music.isReallyPlaying() && !reader.initial);
		return music;
	}

	@Test
	public void backgroundMusicPlaysAtTheChosenLevelOffWhilePausedReleasedOnLeaving() throws Exception {
		// Level 2 plays the served background track looping at 0.4 of its volume percentage; with
		// a served volume of 50 the left volume is 0.2.
		org.robolectric.shadows.ShadowMediaPlayer music = openReaderWithMusic(2);
		assertTrue(reader.player_background.isLooping());
		assertEquals(DataSource.toDataSource(Biblespeech.MusicBackgroundStream), music.getDataSource());
		assertTrue(Biblespeech.MusicBackgroundStream.startsWith(SERVER + "music/night"));
		assertEquals(0.4f * Biblespeech.VolumeBackgroundStream / 100, music.getLeftVolume(), 0.001);
		click(reader, R.id.pause_button);
		// Pause keeps the player but stops its looping.
		assertTrue(!reader.player_background.isLooping());
		click(reader, R.id.end_button);
		// Ending and destroying the reader releases the player.
		readerController.pause().stop().destroy();
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, music.getState());
	}

	@Test
	public void aReaderEndedByTheSystemStopsSpeakingAndReleasesItsMusic() throws Exception {
		org.robolectric.shadows.ShadowMediaPlayer music = openReaderWithMusic(2);
		awaitSpoken(1);
		// the next line's task runs on an executor of its own, which must come to rest
		java.util.concurrent.ExecutorService speaking = java.util.concurrent.Executors.newSingleThreadExecutor();
		// The task runs on a real executor, so awaitTermination fails the test if it is still
		// running ten seconds after the reader is destroyed.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(speaking);
		finishLine();
		readerController.pause().stop().destroy();
		speaking.shutdown();
		assertTrue(speaking.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, music.getState());
	}

	@Test
	public void withoutTheMusicListTheBundledMusicPlays() throws Exception {
		context.getSharedPreferences("FontPrefs", 0).edit().putInt("Music_Background_Pref", 1).commit();
		DynamicChapter chapters = BookListTest.downloadLantern(this);
		// With the stream flag cleared, level 1 plays the raw resource divine at 0.04 volume in
		// place of the served track.
		Biblespeech.flag_stream_success = false;
		BookListTest.tap(chapters, 1);
		startReader(chapters);
		org.robolectric.shadows.ShadowMediaPlayer music = shadowOf(reader.player_background);
		// the fade-in runs on its own thread, and the first music call is over once it ends
		await(() -> music.isReallyPlaying() && !reader.initial);
		assertEquals(DataSource.toDataSource(context, android.net.Uri.parse("android.resource://" + PKG + "/raw/divine")),
				music.getDataSource());
		assertEquals(0.04f, music.getLeftVolume(), 0.001);
	}

	@Test
	public void musicTurnsOffAndOnInTurnsAsTheLinesAreCounted() throws Exception {
		context.getSharedPreferences("FontPrefs", 0).edit().putInt("Music_Background_Pref", 3).commit();
		openReader(1);
		// the first line has counted, and the engine holds the next
		awaitSpoken(1);
		reader.kill_sleep = true;
		await(() -> reader.player_background.isLooping() && !reader.initial);
		// The call counter is shared and static, so it is reset and music marked on, and the calls
		// below are counted from 1.
		Biblespeechsolo.CallDefineMusicBackground = 0;
		Biblespeechsolo.MusicBackgroundOn = true;
		// Calls 1 to 15 keep the music looping, call 16 turns it off, calls 17 to 19 keep it off,
		// and call 20 turns it on again once the fade-out is over.
		for (int call = 1; call < 16; call++) {
			reader.DefineMusicBackground(false, false);
			assertTrue(reader.player_background.isLooping());
		}
		reader.DefineMusicBackground(false, false);
		assertTrue(!reader.player_background.isLooping());
		for (int call = 1; call < 4; call++) {
			reader.DefineMusicBackground(false, false);
			assertTrue(!reader.player_background.isLooping());
		}
		await(() -> !reader.fadeoutmusic_ongoing);
		reader.DefineMusicBackground(false, false);
		assertTrue(reader.player_background.isLooping());
	}

	@Test
	public void chapterForLineInItsThreeCases() throws Exception {
		openReader(1);
		awaitSpoken(1);
		reader.kill_sleep = true;
		// the index: the book at 0, chapters at 4, 13 and 23, the closing entries at 31
		reader.ChapterForLineNew(15, reader.NORM_CASE);
		assertEquals(" CHAPTER (2) ", reader.chaptertitle);
		reader.ChapterForLineNew(2, reader.NORM_CASE);
		assertEquals(" Mara Vell", reader.chaptertitle);
		// Forward from 5 goes to the next chapter start, 13; rewind from 15 goes to the start of
		// the chapter before, 4; rewind inside chapter 1 or past the index's end goes to 0.
		reader.ChapterForLineNew(5, reader.FWD_CASE);
		assertEquals(13, reader.currentline);
		reader.ChapterForLineNew(15, reader.REW_CASE);
		assertEquals(4, reader.currentline);
		reader.ChapterForLineNew(5, reader.REW_CASE);
		assertEquals(0, reader.currentline);
		reader.ChapterForLineNew(40, reader.REW_CASE);
		assertEquals(0, reader.currentline);
		// next from the last chapter ends the reading
		reader.ChapterForLineNew(25, reader.FWD_CASE);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void versesGoToAndAnEmptySearch() throws Exception {
		openReader(1);
		awaitSpoken(1);
		reader.kill_sleep = true;
		// Three verses give the labels Verse 1 to Verse 3.
		reader.FindVersesString(3);
		assertEquals(java.util.Arrays.asList("Verse 1", "Verse 2", "Verse 3"), reader.VersesList);
		reader.currentline = 10;
		// A chapter missing from the index shows a toast and moves currentline back two, from 10
		// to 8.
		reader.FindGotoString("CHAPTER (9)", "Verse 1", 9, 1);
		assertEquals("Verse not found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(8, reader.currentline);
		// Chapter 3 starts at 23, so its verse 1 is at 24.
		reader.FindGotoString("CHAPTER (3)", "Verse 1", 3, 1);
		assertEquals(24, reader.currentline);
		org.robolectric.shadows.ShadowToast.reset();
		// An empty query finds nothing and, like the missing chapter, moves currentline back two,
		// from 24 to 22.
		reader.FindSearchString("", true);
		assertEquals("Text not found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(22, reader.currentline);
	}
}
