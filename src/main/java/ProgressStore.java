import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the unlocked level in a RecordStore of one record, the level as one byte.
 */
public final class ProgressStore {

	private static final String STORE = "progress";

	private int level;

	/**
	 * Reads the saved level into JurassicTennis_N320_240.unlockedLevel, 1 where none was saved.
	 */
	ProgressStore() {
		level = 1;
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0) {
				level = store.getRecord(1)[0];
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		JurassicTennis_N320_240.unlockedLevel = level;
	}

	void saveProgress(boolean writeNow, int level) {
		this.level = level;
		if (writeNow) {
			commit();
		}
	}

	void commit() {
		byte[] record = { (byte) level };
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, 1);
			} else {
				store.addRecord(record, 0, 1);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
