// Saves and loads a small byte record in the MIDP record store (RMS).
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FileStore {
    /** True when a record store of this name exists and holds at least one record. */
    static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        if (names == null) return false;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore(name, false);
                    return rs.getNumRecords() > 0;
                } catch (RecordStoreException e) {
                    return false;
                } finally {
                    close(rs);
                }
            }
        }
        return false;
    }

    /** The first record, or new byte[8] on any error; never null and at least 8 bytes long. */
    static byte[] read(String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getRecord(firstId(rs));
            if (data != null && data.length >= 8) return data;
        } catch (Exception e) {
        } finally {
            close(rs);
        }
        return new byte[8];
    }

    /** Adds the record to an empty store, else replaces the first record. */
    static void write(String name, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
            else rs.setRecord(firstId(rs), data, 0, data.length);
        } catch (RecordStoreException e) {
        } finally {
            close(rs);
        }
    }

    private static int firstId(RecordStore rs) throws RecordStoreException {
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        try {
            return e.nextRecordId();
        } finally {
            e.destroy();
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try { rs.closeRecordStore(); } catch (RecordStoreException e) { }
        }
    }
}
