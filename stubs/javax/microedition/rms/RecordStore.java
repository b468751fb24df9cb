/*
 * Each open reads the file into a new object, whereas MIDP returns the same object for a name
 * already open; every add or set rewrites the whole file.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the phone's API: the RecordStore. Each store is one file in the folder that the
 * system property rms.dir names (default ~/.rms); record ids start at 1.
 */
public class RecordStore {
    private final File file;
    private final Vector<byte[]> records = new Vector<byte[]>();

    private RecordStore(File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                for (int n = in.readInt(); n > 0; n--) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    records.addElement(data);
                }
            } finally {
                in.close();
            }
        }
    }

    public static RecordStore openRecordStore(String name, boolean create) throws IOException {
        File dir = new File(System.getProperty("rms.dir", System.getProperty("user.home") + "/.rms"));
        File file = new File(dir, name + ".rms");
        if (!file.exists() && !create) {
            throw new IOException("no record store " + name);
        }
        dir.mkdirs();
        return new RecordStore(file);
    }

    public int getNumRecords() {
        return records.size();
    }

    public byte[] getRecord(int id) {
        // An unknown id throws ArrayIndexOutOfBoundsException here instead of
        // InvalidRecordIDException.
        return records.elementAt(id - 1).clone();
    }

    public int addRecord(byte[] data, int off, int len) throws IOException {
        records.addElement(copy(data, off, len));
        write();
        return records.size();
    }

    public void setRecord(int id, byte[] data, int off, int len) throws IOException {
        records.setElementAt(copy(data, off, len), id - 1);
        write();
    }

    public void closeRecordStore() throws IOException {
        write();
    }

    private static byte[] copy(byte[] data, int off, int len) {
        byte[] out = new byte[len];
        System.arraycopy(data, off, out, 0, len);
        return out;
    }

    private void write() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                out.writeInt(records.elementAt(i).length);
                out.write(records.elementAt(i));
            }
        } finally {
            out.close();
        }
    }
}
