/*
 * Runs the title and main menu screen, with a staged opening animation, a main menu, its
 * sub-pages, and two full-screen scrolling-text modes. menuState is shared by all of these: it is
 * the highlighted main-menu item, and once inSubMenu is set it picks which sub-page renderFrame
 * draws and handleInput drives. cursor is the position inside a sub-page. frameTimer is reused as
 * a frame index or tick counter by each opening step and by the intro. onExit drops every loaded
 * resource, so onEnter must run again before the screen is drawn.
 */
import java.lang.reflect.Array;

/**
 * Title and main-menu screen. onEnter loads resources and starts the opening sequence, onTick
 * advances it once per tick, and renderFrame draws the current step. Credit mode and intro mode
 * take priority over everything else.
 */
public class MenuScreen implements GameListener
{
    /**
     * Set only by the one-argument constructor. The canvas supplies screen size, frameCount, input
     * clearing and text resources to every method here.
     */
    private MainCanvas canvas = null;
    /**
     * Created on the first getInstance call. Later calls return it and ignore their canvas
     * argument.
     */
    static MenuScreen instance = null;

    /**
     * introTexts, imagePaths and pageNames are read with one shared random index in enterCredit,
     * so the other two need an entry for every index of imagePaths.
     */
    static String[] introTexts;
    static String[] imagePaths;
    static String[] pageNames;
    /**
     * Passed to canvas.midlet.platformRequest when a confirm key is pressed in credit mode.
     */
    private String nextPage = "";
    /**
     * Wrapped lines drawn by paintIntro and paintCredit. scrollText also uses their count to work
     * out when to wrap.
     */
    String[] textLines;
    /**
     * Y of the first text line. scrollText lowers it by one per tick, starting from the canvas
     * height.
     */
    int textScrollY;

    /**
     * These name the values of state. The switch statements in renderFrame, onTick and handleInput
     * compare against the literal numbers instead.
     */
    private final byte stateFadeIn = (byte)0;
    private final byte stateFadeOut = (byte)1;
    private final byte stateRenDelay = (byte)2;
    private final byte stateRenPage = (byte)3;
    private final byte stateMenuOpen = (byte)4;
    private final byte stateFade = (byte)5;
    private final byte stateMain = (byte)99;
    /**
     * -1 matches no case, so nothing is drawn or advanced until onEnter sets 0.
     */
    private byte state;

    /**
     * Selected main-menu item, kept within 0..maxMenuIndex by handleInput's wrapping. It also
     * picks the strip of menuTextImage that is drawn.
     */
    private int menuState;
    /**
     * Number of item strips stacked vertically in menutext.png. menuItemHeight is the image height
     * divided by this.
     */
    private int menuCount;
    private int menuItemHeight;
    private int menuTextWidth;
    /**
     * Worked in onEnter: with hasUrl it is 7 - 1 = 6, otherwise 6 - 1 = 5. Item 6, which opens
     * MainCanvas.url, can only be reached when hasUrl is set.
     */
    private int maxMenuIndex;

    private javax.microedition.lcdui.Image menuTextImage;
    /**
     * Drawn with sequence 0 as the timed build-up in state 4, and with sequence 1 looping in the
     * main menu.
     */
    private Animation menuDiAnim;
    private javax.microedition.lcdui.Image menuBgImage;
    private javax.microedition.lcdui.Image titleImage;
    private javax.microedition.lcdui.Image musicIcon;
    private javax.microedition.lcdui.Image uiBgImage;

    /**
     * moAnim lives only during state 0. renAnim2 lives from the end of state 0 to the end of state
     * 2. renAnim1 stays as the menu background figure.
     */
    private Animation moAnim;
    private Animation renAnim1;
    private Animation renAnim2;
    private Animation pageAnim;

    /**
     * Three drifting sprites, each {x, y, frame}. The frame runs 0 to 5 and wraps at 6 in
     * onTick.
     */
    private int[][] pageSprites;
    /**
     * Loaded in onEnter only when MainCanvas.hasExitLinks is set. Drawn in state 99 under the same
     * flag, so it is never drawn while null.
     */
    private javax.microedition.lcdui.Image touchIcon;

    /**
     * Sub-page position. The sound page uses 0 for the toggle and 1 for the volume, wrapped in
     * onTick. The slot page wraps it over 0..2. The list pages take it back from
     * GfxUtil.drawScrollList.
     */
    private int cursor;

    /**
     * When true, renderFrame and handleInput act on the sub-page chosen by menuState instead of
     * the opening or menu state.
     */
    private boolean inSubMenu;
    /**
     * Filled by selectMenuItem for pages 1, 3 and 4. Set to null whenever a sub-page is left.
     */
    private String[] subMenuItems;

    /**
     * Working copy edited on the sound page. It is sent to GameController.musicPlayer only on
     * confirm.
     */
    private boolean musicOn;
    /**
     * Changed in steps of 10 by key presses and clamped to 0..100 only in the next onTick.
     */
    private int volume;

    /**
     * While set, and credit mode is off, ticks, drawing and keys go to the intro methods.
     */
    private boolean introMode;
    /**
     * A new two-slot array is made in each onEnter. enterIntro fills both slots, and introIndex
     * picks the one shown.
     */
    private javax.microedition.lcdui.Image[] introImages;
    private int introIndex;

    /**
     * Static, so it counts onTick calls across all instances.
     */
    private static int tickCount;
    int pageIndex;
    /**
     * Full-screen fill in state 1: black until frameTimer reaches 4, then white.
     */
    int fadeColor;
    /**
     * Shared counter that is reset to 0 at each opening transition. It is a frame index in states
     * 0, 2 and 4 and a plain tick count in states 1, 3 and 5 and in tickIntro.
     */
    int frameTimer;
    javax.microedition.lcdui.Image creditImage;
    /**
     * While set, it overrides intro mode and every other state in onTick, renderFrame and
     * handleInput.
     */
    boolean creditMode;
    boolean pausedFlag;
    /**
     * Set by confirming a slot whose text ends with the checked suffix. While set, page 1 draws an
     * overlay and ignores navigation and back. The next confirm clears it.
     */
    boolean archiveEmpty;
    /**
     * True makes the back key in credit mode call exitApp. Entering credit from the menu's back
     * key clears it, so back returns to the menu, and leaving credit sets it true again.
     */
    boolean exitMode;

    /**
     * Gives the same defaults as the canvas constructor but leaves canvas null.
     */
    public MenuScreen()
    {
        // -1 is a state no switch handles, so nothing is drawn or advanced until onEnter.
        state = (byte)-1;
        menuCount = 7;
        menuTextImage = null;
        menuDiAnim = null;
        menuBgImage = null;
        titleImage = null;
        musicIcon = null;
        uiBgImage = null;
        moAnim = null;
        renAnim1 = null;
        renAnim2 = null;
        pageAnim = null;
        pageSprites = null;
        touchIcon = null;
        inSubMenu = false;
        subMenuItems = null;
        // 20 shows as two filled bars with the third bar in red on the sound page (level 20 / 10 =
        // 2).
        volume = 20;
        introMode = false;
        introImages = null;
        introIndex = 0;
        pageIndex = 0;
        fadeColor = 0;
        // onEnter sets this to 0 before the opening sequence reads it.
        frameTimer = 2;
        creditImage = null;
        creditMode = false;
        pausedFlag = false;
        archiveEmpty = false;
        exitMode = true;
    }

    /**
     * Same field defaults as the no-argument constructor, plus the canvas that every method needs.
     */
    public MenuScreen(final MainCanvas canvas) {
        this.state = (byte)-1;
        this.menuCount = 7;
        this.menuTextImage = null;
        this.menuDiAnim = null;
        this.menuBgImage = null;
        this.titleImage = null;
        this.musicIcon = null;
        this.uiBgImage = null;
        this.moAnim = null;
        this.renAnim1 = null;
        this.renAnim2 = null;
        this.pageAnim = null;
        this.pageSprites = null;
        this.touchIcon = null;
        this.inSubMenu = false;
        this.subMenuItems = null;
        this.volume = 20;
        this.introMode = false;
        this.introImages = null;
        this.introIndex = 0;
        this.pageIndex = 0;
        this.fadeColor = 0;
        this.frameTimer = 2;
        this.creditImage = null;
        this.creditMode = false;
        this.pausedFlag = false;
        this.archiveEmpty = false;
        this.exitMode = true;
        this.canvas = canvas;
    }

    /**
     * Lazily creates the single shared screen.
     */
    public static MenuScreen getInstance(final MainCanvas canvas) {
        if (MenuScreen.instance == null) {
            MenuScreen.instance = new MenuScreen(canvas);
        }
        return MenuScreen.instance;
    }

    /**
     * Resets menu position, cursor and sub-page, and sets state to -1, then drops every image,
     * animation and introImages. creditMode and introMode are left as they are, and onEnter must
     * run before enterIntro, because that method writes into introImages.
     */
    @Override
    public void onExit() {
        this.cursor = 0;
        this.menuState = 0;
        this.state = -1;
        this.subMenuItems = null;
        this.touchIcon = null;
        this.menuTextImage = null;
        this.menuDiAnim = null;
        this.inSubMenu = false;
        this.menuBgImage = null;
        this.titleImage = null;
        this.moAnim = null;
        this.renAnim1 = null;
        this.renAnim2 = null;
        this.pageAnim = null;
        this.introImages = null;
        this.musicIcon = null;
        this.uiBgImage = null;
        this.pageSprites = null;
    }

    /**
     * Draws in priority order: credit text, intro text, then the opening or menu step when no
     * sub-page is open, otherwise the sub-page for menuState.
     */
    @Override
    public void renderFrame(final javax.microedition.lcdui.Graphics graphics) {
        if (this.creditMode) {
            this.paintCredit(graphics);
            return;
        }
        if (this.introMode) {
            this.paintIntro(graphics);
            return;
        }
        if (!this.inSubMenu) {
            switch (this.state) {
                case 0: {
                    // State 0: white screen with the icon, the centred prompt string, two choice
                    // labels in the bottom corners, and moAnim at frame frameTimer.
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                    graphics.drawImage(this.musicIcon, this.canvas.screenWidth / 2 - 15, this.canvas.screenHeight / 2 - 30, 0);
                    graphics.setColor(0);
                    // Centred by halving the leftover width. For example, on a 240-wide screen
                    // with a 120-wide string, x is (240 - 120) / 2 = 60.
                    graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", (this.canvas.screenWidth - MainCanvas.font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f")) / 2, this.canvas.screenHeight / 2, 0);
                    graphics.drawString("\u662f", 0, this.canvas.screenHeight - MainCanvas.fontHeight, 0);
                    // Right-aligned by moving in by one CJK character width, which fits a
                    // one-character label.
                    graphics.drawString("\u5426", this.canvas.screenWidth - MainCanvas.cjkCharWidth, this.canvas.screenHeight - MainCanvas.fontHeight, 0);
                    Animation.drawSequence(this.moAnim, graphics, this.canvas.screenWidth / 2, this.canvas.screenHeight / 2, 0, this.frameTimer, false);
                    break;
                }
                case 1: {
                    // State 1 is a flat fill that onTick switches from black to white.
                    graphics.setColor(this.fadeColor);
                    graphics.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                    break;
                }
                case 2: {
                    graphics.setColor(0);
                    graphics.drawImage(this.menuBgImage, 0, 0, 0);
                    // renAnim1 is drawn first. While frameTimer is below 7, the black fill (color
                    // set to 0 above) covers it, so only renAnim2 shows over black for its first
                    // seven frames.
                    Animation.drawSequence(this.renAnim1, graphics, this.canvas.screenWidth / 2 + 25, this.canvas.screenHeight / 2, 0, 0, false);
                    if (this.frameTimer < 7) {
                        graphics.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                    }
                    Animation.drawSequence(this.renAnim2, graphics, this.canvas.screenWidth / 2, this.canvas.screenHeight / 2, 0, this.frameTimer, false);
                    break;
                }
                case 3: {
                    graphics.drawImage(this.menuBgImage, 0, 0, 0);
                    // frameCount / 3 % 3 cycles frames 0, 1, 2 and changes every third frame. For
                    // example, frameCount 10 gives 0 and 13 gives 1.
                    Animation.drawSequence(this.renAnim1, graphics, this.canvas.screenWidth / 2 + 25, this.canvas.screenHeight / 2, 0, this.canvas.frameCount / 3 % 3, false);
                    for (int i = 0; i < 3; ++i) {
                        Animation.drawSequence(this.pageAnim, graphics, this.pageSprites[i][0], this.pageSprites[i][1], 0, this.pageSprites[i][2], false);
                    }
                    break;
                }
                case 4: {
                    graphics.drawImage(this.menuBgImage, 0, 0, 0);
                    Animation.drawSequence(this.renAnim1, graphics, this.canvas.screenWidth / 2 + 25, this.canvas.screenHeight / 2, 0, this.canvas.frameCount / 3 % 3, false);
                    // Sequence 0 is indexed by frameTimer, which onTick advances until this
                    // sequence's last frame.
                    Animation.drawSequence(this.menuDiAnim, graphics, 120, this.canvas.screenHeight / 2 + 125, 0, this.frameTimer, false);
                    for (int i = 0; i < 3; ++i) {
                        Animation.drawSequence(this.pageAnim, graphics, this.pageSprites[i][0], this.pageSprites[i][1], 0, this.pageSprites[i][2], false);
                    }
                    break;
                }
                case 5: {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
                    break;
                }
                case 99: {
                    graphics.drawImage(this.menuBgImage, 0, 0, 0);
                    Animation.drawSequence(this.renAnim1, graphics, this.canvas.screenWidth / 2 + 25, this.canvas.screenHeight / 2, 0, this.canvas.frameCount / 3 % 3, false);
                    graphics.drawImage(this.titleImage, 20, 20, 0);
                    // The looping menu animation uses sequence 1, with frameCount / 3 % 4 stepping
                    // frames 0 to 3.
                    Animation.drawSequence(this.menuDiAnim, graphics, 120, this.canvas.screenHeight / 2 + 125, 1, this.canvas.frameCount / 3 % 4, false);
                    // Draws a strip menuTextWidth wide and one item height tall, with menuState as
                    // the tile argument, so the strip shown follows the selection.
                    GfxUtil.drawTiledImage(graphics, this.menuTextImage, (this.canvas.screenWidth - this.menuTextWidth) / 2, this.canvas.screenHeight / 2 + 114, this.menuTextWidth, this.menuItemHeight, this.menuState);
                    if (MainCanvas.hasExitLinks) {
                        graphics.drawImage(this.touchIcon, this.canvas.screenWidth - this.touchIcon.getWidth(), this.canvas.screenHeight - this.touchIcon.getHeight(), 0);
                    }
                    for (int i = 0; i < 3; ++i) {
                        Animation.drawSequence(this.pageAnim, graphics, this.pageSprites[i][0], this.pageSprites[i][1], 0, this.pageSprites[i][2], false);
                    }
                    return;
                }
            }
            // Any other state, including -1 after onExit, draws nothing.
            return;
        }
        // Sub-page background and border. menuState 0, 5 and 6 have no case below, so they show
        // only this.
        graphics.drawImage(this.uiBgImage, 0, 0, 0);
        GfxUtil.drawFrame(graphics, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight, false, 2);
        switch (this.menuState) {
            case 2: {
                // Sound settings: music on/off toggle and a ten-step volume bar
                graphics.setColor(16777215);
                // Left margin that centres a five-character box in one half. For example, width
                // 240 and character width 12 give (120 - 60) / 2 = 30.
                final int offset = (this.canvas.screenWidth / 2 - MainCanvas.cjkCharWidth * 5) / 2;
                // The box sits in the left half when musicOn is true and in the right half when it
                // is false, so the highlight marks the current choice.
                graphics.fillRect((this.musicOn ? 0 : (this.canvas.screenWidth / 2)) + offset, (this.canvas.screenHeight / 2 - MainCanvas.fontHeight) / 2 - 2, MainCanvas.cjkCharWidth * 5, MainCanvas.fontHeight + 4);
                if (this.cursor == 1) {
                    // With the cursor on 1 (volume), a four-character box highlights the centre
                    // label row.
                    graphics.fillRect((this.canvas.screenWidth / 2 - MainCanvas.cjkCharWidth * 4) / 2, this.canvas.screenHeight / 2 - MainCanvas.fontHeight / 2 - 2, MainCanvas.cjkCharWidth * 4, MainCanvas.fontHeight + 4);
                }
                graphics.setColor(0);
                graphics.drawString("\u97f3\u4e50\u5f00", (this.canvas.screenWidth / 2 - MainCanvas.cjkCharWidth * 3) / 2, (this.canvas.screenHeight / 2 - MainCanvas.fontHeight) / 2, 0);
                graphics.drawString("\u97f3\u4e50\u5173", (this.canvas.screenWidth / 2 - MainCanvas.cjkCharWidth * 3) / 2 + this.canvas.screenWidth / 2, (this.canvas.screenHeight / 2 - MainCanvas.fontHeight) / 2, 0);
                graphics.drawString("\u97f3\u91cf", (this.canvas.screenWidth / 2 - MainCanvas.cjkCharWidth * 2) / 2, this.canvas.screenHeight / 2 - MainCanvas.fontHeight / 2, 0);
                graphics.setColor(16777215);
                // Whole steps of ten. Volume 20 gives level 2: bars 0 and 1 filled white, bar 2
                // filled red, bars 3 to 9 outlined. Volume 100 gives level 10, with every bar
                // white and none red.
                final int level = this.volume / 10;
                // Ten bars with equal gaps across width - 20. On a 240-wide screen barWidth is 11,
                // so bar n starts at x 5 + 10 + 22n.
                final int barWidth = (this.canvas.screenWidth - 20) / 20;
                // Each bar is barStep taller than the last, and all share a bottom edge at
                // screenHeight - 10. For height 320, barStep is 13, and bar 9 is 10 + 117 = 127
                // tall.
                final int barStep = (this.canvas.screenHeight - 20) / 22;
                for (int bar = 0; bar < 10; ++bar) {
                    if (bar < level) {
                        graphics.fillRect(barWidth / 2 + 10 + barWidth * bar * 2, this.canvas.screenHeight - 20 - barStep * bar, barWidth, 10 + barStep * bar);
                    }
                    else if (bar == level) {
                        graphics.setColor(16711680);
                        graphics.fillRect(barWidth / 2 + 10 + barWidth * bar * 2, this.canvas.screenHeight - 20 - barStep * bar, barWidth, 10 + barStep * bar);
                        graphics.setColor(16777215);
                    }
                    else {
                        graphics.drawRect(barWidth / 2 + 10 + barWidth * bar * 2, this.canvas.screenHeight - 20 - barStep * bar, barWidth, 10 + barStep * bar);
                    }
                }
                GameController.drawPageMarkers(graphics, 0);
                break;
            }
            case 3:
            case 4: {
                graphics.setColor(16777215);
                // The cursor is written back from the list drawer's return value, which keeps it
                // in step with what the list shows.
                this.cursor = GfxUtil.drawScrollList(this.canvas, graphics, this.subMenuItems, this.cursor, 10, 10, this.canvas.screenWidth - 20, this.canvas.screenHeight - 20, false);
                GameController.drawPageMarkers(graphics, 1);
                break;
            }
            case 1: {
                // Page 1 draws the three slot texts that selectMenuItem copied from
                // canvas.timeTexts.
                GfxUtil.drawButtonRow(this.canvas, this.subMenuItems, graphics, this.cursor, 10, 10, this.canvas.screenWidth - 20, this.canvas.screenHeight - 20, true);
                GameController.drawPageMarkers(graphics, 0);
                if (this.archiveEmpty) {
                    // A band one line tall, centred vertically, holds the notice while
                    // archiveEmpty is set.
                    GfxUtil.drawFrame(graphics, 0, (this.canvas.screenHeight - (MainCanvas.fontHeight + 10)) / 2, this.canvas.screenWidth, MainCanvas.fontHeight + 10, true, 3);
                    graphics.setColor(0);
                    graphics.drawString("\u5b58\u6863\u65e0", (this.canvas.screenWidth - MainCanvas.font.stringWidth("\u5b58\u6863\u65e0")) / 2, (this.canvas.screenHeight - MainCanvas.fontHeight) / 2, 0);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Loads everything the opening and menu need and restarts at state 0 with menuState 0. It also
     * re-reads the screen size into the canvas fields.
     */
    @Override
    public void onEnter() {
        // A fresh slot array is needed here because onExit nulls introImages.
        this.introImages = new javax.microedition.lcdui.Image[2];
        this.creditMode = false;
        this.state = 0;
        this.menuState = 0;
        this.pageAnim = new Animation("/menu/page.ani");
        // Builds an int[3][3] through reflection. Each row is {x, y, frame} for one drifting
        // sprite.
        final int[] dims = { 3, 3 };
        this.pageSprites = (int[][])Array.newInstance(int.class, dims);
        for (int i = 0; i < 3; ++i) {
            // x is screenWidth plus GfxUtil.randomBelow(screenWidth), y is 60 minus
            // randomBelow(30), and the frame comes from randomBelow(6), matching the 0..5 frame
            // range.
            this.pageSprites[i][0] = this.canvas.screenWidth + GfxUtil.randomBelow(this.canvas.screenWidth);
            this.pageSprites[i][1] = 60 - GfxUtil.randomBelow(30);
            this.pageSprites[i][2] = GfxUtil.randomBelow(6);
        }
        // The title is kept if already loaded, but onExit always nulls it first.
        if (this.titleImage == null) {
            this.titleImage = GfxUtil.loadImage(this.titleImage, "/menu/title1.png");
        }
        this.moAnim = new Animation("/menu/mo.ani");
        this.uiBgImage = GfxUtil.loadImage(this.uiBgImage, "/UIbg.png");
        this.musicIcon = GfxUtil.loadImage(this.musicIcon, "/music.png");
        // Worked: hasUrl gives 7, then the decrement below gives 6. Without it, 6 becomes 5.
        if (MainCanvas.hasUrl) {
            this.maxMenuIndex = this.menuCount;
        }
        else {
            this.maxMenuIndex = this.menuCount - 1;
        }
        --this.maxMenuIndex;
        this.menuTextImage = GfxUtil.loadImage(this.menuTextImage, "/menu/menutext.png");
        this.menuDiAnim = new Animation("/menu/menudi.ani");
        // Strip height is the image height split evenly over menuCount. A 350-pixel-tall image
        // gives 50.
        this.menuItemHeight = this.menuTextImage.getHeight() / this.menuCount;
        this.menuTextWidth = this.menuTextImage.getWidth();
        if (MainCanvas.hasExitLinks) {
            this.touchIcon = GfxUtil.loadImage(this.touchIcon, "/tg.png");
        }
        this.menuBgImage = GfxUtil.loadImage(this.menuBgImage, "/menu/menubg.png");
        // The other screens draw from these canvas fields, so they are refreshed here from the
        // canvas's real size.
        this.canvas.screenWidth = this.canvas.getWidth();
        this.canvas.screenHeight = this.canvas.getHeight();
        // Starts moAnim at frame 0 for state 0.
        this.frameTimer = 0;
    }

    /**
     * Draws the text first, then blacks out a top band as tall as the current intro image and
     * draws that image over it, so the lines scroll up behind the picture. The bottom strip holds
     * the right-aligned label, and the caller's color is restored.
     */
    void paintIntro(final javax.microedition.lcdui.Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        graphics.setColor(255, 255, 255);
        final int height = MainCanvas.font.getHeight();
        // Each line sits height + 3 pixels below the last, measured from textScrollY.
        for (int i = 0; i < this.textLines.length; ++i) {
            graphics.drawString(this.textLines[i], 5, this.textScrollY + (height + 3) * i, 0);
        }
        graphics.setColor(0, 0, 0);
        // Reads the height of the current intro image, so enterIntro must have loaded it first.
        graphics.fillRect(0, 0, this.canvas.getWidth(), this.introImages[this.introIndex].getHeight());
        if (this.introImages[this.introIndex] != null) {
            graphics.drawImage(this.introImages[this.introIndex], (this.canvas.screenWidth - this.introImages[this.introIndex].getWidth()) / 2, 0, 0);
        }
        // Bottom strip one font-height tall. It is still black here, because the color was set to
        // black before the top band.
        graphics.fillRect(0, this.canvas.screenHeight - height, this.canvas.getWidth(), height);
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u8df3\u8fc7", this.canvas.screenWidth - MainCanvas.font.stringWidth("\u8df3\u8fc7"), this.canvas.screenHeight - height, 0);
        graphics.setColor(color);
    }

    @Override
    public void onPointerPressed(final int x, final int y) {
    }

    /**
     * Same layout as paintIntro, with a fixed 60-pixel top band, which matches the 60 in
     * scrollText's wrap threshold. Two labels sit in the bottom strip, and the caller's color is
     * restored.
     */
    void paintCredit(final javax.microedition.lcdui.Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        graphics.setColor(255, 255, 255);
        final int height = MainCanvas.font.getHeight();
        for (int i = 0; i < this.textLines.length; ++i) {
            graphics.drawString(this.textLines[i], 5, this.textScrollY + (height + 3) * i, 0);
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.canvas.screenWidth, 60);
        if (this.creditImage != null) {
            graphics.drawImage(this.creditImage, (this.canvas.screenWidth - this.creditImage.getWidth()) / 2, 0, 0);
        }
        graphics.fillRect(0, this.canvas.screenHeight - height, this.canvas.getWidth(), height);
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u53bb\u770b\u770b", 0, this.canvas.screenHeight - height, 0);
        // The right label follows exitMode, matching what the back key does in handleCreditKey.
        String backLabel = "\u8fd4\u56de";
        if (this.exitMode) {
            backLabel = "\u9000\u51fa";
        }
        graphics.drawString(backLabel, this.canvas.screenWidth - MainCanvas.font.stringWidth(backLabel), this.canvas.screenHeight - height, 0);
        graphics.setColor(color);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onPointerDragged(final int x, final int y) {
    }

    /**
     * Counts the tick, handles input, then advances exactly one of credit scrolling, intro
     * scrolling, or the opening step. The page sprites and sound-page limits are updated only in
     * the last of these cases.
     */
    @Override
    public void onTick() {
        ++MenuScreen.tickCount;
        // heldKeys is tested as a whole. Keys therefore act on the same tick as the step they may
        // change.
        if (MainCanvas.heldKeys != 0) {
            this.handleInput();
        }
        // Credit and intro return early, so the page sprites do not move and the opening does not
        // advance in those modes.
        if (this.creditMode) {
            this.scrollText();
            return;
        }
        if (this.introMode) {
            this.tickIntro();
            return;
        }
        // Opening sequence: music prompt, flash, character animation, page intro, then the main menu (99)
        switch (this.state) {
            case 0: {
                // Advances one frame every third canvas frame and stops at the last index of
                // sequence 0. A ten-frame sequence ends at frameTimer 9, after about 27 frames.
                if (this.canvas.frameCount % 3 == 0) {
                    ++this.frameTimer;
                }
                // An exact match is needed, so the step ends only when frameTimer lands on length
                // - 1.
                if (this.frameTimer == Animation.getSequenceLength(this.moAnim, 0) - 1) {
                    this.moAnim = null;
                    // Loads both figure animations that states 2 to 99 draw, then starts state 1
                    // on black.
                    this.renAnim2 = new Animation("/menu/ren2.ani");
                    this.renAnim1 = new Animation("/menu/ren1.ani");
                    this.frameTimer = 0;
                    this.fadeColor = 0;
                    this.state = 1;
                    break;
                }
                break;
            }
            // Ticks 1 to 3 stay black, 4 and 5 are white, and 6 moves on to state 2.
            case 1: {
                ++this.frameTimer;
                if (this.frameTimer == 4) {
                    this.fadeColor = 16777215;
                    break;
                }
                if (this.frameTimer == 6) {
                    this.state = 2;
                    this.frameTimer = 0;
                    break;
                }
                break;
            }
            case 2: {
                // renAnim2 plays at one frame per four canvas frames. renderFrame hides renAnim1
                // until frame 7.
                if (this.canvas.frameCount % 4 == 0) {
                    ++this.frameTimer;
                }
                if (this.frameTimer == Animation.getSequenceLength(this.renAnim2, 0) - 1) {
                    this.renAnim2 = null;
                    // Replaces the pageAnim already loaded in onEnter before the sprites are first
                    // drawn in state 3.
                    this.pageAnim = new Animation("/menu/page.ani");
                    this.frameTimer = 0;
                    this.state = 3;
                    break;
                }
                break;
            }
            case 3: {
                ++this.frameTimer;
                // State 3 holds for 30 ticks of sprites and the idle figure.
                if (this.frameTimer == 30) {
                    this.frameTimer = 0;
                    this.state = 4;
                    break;
                }
                break;
            }
            case 4: {
                // Plays menuDiAnim sequence 0 at one frame per two canvas frames, then moves to a
                // white flash.
                if (this.canvas.frameCount % 2 == 0) {
                    ++this.frameTimer;
                }
                if (this.frameTimer == Animation.getSequenceLength(this.menuDiAnim, 0) - 1) {
                    this.frameTimer = 0;
                    this.state = 5;
                    break;
                }
                break;
            }
            // Eight white ticks, then the main menu.
            case 5: {
                ++this.frameTimer;
                if (this.frameTimer == 8) {
                    this.frameTimer = 0;
                    this.state = 99;
                    break;
                }
                break;
            }
        }
        // Only the states that draw the sprites move them.
        if (this.state == 3 || this.state == 4 || this.state == 99) {
            // Drifting pages: move left and down, respawn off the right edge
            for (int i = 0; i < 3; ++i) {
                // Each tick, x drops by 3 plus randomBelow(3) and y grows by randomBelow(5).
                this.pageSprites[i][0] -= GfxUtil.randomBelow(3) + 3;
                this.pageSprites[i][1] += GfxUtil.randomBelow(5);
                if (this.pageSprites[i][0] < 0 || this.pageSprites[i][1] > this.canvas.screenHeight) {
                    // A sprite past the left edge or below the screen re-enters 20 pixels right of
                    // the screen at a new height. Its frame index carries on.
                    this.pageSprites[i][0] = this.canvas.screenWidth + 20;
                    this.pageSprites[i][1] = 60 - GfxUtil.randomBelow(30);
                }
                // Frames advance once every three canvas frames and wrap from 6 back to 0.
                if (this.canvas.frameCount % 3 == 1) {
                    ++this.pageSprites[i][2];
                }
                if (this.pageSprites[i][2] == 6) {
                    this.pageSprites[i][2] = 0;
                }
            }
        }
        if (this.inSubMenu && this.menuState == 2) {
            // The sound page has two rows, so the cursor wraps: -1 goes to 1 and 2 goes to 0.
            // Volume is clamped, not wrapped.
            if (this.cursor < 0) {
                this.cursor = 1;
            }
            else if (this.cursor > 1) {
                this.cursor = 0;
            }
            if (this.volume < 0) {
                this.volume = 0;
            }
            else if (this.volume > 100) {
                this.volume = 100;
            }
        }
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Codes are matched against the whole heldKeys value, so a combination of keys matches none of
     * them.
     */
    void handleCreditKey() {
        switch (MainCanvas.heldKeys) {
            case 16:
            case 32:
            case 4096: {
                try {
                    // The canvas is stopped before platformRequest is given nextPage. Exceptions from either
                    // call are swallowed, and the screen state is left unchanged.
                    this.canvas.stop();
                }
                catch (Exception ex) {}
                try {
                    this.canvas.midlet.platformRequest(this.nextPage);
                    return;
                }
                catch (javax.microedition.io.ConnectionNotFoundException e) {
                    return;
                }
            }
            // With exitMode set, back quits. Otherwise back returns to the main menu and restores
            // exitMode for the next credit entry.
            case 64: {
                if (this.exitMode) {
                    this.canvas.exitApp();
                    return;
                }
                this.inSubMenu = false;
                this.creditMode = false;
                this.exitMode = true;
                this.canvas.clearInput();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Scrolls the text each tick. The first image shows until frameTimer passes 100, then
     * introIndex stays at 1. frameTimer is 0 after the opening ends, so the switch comes on tick
     * 101.
     */
    void tickIntro() {
        this.scrollText();
        if (this.introIndex != 1) {
            ++this.frameTimer;
            if (this.frameTimer > 100) {
                this.introIndex = 1;
            }
        }
    }

    /**
     * Picks one random entry and starts its text just below the screen. nextPage is stored for the
     * confirm key.
     */
    void enterCredit() {
        final int index = GfxUtil.randomBelow(MenuScreen.imagePaths.length);
        this.textScrollY = this.canvas.getHeight();
        this.creditImage = GfxUtil.loadImage(this.creditImage, MenuScreen.imagePaths[index]);
        this.nextPage = MenuScreen.pageNames[index];
        // Wraps at 20 pixels under the canvas width, which leaves the 5-pixel left margin used in
        // paintCredit.
        this.textLines = GfxUtil.wrapText(MenuScreen.introTexts[index], this.canvas.getWidth() - 20, GameController.gameCanvas);
        this.creditMode = true;
    }

    /**
     * Loads both intro images and the text, then switches on intro mode, which takes over ticks,
     * drawing and keys.
     */
    void enterIntro() {
        this.textScrollY = this.canvas.getHeight();
        this.introImages[0] = GfxUtil.loadImage(this.introImages[0], "/menu/start1.png");
        this.introImages[1] = GfxUtil.loadImage(this.introImages[1], "/menu/start2.png");
        final String text = this.canvas.readText("/intro");
        // The first character of the read text is dropped before wrapping.
        this.textLines = GfxUtil.wrapText(text.substring(1, text.length()), this.canvas.getWidth() - 10, GameController.gameCanvas);
        this.introMode = true;
    }

    void scrollText() {
        // The text moves up one pixel per tick.
        --this.textScrollY;
        // Wraps once the text is a full block above the top band. Font height 16 and the 3-pixel
        // gap with 20 lines give a threshold of 60 - 380 = -320.
        if (this.textScrollY < 60 - (MainCanvas.font.getHeight() + 3) * this.textLines.length) {
            this.textScrollY = this.canvas.getHeight();
        }
    }

    /**
     * Back leaves the intro, sets pendingScene to 0, and resets through onExit, which also
     * releases the menu resources.
     */
    void handleIntroKey() {
        switch (MainCanvas.heldKeys) {
            case 64: {
                MainCanvas.pendingScene = 0;
                this.introMode = false;
                this.onExit();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Prepares data for the chosen item. handleInput then sets inSubMenu, so the sub-page opens
     * with this data.
     */
    public void selectMenuItem() {
        switch (this.menuState) {
            case 0: {
                // The intro takes over, and inSubMenu is still set true by the caller.
                this.enterIntro();
                break;
            }
            case 2: {
                // The music toggle starts from GameController.musicOn.
                this.musicOn = GameController.musicOn;
                break;
            }
            // Copies the three canvas time texts that page 1 lists and selects from.
            case 1: {
                this.subMenuItems = null;
                (this.subMenuItems = new String[3])[0] = this.canvas.timeTexts[0];
                this.subMenuItems[1] = this.canvas.timeTexts[1];
                this.subMenuItems[2] = this.canvas.timeTexts[2];
                break;
            }
            // Without exit links, this item quits. With them, it opens credit with the current
            // exitMode, which is true unless changed, so back there quits.
            case 5: {
                if (!MainCanvas.hasExitLinks) {
                    this.canvas.exitApp();
                    break;
                }
                this.enterCredit();
                break;
            }
            case 3: {
                final String text = this.canvas.readText("/help");
                this.subMenuItems = GfxUtil.wrapText(text.substring(1, text.length()), this.canvas.screenWidth - 40, this.canvas);
                break;
            }
            // Reachable only when hasUrl raises maxMenuIndex to 6. The canvas is stopped first,
            // and a failed request is ignored.
            case 6: {
                try {
                    this.canvas.stop();
                }
                catch (Exception ex) {}
                try {
                    this.canvas.midlet.platformRequest(MainCanvas.url);
                }
                catch (javax.microedition.io.ConnectionNotFoundException e) {
                }
                break;
            }
            // Both the about text here and the help text above are wrapped 40 pixels narrower than
            // the screen for the scroll list.
            case 4: {
                this.subMenuItems = GfxUtil.wrapText(this.canvas.aboutText, this.canvas.screenWidth - 40, this.canvas);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called from onTick only while heldKeys is nonzero. The clearInput at the end is skipped by
     * every early return.
     */
    public void handleInput() {
        // Routes keys by the same priority as drawing: credit, intro, opening or menu, then
        // sub-page.
        if (this.creditMode) {
            this.handleCreditKey();
            return;
        }
        if (this.introMode) {
            this.handleIntroKey();
            return;
        }
        if (!this.inSubMenu) {
            if (this.state != 99) {
                // Confirm keys skip the opening sequence
                switch (MainCanvas.heldKeys) {
                    case 16:
                    case 32:
                    case 4096: {
                        // The jump goes straight to state 99. The title and renAnim1 are loaded
                        // only if missing, which covers skipping during state 0, when renAnim1 is
                        // still null.
                        this.state = 99;
                        if (this.titleImage == null) {
                            this.titleImage = GfxUtil.loadImage(this.titleImage, "/menu/title1.png");
                        }
                        if (this.renAnim1 == null) {
                            this.renAnim1 = new Animation("/menu/ren1.ani");
                        }
                        this.frameTimer = 0;
                        break;
                    }
                    default:
                        break;
                }
            }
            else {
                // In the main menu, up and left move back and down and right move forward,
                // wrapping at both ends.
                switch (MainCanvas.heldKeys) {
                    case 1:
                    case 4:
                    case 512:
                    case 2048: {
                        // Wraps from 0 to maxMenuIndex. For example, with maxMenuIndex 5, pressing
                        // at item 0 selects item 5.
                        --this.menuState;
                        if (this.menuState < 0) {
                            this.menuState = this.maxMenuIndex;
                        }
                        break;
                    }
                    case 2:
                    case 8:
                    case 8192:
                    case 32768: {
                        ++this.menuState;
                        if (this.menuState > this.maxMenuIndex) {
                            this.menuState = 0;
                        }
                        break;
                    }
                    // Confirm fills the sub-page data first, then marks the sub-page open.
                    case 16:
                    case 32:
                    case 4096: {
                        this.selectMenuItem();
                        this.inSubMenu = true;
                        break;
                    }
                    // Back opens credit with exitMode cleared, so back in credit returns here.
                    case 64: {
                        if (MainCanvas.hasExitLinks) {
                            this.enterCredit();
                            this.exitMode = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else if (this.menuState != 1 && this.menuState != 3 && this.menuState != 4) {
            if (this.menuState == 2) {
                switch (MainCanvas.heldKeys) {
                    case 1:
                    case 512: {
                        --this.cursor;
                        break;
                    }
                    case 2:
                    case 32768: {
                        ++this.cursor;
                        break;
                    }
                    // Left and right both flip the toggle on row 0. On row 1 they step the volume
                    // by 10, and onTick clamps it to 0..100.
                    case 4:
                    case 2048: {
                        if (this.cursor == 0) {
                            if (this.musicOn) {
                                this.musicOn = false;
                            }
                            else {
                                this.musicOn = true;
                            }
                        }
                        else {
                            this.volume -= 10;
                        }
                        break;
                    }
                    case 8:
                    case 8192: {
                        if (this.cursor == 0) {
                            if (this.musicOn) {
                                this.musicOn = false;
                            }
                            else {
                                this.musicOn = true;
                            }
                        }
                        else {
                            this.volume += 10;
                        }
                        break;
                    }
                    case 16:
                    case 32:
                    case 4096: {
                        // Confirm passes the volume to musicPlayer, then plays (byte)0 when
                        // musicOn is set and (byte)-1 otherwise. Back leaves without applying.
                        GameController.musicPlayer.setVolume(this.volume);
                        if (this.musicOn) {
                            GameController.musicPlayer.play((byte)0, -1);
                        }
                        else {
                            GameController.musicPlayer.play((byte)(-1), -1);
                        }
                        this.inSubMenu = false;
                        this.subMenuItems = null;
                        break;
                    }
                    case 64: {
                        this.inSubMenu = false;
                        this.subMenuItems = null;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else {
            // Pages 1, 3 and 4. Only page 1 wraps the cursor over its three slots. For pages 3 and
            // 4 the scroll list's return value bounds it.
            switch (MainCanvas.heldKeys) {
                case 1:
                case 4:
                case 512:
                case 2048: {
                    // While the overlay is shown, this return skips clearInput.
                    if (this.archiveEmpty) {
                        return;
                    }
                    --this.cursor;
                    if (this.menuState == 1 && this.cursor < 0) {
                        this.cursor = 2;
                    }
                    break;
                }
                case 2:
                case 8:
                case 8192:
                case 32768: {
                    if (this.archiveEmpty) {
                        return;
                    }
                    ++this.cursor;
                    if (this.menuState == 1 && this.cursor > 2) {
                        this.cursor = 0;
                    }
                    break;
                }
                case 16:
                case 32:
                case 4096: {
                    if (this.menuState == 1) {
                        // Slots ending in the checked suffix only toggle the overlay. Any other
                        // slot sets pendingScene to 0 and records its index in
                        // MainCanvas.pendingKey.
                        if (this.subMenuItems[this.cursor].endsWith("\u7a7a")) {
                            this.archiveEmpty = (this.archiveEmpty ? false : true);
                        }
                        else {
                            MainCanvas.pendingScene = 0;
                            MainCanvas.pendingKey = this.cursor;
                        }
                    }
                    break;
                }
                // Back is blocked while the overlay is up. Otherwise it closes the page and resets
                // the cursor to the first row.
                case 64: {
                    if (this.archiveEmpty) {
                        return;
                    }
                    this.inSubMenu = false;
                    this.subMenuItems = null;
                    this.cursor = 0;
                    break;
                }
                default:
                    break;
            }
        }
        // Clears input after every branch that reaches the end. The early returns above leave
        // input as it was.
        this.canvas.clearInput();
    }

    static {
        // Sets the shared tick counter to 0 when the class is loaded.
        MenuScreen.tickCount = 0;
    }
}
