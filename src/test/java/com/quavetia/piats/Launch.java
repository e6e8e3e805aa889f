package com.quavetia.piats;

import android.app.Activity;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The start (see README): prints the screen that a preview frame of -Dimage ends on. */
public class Launch extends AppTest {

	@Test
	public void launch() throws Exception {
		Activity capture = start(server.url());
		// A picture without a code makes screen wait about ten seconds, then print null.
		scan(capture, ImageIO.read(new File(System.getProperty("image"))));
		System.out.println(screen(capture));
	}

}
