/*
 * Drives one launch through AppTestSupport's helpers: launchWithVoices gives the activity, its
 * decor view is laid out and drawn by hand, and texts then reads the same view tree.
 */
package com.telmerix.horrorspeech;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher activity under Robolectric on a device set up as AppTestSupport
 * says, saves the screen it shows as target/start-screen.png and prints the texts on it.
 * Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Biblespeech main = launchWithVoices("eng-USA", "eng-GBR");
		View screen = main.getWindow().getDecorView();
		// Measure and layout must both run before draw, or the view has no size to draw into;
		// EXACTLY pins it at 480 by 800, the bitmap's size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen saved as target/start-screen.png. Texts on it:");
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
