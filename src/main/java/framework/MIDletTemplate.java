/*
 * Boots the game. The constructor publishes the instance in the static midlet field and reads
 * optional descriptor properties into static fields. It then builds the ScreenManager and
 * SettingsStore, loads saved settings, adds an "ErrorAppState" message screen and calls the
 * subclass init before showing the canvas. startApp starts the canvas; destroyApp saves settings,
 * stops the canvas and exits, in that order. The instance also opens URLs, posts raw score bytes
 * to sendUrl and vibrates when sound effects are on.
 */
package framework;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.MessageScreen;
import unnamed.PhysicsHelper;
import unnamed.ScreenManager;
import unnamed.SettingsStore;

public abstract class MIDletTemplate extends MIDlet {

    /**
     * Set as the constructor's first step so that static helpers such as vibrate can reach the
     * display; before construction it is null.
     */
    public static MIDletTemplate midlet;
    public ScreenManager canvas;
    public Display display;
    public SettingsStore rec;
    /**
     * These "null" text defaults are overwritten by getAppProperty, which returns a real null when
     * the property is absent.
     */
    public static String wapString = "null";
    public static String orangeString = "null";
    public static String version = "";
    public static String priceString[];
    public static String codeString[];
    public static String numberString[];
    public static String quote = "Player,kielce,20";
    public static String rankingUrl = "http://ranking.example/rankingi.jsp?";
    public static String wapUrl = "http://ranking.example";
    public static String sendUrl = "http://ranking.example/addScore";

    public MIDletTemplate() {
        midlet = this;
        display = Display.getDisplay(this);
        try {

            // Each list property is optional; an absent one leaves its array null rather than
            // empty.
            if (getAppProperty("Code-String") != null) {
                codeString = splitList(getAppProperty("Code-String"));
            }
            if (getAppProperty("Number-String") != null) {
                numberString = splitList(getAppProperty("Number-String"));
            }
            if (getAppProperty("Price-String") != null) {
                priceString = splitList(getAppProperty("Price-String"));
            }
            wapString = getAppProperty("Wap-String");
            orangeString = getAppProperty("Orange-Url");
            version = getAppProperty("MIDlet-Version");
        } catch (Exception e) {
            // Any failure while reading properties is only printed, and construction goes on with
            // whichever fields were already set.
            System.out.println("Blad ladowania properties");
        }
        new PhysicsHelper();
        canvas = new ScreenManager();
        rec = new SettingsStore();
        // Settings are loaded before init so that the subclass sees the stored sound, player and
        // progress values.
        SettingsStore.load();
        pushErrorScreen();
        // init runs after the canvas and the error screen exist, so screens the subclass adds come
        // after that message screen.
        init();
        display.setCurrent(canvas);
        canvas.repaint();
    }

    // Splits a ';'-separated list into its parts.
    private static String[] splitList(String inString) {
        // The first pass counts the parts. With "a;b;c" the search finds ';' at 1 and 3 and then
        // -1, giving count 3; a string with no ';' gives count 1 and is returned whole.
        String delims = ";";
        int count = 0;
        int cursor = 0;
        while (cursor >= 0){
            cursor = inString.indexOf(delims, cursor+delims.length());
            count++;
        }
        String[] out = new String[count];
        int oldCursor = 0;
        int newCursor = 0;
        int arrayCursor = 0;
        // The second pass copies each piece that lies between separators; the final assignment
        // stores the text after the last ';', so "a;b;c" yields "a", "b" and "c".
        while ((newCursor = inString.indexOf(delims, oldCursor)) != -1) {
            out[arrayCursor] = inString.substring(oldCursor, newCursor);
            oldCursor = newCursor+1;
            arrayCursor++;
        }
        if(newCursor == -1) out[arrayCursor] = inString.substring(oldCursor);
       return out;
    }

    private void pushErrorScreen(){
        canvas.addScreen(new MessageScreen("ErrorAppState", canvas));
    }

    public abstract void init();


    public void startApp() {
        canvas.start();
    }

    public void pauseApp() {
    }

    /**
     * Settings are saved before the canvas stops and the MIDlet announces its exit.
     */
    public final void destroyApp(boolean unconditional) {
        SettingsStore.save();
        canvas.stop();
        notifyDestroyed();
    }
    
    /**
     * Builds a lower-case hex string from Integer.toHexString of each byte, masked to 0..255, and
     * puts a zero in front of one-digit results, so byte 10 becomes "0a" and -128 becomes "80".
     */
    public String toHexString(byte b[]) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String t1;
            if (((t1 = Integer.toHexString(b[i] & 0xff)).length() == 1)) {
                hexString.append("0" + t1);
            } else {
                hexString.append(t1);
            }

        }
        return hexString.toString();
    }
    
    public void openUrl(String uri, String levelId){
        try {
            // The parameter is appended straight after uri with no separator, so callers pass a
            // uri that already ends in '?' or '&'. platformRequest returns true when the MIDlet
            // must exit before the request can be served, hence notifyDestroyed.
            boolean exit = platformRequest(uri + "skiJump="+levelId);
            if (exit) {
                notifyDestroyed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Blad w open url " + uri);
        }
    }

        public boolean post(byte[] data) {
        HttpConnection hcp = null;
        DataOutputStream dos = null;
        try {
            
            // The bytes go out as the raw body of a POST to sendUrl; a failure is printed and
            // returns false.
            hcp = (HttpConnection) Connector.open(sendUrl, Connector.READ_WRITE, true);
            hcp.setRequestMethod(HttpConnection.POST);
            dos = hcp.openDataOutputStream();
            dos.write(data, 0, data.length);
            dos.close();
            // The request goes out once its response is asked for.
            hcp.getResponseCode();
             System.out.println("wyslano: " + data);
            return true;
        } catch (Exception e) {
            System.out.println("problem w send data: " + e);
            return false;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (hcp != null) {
                    hcp.close();
                }
            } catch (IOException e) {
            }
        }
    }
        public static final void vibrate(int i){
            // Vibration follows the sound-effects flag, so turning effects off also silences
            // vibration.
            if(Config.sfxEnabled){
                midlet.display.vibrate(i);
            }
        }
}
