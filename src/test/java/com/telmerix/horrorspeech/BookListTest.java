/*
 * Walks the book screens from the main menu against the local server: the list read from
 * booklist.csv, and a download that writes the book and its index into the files folder. It also
 * covers the chapter list, the data handed to the reader, the device-only list when the server is
 * empty or loading is cancelled, failed downloads, index size limits and deleting a book.
 * ConversionTest and EngineTest reuse the static helpers that open screens, read rows and tap
 * them.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The book list, download and convert, chapter list and delete, from the main menu's buttons. */
public class BookListTest extends AppTestSupport {

	/**
	 * The adapter is set only after the list has been read in the background, so the test waits
	 * for it.
	 */
	static DynamicList openList(Biblespeech main) throws Exception {
		click(main, R.id.listen_button);
		DynamicList list = follow(main, DynamicList.class);
		await(() -> list.getListAdapter() != null);
		return list;
	}

	static String row(Activity activity, int position) {
		ListView lv = activity.findViewById(android.R.id.list);
		// Returns the adapter's own text for the row, line breaks included.
		return lv.getAdapter().getItem(position).toString();
	}

	static void tap(Activity activity, int position) {
		ListView lv = activity.findViewById(android.R.id.list);
		// performItemClick needs a row view, so one is built from the adapter; the position also
		// serves as the row id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** Taps the book and waits until the chapter list opens. */
	static DynamicChapter openBook(DynamicList list, int position) throws Exception {
		tap(list, position);
		// The tap starts a download or a date check in the background, and the chapter list is
		// started only when that ends.
		await(() -> shadowOf(list).peekNextStartedActivity() != null);
		return follow(list, DynamicChapter.class);
	}

	static DynamicChapter downloadLantern(AppTestSupport test) throws Exception {
		// eng-USA passes the voice check, and row 0 of the served list is The Lantern Keeper.
		return openBook(openList(test.launchWithVoices("eng-USA")), 0);
	}

	List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(filesDir, name).toPath());
	}

	@Test
	public void listShowsTheServersBooks() throws Exception {
		DynamicList list = openList(launchWithVoices("eng-USA"));
		assertEquals(2, list.getListAdapter().getCount());
		// A server row holds author, year, title and size on separate lines; every line after the
		// first starts with a space.
		assertEquals("Mara Vell\n 1891\n The Lantern Keeper\n 2 KB", row(list, 0));
		assertTrue(row(list, 1).contains("The Bell House"));
	}

	@Test
	public void downloadWritesOneSentenceALineAndTheIndexThenOpensTheChapters() throws Exception {
		DynamicChapter chapters = downloadLantern(this);
		List<String> book = lines("lantern.txt");
		assertTrue(book.contains("CHAPTER (2) "));
		assertTrue(book.contains("2 Below him, something climbed the stair in the dark. "));
		assertTrue(book.contains("It counted the steps too, in his own voice. "));
		assertFalse(String.join("\n", book).contains("*** START"));
		// The index starts with a language, author and title line, then the book's own entry. Each
		// chapter entry holds a number, its heading, a number and the heading's first sentence.
		// The \1 in the last pattern makes END OF BOOK carry the same number twice.
		List<String> index = lines("Index_lantern.txt");
		assertEquals("ENG, Mara Vell,  The Lantern Keeper", index.get(0));
		assertEquals("0, Mara Vell, 0,  The Lantern Keeper", index.get(1));
		assertTrue(index.get(2).matches("\\d+, CHAPTER \\(1\\) , \\d+, 1 The lighthouse .*"));
		assertTrue(index.get(6).matches("(\\d+), END OF BOOK, \\1, END OF BOOK"));
		// the chapter list hides the book's own row and the closing entries
		assertEquals(6, chapters.getListAdapter().getCount());
		assertTrue(row(chapters, 1).startsWith(" CHAPTER (1) \n 1 The lighthouse"));
		ListView lv = chapters.findViewById(android.R.id.list);
		assertEquals(android.view.View.GONE, lv.getAdapter().getView(0, null, lv).getVisibility());
		assertEquals(android.view.View.GONE, lv.getAdapter().getView(4, null, lv).getVisibility());
	}

	@Test
	public void chapterOpensTheReaderAtItsLine() throws Exception {
		DynamicChapter chapters = downloadLantern(this);
		tap(chapters, 2);
		Intent reader = shadowOf(chapters).getNextStartedActivity();
		assertEquals(Biblespeechsolo.class.getName(), reader.getComponent().getClassName());
		String[] entry = lines("Index_lantern.txt").get(3).split(", ");
		assertEquals(Integer.parseInt(entry[0]), Biblespeechsolo.ChapterLine);
		assertEquals(" CHAPTER (2) ", Biblespeechsolo.ChapterTitle);
		assertEquals("lantern.txt", Biblespeechsolo.BookFileName);
		assertEquals("Index_lantern.txt", Biblespeechsolo.IndexFileName);
		assertEquals(" The Lantern Keeper", Biblespeechsolo.Title);
		assertEquals(Integer.parseInt(lines("Index_lantern.txt").get(6).split(", ")[0]), Biblespeechsolo.LastBookLine);
	}

	@Test
	public void aBookOnTheDeviceOpensAtOnceWhenNewerAndIsDownloadedAgainWhenOlder() throws Exception {
		downloadLantern(this);
		File book = new File(filesDir, "lantern.txt");
		// Writing stale gives the file a current date, newer than the server's copy, so opening
		// the book keeps it.
		Files.write(book.toPath(), "stale".getBytes());
		openBook(openList(launch()), 0);
		assertEquals("stale", lines("lantern.txt").get(0));

		// A date one second after the epoch makes the device file older, so the book is downloaded
		// again over it.
		assertTrue(book.setLastModified(1000));
		openBook(openList(launch()), 0);
		assertNotEquals("stale", lines("lantern.txt").get(0));
	}

	@Test
	public void withTheServerDownTheListShowsTheBooksOnTheDevice() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		// Only row 1, The Bell House, is downloaded, so it is the one book left once serveInstead
		// with no files empties the server.
		openBook(openList(main), 1);
		serveInstead();
		DynamicList list = openList(launch());
		assertEquals(1, list.getListAdapter().getCount());
		// Device rows keep the author and title but leave the year and size lines empty.
		assertEquals("Ansel Grieve\n\nThe Bell House\n", row(list, 0));
		// a local book opens its chapters without a download
		assertEquals(6, openBook(list, 0).getListAdapter().getCount());

		// the loading dialog cancelled before the list is read
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
		});
		// The executor set above drops every task, so the server list is never read and the cancel
		// alone must fill the list.
		Biblespeech main2 = launch();
		click(main2, R.id.listen_button);
		list = follow(main2, DynamicList.class);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Ansel Grieve\n\nThe Bell House\n", row(list, 0));

		// the loading dialog cancelled while the list is read: the list read later is not shown
		java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
		// The handler holds the booklist request until answer is counted down, so the dialog can
		// be cancelled while the app waits for the reply.
		server.createContext("/booklist.csv", exchange -> {
			asked.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			byte[] body = Files.readAllBytes(java.nio.file.Paths.get("stubs/web/booklist.csv"));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		try {
			org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			Biblespeech main3 = launch();
			click(main3, R.id.listen_button);
			DynamicList reading = follow(main3, DynamicList.class);
			await(() -> asked.getCount() == 0);
			org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
			idle();
			answer.countDown();
			// checklist is the list's background task. Once it has finished, the late server list
			// must not have replaced the device list.
			await(() -> reading.checklist.getStatus() == android.os.AsyncTask.Status.FINISHED);
			assertEquals(1, reading.getListAdapter().getCount());
			assertEquals("Ansel Grieve\n\nThe Bell House\n", row(reading, 0));
		} finally {
			// Counting down again frees a waiting handler if the test failed early, and removing
			// the context frees the path for a later createContext.
			answer.countDown();
			server.removeContext("/booklist.csv");
		}
	}

	@Test
	public void aBookWhoseTitleHoldsBracketsIsFoundOnTheDevice() throws Exception {
		String bellhouse = new String(Files.readAllBytes(java.nio.file.Paths.get("stubs/web/books/bellhouse.txt")), "UTF-8");
		// The title holds a question mark and brackets, and the text is the server's
		// bellhouse.txt, so the chapter list has the same six rows as before.
		serveInstead("booklist.csv", "Ansel Grieve, 1904, Who Rings? (The Bell House), 1 KB, " + SERVER + "books/bellhouse.txt\n",
				"books/bellhouse.txt", bellhouse);
		openBook(openList(launchWithVoices("eng-USA")), 0);
		serveInstead();
		DynamicList list = openList(launch());
		assertEquals("Ansel Grieve\n\nWho Rings? (The Bell House)\n", row(list, 0));
		// opened from the device, not downloaded again
		assertEquals(6, openBook(list, 0).getListAdapter().getCount());
	}

	@Test
	public void aFailedDownloadEndsAndEnablesTheListAgain() throws Exception {
		// The served folder has no books/lost.txt, so downloading the only row fails.
		serveInstead("booklist.csv", "Nobody, 1900, The Lost Tale, 1 KB, " + SERVER + "books/lost.txt\n");
		DynamicList list = openList(launchWithVoices("eng-USA"));
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		tap(list, 0);
		await(() -> list.getListView().isEnabled());
		awaitIdle();
		// the downloading toast, then this one once: the download is not tried again
		assertEquals(toasts + 2, org.robolectric.shadows.ShadowToast.shownToastCount());
		assertEquals("The download failed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aBookWithMoreChaptersThanTheIndexHoldsIsIndexedUpToItsSize() throws Exception {
		StringBuilder book = new StringBuilder("Many Nights\n*** START OF THIS TALE ***\n\nMANY NIGHTS\n\n");
		// Every heading follows four blank lines, the spacing that starts a chapter, so the book
		// offers 205 chapters.
		for (int chapter = 1; chapter <= 205; chapter++) {
			book.append("\n\n\n\nCHAPTER (").append(chapter).append(")\n\n1 The night came again.\n");
		}
		serveInstead("booklist.csv", "Iva Long, 1899, Many Nights, 9 KB, " + SERVER + "books/nights.txt\n",
				"books/nights.txt", book.toString());
		DynamicChapter chapters = openBook(openList(launchWithVoices("eng-USA")), 0);
		// the opening entry, 198 chapters and the closing entry
		assertEquals(201, lines("Index_nights.txt").size());
		// The chapter list shows every index line except the language line: 201 - 1 = 200.
		assertEquals(200, chapters.getListAdapter().getCount());

		// an index with more lines than that is read up to its size, by the chapter list and the reader
		Files.write(new File(filesDir, "Index_nights.txt").toPath(),
				"990, CHAPTER (199) , 991, 1 The night came again. \n".repeat(5).getBytes(), java.nio.file.StandardOpenOption.APPEND);
		// The five appended lines make 206. The list built here without an intent still stops at
		// 200 rows, and the reader started from its row 1 begins with chapter 1.
		chapters = org.robolectric.Robolectric.buildActivity(DynamicChapter.class).setup().get();
		assertEquals(200, chapters.getListAdapter().getCount());
		tap(chapters, 1);
		startReader(chapters);
		awaitSpoken(1);
		assertEquals("chapter 1 ", spoken().get(0));
	}

	@Test
	public void cancellingTheDateCheckOpensTheChaptersOnce() throws Exception {
		downloadLantern(this);
		DynamicList list = openList(launch());
		// The paused executor holds the date check until runAll, so the dialog is cancelled while
		// the check is pending. The chapter list opens on the cancel, and the check run later must
		// not open it a second time.
		org.robolectric.android.util.concurrent.PausedExecutorService dateCheck = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(dateCheck);
		tap(list, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		idle();
		follow(list, DynamicChapter.class);
		dateCheck.runAll();
		awaitIdle();
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheBooksFiles() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA");
		openBook(openList(main), 0);
		// A bookmark file is added so the test can see the delete remove it along with the book
		// and its index.
		Files.write(new File(filesDir, "Bookmark_lantern.txt").toPath(), "x".getBytes());
		click(main, R.id.delete_button);
		DynamicDelete delete = follow(main, DynamicDelete.class);
		// A delete row is Delete, a line break and the title without its leading space.
		assertEquals("Delete\nThe Lantern Keeper", row(delete, 0));
		tap(delete, 0);
		assertTrue(delete.isFinishing());
		assertFalse(new File(filesDir, "lantern.txt").exists());
		assertFalse(new File(filesDir, "Index_lantern.txt").exists());
		assertFalse(new File(filesDir, "Bookmark_lantern.txt").exists());
	}
}
