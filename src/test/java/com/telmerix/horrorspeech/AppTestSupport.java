/*
 * Prepares a Robolectric device for each test and drives the app through its real activities. A
 * local web server serving stubs/web starts once and is shared through static fields; serveInstead
 * swaps in other files, and restoreServer puts stubs/web back after the test. setUpDevice
 * registers a default TTS engine, media sources and a files folder, and it resets the app's
 * statics. launch, follow and startReader then step from activity to activity, and finishLine lets
 * the test choose when the engine ends a line. Waits run the main looper in short rounds while
 * background tasks run on real threads.
 */
package com.telmerix.horrorspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubWebServer;

/**
 * Sets up the device parts that the app only talks to, the way a device has them: the stand-in
 * web server, an installed TTS engine, media playback and the app's files folder. Then it drives
 * the app from its launcher through its own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	static final String PKG = "com.telmerix.horrorspeech";
	static final String ENGINE = "com.voices.tts";
	/**
	 * The media sources registered below and the book links that tests write use this address, so
	 * it must match the port the server listens on.
	 */
	static final String SERVER = "http://127.0.0.1:8765/";

	Context context;
	ActivityController<Biblespeechsolo> readerController;
	Biblespeechsolo reader;
	TextToSpeech tts;
	UtteranceProgressListener engine;
	ActivityController<Biblespeech> mainController;
	File filesDir;

	static HttpServer server;
	/**
	 * Set by serveInstead, so restoreServer restarts the server only when a test replaced its
	 * files.
	 */
	static boolean swapped;

	@BeforeClass
	public static void startServer() throws Exception {
		// Because the server is static and checked for null, the first test class to run starts it
		// and later classes reuse it.
		if (server == null) {
			server = StubWebServer.start(Paths.get("stubs/web"), StubWebServer.PORT);
		}
	}

	@Before
	public void setUpDevice() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// background work runs on real threads, in parallel as the fades would not wait for it
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		// The engine is registered and named as the default synth in secure settings, so the app
		// finds it as the system's engine.
		installEngine(ENGINE);
		Secure.putString(context.getContentResolver(), Secure.TTS_DEFAULT_SYNTH, ENGINE);
		// Robolectric's media player plays only sources registered with media info. Each source
		// must match the exact form the app passes: a numeric resource id, a resource name or a
		// server URL.
		for (int raw : new int[] { R.raw.allelujah35s, R.raw.biblespeech_v1 }) {
			addMedia(DataSource.toDataSource("android.resource://" + PKG + "/" + raw));
		}
		addMedia(DataSource.toDataSource(context, Uri.parse("android.resource://" + PKG + "/raw/divine")));
		for (String music : new String[] { "intro", "exit", "night1", "night2", "night3" }) {
			addMedia(DataSource.toDataSource(SERVER + "music/" + music + ".wav"));
		}
		// the app's own path to its files folder leads to this test's folder
		filesDir = context.getFilesDir();
		Path link = Paths.get("/data/data/" + PKG + "/files");
		Files.createDirectories(link.getParent());
		// createSymbolicLink fails when the path exists, so the link left by an earlier test is
		// removed first.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, filesDir.toPath());
		// the app's statics live as long as its process, which a test does not end
		Biblespeech.loading_flag = true;
		Biblespeech.engine_intent_from_settings = false;
		Biblespeech.settings_intent_from_cp = false;
		Biblespeech.locale1 = null;
		Biblespeech.str_locale1 = null;
		Biblespeechsolo.CallDefineMusicBackground = 0;
	}

	/** For the rest of the test, the server serves these files instead of the stand-in's data. */
	void serveInstead(String... namesAndContents) throws Exception {
		// Arguments come in pairs of a relative path and its text, so an odd count throws on the
		// missing text. With no arguments the new folder is empty, and the server has no files at
		// all.
		Path folder = Files.createTempDirectory("web");
		for (int i = 0; i < namesAndContents.length; i += 2) {
			Files.createDirectories(folder.resolve(namesAndContents[i]).getParent());
			Files.write(folder.resolve(namesAndContents[i]), namesAndContents[i + 1].getBytes("UTF-8"));
		}
		// The old server must release the port before the new one binds it; stop(0) does not wait
		// for open exchanges.
		server.stop(0);
		server = StubWebServer.start(folder, StubWebServer.PORT);
		swapped = true;
	}

	@After
	public void restoreServer() throws Exception {
		if (swapped) {
			server.stop(0);
			server = StubWebServer.start(Paths.get("stubs/web"), StubWebServer.PORT);
			swapped = false;
		}
	}

	private static void addMedia(DataSource source) {
		// Every source reports a duration of 600000 ms, which is ten minutes, and a preparation
		// delay of 0.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** An installed TTS engine service with a bitmap icon. */
	void installEngine(String engine) {
		// The service answers the TTS service action in the default category, which is what the
		// platform's engine query looks for. The 32 by 32 bitmap is the icon the app reads for the
		// engine.
		ComponentName service = new ComponentName(engine, engine + ".TtsService");
		shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
		IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForService(service, filter);
		shadowOf(context.getPackageManager()).setApplicationIcon(engine,
				new BitmapDrawable(context.getResources(), Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
	}

	Biblespeechsolo startReader(Activity from) throws Exception {
		readerController = followController(from, Biblespeechsolo.class);
		reader = readerController.get();
		// The reader created its TextToSpeech while starting, so the last instance is its own;
		// success is reported by hand so the reader goes on as with a ready engine.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// the engine finishes a line when the test says so
		engine = ReflectionHelpers.getField(tts, "mUtteranceProgressListener");
		ReflectionHelpers.setField(tts, "mUtteranceProgressListener", new UtteranceProgressListener() {
			public void onStart(String utteranceId) {
			}

			public void onDone(String utteranceId) {
			}

			public void onError(String utteranceId) {
			}
		});
		return reader;
	}

	List<String> spoken() {
		return shadowOf(tts).getSpokenTextList();
	}

	/** The engine finishes the line it speaks, and the reader goes on to the next. */
	void finishLine() throws Exception {
		// The count is taken before onDone, so the wait ends only on a line spoken after it; if
		// the reader speaks no further line, await fails on timeout.
		int lines = spoken().size();
		engine.onDone("line_read");
		await(() -> spoken().size() > lines);
		idle();
	}

	String lastSpoken() {
		return spoken().get(spoken().size() - 1);
	}

	/** Lets the engine speak until this many lines have been spoken. */
	void awaitSpoken(int lines) throws Exception {
		// The reader speaks its first line without help, so that line is awaited first. finishLine
		// then runs until enough lines are spoken: awaitSpoken(3) after one line runs it twice if
		// each call adds one.
		await(() -> !spoken().isEmpty());
		while (spoken().size() < lines) {
			finishLine();
		}
	}

	static void awaitIdle() throws InterruptedException {
		// Thirty rounds of about 10 ms with no condition, for checks that something did not happen
		// once background work had time to run.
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

	/** Starts the app the way the launcher does. */
	Biblespeech launch() throws Exception {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(PKG);
		// The test fails here unless the manifest's launcher entry leads to Biblespeech.
		assertEquals(Biblespeech.class.getName(), launcher.getComponent().getClassName());
		mainController = Robolectric.buildActivity(Biblespeech.class, launcher).setup();
		// setUpDevice set loading_flag to true, so this waits until the app's start-up loading
		// clears it.
		await(() -> !Biblespeech.loading_flag);
		return mainController.get();
	}

	/** The launch, with the engine answering its voice check with these voices. */
	Biblespeech launchWithVoices(String... voices) throws Exception {
		Biblespeech main = launch();
		answerVoiceCheck(main, voices);
		return main;
	}

	/** What the engine's check activity returns for the last CHECK_TTS_DATA request. */
	static void answerVoiceCheck(Activity activity, String... voices) {
		// Recorded starts are taken off the queue one by one, and any that are not the voice check
		// are skipped, so later follow calls no longer see them.
		Intent request = shadowOf(activity).getNextStartedActivity();
		while (request != null && !TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(request.getAction())) {
			request = shadowOf(activity).getNextStartedActivity();
		}
		if (request == null) {
			fail("no voice check was asked for");
		}
		Intent result = new Intent();
		// availableVoices is the key of TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES. receiveResult
		// hands the answer to the activity's onActivityResult, and idle runs the work that posts.
		result.putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList(voices)));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		idle();
	}

	/**
	 * Builds the newest activity started, which must be of the given class; the older ones are
	 * dropped.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		return followController(from, type).get();
	}

	static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
		// Only the start returned first is checked against the type. The empty loop then drains
		// every other recorded start, so a later follow sees only activities started after this
		// one.
		Intent started = shadowOf(from).getNextStartedActivity();
		// fail throws, so a missing or wrong start never reaches the build below.
		if (started == null || started.getComponent() == null
				|| !started.getComponent().getClassName().equals(type.getName())) {
			fail("did not start " + type.getSimpleName() + " but " + started);
		}
		while (shadowOf(from).getNextStartedActivity() != null) {
		}
		return Robolectric.buildActivity(type, started).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 1500 rounds of 10 ms, about 15 seconds. The looper runs before each check, so
		// main-thread work posted by background tasks counts.
		for (int i = 0; i < 1500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	static void click(Activity activity, int id) {
		// idle runs the work the click posts to the main thread before the test reads the result.
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the visible text views below a view, in layout order. */
	static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		// A hidden view, invisible or gone, drops its whole subtree. Empty texts are skipped, and
		// each parent comes before its children.
		if (view.getVisibility() != View.VISIBLE) {
			return result;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return result;
	}
}
