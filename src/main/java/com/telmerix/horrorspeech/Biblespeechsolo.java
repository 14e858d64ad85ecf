/*
 * Reads a plain-text book aloud one line at a time through the platform TextToSpeech engine,
 * showing each line on screen with optional search highlighting, while an optional looping
 * background track runs in an on/off cycle counted in calls, roughly one per spoken line. onCreate
 * loads the preferences, parses the chapter index file into ChapterElement slots, builds the
 * controls and creates the engine. onInit then starts a chain of SpeakLineAsync tasks: each reads
 * the line at currentline, filters it, speaks it, waits for the utterance-completed callback and
 * launches the next task. The buttons, the search and the chapter/verse jump change currentline
 * and stop the engine, and the next task in the chain reads from the new position. The flags
 * speak_completed, pausepressed and kill_sleep coordinate the waiting task with the callbacks and
 * the exit paths. On exit the position is written to a bookmark file in app storage, and the
 * engine and player are shut down.
 */
package com.telmerix.horrorspeech;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.telmerix.mylibraries.Panel;
import com.telmerix.mylibraries.SaundProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@SuppressLint({ "NewApi", "DefaultLocale" })
@TargetApi(15)
public class Biblespeechsolo extends Activity implements
		TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	// Constants
	private static final String DEBUG_TAG = "Biblespeechsolo.java";
	// Pitch factors chosen by Voice_Pitch_Pref values 1 to 5 in DefineVoicePitch; 1.0 is the
	// engine's normal pitch, and the stored default 3 selects it.
	private static final double Pitch1 = 0.6;
	private static final double Pitch2 = 0.9;
	private static final double Pitch3 = 1.0;
	private static final double Pitch4 = 1.07;
	private static final double Pitch5 = 1.18;
	// Speech-rate factors for Voice_Speed_Pref values 1 to 5 in DefineVoiceSpeed; 1.0 is normal
	// speed, and the default setting 3 selects it.
	private static final double SpeechRate1 = 0.65;
	private static final double SpeechRate2 = 0.85;
	private static final double SpeechRate3 = 1.0;
	private static final double SpeechRate4 = 1.04;
	private static final double SpeechRate5 = 1.08;
	// Lengths of the music duty cycle, counted in DefineMusicBackground calls: after 16 calls with
	// music on it turns off, and after 4 calls with it off it turns on again.
	private static final int TimeMusicOn = 16;
	private static final int TimeMusicOff = 4;
	// Name of the SharedPreferences file that LoadSettings reads every voice, font and music
	// preference from.
	public static final String PREFERENCE_FILENAME = "FontPrefs";

	// GUI Components
	private Button mRewButton;
	private Button mGotoButton;
	private Button mFwdButton;
	private Button mSearchButton;
	private Button mPlayButton;
	private Button mPauseButton;
	private Button mSaveButton;
	private Button mSettingsButton;
	private Button mAgainButton;
	// Shows reading progress as currentline * 100 / lastbookline; it is updated after each jump
	// and before each line is read.
	private SaundProgressBar mProgress;

	// Reused by SpeakLineAsync and onActivityResult to post a redraw request to handler.
	Message msg;
	// Created in onCreate with this activity as its init listener; every speak, stop and shutdown
	// goes through it.
	private TextToSpeech mTts;
	// line2 is the text handler displays: either line2str or a copy with the search matches
	// highlighted. These line fields are static, so the speaking task, the handler and the Play
	// button share them instead of passing them around.
	public static CharSequence line2;
	public static String line2str;
	// line holds the last raw line read by JumpToLine or SpeakLineAsync, linex the lowercased
	// working copy being filtered, and liney the final text sent to the engine, which Play speaks
	// again after a pause.
	public static String line;
	public static String linex;
	public static String liney;
	// 1-based number of the next book line to read. While a line is being spoken, it is one past
	// that line's 1-based number (see SpeakLineAsync).
	int currentline;
	String chaptertitle;
	String chaptersub;
	// Static book fields that onCreate copies into instance fields (language, authorbook,
	// titlebook, chapterline and so on); after onCreate only those copies are used.
	public static String Language;
	public static String Author;
	public static String Title;
	public static String BookFileName;
	public static String IndexFileName;
	public static int LastBookLine;
	public static int ChapterLine;
	public static String ChapterTitle;
	public static String ChapterSubTitle;
	public static int ChapterSubLine;
	// Duty-cycle state of the background music. Both fields are static, so the position in the
	// cycle carries over to later instances of this activity in the same process.
	public static boolean MusicBackgroundOn = true;
	public static int CallDefineMusicBackground;
	// The last i_shutdownplayer passed to DefineMusicBackground; FadeOutMusic reads it to decide
	// whether to release the player once the fade ends.
	private static boolean shutdownplayer = false;
	private InterstitialAd interstitial;

	// The single MediaPlayer for the background track, prepared by PrepareMusic and driven by
	// DefineMusicBackground and FadeOutMusic; once released, this class never creates a new one.
	MediaPlayer player_background = new MediaPlayer();

	public static String Libro = "22642-8.txt";

	// Settings

	public static SharedPreferences Settings_Pref;

	// Preference values as stored by LoadSettings; the initial values here apply only until
	// LoadSettings runs at the start of onCreate.
	public static int int_Font_Size_Pref = 0;
	public static int int_Font_Type_Pref = 0;
	public static int int_Font_Color_Pref = 0;
	public static int int_Locale_Pref = 0;
	public static int int_Voice_Pitch_Pref = 0;
	public static int int_Voice_Speed_Pref = 0;
	public static int int_Music_Background_Pref = 0;
	public static int int_Music_Intro_Pref = 1;
	public static String string_TTS_Engine_Pref = "";
	// When true, DefineLocale is never called, which leaves the engine's own language in place.
	public static boolean bool_skip_DefineLocale_Pref;

	// Volume levels for Music_Background_Pref values 1 to 4, set by PrepareMusic. MaxVolume is the
	// level last applied, and it scales the fade-out.
	private float VolumeBackground1;
	private float VolumeBackground2;
	private float VolumeBackground3;
	private float VolumeBackground4;
	private float MaxVolume;

	// Miscellaneous

	int lastbookline;
	// Loaded once from assets in onCreate, so handler can switch the speech text's typeface
	// without loading the fonts again.
	Typeface imprisha_font;
	Typeface scriptbl_font;
	Typeface segoeuib_font;
	// Heading above the text: the book title in capitals, followed by the chapter title when the
	// chapter_visibility resource allows it.
	TextView cv;
	LinearLayout layout;
	Spinner chapter_spinner;
	Spinner verse_spinner;
	int chapterline;
	int changedline;
	String titlebook;
	String authorbook;
	String language;
	String indexfilename;
	String nomefile;
	Calendar c;
	// True from PrepareMusic.onPreExecute until its first DefineMusicBackground call returns;
	// during that time SpeakLineAsync does not make its own per-line call.
	boolean initial;
	// Elapsed-realtime stamps of consecutive SpeakLineAsync completions, compared to detect lines
	// that finish suspiciously fast.
	private long lastTime;
	private long currentTime;
	private int lastbookmark_savedTime;
	// Set by onUtteranceCompleted (unless paused) and polled by SpeakLineAsync.doInBackground;
	// cleared again before each next task starts.
	boolean speak_completed;
	// While true, completions do not release the waiting SpeakLineAsync, so the reading chain
	// stays parked until Play.
	boolean pausepressed;
	// Count of consecutive lines that finished within 500 ms of the previous one; every button
	// press resets it to 0.
	int toofast;
	Matcher matcher;

	// Music Background
	private AdView adViewAM_1;

	// A single Bundle reused for every handler message.
	Bundle b;

	// Request code that ties the Settings activity's result to onActivityResult.
	int requestCodeForSettings;

	// Speak parameters carrying an utterance ID. The engine reports OnUtteranceCompleted only for
	// utterances that have an ID, so every speak call passes this map.
	public static HashMap<String, String> myHashAlarm;

	// bufRdr it is used to read chapters and titles.
	// file it is the file to be read for speech synthesis

	public static File file;
	// Opened and closed inside each SpeakLineAsync.doInBackground. ShutdownTts and
	// ShutdownTtsMusic close it once more, which also covers a reader left open by an exception.
	public static BufferedReader bufRdr;

	// Panel + ProgressBar

	Panel panel;

	// Search

	boolean first;
	// The last search text as typed. highlightWords uses it as a regular expression and
	// FindSearchString as plain text, and both ignore case.
	String searchString;
	int change_search;
	String searchStringCurrent;
	boolean newSearch;

	// Goto Chapter + Verse

	int gotoChapter_int;
	// The chapter and verse picked in the spinners: the item text and its 1-based position.
	String gotoChapter;
	int gotoString_int;
	String gotoString;

	// CSV File Name

	String bookfilename;

	// Chapter Elements Preparation

	int chaptercount;
	int linebeforestop;
	// Chapter number first selected in the chapter spinner, parsed from the digits in
	// chaptertitle.
	int currentChapter;
	boolean enteredChapterValid;
	int enteredChapter;
	int enteredVerse;

	// Arraylist of Excluded Words

	ArrayList<String> excludedWordList = new ArrayList<String>();
	// Word lists filled from comma-separated string resources in onCreate. excludedWordList words
	// are removed from ordinary lines, excludedWordListRed words from lines containing
	// chapter_word, and pausedWordList words are replaced by full stops.
	ArrayList<String> excludedWordListRed = new ArrayList<String>();
	ArrayList<String> pausedWordList = new ArrayList<String>();

	// Arraylist of characters to be replaced

	ArrayList<String> replacedCharsetList = new ArrayList<String>();
	// Entry i of replacedCharsetList is replaced by entry i of replacingCharsetList on every line,
	// so the second list must have at least as many entries as the first.
	ArrayList<String> replacingCharsetList = new ArrayList<String>();

	// Backing lists of the chapter and verse spinners; FindVersesString clears and refills
	// VersesList in place.
	ArrayList<String> ChaptersList = new ArrayList<String>();
	ArrayList<String> VersesList = new ArrayList<String>();

	// ----------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------

	public Biblespeechsolo() {

		// State set before onCreate. kill_sleep starts true, so no wait loop can run until onInit
		// clears it, and fadeoutmusic_ongoing false lets the first fade-out start.
		linebeforestop = 0;
		chaptercount = 0;
	
		speak_completed = false;

		toofast = 0;

		endpressed = false;
		progresschangedpressed = false;
		// Play is accepted only after Pause, and Pause only while reading; each press flips both
		// flags.
		freetopressplay = false;
		freetopresspause = true;

		fadeoutmusic_ongoing = false;
		mtask_fadeout_music = new FadeOutMusic();
		// An AsyncTask can run only once, so this instance serves only the single execute in
		// onCreate.
		prepareMusic = new PrepareMusic();
		kill_sleep = true;

		b = new Bundle();
		first = true;
		enteredChapterValid = false;
		searchString = "";
		requestCodeForSettings = 1;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.i(DEBUG_TAG, "GIU30 in onConfigurationChanged");

	}

	@Override
	public void onBackPressed() {

		Log.i(DEBUG_TAG, "GIU30 in onBackPressed");

		// With the panel open, Back only hides the panel's content. Otherwise it takes the same
		// exit path as the End button, plus a possible interstitial.
		if (panel.isOpen()) {
			panel.getContent().setVisibility(View.GONE);
		} else {
			displayInterstitial(Biblespeech.Interstitial_probability);
			LastBookmarkCSVFile();
			ShutdownTtsMusic();
			kill_sleep = true;
			finish();
		}
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(DEBUG_TAG, "GIU30 in onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_to_speech);

		// Margins definition
		LinearLayout ll_margin = (LinearLayout) findViewById(R.id.text_layout);
		// The text margins come from static fields of Biblespeech.
		ll_margin.setPadding(Biblespeech.TextMarginLeftRight,
				Biblespeech.TextMarginTopBottom, Biblespeech.TextMarginLeftRight,
				Biblespeech.TextMarginTopBottom);

		// Load Settings
		LoadSettings();

		Log.i(DEBUG_TAG, "GIU20: int_Music_Background_Pref " + int_Music_Background_Pref);

		// Music preference 0 means no background track, so the player is released at once instead
		// of being prepared.
		if (int_Music_Background_Pref > 0) {
			// Start background music player
			prepareMusic.execute();
		} else {
			try {
				if (player_background != null) {
					Log.i(DEBUG_TAG, "GIU20: in player_background != null");
					player_background.setLooping(false);
					player_background.pause();
					player_background.release();
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			fadeoutmusic_ongoing = false;

		}

		// Define Panel
		panel = new Panel(this, null);
		panel = (Panel) findViewById(R.id.topPanel);
	
		// The FadeOutMusic built in the constructor is dropped. fadeOutBackgroundMusic creates a
		// fresh task each time, because an AsyncTask can be executed only once.
		mtask_fadeout_music = null;

		mProgress = (SaundProgressBar) findViewById(R.id.progress_bar3);

		Drawable indicator = getResources().getDrawable(
				R.drawable.progress_indicator);
		// The indicator's bounds are made 5 px wider than its drawable.
		Rect bounds = new Rect(0, 0, indicator.getIntrinsicWidth() + 5,
				indicator.getIntrinsicHeight());
		indicator.setBounds(bounds);
		mProgress.setProgressIndicator(indicator);

		// ---------------------------------------------

		ImageView parchment = (ImageView) findViewById(R.id.ParchmentImage);

		parchment.setScaleType(ImageView.ScaleType.FIT_XY);

		// tv shows the line being spoken. Its size, typeface and color follow the preferences
		// here, and handler applies them again after Settings closes.
		TextView tv = (TextView) findViewById(R.id.speech_text);
		cv = (TextView) findViewById(R.id.chapter_text);

		// int_Font_Size_Pref manifestation in screen

		if ((int_Font_Size_Pref == 1)) {
			// Font_Size_Pref values 1, 2 and 3 select small, medium and large; any other value
			// falls back to medium, which is also the stored default 2.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Biblespeech.font_small_dip);
		} else if ((int_Font_Size_Pref == 2)) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Biblespeech.font_medium_dip);
		} else if ((int_Font_Size_Pref == 3)) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Biblespeech.font_large_dip);
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Biblespeech.font_medium_dip);
		}

		// int_Font_Type_Pref manifestation in screen

		imprisha_font = Typeface.createFromAsset(getAssets(),
				"fonts/IMPRISHA.TTF");
		scriptbl_font = Typeface.createFromAsset(getAssets(),
				"fonts/SCRIPTBL.TTF");
		segoeuib_font = Typeface.createFromAsset(getAssets(),
				"fonts/SEGOEUIB.TTF");

		cv.setTypeface(imprisha_font);

		// Font_Type_Pref values 1 to 3 pick IMPRISHA, SCRIPTBL or SEGOEUIB, and any other value
		// uses SEGOEUIB. The chapter heading above always uses IMPRISHA, whatever the preference.
		if ((int_Font_Type_Pref == 1)) {
			tv.setTypeface(imprisha_font);
		} else if ((int_Font_Type_Pref == 2)) {
			tv.setTypeface(scriptbl_font);
		} else if ((int_Font_Type_Pref == 3)) {
			tv.setTypeface(segoeuib_font);
		} else {
			tv.setTypeface(segoeuib_font);
		}

		// int_Font_Color_Pref manifestation in screen

		if ((int_Font_Color_Pref == 1)) {
			// Font_Color_Pref 1 gives black, 2 and 3 pick the other two fixed colors, and any
			// other value gives black.
			tv.setTextColor(Color.parseColor("#000000"));
		} else if ((int_Font_Color_Pref == 2)) {
			tv.setTextColor(Color.parseColor("#b22222"));
		} else if ((int_Font_Color_Pref == 3)) {
			tv.setTextColor(Color.parseColor("#0000ff"));
		} else {
			tv.setTextColor(Color.parseColor("#000000"));
		}

		// Interstitial AdMob

		interstitial = new InterstitialAd(this);
		// The interstitial starts loading now, so it can be ready by the time displayInterstitial
		// runs on exit.
		interstitial.setAdUnitId(getResources().getString(R.string.AdMobID));
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitial.loadAd(adRequest);

		// Banner AdMob

		adViewAM_1 = new AdView(this);
		adViewAM_1.setAdSize(AdSize.SMART_BANNER);
		adViewAM_1.setAdUnitId(getResources().getString(R.string.AdMobID));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		chapter_spinner = (Spinner) findViewById(R.id.chapter_spinner);
		verse_spinner = (Spinner) findViewById(R.id.verse_spinner);

		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_text_to_speechAdLayout);

		layout.addView(adViewAM_1);

		adViewAM_1.loadAd(adRequestBuilder.build());

		// Initialize and startup values for TextToSpeech - Start
		// (Now reading from Biblespeech.java variables)

		chapterline = 0;
		// Every utterance uses the same ID, so onUtteranceCompleted cannot tell lines apart and
		// relies on the flags instead.
		myHashAlarm = new HashMap<String, String>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "line_read");
		// Book metadata and the starting chapter position are copied from the static fields into
		// the instance fields used from here on.
		indexfilename = IndexFileName;
		bookfilename = BookFileName;
		language = Language;
		authorbook = Author;
		titlebook = Title;
		chapterline = ChapterLine;
		chaptertitle = ChapterTitle;
		chaptersub = ChapterSubTitle;
		lastbookline = LastBookLine;
		currentChapter = 0;

		// Initialize and startup values for TextToSpeech - End

		setTitle(titlebook);

		// ================================================================
		// Excluded Words Arrays - Start
		// ================================================================

		int j;
		String temp;

		String excluded_words = getResources()
				.getString(R.string.excluded_words);
		String excluded_words_red = getResources().getString(
				R.string.excluded_words_red);
		String paused_words = getResources().getString(R.string.paused_words);

		temp = "";
		// Splits excluded_words at commas. A token is stored only when a comma follows it, so text
		// after the last comma is dropped: "the,a," gives [the, a], while "the,a" gives only
		// [the]. Two commas in a row add an empty entry.
		for (j = 0; j < excluded_words.length(); j++) {
			if (excluded_words.charAt(j) != ',') {
				temp += excluded_words.charAt(j);
			} else {
				excludedWordList.add(temp);
				temp = "";
			}
		}

		// The red-list and paused-word resources are split the same way, so they also need a
		// trailing comma on their last entry.
		temp = "";
		for (j = 0; j < excluded_words_red.length(); j++) {
			if (excluded_words_red.charAt(j) != ',') {
				temp += excluded_words_red.charAt(j);
			} else {
				excludedWordListRed.add(temp);
				temp = "";
			}
		}

		temp = "";
		for (j = 0; j < paused_words.length(); j++) {
			if (paused_words.charAt(j) != ',') {
				temp += paused_words.charAt(j);
			} else {
				pausedWordList.add(temp);
				temp = "";
			}
		}

		// ================================================================
		// Chars to be Replaced Array
		// ================================================================

		String replaced_chars = getResources().getString(R.string.replaced_chars);
		String replacing_chars = getResources().getString(R.string.replacing_chars);

		// The replaced and replacing strings are split the same way, and their entries are paired
		// by position in SpeakLineAsync.
		temp = "";
		for (j = 0; j < replaced_chars.length(); j++) {
			if (replaced_chars.charAt(j) != ',') {
				temp += replaced_chars.charAt(j);
			} else {
				replacedCharsetList.add(temp);
				temp = "";
			}
		}

		temp = "";
		for (j = 0; j < replacing_chars.length(); j++) {
			if (replacing_chars.charAt(j) != ',') {
				temp += replacing_chars.charAt(j);
			} else {
				replacingCharsetList.add(temp);
				temp = "";
			}
		}

		// ================================================================
		// Excluded Words Arrays - End
		// ================================================================

		for (j = 0; j < excludedWordList.size(); j++) {
			Log.i(DEBUG_TAG, "NINO_REPL: excludedWordList[" + j + "]: "
					+ excludedWordList.get(j));
		}
		for (j = 0; j < excludedWordListRed.size(); j++) {
			Log.i(DEBUG_TAG, "NINO_REPL: excludedWordListRed[" + j + "]: "
					+ excludedWordListRed.get(j));
		}
		for (j = 0; j < pausedWordList.size(); j++) {
			Log.i(DEBUG_TAG, "NINO_REPL: pausedWordList[" + j + "]: "
					+ pausedWordList.get(j));
		}
		for (j = 0; j < replacedCharsetList.size(); j++) {
			Log.i(DEBUG_TAG, "NINO_REPL: replacedCharsetList[" + j + "]: "
					+ replacedCharsetList.get(j));
		}
		for (j = 0; j < replacingCharsetList.size(); j++) {
			Log.i(DEBUG_TAG, "NINO_REPL: replacingCharsetList[" + j + "]: "
					+ replacingCharsetList.get(j));
		}

		// Fills array of ChapterElement

		newChapters = readCSVFileCE();

		// chaptercount, set by readCSVFileCE, bounds every loop over newChapters; the slots past
		// it hold default elements.
		for (int i = 0; i < chaptercount; i++) {
			newChapters[i].DisplayChapterElement();
		}

		// Set TextToSpeech Engine - Start

		if (Biblespeech.api_version >= 14) {
			mTts = new TextToSpeech(this, this, string_TTS_Engine_Pref);
		} else {
			mTts = new TextToSpeech(this, this);
		}

		Log.i(DEBUG_TAG, "NINO_ENGINE Engine: " + string_TTS_Engine_Pref);

		if (mTts == null) {
			tv.setText(getResources().getString(R.string.TTS_Engine_Err_msg));
		}

		// Set TextToSpeech Engine - End

		nomefile = getResources().getString(R.string.prefix_nome_file) + bookfilename;
		// The book path is a resource prefix plus the book file name. SpeakLineAsync,
		// FindVersesString, FindGotoString and FindSearchString each open this file on their own.
		file = new File(nomefile);

		EditText searchEditText = (EditText) findViewById(R.id.search);

		// Used for Search Width dynamic fit

		DisplayMetrics metrics = new DisplayMetrics();
		// The search field takes two thirds of the screen width, capped at 268 dp. For example, a
		// 1080 px screen at 480 dpi gives 720 px = 240 dp, used as is, while a 1440 px screen
		// gives 960 px = 320 dp, cut to 268 dp = 804 px. The height is 40 dp.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		float width = metrics.widthPixels; // fetch width of screen in pixels
		float width_scaled = width / 1.5f; // reduce number of pixels
		float width_dpi = convertPixelsToDp(width_scaled, this); // convert to
																	// dpi
		int width_dpi_int = (int) width_dpi; // return value is a float:
												// convert it to
												// integer

		Log.i(DEBUG_TAG, "NINO_WIDTH: width in pixels = " + width);
		Log.i(DEBUG_TAG, "NINO_WIDTH: width scaled = " + width_scaled);
		Log.i(DEBUG_TAG, "NINO_WIDTH: width in dpi = " + width_dpi);
		Log.i(DEBUG_TAG, "NINO_WIDTH: width integer =  " + width_dpi_int);

		if (width_dpi_int > 268) {
			width_dpi_int = 268;
		}

		// END Used for Search Width dynamic fit

		searchEditText
				.setLayoutParams(new LinearLayout.LayoutParams(
						(int) convertDpToPixel(width_dpi_int, this),
						(int) convertDpToPixel(40, this)));

		// Used by Search to hide the soft keyboard before searching.
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// End Button

		mAgainButton = (Button) findViewById(R.id.end_button);

		// Saves the last-read position and shuts down the engine and the music. It also sets
		// kill_sleep, so a waiting SpeakLineAsync stops and its onPostExecute starts no further
		// line.
		mAgainButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				toofast = 0;
				LastBookmarkCSVFile();

				ShutdownTtsMusic();
				kill_sleep = true;
				finish();

			}
		});

		// Fwd Button

		mFwdButton = (Button) findViewById(R.id.fwd_button);
		// Fwd moves to the start of the next chapter through ChapterForLineNew, which may also
		// finish the activity at the last chapters. PressedAsync keeps the navigation buttons
		// disabled for 800 ms, so repeated taps cannot overlap.
		mFwdButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				toofast = 0;
				c = Calendar.getInstance();
				PressedAsync FwdAsync = new PressedAsync();
				FwdAsync.execute();
				ChapterForLineNew(currentline, FWD_CASE);

				if (lastbookline > 0) {
					// Progress is a percentage of the book: currentline 250 of 1000 lines gives
					// 25. The division is skipped when lastbookline is 0.
					mProgress.setProgress(currentline * 100 / lastbookline);
				}

				// Stopping the engine interrupts the current line; the next SpeakLineAsync in the
				// chain then reads from the currentline just set.
				mTts.stop();
			}
		});

		// Rew Button

		mRewButton = (Button) findViewById(R.id.rew_button);
		// Rew moves to the start of the previous chapter, as traced in ChapterForLineNew.
		mRewButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				toofast = 0;
				c = Calendar.getInstance();
				PressedAsync RewAsync = new PressedAsync();
				RewAsync.execute();
				ChapterForLineNew(currentline, REW_CASE);

				if (lastbookline > 0) {
					mProgress.setProgress(currentline * 100 / lastbookline);
				}

				mTts.stop();
			}
		});

		// PlayButton

		mPlayButton = (Button) findViewById(R.id.play_button);

		mPlayButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				toofast = 0;
				// Play acts only after Pause, because freetopressplay is set only there. It
				// re-enables the controls that Pause greyed out and speaks liney again from its
				// start. With pausepressed now false, that utterance's completion releases the
				// waiting task, and reading goes on with the next line.
				if (freetopressplay == true) {
					freetopresspause = true;
					freetopressplay = false;

					pausepressed = false;

					mRewButton.setBackgroundResource(R.drawable.rew_sel);
					mFwdButton.setBackgroundResource(R.drawable.fwd_sel);
					mPauseButton.setBackgroundResource(R.drawable.pause_sel);
					mPlayButton.setBackgroundResource(R.drawable.b_play_grey);
					mGotoButton.setBackgroundResource(R.drawable.play_sel);
					mGotoButton.setEnabled(true);
					chapter_spinner.setEnabled(true);
					verse_spinner.setEnabled(true);
					mSearchButton.setBackgroundResource(R.drawable.play_sel);
					mSearchButton.setEnabled(true);
					searchEditText.setEnabled(true);

					mTts.speak(liney, TextToSpeech.QUEUE_FLUSH, myHashAlarm);

				}

			}
		});

		// Pause Button

		mPauseButton = (Button) findViewById(R.id.pause_button);

		mPauseButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				toofast = 0;
				// Pause sets pausepressed before stopping the engine, so no completion can release
				// SpeakLineAsync and it keeps waiting instead of moving on. The music is then
				// forced off through DefineMusicBackground(true, false).
				if (freetopresspause == true) {
					freetopresspause = false;
					freetopressplay = true;

					pausepressed = true;

					mRewButton.setBackgroundResource(R.drawable.b_rew_grey);
					mFwdButton.setBackgroundResource(R.drawable.b_fwd_grey);
					mPauseButton
							.setBackgroundResource(R.drawable.b_pause_grey);
					mPlayButton.setBackgroundResource(R.drawable.play_sel);
					mGotoButton.setBackgroundResource(R.drawable.b_play_grey);
					// The jump and search controls are disabled while paused, since both of them
					// change the reading position.
					mGotoButton.setEnabled(false);
					chapter_spinner.setEnabled(false);
					verse_spinner.setEnabled(false);
					mSearchButton.setBackgroundResource(R.drawable.b_play_grey);
					mSearchButton.setEnabled(false);
					searchEditText.setEnabled(false);

					mTts.stop();

					DefineMusicBackground(true, false);

				}
			}
		});

		// Save Button

		mSaveButton = (Button) findViewById(R.id.save_button);

		// Save writes both the named bookmark and the last-read mark, then exits the same way as
		// End.
		mSaveButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				toofast = 0;
				BookmarkCSVFile();
				LastBookmarkCSVFile();
				ShutdownTtsMusic();
				kill_sleep = true;
				finish();
			}
		});

		// Settings Button

		mSettingsButton = (Button) findViewById(R.id.settings_button_text);

		final Intent settings_intent = new Intent(this, Settings.class);

		mSettingsButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Both flags are static fields of Biblespeech. onResume reads them when this
				// activity comes back to the foreground, and displayInterstitial skips the ad
				// while settings_intent_from_cp is set.
				Biblespeech.engine_intent_from_settings = false;
				Biblespeech.settings_intent_from_cp = true;

				settings_intent.putExtra("Value1", "This value one for ActivityTwo ");
				// Input value 2
				settings_intent.putExtra("Value2", "This value two ActivityTwo");
				// the request code identifies the callback in onActivityResult
				startActivityForResult(settings_intent, requestCodeForSettings);

			}

		});

		// Detect what is reference textview for Colon

		TextView colonText = (TextView) findViewById(R.id.colon);

		// Set-up Spinner Adapter
		ArrayAdapter<String> chaptersAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, ChaptersList);

		ArrayAdapter<String> versesAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, VersesList);

		chaptersAdapter.setDropDownViewResource(R.layout.special_spinner_dropdown);
		versesAdapter.setDropDownViewResource(R.layout.special_spinner_dropdown);

		// GO TO Button

		mGotoButton = (Button) findViewById(R.id.goto_button);

		int k; // Dummy Variable

		// Only index titles containing the chapter_text resource become spinner items, and spinner
		// position p is treated as chapter p + 1. That mapping holds only when those titles are
		// listed in order, starting from chapter 1.
		ChaptersList.clear();

		for (k = 0; k < chaptercount; k++) {
			if (newChapters[k].GetTitle().contains(
					getResources().getString(R.string.chapter_text))) {
				ChaptersList.add(newChapters[k].GetTitle());
			}
		}

		if (chapterline != 0) {

			try {

				// Set currentChapter on load from the digits in the chapter title

				String chaptertitle_temp = chaptertitle;
				int k1 = 0;
				int k2 = 0;
				boolean flag = false;

				// The number runs from the first digit to the next digit found after it. "Chapter
				// 12" puts k1 and k2 on "1" and "2" and gives 12, while "Chapter 7" finds no
				// second digit, so k2 stays at k1 and the result is 7. With no digit at all, k1
				// stays 0 and the one-character substring fails to parse.
				for (k = 0; ((k < chaptertitle_temp.length()) && (flag == false)); k++) {	
					if (Character.isDigit(chaptertitle_temp.charAt(k))) {
						k1 = k;
						k2 = k;
						flag = true;
					}
				}

				flag = false;
				for (k = (k1 + 1); ((k < chaptertitle_temp.length()) && (flag == false)); k++) {
					if (Character.isDigit(chaptertitle_temp.charAt(k))) {
						k2 = k;
						flag = true;
					}
				}

				chaptertitle_temp = chaptertitle_temp.substring(k1, k2 + 1);
				currentChapter = Integer.parseInt(chaptertitle_temp);

				Log.i(DEBUG_TAG, "NINO_CH_VS currentChapter = " + currentChapter);

			} 
			catch (StringIndexOutOfBoundsException aiob_e) {
			}
			
			catch (NumberFormatException nfe) {

				// When the title carries no chapter number, the chapter/verse controls are hidden.
				chapter_spinner.setVisibility(View.GONE);
				verse_spinner.setVisibility(View.GONE);
				colonText.setVisibility(View.GONE);
				mGotoButton.setVisibility(View.GONE);

			}
		} else {

			currentChapter = 1;
			
			Log.i(DEBUG_TAG, "NINO_CH_VS: line: " + line);

		}

		// Chapter numbers are 1-based, while spinner positions are 0-based.
		int selection = currentChapter - 1;

		Log.i(DEBUG_TAG, "NINO_CH_VS: selection = " + selection);

		// Fills VersesList for the starting chapter before the adapter is attached.
		FindVersesString(currentChapter);

		chapter_spinner.setAdapter(chaptersAdapter);
		verse_spinner.setAdapter(versesAdapter);

		chapter_spinner.setSelection(selection);

		chapter_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int selection, long l) {

						// Picking a chapter refills the verse list for it, re-attaches the adapter
						// so the spinner shows the new items, and selects the first verse.
						int selected_chapter = selection + 1;

						Log.i(DEBUG_TAG, "NINO_SEARCH: selected_chapter (inside onItemSelected) = " + selected_chapter);

						FindVersesString(selected_chapter);

						verse_spinner.setAdapter(versesAdapter);

						verse_spinner.setSelection(0);

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		verse_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long l) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		mGotoButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				try {

					// When a spinner has no selection, getSelectedItem returns null and trim
					// throws. That exception is only logged, and the previous goto values stay in
					// place.
					gotoChapter = (String) chapter_spinner.getSelectedItem();

					gotoChapter = gotoChapter.trim();

					gotoChapter_int = chapter_spinner.getSelectedItemPosition() + 1;

					gotoString = (String) verse_spinner.getSelectedItem();

					gotoString = gotoString.trim();

					gotoString_int = verse_spinner.getSelectedItemPosition() + 1;

				} catch (Exception ee) {
					Log.d(DEBUG_TAG, "NINO: Exception ee");
				}

				// The navigation buttons stay disabled for 800 ms while the jump takes effect.
				PressedAsync GotoAsync = new PressedAsync();
				GotoAsync.execute();

				try {

					// FindGotoString catches its own reading errors and shows the not-found toast
					// itself, so this catch only sees what is thrown outside its try.
					FindGotoString(gotoChapter, gotoString, gotoChapter_int,
							gotoString_int);

				} catch (Exception e) {

					Log.w(DEBUG_TAG, "GIU20:In onclick GoTo - "
							+ "Exception Fired is:" + e);

					String text = getResources().getString(R.string.verse_not_found);

					Toast toast = Toast.makeText(getBaseContext(), text,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				}

				if (lastbookline > 0) {
					mProgress.setProgress(currentline * 100 / lastbookline);
				}

				mTts.stop();
				panel.setOpen(false, true);

			}
		});

		if (getString(R.string.Ch_Vs_visibility).contains("OFF")) {
			chapter_spinner.setVisibility(View.GONE);
			verse_spinner.setVisibility(View.GONE);
			colonText.setVisibility(View.GONE);
			mGotoButton.setVisibility(View.GONE);
		}

		// Search Button

		mSearchButton = (Button) findViewById(R.id.search_button);

		mSearchButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				inputManager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Repeating the same text (ignoring case) searches onward from the line on screen,
				// while new text restarts from the top of the book. The stored searchString keeps
				// the case as typed.
				searchStringCurrent = searchEditText.getText().toString();

				if (searchStringCurrent
						.equalsIgnoreCase(Biblespeechsolo.this.searchString)) {
					newSearch = false; // The search continues from current line
				} else {
					Biblespeechsolo.this.searchString = searchStringCurrent;
					newSearch = true; // The search starts from beginning of
										// book
				}

				PressedAsync SearchAsync = new PressedAsync();
				SearchAsync.execute();

				try {
					FindSearchString(Biblespeechsolo.this.searchString,
							newSearch);
				} catch (Exception e) {
					Log.w(DEBUG_TAG, "GIU20:In onclick Search - "
							+ "Exception Fired is:" + e);

					String text = getResources()
							.getString(R.string.string_not_found);
					Toast toast = Toast.makeText(getBaseContext(), text,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				}

				if (lastbookline > 0) {
					mProgress.setProgress(currentline * 100 / lastbookline);
				}

				mTts.stop();
				panel.setOpen(false, true);

			}
		});

		if (getString(R.string.searchtext_visibility).contains("OFF")) {
			searchEditText.setVisibility(View.GONE);
			mSearchButton.setVisibility(View.GONE);
		}

		// Code that required to refresh aspect of THIS activity
		// JUST AFTER function Settings is finished

		handler = new Handler() {

			// Runs on the main thread, because the Handler was created there in onCreate. It
			// re-reads the preferences on every message, so changes made in Settings show up,
			// applies the three text preferences again and then displays line2.
			public void handleMessage(Message msg) {

				LoadSettings();

				// int_Font_Size_Pref manifestation in screen

				if ((int_Font_Size_Pref == 1)) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Biblespeech.font_small_dip);
				} else if ((int_Font_Size_Pref == 2)) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							Biblespeech.font_medium_dip);
				} else if ((int_Font_Size_Pref == 3)) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Biblespeech.font_large_dip);
				} else {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							Biblespeech.font_medium_dip);
				}

				// int_Font_Type_Pref manifestation in screen

				if ((int_Font_Type_Pref == 1)) {
					tv.setTypeface(imprisha_font);
				} else if ((int_Font_Type_Pref == 2)) {
					tv.setTypeface(scriptbl_font);
				} else if ((int_Font_Type_Pref == 3)) {
					tv.setTypeface(segoeuib_font);
				} else {
					tv.setTypeface(segoeuib_font);
				}

				// int_Font_Color_Pref manifestation in screen

				if ((int_Font_Color_Pref == 1)) {
					tv.setTextColor(Color.parseColor("#000000"));
				} else if ((int_Font_Color_Pref == 2)) {
					tv.setTextColor(Color.parseColor("#b22222"));
				} else if ((int_Font_Color_Pref == 3)) {
					tv.setTextColor(Color.parseColor("#0000ff"));
				} else {
					tv.setTextColor(Color.parseColor("#000000"));
				}

				// Start to display

				tv.setText(line2);

			}

		};

		// Reading starts at the chapter line copied from the static fields; onInit launches the
		// first SpeakLineAsync from this position.
		currentline = chapterline;

		Log.i(DEBUG_TAG, "NINO: completed onCreate");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_CANCELED return from Settings triggers the redraw through handler; other
		// result codes change nothing here.
		if (requestCode == requestCodeForSettings) {
			if (resultCode == RESULT_CANCELED) {
				msg = handler.obtainMessage();
				b.putInt("total", currentline);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i(DEBUG_TAG, "GIU30 in onResume - engine_intent_from_settings="
				+ Biblespeech.engine_intent_from_settings
				+ " settings_intent_from_cp= "
				+ Biblespeech.settings_intent_from_cp);

		// With both Biblespeech flags set, this activity saves the last position and closes. With
		// only settings_intent_from_cp set, Settings is opened again with the panel open.
		if (Biblespeech.engine_intent_from_settings
				&& Biblespeech.settings_intent_from_cp) {
			LastBookmarkCSVFile();
			ShutdownTtsMusic();
			kill_sleep = true;
			finish();

		}

		if ((!Biblespeech.engine_intent_from_settings)
				&& Biblespeech.settings_intent_from_cp) {

			final Intent settings_intent = new Intent(this, Settings.class);

			panel.setOpen(true, false);

			settings_intent.putExtra("Value1", "This value one for ActivityTwo ");
			// Input value 2
			settings_intent.putExtra("Value2", "This value two ActivityTwo");
			startActivityForResult(settings_intent, requestCodeForSettings);

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		Log.i(DEBUG_TAG, "GIU30 in onStart");
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.i(DEBUG_TAG, "GIU30 in onStop");

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy() {

		Log.i(DEBUG_TAG, "GIU30 in onDestroy");

		super.onDestroy();

		// Only the engine and the reader are shut down here; the player is released just below
		// instead of through DefineMusicBackground.
		ShutdownTts();
		// ends the speaking task's wait, whichever way the activity ends
		kill_sleep = true;

		// Actions to be performed on Fadeout ongoing

		try {			
			if (player_background != null) {
				player_background.setLooping(false);
				player_background.pause();
				// The activity is gone, so its player is released, as the exit buttons do.
				player_background.release();
			}
			if (mtask_fadeout_music != null) {
				mtask_fadeout_music = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		fadeoutmusic_ongoing = false;

		// ================================

		Log.i(DEBUG_TAG, "GIU9: onDestroy - displayInterstitial");

		displayInterstitial(Biblespeech.Interstitial_probability);

	}

	// ----------------------------------------------------------------
	// Setup Text to Speech
	// ----------------------------------------------------------------

	@Override
	public void onInit(int status) {
		Log.i(DEBUG_TAG, "GIU30 in onInit");
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {

			// The locale is applied first, unless the preference says to keep the engine's own
			// language.
			if (!bool_skip_DefineLocale_Pref) {
				DefineLocale();
			}

			// ----------------------------------------------------------------

			// Initialize all settings

			mAgainButton.setEnabled(true);

			speak_completed = false;
			// Clearing kill_sleep arms the wait loop in SpeakLineAsync. The first task starts only
			// after a successful init, so when init fails nothing is spoken.
			kill_sleep = false;

			pausepressed = false;

			if (lastbookline > 0) {
				mProgress.setProgress(currentline * 100 / lastbookline);
			}

			// Set utterance completed listener

			mTts.setOnUtteranceCompletedListener(Biblespeechsolo.this);

			// HERE STARTS PLAYING

			SpeakLineAsync SpeakAsync = new SpeakLineAsync();
			// Starts the reading chain: each SpeakLineAsync starts the next one from its
			// onPostExecute.
			SpeakAsync.execute();

			Log.i(DEBUG_TAG, "NINO: completed onInit");

		}
	}

	// Need to define this interface method in order to implement
	// OnUtteranceCompletedListener
	@Override
	public void onUtteranceCompleted(String uttId) {

		Log.v(DEBUG_TAG, "GIU12 In Onutterancecompleted for uttId: " + uttId
				+ " currentline" + currentline);

		// A completion that arrives while paused is ignored, so the waiting task stays parked;
		// otherwise it releases SpeakLineAsync's wait loop.
		if (pausepressed == false) {
			speak_completed = true;
		}

		c = Calendar.getInstance();

	}

	// ----------------------------------------------------------------
	// PUBLIC FUNCTIONS
	// ----------------------------------------------------------------

	public void JumpToLine(int lines, BufferedReader bufRdr) {

		int i;

		try {
			for (i = 0; i < (lines - 1); i++) {
				line = bufRdr.readLine();
			}
		} catch (Exception e) {
		}

	}

	// ----------------------------------------------------------------
	// Set Pitch
	// ----------------------------------------------------------------

	public void DefineVoicePitch() {

		// Pitch preferences 1 to 5 map to Pitch1 through Pitch5, and any other value leaves the
		// engine's current pitch unchanged. It is called before every line, so a change made in
		// Settings takes effect on the next line.
		if ((int_Voice_Pitch_Pref == 1)) {
			mTts.setPitch((float) Pitch1);
		} else if ((int_Voice_Pitch_Pref == 2)) {
			mTts.setPitch((float) Pitch2);
		} else if ((int_Voice_Pitch_Pref == 3)) {
			mTts.setPitch((float) Pitch3);
		} else if ((int_Voice_Pitch_Pref == 4)) {
			mTts.setPitch((float) Pitch4);
		} else if ((int_Voice_Pitch_Pref == 5)) {
			mTts.setPitch((float) Pitch5);
		}

	}

	// ----------------------------------------------------------------
	// Set SpeechRate
	// ----------------------------------------------------------------

	public void DefineVoiceSpeed() {

		// Speed preferences 1 to 5 map to SpeechRate1 through SpeechRate5, and any other value
		// leaves the current rate. Like the pitch, it is applied again before every line.
		if ((int_Voice_Speed_Pref == 1)) {
			mTts.setSpeechRate((float) SpeechRate1);
		} else if ((int_Voice_Speed_Pref == 2)) {
			mTts.setSpeechRate((float) SpeechRate2);
		} else if ((int_Voice_Speed_Pref == 3)) {
			mTts.setSpeechRate((float) SpeechRate3);
		} else if ((int_Voice_Speed_Pref == 4)) {
			mTts.setSpeechRate((float) SpeechRate4);
		} else if ((int_Voice_Speed_Pref == 5)) {
			mTts.setSpeechRate((float) SpeechRate5);
		}

	}

	// ----------------------------------------------------------------
	// DefineLocale
	// ----------------------------------------------------------------

	public void DefineLocale() {

		// Locale preferences 1 to 5 map to the five locales in Biblespeech; every other value,
		// including the default 0, uses the first.
		if ((int_Locale_Pref == 1)) {
			mTts.setLanguage(Biblespeech.locale1);
		} else if ((int_Locale_Pref == 2)) {
			mTts.setLanguage(Biblespeech.locale2);
		} else if ((int_Locale_Pref == 3)) {
			mTts.setLanguage(Biblespeech.locale3);
		} else if ((int_Locale_Pref == 4)) {
			mTts.setLanguage(Biblespeech.locale4);
		} else if ((int_Locale_Pref == 5)) {
			mTts.setLanguage(Biblespeech.locale5);
		} else {
			mTts.setLanguage(Biblespeech.locale1);
		}

		Log.i(DEBUG_TAG, "GIU11: DefineLocale: int_Locale_Pref= "
				+ int_Locale_Pref);

	}

	// ----------------------------------------------------------------
	// DefineMusicBackground
	// ----------------------------------------------------------------

	public void DefineMusicBackground(boolean set_MusicBackgroundOff,
			boolean i_shutdownplayer) {

		Log.i(DEBUG_TAG, "GIU2: Entered in DefineMusicBackground("
				+ set_MusicBackgroundOff + "," + i_shutdownplayer + ")");

		// Start of Time Overwriting Block
		
		if (MusicBackgroundOn) {
			// Each call advances the counter. Starting from 0 with music on, the 16th call turns
			// it off and resets the counter to 0; with music off, the 4th call turns it back on.
			// SpeakLineAsync calls this once per line, so music plays for about 16 lines and rests
			// for about 4.
			CallDefineMusicBackground++;
			if ((CallDefineMusicBackground % TimeMusicOn) == 0) {
				CallDefineMusicBackground = 0;
				MusicBackgroundOn = false;
			}
		} else {
			CallDefineMusicBackground++;
			if ((CallDefineMusicBackground % TimeMusicOff) == 0) {
				CallDefineMusicBackground = 0;
				MusicBackgroundOn = true;
			}
		}

		// Last Check - Used to ensure music is completely Off
		// when set_MusicBackgroundOff is set by Pause button

		if (set_MusicBackgroundOff == true) {
			// Pause forces the music off and restarts the count, so after Play the off phase lasts
			// a full 4 calls.
			CallDefineMusicBackground = 0;
			MusicBackgroundOn = false;
		}

		// End of Time Overwriting Block

		shutdownplayer = i_shutdownplayer;

		Log.i(DEBUG_TAG, "GIU2 CallDefineMusicBackground = "
				+ CallDefineMusicBackground + "  MusicBackgroundOn = "
				+ MusicBackgroundOn + " shutdownplayer = " + shutdownplayer
				+ " int_Music_Background_Pref" + int_Music_Background_Pref);

		try {
			// Music goes off when the preference is 0, when the player is being shut down, or
			// during the off phase. isLooping tells whether the track is playing, because this
			// code sets looping on every start and clears it on every stop.
			if (int_Music_Background_Pref == 0 || shutdownplayer
					|| !MusicBackgroundOn) {
				if (player_background.isLooping()) {

					if (player_background != null) {
						player_background.setLooping(false);
						player_background.pause();
						if (shutdownplayer) {
							player_background.release();
						}
					}

					Log.i(DEBUG_TAG,
							"GIU2 invoke fadeOutBackgroundMusic()"
									+ " in DefineMusicBackground; fadeoutmusic_ongoing = "
									+ fadeoutmusic_ongoing);

					// A fade-out that is already running is not started a second time;
					// fadeoutmusic_ongoing is cleared when it ends or is cancelled.
					if (fadeoutmusic_ongoing == false) {
						fadeOutBackgroundMusic();
					}
				}
			} else {

				// Preferences 1 to 4 select VolumeBackground1 to 4. A player that is not yet
				// looping is started and faded in. One that is already playing jumps straight to
				// the new level, but only when it differs from MaxVolume, as after a volume change
				// in Settings.
				if (int_Music_Background_Pref == 1) {

					if (player_background.isLooping() == false) {

						player_background.setLooping(true);
						player_background.start();

						// The fade-in runs 11 steps from 0 to the target volume at 300 ms each,
						// blocking the calling thread for about 3.3 s, so it is never called on
						// the UI thread.
						for (int i = 0; i <= 10; i++) {

							// Step i sets i/10 of the target level: with VolumeBackground1 at
							// 0.04, step 5 gives 0.02, and step 10 reaches the full 0.04.
							player_background.setVolume(i * VolumeBackground1 / 10,
									i * VolumeBackground1 / 10);
							SystemClock.sleep(300);

						}

					} else {

						if (MaxVolume != VolumeBackground1) {
							player_background.setVolume(VolumeBackground1,
									VolumeBackground1);
						}

					}

					// MaxVolume records the level now playing, both for the next comparison and
					// for FadeOutMusic's scaling.
					MaxVolume = VolumeBackground1;

				} else if (int_Music_Background_Pref == 2) {

					if (player_background.isLooping() == false) {

						player_background.setLooping(true);
						player_background.start();

						for (int i = 0; i <= 10; i++) {

							player_background.setVolume(i * VolumeBackground2 / 10,
									i * VolumeBackground2 / 10);
							SystemClock.sleep(300);

						}

					} else {

						if (MaxVolume != VolumeBackground2) {
							player_background.setVolume(VolumeBackground2,
									VolumeBackground2);
						}

					}

					MaxVolume = VolumeBackground2;

				} else if (int_Music_Background_Pref == 3) {

					if (player_background.isLooping() == false) {

						player_background.setLooping(true);
						player_background.start();

						for (int i = 0; i <= 10; i++) {

							player_background.setVolume(i * VolumeBackground3 / 10,
									i * VolumeBackground3 / 10);
							SystemClock.sleep(300);

						}

					} else {

						if (MaxVolume != VolumeBackground3) {
							player_background.setVolume(VolumeBackground3,
									VolumeBackground3);
						}

					}

					MaxVolume = VolumeBackground3;

				} else if (int_Music_Background_Pref == 4) {

					if (player_background.isLooping() == false) {

						player_background.setLooping(true);
						player_background.start();

						for (int i = 0; i <= 10; i++) {

							player_background.setVolume(i * VolumeBackground4 / 10,
									i * VolumeBackground4 / 10);
							SystemClock.sleep(300);

						}

					} else {

						if (MaxVolume != VolumeBackground4) {
							player_background.setVolume(VolumeBackground4,
									VolumeBackground4);
						}

					}

					MaxVolume = VolumeBackground4;

				}

			}

			// The catch below swallows exceptions from the player, so they never reach
			// SpeakLineAsync's doInBackground or the button handlers.
			Log.i(DEBUG_TAG, "GIU5: MaxVolume = " + MaxVolume);

		} catch (Exception e) {

		}

	}

	//
	// ----------------------------------------------------------------
	// FADE OUT MUSIC - Start
	// ----------------------------------------------------------------
	//

	public class FadeOutMusic extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			// Set on the main thread before the background work starts, so DefineMusicBackground
			// does not start a second fade in the meantime.
			fadeoutmusic_ongoing = true;

		}

		@Override
		protected String doInBackground(String... args) {

			// 44 steps of 110 ms take about 4.8 s. Step i uses 0.9^(i-1) of MaxVolume, so the last
			// step plays at about 1 % of it (0.9^43 ≈ 0.011).
			float volume = 1.f;

			try {
				for (int i = 1; i < 45; i++) {
					
					if (player_background != null) {
						player_background.setVolume(MaxVolume * volume,
								MaxVolume * volume);
						volume *= 0.9f;
					}

					try {
						Thread.sleep(110);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return "dummy";

		}

		@Override
		protected void onPostExecute(String dummy) {

			// After the fade the player is paused with looping off, so the next on phase in
			// DefineMusicBackground starts it again with a fade-in. It is released only when a
			// shutdown was requested.
			try {
				if (player_background != null) {
					player_background.setLooping(false);
					player_background.pause();
					if (shutdownplayer) {
						player_background.release();
					}
				}
				if (mtask_fadeout_music != null) {
					mtask_fadeout_music = null;
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			fadeoutmusic_ongoing = false;

		}

		@Override
		public void onCancelled() {

			// A cancelled fade leaves the player in the same state as a finished one.
			try {
				if (player_background != null) {
					player_background.setLooping(false);
					player_background.pause();
					if (shutdownplayer) {
						player_background.release();
					}
				}
				if (mtask_fadeout_music != null) {
					mtask_fadeout_music = null;
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			fadeoutmusic_ongoing = false;

		}

	}

	public void fadeOutBackgroundMusic() {

		// Creates a new task on every call, since an AsyncTask instance can run only once; the
		// cleanup code clears this reference when the task ends.
		mtask_fadeout_music = (FadeOutMusic) new FadeOutMusic().execute();

	}

	//
	// ----------------------------------------------------------------
	// FADE OUT MUSIC - END
	// ----------------------------------------------------------------
	//

	//
	// ----------------------------------------------------------------
	// PREPARE MUSIC - START
	// ----------------------------------------------------------------
	//

	public class PrepareMusic extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			Log.i(DEBUG_TAG, "GIU2: onPreexecute of PrepareMusic");

			initial = true;

			// The levels are 10, 40, 70 and 100 percent of the stream volume percentage. A stream
			// value of 40 gives 0.04, 0.16, 0.28 and 0.40, the same as the fixed fallback levels.
			if (Biblespeech.flag_stream_success) {
				VolumeBackground1 = (float) ((0.1 * Biblespeech.VolumeBackgroundStream) / 100.0);
				VolumeBackground2 = (float) ((0.4 * Biblespeech.VolumeBackgroundStream) / 100.0);
				VolumeBackground3 = (float) ((0.7 * Biblespeech.VolumeBackgroundStream) / 100.0);
				VolumeBackground4 = (float) ((1.0 * Biblespeech.VolumeBackgroundStream) / 100.0);
			} else {
				VolumeBackground1 = 0.04f;
				VolumeBackground2 = 0.16f;
				VolumeBackground3 = 0.28f;
				VolumeBackground4 = 0.40f;
			}
		}

		@Override
		protected String doInBackground(String... args) {

			try {
				// Prepares synchronously on this background thread: the streamed track when
				// Biblespeech.flag_stream_success is set, and otherwise the raw resource bundled
				// in the package.
				if (Biblespeech.flag_stream_success) {

					player_background.setDataSource(Biblespeech.MusicBackgroundStream);
					player_background.prepare();

				} else {

					// Fall back to the bundled raw resource

					player_background
							.setDataSource(
									getApplicationContext(),
									Uri
											.parse("android.resource://"
													+ getResources()
															.getString(
																	R.string.package_name)
													+ "/raw/" + "divine"));

					player_background.prepare();

				}

			} catch (IllegalArgumentException e) {
				// Argument and state errors are only logged: the player stays unprepared, with no
				// fallback to the bundled track.
				Log.w(DEBUG_TAG, "GIU2: Illegal arg exception in Biblespeechsolo");
				e.printStackTrace();

			} catch (IllegalStateException e) {
				Log.w(DEBUG_TAG,
						"GIU2: Illegal state exception in Biblespeechsolo");
				e.printStackTrace();

			} catch (IOException e) {

				Log.w(DEBUG_TAG, "GIU2: IO exception in Biblespeechsolo");
				e.printStackTrace();

				// An I/O failure switches to the fixed volume levels and to the bundled track.
				VolumeBackground1 = 0.04f;
				VolumeBackground2 = 0.16f;
				VolumeBackground3 = 0.28f;
				VolumeBackground4 = 0.40f;

				try {

					// a stream that failed to prepare leaves the player in its error state
					player_background.reset();
					player_background
							.setDataSource(
									getApplicationContext(),
									Uri
											.parse("android.resource://"
													+ getResources()
															.getString(
																	R.string.package_name)
													+ "/raw/" + "divine"));

					player_background.prepare();

				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();

				} catch (SecurityException ex) {
					ex.printStackTrace();

				} catch (IllegalStateException ex) {
					ex.printStackTrace();

				} catch (IOException ex) {
					ex.printStackTrace();

				}
			}

			catch (NullPointerException e) {
				Log.w(DEBUG_TAG,
						"GIU2: NullPointerException in Biblespeechsolo.PrepareMusic.DoInBackground");
				e.printStackTrace();

				// A null pointer gets the same fallback, but without the reset.
				VolumeBackground1 = 0.04f;
				VolumeBackground2 = 0.16f;
				VolumeBackground3 = 0.28f;
				VolumeBackground4 = 0.40f;

				try {

					player_background
							.setDataSource(
									getApplicationContext(),
									Uri
											.parse("android.resource://"
													+ getResources()
															.getString(
																	R.string.package_name)
													+ "/raw/" + "divine"));

					player_background.prepare();

				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();

				} catch (SecurityException ex) {
					ex.printStackTrace();

				} catch (IllegalStateException ex) {
					ex.printStackTrace();

				} catch (IOException ex) {
					ex.printStackTrace();

				}

			}

			return "dummy";

		}

		@Override
		protected void onPostExecute(String dummy) {

			// This is the first music call, made once the data source is prepared. It also
			// advances the duty-cycle counter. Its fade-in sleeps, so it runs on its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DefineMusicBackground(false, false);

					initial = false;
				}
			}).start();
		}

	}

	//
	// ----------------------------------------------------------------
	// PREPARE MUSIC - END
	// ----------------------------------------------------------------
	//

	// ----------------------------------------------------------------
	// Releases the resources associated with the Text to Speech engine.
	// ----------------------------------------------------------------

	public void ShutdownTtsMusic() {

		// Stops any utterance in progress and frees the engine.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}

		try {

			// bufRdr stays null until the first SpeakLineAsync opens it; the exception that
			// follows in that case is only logged.
			bufRdr.close();

		} catch (Exception e) {
			System.out.println("Exception Fired is:" + e);
			Log.w(DEBUG_TAG, "GIU11 In method ShutdownTtsMusic - "
					+ "Exception Fired is:" + e);

		}

		// Music off with shutdown requested: a player that is still playing is paused and
		// released.
		DefineMusicBackground(false, true);

	}

	// ----------------------------------------------------------------
	// Releases the resources associated with the Text to Speech engine.
	// ----------------------------------------------------------------

	private void ShutdownTts() {

		// Does the same as ShutdownTtsMusic without touching the music; onDestroy handles the
		// player itself.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}

		try {

			bufRdr.close();

		} catch (Exception e) {
			System.out.println("Exception Fired is:" + e);
			Log.w(DEBUG_TAG, "GIU11 In method ShutdownTts - "
					+ "Exception Fired is:" + e);
		}

	}

	// ---------------------------------------
	// STATIC METHODS
	// ---------------------------------------

	public static String removeCharAt(String s, int pos) {

		// Drops the character at pos, so removeCharAt("a;b", 1) gives "ab". pos must lie within
		// the string.
		return s.substring(0, pos) + s.substring(pos + 1);

	}

	// ----------------------------------------------------------------
	// Choose color to write search word into the speech text
	// ----------------------------------------------------------------

	public CharSequence highlightWords(String text) {

		SpannableStringBuilder sBuilder = new SpannableStringBuilder(text);
		CharSequence sequence = sBuilder;
		try {
			// searchString is treated as a regular expression and matched on lowercased copies, so
			// case is ignored, and the offsets found there mark the original text. Searching
			// "lord" in "The LORD said" greys positions 4 to 8. An invalid pattern, such as a lone
			// "(", returns the plain text.
			Pattern pattern = Pattern.compile(searchString.toLowerCase());
			matcher = pattern.matcher(text.toLowerCase());
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				BackgroundColorSpan gs = new BackgroundColorSpan(0xff888888);
				// The span is set on sBuilder, the same object that sequence refers to, so the
				// returned text carries every highlight.
				sBuilder.setSpan(gs, start, end, 0);
			}
		} catch (PatternSyntaxException e) {
			sequence = text;
		}
		return sequence;
	}

	//
	// ====================================
	// Start CSV INDEX (CHAPTERS) FILE
	// ====================================
	//

	// Reading the Index file for Chapter Titles, Numbers and Fifth Lines from
	// Lines and filling the array newChapters

	public ChapterElement[] readCSVFileCE() {

		int linenumtitle;
		int linenumsub;
		String title;
		String subtitle;
		StringTokenizer st;

		int i = 0;
		int j;

		String nomefile;
		File file;

		String line;

		// Creates ChapterElement to reserve memory

		ChapterElement[] chapters = new ChapterElement[MAX_CHAPTERS];

		// All 200 slots are filled with default elements (line -1 and empty texts), so slots past
		// chaptercount are never null.
		for (i = 0; i < MAX_CHAPTERS; i++) {
			chapters[i] = new ChapterElement();
		}

		// The index file uses the same path prefix as the book, with Index_ in front of the book
		// file name.
		nomefile = getResources().getString(R.string.prefix_nome_file)
				+ "Index_" + bookfilename;

		file = new File(nomefile);

		// A missing file or a malformed row ends reading silently, and the rows stored so far
		// remain.
		try (BufferedReader bField = new BufferedReader(new FileReader(file))) {

			// The first line is a header and is skipped
			line = bField.readLine();
			line = bField.readLine();

			j = 0;

			// Rows past the MAX_CHAPTERS slots are not read.
			while (line != null && j < MAX_CHAPTERS) {

				// The row is counted before it is parsed. A row that fails to parse still counts,
				// keeps its default or partly set slot, and ends the reading.
				chaptercount++;

				st = new StringTokenizer(line, ",");

				title = st.nextToken().trim();
				linenumtitle = Integer.parseInt(title);

				// Here chapter or book title is created and stored
				title = st.nextToken();
				chapters[j].SetTitleChapterElement(linenumtitle, title);

				// Here sub or verse title is created and stored
				linenumsub = Integer.parseInt(st.nextToken().trim());
				subtitle = st.nextToken();
				chapters[j].SetSubChapterElement(linenumsub, subtitle);

				line = bField.readLine();
				j++;

			}

		} catch (Exception e) {

		}

		// Returns array of ChapterElement

		return chapters;

	}

	// ----------------------------------------------------------------
	// INPUT: currentline, searchcase
	// ----------------------------------------------------------------
	//

	void ChapterForLineNew(int nowline, int searchcase) {

		int k;

		if (searchcase == FWD_CASE) {

			for (k = 0; k < (chaptercount - 1); k++) {

				if (nowline <= newChapters[k].GetLineNumTitle()) {
					currentline = newChapters[k].GetLineNumTitle();
					chapterline = currentline;
					chaptertitle = newChapters[k].GetTitle();
					chaptersub = newChapters[k].GetSubTitle();
					if (k == (chaptercount - 2)) {
						finish();
					} else {
						// Setting k to the loop bound ends the search at the first match.
						k = (chaptercount - 1);
					}
				}
			}

		} else if (searchcase == REW_CASE) {

			for (k = 2; k < chaptercount; k++) {

				if (nowline <= newChapters[k].GetLineNumTitle()) {
					currentline = newChapters[k - 2].GetLineNumTitle();
					chapterline = currentline;
					chaptertitle = newChapters[k - 2].GetTitle();
					chaptersub = newChapters[k - 2].GetSubTitle();
					k = chaptercount;
				}
			}

		} else if (searchcase == NORM_CASE) {

			Log.i(DEBUG_TAG, "NINO_CHAPTER nowline = " + nowline);

			for (k = 0; k < (chaptercount - 1); k++) {

				if (nowline < newChapters[k].GetLineNumTitle()) {

					if (k > 0) {
						try {
							chaptertitle = newChapters[k - 1].GetTitle();
						} catch (ArrayIndexOutOfBoundsException aiob) {

							Log.w(DEBUG_TAG,
									"NINO_CHAPTER ArrayIndexOutOfBoundsException = "
											+ aiob);
						}
					} else {
						try {
							chaptertitle = newChapters[0].GetTitle();
						} catch (ArrayIndexOutOfBoundsException aiob) {

							Log.w(DEBUG_TAG,
									"NINO_CHAPTER ArrayIndexOutOfBoundsException = "
											+ aiob);
						}
					}

					k = (chaptercount - 1);

					Log.i(DEBUG_TAG, "NINO_CHAPTER currentline = "
							+ currentline);

					Log.i(DEBUG_TAG, "NINO_CHAPTER chaptertitle = "
							+ chaptertitle);
				}

			}

		}

	}

	// Returns the index of occurrence n + 1 of c. nthOccurrence("a b c", ' ', 1) finds the first
	// space at 1, then the next one at 3, and returns 3. It returns -1 when there are fewer
	// occurrences.
	public int nthOccurrence(String str, char c, int n) {
		int pos = str.indexOf(c, 0);
		while (n-- > 0 && pos != -1)
			pos = str.indexOf(c, pos + 1);
		return pos;
	}

	//
	// ----------------------------------------------------------------
	// READING SUBSET OF VERSES
	// ----------------------------------------------------------------
	//

	// Reading the book file for emerging current chapter verses

	void FindVersesString(int currentChapter) {

		int index;
		// Its own reader and line: the speaking task reads the book through the static ones.
		String line;

		VersesList.clear();
		
		try (BufferedReader bufRdr = new BufferedReader(new FileReader(file))) {

			index = 1;

			line = bufRdr.readLine();

			Log.i(DEBUG_TAG, "NINO_SEARCH4: currentChapter = "
					+ currentChapter);
			Log.i(DEBUG_TAG, "NINO_SEARCH4: line: " + line);

			// Scans from the top for the heading written as chapter_text, a space, and the chapter
			// number between the two parenthesis resources, then numbers the verses up to the next
			// line containing chapter_text.
			while (line != null) {

				// Chapter: (N)
				if (line.contains(getResources().getString(
						R.string.chapter_text)
						+ " "
						+ getResources().getString(
								R.string.open_parenthesis_for_chapter)
						+ currentChapter
						+ getResources().getString(
								R.string.close_parenthesis_for_chapter))) {
					
					Log.i(DEBUG_TAG, "NINO_SEARCH3: line: " + line);

					line = bufRdr.readLine();

					// At end of file readLine returns null and contains throws; the catch below
					// keeps the verses collected so far.
					while (!(line.contains(getResources().getString(
							R.string.chapter_text)))) {
						
						Log.i(DEBUG_TAG, "NINO_SEARCH4: line: " + line);

						// Verses are numbered by count, not by the digits found: a line "1 In the
						// beginning 2 And" yields two matches and adds labels 1 and 2 after any
						// earlier ones. The matcher keeps the line it was created with, so cutting
						// line at its second space does not change which matches it finds.
						Pattern p = Pattern.compile("\\d+ ");
						// digit NNN value NNN followed by SPACE
						Matcher m = p.matcher(line);
						while (m.find()) {
							Log.i(DEBUG_TAG, "NINO_CH_VS: index: " + index);

							VersesList.add(getResources().getString(
									R.string.verse_text)
									+ " " + String.valueOf(index));

							Log.i(DEBUG_TAG, "NINO_CH_VS: line: " + line);

							line = line.substring(nthOccurrence(line, ' ', 1));
							index++;
						}

						line = bufRdr.readLine();

					}
					// Stops after the requested chapter instead of scanning the rest of the book.
					break;

				}
				line = bufRdr.readLine();
			}

		} catch (Exception e) {
		}
		
		return;

	}

	//
	// ----------------------------------------------------------------
	// READING SUBSET OF VERSES - END
	// ----------------------------------------------------------------
	//

	//
	// ----------------------------------------------------------------
	// FIND GOTO STRING
	// ----------------------------------------------------------------
	//

	// Reading the book file for emerging a chosen chapter and verse

	void FindGotoString(String gotoChapter, String gotoString,
			int gotoChapter_int, int gotoString_int) {

		int currentline_saved = currentline;

		int currentline_temp = 0;

		String line;

		Log.i(DEBUG_TAG, "NINO_CH_VS: gotoChapter is: " + gotoChapter);

		Log.i(DEBUG_TAG, "NINO_CH_VS: gotoString is: " + gotoString);

		Log.i(DEBUG_TAG, "NINO_CH_VS: gotoChapter_int is: "
				+ gotoChapter_int);

		Log.i(DEBUG_TAG, "NINO_CH_VS: gotoString_int is: "
				+ gotoString_int);

		// The book is closed on every path, verse 1 and errors included.
		try (BufferedReader bufRdr = new BufferedReader(new FileReader(file))) {

			// currentline_temp counts the lines read after the first one, so when the chapter loop
			// stops it equals the 0-based index of the chapter line.
			line = bufRdr.readLine();

			// A chapter that is never found runs readLine down to null, and trim on null throws.
			// The catch then moves currentline two back from its saved value, never below 0 (7
			// becomes 5), and shows the not-found toast.
			while (!(line.trim().contains(gotoChapter))) {
				line = bufRdr.readLine();
				Log.i(DEBUG_TAG, "NINO6: line = " + line);
				currentline_temp++;
			}

			Log.i(DEBUG_TAG, "NINO6: Found gotoChapter!");

			Log.i(DEBUG_TAG, "NINO6: Number to find: "
					+ gotoString.replace("Versiculo ", ""));

			// Find first verse after Chapter

			line = bufRdr.readLine();

			if (!gotoString.equals(getResources().getString(
					R.string.verse_text)
					+ " " + "1")) {
				
				// For other verses, the lines after the heading are searched for the verse number
				// as text. When it is found, currentline_temp + 1 equals the 0-based index of that
				// line.
				while (!line.contains(gotoString.replace(getResources().getString(
						R.string.verse_text), "").trim())) {

					Log.i(DEBUG_TAG, "NINO6: line: " + line);

					Log.i(DEBUG_TAG, "NINO6: not_contains: "
							+ (!line.contains(gotoString.replace(
									getResources().getString(
											R.string.verse_text), "").trim())));
	
					currentline_temp++;

					Log.i(DEBUG_TAG, "NINO6: currentline_temp: "
							+ currentline_temp);
	
					line = bufRdr.readLine();
				}
	
				Log.i(DEBUG_TAG, "NINO6: line: " + line);	
				Log.i(DEBUG_TAG, "NINO6: not_contains: "
						+ (!line.contains(gotoString.replace(
								getResources().getString(
										R.string.verse_text), "").trim())));
			}

		} catch (Exception e) {

			Log.w(DEBUG_TAG, "GIU20: In FindGotoString - "
					+ "Exception Fired is:" + e);

			String text = getResources().getString(R.string.verse_not_found);

			Toast toast = Toast.makeText(getBaseContext(), text,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, -200);
			toast.show();
			currentline = currentline_saved - 2;

			if (currentline < 0) {
				currentline = 0;
			}

			return;

		}

		currentline = currentline_temp + 1;

		Log.i(DEBUG_TAG, "NINO6: currentline is: " + currentline);

	}

	//
	// ----------------------------------------------------------------
	// FIND SEARCH STRING
	// ----------------------------------------------------------------
	//

	// Reading the book file for emerging a chosen string

	void FindSearchString(String searchString, boolean newSearch) {

		int currentline_saved = currentline;

		int currentline_temp = 0;

		int currentline_search;

		String line;

		if (newSearch == true) {
			currentline_search = 0;
		} else {
			currentline_search = currentline - 2;
		}

		// The book is closed on every path, a search with no further match included.
		try (BufferedReader bufRdr = new BufferedReader(new FileReader(file))) {

			line = bufRdr.readLine();

			// The loop stops at the first line whose 0-based index is above currentline_search and
			// that contains the text, ignoring case. While a line is shown, currentline is two past
			// its 0-based index (see SpeakLineAsync), so a repeated search starts after the shown
			// line. Because the comparison is strict, a new search never matches the first line of
			// the file. If there is no further match, readLine returns null and the call on it
			// throws, which lands in the catch below.
			while (!(line.toLowerCase().contains(searchString.toLowerCase()))
					|| currentline_temp <= currentline_search) {
				line = bufRdr.readLine();
				currentline_temp++;
			}

			// The match counts only if it lies before lastbookline and the search text is not
			// empty; on success currentline is set to the match's 0-based index. Otherwise the
			// position moves back two lines, clamped at 0: a saved currentline of 7 becomes 5.
			if (currentline_temp < lastbookline && !"".equals(searchString)) {
				currentline = currentline_temp;
			} else {

				String text = getResources().getString(R.string.string_not_found);

				Toast toast = Toast.makeText(getBaseContext(), text,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -200);
				toast.show();
				currentline = currentline_saved - 2;

				if (currentline < 0) {
					currentline = 0;
				}

			}

		} catch (Exception e) {

			Log.w(DEBUG_TAG, "GIU20: In FindSearchString - "
					+ "Exception Fired is:" + e);

			String text = getResources().getString(R.string.string_not_found);

			Toast toast = Toast.makeText(getBaseContext(), text,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, -200);
			toast.show();
			currentline = currentline_saved - 2;

			if (currentline < 0) {
				currentline = 0;
			}

		}

	}

	//
	// ======================================
	// Start BOOKMARK FILE
	// ======================================
	//

	public void BookmarkCSVFile() {

		Log.i(DEBUG_TAG, "GIU13: inside BookmarkCSVFile");

		// Writes one record to app-private storage under Bookmark_ plus the book file name.
		// Deleting the file first makes the MODE_APPEND write start a new file, so only the latest
		// record is kept.
		String file = "Bookmark_" + bookfilename;

		deleteFile(file);

		// Nine fields joined by ", ": book file, index file, language, author, title, currentline,
		// chapter title, subtitle and lastbookline.
		String dataToWrite = bookfilename + ", " + indexfilename + ", "
				+ language + ", " + authorbook + ", " + titlebook + ", "
				+ currentline + ", " + chaptertitle + ", " + chaptersub + ", "
				+ lastbookline;

		try {

			FileOutputStream fos = openFileOutput(file, Context.MODE_APPEND);
			fos.write(dataToWrite.getBytes());
			fos.close();

			Log.i(DEBUG_TAG, "GIU13 APPEND File: " + file);

		} catch (Exception e) {
			Log.w(DEBUG_TAG, "GIU13 In BookmarkCSVFile threw exception: "
					+ e.getMessage());

		}
	}

	// ---------------------------------------
	// Settings - LOAD
	// ---------------------------------------

	public void LoadSettings() {

		Settings_Pref = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);

		// Defaults for missing keys: medium size, SEGOEUIB typeface, black text, normal pitch and
		// speed, no background music, locale 0 (which uses the first locale), music intro 1, and
		// the locale applied.
		int SizeValue = 2;
		int TypeValue = 3;
		int ColorValue = 1;
		int VoicePitch = 3;
		int VoiceSpeed = 3;
		int MusicBackground = 0;
		int MusicIntro = 1;
		int LocaleValue = 0;
		String TTSEngine = "";
		boolean i_skip_DefineLocale = false;

		int_Font_Size_Pref = Settings_Pref.getInt("Font_Size_Pref", SizeValue);
		int_Font_Type_Pref = Settings_Pref.getInt("Font_Type_Pref", TypeValue);
		int_Font_Color_Pref = Settings_Pref.getInt("Font_Color_Pref",
				ColorValue);
		int_Locale_Pref = Settings_Pref.getInt("Locale_Pref", LocaleValue);

		Log.i(DEBUG_TAG, "GIU11: LoadSettings: Locale Preference: "
				+ int_Locale_Pref);

		int_Voice_Pitch_Pref = Settings_Pref.getInt("Voice_Pitch_Pref",
				VoicePitch);
		int_Voice_Speed_Pref = Settings_Pref.getInt("Voice_Speed_Pref",
				VoiceSpeed);
		int_Music_Background_Pref = Settings_Pref.getInt(
				"Music_Background_Pref", MusicBackground);

		Log.i(DEBUG_TAG, "GIU4: Biblespeechsolo: Music Background Preference: "
				+ int_Music_Background_Pref);

		int_Music_Intro_Pref = Settings_Pref.getInt("Music_Intro_Pref",
				MusicIntro);
		string_TTS_Engine_Pref = Settings_Pref.getString("TTS_Engine_Pref",
				TTSEngine);

		Log.i(DEBUG_TAG,
				"GIU11: LoadSettings: string_TTS_Engine_Pref: "
						+ string_TTS_Engine_Pref);

		bool_skip_DefineLocale_Pref = Settings_Pref.getBoolean(
				"skip_DefineLocale_Pref", i_skip_DefineLocale);

		Log.i(DEBUG_TAG,
				"GIU11: LoadSettings: bool_skip_DefineLocale_Pref: "
						+ bool_skip_DefineLocale_Pref);

	}

	// ----------------------------------------------------------------
	// Display AdMob interstitial
	// ----------------------------------------------------------------

	public void displayInterstitial(int Interstitial_probability) {

		if (interstitial.isLoaded() && (!Biblespeech.settings_intent_from_cp)) {

			// nextInt(99) + 1 gives a value from 1 to 99, and the ad shows when the probability
			// exceeds it. A probability of 30 shows it for 29 of the 99 values, 100 always shows
			// it, and 1 or less never does. Nothing is shown while Settings is flagged as opened
			// from here, or before the ad has loaded.
			int randomint = (new Random()).nextInt(99) + 1;

			if (Interstitial_probability > randomint) {
				interstitial.show();
			}

		}
	}

	//
	// ======================================
	// Start Last Bookmark FILE
	// ======================================
	//

	public void LastBookmarkCSVFile() {

		// The last-read mark replaces its file under LastBM_ plus the book file name.
		String file = "LastBM_" + bookfilename;

		deleteFile(file);

		// Saved in steps of 10 s, which fit in an int, so DynamicList can pick the newest mark.
		lastbookmark_savedTime = (int) (System.currentTimeMillis() / 10000);

		// The same nine fields as BookmarkCSVFile, plus a tenth, the save time, joined by a comma
		// without the space the others have.
		String dataToWrite = bookfilename + ", " + indexfilename + ", "
				+ language + ", " + authorbook + ", " + titlebook + ", "
				+ currentline + ", " + chaptertitle + ", " + chaptersub + ", "
				+ lastbookline + "," + lastbookmark_savedTime;

		try {

			FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);
			fos.write(dataToWrite.getBytes());
			fos.close();

			Log.i(DEBUG_TAG, "GIU13 override File: " + file);

		} catch (Exception e) {

			Log.w(DEBUG_TAG, "GIU13 In LastBookmarkCSVFile threw exception: "
					+ e.getMessage());

		}
	}

	//
	// ------------
	// Int Variables
	// ------------
	//

	final int SEEK_CASE = 0;
	// Modes for ChapterForLineNew: FWD and REW move to another chapter, while NORM only updates
	// the chapter title.
	final int FWD_CASE = 1;
	final int REW_CASE = 2;
	final int NORM_CASE = 3;

	// Capacity of newChapters; index rows beyond 200 are not read.
	final int MAX_CHAPTERS = 200;

	//
	// ------------
	// Boolean Variables
	// ------------
	//

	boolean endpressed;
	boolean progresschangedpressed;
	boolean freetopressplay;
	boolean freetopresspause;
	// fadeoutmusic_ongoing is true while a FadeOutMusic runs. kill_sleep true ends
	// SpeakLineAsync's wait loop and keeps onPostExecute from starting another line.
	boolean fadeoutmusic_ongoing;
	boolean kill_sleep;

	//
	// ---------
	// HANDLERS
	// ---------
	//

	Handler handler;

	//
	// ----------
	// ASYNCTASK
	// ----------
	//

	FadeOutMusic mtask_fadeout_music;
	PrepareMusic prepareMusic;

	// ----------------------------------------------------------------------
	// CHAPTELEMENT SPECIFIC CLASS - START
	// ----------------------------------------------------------------------

	class ChapterElement {

		/**
		 * One index row: the line number and text of a chapter title and of its subtitle. -1 and
		 * empty strings mark an unused slot.
		 */
		private int linenumtitle;
		private int linenumsub;
		private String title;
		private String subtitle;

		// Empty Constructor

		public ChapterElement() {
			linenumtitle = -1;
			linenumsub = -1;
			title = "";
			subtitle = "";
		}

		// Custom Constructor

		public ChapterElement(int lintitle, String title, int linesub,
				String sub) {
			linenumtitle = lintitle;
			linenumsub = linesub;
			this.title = title;
			subtitle = sub;
		}

		// Methods

		public boolean SetTitleChapterElement(int lintitle, String title) {

			linenumtitle = lintitle;
			// Commas in the stored text are turned into spaces.
			this.title = title.replaceAll(",", " ");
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

		public String ElementToString() {

			String stemp;
			String result;

			stemp = new Integer(GetLineNumTitle()).toString();
			result = stemp + ", " + GetTitle() + ", ";
			stemp = new Integer(GetLineNumSub()).toString();
			result += stemp + ", " + GetSubTitle() + "\n";

			return result;

		}

	}

	// Filled once by readCSVFileCE in onCreate; only indices below chaptercount hold index rows.
	ChapterElement[] newChapters;

	// ----------------------------------------------------------------------
	// CHAPTELEMENT SPECIFIC CLASS - END
	// ----------------------------------------------------------------------

	// ----------------------------------------------------------------
	// INNER CLASS - PRESSED ASYNC
	// ----------------------------------------------------------------

	public class PressedAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			// The navigation controls are disabled on the main thread, held for 800 ms on a
			// background thread, and enabled again in onPostExecute, which allows at most one jump
			// per 800 ms.
			mFwdButton.setEnabled(false);
			mRewButton.setEnabled(false);

			mGotoButton.setEnabled(false);
			mSearchButton.setEnabled(false);

		}

		@Override
		protected String doInBackground(String... args) {

			SystemClock.sleep(800);

			return "dummy";

		}

		@Override
		protected void onPostExecute(String dummy) {

			mFwdButton.setEnabled(true);
			mRewButton.setEnabled(true);

			mGotoButton.setEnabled(true);
			mSearchButton.setEnabled(true);

		}

	}

	// ----------------------------------------------------------------
	// INNER CLASS - SPEAK LINE CLASS
	// ----------------------------------------------------------------
	//

	public class SpeakLineAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			Log.i(DEBUG_TAG, "GIU12: SpeaklineAsync, onPreExecute");

			// Runs on the main thread before the line is read: it updates the progress bar and,
			// through NORM_CASE, the chapter name shown in the heading.
			if (lastbookline > 0) {
				mProgress.setProgress(currentline * 100 / lastbookline);
			}

			ChapterForLineNew(currentline, NORM_CASE);

			Log.i(DEBUG_TAG, "NINO_CHAPTER currentline in onPreExecute: "
					+ currentline);
			
			try {
				// The chapter_visibility resource decides whether the heading adds the chapter
				// title. A null book or chapter title lands in the catch and leaves the heading as
				// it was.
				if (getString(R.string.chapter_visibility).contains("ON")) {
					cv.setText(titlebook.toUpperCase() + " - "
							+ chaptertitle.toUpperCase());

				} else {

					cv.setText(titlebook.toUpperCase());
				}
			}

			catch (NullPointerException npe) {

				Log.w(DEBUG_TAG,
						"GIU2: NullPointerException in BiblespeechSolo.SpeakLineAsync.onPreExecute");
				npe.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... args) {

			try {

				Log.i(DEBUG_TAG, "GIU12: SpeaklineAsync: entered in doInBackground");

				// The book is reopened for every line and skipped forward to currentline, so a
				// change made to currentline by a button takes effect on the next line.
				bufRdr = new BufferedReader(new FileReader(file));

				if (currentline == 0) {
					currentline++;
				}

				JumpToLine(currentline, bufRdr);

				line2str = "";
				line = bufRdr.readLine();

				// Skip empty lines
				while (line.equals("")) {
					// Each skipped blank line also moves currentline on. At end of file readLine
					// returns null and equals throws, which ends the chain in the catch below.
					line = bufRdr.readLine();
					currentline++;
				}

				bufRdr.close();

			} catch (Exception e) {
				System.out.println("Exception Fired is:" + e);
				Log.w(DEBUG_TAG,
						"GIU12: In SpeakLineAsync doinbackground - "
								+ "Exception Fired is:" + e);
				finish();
				// past the book's last line there is nothing to speak: the chain ends here
				kill_sleep = true;
				return "dummy";

			}

			// ============================================================

			currentline++;

			// line2str is emptied before each read, so it holds only this line.
			line2str += line;

			if (searchString != "") {
				line2 = highlightWords(line2str);
			} else {
				line2 = line2str;
			}

			// Start Message

			msg = handler.obtainMessage();
			// The display request is posted before filtering and speaking, so the text appears as
			// the speech starts.
			b.putInt("total", (currentline));
			msg.setData(b);
			handler.sendMessage(msg);

			// All filtering works on a lowercased copy, so every entry in the character and word
			// resources must be lowercase to match.
			linex = line2str.toLowerCase();

			liney = "";

			char speech_char = ' ';

			int i, j;

			// ================================================================
			// Excluded Characters Arrays - Start
			// ================================================================

			String excluded_chars = getResources().getString(
					R.string.excluded_characters);
			String excluded_chars_red = getResources().getString(
					R.string.excluded_characters_red);
			String paused_chars = getResources().getString(
					R.string.paused_characters);

			Log.i(DEBUG_TAG, "GIU5: linex (before processing any replacement:" + linex);
			
			// Loop on replacing character sequences
			
			for (i = 0; i < replacedCharsetList.size(); i++) {

				// Replacements run first, so any characters they produce are still subject to the
				// exclusions below.
				linex = linex.replace(replacedCharsetList.get(i), replacingCharsetList.get(i));

			}

			Log.i(DEBUG_TAG, "GIU5: linex.lenght=" + linex.length());
			Log.i(DEBUG_TAG, "GIU5: excluded_chars.length()=" + excluded_chars.length());

			// A line containing chapter_word uses the red character set instead of the ordinary
			// one.
			if (!linex.contains(getResources().getString(R.string.chapter_word))) {
				for (i = 0; i < linex.length(); i++) {
					for (j = 0; j < excluded_chars.length(); j++) {
						// After a removal, the next character has moved into position i, so i is
						// stepped back to test it, and j is pushed past the end to stop the inner
						// loop. With ";" excluded, "a;;b" becomes "ab".
						if (linex.charAt(i) == excluded_chars.charAt(j)) {
							linex = removeCharAt(linex, i);
							i--;
							j = excluded_chars.length();
						}
					}
				}
			} else {

				for (i = 0; i < linex.length(); i++) {
					for (j = 0; j < excluded_chars_red.length(); j++) {
						if (linex.charAt(i) == excluded_chars_red.charAt(j)) {
							linex = removeCharAt(linex, i);
							i--;
							j = excluded_chars_red.length();
						}
					}
				}

			}

			for (i = 0; i < linex.length(); i++) {
				for (j = 0; j < paused_chars.length(); j++) {
					// A character equal to any paused character becomes a space; all other
					// characters are copied to liney unchanged.
					if (linex.charAt(i) == paused_chars.charAt(j)) {
						speech_char = ' ';
						j = paused_chars.length();
					} else {
						speech_char = linex.charAt(i);
					}
				}
				liney += speech_char;
			}

			// ================================================================
			// Excluded Words Arrays - Start
			// ================================================================

			if (!liney.contains(getResources().getString(R.string.chapter_word))) {
				// Words are removed as plain substrings of liney, so an entry also matches inside
				// longer words. The chapter_word test chooses the red list, as it does for
				// characters.
				for (i = 0; i < excludedWordList.size(); i++) {
					liney = liney.replace(excludedWordList.get(i), "");
				}
			} else {
				for (i = 0; i < excludedWordListRed.size(); i++) {
					liney = liney.replace(excludedWordListRed.get(i), "");
				}
			}

			for (i = 0; i < pausedWordList.size(); i++) {
				liney = liney.replace(pausedWordList.get(i), ".");
			}

			// Control and/or Debug code

			Log.i(DEBUG_TAG, "GIU5: liney after step5: paused_words = final sent to TTS:  "
							+ liney);

			// ---------------------------------------------------------------
			// Defines TEXT TO SPEECH. Prepare the Text to speech
			// ---------------------------------------------------------------

			// Define Voice Pitch
			DefineVoicePitch();

			// Define Voice Speed
			DefineVoiceSpeed();

			Log.i(DEBUG_TAG, "GIU2: In SpeaklineAsync doInBackground");

			// While PrepareMusic's first call is running, the per-line call is skipped, so the two
			// calls never overlap.
			if (initial == false) {
				DefineMusicBackground(false, false);
			}

			// ---------------------------------------------------------------

			if (!bool_skip_DefineLocale_Pref) {
				DefineLocale();
			}

			// QUEUE_FLUSH drops anything still queued, and the shared utterance ID makes the
			// engine report completion.
			mTts.speak(liney, TextToSpeech.QUEUE_FLUSH, myHashAlarm);

			// Wait until the utterance is completed, the task is cancelled
			// or the activity is closing
			while ((speak_completed == false) & (isCancelled() == false)
					& (kill_sleep == false)) {

				// Polls every 100 ms on this background thread; the flags are written by
				// onUtteranceCompleted and by the button handlers.
				SystemClock.sleep(100);

			}

			Log.i(DEBUG_TAG, "GIU12: SpeaklineAsync, doInBackground"
					+ ":speak_completed = " + speak_completed + " isCancelled = "
					+ isCancelled() + " kill_sleep = " + kill_sleep);

			return "dummy";

		}

		@Override
		protected void onPostExecute(String dummy) {

			Log.i(DEBUG_TAG, "GIU12: SpeaklineAsync, in onPostExecute");

			// The chain continues only while lines remain and nothing has stopped it.
			// speak_completed is cleared first, so the next task waits for its own utterance.
			if ((currentline <= lastbookline)
					& (isCancelled() == false)
					& (kill_sleep == false)) {

				speak_completed = false;

				currentTime = SystemClock.elapsedRealtime();

				Log.i(DEBUG_TAG, "GIU10: lastTime = " + lastTime);
				Log.i(DEBUG_TAG, "GIU10: currentTime = " + currentTime);

				// This counts lines in a row that finish within 500 ms of the previous one, which
				// happens when the engine is not really speaking. After 10 such lines, the engine
				// dialog is shown instead of continuing. A slower line or a button press resets
				// toofast to 0.
				if (currentTime - lastTime < 500) {
					toofast++;
					Log.i(DEBUG_TAG, "GIU10: toofast = " + toofast);
				} else {
					toofast = 0;
				}

				// While fewer than 10 quick lines have come in a row, the next SpeakLineAsync
				// starts. At the 10th, the chain stops and a dialog shows the engine error
				// message, with an OK button that opens SampleAndReferral.
				if (toofast < 10) {

					SpeakLineAsync SpeakAsync = new SpeakLineAsync();
					SpeakAsync.execute();

					lastTime = currentTime;
				} else {
					ShowDialogAndReferral();
				}

			}
		}

		@Override
		public void onCancelled() {
			Log.i(DEBUG_TAG, "GIU12: SpeaklineAsync, onCancelled");

			super.onCancelled();

			// A cancelled task leaves speak_completed false for any later task.
			speak_completed = false;
		}

	}

	public class DialogAsync extends AsyncTask<String, Integer, String> {

		// ASYNC TO SHOW DIALOG

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... args) {

			return "dummy";

		}

		@Override
		protected void onPostExecute(String dummy) {

			// Shows the exit version of the engine dialog on the main thread, after an empty
			// background step.
			ShowDialogAndExit();

		}

	}

	private void ShowDialogAndReferral() {

		// The dialog reports the engine problem. OK opens SampleAndReferral, while this activity,
		// with its reading chain stopped, stays behind it.
		try {

			final Dialog dialog;

			dialog = new Dialog(this);

			dialog.setContentView(R.layout.dialog);

			dialog.setTitle(getString(R.string.TTS_Engine_Issue) + "\n\n\n\n");

			Button dialogButton = (Button) dialog
					.findViewById(R.id.okbtn_enginedialog);

			TextView editar = (TextView) dialog.findViewById(R.id.enginedialog);

			editar.setText(getString(R.string.TTS_Engine_Err_msg) + "\n\n\n\n");

			dialog.show();

			final Intent intent_referral = new Intent(this,
					SampleAndReferral.class);

			dialogButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
					startActivity(intent_referral);

				}
			});

		} catch (Exception ex3) {
			Log.w(DEBUG_TAG,
					"Exception fired in ShowDialogAndReferral=" + ex3);
		}

	}

	private void ShowDialogAndExit() {

		try {

			final Dialog dialog;

			dialog = new Dialog(this);

			dialog.setContentView(R.layout.dialog);

			dialog.setTitle(getString(R.string.TTS_Engine_Issue) + "\n\n\n\n");

			Button dialogButton = (Button) dialog
					.findViewById(R.id.okbtn_enginedialog);

			TextView editar = (TextView) dialog.findViewById(R.id.enginedialog);

			editar.setText(getString(R.string.TTS_Engine_Err_msg) + "\n\n\n\n");

			dialog.show();

			dialogButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
					// OK shuts the engine down and closes the activity.
					mTts.shutdown();
					finish();

				}
			});

		} catch (Exception ex2) {
			Log.w(DEBUG_TAG, "Exception fired in ShowDialogAndExit=" + ex2);
		}

	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the number of pixels per dp, so 720 px at 480 dpi is 720 / 3 = 240
		// dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The inverse of convertPixelsToDp: 40 dp at 480 dpi is 40 × 3 = 120 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

}
