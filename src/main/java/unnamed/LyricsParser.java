/*
 * Turns raw lyric file bytes into an LrcLyrics of parallel time and text arrays, and separately,
 * as an instance, loads an image by path and draws one cell of it. parse picks a charset and then
 * parseLrc does the rest. parseLrc splits the text into non-blank lines, pulls out the bracketed
 * tags of each line and converts time tags to microseconds. It splits over-wide lines into timed
 * pieces and sorts the entries by time. It returns null when nothing timed was found or when
 * anything threw. The instance loads its image in the constructor, and draw retries the load if it
 * failed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LyricsParser {
	/**
	 * Width in pixels of one cell: image width divided by frameWidth.
	 */
	private int columns;
	/**
	 * Height in pixels of one cell: image height divided by frameHeight.
	 */
	private int rows;
	private int imageWidth;
	private int imageHeight;
	private Image image;
	private boolean loaded;
	private String source;
	/**
	 * Number of cells per row (3 from the constructor); used both to size a cell and to turn a
	 * frame number into a column and a row.
	 */
	private int frameWidth;
	private int frameHeight;

	public LyricsParser() {
	}

	public static LrcLyrics parse(byte[] data) {
		return decodeText(data);
	}

	private static LrcLyrics decodeText(byte[] data) {
		String text = null;
		// pick the charset from the byte order mark
		if(data[0] == -17 && data[1] == -69 && data[2] == -65) {
			try {
				// The byte order mark stays in the decoded text; splitTags drops it because '['
				// resets the current tag.
				text = new String(data, "UTF-8");
			} catch (Exception e) {
			}
		} else if(data[0] == -1 && data[1] == -2) {
			try {
				text = new String(data, "unicode");
			} catch (Exception e) {
			}
		} else {
			try {
				// GBK is tried only if the UTF-8 constructor throws; malformed bytes alone do not
				// make it throw in standard Java.
				text = new String(data, "UTF-8");
			} catch (Exception e) {
				try {
					text = new String(data, "GBK");
				} catch (Exception e1) {
				}
			}
		}

		if(text == null) {
			// Last resort: the platform default charset.
			text = new String(data);
		}

		return parseLrc(text);
	}

	private static LrcLyrics parseLrc(String text) {
		LrcLyrics lyrics = new LrcLyrics();
		try {
			Vector lines = new Vector();
			int pos = 0;

			// Splits on '\n' and trims each line, so "\r" endings go too. Lines with at most one
			// character are dropped. The final line is collected when pos reaches the last index.
			for(int lineStart = 0; pos < text.length(); ++pos) {
				if(pos < text.length() - 1) {
					if(text.charAt(pos) == '\n') {
						if(text.substring(lineStart, pos).trim().length() > 1) {
							lines.addElement(text.substring(lineStart, pos).trim());
						}

						lineStart = pos + 1;
					}
				} else if(text.substring(lineStart).trim().length() > 1) {
					lines.addElement(text.substring(lineStart).trim());
				}
			}

			Vector entries = new Vector();
			long lastTime = 0L;

			int i;
			for(i = 0; i < lines.size(); ++i) {
				String line = ((String)lines.elementAt(i)).trim();
				String lineText;
				// The lyric is the text after the last ']'; a line ending in ']' or having no ']'
				// gets empty text.
				if(line.endsWith("]")) {
					lineText = "";
				} else if(line.indexOf("]") < 0) {
					lineText = "";
				} else {
					lineText = line.substring(line.lastIndexOf(']') + 1, line.length());
				}

				String[] tags = splitTags((String)lines.elementAt(i));

				// One entry per tag, so "[00:10.00][01:20.00]Hi" yields two entries that share
				// "Hi".
				for(int tag = 0; tag < tags.length; ++tag) {
					LrcLine entry = new LrcLine();
					entry.time = parseTimestamp(tags[tag]);
					if(entry.time >= 0L) {
						int width;
						// lines wider than the display are split into evenly timed pieces
						if((width = GfxUtil.measureWidth(lineText)) > 230) {
							int parts = width / 230 + 1;
							long step = (entry.time - lastTime) / (long)parts;
							int partLength = lineText.length() / parts;

							for(int part = 0; part < parts; ++part) {
								if(part == parts - 1) {
									LrcLine piece;
									(piece = new LrcLine()).time = entry.time;
									piece.text = lineText.substring(part * partLength, lineText.length());
									entries.addElement(piece);
								} else {
									LrcLine piece;
									(piece = new LrcLine()).time = lastTime + step * (long)part;
									piece.text = lineText.substring(part * partLength, (part + 1) * partLength);
									entries.addElement(piece);
								}
							}
							// lastTime follows the tags in file order, not in sorted order.
							lastTime = entry.time;
						} else {
							entry.text = lineText;
							entries.addElement(entry);
							lastTime = entry.time;
						}
					} else {
						String tagText;
						if((tagText = tags[tag]).indexOf(':') >= 0 && tagText.length() != 1) {
							String key = tagText.substring(0, tagText.indexOf(':'));
							String value = tagText.substring(tagText.indexOf(':') + 1, tagText.length());
							if(!key.equals("ti") && !key.equals("ar") && !key.equals("al")) {
								key.equals("by");
							}
						}
					}
				}
			}

			// Copies the entries into the parallel times and lines arrays, which stay
			// index-aligned through the sort.
			lyrics.times = new long[entries.size()];
			lyrics.lines = new String[entries.size()];

			for(i = 0; i < entries.size(); ++i) {
				lyrics.times[i] = ((LrcLine)entries.elementAt(i)).time;
				lyrics.lines[i] = ((LrcLine)entries.elementAt(i)).text;
			}

			// bubble sort by time
			for(i = 0; i < lyrics.times.length; ++i) {
				// Stops early once a pass makes no swap. Only a strictly greater time swaps, so
				// equal times keep their file order.
				boolean swapped = false;

				for(int j = 0; j < lyrics.times.length - i - 1; ++j) {
					if(lyrics.times[j] > lyrics.times[j + 1]) {
						long time = lyrics.times[j];
						lyrics.times[j] = lyrics.times[j + 1];
						lyrics.times[j + 1] = time;
						String lineText = lyrics.lines[j];
						lyrics.lines[j] = lyrics.lines[j + 1];
						lyrics.lines[j + 1] = lineText;
						swapped = true;
					}
				}

				if(!swapped) {
					break;
				}
			}
		} catch (Exception e) {
			lyrics = null;
			String message = "parseLRC:" + e.toString() + " " + text;
		}

		// Zero timed entries also yields null, so callers never get empty arrays.
		if(lyrics != null && (lyrics.times == null || lyrics.times.length <= 0)) {
			lyrics = null;
		}
		return lyrics;
	}

	private static String[] splitTags(String line) {
		String[] empty = new String[0];
		// 91 and 93 are '[' and ']'; a line without both has no tags.
		if(line.indexOf(91) >= 0 && line.indexOf(93) >= 0) {
			Vector tags = new Vector();
			String current = "";

			for(int i = 0; i < line.length(); ++i) {
				if(line.charAt(i) == '[') {
					current = "";
				} else if(line.charAt(i) == ']') {
					// Empty brackets are skipped. Characters outside brackets collect in current
					// but are discarded at the next '[' or never added.
					if(current.length() > 0) {
						tags.addElement(current);
					}
				} else {
					current = current + line.charAt(i);
				}
			}

			String[] result = new String[tags.size()];

			for(int i = 0; i < result.length; ++i) {
				result[i] = (String)tags.elementAt(i);
			}

			return result;
		} else {
			return empty;
		}
	}

	private static long parseTimestamp(String tag) {
		// Only tags starting with a digit count as times; "ti:Title" returns -1.
		if(tag.charAt(0) <= '9' && tag.charAt(0) >= '0') {
			int minutes = 0;
			int seconds = 0;
			int hundredths = 0;

			try {
				minutes = Integer.parseInt(tag.substring(0, tag.indexOf(':')));
				if(tag.indexOf('.') >= 0) {
					seconds = Integer.parseInt(tag.substring(tag.indexOf(':') + 1, tag.indexOf('.')));
					hundredths = Integer.parseInt(tag.substring(tag.indexOf('.') + 1, tag.length()));
					// a fraction of three digits or more is cut to hundredths, e.g. ".345" gives 34
					for(int digits = tag.length() - tag.indexOf('.') - 1; digits > 2; --digits) {
						hundredths /= 10;
					}
				} else {
					seconds = Integer.parseInt(tag.substring(tag.indexOf(':') + 1, tag.length()));
					hundredths = 0;
				}
			} catch (Exception e) {
			}

			// The result is in microseconds: [01:02.50] gives 60,000,000 + 2,000,000 + 50×10,000 =
			// 62,500,000. A one-digit fraction such as .5 counts as 5 hundredths. If a part fails
			// to parse, the parts already read are kept and the rest stay 0.
			return (long)minutes * 60 * 1000000 + (long)seconds * 1000000 + hundredths * 10000;
		} else {
			return -1L;
		}
	}

	/**
	 * Loads the image at once; the cell sizes are valid only if that load succeeded.
	 */
	public LyricsParser(String source) {
		this.imageWidth = 0;
		this.imageHeight = 0;
		this.columns = 0;
		this.rows = 0;
		this.source = source;
		this.frameWidth = 3;
		this.frameHeight = 3;
		this.image = null;
		this.loaded = false;
		this.load();
	}

	public final int getColumns() {
		return this.columns;
	}

	public final int getRows() {
		return this.rows;
	}

	/**
	 * Clips to the given area and then to one cell at (x, y). It then shifts the image so that
	 * frame's cell lands there; with 3 cells per row, frame 4 is column 1, row 1.
	 */
	public final void draw(Graphics graphics, int x, int y, int frame, int clipTop, int clipWidth, int clipHeight) {
		if(!this.loaded) {
			this.load();
		}

		if(this.loaded) {
			graphics.setClip(0, clipTop, clipWidth, clipHeight);
			graphics.clipRect(x, y, this.columns, this.rows);
			int column = frame % this.frameWidth;
			// A negative frame uses the absolute column.
			if(column < 0) {
				column = -column;
			}

			int drawX = x - column * this.columns;
			int drawY = y - frame / this.frameWidth * this.rows;
			graphics.drawImage(this.image, drawX, drawY, 0);
		}

	}

	private boolean load() {
		try {
			this.image = null;
			// Drops the previous image and requests a collection before loading, so the old and
			// new images need not be held at once.
			System.gc();
			this.image = ImageLoader.load(this.source);
			this.imageWidth = this.image.getWidth();
			this.imageHeight = this.image.getHeight();
			if(this.frameWidth < 0) {
				this.frameWidth = this.imageWidth;
				this.columns = 0;
			} else {
				this.columns = this.imageWidth / this.frameWidth;
			}

			if(this.frameHeight < 0) {
				this.frameHeight = this.imageHeight;
				this.rows = 0;
			} else {
				this.rows = this.imageHeight / this.frameHeight;
			}

			// Reached only after both sizes are computed; any exception leaves loaded false, so
			// the next draw retries.
			this.loaded = true;
		} catch (Exception e) {
			this.loaded = false;
		}

		return this.loaded;
	}
}
