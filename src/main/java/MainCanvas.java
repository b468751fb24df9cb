/*
 * Runs a fixed-rate game loop on its own thread and routes device input into the active scene. Key
 * and pointer callbacks OR bit flags into pending masks under the canvas lock. Each frame, the
 * loop paints, copies those masks into the static pressed, released and held masks, then updates
 * timers, performs any scene switch requested through pendingScene and ticks the scene. Hiding the
 * canvas suspends the loop until the key flagged 64 or the bottom-right touch area resumes it, and
 * paint shows a resume prompt meanwhile. At startup it parses a text resource of "@key=value"
 * lines for the game name, SMS billing values, logos, URL and about text.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas implements Runnable {
    /**
     * Scene switch request read by update(): -1 means none, 0 selects the game controller and 1
     * the menu.
     */
    public static byte pendingScene = -1;
    public static int pendingKey = -1;
    public static byte pendingAction = -1;
    public static boolean isPaused = false;
    public static int gameSpeed = 1;
    static boolean ready = true;
    /**
     * Target frame length in milliseconds. run() copies it once when the loop starts, so later
     * changes do not affect a running loop.
     */
    static int frameDelay = 40;
    static String gameName = "";
    static String url = "";
    static String[] logos = null;
    static boolean hasUrl;
    static boolean hasExitLinks = true;
    public static Font font;
    /**
     * Per-frame input masks rebuilt by flushInput(): pressed holds flags pressed since the
     * previous frame, released holds those let go, and held holds those currently down.
     */
    public static int pressedKeys = 0;
    public static int releasedKeys = 0;
    public static int heldKeys = 0;
    private byte mode = 0;
    static int fontHeight;
    static int cjkCharWidth;
    public String aboutText = "";
    GameMidlet midlet = null;
    int screenHeight = 320;
    int screenWidth = 240;
    private Thread gameThread;
    private boolean running = true;
    public String[] timeTexts = { "空", "空", "空" };
    /**
     * Written by the key, pointer and visibility callbacks and read by the loop thread, hence
     * volatile. While it is true, the loop skips frames and paint draws the resume prompt.
     */
    volatile boolean suspended = false;
    /**
     * Frames left during which hideNotify() will not suspend again; every resume sets it to 5 and
     * update() counts it down.
     */
    int cooldown = 0;
    GameListener currentScene;
    boolean active = true;
    int frameCount = 0;
    /**
     * Flags gathered by the input callbacks since the last frame, guarded by the canvas lock and
     * drained by flushInput().
     */
    private int pendingKeys = 0;
    private int pendingReleased = 0;
    boolean inputLocked = false;
    boolean soundWasOn = false;

    /**
     * The thread starts last because update() calls currentScene.onTick() with no null check, so
     * the first scene must already be set.
     */
    public MainCanvas(GameMidlet midlet) {
        loadConfig();
        new GameSaver(null, this);
        this.screenHeight = this.getHeight();
        this.screenWidth = this.getWidth();
        this.midlet = midlet;
        // Uses the small plain system font; fontHeight and cjkCharWidth cache its metrics for
        // layout.
        font = Font.getFont(0, 0, 8);
        fontHeight = font.getHeight();
        cjkCharWidth = font.stringWidth("一");
        this.setFullScreenMode(true);
        this.gameThread = new Thread(this);
        GameController.musicPlayer = MusicPlayer.getInstance(this);
        GameController.gameCanvas = this;
        new GameSaver(null, this).loadGlobal();
        GameController.loadGameImages();
        this.currentScene = MusicPromptScreen.getInstance(this);
        this.currentScene.onEnter();
        this.gameThread.start();
    }

    /**
     * Runs once per frame under the same lock as the key callbacks, so no flag is lost between
     * reading and clearing. Presses are ORed into heldKeys before releases are removed, so a key
     * pressed and released within one frame shows in pressedKeys but not in heldKeys. For example,
     * held 1 plus press 4 and release 1 gives held 4.
     */
    private synchronized void flushInput() {
        pressedKeys = pendingKeys;
        releasedKeys = pendingReleased;
        heldKeys |= pendingKeys;
        heldKeys &= ~pendingReleased;
        pendingKeys = 0;
        pendingReleased = 0;
    }

    public void stop() {
        this.running = false;
    }

    // Formats the given number of minutes as hh:mm into the given slot.
    public void setTimeText(int index, long totalMinutes) {
        int hours = (int) (totalMinutes / 60L);
        int minutes = (int) (totalMinutes % 60L);
        StringBuffer buffer = new StringBuffer();
        // Hours and minutes are zero-padded to two digits: 125 minutes gives 2 and 5, producing
        // "02:05". Hours of 100 or more print all their digits.
        if (hours >= 10) {
            buffer.append(hours);
        } else {
            buffer.append(0);
            buffer.append(hours);
        }

        buffer.append(":");
        if (minutes >= 10) {
            buffer.append(minutes);
        } else {
            buffer.append(0);
            buffer.append(minutes);
        }

        this.timeTexts[index] = null;
        this.timeTexts[index] = buffer.toString();
    }

    void update() {
        if (this.cooldown > 0) {
            --this.cooldown;
        }

        // frameCount cycles through 0 to 1000 and wraps back to 0 on the next increment.
        ++this.frameCount;
        if (this.frameCount > 1000) {
            this.frameCount = 0;
        }

        // The outgoing scene gets onExit and the incoming one gets onEnter, in this order.
        if (pendingScene != -1) {
            if (this.currentScene != null) {
                this.currentScene.onExit();
                this.currentScene = null;
            }

            switch (pendingScene) {
                case 0:
                    this.currentScene = GameController.getInstance(this);
                    break;
                case 1:
                    this.currentScene = MenuScreen.getInstance(this);
            }

            this.currentScene.onEnter();
            // Cleared only after onEnter, so each request switches scenes once.
            pendingScene = -1;
        }

        // Runs every frame, including the frame that switched scenes.
        this.currentScene.onTick();
    }

    /**
     * Exceptions from notifyDestroyed are swallowed.
     */
    public void exitApp() {
        try {
            this.midlet.notifyDestroyed();
        } catch (Exception e) {
            ;
        }
    }

    void loadExitUrls() {
        String text = this.readText("/exiturl.txt");
        int pos = text.indexOf("=", text.indexOf("@count=", 0));
        int end = text.indexOf("\r\n", pos);
        int count = Integer.parseInt(text.substring(pos + 1, end));
        // hasExitLinks is true only for a positive count; a count of 0 leaves three empty arrays.
        hasExitLinks = false;
        if (count > 0) {
            hasExitLinks = true;
        }

        MenuScreen.imagePaths = new String[count];
        MenuScreen.pageNames = new String[count];
        MenuScreen.introTexts = new String[count];

        for (int i = 0; i < count; ++i) {
            int imgPos = text.indexOf("=", text.indexOf("@img=", pos));
            end = text.indexOf("\r\n", imgPos);
            MenuScreen.imagePaths[i] = text.substring(imgPos + 1, end);
            int urlPos = text.indexOf("=", text.indexOf("@url=", imgPos));
            end = text.indexOf("\r\n", urlPos);
            MenuScreen.pageNames[i] = text.substring(urlPos + 1, end);
            pos = text.indexOf("=", text.indexOf("@intro=", urlPos));
            end = text.indexOf("\r\n", pos);
            MenuScreen.introTexts[i] = text.substring(pos + 1, end);
        }

    }

    public synchronized void pressKey(int flag) {
        pendingKeys |= flag;
    }

    @Override
    public void hideNotify() {
        // The cooldown guard ignores a hide that arrives within five frames of resuming.
        // soundWasOn records whether music must be restarted on resume.
        if (!this.suspended && this.cooldown == 0) {
            this.suspended = true;
            this.soundWasOn = false;
            if (GameController.musicOn) {
                this.soundWasOn = true;
                GameController.musicPlayer.play((byte) -1, 0);
            }
        }

        // The scene is notified on every hide, even when the canvas was already suspended.
        this.currentScene.onPause();
    }

    // Maps a key code to an input flag; 32 is the left soft key, 64 the right one.
    public int mapKey(int keyCode) {
        int flag;
        // Standard game actions map to flags: up 1, down 2, left 4, right 8, fire 16.
        switch (this.getGameAction(keyCode)) {
            case 1:
                flag = 1;
                break;
            case 2:
                flag = 4;
                break;
            case 5:
                flag = 8;
                break;
            case 6:
                flag = 2;
                break;
            case 8:
                flag = 16;
                break;
            default:
                flag = -999;
        }

        // Codes with no game action are checked as soft keys: 21, -21 and -6 give 32, and 22, -22
        // and -7 give 64.
        if (flag == -999) {
            if (keyCode != 21 && keyCode != -21 && keyCode != -6) {
                if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
                    flag = 64;
                }
            } else {
                flag = 32;
            }
        }

        // Anything still unmapped is delegated to GfxUtil.flagForKey, and its result is returned
        // as is.
        if (flag == -999) {
            flag = GfxUtil.flagForKey(keyCode);
        }

        return flag;
    }

    @Override
    protected synchronized void keyPressed(int keyCode) {
        if (!this.inputLocked) {
            // While suspended, every key except the one mapped to 64 is dropped. That key resumes
            // the loop, starts the cooldown and, if music was on when hiding, issues a play call
            // with code -99.
            if (this.suspended) {
                if (this.mapKey(keyCode) == 64) {
                    this.suspended = false;
                    this.cooldown = 5;
                    if (this.soundWasOn) {
                        GameController.musicPlayer.play((byte) -99, -1);
                    }
                }
            } else {
                pendingKeys |= this.mapKey(keyCode);
            }
        }
    }

    @Override
    protected synchronized void keyReleased(int keyCode) {
        if (!this.inputLocked) {
            // Releases are recorded even while suspended, unlike presses.
            pendingReleased |= this.mapKey(keyCode);
        }
    }

    /**
     * Reads a whole resource in 1 KB chunks and decodes it as UTF-8. A missing resource or any
     * exception yields an empty string, which the config parsers then search.
     */
    public String readText(String path) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        byte[] chunk = new byte[1024];
        String text = "";

        try {
            InputStream in = MIDPHelper.getResourceAsStream(this.getClass(), path);
            if (in != null) {
                while (true) {
                    int read;
                    // A read of zero or fewer bytes ends the loop and decodes everything buffered
                    // so far.
                    if ((read = in.read(chunk)) <= 0) {
                        text = new String(buffer.toByteArray(), "UTF-8");
                        in.close();
                        break;
                    }

                    out.write(chunk, 0, read);
                }
            }

            out.close();
            buffer.close();
        } catch (Exception e) {
            System.out.println("getTextByUTF Error:" + String.valueOf(String.valueOf(e.toString())));
        }

        return text;
    }

    public void start() {
        this.running = true;
    }

    /**
     * Same as pressKey(): both OR a flag into the pending mask under the canvas lock.
     */
    public synchronized void queueKey(int flag) {
        pendingKeys |= flag;
    }

    /**
     * Drops held flags and anything queued for the next frame. The pressed and released masks from
     * the last flush stay until the next flush.
     */
    public void clearInput() {
        heldKeys = 0;
        pendingKeys = 0;
        pendingReleased = 0;
    }

    @Override
    protected void paint(Graphics g) {
        g.setFont(font);

        // The suspended screen is filled black, with a centred white prompt and a label anchored
        // at the bottom-right corner (anchor 40 is BOTTOM | RIGHT).
        if (this.suspended) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16777215);
            g.drawString("按右软件键返回", (this.screenWidth - font.stringWidth("按右软件键返回")) / 2,
                    (this.screenHeight - fontHeight) / 2, 0);
            g.drawString("返回", this.screenWidth, this.screenHeight, 40);
        } else {
            if (this.currentScene != null) {
                this.currentScene.renderFrame(g);
            }

        }
    }

    @Override
    protected void pointerPressed(int x, int y) {
        if (!this.inputLocked) {
            // A 26-pixel square at each bottom corner acts as a soft key, with strict bounds: on a
            // 240x320 screen the left one covers x 1 to 25 and y 295 to 319.
            if (x > 0 && x < 26 && y < this.getHeight() && y > this.getHeight() - 26) {
                this.pressKey(32);
            } else if (x > this.getWidth() - 26 && x < this.getWidth() && y < this.getHeight() && y > this.getHeight() - 26) {
                // The right corner resumes from suspension the same way the key mapped to 64 does.
                if (this.suspended) {
                    this.suspended = false;
                    this.cooldown = 5;
                    if (this.soundWasOn) {
                        GameController.musicPlayer.play((byte) -99, -1);
                    }
                } else {
                    this.pressKey(64);
                }
            } else {
                // Touches outside both corners go straight to the scene, bypassing the key masks,
                // even while suspended.
                this.currentScene.onPointerPressed(x, y);
            }

        }
    }

    @Override
    protected void pointerReleased(int x, int y) {
        if (!this.inputLocked) {
            // Any pointer release wipes held and pending flags, including ones queued by the touch
            // corners.
            this.clearInput();
        }
    }

    @Override
    public void run() {
        // Frame pacing: with a 40 ms delay and a frame taking 15 ms, the loop sleeps 25 ms. Frames
        // longer than the delay run back to back.
        int delay = frameDelay;

        while (this.running) {
            if (!this.suspended) {
                long startTime = System.currentTimeMillis();
                // Each frame paints and waits for the paint, then latches input, then updates, so
                // each drawn frame shows the state left by the previous update.
                this.repaint();
                this.serviceRepaints();
                this.flushInput();
                this.update();
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < delay) {
                    try {
                        Thread.sleep(delay - elapsed);
                    } catch (InterruptedException e) {
                        ;
                    }
                }

            }
        }

        // Leaving the loop after stop() destroys the MIDlet.
        this.exitApp();
    }

    @Override
    public void showNotify() {
    }

    void loadConfig() {
        String text = this.readText("tt");
        int pos = text.indexOf("=", text.indexOf("@gamename=", 0));
        int end = text.indexOf("\r\n", pos);
        gameName = text.substring(pos + 1, end);
        // @s is searched after the game name line; the later keys are searched from the start of
        // the text.
        pos = text.indexOf("=", text.indexOf("@s=", end));
        String value = text.substring(pos + 1, text.indexOf("\r\n", pos));
        Vector parts = new Vector();
        int start = 0;

        int sep;
        while ((sep = value.indexOf("&&", start)) != -1) {
            parts.addElement(value.substring(start, sep));
            start = sep + 2;
        }

        parts.addElement(value.substring(start, value.length()));
        int size = parts.size();
        String[] recipients = new String[size];

        for (int i = 0; i < size; ++i) {
            recipients[i] = (String) parts.elementAt(i);
        }

        parts.removeAllElements();
        pos = text.indexOf("=", text.indexOf("@c=", 0));
        value = text.substring(pos + 1, text.indexOf("\r\n", pos));
        parts = new Vector();
        start = 0;

        while ((sep = value.indexOf("&&", start)) != -1) {
            parts.addElement(value.substring(start, sep));
            start = sep + 2;
        }

        parts.addElement(value.substring(start, value.length()));
        size = parts.size();
        String[] smsTexts = new String[size];

        for (int i = 0; i < size; ++i) {
            smsTexts[i] = (String) parts.elementAt(i);
        }

        parts.removeAllElements();
        pos = text.indexOf("=", text.indexOf("@pp=", 0));
        value = text.substring(pos + 1, text.indexOf("\r\n", pos));
        parts = new Vector();
        start = 0;

        while ((sep = value.indexOf("&&", start)) != -1) {
            parts.addElement(value.substring(start, sep));
            start = sep + 2;
        }

        parts.addElement(value.substring(start, value.length()));
        size = parts.size();
        // The footer and fee arrays are sized by the @c entry count, so @pp and @onePrice must not
        // list more entries than @c.
        String[] smsFooters = new String[smsTexts.length];

        for (int i = 0; i < size; ++i) {
            smsFooters[i] = (String) parts.elementAt(i);
        }

        parts.removeAllElements();
        pos = text.indexOf("=", text.indexOf("@onePrice=", 0));
        value = text.substring(pos + 1, text.indexOf("\r\n", pos));
        parts = new Vector();
        start = 0;

        while ((sep = value.indexOf("&&", start)) != -1) {
            parts.addElement(value.substring(start, sep));
            start = sep + 2;
        }

        parts.addElement(value.substring(start, value.length()));
        size = parts.size();
        int[] unitFees = new int[smsTexts.length];

        for (int i = 0; i < size; ++i) {
            unitFees[i] = Integer.parseInt((String) parts.elementAt(i));
        }

        parts.removeAllElements();

        pos = text.indexOf("=", text.indexOf("@noID=", 0));
        value = text.substring(pos + 1, text.indexOf("\r\n", pos));
        // An empty @noID value skips this block. Otherwise each "&&" entry is a comma-separated
        // list of integers, and the entry "none" leaves its row null.
        if (value != null && !value.equals("")) {
            parts = new Vector();
            start = 0;

            while ((sep = value.indexOf("&&", start)) != -1) {
                parts.addElement(value.substring(start, sep));
                start = sep + 2;
            }

            parts.addElement(value.substring(start, value.length()));
            size = parts.size();
            int[][] noIds = new int[smsTexts.length][];

            for (int i = 0; i < size; ++i) {
                String entry = (String) parts.elementAt(i);
                if (!entry.equals("none")) {
                    Vector ids = new Vector();
                    int idStart = 0;

                    int comma;
                    while ((comma = entry.indexOf(",", idStart)) != -1) {
                        ids.addElement(entry.substring(idStart, comma));
                        idStart = comma + 1;
                    }

                    ids.addElement(entry.substring(idStart, entry.length()));
                    int idCount = ids.size();
                    noIds[i] = new int[idCount];

                    for (int j = 0; j < idCount; ++j) {
                        String id = (String) ids.elementAt(j);
                        noIds[i][j] = Integer.parseInt(id);
                    }

                    ids.removeAllElements();
                }
            }

            parts.removeAllElements();
        }

        // Only the first entry of each list is handed to SmsBilling.
        SmsBilling.recipient = recipients[0];
        SmsBilling.smsText = smsTexts[0];
        SmsBilling.smsFooter = smsFooters[0];
        SmsBilling.unitFee = unitFees[0];
        pos = text.indexOf("=", text.indexOf("@logo=", 0));
        String logoList = text.substring(pos + 1, text.indexOf("\r\n", pos));
        hasUrl = true;
        int urlPos = text.indexOf("=", text.indexOf("@url=", 0));
        url = text.substring(urlPos + 1, text.indexOf("\r\n", urlPos));
        // hasUrl becomes false when the @url value is empty.
        if (url == null || url.equals("")) {
            hasUrl = false;
        }

        parts = new Vector();
        // An empty @logo value yields a zero-length logos array.
        if (logoList != null && !logoList.equals("")) {
            start = 0;

            while ((sep = logoList.indexOf("&&", start)) != -1) {
                String logo = logoList.substring(start, sep);
                start = sep + 2;
                parts.addElement(logo);
            }

            parts.addElement(logoList.substring(start, logoList.length()));
        }

        logos = new String[parts.size()];
        parts.copyInto(logos);
        parts.removeAllElements();

        // Everything after the "@about" key up to the end of the file is the about text.
        this.aboutText = text.substring(text.indexOf("=", text.indexOf("@about", urlPos)) + 1, text.length());
        // Exit links are read last, from their own resource, after all fields above are set.
        this.loadExitUrls();
    }
}
