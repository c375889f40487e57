/*
 * Stand-in for the phone's media player (JSR-135 / MIDP 2.0 javax.microedition.media.Manager). It
 * replaces MicroEmulator 2.0.4's Manager, whose createPlayer(String) returns null, ahead of it on the
 * run and test classpath. It has only the member the program calls. The players it makes (FilePlayer)
 * output no sound: they keep state, media time, duration, volume and events as a phone's player does.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	private Manager() {
	}

	/**
	 * Opens a "file:///..." locator through the emulator's FileConnection (JSR-75) and returns an
	 * unrealized Player. A missing or unreadable file throws IOException, as on the phone; any other
	 * protocol throws MediaException.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		if (!locator.startsWith("file:")) {
			throw new MediaException("unsupported locator: " + locator);
		}
		return new FilePlayer(locator);
	}
}
