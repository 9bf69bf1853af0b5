package net.welvetix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Idles the main looper, where Volley and the image loader answer, until the screen shows a result. */
public class Wait {

	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
