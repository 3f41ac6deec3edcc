/*
 * Launches the welcome screen, follows it to the main screen, and waits until the tab bar holds
 * buttons and the window shows more than 20 texts before it prints the texts, renders the window
 * to a PNG and checks for the 头条 label. The picture is saved before the assertion, so it exists
 * even when the check fails.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioGroup;

import com.garritia.qqxhb.activity.MainActivity;
import com.garritia.qqxhb.activity.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run: the launcher screen checks the version, preloads the first news page and opens
 * the main screen, whose texts are printed and whose picture is saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		MainActivity main = follow(welcome, MainActivity.class);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
		waitUntil(() -> tabs.getChildCount() > 0);
		waitUntil(() -> texts(main.getWindow().getDecorView()).size() > 20);

		View decor = main.getWindow().getDecorView();
		for (String text : texts(decor)) {
			System.out.println(text);
		}
		// The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality of 100
		// is ignored.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(texts(decor).contains("头条"));
	}
}
