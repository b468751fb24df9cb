import java.util.Vector;

import com.game.engine.graphics.Bitmap;
import com.game.engine.graphics.Painter;

/**
 * The in-game scene. MainCanvas makes it current when pendingScene is 0: onHide enters the game,
 * onResume runs once per frame, renderFrame draws it and onShow leaves it.
 */
public class GameController implements GameListener {
    static GameController instance = null;
    public static MainCanvas gameCanvas = null;
    public static MusicPlayer eventHandler = null;
    /** Music is on (MusicPlayer sets it when a track plays and clears it when music stops). */
    public static boolean isPaused = false;
    /** {dataId, step, frame, duration, levelId} rows of frame durations read by Sprite. */
    public static Vector cachedList = new Vector();
    public static int tickCounter = 0;
    public static int frameCounter = 0;
    public static int gold = 0;
    public static int currentMapId = 0;
    /** 13 while a map loads. */
    public static int sceneState = 0;
    public static boolean showHitBoxes = false;
    public static Bitmap fingerImage;
    public static Bitmap arrowImage;
    public static Bitmap jiaoImage1;
    public static Bitmap jiaoImage2;
    public static Bitmap jiaoImage3;
    public static Bitmap smallNumImage;
    public static Bitmap bannerImage;

    public Hero player;
    /** The same object as player. */
    public Hero hero;
    public TileMap map;
    public EntityManager actorManager;
    public SpriteCache spriteBank;
    public Vector activeSummons = new Vector();
    public Vector summons = new Vector();
    public Vector monsters = new Vector();
    /** The map's NPCs. */
    public Vector enemies = new Vector();
    public Vector drops = new Vector();
    /** {mapId, box entry} of treasure boxes taken; the same Vector as clearedRecords. */
    public Vector removedDrops = new Vector();
    public Vector clearedRecords = removedDrops;
    /** {monsterType, itemId, amount, chance} rows of MONSTERITEM. */
    public Vector extraDrops = new Vector();
    public Vector tempStates = new Vector();
    public Vector questTable = new Vector();
    public Vector triggers = new Vector();
    /** {mapId, kind, id} of map objects removed by DELVECTOR. */
    public Vector recipes = new Vector();
    /** {mapId, beid} of event blocks removed by DELEVENT. */
    public Vector activeQuests = new Vector();
    /** {npcId, tm} task motions. */
    public Vector buffs = new Vector();
    /** {monsterId, count} rows. */
    public int[][] killCounts = new int[0][2];
    public boolean mapChangePending = false;
    public boolean autoSaveEnabled = false;
    public boolean timedTaskActive = false;
    public int timedTaskSeconds = 0;
    /** Play time in minutes. */
    public long elapsedMillis = 0;
    public long startTimeMillis = 0;
    public boolean lightShown = false;
    public String pendingNotice = null;
    public int cursorTarget = -1;
    public int viewPixelX = 0;
    public int viewPixelY = 0;
    public int lineHeight = 0;
    public int baseFontSize = 0;
    public String slideText = null;
    public String tipText = null;
    public Object bagBg = null;

    public static GameController getInstance(MainCanvas canvas) {
        if (instance == null) {
            instance = new GameController();
            gameCanvas = canvas;
        }
        return instance;
    }

    public Vector mergeVectors(Vector a, Vector b) {
        Vector all = new Vector();
        for (int i = 0; i < a.size(); i++) {
            all.addElement(a.elementAt(i));
        }
        for (int i = 0; i < b.size(); i++) {
            all.addElement(b.elementAt(i));
        }
        return all;
    }

    /** 0 when every layer's tile at the cell is passable; outside the map is blocked. */
    public int getTileBlock(int tileX, int tileY) {
        if (tileX < 0 || tileY < 0 || tileX >= map.cols || tileY >= map.rows) {
            return 1;
        }
        for (int l = 0; l < map.layers.length; l++) {
            int block = map.lookupMapTile(map.layers[l][tileX][tileY]);
            if (block != 0) {
                return block;
            }
        }
        return 0;
    }

    /** {left, top, right, bottom} of the sprite's body box in the world. */
    int[] bodyOf(Sprite s) {
        Animation a = spriteBank.getSprite(s.kind, s.levelId);
        if (a == null) {
            return new int[] { s.x, s.y, s.x, s.y };
        }
        Rect r = Animation.getFrameBox(a, s.step, s.frame);
        return new int[] { s.x + r.x, s.y + r.y, s.x + r.x + r.w, s.y + r.y + r.h };
    }

    static boolean overlaps(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /**
     * 0 when the sprite may move one 4-pixel step in dir (0 up, 1 down, 2 left, 3 right): the
     * moved body stays on passable tiles and runs into no body that it did not touch already.
     */
    public int tryMoveDirection(Monster2 s, int dir) {
        int[] now = bodyOf(s);
        int dx = dir == 2 ? -4 : dir == 3 ? 4 : 0;
        int dy = dir == 0 ? -4 : dir == 1 ? 4 : 0;
        int[] moved = { now[0] + dx, now[1] + dy, now[2] + dx, now[3] + dy };
        for (int tx = moved[0] / TileMap.tileWidth; tx <= (moved[2] - 1) / TileMap.tileWidth; tx++) {
            for (int ty = moved[1] / TileMap.tileHeight; ty <= (moved[3] - 1) / TileMap.tileHeight; ty++) {
                int block = moved[0] < 0 || moved[1] < 0 ? 1 : getTileBlock(tx, ty);
                if (block != 0) {
                    return block;
                }
            }
        }
        Vector bodies = mergeVectors(enemies, monsters);
        bodies.addElement(player);
        for (int i = 0; i < bodies.size(); i++) {
            Monster2 other = (Monster2) bodies.elementAt(i);
            if (other != s && other != null && other.rangeX > 0) {
                int[] box = bodyOf(other);
                if (overlaps(moved, box) && !overlaps(now, box)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    public int checkCollision(Monster m, int dir) {
        return tryMoveDirection(m, dir);
    }

    public static void loadGameImages() {
    }

    public static void drawPageMarkers(Painter g, int mode) {
    }

    public static LevelSlot combineItems(LevelSlot a, LevelSlot b) {
        return null;
    }

    public void showMessage(String text) {
    }

    public void showScroll(String text, boolean flag) {
    }

    public void showSlideText(String text, boolean flag) {
    }

    public void queueBubble(String text) {
    }

    public void popState() {
    }

    public void resetAll() {
    }

    public void drawMap(Painter g) {
    }

    public void drawTiles(Painter g) {
    }

    public void addDrop(Coordinate c) {
    }

    public void addLoadProgress(int amount, boolean flag) {
    }

    public void onShow() {
    }

    public void renderFrame(Painter g) {
    }

    public void onHide() {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPause() {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onResume() {
    }

    public void onUpdate() {
    }
}
