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
    public static Vector cachedList;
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
    static final int START_X = 160;
    static final int START_Y = 200;
    int loadProgress = 0;
    int noticeTicks = 0;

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

    /** Loads the pointer, arrow, digit, banner and frame-corner images that every screen uses. */
    public static void loadGameImages() {
        fingerImage = GfxUtil.loadImage(fingerImage, "/ui/finger.png");
        arrowImage = GfxUtil.loadImage(arrowImage, "/ui/arrow.png");
        smallNumImage = GfxUtil.loadImage(smallNumImage, "/ui/smallnum.png");
        bannerImage = GfxUtil.loadImage(bannerImage, "/ui/banner.png");
        jiaoImage1 = GfxUtil.loadImage(jiaoImage1, "/ui/jiao1.png");
        jiaoImage2 = GfxUtil.loadImage(jiaoImage2, "/ui/jiao2.png");
        jiaoImage3 = GfxUtil.loadImage(jiaoImage3, "/ui/jiao3.png");
        cachedList = new Vector();
    }

    /**
     * The soft-key labels in the bottom corners that MainCanvas takes as soft keys: mode 0 confirm
     * and back, mode 1 back only.
     */
    public static void drawPageMarkers(Painter g, int mode) {
        int y = gameCanvas.screenHeight - MainCanvas.fontHeight - 2;
        if (mode == 0) {
            GfxUtil.drawOutlinedText(g, "确定", 2, y, 16777215, 0);
        }
        GfxUtil.drawOutlinedText(g, "返回", gameCanvas.screenWidth - MainCanvas.font.stringWidth("返回") - 2, y, 16777215, 0);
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

    /** The lower map layers of the visible cells, then every visible sprite in y order. */
    public void drawMap(Painter g) {
        int cols = gameCanvas.screenWidth / TileMap.tileWidth + 2;
        int rows = gameCanvas.screenHeight / TileMap.tileHeight + 2;
        for (int c = viewPixelX / TileMap.tileWidth, i = 0; i < cols; c++, i++) {
            for (int r = viewPixelY / TileMap.tileHeight, j = 0; j < rows; r++, j++) {
                map.drawCell(g, c * TileMap.tileWidth - viewPixelX, r * TileMap.tileHeight - viewPixelY, c, r);
            }
        }
        for (int i = 0; i < drops.size(); i++) {
            Coordinate c = (Coordinate) drops.elementAt(i);
            if (c.kind == 1) {
                g.setColor(16766720);
                g.fillRect(c.x + 4 - viewPixelX, c.y + 4 - viewPixelY, 8, 8);
            } else if (c.kind == 2) {
                g.setColor(9127187);
                g.fillRect(c.x - viewPixelX, c.y - viewPixelY, 16, 16);
            } else {
                ItemTable.drawItemIcon(new LevelSlot(c.itemId, c.amount), g, c.x - viewPixelX, c.y - viewPixelY, false);
            }
        }
        Vector sprites = mergeVectors(enemies, monsters);
        sprites.addElement(player);
        if (player.weaponEffect != null) {
            sprites.addElement(player.weaponEffect);
        }
        Vector actors = mergeVectors(activeSummons, summons);
        for (int i = 0; i < actors.size(); i++) {
            sprites.addElement(actors.elementAt(i));
        }
        // insertion sort by y, so lower sprites are drawn over higher ones
        for (int i = 1; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            int j = i;
            while (j > 0 && ((Sprite) sprites.elementAt(j - 1)).y > s.y) {
                sprites.setElementAt(sprites.elementAt(j - 1), j);
                j--;
            }
            sprites.setElementAt(s, j);
        }
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (s.visible && !(s instanceof Monster && ((Monster) s).rangeX == 0)) {
                Animation.drawSequence(spriteBank.getSprite(s.kind, s.levelId), g, s.x - viewPixelX, s.y - viewPixelY, s.step, s.frame, false);
            }
        }
    }

    /** The top map layer of the visible cells. */
    public void drawTiles(Painter g) {
        int cols = gameCanvas.screenWidth / TileMap.tileWidth + 2;
        int rows = gameCanvas.screenHeight / TileMap.tileHeight + 2;
        for (int c = viewPixelX / TileMap.tileWidth, i = 0; i < cols; c++, i++) {
            for (int r = viewPixelY / TileMap.tileHeight, j = 0; j < rows; r++, j++) {
                map.drawTopLayer(g, c * TileMap.tileWidth - viewPixelX, r * TileMap.tileHeight - viewPixelY, c, r);
            }
        }
    }

    public void addDrop(Coordinate c) {
    }

    /** Advances the loading bar and shows it at once, since maps load on the frame thread. */
    public void addLoadProgress(int amount, boolean flag) {
        loadProgress += amount;
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }

    /**
     * Loads map mapId with the hero at (x, y) facing dir: its tiles from /maps/<id>.map, then its
     * script, which fills the monsters, NPCs, drops, triggers and event blocks.
     */
    void loadMap(int mapId, int x, int y, int dir) {
        sceneState = 13;
        loadProgress = 0;
        currentMapId = mapId;
        monsters.removeAllElements();
        enemies.removeAllElements();
        drops.removeAllElements();
        triggers.removeAllElements();
        questTable.removeAllElements();
        activeSummons.removeAllElements();
        summons.removeAllElements();
        if (map != null) {
            map.releaseTiles();
        }
        map = new TileMap("/maps/" + mapId + ".map");
        addLoadProgress(10, false);
        new MapScriptLoader(this).loadMapScript(mapId);
        player.setPosition(x, y);
        player.setState(dir, 0, -1);
        followCamera();
        noticeTicks = pendingNotice != null ? 50 : 0;
        sceneState = 0;
    }

    /** Keeps the hero in the middle of the screen, within the map. */
    void followCamera() {
        viewPixelX = Math.max(0, Math.min(player.x - gameCanvas.screenWidth / 2, map.pixelWidth - gameCanvas.screenWidth));
        viewPixelY = Math.max(0, Math.min(player.y - gameCanvas.screenHeight / 2, map.pixelHeight - gameCanvas.screenHeight));
    }

    /** Leaves the game: releases images and sprites and drops the game's state. */
    public void onShow() {
        spriteBank.releaseSprites();
        if (map != null) {
            map.releaseTiles();
        }
        ItemTable.clearImageCache();
        instance = null;
    }

    public void renderFrame(Painter g) {
        g.setFont(MainCanvas.font);
        if (sceneState == 13) {
            g.setColor(0);
            g.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
            g.setColor(16777215);
            g.drawString("载入中...", (gameCanvas.screenWidth - MainCanvas.font.stringWidth("载入中...")) / 2, gameCanvas.screenHeight / 2 - lineHeight - 4, 0);
            g.drawRect(20, gameCanvas.screenHeight / 2, gameCanvas.screenWidth - 40, 8);
            g.fillRect(20, gameCanvas.screenHeight / 2, Math.min(100, loadProgress) * (gameCanvas.screenWidth - 40) / 100, 8);
            return;
        }
        drawMap(g);
        drawTiles(g);
        drawHud(g);
    }

    /** HP, MP and experience bars, gold, the map's name on entry. */
    void drawHud(Painter g) {
        int[][] bars = { { player.rangeX, player.sightRange, 16711680 }, { player.rangeY, player.attackRange, 255 }, { player.turnSpeed, player.speedScale, 16776960 } };
        for (int i = 0; i < 3; i++) {
            g.setColor(0);
            g.fillRect(2, 2 + i * 6, 62, 5);
            g.setColor(bars[i][2]);
            g.fillRect(3, 3 + i * 6, bars[i][1] > 0 ? Math.max(0, bars[i][0]) * 60 / bars[i][1] : 0, 3);
        }
        GfxUtil.drawOutlinedText(g, "Lv" + player.level + " 金" + gold, 68, 2, 16777215, 0);
        if (noticeTicks > 0) {
            GfxUtil.drawOutlinedText(g, pendingNotice, (gameCanvas.screenWidth - MainCanvas.font.stringWidth(pendingNotice)) / 2, gameCanvas.screenHeight / 3, 16776960, 0);
        }
    }

    /**
     * Enters the game: loads the tables once, builds the hero and the lists, then starts a new
     * game (pendingKey -1) or loads the save slot pendingKey, and loads its map.
     */
    public void onHide() {
        lineHeight = MainCanvas.fontHeight;
        baseFontSize = MainCanvas.cjkCharWidth;
        if (ItemTable.itemTypes == null) {
            ConfigLoader.loadProperties();
            ConfigLoader.loadAi();
            ItemTable.loadItemTable();
            MagicTable.loadMagics();
            NpcLoader.loadNpcs();
            TileMap.loadMapData(gameCanvas);
        }
        TaskLoader.loadTasks();
        spriteBank = new SpriteCache(this);
        spriteBank.loadNameLists(gameCanvas);
        actorManager = new EntityManager(this);
        player = hero = new Hero(this, (byte) 0, 0, START_X, START_Y);
        // The stat scales and base stats are not saved: every hero starts from them.
        player.stat0Scale = 10;
        player.stat1Scale = 1;
        player.stat2Scale = 2;
        player.stat3Scale = 5;
        player.stat5Scale = 1;
        player.stat2ScaleAlt = 2;
        player.baseStat0 = player.baseStat1 = player.baseStat2 = player.baseStat3 = 5;
        player.baseStat6 = 5;
        player.level = 1;
        killCounts = new int[0][2];
        int x = START_X, y = START_Y, dir = 1;
        if (MainCanvas.pendingKey == -1) {
            currentMapId = 0;
            gold = 0;
            mapChangePending = true;
            player.resetAll();
            elapsedMillis = 0;
        } else {
            new GameSaver(this, gameCanvas).loadGame(MainCanvas.pendingKey);
            player.recalcStats();
            player.speedScale = player.xpForLevel(player.level);
            x = player.x;
            y = player.y;
            dir = player.getFacing();
            MainCanvas.pendingKey = -1;
        }
        startTimeMillis = System.currentTimeMillis();
        loadMap(currentMapId, x, y, dir);
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPause() {
    }

    public void onPointerDragged(int x, int y) {
    }

    /** One frame of the game. */
    public void onResume() {
        tickCounter++;
        if (sceneState == 0) {
            updatePlay();
        }
    }

    /** Arrows walk the hero where nothing blocks it; then NPCs, monsters and actors act. */
    void updatePlay() {
        int keys = MainCanvas.heldKeys;
        if (player.rangeX > 0 && player.step < 8) {
            int dir = (keys & 1) != 0 ? 0 : (keys & 2) != 0 ? 1 : (keys & 4) != 0 ? 2 : (keys & 8) != 0 ? 3 : -1;
            if (dir != -1) {
                if (player.step != 4 + dir) {
                    player.setState(dir, 1, -1);
                }
                player.moveSteps(4, true);
            } else if (player.isInGroup(1)) {
                player.setState(player.getFacing(), 0, -1);
            }
        }
        player.updateAnim();
        for (int i = 0; i < enemies.size(); i++) {
            ((Monster2) enemies.elementAt(i)).updateAi();
        }
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).updateAi2();
        }
        actorManager.updateAll();
        followCamera();
        if (noticeTicks > 0) {
            noticeTicks--;
        }
    }

    public void onUpdate() {
    }
}
