/*
 * Lists the books that can be read, downloads and prepares a chosen one, and hands the selection
 * on to the next screen. onCreate scans the app's files directory for bookmark files (names
 * containing "LastBM_") and local book index files (names containing "Index_"). It then runs
 * CheckList to load the web book list, falling back to the local books, into the static items list
 * behind the ListView; a helper thread waits on loading_flag before dismissing the progress
 * dialog. A click either downloads the book through DownloadFileFromWeb and FileFromWeb, or, for a
 * title already stored, first compares file dates in CheckDetermineFileFromWebDate. FileFromWeb
 * uses PhrasElement to rewrite the book one sentence per line and ChapterElement to append a
 * chapter index. The selection travels to later screens through public static fields and
 * Biblespeechsolo's statics.
 */
package com.telmerix.horrorspeech;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The UI thread, the two AsyncTasks and the download thread all read and write the fields below
 * directly. Only items is guarded by a lock.
 */
public class DynamicList extends ListActivity {
	/**
	 * One locally stored book. readCSVFileBL fills language, author and title from the first line
	 * of its index file, and onCreate then sets bookfile and indexfile from the index file's name.
	 */
	class BookLocal {
		String author = "";
		String title = "";
		String bookfile = "";
		String indexfile = "";
		String language = "";

		public BookLocal() {
		}

		public BookLocal(String author, String title, String bookfile, String indexfile, String language) {
			this.author = author;
			this.title = title;
			this.bookfile = bookfile;
			this.indexfile = indexfile;
			this.language = language;
		}

		public String GetAuthor() {
			return author;
		}

		public String GetTitle() {
			return title;
		}

		public String GetBookFile() {
			return bookfile;
		}

		public String GetIndexFile() {
			return indexfile;
		}

		public String GetLanguage() {
			return language;
		}

		/**
		 * readCSVFileBL passes empty file names here; the two-argument overload fills them in
		 * afterwards. Always returns true.
		 */
		public boolean SetBookLocal(String author, String title, String bookfile, String indexfile, String language) {
			this.author = author;
			this.title = title;
			this.bookfile = bookfile;
			this.indexfile = indexfile;
			this.language = language;
			return true;
		}

		public boolean SetBookLocal(String bookfile, String indexfile) {
			this.bookfile = bookfile;
			this.indexfile = indexfile;
			return true;
		}

		public void DisplayBookLocal() {
		}
	}
	
	
	/**
	 * One saved reading position, parsed from a "LastBM_" file by readCSVFileLastBK. onCreate
	 * keeps the entry with the largest lastbookmark_savedTime and copies its fields into
	 * Biblespeechsolo's statics.
	 */
	private class LastBookmarkLocal {
		String author = "";
		String title = "";
		String bookfile = "";
		String indexfile = "";
		String language = "";
		String chaptertitle;
		String chaptersub;
		/**
		 * Copied to Biblespeechsolo.ChapterLine after subtracting one.
		 */
		int currentline;
		int lastbookline;
		/**
		 * Compared as a plain int across all bookmark files; the larger value counts as more
		 * recent.
		 */
		int lastbookmark_savedTime;

		private LastBookmarkLocal() {
		}

		private LastBookmarkLocal(String author, String title, String bookfile, String indexfile, String language) {
			this.author = author;
			this.title = title;
			this.bookfile = bookfile;
			this.indexfile = indexfile;
			this.language = language;
		}

		private String GetAuthor() {
			return author;
		}

		private String GetTitle() {
			return title;
		}

		private String GetBookFile() {
			return bookfile;
		}

		private String GetIndexFile() {
			return indexfile;
		}

		private String GetLanguage() {
			return language;
		}
		
		private String GetChapterTitle() {
			return chaptertitle;
		}
		
		private String GetChapterSub() {
			return chaptersub;
		}
		
		private int GetCurrentLine()   {
			return currentline;
		}
		
		private int GetLastBookLine()   {
			return lastbookline;
		}
		
		private int GetLastbookmark_savedTime() {
			return lastbookmark_savedTime;
		}

		/**
		 * The parameter order differs from the field order: file names and language come first,
		 * then author and title. lastlinebook is stored in lastbookline. readCSVFileLastBK passes
		 * the file's sixth token as currentline and the ninth and tenth as lastbookline and the
		 * saved time.
		 */
		private boolean SetLastBookmarkLocal(String bookfile, String indexfile, String language, String author, String title,
				String chaptertitle, String chaptersub, int currentline, int lastlinebook, int lastbookmark_savedTime) {
			this.author = author;
			this.title = title;
			this.bookfile = bookfile;
			this.indexfile = indexfile;
			this.language = language;
			this.chaptertitle = chaptertitle;
			this.chaptersub = chaptersub;
			this.currentline = currentline;
			this.lastbookline = lastlinebook;
			this.lastbookmark_savedTime = lastbookmark_savedTime;
			return true;
		}

		/**
		 * onCreate calls this after parsing to replace both file names with values derived from
		 * the bookmark file's own name.
		 */
		private boolean SetLastBookmarkLocal(String bookfile, String indexfile) {
			this.bookfile = bookfile;
			this.indexfile = indexfile;
			return true;
		}

		/**
		 * Logging only: writes the chapter title and saved time of this bookmark.
		 */
		private void DisplayLastBookmarkLocal() {
			Log.i(DEBUG_TAG, "GIU13: In DisplayLastBookmarkLocal  ChapterTitle: " + GetChapterTitle());
			Log.i(DEBUG_TAG, "GIU13: In DisplayLastBookmarkLocal Lastbookmark_savedTime: " + GetLastbookmark_savedTime());
		}
	}


	/////////////////////////////////////////////////////////////////////////////////////


	class PhrasElement {
		// final constants
		public static final String DISCRIMINATOR = ". ";
		/**
		 * DISCRIMINATOR (". ") marks a sentence end inside a line, and DISCRIMINATOR_EOL (".\n")
		 * marks one at the end of a line. EOL_ONLY is tested only at position 0, which detects an
		 * empty input line.
		 */
		public static final String DISCRIMINATOR_EOL = ".\n";
		public static final String EOL_ONLY = "\n";
		/**
		 * The type codes are NO_BREAK 0, MIDDLE 1, END 2, FALSE_ALARM 3 and ONLY_EOL 4.
		 * FileFromWeb switches on these values.
		 */
		public static final int NO_BREAK = 0;
		public static final int MIDDLE = 1;
		public static final int END = (MIDDLE + 1);
		public static final int FALSE_ALARM = (END + 1);
		public static final String DISCRIMINATOR_ONLY = ".";
		public static final int ONLY_EOL = 4;

		/**
		 * Indexed by the type code, so stringaTipo[2] is "END".
		 */
		public final String[] stringaTipo = { "NO_BREAK", "MIDDLE", "END", "FALSE_ALARM", "ONLY_EOL" };

		// this stores the input string
		private String partOne = "";
		private String partTwo = "";
		/**
		 * Holds -1 until SetPhrasElement classifies a line, and goes back to -1 after
		 * ResetPhrasElement.
		 */
		private int typeString = -1;

		public PhrasElement() {
		};

		/**
		 * Classifies one line ending in "\n". A line starting with "\n" is ONLY_EOL. A line with
		 * neither ". " nor ".\n" is NO_BREAK. A line with ".\n" at a position past 0 is END and is
		 * not split, even if ". " also occurs. A line with ". " and no ".\n" is split at the first
		 * ". " into MIDDLE parts, unless the character two places before the period is a space or
		 * the period is near the start, which gives FALSE_ALARM. A line that is just ".\n" matches
		 * no branch: the method returns false and leaves the fields unchanged.
		 */
		public boolean SetPhrasElement(String input) {
			boolean result = false;
			String tempString;
			String lineclean;
			int len;

			len = input.length();
			int indice = input.indexOf(PhrasElement.DISCRIMINATOR);
			int indice_eol = input.indexOf(PhrasElement.DISCRIMINATOR_EOL);
			int indice_eol_only = input.indexOf(PhrasElement.EOL_ONLY);

			if ((indice < 0) && (indice_eol < 0)) {
				if (indice_eol_only == 0) {
					partOne = input;
					partTwo = "";
					typeString = PhrasElement.ONLY_EOL;
					result = true;
				} else {
					// Every kept part is trimmed, has '-', '_' and '*' turned into spaces, and
					// gets one trailing space, so accumulated pieces join with single spaces.
					lineclean = input.trim().replaceAll("[-_*]", " ");
					partOne = lineclean + " ";
					partTwo = "";
					typeString = PhrasElement.NO_BREAK;
					result = true;
				}
			} else if ((indice >= 0) && (indice_eol < 0)) {
				// For "Dr J. Smith\n", indice is 4 and charAt(2) is a space: the one-letter word
				// before the period makes this FALSE_ALARM, and nothing is split.
				if (indice > 1) {
					if (input.charAt(indice - 2) == ' ') {
						lineclean = input.trim().replaceAll("[-_*]", " ");
						partOne = lineclean + " ";
						partTwo = "";
						typeString = PhrasElement.FALSE_ALARM;
						result = true;
					} else {
						// For "He left. She stayed\n", indice is 7. partOne becomes "He left. "
						// from the first 9 characters, and partTwo becomes "She stayed ". Only the
						// first ". " is split; any later sentences stay in partTwo.
						tempString = input.substring(0, indice + PhrasElement.DISCRIMINATOR.length());
						lineclean = tempString.trim().replaceAll("[-_*]", " ");
						partOne = lineclean + " ";
						tempString = input.substring(indice + PhrasElement.DISCRIMINATOR.length());
						lineclean = tempString.trim().replaceAll("[-_*]", " ");
						partTwo = lineclean + " ";
						typeString = PhrasElement.MIDDLE;
						result = true;
					}
				} else {
					lineclean = input.trim().replaceAll("[-_*]", " ");
					partOne = lineclean + " ";
					partTwo = "";
					typeString = PhrasElement.FALSE_ALARM;
					result = true;
				}

			} else if (indice_eol > 0) {
				lineclean = input.trim().replaceAll("[-_*]", " ");
				partOne = lineclean + " ";
				partTwo = "";
				typeString = PhrasElement.END;
				result = true;
			}
			return result;
		}

		/**
		 * FileFromWeb calls this after each input line so that no classification carries over to
		 * the next line.
		 */
		public boolean ResetPhrasElement() {
			partOne = "";
			partTwo = "";
			typeString = -1;
			return true;
		}

		public String GetPartOne() {
			return partOne;
		}

		public String GetPartTwo() {
			return partTwo;
		}

		public int GetTypeString() {
			return typeString;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	
	class BookElement {
		/**
		 * One row of the web book list: author, year, title, size text and download link. For rows
		 * built from local books, weblink holds the book file name instead.
		 */
		String author = "";
		String year = "";
		String title = "";
		String filesize = "";
		String weblink = "";

		public BookElement() {
		}

		public BookElement(String author, String year, String title, String filesize, String weburl) {
			this.author = author;
			this.year = year;
			this.title = title;
			this.filesize = filesize;
		}

		public String GetAuthor() {
			return author;
		}

		public String GetYear() {
			return year;
		}

		public String GetTitle() {
			return title;
		}

		public String GetFileSize() {
			return filesize;
		}

		public String GetWebLink() {
			return weblink;
		}

		/**
		 * CSVFromWeb passes the five CSV tokens in file order. CSVFromLocal passes empty year and
		 * size.
		 */
		public boolean SetBookElement(String author, String year, String title, String filesize, String weblink) {
			this.author = author;
			this.year = year;
			this.title = title;
			this.filesize = filesize;
			this.weblink = weblink;
			return true;
		}

		public void DisplayBookElement() {
		}
	}


	/////////////////////////////////////////////////////////////////////////////////////
	
	
	class ChapterElement {
		/**
		 * One chapter index row. A line number of -1 and an empty text mean the entry was never
		 * filled.
		 */
		private int linenumtitle;
		private int linenumsub;
		private String title;
		private String subtitle;

		public ChapterElement() {
			this.linenumtitle = -1;
			this.linenumsub = -1;
			this.title = "";
			this.subtitle = "";
		}

		public ChapterElement(int lintitle, String tit, int linesub, String sub) {
			this.linenumtitle = lintitle;
			this.linenumsub = linesub;
			this.title = tit;
			this.subtitle = sub;
		}

		/**
		 * Commas become spaces so the row written by ElementToString still splits into exactly
		 * four tokens in readCSVFileCE.
		 */
		public boolean SetTitleChapterElement(int lintitle, String tit) {
			linenumtitle = lintitle;
			title = tit.replaceAll(",", " ");
			return true;
		}

		public boolean SetSubChapterElement(int linesub, String sub) {
			linenumsub = linesub;
			subtitle = sub.replaceAll(",", " ");
			return true;
		}

		public int GetLineNumTitle() {
			return linenumtitle;
		}

		public int GetLineNumSub() {
			return linenumsub;
		}

		public String GetTitle() {
			return title;
		}

		public String GetSubTitle() {
			return subtitle;
		}

		public void DisplayChapterElement() {
		}

		/**
		 * Produces a row such as "12, Chapter I, 13, First scene\n": title line, title, subtitle
		 * line, subtitle.
		 */
		public String ElementToString() {
			String stemp = new Integer( GetLineNumTitle() ).toString();
			String result = stemp + ", " + this.GetTitle() + ", ";
			stemp = new Integer( GetLineNumSub() ).toString();
			result = result + stemp + ", " + this.GetSubTitle() + "\n";
			return result;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	
	/// CheckList CLASS
	public class CheckList extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		// Do the long-running work in here
		@Override
		protected String doInBackground(String... args) {
			// A CSVFromWeb failure of any kind, including a malformed row or more than MAX_BOOKS
			// rows, falls back to the local books. Both loaders set availablebooks, which the loop
			// below and onPostExecute rely on.
			BookElement[] booklist;
			try {
				booklist = CSVFromWeb();
			} catch (Exception e) {
				booklist = CSVFromLocal();
			}
			// Once the loading dialog is cancelled, its listener has shown the local books: this
			// task then leaves the list alone. The lock keeps the two from filling it at once.
			synchronized (items) {
				if (!isCancelled()) {
					myBookList = booklist;
					items.clear();

					// availablebooks was just set by whichever loader ran, and it matches the
					// filled rows of booklist.
					for (int i = 0; i < availablebooks; i++) {

						String temp;
						// When the author_visibility resource contains "ON", each entry shows
						// author, year, title and size on separate lines; otherwise it shows only
						// title and size.
						if (getString(R.string.author_visibility).contains("ON")) {
							temp = myBookList[i].GetAuthor() + "\n" + myBookList[i].GetYear() + "\n" + myBookList[i].GetTitle() + "\n"
									+ myBookList[i].GetFileSize();
						} else {
							temp = myBookList[i].GetTitle() + "\n" + myBookList[i].GetFileSize();
						}
						// The list was cleared just above, so add(i, ...) appends entries in list
						// order and item positions match myBookList indices.
						items.add(i, temp);
					}
				}
			}

			// lets the waiting thread dismiss the progress dialog
			loading_flag = false;

			return "dummy";
		}

		// In onPostExecute show the loaded list on the UI thread
		@Override
		protected void onPostExecute(String dummy) {
			// Runs on the UI thread only when the task was not cancelled. A cancelled AsyncTask
			// calls onCancelled instead, so after a dialog cancel the listener's adapter stays in
			// place.
			mAdapter = new BibleListAdapter(DynamicList.this, items);
			setListAdapter(mAdapter);
			// The empty-list message is hidden once at least one book is listed.
			if (availablebooks != 0) {
				empty_comment_text.setVisibility(View.GONE);
			}
			lv.invalidateViews();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	
	/// CheckDetermineFileFromWebDate CLASS
	public class CheckDetermineFileFromWebDate extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

			Log.i(DEBUG_TAG, "GIU31: in onPreExecute of CheckDetermine...");

		}

		/**
		 * Stays 0 when the date request throws.
		 */
		long webdate;

		// Do the long-running work in here
		@Override
		protected String doInBackground(String... args) {

			try {

				// Milliseconds since the epoch from the Last-Modified header, or 0 if the server
				// sends none.
				webdate = DetermineFileFromWebDate();
				Log.i(DEBUG_TAG, "GIU31: in try doInBackground of CheckDetermine...");
			} catch (IOException e) {
				Log.i(DEBUG_TAG, "GIU31: in IOException doInBackground of CheckDetermine...");
				e.printStackTrace();
			}
			return "dummy";
		}

		// In onPostExecute compare the local and web dates on the UI thread
		@Override
		protected void onPostExecute(String dummy) {

			Log.i(DEBUG_TAG, "GIU31: in PostExecute of CheckDetermine...");

			Log.i(DEBUG_TAG, "TRACE_FILE1 time after Determine: " + System.currentTimeMillis());

			// Reads the stored copy by prefix plus file name, the same path scheme used by the CSV
			// readers in this class, while writes go through openFileOutput.
			File file1file = new File(getResources().getString(R.string.prefix_nome_file) + bookfilename);
			long localdate;
			// 0 when the file does not exist.
			localdate = file1file.lastModified();

			// The formatted dates are used only for logging.
			String localDateString = DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date(localdate)).toString();
			String webDateString = DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date(webdate)).toString();
			Log.i(DEBUG_TAG, "GIU31: local date = " + localDateString);
			Log.i(DEBUG_TAG, "GIU31: web date   = " + webDateString);

			// Only a strictly newer local copy is opened as is. Equal dates download again: a
			// missing local file (0) with no web date (0) gives 0 > 0, which is false. For
			// local-only entries the link is a bare file name, so new URL throws, webdate stays 0,
			// and any existing file opens directly.
			if (localdate > webdate) {
				Log.i(DEBUG_TAG, "GIU31: localdate > webdate");
				text = getResources().getString(R.string.book_selected) + ": \n" + myBookList[current_position].GetTitle();
				Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// intent_chapter and current_position were set by the item click that started this
				// task.
				startActivity(intent_chapter);
				finish();
			} else {
				Log.i(DEBUG_TAG, "GIU31: localdate IS NOT > webdate");
				Log.i(DEBUG_TAG, "GIU31: invoking DownloadFileFromWeb");
				DownloadFileFromWeb(current_position, intent_chapter);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	
	final int MAX_BOOKS = 300;
	/**
	 * Size of the chapter arrays in FileFromWeb and readCSVFileCE, including the opening and END
	 * OF BOOK entries.
	 */
	final int MAX_CHAPTERS = 200;
	/**
	 * Rows shown in the list; a list position indexes this array directly.
	 */
	BookElement[] myBookList;
	BookElement myBookElement;
	/**
	 * After onCreate, the first availablebooks_local entries are sorted by book file name.
	 */
	BookLocal[] myBookListLocal;
	BookLocal myBookLocal;
	BookLocal myBookLocalTemp;
	ListView lv;
	/**
	 * One task for the whole activity. An AsyncTask can be executed only once, and onCreate is the
	 * only caller.
	 */
	CheckList checklist = new CheckList();

	@SuppressWarnings("unused")
	String linkforbook; // link
	String weblistfilename; // list of books for the library

	TextView empty_comment_text;

	/**
	 * Number of valid rows in myBookList, written by CSVFromWeb or CSVFromLocal.
	 */
	int availablebooks;
	int availablebooks_local;
	int availablebooks_lastBM;

	String solofile;
	String solofile_LastBookmark;
	
	
	
	/**
	 * Last path segment of the selected book's link. It names the book file and its "Index_" and
	 * "Bookmark_" companions.
	 */
	String bookfilename;

	private static final String DEBUG_TAG = "DynamicList.java";
	/**
	 * Static, so every instance of this activity shares it; onCreate clears it. The list fillers
	 * also use it as their lock.
	 */
	private static ArrayList<String> items = new ArrayList<String>();
	private BibleListAdapter mAdapter;

	String weblink;
	String authorbook;
	String titlebook;
	String filesizestring;
	int filesize;
	String language;
	/**
	 * The item click publishes the selection here; DownloadFileFromWeb reads it back into instance
	 * fields before downloading.
	 */
	public static String WebLink;
	public static String Author;
	public static String Title;
	public static String Size;
	public static String BookFileName;
	public static String Language;
	
	
	private AdView adViewAM;
	
	LastBookmarkLocal[] myLastBookList;
	LastBookmarkLocal myLastBookmarkLocal;
	
	/**
	 * Index of the chosen bookmark in myLastBookList. It starts at 0, so the first bookmark found
	 * is compared with itself.
	 */
	int position_lastBM;
	
	/**
	 * Set by the click loop; true only when a local book's title equals the clicked title after
	 * trimming.
	 */
	boolean available_flag = false;
	String trimmed_title = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs in order: pick the latest bookmark, optionally jump straight to it, scan
		// local books, start the list loader with its dialog, then wire clicks, ads and the
		// empty-list text.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biblelist_with_progress_bar);
		
		availablebooks_lastBM = 0;
		myLastBookmarkLocal = new LastBookmarkLocal("Dannunzio Gabriele", "L'Innocente", "22642-8.txt", "Index_22642-8.txt", "ITA");
		myLastBookList = new LastBookmarkLocal[MAX_BOOKS];
		
		///// Reading ALL "LastBM_"
		File pathForAppFiles_Bookmark = getFilesDir();
		logFileDetails(pathForAppFiles_Bookmark);
		Log.i(DEBUG_TAG, "GIU13: Listing Files in pathForAppFiles" + pathForAppFiles_Bookmark.getAbsolutePath());
		// Names only, relative to the files directory; the readers add the prefix_nome_file
		// resource to build a path.
		String LastBookmarkList[] = pathForAppFiles_Bookmark.list();

		Log.i(DEBUG_TAG, "GIU13: LastBookmarkList =" + LastBookmarkList );
		
		for (int k = 0; k < LastBookmarkList.length; k++) {
			Log.i(DEBUG_TAG, "GIU13: LastBookmarkList_" + k + ": " + LastBookmarkList[k]);
			// Any name containing "LastBM_" counts. The substring takes everything after its
			// length, so "LastBM_book.txt" gives "book.txt".
			if (LastBookmarkList[k].indexOf("LastBM_") > -1) {
				myLastBookList[availablebooks_lastBM] = readCSVFileLastBK(LastBookmarkList[k]);
				solofile_LastBookmark = LastBookmarkList[k].substring("LastBM_".length());
				myLastBookList[availablebooks_lastBM].SetLastBookmarkLocal(solofile_LastBookmark, LastBookmarkList[k]);
				myLastBookList[availablebooks_lastBM].DisplayLastBookmarkLocal();
				
				// keep the most recently saved bookmark
				if (myLastBookList[availablebooks_lastBM].lastbookmark_savedTime > myLastBookList[position_lastBM].lastbookmark_savedTime ) {
					position_lastBM = availablebooks_lastBM;
				}
				
				
				availablebooks_lastBM++;
			}
		}
		Log.i(DEBUG_TAG,"GIU13: position_lastBM= " +  position_lastBM);
		
		TextView last_bookmark = (TextView) findViewById(R.id.last_bookmark);
		last_bookmark.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Biblespeech.font_verysmall_dip);
		
		// Without any bookmark file, myLastBookList[0] is null. The call throws, and the catch
		// shows the not-found toast instead of the prompt.
		try{
			last_bookmark.setText(getResources().getString(R.string.continue_from_where_you_left) + ":" + "\n" +
					myLastBookList[position_lastBM].GetTitle());
		}
		catch (Exception e1) { 
			String text = getResources().getString(R.string.last_bookmark_not_found);
			Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		
		
		
		Log.i(DEBUG_TAG,"GIU30 in onCreate - engine_intent_from_settings=" + 
								Biblespeech.engine_intent_from_settings + " settings_intent_from_cp= " + Biblespeech.settings_intent_from_cp);
		
		// When both Biblespeech flags are set, the list is skipped and the latest bookmark opens
		// in Biblespeechsolo at once.
		if ((Biblespeech.engine_intent_from_settings) && (Biblespeech.settings_intent_from_cp)) {
			try {
				Biblespeechsolo.LastBookLine = myLastBookList[position_lastBM].GetLastBookLine();
				Biblespeechsolo.ChapterLine = myLastBookList[position_lastBM].GetCurrentLine();
				// The saved line is handed on one lower than stored.
				Biblespeechsolo.ChapterLine = Biblespeechsolo.ChapterLine - 1;
				Biblespeechsolo.ChapterTitle = myLastBookList[position_lastBM].GetChapterTitle();
				Biblespeechsolo.ChapterSubLine = 0;
				Biblespeechsolo.ChapterSubTitle = myLastBookList[position_lastBM].GetChapterSub();
				Biblespeechsolo.Author = myLastBookList[position_lastBM].GetAuthor();
				Biblespeechsolo.Title = myLastBookList[position_lastBM].GetTitle();
				Biblespeechsolo.Language = myLastBookList[position_lastBM].GetLanguage();
				Biblespeechsolo.BookFileName = myLastBookList[position_lastBM].GetBookFile();
				Biblespeechsolo.IndexFileName = myLastBookList[position_lastBM].GetIndexFile();
				
				// so that you do not enter here again at return
				Biblespeech.engine_intent_from_settings = false;
				Biblespeech.settings_intent_from_cp = true;

				// finish() does not end onCreate, so the code below still runs. Clearing the flag
				// lets the dialog thread exit, and cancelling before execute makes isCancelled()
				// true inside doInBackground, so the list is not filled.
				loading_flag = false;
				checklist.cancel(true);
				Intent intent = new Intent(DynamicList.this, Biblespeechsolo.class);
				startActivity(intent);
				finish();
			}
			
			catch (Exception e1) { 
				String text = getResources().getString(R.string.last_bookmark_not_found);
				Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
		}
				
		
		// A tap on the bookmark text copies the same fields as the automatic jump above. Without a
		// bookmark the lookup throws and only the toast appears.
		last_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // [*] Create the intent to start another activity
            	try {
                Intent intent = new Intent(DynamicList.this, Biblespeechsolo.class);
                Biblespeechsolo.LastBookLine = myLastBookList[position_lastBM].GetLastBookLine();
				Biblespeechsolo.ChapterLine = myLastBookList[position_lastBM].GetCurrentLine();
				Biblespeechsolo.ChapterLine = Biblespeechsolo.ChapterLine - 1;
				Biblespeechsolo.ChapterTitle = myLastBookList[position_lastBM].GetChapterTitle();
				Biblespeechsolo.ChapterSubLine = 0;
				Biblespeechsolo.ChapterSubTitle = myLastBookList[position_lastBM].GetChapterSub();
				Biblespeechsolo.Author = myLastBookList[position_lastBM].GetAuthor();
				Biblespeechsolo.Title = myLastBookList[position_lastBM].GetTitle();
				Biblespeechsolo.Language = myLastBookList[position_lastBM].GetLanguage();
				Biblespeechsolo.BookFileName = myLastBookList[position_lastBM].GetBookFile();
				Biblespeechsolo.IndexFileName = myLastBookList[position_lastBM].GetIndexFile();
                // [*] Start the new activity
                startActivity(intent);
                finish();
            	}
            	catch (Exception e1) { 
            		String text = getResources().getString(R.string.last_bookmark_not_found);
					Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
    			}
            }
        });
		
		
		lv = getListView();
		
		///// Reading ALL index.txt
		availablebooks_local = 0;
		myBookLocal = new BookLocal("Dannunzio Gabriele", "L'Innocente", "22642-8.txt", "Index_22642-8.txt", "ITA");
		myBookListLocal = new BookLocal[MAX_BOOKS];
			
		myBookLocal.DisplayBookLocal();
		
		// progress bar Initialization
		mProgress = (ProgressBar) findViewById(R.id.progress_bar2);
		mProgress.setVisibility(View.GONE);
		
		File pathForAppFiles = getFilesDir();
		logFileDetails(pathForAppFiles);
		String fileList[] = pathForAppFiles.list();

		 
		availablebooks_local = 0;
		for (int k = 0; k < fileList.length; k++) {
			// Each "Index_" file describes one stored book. The name after the prefix is the book
			// file, so "Index_book.txt" gives bookfile "book.txt".
			if (fileList[k].indexOf("Index_") > -1) {
				myBookListLocal[availablebooks_local] = readCSVFileBL(fileList[k]);
				solofile = fileList[k].substring("Index_".length());
				myBookListLocal[availablebooks_local].SetBookLocal(solofile, fileList[k]);
				myBookListLocal[availablebooks_local].DisplayBookLocal();
				availablebooks_local++;
			}
		}
		

		// Sort the local books by book file name
		for (int i = 0; i < (availablebooks_local - 1); i++) {
			for (int j = (i); (j < availablebooks_local); j++) {
				if ((myBookListLocal[j].bookfile.compareTo(myBookListLocal[i].bookfile)) < 0) {
					myBookLocalTemp = myBookListLocal[i];
					myBookListLocal[i] = myBookListLocal[j];
					myBookListLocal[j] = myBookLocalTemp;
				}
			}
		}
		
		items.clear();

		weblistfilename = Biblespeech.WebList;
		language = Biblespeech.Language;

		// Stays 0 until a loader runs; it also hides the empty-list text only when a loader has
		// already set it.
		availablebooks = 0;
		new BookElement().DisplayBookElement();

		// Create the dialog for the CheckList call
		ProgressDialog progDialog = ProgressDialog.show(this, getResources().getString(R.string.DynamicListDialogTitle)
										, getResources().getString(R.string.DialogMessage), true);
		// Back cancels the dialog, which triggers the listener below; touches outside it do not.
		progDialog.setCancelable(true);
		progDialog.setCanceledOnTouchOutside(false);
		// Runs on the UI thread. It cancels the loader and shows the local books, holding the same
		// lock as doInBackground so the two list fills never interleave. If the loader already
		// finished, the local list replaces the web one.
		progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	Log.i(DEBUG_TAG, "GIU31: in onCancel of dialog checklist");
            	checklist.cancel(true);
            	synchronized (items) {
            		myBookList = CSVFromLocal();
            		items.clear();

					for (int i = 0; i < availablebooks; i++) {

						String temp;
						if (getString(R.string.author_visibility).contains("ON")) {
							temp = myBookList[i].GetAuthor() + "\n" + myBookList[i].GetYear() + "\n" + myBookList[i].GetTitle() + "\n"
									+ myBookList[i].GetFileSize();
						} else {
							temp = myBookList[i].GetTitle() + "\n" + myBookList[i].GetFileSize();
						}
						items.add(i, temp);
					}
				
					if (availablebooks != 0) {
						empty_comment_text.setVisibility(View.GONE);
					}
					lv.invalidateViews();
					mAdapter = new BibleListAdapter(DynamicList.this, items);
					setListAdapter(mAdapter);
            	}
            }
        });
		// Checks loading_flag every 500 ms and dismisses the dialog once the loader, or the
		// bookmark jump, clears it.
		Thread thread = new Thread()
	        {
	            @Override
	            public void run() {
	               while (loading_flag) {
	                  try {
	                     sleep(500);  
	                  } catch (InterruptedException e) {

	                	  Log.i(DEBUG_TAG, "GIU31: in catch of thread of loading_flag");
	                     e.printStackTrace();
	                  }
	               }
	               progDialog.dismiss();
				}
			};
		thread.start();
		checklist.execute(new String[] {});
		

		
		// First the progress dialog
		progDialog1 = new ProgressDialog(this); 
		progDialog1.setMessage("");
		
					

		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			@Override
			public void onItemClick( AdapterView<?> parent, View view, final int position, long id) {
					// Saved for CheckDetermineFileFromWebDate.onPostExecute and the dialog cancel
					// listener, which run later.
					current_position = position;
	
					// check if book is already present or not
					for (int k = 0; k < availablebooks_local; k++) {
						trimmed_title = myBookList[position].GetTitle().trim();
						if (myBookListLocal[k].GetTitle().equals(trimmed_title)) {
							available_flag = true;
							k = availablebooks_local;
						} else {
							available_flag = false;
						}
					}

					linkforbook = myBookList[position].GetWebLink().trim();
					// For a link "a/b/book.txt", bookfilename becomes "book.txt".
					bookfilename = linkforbook.substring(linkforbook.lastIndexOf("/") + 1).trim();

					WebLink = linkforbook;
					Language = language;
					BookFileName = bookfilename;
					Author = myBookList[position].GetAuthor();
					Title = myBookList[position].GetTitle();
					Size = myBookList[position].GetFileSize();

					// DynamicChapter is the next screen after either path below.
					intent_chapter = new Intent();
					intent_chapter.setClass(DynamicList.this, DynamicChapter.class);

					// No stored copy with this title, so the book is downloaded at once.
					if ((available_flag == false)) {
						Log.i(DEBUG_TAG, "GIU31: invoking DownloadFileFromWeb, available_flag=0");
						// Deleting the files existing with the same name
						DownloadFileFromWeb( position, intent_chapter);
										
					} else {
						Log.i(DEBUG_TAG, "GIU31: available_flag=1");
						
						// Create the dialog for the CheckDetermine... call
						
						weblink = WebLink;
						Log.i(DEBUG_TAG, "TRACE_FILE1 time be4   Determine: " + System.currentTimeMillis());
						Log.i(DEBUG_TAG, "GIU31: invoking checkdeterminefilefromwebdate.execute()");
						// The dates are compared in the background. Cancelling the dialog stops
						// that check and opens the stored copy without downloading.
						final CheckDetermineFileFromWebDate checkdate = new CheckDetermineFileFromWebDate();
						checkdate.execute( new String[] {});
						
						progDialog1.show();
						progDialog1.setCancelable( true );
						progDialog1.setCanceledOnTouchOutside( false );
						progDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				            @Override
				            public void onCancel(DialogInterface dialog1) {
				            	Log.i(DEBUG_TAG, "GIU31: in onCancel of dialog1");
				            	Log.i(DEBUG_TAG, "GIU31: invoking checkdeterminefilefromwebdate.cancel()");
				            	checkdate.cancel(true);
				                text = getResources().getString(R.string.book_selected) + ": \n" + myBookList[current_position].GetTitle();
				    			Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
				    			toast.setGravity(Gravity.CENTER, 0, 0);
				    			toast.show();
				    			startActivity(intent_chapter);
				    			finish();
				                             	
				            }
				        });
						
					}
				}
				});

		// Google AdMob banner
		adViewAM = new AdView(this);
		adViewAM.setAdSize(AdSize.SMART_BANNER);
	    adViewAM.setAdUnitId(getResources().getString(R.string.AdMobID) );
	    AdRequest.Builder builder = new AdRequest.Builder();
	    LinearLayout layout = (LinearLayout) findViewById(R.id.ad_nonemptylistAdLayout);
	    layout.addView(adViewAM);
	    adViewAM.loadAd(builder.build());
	    
	    
	    
	    // Comment text font size
		empty_comment_text = (TextView) findViewById(R.id.empty_comment_text);
		empty_comment_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  Biblespeech.font_medium_dip);

		if (availablebooks != 0) {
			empty_comment_text.setVisibility(View.GONE);
		}
	}


	/////////////////////////////////////////////////////////////////////////////////////
	
	
	private void DownloadFileFromWeb( final int position, final Intent intent_chapter ) {
		// book downloading
		text = getResources().getString(R.string.book_selected) + ": \n" + myBookList[position].GetTitle()
				+ "\n" + getResources().getString(R.string.book_downloading);
		Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, -200);
		toast.show();
		
		

		// Disabling everything while dowloading
		lv.setEnabled(false);

		// FILE downloading
		
		weblink = WebLink;
		authorbook = Author;
		titlebook = Title;
		filesizestring = Size;
		
		// Keep only the digits of the size string and convert KB to bytes
		String filesizestringtmp = "";
		for (int i = 0; i < filesizestring.length(); i++) {
			char c = filesizestring.charAt(i);
			if (Character.isDigit(c)) {
				filesizestringtmp = filesizestringtmp + c;
			}
		}
		filesizestring = filesizestringtmp;
		filesize = Integer.parseInt(filesizestring) * 1024;

		// The index is written by appending, so the old book, index and bookmark files are removed
		// first to keep stale chapter rows out.
		DeleteFile();
		mProgress.setVisibility(View.VISIBLE);
		
		// The download runs off the UI thread; progress and failure updates go back through
		// mHandler.
		Thread t = new Thread(new Runnable() {
		      @Override
		      public void run() {
		    	  Log.i(DEBUG_TAG, "TRACE_FILE1 time be4   Download: " + System.currentTimeMillis());
		    	  
		    	  // Runs FileFromWeb until a complete run sets mProgressStatus to 100. A failure
		    	  // part-way leaves it at 97 or less and ends the download: the list is enabled
		    	  // again and nothing is opened.
		    	  while (mProgressStatus < 100) {
		    		  try {
		    			  FileFromWeb();
		    			  
		    			  Log.i(DEBUG_TAG, "TRACE_FILE1: Downloading FilefromWeb");
		    			  
		    			  
		    		  }
		    		  catch (Exception e1) {
		    			  Log.w(DEBUG_TAG, "TRACE_FILE1: Exception in runnable");
		    			  mHandler.post(new Runnable() {
		    				  @Override
		    				  public void run() {
		    					  mProgress.setVisibility(View.GONE);
		    					  lv.setEnabled(true);
		    					  Toast.makeText(getBaseContext(), getResources().getString(R.string.book_download_failed),
		    							  Toast.LENGTH_LONG).show();
		    				  }
		    			  });
		    			  return;
		    		  }
		  				// Update the progress bar
		  				mHandler.post(new Runnable() {
		  					@Override
		  					public void run() {
		  						mProgress.setProgress(mProgressStatus);
		  					}
		  				});
		    	  }
		    	  Log.i(DEBUG_TAG, "TRACE_FILE1 time after Download: " + System.currentTimeMillis());
		 				// Reached only after a complete FileFromWeb run has set mProgressStatus to
		 				// 100.
		 				startActivity(intent_chapter);
		    			finish();
		      }
		    });
		    t.start();
	}

	
	
	/**
	 * Written by FileFromWeb on the download thread; read by runnables posted to mHandler.
	 */
	private int mProgressStatus = 0;

	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it run
	 * there.
	 */
	private Handler mHandler = new Handler();

	private ProgressBar mProgress; // Horizontal or otherwise

	private String text = "";
	
	ProgressDialog progDialog1;
	
	int current_position;
	   
	Intent intent_chapter;



	/////////////////////////////////////////////////////////////////////////////////////
	
	  @Override
	  public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	  }
	  
	/////////////////////////////////////////////////////////////////////////////////////
	  
	public void logFileDetails(File myFile) {
		myFile.isDirectory();
		
		myFile.isFile();
		
		myFile.isHidden();
		
		myFile.exists();
		
		myFile.canRead();
		
		myFile.canWrite();
	}
	
	
	/**
	 * Parses the first line of an index file, "language, author, title". For "ITA, Some Author,
	 * Some Title" the fields become language ITA, author "Some Author" and title "Some Title". A
	 * missing file, an empty file or fewer than three tokens returns a BookLocal with all fields
	 * empty.
	 */
	public BookLocal readCSVFileBL(String nomefile) {
		BookLocal result = new BookLocal();


		try {
			String nomefile1 = ( ( getResources().getString(R.string.prefix_nome_file)) + nomefile );
			
			File file = new File( nomefile1 );
			BufferedReader bufRdr = new BufferedReader(new FileReader(file));
			String line = bufRdr.readLine();
			bufRdr.close();
			String tempstring0;
			String tempstring1;
			String tempstring2;

			if (line != null) {
				StringTokenizer st = new StringTokenizer(line, ",");
				tempstring0 = st.nextToken().trim();
				tempstring1 = st.nextToken().trim();
				tempstring2 = st.nextToken().trim();
				result.SetBookLocal(tempstring1, tempstring2, "", "", tempstring0);
			}
		} catch (Exception e) {
		}
		return result;
	}

	
	/**
	 * Context.deleteFile returns false for a missing file instead of throwing, so a first download
	 * passes through here without error.
	 */
	void DeleteFile()  {
		// delete the previous files with the same name
		final String nomefile = bookfilename;
		final String nomeindex = "Index_" + bookfilename;
		String bookmarkfile = "Bookmark_" + bookfilename;


		try {
			deleteFile(nomefile);
			deleteFile(nomeindex);
			
			deleteFile(bookmarkfile);

		
		} catch (Exception e) {
		}

	}
	
	
	
	private boolean loading_flag = true;
	
	//////////////////////////////////////////////////////////////////////////
	
	public String AccuString(PhrasElement myP, String primo) {
		String risultato;
		risultato = primo + myP.GetPartOne();
		return risultato;
	}
	
	
	//////////////////////////////////////////////////////////////////////////
	
	public String[] AccuString2(PhrasElement myP, String primo) {
		String risultato[] = new String[2];
		risultato[0] = primo + myP.GetPartOne();
		risultato[1] = myP.GetPartTwo();
		return risultato;
	}
	
	
	//////////////////////////////////////////////////////////////////////////
	
	public void WriteFile(FileOutputStream fos, String file1, String towrite) {
		FileOutputStream fos2;
		try {
			fos2 = openFileOutput(file1, Context.MODE_APPEND);
			fos2.write(towrite.getBytes());
			fos2.close();
		} catch (Exception e) {
			
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public void updateCSVFile(String dataToWrite) {

		FileOutputStream fos;
		String file1 = "Index_" + bookfilename;

		try {
			fos = openFileOutput(file1, Context.MODE_APPEND);
			fos.write(dataToWrite.getBytes());
			fos.close();
		} catch (Exception e) {

		}

	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public ChapterElement[] readCSVFileCE() {
		ChapterElement[] result;
		result = new ChapterElement[MAX_CHAPTERS];
		for (int k = 0; k < MAX_CHAPTERS; k++) {
			result[k] = new ChapterElement();
		}

		int linecount = 0;

		String nomefile = ((getResources().getString(R.string.prefix_nome_file)) + "Index_" + bookfilename);

		File file = new File(nomefile);
		try (BufferedReader bufRdr = new BufferedReader(new FileReader(file))) {

			// the first line holds language, author and title
			String line = bufRdr.readLine();

			line = bufRdr.readLine();
			String tempstring;
			int tempint;

			while (line != null) {
				StringTokenizer st = new StringTokenizer(line, ",");

				tempstring = st.nextToken().trim();
				tempint = Integer.parseInt(tempstring);
				tempstring = st.nextToken();
				result[linecount].SetTitleChapterElement(tempint, tempstring);
				tempint = Integer.parseInt(st.nextToken().trim());
				tempstring = st.nextToken();
				result[linecount].SetSubChapterElement(tempint, tempstring);
				line = bufRdr.readLine();
				linecount++;
			}
		} catch (Exception e) {
		}

		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////
	  
	// Downloads the book, writes it sentence by sentence and builds the chapter index
	private void FileFromWeb() throws IOException {

		// Runs on the download thread. It streams the book at weblink and writes one sentence or
		// empty line per output line to bookfilename. It then appends the chapter index to
		// "Index_" + bookfilename. Any IOException propagates, so the caller ends the download.
		String[] ss = { "NO_BREAK", "MIDDLE", "END", "FALSE_ALARM", "ONLY_EOL" };
		PhrasElement myPhrasElement = new PhrasElement();
		String newLine2;
		int progresscounter;
		
		int chaptercount;
		long filelength;

		ChapterElement[] allChapters = new ChapterElement[MAX_CHAPTERS];

		int chapterstart;
		boolean chapterTitle;
		boolean chapterSub;
		int linecounter;
		String inputLine;

		String urlLibro = weblink;
		URL url = new URL(urlLibro);

		// Open the target Web File; it is closed however the download ends
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),
				(getResources().getString(R.string.charset_name))))) {

			String file1 = bookfilename;
			int ModalitaOpen;
			// The path of the output file, polled for its length to compute progress.
			File file1file = new File(((getResources().getString(R.string.prefix_nome_file)) + bookfilename));
			filelength = file1file.length();
			float f;
			f = filelength / filesize;
			FileOutputStream fos;

			ModalitaOpen = MODE_PRIVATE;

			// Opening in private mode and closing at once creates or empties the book file, so the
			// appends that follow start from nothing.
			fos = openFileOutput(file1, ModalitaOpen);
			fos.close();
			String precedent = "";
			String[] currentngrams = new String[2];
			currentngrams[0] = "";
			currentngrams[1] = "";

			// Consumes the header, so the loop below starts at the body text.
			InitialFileStrip(in);

			chapterTitle = false;
			chapterSub = false;
			chaptercount = 0;
			chapterstart = 0;
			linecounter = 0;

			progresscounter = 0;
			int endReach = -1;

			allChapters[chaptercount] = new ChapterElement();
			allChapters[chaptercount].SetTitleChapterElement(linecounter, this.authorbook);
			allChapters[chaptercount].SetSubChapterElement(linecounter, this.titlebook);

			// The "***" test runs after a line is read, so the line containing it is still
			// processed and then the loop stops. At column 0 its text is replaced by a single
			// space.
			while (((inputLine = in.readLine()) != null) && (endReach < 0)) {
				// Only one of the two replacements applies to a given line.
				if (inputLine.indexOf("utenberg") >= 0) { // WARNING: very basic
					String templine1 = inputLine.replaceAll("utenberg", "x");
					inputLine = templine1;
				} else if (inputLine.indexOf("UTENBERG") >= 0) {
					String templine1 = inputLine.replaceAll("UTENBERG", "X");
					inputLine = templine1;
				}

				endReach = inputLine.indexOf("***");
				if (endReach == 0) {
					inputLine = " ";
				}

				// readLine drops the terminator. Adding "\n" back lets PhrasElement tell a
				// sentence end (".\n") and an empty line (starting with "\n") apart from other
				// lines.
				newLine2 = inputLine + "\n";

				myPhrasElement.SetPhrasElement(newLine2);

				// These lines end no sentence, so their text is added to precedent; a sentence can
				// span several input lines.
				if ((myPhrasElement.GetTypeString() == PhrasElement.NO_BREAK)
						|| (myPhrasElement.GetTypeString() == PhrasElement.FALSE_ALARM)) {
					precedent = AccuString(myPhrasElement, precedent);
					chapterstart = 0;
				} else if (myPhrasElement.GetTypeString() == PhrasElement.END) {
					precedent = AccuString(myPhrasElement, precedent);
					newLine2 = precedent + "\n";
					linecounter++;
					WriteFile(fos, file1, newLine2);
					precedent = "";
					chapterstart = 0;
				} else if (myPhrasElement.GetTypeString() == PhrasElement.MIDDLE) {
					currentngrams = AccuString2(myPhrasElement, precedent);
					newLine2 = currentngrams[0] + "\n";
					linecounter++;
					WriteFile(fos, file1, newLine2);
					precedent = currentngrams[1];
					chapterstart = 0;
				} else if (myPhrasElement.GetTypeString() == PhrasElement.ONLY_EOL) {
					if (precedent != "") {
						WriteFile(fos, file1, precedent);
					}
					linecounter++;
					WriteFile(fos, file1, myPhrasElement.GetPartOne());
					precedent = "";
					// Counts consecutive empty lines; every other line type resets the count.
					chapterstart++;
					// four empty lines in a row announce a chapter title
					if (chapterstart == 4) {
						chapterTitle = true;
						chapterstart = 0;
					}
				}

				// SUBTITLE
				// NOT the end of chapter line
				if ((chapterSub) && (myPhrasElement.GetTypeString() != PhrasElement.ONLY_EOL)) {
					allChapters[chaptercount].SetSubChapterElement(linecounter, myPhrasElement.GetPartOne());
					chapterSub = false;
				}
				// TITLE
				// NOT the end of chapter line
				// allChapters holds MAX_CHAPTERS (200) entries in all, including the opening
				// author/title entry and the closing END OF BOOK entry: chapters past that are not
				// indexed.
				if ((chapterTitle) && (myPhrasElement.GetTypeString() != PhrasElement.ONLY_EOL)
						&& (chaptercount < MAX_CHAPTERS - 2)) {
					chaptercount++;
					allChapters[chaptercount] = new ChapterElement();
					allChapters[chaptercount].SetTitleChapterElement(linecounter, myPhrasElement.GetPartOne());
					chapterTitle = false;
					// triggering subtitle at following line
					chapterSub = true;
				}
				myPhrasElement.ResetPhrasElement();
				
				// progress bar
				progresscounter++;
				// Every 100 input lines, progress is the written size over the expected size. For
				// example, 512000 bytes of a 1024000-byte filesize gives 50. It is capped at 97, so
				// only a finished run reaches 100 and ends the caller's loop. The product is
				// computed as a long because filelength is long.
				if ( progresscounter == 100 ) {
					progresscounter = 0;
					filelength = file1file.length();
					mProgressStatus = (int) ( 100* filelength / filesize );
					if ( mProgressStatus > 97 ) { mProgressStatus = 97;	}
					mProgress.setProgress(mProgressStatus);
				}
			}
		}

		// Closes the index with an END OF BOOK entry at the final output line count.
		chaptercount++;
		allChapters[chaptercount] = new ChapterElement();

		allChapters[chaptercount].SetTitleChapterElement(linecounter, "END OF BOOK");
		allChapters[chaptercount].SetSubChapterElement(linecounter, "END OF BOOK");

		// chaptercount now equals the number of filled entries, which the loop below writes.
		chaptercount++;

		// readCSVFileBL reads this line back to list the book locally.
		String firstlinecsv = this.language + ", " + authorbook + ", " + titlebook + "\n";
		updateCSVFile(firstlinecsv);

		for (int k = 0; k < ( chaptercount ); k++) {
			allChapters[k].DisplayChapterElement();
			updateCSVFile(allChapters[k].ElementToString());
		}
		
		ChapterElement[] newChapters =readCSVFileCE();
		for (int k = 0; k < ( chaptercount ); k++) {
			newChapters[k].DisplayChapterElement();
		}
		
		// Reaching 100 ends the retry loop in DownloadFileFromWeb.
		mProgressStatus = 100;
		mProgress.setProgress(mProgressStatus);
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	/// DETERMINEFILEFROMWEBDATE
	private long DetermineFileFromWebDate() throws IOException {
		long result = 0;

		String urlLibro = weblink;
		URL url = new URL(urlLibro);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("GET");
		c.connect();
		result = c.getLastModified();
		c.disconnect();

		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////

	void RemoveBlankLines() throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader((getResources().getString(R.string.prefix_nome_file))
				+ bookfilename));
		PrintWriter writer = new PrintWriter(new FileWriter((getResources().getString(R.string.prefix_nome_file))
				+ bookfilename + "_2"));

		String line;

		while ((line = reader.readLine()) != null) {
			Log.i(DEBUG_TAG, "GIU: line_be4 = " + line);
			if (!line.equals("")) {
				Log.i(DEBUG_TAG, "GIU: line_after = " + line);
				writer.println(line);
			}
		}

		reader.close();
		writer.close();
	}

	//////////////////////////////////////////////////////////////////////////
	
	public static void InitialFileStrip(BufferedReader bufRdr) {

		String line;
		try {
			line = bufRdr.readLine();
			int startPart = line.indexOf("*** START");
			int lunghe = line.length();
			while (startPart != 0) {
				line = bufRdr.readLine();
				startPart = line.indexOf("*** START");
				lunghe = line.length();
			}

			lunghe = bufRdr.readLine().length();
			while (lunghe == 0) {
				lunghe = bufRdr.readLine().length();
			}

			lunghe = bufRdr.readLine().length();
			while (lunghe > 0) {
				lunghe = bufRdr.readLine().length();
			}

		} catch (Exception e) {
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	BookElement[] CSVFromWeb() throws IOException {
		BookElement[] result = new BookElement[MAX_BOOKS];
		for (int k = 0; k < MAX_BOOKS; k++) {
			result[k] = new BookElement();
		}

		int linecount = 0;

		String urlCSV = weblistfilename;
		URL url = new URL(urlCSV);

		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), (getResources().getString(R.string.charset_name))));
		String inputLine;

		try {
			while ((inputLine = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(inputLine, ",");

				String tempstring1, tempstring2, tempstring3;
				String tempstring4, tempstring5;

				tempstring1 = st.nextToken();
				tempstring2 = st.nextToken();
				tempstring3 = st.nextToken();
				tempstring4 = st.nextToken();
				tempstring5 = st.nextToken();
				result[linecount].SetBookElement(tempstring1, tempstring2, tempstring3, tempstring4, tempstring5);
				linecount++;
			}
		} finally {
			in.close();
		}
		availablebooks = linecount;
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	BookElement[] CSVFromLocal() {
		BookElement[] result = new BookElement[MAX_BOOKS];
		for (int k = 0; k < MAX_BOOKS; k++) {
			result[k] = new BookElement();
		}

		int linecount = 0;

		// Reading local file

		for (int i = 0; i < (availablebooks_local); i++) {
				result[linecount].SetBookElement(myBookListLocal[i].GetAuthor(), "", myBookListLocal[i].GetTitle(), "", myBookListLocal[i].GetBookFile());
				linecount++;
		}
		availablebooks = linecount;
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private LastBookmarkLocal readCSVFileLastBK(String nomefile) {
		LastBookmarkLocal result = new LastBookmarkLocal();

		try {
			String nomefile1 = ( ( getResources().getString(R.string.prefix_nome_file)) + nomefile );
			
			File file = new File( nomefile1 );
			BufferedReader bufRdr = new BufferedReader(new FileReader(file));
			String line = bufRdr.readLine();
			bufRdr.close();
			
			String tempstring0;
			String tempstring1;
			String tempstring2;
			String tempstring3;
			String tempstring4;
			int tempint1;
			String tempstring6;
			String tempstring7;
			int tempint2;
			int tempint3;

			if (line != null) {
				StringTokenizer st = new StringTokenizer(line, ",");
				tempstring0 = st.nextToken().trim();
				tempstring1 = st.nextToken().trim();
				tempstring2 = st.nextToken().trim();
				tempstring3 = st.nextToken().trim();
				tempstring4 = st.nextToken().trim();
				tempint1 = Integer.parseInt(st.nextToken().trim());
				tempstring6 = st.nextToken().trim();
				tempstring7 = st.nextToken().trim();
				tempint2 = Integer.parseInt(st.nextToken().trim());
				tempint3 = Integer.parseInt(st.nextToken().trim());
				
				result.SetLastBookmarkLocal(tempstring0, tempstring1, tempstring2, tempstring3, tempstring4,
						tempstring6, tempstring7, tempint1, tempint2, tempint3);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////
	
}
