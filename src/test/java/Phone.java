/*
 * Builds the real GameMidlet inside the test JVM and then runs it frame by frame instead of
 * through its own thread. The constructor resets the static singletons and input fields that would
 * carry over between tests, points the record stores at a folder and starts the midlet. It then
 * stops the canvas thread and waits until the midlet reports destroyed before it clears that flag.
 * frames repeats the thread's loop body of paint, flushInput by reflection and update, and press,
 * hold, toMenu and newGame are all built on it.
 */
import java.lang.reflect.Method;

/**
 * Test helper: the phone for tests. Starts GameMidlet with its frame thread stopped, then runs
 * frames by hand as that thread does (paint, publish input, update).
 */
class Phone {
    /**
     * The key codes that keyPressed and keyReleased receive in these tests.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    final GameMidlet midlet;
    final MainCanvas canvas;
    private final Method flush;
    /** The tests' save folder, under the build's rms.dir (target/rms); each new Phone() empties it. */
    static final java.io.File RMS = new java.io.File(System.getProperty("rms.dir", "target/rms"), "phone");

    Phone() throws Exception {
        // Empties the folder first, so each plain new Phone() starts with no saves.
        this(clear(RMS));
    }

    static String clear(java.io.File dir) {
        java.io.File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist, so a first run deletes nothing and
        // still returns the path.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return dir.getPath();
    }

    /** A phone whose record stores live in rmsDir. */
    Phone(String rmsDir) throws Exception {
        // Set before GameMidlet is built, so its record stores open in rmsDir.
        System.setProperty("rms.dir", rmsDir);
        // a fresh program: the singletons and the input state that a restart clears
        MusicPromptScreen.instance = null;
        MenuScreen.instance = null;
        GameController.instance = null;
        MusicPlayer.instance = null;
        MusicPlayer.currentTrack = -99;
        MusicPlayer.volume = 10;
        GameController.musicOn = false;
        MainCanvas.pendingScene = -1;
        MainCanvas.pendingKey = -1;
        MainCanvas.heldKeys = 0;
        SmsBilling.pendingFeature = -1;
        SmsBilling.promptPending = false;
        com.a.a.bu.c.paid = false;
        midlet = new GameMidlet();
        canvas = GameMidlet.canvas;
        canvas.stop();
        // Blocks until the midlet reports destroyed after canvas.stop, so tests never race the
        // stopped frame thread; the flag is then cleared.
        synchronized (midlet) {
            while (!midlet.destroyed) {
                midlet.wait();
            }
        }
        midlet.destroyed = false;
        // flushInput is private, so it is called by reflection to publish the keys gathered since
        // the last frame.
        flush = MainCanvas.class.getDeclaredMethod("flushInput");
        flush.setAccessible(true);
    }

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Paint, input and update run in that order each frame, so an update sees the keys
            // pressed before this frame.
            canvas.serviceRepaints();
            flush.invoke(canvas);
            canvas.update();
        }
    }

    /** Presses and releases a key, one frame each. */
    void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        frames(1);
        // The release comes one frame after the press, so update sees the key held for exactly one
        // frame.
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /** A private field of the game's own classes, read as the screen shows it. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Holds a key down for some frames, then releases it for one. */
    void hold(int keyCode, int n) throws Exception {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /** A new game, entered as the intro's back key does. */
    GameController newGame() throws Exception {
        // pendingScene 0 asks the canvas for the game scene; three frames let it switch and load
        // the first map.
        MainCanvas.pendingScene = 0;
        frames(3);
        return (GameController) canvas.currentScene;
    }

    /** From the start to the main menu: the logo, the music prompt answered no, the opening skipped. */
    void toMenu() throws Exception {
        // 120 frames pass the logo and reach the prompt; RIGHT_SOFT declines music, and FIRE skips
        // the opening.
        frames(120);
        press(RIGHT_SOFT);
        frames(2);
        press(FIRE);
        frames(2);
    }
}
