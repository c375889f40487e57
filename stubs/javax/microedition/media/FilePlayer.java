/*
 * Stand-in for the phone's media player (JSR-135 / MIDP 2.0 Player), made by the stand-in Manager for
 * "file:///..." locators. It outputs no sound. It keeps the state (UNREALIZED, REALIZED, PREFETCHED,
 * STARTED, CLOSED) as MIDP says, a media time in microseconds that runs with the wall clock while
 * STARTED, the duration of the file as it stands when opened (MP3: the time of its frames, at a constant
 * or a variable bitrate, and what follows the last whole frame at that frame's bitrate; WAV: the
 * header), a VolumeControl, and posts STARTED, STOPPED, END_OF_MEDIA, VOLUME_CHANGED and CLOSED to its
 * PlayerListeners in order on a thread of its own.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VolumeControl;

final class FilePlayer implements Player {
	/** Layer III bitrates (kbit/s) by index, MPEG-1 and MPEG-2/2.5. */
	private static final int[] KBPS_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] KBPS_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	/** MPEG-1 sample rates by index; MPEG-2 has half of each, MPEG-2.5 a quarter. */
	private static final int[] HZ = { 44100, 48000, 32000 };

	private final String contentType;
	private final long duration;
	private final Vector listeners = new Vector();
	private final Vector events = new Vector();
	private final Volume volume = new Volume();
	private volatile int state = UNREALIZED;
	/** Media time (µs) at the last start, stop or seek; startedAt is the wall clock (ms) then. */
	private long base, startedAt;
	private int loopCount = 1, loopsLeft = 1;
	private Thread timer;
	private boolean dispatching;

	FilePlayer(String locator) throws IOException {
		FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
		InputStream in = null;
		String type = null;
		long time = TIME_UNKNOWN;
		try {
			if (!file.exists() || file.isDirectory()) {
				throw new IOException("no such file: " + locator);
			}
			long size = file.fileSize();
			in = file.openInputStream();
			byte[] b = new byte[(int) Math.max(size, 4096)];
			int n = readFully(in, b);
			long tag = 0;
			if (n >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
				type = "audio/mpeg";
				tag = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F))
						+ ((b[5] & 0x10) != 0 ? 10 : 0);
				if (tag <= n) {
					System.arraycopy(b, (int) tag, b, 0, n - (int) tag);
					n -= (int) tag;
				} else {
					for (long skip = tag - n; skip > 0;) {
						long k = in.skip(skip);
						if (k <= 0) {
							break;
						}
						skip -= k;
					}
					n = readFully(in, b);
				}
			}
			if (tag == 0 && n >= 12 && text(b, 0).equals("RIFF") && text(b, 8).equals("WAVE")) {
				type = "audio/x-wav";
				long byteRate = 0;
				for (int p = 12; p + 8 <= n;) {
					long len = le32(b, p + 4);
					if (text(b, p).equals("fmt ") && p + 16 <= n) {
						byteRate = le32(b, p + 16);
					} else if (text(b, p).equals("data")) {
						if (byteRate > 0) {
							time = Math.max(0, Math.min(len, size - p - 8)) * 1000000L / byteRate;
						}
						break;
					}
					if (len > n) {
						break;
					}
					p += 8 + (int) len + (int) (len & 1);
				}
			} else {
				int kbps = 0, i = 0;
				while (i + 2 < n) {
					int b1 = b[i + 1] & 0xFF, b2 = b[i + 2] & 0xFF;
					int version = (b1 >> 3) & 3, index = b2 >> 4;
					if ((b[i] & 0xFF) == 0xFF && (b1 & 0xE0) == 0xE0 && version != 1 && ((b1 >> 1) & 3) == 1
							&& index > 0 && index < 15 && ((b2 >> 2) & 3) != 3) {
						kbps = version == 3 ? KBPS_V1[index] : KBPS_V2[index];
						int hz = HZ[(b2 >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
						int length = (version == 3 ? 144000 : 72000) * kbps / hz + ((b2 >> 1) & 1);
						if (i + length > n) {
							break;
						}
						time = Math.max(time, 0) + (version == 3 ? 1152 : 576) * 1000000L / hz;
						i += length;
					} else if (kbps == 0) {
						i++;
					} else {
						break;
					}
				}
				if (kbps > 0) {
					type = "audio/mpeg";
					time = Math.max(time, 0) + (n - i) * 8L * 1000L / kbps;
				}
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			file.close();
		}
		duration = time;
		contentType = type != null ? type : typeOf(locator.toLowerCase());
	}

	private static String typeOf(String name) {
		String[] ext = { ".mp3", ".wav", ".aac", ".m4a", ".amr", ".mid" };
		String[] types = { "audio/mpeg", "audio/x-wav", "audio/aac", "audio/mp4", "audio/amr", "audio/midi" };
		for (int i = 0; i < ext.length; i++) {
			if (name.endsWith(ext[i])) {
				return types[i];
			}
		}
		// An unrecognised file still gives a player here, reported as application/octet-stream; a
		// phone's Manager.createPlayer throws MediaException when no player can handle the
		// content.
		return "application/octet-stream";
	}

	private static int readFully(InputStream in, byte[] b) throws IOException {
		int n = 0;
		for (int k; n < b.length && (k = in.read(b, n, b.length - n)) > 0;) {
			n += k;
		}
		return n;
	}

	private static String text(byte[] b, int p) {
		return new String(b, p, 4);
	}

	private static long le32(byte[] b, int p) {
		return (b[p] & 0xFFL) | (b[p + 1] & 0xFFL) << 8 | (b[p + 2] & 0xFFL) << 16 | (b[p + 3] & 0xFFL) << 24;
	}

	private void check(boolean needRealized) {
		if (state == CLOSED || needRealized && state == UNREALIZED) {
			throw new IllegalStateException("player is " + (state == CLOSED ? "closed" : "unrealized"));
		}
	}

	private long now() {
		if (state != STARTED) {
			return base;
		}
		long t = base + (System.currentTimeMillis() - startedAt) * 1000L;
		return duration != TIME_UNKNOWN && t > duration ? duration : t;
	}

	/**
	 * Realizing only changes the state and never throws MediaException in this stub, since the
	 * file was read in the constructor; a phone's player throws it when the media cannot be
	 * realized.
	 */
	public synchronized void realize() throws MediaException {
		check(false);
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	/**
	 * Prefetching likewise only changes the state and takes no audio resources, so it cannot fail
	 * here as a phone's player can when those resources are not available.
	 */
	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (duration != TIME_UNKNOWN && base >= duration) {
			base = 0;
		}
		state = STARTED;
		startedAt = System.currentTimeMillis();
		post(PlayerListener.STARTED, Long.valueOf(base));
		// Only a known duration starts the timer, so a file whose length could not be read never
		// posts END_OF_MEDIA in this stub; a phone's player posts it whenever playback reaches the
		// end of the media.
		if (timer == null && duration != TIME_UNKNOWN) {
			timer = new Thread(new Runnable() {
				public void run() {
					runTimer();
				}
			}, "player timer");
			timer.setDaemon(true);
			timer.start();
		}
		notifyAll();
	}

	/** While started, waits for the media time to reach the duration and posts END_OF_MEDIA. */
	private synchronized void runTimer() {
		try {
			while (state == STARTED) {
				long left = (duration - now() + 999) / 1000;
				if (left > 0) {
					wait(left);
				} else if (loopsLeft == -1 || --loopsLeft > 0) {
					post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
					base = 0;
					startedAt = System.currentTimeMillis();
					post(PlayerListener.STARTED, Long.valueOf(0));
				} else {
					loopsLeft = loopCount;
					base = duration;
					state = PREFETCHED;
					post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
				}
			}
		} catch (InterruptedException e) {
		} finally {
			timer = null;
		}
	}

	public synchronized void stop() throws MediaException {
		check(false);
		if (state == STARTED) {
			base = now();
			state = PREFETCHED;
			notifyAll();
			post(PlayerListener.STOPPED, Long.valueOf(base));
		}
	}

	public synchronized void deallocate() {
		check(false);
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
			}
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		base = now();
		state = CLOSED;
		notifyAll();
		post(PlayerListener.CLOSED, null);
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		check(true);
		base = now < 0 ? 0 : duration != TIME_UNKNOWN && now > duration ? duration : now;
		startedAt = System.currentTimeMillis();
		notifyAll();
		return base;
	}

	public synchronized long getMediaTime() {
		check(false);
		return now();
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		check(false);
		return duration;
	}

	public String getContentType() {
		check(true);
		return contentType;
	}

	public synchronized void setLoopCount(int count) {
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
		if (state == STARTED) {
			throw new IllegalStateException("player is started");
		}
		check(false);
		loopCount = loopsLeft = count;
	}

	public void addPlayerListener(PlayerListener listener) {
		check(false);
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		check(false);
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		check(true);
		return new Control[] { volume };
	}

	public Control getControl(String type) {
		if (type == null) {
			throw new IllegalArgumentException("control type is null");
		}
		check(true);
		return type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl") ? volume : null;
	}

	/** Queues an event; one thread at a time delivers the queue in order, without holding the player. */
	private void post(String event, Object data) {
		synchronized (events) {
			events.addElement(new Object[] { event, data });
			if (dispatching) {
				return;
			}
			dispatching = true;
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				dispatch();
			}
		}, "player events");
		thread.setDaemon(true);
		thread.start();
	}

	private void dispatch() {
		while (true) {
			Object[] event;
			synchronized (events) {
				if (events.isEmpty()) {
					dispatching = false;
					return;
				}
				event = (Object[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			PlayerListener[] to;
			synchronized (listeners) {
				to = new PlayerListener[listeners.size()];
				listeners.copyInto(to);
			}
			for (int i = 0; i < to.length; i++) {
				try {
					to[i].playerUpdate(this, (String) event[0], event[1]);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	private final class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted;

		public int setLevel(int value) {
			value = value < 0 ? 0 : value > 100 ? 100 : value;
			synchronized (FilePlayer.this) {
				if (value != level) {
					level = value;
					changed();
				}
			}
			return value;
		}

		public int getLevel() {
			return level;
		}

		public void setMute(boolean mute) {
			synchronized (FilePlayer.this) {
				if (mute != muted) {
					muted = mute;
					changed();
				}
			}
		}

		public boolean isMuted() {
			return muted;
		}

		private void changed() {
			if (state != CLOSED) {
				post(PlayerListener.VOLUME_CHANGED, this);
			}
		}
	}
}
