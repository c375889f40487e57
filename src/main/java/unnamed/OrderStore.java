package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Paid orders that the charge server has not confirmed yet, kept in their own record store so that
 * BuyScreen.purchase can confirm them later. Each record is three UTF strings: song id, order id,
 * user id.
 */
final class OrderStore {
	private static final String STORE_NAME = "payorders";

	/** Every record, or null when there is none. */
	static byte[][] loadPendingOrders() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() == 0) {
				return null;
			}
			byte[][] records = new byte[store.getNumRecords()][];
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			int count = 0;
			while (en.hasNextElement() && count < records.length) {
				records[count++] = en.nextRecord();
			}
			en.destroy();
			return records;
		} catch (Exception e) {
			return null;
		} finally {
			close(store);
		}
	}

	/** The order id saved for the song by the current user, or null. */
	static String findOrder(String songId) {
		String[] found = find(songId, 0, true);
		return found == null ? null : found[1];
	}

	/** Keeps the order of the current user for the song; an older one for the song is replaced. */
	static void saveOrder(String songId, String orderId) {
		if (songId == null || orderId == null) {
			return;
		}
		String[] old = find(songId, 0, true);
		if (old != null) {
			removeOrder(old[1]);
		}
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(songId);
			out.writeUTF(orderId);
			out.writeUTF(AppConfig.userId == null ? "" : AppConfig.userId);
			out.close();
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(STORE_NAME, true);
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	/** Deletes every record of that order id. */
	static void removeOrder(String orderId) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				int id = en.nextRecordId();
				String[] fields = read(store.getRecord(id));
				if (fields != null && fields[1].equals(orderId)) {
					store.deleteRecord(id);
				}
			}
			en.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	/** The first record whose field equals the value (only the current user's when ownOnly). */
	private static String[] find(String value, int field, boolean ownOnly) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			try {
				while (en.hasNextElement()) {
					String[] fields = read(en.nextRecord());
					if (fields != null && fields[field].equals(value)
							&& (!ownOnly || fields[2].equals(AppConfig.userId == null ? "" : AppConfig.userId))) {
						return fields;
					}
				}
			} finally {
				en.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
		return null;
	}

	private static String[] read(byte[] record) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			return new String[] { in.readUTF(), in.readUTF(), in.readUTF() };
		} catch (Exception e) {
			return null;
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
