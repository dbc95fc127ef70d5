import javax.microedition.rms.RecordStore;

/**
 * One record per store name, over the phone's record stores. The record is always the store's
 * first, id 1.
 */
public class RecordStore2 {
	/**
	 * Gives the store's record, or null where there is none.
	 */
	public static byte[] readRecord(String name) {
		byte[] data = null;
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			// An empty store gives null, the same as a missing one; openRecordStore with create
			// false throws for a missing store and the catch turns that into null.
			if (store.getNumRecords() > 0) data = store.getRecord(1);
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Creates the store's record or replaces it. Null data writes an empty record.
	 */
	public static void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// Length 0 lets null data through, since neither setRecord nor addRecord reads any
			// bytes then.
			int length = data == null ? 0 : data.length;
			if (store.getNumRecords() > 0) store.setRecord(1, data, 0, length);
			else store.addRecord(data, 0, length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
