/*
 * Persists the sound flags, campaign progress and the player's name and city as one record in the
 * "settings" record store. save serializes the fields in a fixed order with DataOutputStream and
 * either adds the first record or overwrites record 1. load opens the store without creating it
 * and reads the same fields back in the same order. The two sequences must stay identical: the
 * record carries no field tags, so any mismatch shifts every later value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

    /**
     * Shared by save and load, but reopened on each call and closed again after a successful one.
     */
    public static RecordStore rs = null;

    public static void save() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(baos);


        try {


            rs = RecordStore.openRecordStore("settings", true);

            // The layout is five booleans, one int, two UTF strings, five doubles and one long; a
            // new field must be added at the same position in load.
            w.writeBoolean(Config.musicEnabled);
            w.writeBoolean(Config.paused);
            w.writeBoolean(Config.sfxEnabled);
            w.writeBoolean(Config.muted);
            w.writeBoolean(LevelProgress.recordFlag);
            w.writeInt(LevelProgress.levelIndex);
            w.writeUTF(Strings.defaultPlayerName.toString());
            w.writeUTF(Strings.defaultCity.toString());
            w.writeDouble(LevelProgress.progressValues[0]);
            w.writeDouble(LevelProgress.progressValues[1]);
            w.writeDouble(LevelProgress.progressValues[2]);
            w.writeDouble(LevelProgress.progressValues[3]);

            w.writeDouble(LevelProgress.progressValues[4]);
            w.writeLong(LevelProgress.lastSaveTime);

            System.out.println(" zapisano music " + Config.musicEnabled);


            w.close();
            byte[] settings = baos.toByteArray();

            // A fresh store gets its first record through addRecord, which receives ID 1, so later
            // saves can overwrite record 1 in place.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(settings, 0, settings.length);
            } else {
                rs.setRecord(1, settings, 0, settings.length);
            }

            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void load() {

        try {

            // Opening with create set to false throws when nothing was ever saved, which leaves
            // every field at its static default.
            rs = RecordStore.openRecordStore("settings", false);

        } catch (RecordStoreException ex) {
            // no saved settings yet
            return;
        }
        


        try {
            // Reads record 1, the record that save writes.
            byte[] buffer = rs.getRecord(1);
            DataInputStream r = new DataInputStream(new ByteArrayInputStream(buffer));
            Config.musicEnabled = r.readBoolean();
            Config.paused = r.readBoolean();
            Config.sfxEnabled = r.readBoolean();
            Config.muted = r.readBoolean();
            LevelProgress.recordFlag = r.readBoolean();
            LevelProgress.levelIndex = r.readInt();
            LevelProgress.levelId = LevelProgress.levelIndex + 1;
            // Player name and city are replaced with new buffers rather than refilled.
            Strings.defaultPlayerName = new StringBuffer(r.readUTF());
            Strings.defaultCity = new StringBuffer(r.readUTF());
            LevelProgress.progressValues[0] = r.readDouble();
            LevelProgress.progressValues[1] = r.readDouble();
            LevelProgress.progressValues[2] = r.readDouble();
            LevelProgress.progressValues[3] = r.readDouble();
            LevelProgress.progressValues[4] = r.readDouble();
            LevelProgress.lastSaveTime = r.readLong();
            
            r.close();
            System.out.println(" wczytano music " + Config.musicEnabled);


        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
    }
}
