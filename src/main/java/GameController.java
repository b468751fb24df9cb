/*
 * Runs the in-game scene as a single GameListener: onEnter loads the shared tables, builds the
 * hero and loads a map, onTick advances one frame and renderFrame draws it. Each tick routes input
 * through the billing prompt and the message box first, then by sceneState to play (walking,
 * combat, pickups, triggers), to a sub-screen panel or to the event-block interpreter. Map scripts
 * fill the monster, NPC, drop, trigger and event-block Vectors, which the tick, the collision
 * tests and the renderer all share. Event blocks run through runScript and runEvent, which hold a
 * block on any waiting event and resume it on later ticks. openPanel and popState bracket every
 * sub-screen so control returns to whatever state opened it. loadMap sets sceneState to 13 before
 * its first forced repaint, so the loading bar is what gets drawn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game scene. MainCanvas makes it current when pendingScene is 0: onEnter enters the game,
 * onTick runs once per frame, renderFrame draws it and onExit leaves it.
 */
public class GameController implements GameListener {
    /**
     * The one live controller. onExit sets it back to null, so the next getInstance builds a fresh
     * game.
     */
    static GameController instance = null;
    /**
     * Set only when getInstance first creates the controller; later calls keep the first canvas.
     */
    public static MainCanvas gameCanvas = null;
    public static MusicPlayer musicPlayer = null;
    /** Music is on (MusicPlayer sets it when a track plays and clears it when music stops). */
    public static boolean musicOn = false;
    /** {dataId, step, frame, duration, levelId} rows of frame durations read by Sprite. */
    public static Vector frameDurations;
    /**
     * Grows by one on each onTick. The pointer wobble (tickCounter / 3 % 3 gives 0, 1 or 2
     * pixels), the screen-flash blink and the timed-task countdown all read it.
     */
    public static int tickCounter = 0;
    public static int frameCounter = 0;
    /**
     * Raised by gold drops, GETMONEY and billing feature 3. LOSTMONEY floors it at 0, so it never
     * goes negative through scripts.
     */
    public static int gold = 0;
    public static int currentMapId = 0;
    /** 13 while a map loads. */
    public static int sceneState = 0;
    public static boolean showHitBoxes = false;
    public static Image fingerImage;
    public static Image arrowImage;
    public static Image jiaoImage1;
    public static Image jiaoImage2;
    public static Image jiaoImage3;
    public static Image smallNumImage;
    public static Image bannerImage;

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
    public Vector npcs = new Vector();
    /**
     * Coordinates on the ground: kind 1 is gold with the amount in itemId, kind 2 is a treasure
     * box, and anything else is an item. pickUp tests each one as a 16 by 16 box at (x, y).
     */
    public Vector drops = new Vector();
    /** {mapId, box entry} of treasure boxes taken; the same Vector as clearedRecords. */
    public Vector removedDrops = new Vector();
    public Vector clearedRecords = removedDrops;
    /** {monsterType, itemId, amount, chance} rows of MONSTERITEM; the same Vector as tempStates. */
    public Vector tempStates = new Vector();
    public Vector extraDrops = tempStates;
    /**
     * Each block is a Vector: element 0 is the kind as a string ("0" NPC, "1" rect, "2"
     * condition), 1 is the id string, 2 is the beid string and 3 is the condition. Its events
     * start at index 4, where startBlock puts pc.
     */
    public Vector eventBlocks = new Vector();
    /**
     * Counters used as rect triggers: maxCount and rate bound x, total and minCount bound y,
     * abortCount is the facing required and areaCount is the id matched against rect blocks.
     */
    public Vector triggers = new Vector();
    /** {mapId, kind, id} of map objects removed by DELVECTOR. */
    public Vector recipes = new Vector();
    /** {mapId, beid} of event blocks removed by DELEVENT. */
    public Vector removedEvents = new Vector();
    /** {npcId, tm} task motions. */
    public Vector taskMotions = new Vector();
    /** {monsterId, count} rows. */
    public int[][] killCounts = new int[0][2];
    /**
     * Set to true only when a new game starts in onEnter.
     */
    public boolean mapChangePending = false;
    public boolean autoSaveEnabled = false;
    public boolean timedTaskActive = false;
    /**
     * Counted down once every 25 ticks in updateWorld while timedTaskActive holds, stopping at 0.
     * The HUD shows it beside the gold.
     */
    public int timedTaskSeconds = 0;
    /** Play time in minutes. */
    public long playMinutes = 0;
    public long startTimeMillis = 0;
    public boolean unlit = false;
    /**
     * When set at a map load, drawHud shows it for 50 ticks.
     */
    public String pendingNotice = null;
    /**
     * At value 2, renderFrame draws a white border on even ticks, so it blinks.
     */
    public int screenFlash = -1;
    /**
     * The world pixel that sits at the screen's top-left corner. followCamera, or a script's
     * camera pan, moves it; renderFrame offsets it only while drawing a quake.
     */
    public int viewPixelX = 0;
    public int viewPixelY = 0;
    public int lineHeight = 0;
    public int charWidth = 0;
    public String slideText = null;
    public String tipText = null;
    public Object bagBg = null;
    /**
     * Where a new game places the hero, and where the village revive on the defeat screen loads
     * map 0.
     */
    static final int START_X = 160;
    static final int START_Y = 200;
    /**
     * Summed by addLoadProgress. The bar clamps it to 100, so overshooting only fills the bar.
     */
    int loadProgress = 0;
    int noticeTicks = 0;
    /** sceneState values besides 13 (loading): play, a sub-screen, a running script, hero down. */
    static final int PLAY = 0, PACKAGE = 1, SHOP = 2, MALL = 3, PET_CRAFT = 4, EQUIP_CRAFT = 5, SCRIPT = 6, DEAD = 7;
    /**
     * The state that popState restores. Because openPanel saves it, a shop opened from a script
     * returns to SCRIPT, and the block goes on after the shop event.
     */
    int returnState = PLAY;
    PackageMenu packageMenu;
    ShopMenu shopMenu;
    ShopMenu2 shopMenu2;
    CraftPanel craftPanel;
    EquipCraftPanel equipCraftPanel;
    /**
     * While non-null, onTick handles only this box's keys and every other state is frozen.
     */
    String[] messageLines;
    int messageTop;
    /**
     * The billing prompt's wrapped lines. It outranks messageLines in onTick and is drawn with
     * both soft keys.
     */
    String[] billingLines;
    /**
     * The hint's x position. It drops one pixel per tick and wraps to the right edge once the
     * whole text has left on the left.
     */
    int slideX;
    Vector bubbles = new Vector();
    /**
     * Ticks the first bubble has shown. Past 30 it is dropped, so each notice lasts 31 ticks and
     * rises up to 15 pixels.
     */
    int bubbleTicks;
    /**
     * 1 asks billing feature 8 to revive where the hero fell; 0 revives at the village. Left or
     * right flips it.
     */
    int deadChoice = 1;
    /** The running event block, and the index of its next event. */
    Vector block;
    int pc;
    /**
     * Any of the counters, boxes and flags below that is set holds runScript before it runs
     * further events. A block ends only when all of them are clear.
     */
    int waitTicks;
    /**
     * KEYPRESSED's mask: the block waits until a pressed key has one of these bits.
     */
    int keyMask;
    boolean waitRelease;
    /**
     * NOKEYTIME's count. While above 0, updatePlay ignores both held and pressed keys.
     */
    int noKeyTicks;
    /**
     * The talk box's remaining lines. Three show at a time, and confirm drops the first three.
     */
    String[] speakLines;
    Image speakHead;
    String[] choices;
    /**
     * Parallel to choices: the beid of the block each option jumps to.
     */
    int[] choiceBeids;
    int choice;
    /**
     * NPCMOVE/SENDMAN rows {man id, x, y, facing on arrival}. The block waits until every listed
     * man stands on his spot.
     */
    int[][] moves;
    /**
     * {x, y, speed} of a script's camera pan. While it is non-null, updateWorld stops following
     * the hero, until the block ends.
     */
    int[] cameraTarget;
    /**
     * EFFECTSCREEN's closing bars. The value is set to 8 and counted down by runScript, and each
     * tick drawScript draws bars of (8 - effectTicks) * screenHeight / 16.
     */
    int effectTicks;
    int quakeTicks;
    /**
     * Height of the top and bottom movie bars. updateWorld moves it toward movieTarget by
     * movieSpeed each tick.
     */
    int movieHeight;
    int movieTarget;
    int movieSpeed;
    /**
     * The rect trigger the hero stood in last tick, or -1. A rect fires only on entering a new
     * area, not every tick spent inside one.
     */
    int lastTrigger = -1;
    /** PLAYANI animations: {int[] {id, laststop}, Sprite}. */
    Vector anims = new Vector();
    /** SENCELAYOUT with @isbg: the background drawn instead of the map's layers, and its image. */
    GameEvent layout;
    Image layoutImage;
    /** MANUI: the hero's bars and keys are shown. */
    boolean hudShown = true;
    /** COLOR: ticks left of the opening's flash, black and then white. */
    int flashTicks;

    /**
     * Lazily creates the singleton. The canvas argument counts only on that first call.
     */
    public static GameController getInstance(MainCanvas canvas) {
        if (instance == null) {
            instance = new GameController();
            gameCanvas = canvas;
        }
        return instance;
    }

    /**
     * Builds a new Vector, so callers can add the player, pet and animations to the result without
     * touching npcs or monsters.
     */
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
        // Cells outside the map count as block 1, so nothing walks off the edge.
        if (tileX < 0 || tileY < 0 || tileX >= map.cols || tileY >= map.rows) {
            return 1;
        }
        for (int l = 0; l < map.layers.length; l++) {
            // The first layer with a non-zero value decides the result, and later layers are not
            // consulted.
            int block = map.lookupMapTile(map.layers[l][tileX][tileY]);
            if (block != 0) {
                return block;
            }
        }
        return 0;
    }

    /** {left, top, right, bottom} of the sprite's body box in the world. */
    int[] bodyOf(Sprite s) {
        // Without an animation the box has zero size at (x, y), so nothing can overlap it.
        Animation a = spriteBank.getSprite(s.kind, s.levelId);
        if (a == null) {
            return new int[] { s.x, s.y, s.x, s.y };
        }
        Rect r = Animation.getFrameBox(a, s.step, s.frame);
        return new int[] { s.x + r.x, s.y + r.y, s.x + r.x + r.w, s.y + r.y + r.h };
    }

    static boolean overlaps(int[] a, int[] b) {
        // Strict comparisons make the right and bottom edges exclusive. {0,0,10,10} and
        // {10,0,20,10} only touch, since 10 < 10 fails, so they do not overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /**
     * 0 when the sprite may move one 4-pixel step in dir (0 up, 1 down, 2 left, 3 right): the
     * moved body stays on passable tiles and runs into no body that it did not touch already.
     */
    public int tryMoveDirection(Creature s, int dir) {
        int[] now = bodyOf(s);
        int dx = dir == 2 ? -4 : dir == 3 ? 4 : 0;
        int dy = dir == 0 ? -4 : dir == 1 ? 4 : 0;
        int[] moved = { now[0] + dx, now[1] + dy, now[2] + dx, now[3] + dy };
        // The exclusive right edge is why moved[2] - 1 is used. With 16-pixel tiles, a body from x
        // 30 to 46 checks columns 1 and 2, because (46 - 1) / 16 is 2.
        for (int tx = moved[0] / TileMap.tileWidth; tx <= (moved[2] - 1) / TileMap.tileWidth; tx++) {
            for (int ty = moved[1] / TileMap.tileHeight; ty <= (moved[3] - 1) / TileMap.tileHeight; ty++) {
                // A negative left or top edge is blocked at once, because integer division
                // truncates toward zero and would map -4 to column 0, which could be passable.
                int block = moved[0] < 0 || moved[1] < 0 ? 1 : getTileBlock(tx, ty);
                if (block != 0) {
                    return block;
                }
            }
        }
        Vector bodies = mergeVectors(npcs, monsters);
        bodies.addElement(player);
        for (int i = 0; i < bodies.size(); i++) {
            Creature other = (Creature) bodies.elementAt(i);
            // Dead bodies (hp 0 or less) and the mover itself never block.
            if (other != s && other != null && other.hp > 0) {
                int[] box = bodyOf(other);
                // A body already overlapping is ignored, so two sprites that start out overlapped
                // can still walk apart instead of sticking.
                if (overlaps(moved, box) && !overlaps(now, box)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Monsters use the same tile and body rules as everyone else.
     */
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
        // The frame-duration rows start empty on every call, and Sprite reads them later.
        frameDurations = new Vector();
    }

    /**
     * The soft-key labels in the bottom corners that MainCanvas takes as soft keys: mode 0 confirm
     * and back, mode 1 back only.
     */
    public static void drawPageMarkers(Graphics g, int mode) {
        // The labels sit one font height plus 2 pixels above the bottom edge, inside the screen.
        int y = gameCanvas.screenHeight - MainCanvas.fontHeight - 2;
        if (mode == 0) {
            GfxUtil.drawOutlinedText(g, "确定", 2, y, 16777215, 0);
        }
        GfxUtil.drawOutlinedText(g, "返回", gameCanvas.screenWidth - MainCanvas.font.stringWidth("返回") - 2, y, 16777215, 0);
    }

    /**
     * The forging rule: two stacks of one forging material (group 8) make the piece of gear the
     * material names, gear group in its @type (ItemInfo.level) and item in its @liml
     * (ItemInfo.kind); each unit past the second raises the piece's level (slotCount). Null for
     * two different materials or fewer than two units.
     */
    public static LevelSlot combineItems(LevelSlot a, LevelSlot b) {
        // Both stacks must be group 8 with the same slot and hold at least two units between them.
        // For example, 1 + 0 units returns null.
        if (a.groupIndex != 8 || b.groupIndex != 8 || a.slot != b.slot || a.slotCount + b.slotCount < 2) {
            return null;
        }
        ItemInfo material = ItemTable.lookupItem(a);
        LevelSlot gear = ItemTable.newItemInstance(material.level, material.kind);
        // Units past the first become the level. With stacks of 2 and 3 units, 5 - 1 gives
        // slotCount 4.
        gear.slotCount = a.slotCount + b.slotCount - 1;
        return gear;
    }

    /** A modal box of wrapped marked text; a key dismisses it and the caller's screen goes on. */
    public void showMessage(String text) {
        // Wrapping leaves 30 pixels of margin so the lines fit inside drawTextBox's frame, which
        // is inset 8 pixels and draws text from x 15.
        messageLines = GfxUtil.wrapText(text, gameCanvas.screenWidth - 30, gameCanvas);
        if (messageLines == null) {
            // An empty wrap still leaves one blank line, so the box shows and waits for a key
            // instead of vanishing.
            messageLines = new String[] { "" };
        }
        messageTop = 0;
    }

    /** The message box for long text: up and down scroll it. */
    public void showScroll(String text, boolean flag) {
        showMessage(text);
    }

    /** The hint bar above the soft keys; its callers hide it by setting slideText to null. */
    public void showSlideText(String text, boolean flag) {
        slideText = text;
        // Starting at the right edge makes the hint scroll in from the right.
        slideX = gameCanvas.screenWidth;
    }

    /** A notice floating over the hero; notices show one after another and never stop play. */
    public void queueBubble(String text) {
        bubbles.addElement(text);
    }

    /** Opens a sub-screen over the current state, which popState returns to. */
    void openPanel(int state) {
        // Remembers PLAY or SCRIPT as the state to return to. Opening a panel from inside another
        // panel would overwrite it.
        returnState = sceneState;
        sceneState = state;
        // Clears input so the key that opened the panel is not read again by the panel on the same
        // tick.
        gameCanvas.clearInput();
    }

    /** Closes the open sub-screen and returns to play or to the running script. */
    public void popState() {
        // Released before the references are dropped, because popState is the only place the two
        // craft panels give back their resources.
        if (craftPanel != null) {
            craftPanel.release();
        }
        if (equipCraftPanel != null) {
            equipCraftPanel.releaseImages();
        }
        packageMenu = null;
        shopMenu = null;
        shopMenu2 = null;
        craftPanel = null;
        equipCraftPanel = null;
        slideText = null;
        // Goes back to the state saved by openPanel, so a shop opened from a script resumes the
        // script.
        sceneState = returnState;
        gameCanvas.clearInput();
    }

    /** Back to the main menu; leaving (onExit) drops the game. */
    public void resetAll() {
        // Only schedules the scene change; MainCanvas performs it, and onExit then tears the game
        // down.
        MainCanvas.pendingScene = 1;
    }

    /** The lower map layers of the visible cells, then every visible sprite in y order. */
    public void drawMap(Graphics g) {
        drawCells(g, false);
        for (int i = 0; i < drops.size(); i++) {
            Coordinate c = (Coordinate) drops.elementAt(i);
            // Gold draws as an 8 by 8 square in the middle of its 16-pixel cell, a box as a full
            // 16-pixel square, and other drops as their item icon.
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
        // Collects every drawable sprite: NPCs, monsters, the hero, the pet, both summon lists and
        // the PLAYANI animation sprites.
        Vector sprites = mergeVectors(npcs, monsters);
        sprites.addElement(player);
        if (player.pet != null) {
            sprites.addElement(player.pet);
        }
        Vector actors = mergeVectors(activeSummons, summons);
        for (int i = 0; i < actors.size(); i++) {
            sprites.addElement(actors.elementAt(i));
        }
        for (int i = 0; i < anims.size(); i++) {
            sprites.addElement(((Object[]) anims.elementAt(i))[1]);
        }
        // insertion sort by y, so lower sprites are drawn over higher ones
        for (int i = 1; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            int j = i;
            // The strict > keeps the sort stable, so sprites on the same row keep the list order
            // above and the later one draws on top.
            while (j > 0 && ((Sprite) sprites.elementAt(j - 1)).y > s.y) {
                sprites.setElementAt(sprites.elementAt(j - 1), j);
                j--;
            }
            sprites.setElementAt(s, j);
        }
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            // Monsters at exactly 0 hp stay in the list but are not drawn.
            if (s.visible && !(s instanceof Monster && ((Monster) s).hp == 0)) {
                Animation.drawSequence(spriteBank.getSprite(s.kind, s.levelId), g, s.x - viewPixelX, s.y - viewPixelY, s.step, s.frame, false);
            }
        }
    }

    /** The top map layer of the visible cells. */
    public void drawTiles(Graphics g) {
        drawCells(g, true);
    }

    /** The visible cells' lower layers, or their top layer. */
    void drawCells(Graphics g, boolean top) {
        // A layout background replaces the whole map. The lower pass fills black and draws the
        // image, and the top pass draws nothing.
        if (layout != null) {
            if (!top) {
                g.setColor(0);
                g.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
                // @islapin 1 tiles the image over the screen; otherwise it stands in the middle
                if (layoutImage != null && layout.count != 1) {
                    g.drawImage(layoutImage, (gameCanvas.screenWidth - layoutImage.getWidth()) / 2, (gameCanvas.screenHeight - layoutImage.getHeight()) / 2, 0);
                }
                // Tiling advances by the image size. An image 0 pixels wide would never move x
                // forward, so only images with real size belong here.
                for (int x = 0; layoutImage != null && layout.count == 1 && x < gameCanvas.screenWidth; x += layoutImage.getWidth()) {
                    for (int y = 0; y < gameCanvas.screenHeight; y += layoutImage.getHeight()) {
                        g.drawImage(layoutImage, x, y, 0);
                    }
                }
            }
            return;
        }
        // Two extra columns and rows cover the part cells at both edges when the view is not
        // tile-aligned. A 240-pixel screen with 16-pixel tiles draws 15 + 2 = 17 columns.
        int cols = gameCanvas.screenWidth / TileMap.tileWidth + 2;
        int rows = gameCanvas.screenHeight / TileMap.tileHeight + 2;
        // c and r start at the cell under the view's corner, and i and j count the cells drawn.
        for (int c = viewPixelX / TileMap.tileWidth, i = 0; i < cols; c++, i++) {
            for (int r = viewPixelY / TileMap.tileHeight, j = 0; j < rows; r++, j++) {
                if (top) {
                    map.drawTopLayer(g, c * TileMap.tileWidth - viewPixelX, r * TileMap.tileHeight - viewPixelY, c, r);
                } else {
                    map.drawCell(g, c * TileMap.tileWidth - viewPixelX, r * TileMap.tileHeight - viewPixelY, c, r);
                }
            }
        }
    }

    /** Puts an item or gold on the ground, where the hero picks it up. */
    public void addDrop(Coordinate c) {
        drops.addElement(c);
    }

    /** Advances the loading bar and shows it at once, since maps load on the frame thread. */
    public void addLoadProgress(int amount, boolean flag) {
        // repaint followed by serviceRepaints paints straight away. Without them the bar would not
        // move until loading finished, because loading blocks the frame thread.
        loadProgress += amount;
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }

    /**
     * Loads map mapId with the hero at (x, y) facing dir: its tiles from /maps/<id>.map, then its
     * script, which fills the monsters, NPCs, drops, triggers and event blocks.
     */
    void loadMap(int mapId, int x, int y, int dir) {
        // Must come before the first addLoadProgress so renderFrame draws the loading screen, not
        // a half-cleared map.
        sceneState = 13;
        loadProgress = 0;
        currentMapId = mapId;
        // Everything tied to the old map is cleared. Taken boxes, removed events and objects, task
        // motions and kill counts survive, because they are keyed by map id or are global.
        monsters.removeAllElements();
        npcs.removeAllElements();
        drops.removeAllElements();
        triggers.removeAllElements();
        eventBlocks.removeAllElements();
        activeSummons.removeAllElements();
        summons.removeAllElements();
        anims.removeAllElements();
        if (map != null) {
            // The old map's tiles are released before the new map is built, so both are never held
            // at once.
            map.releaseTiles();
        }
        map = new TileMap("/maps/" + mapId + ".map");
        addLoadProgress(10, false);
        // the script reads the hero's position (-99), so he is placed first
        player.setPosition(x, y);
        player.setState(dir, 0, -1);
        new MapScriptLoader(this).loadMapScript(mapId);
        // task motions, newest first, so the oldest row of an NPC (SETTASKMOTION's over a later @tm) stays
        for (int i = taskMotions.size() - 1; i >= 0; i--) {
            int[] row = (int[]) taskMotions.elementAt(i);
            Creature s = man(row[0]);
            if (s != null) {
                s.setState(s.getFacing(), row[1], -1);
            }
        }
        if (player.pet != null) {
            player.pet.setPosition(x, y);
        }
        // The view is set at once so the first frame after loading is centred on the hero without
        // a pan.
        followCamera();
        // A notice left pending by the script shows for 50 ticks. Without one, any countdown left
        // over is cleared.
        noticeTicks = pendingNotice != null ? 50 : 0;
        // Always returns to PLAY. STAGECHANGE and REINIT set SCRIPT again themselves, so their
        // block goes on.
        sceneState = PLAY;
    }

    /** Keeps the hero in the middle of the screen, within the map. */
    void followCamera() {
        // Centres on the hero, then clamps. With a 240-wide screen and the hero at x 100, 100 -
        // 120 = -20 clamps to 0. A map narrower than the screen also gets 0, because max is
        // applied last.
        viewPixelX = Math.max(0, Math.min(player.x - gameCanvas.screenWidth / 2, map.pixelWidth - gameCanvas.screenWidth));
        viewPixelY = Math.max(0, Math.min(player.y - gameCanvas.screenHeight / 2, map.pixelHeight - gameCanvas.screenHeight));
    }

    /** Leaves the game: releases images and sprites and drops the game's state. */
    public void onExit() {
        // Releases the sprite cache, tiles and item icons before the instance is dropped, so the
        // next game loads them again.
        spriteBank.releaseSprites();
        if (map != null) {
            map.releaseTiles();
        }
        ItemTable.clearImageCache();
        instance = null;
    }

    public void renderFrame(Graphics g) {
        g.setFont(MainCanvas.font);
        // While loading, only the text and the bar are drawn. The bar is 8 pixels high and fills
        // screenWidth - 40 pixels at 100 progress.
        if (sceneState == 13) {
            g.setColor(0);
            g.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
            g.setColor(16777215);
            g.drawString("载入中...", (gameCanvas.screenWidth - MainCanvas.font.stringWidth("载入中...")) / 2, gameCanvas.screenHeight / 2 - lineHeight - 4, 0);
            g.drawRect(20, gameCanvas.screenHeight / 2, gameCanvas.screenWidth - 40, 8);
            g.fillRect(20, gameCanvas.screenHeight / 2, Math.min(100, loadProgress) * (gameCanvas.screenWidth - 40) / 100, 8);
            return;
        }
        // The package, shop and mall screens take the whole frame instead of the map.
        if (sceneState == PACKAGE) {
            packageMenu.paint(g);
        } else if (sceneState == SHOP) {
            shopMenu.paint(g);
        } else if (sceneState == MALL) {
            shopMenu2.paint(g);
        } else {
            // The shake alternates +3 and -3 pixels each tick while quakeTicks lasts. It is undone
            // right after drawing, so the quake never moves the real view.
            int shake = quakeTicks > 0 ? (quakeTicks % 2 == 0 ? 3 : -3) : 0;
            viewPixelX += shake;
            drawMap(g);
            drawTiles(g);
            viewPixelX -= shake;
            if (unlit) {
                // darkness at the edges of an unlit (@nolight) map
                g.setColor(0);
                // Twelve nested one-pixel rectangles make a 12-pixel black border.
                for (int i = 0; i < 12; i++) {
                    g.drawRect(i, i, gameCanvas.screenWidth - 1 - 2 * i, gameCanvas.screenHeight - 1 - 2 * i);
                }
            }
            if (screenFlash == 2 && tickCounter % 2 == 0) {
                g.setColor(16777215);
                g.drawRect(0, 0, gameCanvas.screenWidth - 1, gameCanvas.screenHeight - 1);
            }
            // Both craft panels draw over the map, in place of the HUD and the script layer.
            if (sceneState == PET_CRAFT) {
                craftPanel.paint(g);
            } else if (sceneState == EQUIP_CRAFT) {
                equipCraftPanel.paint(g);
            } else {
                if (hudShown) {
                    drawHud(g);
                }
                drawScript(g);
            }
            // The defeat dialog draws over the HUD. The pointer follows deadChoice through the
            // position returned by drawConfirmDialog.
            if (sceneState == DEAD) {
                int[] at = GfxUtil.drawConfirmDialog(this, "你被打败了，是否原地复活？", g, deadChoice);
                g.drawImage(fingerImage, at[0] + tickCounter / 3 % 3, at[1] - 6, 0);
            }
        }
        if (slideText != null) {
            g.setColor(0);
            g.fillRect(0, gameCanvas.screenHeight - 2 * lineHeight - 8, gameCanvas.screenWidth, lineHeight + 4);
            // The clip is reset to the full screen before the marked text is drawn, so a clip left
            // by an earlier panel cannot cut the hint.
            g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
            g.setColor(16777215);
            GfxUtil.drawMarkedText(gameCanvas, g, slideText, slideX, gameCanvas.screenHeight - 2 * lineHeight - 6, 0);
        }
        // The message box, then the billing box, are drawn last, so they cover everything. A
        // billing box over a message box is drawn on top of it.
        drawTextBox(g, messageLines, messageTop);
        drawTextBox(g, billingLines, 0);
    }

    /** A framed box of marked text lines in the middle of the screen, from line top on. */
    void drawTextBox(Graphics g, String[] lines, int top) {
        if (lines != null) {
            // Only as many lines fit as (screenHeight - 80) / (lineHeight + 2) allows. A 320-pixel
            // screen with 12-pixel lines shows 17 rows from top on.
            int rows = Math.min(lines.length - top, (gameCanvas.screenHeight - 80) / (lineHeight + 2));
            int h = rows * (lineHeight + 2) + 16;
            int y = (gameCanvas.screenHeight - h) / 2;
            GfxUtil.drawFrame(g, 8, y, gameCanvas.screenWidth - 16, h, true, 2);
            for (int i = 0; i < rows; i++) {
                g.setColor(0);
                GfxUtil.drawMarkedText(gameCanvas, g, lines[top + i], 15, y + 8 + i * (lineHeight + 2), 0);
            }
            // Mode 0 shows both confirm and back only for the billing box; other boxes get back
            // alone.
            drawPageMarkers(g, billingLines != null && lines == billingLines ? 0 : 1);
        }
    }

    /** HP, MP and experience bars, gold, the skill and item keys, the map's name on entry. */
    void drawHud(Graphics g) {
        int[][] bars = { { player.hp, player.maxHp, 16711680 }, { player.mp, player.maxMp, 255 }, { player.experience, player.maxExperience, 16776960 } };
        for (int i = 0; i < 3; i++) {
            g.setColor(0);
            g.fillRect(2, 2 + i * 6, 62, 5);
            g.setColor(bars[i][2]);
            // Each bar is 60 pixels at full. hp 30 of maxHp 120 fills 30 * 60 / 120 = 15. A
            // maximum of 0 draws nothing instead of dividing by zero, and negative values draw as
            // 0.
            g.fillRect(3, 3 + i * 6, bars[i][1] > 0 ? Math.max(0, bars[i][0]) * 60 / bars[i][1] : 0, 3);
        }
        GfxUtil.drawOutlinedText(g, "Lv" + player.level + " 金" + gold + (timedTaskActive ? " " + timedTaskSeconds + "秒" : ""), 68, 2, 16777215, 0);
        int y = gameCanvas.screenHeight - 18;
        for (int i = 0; i < 4; i++) {
            g.setColor(0);
            g.drawRect(40 + i * 20, y, 17, 17);
            // Four skill boxes 20 pixels apart from x 40; -1 means an empty slot.
            if (player.skillSlots[i] != -1) {
                MagicTable.drawIcon(player.skillSlots[i], g, 41 + i * 20, y + 1);
            }
        }
        for (int i = 0; i < 2; i++) {
            g.setColor(0);
            g.drawRect(130 + i * 20, y, 17, 17);
            // Two quick-item boxes from x 130. Each slot is {item id, second value}, and the drawn
            // icon is built from both.
            if (player.quickSlots[i][0] != -1) {
                ItemTable.drawItemIcon(ItemTable.newItemInstance(player.quickSlots[i][0], player.quickSlots[i][1]), g, 131 + i * 20, y + 1, false);
            }
        }
        // levelData is a one-shot effect played over the hero. updateWorld advances dirStep and
        // clears it after the last frame.
        if (player.levelData != null) {
            Animation.drawSequence(player.levelData, g, player.x - viewPixelX, player.y - viewPixelY, 0, player.dirStep, false);
        }
        if (bubbles.size() > 0) {
            String text = (String) bubbles.elementAt(0);
            // Only the oldest bubble is drawn. It starts 48 pixels above the hero and rises half a
            // pixel per tick.
            GfxUtil.drawOutlinedText(g, text, player.x - viewPixelX - MainCanvas.font.stringWidth(text) / 2, player.y - viewPixelY - 48 - bubbleTicks / 2, 16776960, 0);
        }
        if (noticeTicks > 0 && pendingNotice != null) {
            GfxUtil.drawOutlinedText(g, pendingNotice, (gameCanvas.screenWidth - MainCanvas.font.stringWidth(pendingNotice)) / 2, gameCanvas.screenHeight / 3, 16776960, 0);
        }
    }

    /** What a running script shows: movie bars, the screen effect, a talk, a choice. */
    void drawScript(Graphics g) {
        g.setColor(0);
        // With movieHeight 0, both bars have zero height and nothing shows.
        g.fillRect(0, 0, gameCanvas.screenWidth, movieHeight);
        g.fillRect(0, gameCanvas.screenHeight - movieHeight, gameCanvas.screenWidth, movieHeight);
        if (effectTicks > 0) {
            int h = (8 - effectTicks) * gameCanvas.screenHeight / 16;
            g.fillRect(0, 0, gameCanvas.screenWidth, h);
            g.fillRect(0, gameCanvas.screenHeight - h, gameCanvas.screenWidth, h);
        }
        if (flashTicks > 0) {
            // The five flash ticks show black at 5, 4 and 3 and white at 2 and 1.
            g.setColor(flashTicks > 2 ? 0 : 16777215);
            g.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
        }
        if (speakLines != null) {
            int h = 3 * (lineHeight + 2) + 16;
            int y = gameCanvas.screenHeight - h - 4;
            GfxUtil.drawFrame(g, 2, y, gameCanvas.screenWidth - 4, h, true, 3);
            if (speakHead != null) {
                g.drawImage(speakHead, 8, y - speakHead.getHeight(), 0);
            }
            // Only the first three lines show; runScript pages through the rest.
            for (int i = 0; i < 3 && i < speakLines.length; i++) {
                g.setColor(0);
                GfxUtil.drawMarkedText(gameCanvas, g, speakLines[i], 10, y + 8 + i * (lineHeight + 2), 0);
            }
        }
        if (choices != null) {
            int h = choices.length * (lineHeight + 4) + 12;
            int y = (gameCanvas.screenHeight - h) / 2;
            GfxUtil.drawFrame(g, 50, y, gameCanvas.screenWidth - 100, h, true, 2);
            for (int i = 0; i < choices.length; i++) {
                g.setColor(0);
                g.drawString(choices[i], 80, y + 6 + i * (lineHeight + 4), 0);
            }
            // The pointer marks the current option, one row of lineHeight + 4 pixels per option.
            g.drawImage(fingerImage, 62 + tickCounter / 3 % 3, y + 8 + choice * (lineHeight + 4), 0);
        }
    }

    /**
     * Enters the game: loads the tables once, builds the hero and the lists, then starts a new
     * game (pendingKey -1) or loads the save slot pendingKey, and loads its map.
     */
    public void onEnter() {
        lineHeight = MainCanvas.fontHeight;
        charWidth = MainCanvas.cjkCharWidth;
        // The shared tables load only once per run, keyed on ItemTable.itemTypes being null.
        // Tasks, sprites and the hero are rebuilt on every entry.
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
        // player and hero name the same Hero, and code elsewhere may use either.
        player = hero = new Hero(this, (byte) 0, 0, START_X, START_Y);
        // The stat scales and base stats are not saved: every hero starts from them.
        player.stat0Scale = 20;
        player.stat1Scale = 1;
        player.stat2Scale = 2;
        player.stat3Scale = 5;
        player.stat5Scale = 1;
        player.stat2ScaleAlt = 2;
        player.baseStat0 = player.baseStat1 = player.baseStat2 = player.baseStat3 = 5;
        player.baseStat6 = 5;
        player.level = 1;
        killCounts = new int[0][2];
        // Facing 1 is down, the direction a new game starts in.
        int x = START_X, y = START_Y, dir = 1;
        if (MainCanvas.pendingKey == -1) {
            currentMapId = 0;
            gold = 0;
            mapChangePending = true;
            // A new game starts on map 0 with no gold and a freshly reset hero.
            player.resetAll();
            playMinutes = 0;
        } else {
            // The save overwrites the hero's saved fields. Stats are recalculated from the base
            // values set above, and the experience cap is rebuilt from the level.
            new GameSaver(this, gameCanvas).loadGame(MainCanvas.pendingKey);
            player.recalcStats();
            player.maxExperience = player.xpForLevel(player.level);
            x = player.x;
            y = player.y;
            dir = player.getFacing();
            // The slot is consumed, so a later entry without a new choice starts a new game.
            MainCanvas.pendingKey = -1;
        }
        // The clock for this session's play time.
        startTimeMillis = System.currentTimeMillis();
        loadMap(currentMapId, x, y, dir);
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPause() {
    }

    public void onPointerDragged(int x, int y) {
    }

    /** One frame of the game: modal boxes first, then the current state. */
    public void onTick() {
        tickCounter++;
        // The hint wraps to the right edge once its last pixel has left the screen.
        if (slideText != null && --slideX < -MainCanvas.font.stringWidth(slideText)) {
            slideX = gameCanvas.screenWidth;
        }
        if (bubbles.size() > 0 && ++bubbleTicks > 30) {
            bubbles.removeElementAt(0);
            bubbleTicks = 0;
        }
        // While a prompt is pending, its text is wrapped again every tick, which also opens the
        // billing box.
        if (SmsBilling.promptPending) {
            billingLines = GfxUtil.wrapText(SmsBilling.buildPrompt(SmsBilling.pendingFeature, null), gameCanvas.screenWidth - 30, gameCanvas);
        }
        int keys = MainCanvas.pressedKeys;
        if (billingLines != null) {
            // 48 is the fire and menu bits (16 and 32), either of which confirms; 64 declines.
            // Declining clears the pending feature and message slot.
            if ((keys & 48) != 0) {
                billingLines = null;
                confirmBilling();
            } else if ((keys & 64) != 0) {
                billingLines = null;
                SmsBilling.pendingFeature = -1;
                SmsBilling.currentSlot = 0;
            }
            // Input is cleared on every tick the box shows, so held keys never leak into play
            // behind it.
            gameCanvas.clearInput();
            return;
        }
        if (messageLines != null) {
            // 1 and 2 are up and down. The top line can reach the last line, so the box scrolls
            // one line at a time until only the last shows.
            if ((keys & 1) != 0 && messageTop > 0) {
                messageTop--;
            } else if ((keys & 2) != 0 && messageTop < messageLines.length - 1) {
                messageTop++;
            } else if ((keys & 112) != 0) {
                messageLines = null;
            }
            gameCanvas.clearInput();
            return;
        }
        switch (sceneState) {
            case PLAY:
                updatePlay();
                break;
            case PACKAGE:
                packageMenu.update();
                break;
            case SHOP:
                shopMenu.handleKey();
                break;
            case MALL:
                shopMenu2.handleInput();
                break;
            case PET_CRAFT:
                craftPanel.handleKey();
                break;
            case EQUIP_CRAFT:
                equipCraftPanel.handleKey();
                break;
            case SCRIPT:
                // A script still lets NPCs, the pet, animations and timers move.
                // updateWorld(false) keeps monsters, summons and hits frozen.
                runScript();
                updateWorld(false);
                break;
            case DEAD:
                // 12 is left or right, which flips between the two answers. 48 confirms.
                if ((keys & 12) != 0) {
                    deadChoice = 1 - deadChoice;
                } else if ((keys & 48) != 0) {
                    if (deadChoice == 1) {
                        // Reviving in place goes through billing. Only a successful feature 8 in
                        // confirmBilling restores the hero and returns to PLAY.
                        SmsBilling.requestFeature(8);
                    } else {
                        // revive at the village
                        player.restoreVitals();
                        player.defeated = false;
                        // The village revive restores the hero and reloads map 0 at the start
                        // point, which also leaves the DEAD state.
                        loadMap(0, START_X, START_Y, 1);
                    }
                }
                gameCanvas.clearInput();
                break;
        }
    }

    /** Arrows walk the hero; fire talks or attacks; the soft and number keys open menus, cast skills and use items. */
    void updatePlay() {
        int keys = MainCanvas.heldKeys;
        // Pressed keys are ignored for the whole NOKEYTIME span, not only held ones.
        int pressed = noKeyTicks > 0 ? 0 : MainCanvas.pressedKeys;
        if (noKeyTicks > 0) {
            noKeyTicks--;
            keys = 0;
        }
        // Walking happens only while step is below 8, so attack, hurt and other steps are never
        // cut short by the arrows.
        if (player.hp > 0 && player.step < 8) {
            // Bits 1, 2, 4 and 8 map to up, down, left and right. If several are held, the earlier
            // test wins, so up beats the others.
            int dir = (keys & 1) != 0 ? 0 : (keys & 2) != 0 ? 1 : (keys & 4) != 0 ? 2 : (keys & 8) != 0 ? 3 : -1;
            if (dir != -1) {
                // The walk state is set only when the step does not already match, so the walk
                // animation is not restarted every tick.
                if (player.step != 4 + dir) {
                    player.setState(dir, 1, -1);
                }
                player.moveSteps(4, true);
                player.autoRestore();
            } else if (player.isInGroup(1)) {
                player.setState(player.getFacing(), 0, -1);
            }
        }
        if (player.hp > 0) {
            // The action keys are tested in order, and only the first match acts on this tick.
            if ((pressed & 16) != 0) {
                Creature npc = npcInFront();
                // A talk starts the block of kind 0 whose id is the NPC's dataId. With no such
                // block, fire plays the hero's idle action instead.
                Vector b = npc == null ? null : findBlock(0, npc.dataId);
                if (b != null) {
                    startBlock(b);
                    return;
                }
                player.playIdleEffect();
            } else if ((pressed & 32) != 0) {
                packageMenu = new PackageMenu(this);
                packageMenu.openPanel();
                openPanel(PACKAGE);
                // Returning skips updateWorld for this tick, so nothing moves while the panel
                // opens.
                return;
            } else if ((pressed & 128) != 0) {
                shopMenu2 = new ShopMenu2(this);
                shopMenu2.show();
                openPanel(MALL);
                return;
            } else if ((pressed & (256 | 1024 | 16384 | 65536)) != 0) {
                // All four skill bits are passed as one mask, so castSkill decides which key
                // counts.
                player.castSkill(pressed & (256 | 1024 | 16384 | 65536));
            } else if ((pressed & 0x20000) != 0) {
                player.useQuickSlot(true);
            } else if ((pressed & 0x40000) != 0) {
                player.useQuickSlot(false);
            }
        }
        updateWorld(true);
        // A defeat caught this tick goes straight to DEAD, before pickups and triggers can act.
        if (player.defeated) {
            sceneState = DEAD;
            return;
        }
        pickUp();
        // Triggers run last, after pickups, so a block starts with the hero's final position for
        // the tick.
        fireTriggers();
    }

    /**
     * The hero's, NPCs', pet's and animations' turn and the timers; with fight also the monsters',
     * the actors', melee hits and deaths (a running script holds those).
     */
    void updateWorld(boolean fight) {
        player.updateAnim();
        // dirCount counts down ticks, and lastDir is forgotten when it reaches zero.
        if (player.dirCount > 0 && player.lastDir != -1 && --player.dirCount == 0) {
            player.lastDir = -1;
        }
        for (int i = 0; i < player.skills.length; i++) {
            if (player.skills[i] != null && player.skills[i].cooldownLeft > 0) {
                player.skills[i].cooldownLeft--;
            }
        }
        // Advances the one-shot effect over the hero and drops it after its last frame of sequence
        // 0.
        if (player.levelData != null && ++player.dirStep >= Animation.getSequenceLength(player.levelData, 0)) {
            player.levelData = null;
        }
        for (int i = 0; i < npcs.size(); i++) {
            ((Creature) npcs.elementAt(i)).updateAi();
        }
        // The hero's hit box is read once per tick, so every monster is tested against the same
        // frame.
        Rect heroHit = attackRect(player);
        for (int i = 0; fight && i < monsters.size(); i++) {
            Monster m = (Monster) monsters.elementAt(i);
            m.updateAi2();
            // Only live monsters take hits. The damage is pushed as a negative number on a
            // critical, so the history can show criticals.
            if (heroHit != null && m.hp > 0 && hits(heroHit, m)) {
                int damage = m.applyDamage(player.attack + player.luck, true, 1);
                if (damage != 0) {
                    // A monster that takes damage is knocked back in the direction the hero faces.
                    m.retreat(player.getFacing(), 1);
                }
                m.pushHistory(m.critical ? -damage : damage);
            }
            Rect monsterHit = attackRect(m);
            // No hit lands while the hero is in step 54 or in group 8.
            if (monsterHit != null && player.hp > 0 && player.step != 54 && !player.isInGroup(8) && hits(monsterHit, player)) {
                int damage = player.calcDamage(m.attack + m.luck, true);
                if (damage != 0) {
                    // A hurt hero switches to motion 8, which stops walking because updatePlay
                    // only moves at steps below 8.
                    player.setState(player.getFacing(), 8, 1);
                }
                player.pushHistory(player.critical ? -damage : damage);
                if (player.hp <= 0) {
                    player.defeated = true;
                    player.looping = true;
                }
            }
            // loaded is cleared in killed, so each death is handled once although the monster
            // stays in the list.
            if (m.hp == 0 && m.loaded) {
                killed(m);
            }
        }
        if (fight) {
            actorManager.updateAll();
        }
        EnhanceBuff pet = player.pet;
        if (pet != null) {
            // the pet follows a step behind the hero
            int d = pet.turnToward(player.x, player.y, true);
            // The pet moves only when more than 24 pixels away by x plus y distance, 2 pixels per
            // tick along the direction turnToward gives; otherwise it stands.
            if (Math.abs(pet.x - player.x) + Math.abs(pet.y - player.y) > 24) {
                pet.setState(d, 1, -1);
                pet.x += d == 2 ? -2 : d == 3 ? 2 : 0;
                pet.y += d == 0 ? -2 : d == 1 ? 2 : 0;
            } else if (pet.isInGroup(1)) {
                pet.setState(pet.getFacing(), 0, -1);
            }
            pet.updateAnim();
        }
        for (int i = 0; i < anims.size(); i++) {
            Object[] a = (Object[]) anims.elementAt(i);
            Sprite s = (Sprite) a[1];
            // An animation that has finished its repeats with laststop 0 is removed. With laststop
            // set, it stays frozen on its last frame until DELANI.
            if (s.repeatCount == 0 && ((int[]) a[0])[1] == 0) {
                // i-- compensates for the removal, so the element shifted into slot i is not
                // skipped.
                anims.removeElementAt(i--);
            } else if (!(s.repeatCount == 0 && s.isAtLastFrame())) {
                s.updateAnim();
            }
        }
        if (timedTaskActive && tickCounter % 25 == 0 && timedTaskSeconds > 0) {
            timedTaskSeconds--;
        }
        if (quakeTicks > 0) {
            quakeTicks--;
        }
        if (movieHeight != movieTarget) {
            // Moves by movieSpeed without overshoot: from 0 toward 30 at speed 4 the height runs
            // 4, 8, and so on to 28, then 30.
            movieHeight = movieHeight < movieTarget ? Math.min(movieTarget, movieHeight + movieSpeed) : Math.max(movieTarget, movieHeight - movieSpeed);
        }
        // Following resumes only after the block ends and clears cameraTarget.
        if (cameraTarget == null) {
            followCamera();
        }
        if (noticeTicks > 0) {
            noticeTicks--;
        }
    }

    /** The sprite's attack rectangle in the world on the tick its attack frame lands, else null. */
    Rect attackRect(Creature s) {
        // Steps 8 to 27 (step / 4 from 2 to 6) are the only ones that can hit, and only on the
        // tick frameTimer equals 1. Each attack frame therefore lands once, not on every tick it
        // shows.
        if (s.step / 4 < 2 || s.step / 4 > 6 || s.frameTimer != 1) {
            return null;
        }
        Rect r = Animation.getFrameRect(spriteBank.getSprite(s.kind, s.levelId), s.step, s.frame);
        // Frames with no rectangle or an empty one hit nothing.
        if (r == null || r.w <= 0 || r.h <= 0) {
            return null;
        }
        // Shifts the frame's offsets to world coordinates. r is returned to the caller after being
        // changed.
        r.x += s.x;
        r.y += s.y;
        return r;
    }

    boolean hits(Rect r, Sprite s) {
        int[] box = bodyOf(s);
        return overlaps(new int[] { r.x, r.y, r.x + r.w, r.y + r.h }, box);
    }

    /** A monster's death: its loot falls and the kill counts that watch its kind grow. */
    void killed(Monster m) {
        // Clearing loaded first keeps updateWorld from calling this twice for one death.
        m.loaded = false;
        m.dropLoot();
        // Every row watching this monster type counts the kill. Untracked kinds are not counted.
        for (int i = 0; i < killCounts.length; i++) {
            if (killCounts[i][0] == m.monsterType) {
                killCounts[i][1]++;
            }
        }
    }

    /** The hero walking over a drop takes it: gold, an item, or a treasure box once. */
    void pickUp() {
        int[] box = bodyOf(player);
        for (int i = 0; i < drops.size(); i++) {
            Coordinate c = (Coordinate) drops.elementAt(i);
            // Picking up counts when the hero's body overlaps the drop's 16-pixel square.
            if (overlaps(box, new int[] { c.x, c.y, c.x + 16, c.y + 16 })) {
                // i-- keeps the loop on the next drop after the removal.
                drops.removeElementAt(i--);
                if (c.kind == 1) {
                    gold += c.itemId;
                    queueBubble("获得" + c.itemId + "金");
                } else {
                    LevelSlot item = ItemTable.newItemInstance(c.itemId, c.amount);
                    if (c.kind == 2) {
                        // A box sets the item's level from its index and records {map, c.levelId}
                        // in the taken-box list.
                        item.slotCount = c.index;
                        removedDrops.addElement(new int[] { currentMapId, c.levelId });
                    }
                    player.addItem(item);
                    queueBubble("获得" + ItemTable.lookupItem(item).name);
                }
            }
        }
    }

    /** The NPC just in front of the hero, or null. */
    Creature npcInFront() {
        int d = player.getFacing();
        int[] box = bodyOf(player);
        // The probe point lies 4 pixels past the body edge on the facing side and centred on the
        // other axis. Facing right with body x 30 to 46 probes x 50.
        int x = d == 2 ? box[0] - 4 : d == 3 ? box[2] + 4 : (box[0] + box[2]) / 2;
        int y = d == 0 ? box[1] - 4 : d == 1 ? box[3] + 4 : (box[1] + box[3]) / 2;
        for (int i = 0; i < npcs.size(); i++) {
            Creature npc = (Creature) npcs.elementAt(i);
            int[] body = bodyOf(npc);
            // Bounds are inclusive, so a probe exactly on an NPC's edge still finds it.
            if (x >= body[0] && x <= body[2] && y >= body[1] && y <= body[3]) {
                return npc;
            }
        }
        return null;
    }

    /** Rect blocks fire when the hero steps into their area facing its direction; condition blocks when they hold. */
    void fireTriggers() {
        int inside = -1;
        for (int i = 0; i < triggers.size(); i++) {
            Counters t = (Counters) triggers.elementAt(i);
            // If several areas contain the hero, the last in the list wins.
            if (player.x >= t.maxCount && player.x < t.maxCount + t.rate && player.y >= t.total && player.y < t.total + t.minCount && player.getFacing() == t.abortCount) {
                inside = t.areaCount;
            }
        }
        // The same area does not fire again until the hero leaves it. A rect with no block still
        // updates lastTrigger below.
        if (inside != -1 && inside != lastTrigger) {
            lastTrigger = inside;
            Vector b = findBlock(1, inside);
            if (b != null) {
                startBlock(b);
                return;
            }
        }
        lastTrigger = inside;
        for (int i = 0; i < eventBlocks.size(); i++) {
            Vector b = (Vector) eventBlocks.elementAt(i);
            Object cond = b.elementAt(3);
            // Condition blocks start whenever their condition holds and no DELEVENT row for this
            // map lists their beid. A block that stays live and true starts again each time play
            // resumes.
            if (b.elementAt(0).equals("2") && !GfxUtil.hasRectAt(currentMapId, Integer.parseInt((String) b.elementAt(2)), removedEvents)
                    && ("0".equals(cond) || cond instanceof int[] && holds((int[]) cond))) {
                startBlock(b);
                return;
            }
        }
    }

    /** Condition {type, id, count}: type 0 holds once the kill count of monster id reaches count. */
    boolean holds(int[] cond) {
        // Only type 0 is understood; every other type never holds. An untracked monster gives -1,
        // which fails any count of 0 or more.
        return cond[0] == 0 && killCount(cond[1]) >= cond[2];
    }

    int killCount(int monster) {
        for (int i = 0; i < killCounts.length; i++) {
            if (killCounts[i][0] == monster) {
                return killCounts[i][1];
            }
        }
        // -1 marks an untracked monster. COUNTKILL uses it to avoid duplicate rows.
        return -1;
    }

    /** The live block of kind 0 (NPC), 1 (rect) or 2 (condition) with that id, or null. */
    Vector findBlock(int kind, int id) {
        for (int i = 0; i < eventBlocks.size(); i++) {
            Vector b = (Vector) eventBlocks.elementAt(i);
            // Kind and id are compared as strings, because the block stores them as text.
            if (b.elementAt(0).equals(kind + "") && b.elementAt(1).equals(id + "") && !GfxUtil.hasRectAt(currentMapId, Integer.parseInt((String) b.elementAt(2)), removedEvents)) {
                return b;
            }
        }
        return null;
    }

    /** The block with that event-block id. */
    Vector findEvent(int beid) {
        for (int i = 0; i < eventBlocks.size(); i++) {
            Vector b = (Vector) eventBlocks.elementAt(i);
            // Unlike findBlock, this ignores removedEvents, so a jump can reach a block that
            // DELEVENT removed.
            if (b.elementAt(2).equals(beid + "")) {
                return b;
            }
        }
        return null;
    }

    /** Runs a block; it holds play until it ends. */
    void startBlock(Vector b) {
        block = b;
        // Starting at 4 skips the four header elements. Starting a block from inside another
        // replaces it, so the first block's remaining events are abandoned.
        pc = 4;
        sceneState = SCRIPT;
        // A walking hero is stopped so he does not keep walking through the script.
        if (player.isInGroup(1)) {
            player.setState(player.getFacing(), 0, -1);
        }
    }

    /** The sprite an event's man id names: 0 is the hero, others the map's NPCs. */
    Creature man(int id) {
        if (id == 0) {
            return player;
        }
        for (int i = 0; i < npcs.size(); i++) {
            if (((Creature) npcs.elementAt(i)).dataId == id) {
                return (Creature) npcs.elementAt(i);
            }
        }
        return null;
    }

    /** Steps the running block: what waits holds it, the rest runs at once. */
    void runScript() {
        int keys = MainCanvas.pressedKeys;
        // The holds are checked in a fixed order: wait, screen effect, flash, talk, choice, key
        // press, key release, moves, camera. Each returns early, so at most one of them progresses
        // per tick.
        if (waitTicks > 0) {
            waitTicks--;
            return;
        }
        if (effectTicks > 0) {
            effectTicks--;
            return;
        }
        if (flashTicks > 0) {
            flashTicks--;
            return;
        }
        if (speakLines != null) {
            if ((keys & 48) != 0) {
                // Confirm pages forward three lines. Seven lines go 7, then 4, then 1, then null,
                // which frees the block.
                speakLines = speakLines.length > 3 ? copyFrom(speakLines, 3) : null;
                gameCanvas.clearInput();
            }
            return;
        }
        if (choices != null) {
            if ((keys & 5) != 0) {
                // Up or left (5) moves the choice back with wraparound, so from option 0 of 3 it
                // goes to 2. Down or right (10) moves it forward.
                choice = (choice + choices.length - 1) % choices.length;
            } else if ((keys & 10) != 0) {
                choice = (choice + 1) % choices.length;
            } else if ((keys & 48) != 0) {
                // The chosen beid's block replaces the current one. With no such block, the script
                // simply ends.
                Vector next = findEvent(choiceBeids[choice]);
                choices = null;
                if (next == null) {
                    block = null;
                } else {
                    startBlock(next);
                }
            }
            gameCanvas.clearInput();
            return;
        }
        if (keyMask != 0) {
            if ((keys & keyMask) == 0) {
                return;
            }
            keyMask = 0;
        }
        if (waitRelease) {
            // Waits until no key at all is held, not just the key that was pressed.
            if (MainCanvas.heldKeys != 0) {
                return;
            }
            waitRelease = false;
        }
        if (moves != null) {
            boolean arrived = true;
            for (int i = 0; i < moves.length; i++) {
                Creature m = man(moves[i][0]);
                if (m != null && (m.x != moves[i][1] || m.y != moves[i][2])) {
                    m.setState(m.getFacing(), 1, -1);
                    // Each man walks toward his spot one stepPath at a time. On arrival he is
                    // snapped there and turned to the given facing.
                    if (m.stepPath(moves[i][1], moves[i][2], true)) {
                        m.setPosition(moves[i][1], moves[i][2]);
                        m.setState(moves[i][3], 0, -1);
                    } else {
                        arrived = false;
                    }
                }
            }
            // All men must arrive before the block goes on. A man id with no sprite counts as
            // arrived.
            if (!arrived) {
                return;
            }
            moves = null;
        }
        if (cameraTarget != null) {
            // Each axis moves at most speed pixels per tick. From 100 toward 130 at speed 8 it
            // goes 108, 116, 124, then 130.
            viewPixelX += Math.max(-cameraTarget[2], Math.min(cameraTarget[2], cameraTarget[0] - viewPixelX));
            viewPixelY += Math.max(-cameraTarget[2], Math.min(cameraTarget[2], cameraTarget[1] - viewPixelY));
            if (viewPixelX != cameraTarget[0] || viewPixelY != cameraTarget[1]) {
                return;
            }
        }
        // Events run at once until one waits or the state leaves SCRIPT, for example when a panel
        // opens or the hero dies. pc is advanced before the event runs, so a waiting event is not
        // run again.
        while (block != null && pc < block.size() && sceneState == SCRIPT) {
            GameEvent e = (GameEvent) block.elementAt(pc++);
            // A null slot in a block is skipped.
            if (e != null && !runEvent(e)) {
                return;
            }
        }
        // The block ends only when it has run out and nothing it started still waits. The camera
        // then returns to following the hero.
        if (sceneState == SCRIPT && speakLines == null && choices == null && waitTicks == 0 && effectTicks == 0 && flashTicks == 0 && moves == null && keyMask == 0 && !waitRelease) {
            block = null;
            cameraTarget = null;
            sceneState = PLAY;
        }
    }

    /**
     * Copies the tail from index from on; from equal to the length gives an empty array.
     */
    static String[] copyFrom(String[] a, int from) {
        String[] b = new String[a.length - from];
        System.arraycopy(a, from, b, 0, b.length);
        return b;
    }

    /** The camera target that puts (x, y) in the middle of the screen, within the map. */
    int[] view(int x, int y, int speed) {
        // The same clamping as followCamera. The speed is kept at least 1 so a pan always
        // finishes.
        return new int[] { Math.max(0, Math.min(x - gameCanvas.screenWidth / 2, map.pixelWidth - gameCanvas.screenWidth)),
                Math.max(0, Math.min(y - gameCanvas.screenHeight / 2, map.pixelHeight - gameCanvas.screenHeight)), Math.max(1, speed) };
    }

    /** Runs one event; false when it waits, so the block holds until it is done. */
    boolean runEvent(GameEvent e) {
        switch (e.type) {
            case 0: // STAGECHANGE
                // loadMap leaves sceneState at PLAY, so SCRIPT is set again to let the block go on
                // in the new map.
                loadMap(e.itemId, e.slot, e.quantity, e.count);
                sceneState = SCRIPT;
                return true;
            case 1: // GETTASK
                // Ids below mainTaskCount are main tasks, which replace the current one. Higher
                // ids index sideTaskStates after subtracting mainTaskCount, and 1 there means
                // taken.
                if (e.itemId < TaskLoader.mainTaskCount) {
                    player.currentTaskId = e.itemId;
                } else {
                    player.sideTaskStates[e.itemId - TaskLoader.mainTaskCount] = 1;
                }
                TaskLoader.tasks[e.itemId].visible = false;
                return true;
            case 2: // REINIT
                loadMap(currentMapId, player.x, player.y, player.getFacing());
                sceneState = SCRIPT;
                return true;
            case 3: // SETTASK
                TaskLoader.tasks[e.itemId].typeId = e.amount;
                return true;
            case 4: // SPEAK
                // A line is 24 pixels narrower than the screen, fitting the talk frame's 2-pixel
                // inset and text at x 10.
                speakLines = GfxUtil.wrapText(e.text, gameCanvas.screenWidth - 24, gameCanvas);
                // The head image comes from NpcLoader's npcs entry when itemId is in range;
                // otherwise no head shows.
                speakHead = e.itemId >= 0 && e.itemId < NpcLoader.npcs.length ? GfxUtil.loadImage(null, NpcLoader.npcs[e.itemId].value) : null;
                // An empty talk wraps to null and does not hold the block.
                return speakLines == null;
            case 6: // GOTOEVENT
                // Returns true even when the jump works, because the loop then runs the new block
                // from pc 4 on the same tick.
                Vector next = findEvent(e.itemId);
                if (next != null) {
                    startBlock(next);
                }
                return true;
            case 7: // DELEVENT
                // Records {map, beid}, so the block stops matching on that map, here or after a
                // reload.
                removedEvents.addElement(new int[] { e.amount, e.itemId });
                return true;
            case 25: // RECEVENT
                // Walks backwards so removals do not shift rows that are not yet checked. All
                // matching rows go.
                for (int i = removedEvents.size() - 1; i >= 0; i--) {
                    int[] row = (int[]) removedEvents.elementAt(i);
                    if (row[0] == e.amount && row[1] == e.itemId) {
                        removedEvents.removeElementAt(i);
                    }
                }
                return true;
            case 8: // MOVESCREEN
                cameraTarget = view(e.slot, e.quantity, e.rank);
                // Waits until runScript's pan reaches the target.
                return false;
            case 10: // FOCUSSCREEN
                Creature m = man(e.itemId);
                if (m != null) {
                    cameraTarget = view(m.x, m.y, e.rank);
                }
                // A missing man means no pan, so the block goes on.
                return m == null;
            case 9: // NPCMOVE
            case 27: // SENDMAN
                moves = e.grid;
                return false;
            case 11: // GOTOSHOP
                shopMenu = new ShopMenu(this, e.itemId);
                // The shop saves SCRIPT as returnState, so closing it resumes the block after this
                // event.
                openPanel(SHOP);
                return false;
            case 50: // GOTOPET
                craftPanel = new CraftPanel(this);
                craftPanel.init();
                openPanel(PET_CRAFT);
                return false;
            case 51: // GOTOEQUIP
                equipCraftPanel = new EquipCraftPanel(this);
                equipCraftPanel.load();
                openPanel(EQUIP_CRAFT);
                return false;
            case 12: // SELEVENT
                choices = e.options;
                choiceBeids = e.values;
                choice = 0;
                return false;
            case 13: // ISHAVEITEM
                // Tests for at least e.price items, with at least 1, so a price of 0 asks for one.
                return branch(player.hasEnoughItems(e.bonus, e.itemId, Math.max(1, e.price)), e);
            case 14: // ISHAVEMONEY
                return branch(gold >= e.itemId, e);
            case 56: // ISHAVELEVEL
                return branch(player.level >= e.itemId, e);
            case 48: // ISKILL
                return branch(killCount(e.itemId) >= e.price, e);
            case 46: // ISSMS
                return branch(SmsBilling.isFeatureEnabled(e.itemId), e);
            case 15: // LOSTITEM
                // Removes at least one, mirroring ISHAVEITEM.
                player.consumeItems(e.slot, e.quantity, Math.max(1, e.price));
                return true;
            case 17: // GETITEM
                // Adds price copies (at least one), then announces the item once.
                for (int i = 0; i < Math.max(1, e.price); i++) {
                    player.addItem(ItemTable.newItemInstance(e.slot, e.quantity));
                }
                queueBubble("获得" + ItemTable.getItemData(e.slot, e.quantity).name);
                return true;
            case 16: // LOSTMONEY
                gold = Math.max(0, gold - e.itemId);
                return true;
            case 18: // GETMONEY
                gold += e.itemId;
                queueBubble("获得" + e.itemId + "金");
                return true;
            case 19: // EFFECTSCREEN
                effectTicks = 8;
                return false;
            case 20: // OVERTASK
                // Finishing marks the task visible. Main tasks clear currentTaskId only if it is
                // this task, and side tasks go to state 2.
                TaskLoader.tasks[e.itemId].visible = true;
                if (e.itemId < TaskLoader.mainTaskCount) {
                    if (player.currentTaskId == e.itemId) {
                        player.currentTaskId = -1;
                    }
                } else {
                    player.sideTaskStates[e.itemId - TaskLoader.mainTaskCount] = 2;
                }
                return true;
            case 37: // GIVEUPTASK
                // Giving up clears the task and resets its typeId, with side tasks going back to
                // state 0.
                if (e.itemId < TaskLoader.mainTaskCount) {
                    player.currentTaskId = -1;
                } else {
                    player.sideTaskStates[e.itemId - TaskLoader.mainTaskCount] = 0;
                }
                TaskLoader.tasks[e.itemId].typeId = 0;
                return true;
            case 21: // GAMEHINT
                showSlideText(e.text, true);
                return true;
            case 61: // CLEANHINT
                slideText = null;
                return true;
            case 57: // SETTASKMOTION: a SETMOTION that lasts, kept in taskMotions and set again on each map load
                for (int i = 0; e.grid != null && i < e.grid.length; i++) {
                    // Each man keeps one lasting motion. Any earlier row for him is removed before
                    // the new one is added.
                    for (int j = taskMotions.size() - 1; j >= 0; j--) {
                        if (((int[]) taskMotions.elementAt(j))[0] == e.grid[i][0]) {
                            taskMotions.removeElementAt(j);
                        }
                    }
                    taskMotions.addElement(new int[] { e.grid[i][0], e.grid[i][1] });
                }
                // falls through
            case 22: // SETMOTION
                for (int i = 0; e.grid != null && i < e.grid.length; i++) {
                    Creature s = man(e.grid[i][0]);
                    if (s != null) {
                        s.setState(s.getFacing(), e.grid[i][1], -1);
                    }
                }
                return true;
            case 49: // NPCACTION
                for (int i = 0; i < e.grid.length; i++) {
                    Creature s = man(e.grid[i][0]);
                    if (s != null) {
                        s.setState(s.getFacing(), e.grid[i][1], e.grid[i][2]);
                    }
                }
                return true;
            case 23: // DELVECTOR
                recipes.addElement(e.values);
                // The record is always kept. On the current map, kind 0 removes the NPC now (never
                // the hero) and kind 1 removes the rects with that id.
                if (e.values[0] == currentMapId) {
                    Creature s = e.values[1] == 0 ? man(e.values[2]) : null;
                    if (s != null && s != player) {
                        npcs.removeElement(s);
                    }
                    for (int i = triggers.size() - 1; e.values[1] == 1 && i >= 0; i--) {
                        if (((Counters) triggers.elementAt(i)).areaCount == e.values[2]) {
                            triggers.removeElementAt(i);
                        }
                    }
                }
                return true;
            case 24: // RECVECTOR
                // Only the record is dropped. Objects already removed from the current map stay
                // gone until the map is loaded again.
                for (int i = recipes.size() - 1; i >= 0; i--) {
                    int[] row = (int[]) recipes.elementAt(i);
                    if (row[0] == e.values[0] && row[1] == e.values[1] && row[2] == e.values[2]) {
                        recipes.removeElementAt(i);
                    }
                }
                return true;
            case 28: // RELIVE
                player.restoreVitals();
                player.defeated = false;
                return true;
            case 29: // WAIT
                // The block holds for itemId ticks, counted down at the top of runScript.
                waitTicks = e.itemId;
                return false;
            case 58: // NOKEYTIME
                noKeyTicks = e.itemId;
                // Returns true: the block goes on, and only the hero's input is locked.
                return true;
            case 52: // KEYPRESSED
                keyMask = e.itemId;
                return false;
            case 53: // KEYRELEASED
                waitRelease = true;
                return false;
            case 30: // MONSTERITEM
                // Each row is added as given. Repeated events add repeated rows, until
                // DELMONSTERITEM removes every row of that monster type.
                for (int i = 0; i < e.grid.length; i++) {
                    extraDrops.addElement(e.grid[i]);
                }
                return true;
            case 31: // DELMONSTERITEM
                for (int i = extraDrops.size() - 1; i >= 0; i--) {
                    if (((int[]) extraDrops.elementAt(i))[0] == e.itemId) {
                        extraDrops.removeElementAt(i);
                    }
                }
                return true;
            case 32: // ADDPOINT
                actorManager.addStat(e.itemId, e.amount);
                // Stats are recalculated so the added point shows at once.
                player.recalcStats();
                return true;
            case 33: // COUNTKILL
                // Starts a count at 0 only when the monster is untracked, so an existing count is
                // never reset.
                if (killCount(e.itemId) == -1) {
                    int[][] rows = new int[killCounts.length + 1][];
                    System.arraycopy(killCounts, 0, rows, 0, killCounts.length);
                    rows[killCounts.length] = new int[] { e.itemId, 0 };
                    killCounts = rows;
                }
                return true;
            case 34: // DELCOUNTKILL
                // The new array is one row shorter only when the monster is tracked. With rows
                // {5,3} and {7,1}, deleting 5 leaves {7,1}.
                int[][] rows = new int[killCount(e.itemId) == -1 ? killCounts.length : killCounts.length - 1][];
                for (int i = 0, j = 0; i < killCounts.length; i++) {
                    if (killCounts[i][0] != e.itemId) {
                        rows[j++] = killCounts[i];
                    }
                }
                killCounts = rows;
                return true;
            case 35: // COUNTTIME
                timedTaskActive = true;
                timedTaskSeconds = e.itemId;
                return true;
            case 36: // DELCOUNTTIME
                timedTaskActive = false;
                timedTaskSeconds = 0;
                return true;
            case 38: // CLEANPOINT
                player.resetState();
                return true;
            case 40: // GAMESAVE
                new GameSaver(this, gameCanvas).saveGame(e.itemId);
                return true;
            case 41: // QUAKE
                quakeTicks = e.itemId;
                return true;
            case 42: // GAMEOVER
                // Clearing the block and returning false stops the script at once. The scene
                // change to the menu happens outside.
                block = null;
                resetAll();
                return false;
            case 43: // PLAYANI
                for (int i = 0; i < e.grid.length; i++) {
                    int[] r = e.grid[i];
                    // A row is {id, sprite data, kind, x, y, state, repeats, laststop}.
                    Sprite s = new Sprite(this, (byte) r[2], r[0], r[3], r[4], 0, 0, (byte) 4, r[1], 0);
                    // State packs facing and motion as motion * 4 + facing: 9 gives facing 1 and
                    // motion 2.
                    s.setState(r[5] % 4, r[5] / 4, r[6]);
                    anims.addElement(new Object[] { new int[] { r[0], r[7] }, s });
                }
                return true;
            case 44: // DELANI
                for (int i = anims.size() - 1; i >= 0; i--) {
                    if (((int[]) ((Object[]) anims.elementAt(i))[0])[0] == e.itemId) {
                        anims.removeElementAt(i);
                    }
                }
                return true;
            case 45: // SMS: holds the block until the prompt is answered
                // True lets the block continue and false holds it. What decides is
                // requestFeature's result.
                return SmsBilling.requestFeature(e.itemId);
            case 5: // SENCELAYOUT
                // A flag-off layout event clears the background, and the map's layers show again.
                layout = e.flag ? e : null;
                layoutImage = e.flag && e.label != null && e.label.length() > 0 ? GfxUtil.loadImage(null, e.label) : null;
                return true;
            case 59: // MANUI
                hudShown = e.itemId != 0;
                return true;
            case 55: // COLOR
                // The block waits the five ticks of the flash.
                flashTicks = 5;
                return false;
            case 39: // GAMESTART: a new game, as the menu starts one
                block = null;
                MainCanvas.pendingScene = 0;
                return false;
            case 47: // MOVIE
                // Neither bar height nor speed can go negative, and the speed is at least 1, so
                // the bars always reach the target.
                movieTarget = Math.max(0, e.itemId);
                movieSpeed = Math.max(1, e.rank);
                return true;
            case 54: // ADDEXP
                player.addExperience(e.itemId);
                return true;
            case 60: // PLAYMUSIC
                // Tracks play only while music is on.
                if (musicOn) {
                    musicPlayer.play((byte) e.itemId, e.amount);
                }
                return true;
            default:
                // Unknown event types do nothing and the block goes on.
                return true;
        }
    }

    /** Goes on with the block of event slot when the test holds, of quantity when it fails. */
    boolean branch(boolean yes, GameEvent e) {
        // Jumps to the matching block. With none, the current block simply goes on.
        Vector next = findEvent(yes ? e.slot : e.quantity);
        if (next != null) {
            startBlock(next);
        }
        // Always true, so the loop continues in whichever block is now current.
        return true;
    }

    /** The billing prompt's confirm: one message is sent; the feature applies once all are paid. */
    void confirmBilling() {
        if (SmsBilling.sendSms()) {
            // A feature may take several messages. With messageCount 2, the first success moves
            // currentSlot to 1 and asks again, and the second applies the feature.
            SmsBilling.currentSlot++;
            if (SmsBilling.currentSlot < SmsBilling.messageCount) {
                SmsBilling.promptPending = true;
                return;
            }
            // The slot and pending feature are reset before applying, so a new request starts
            // clean.
            SmsBilling.currentSlot = 0;
            int feature = SmsBilling.pendingFeature;
            SmsBilling.pendingFeature = -1;
            SmsBilling.setFeatureEnabled(feature);
            switch (feature) {
                case 3:
                    gold += 10000;
                    break;
                case 4:
                    for (int i = 0; i < 3; i++) {
                        player.levelUp();
                    }
                    player.recalcStats();
                    break;
                case 5:
                    // The item built uses the mall's last choice.
                    player.addItem(ItemTable.newItemInstance(ShopMenu2.lastChoice, 32));
                    break;
                case 6:
                    player.resetState();
                    break;
                case 8:
                    player.restoreVitals();
                    player.defeated = false;
                    // Feature 8 is the in-place revive. Returning to PLAY leaves the defeat
                    // screen.
                    sceneState = PLAY;
                    break;
                case 10:
                    player.skillPoints += 5;
                    break;
            }
            showMessage("支付成功，功能已开通");
        } else {
            // A failed send abandons the whole purchase, including any messages already sent for
            // it.
            SmsBilling.currentSlot = 0;
            SmsBilling.pendingFeature = -1;
            showMessage("支付失败，功能未开通");
        }
    }

    public void onUpdate() {
    }
}
