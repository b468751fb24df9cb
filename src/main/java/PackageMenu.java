/*
 * Drives the in-game pause panel: a main menu over five tabs (attributes, items, skills, tasks,
 * system), each with its own input handler and painter. The host calls update to route the held
 * key code to the main menu or to the open tab's handler, and paint to draw the map, a tiled
 * background, the frame and the active tab. Handlers go back to the main menu by setting state to
 * -1 themselves. openPanel must run before the first paint, since it loads the background, frame
 * and menu animation and centres the frame; each tab's enter method loads the images its painter
 * reads, and the leave or release methods drop them. The fields cursor, step and subIndex are
 * shared by all tabs and mean something different in each, so they are reset where a tab starts
 * using them.
 */
import java.util.Vector;

// 菜单系统：包含属性、背包、技能、任务、系统等功能
public class PackageMenu
{

    /**
     * update and paint both switch on this value; each tab's back key sets it to -1, and on the
     * main menu the chosen value is copied from menuCursor.
     */
    private int state;// -1为主菜单，0为属性，1为背包，2为技能，3为任务，4为系统

    /**
     * Sub-screen inside the current tab: 0 is the plain view and higher values are popups or
     * confirm dialogs; some handlers lower it to -1 inside a call and raise it again before
     * returning.
     */
    private int step;// 步骤

    /**
     * Highlighted row, shared by every tab and set to 0 by update right after a tab is entered;
     * its range depends on the screen showing, e.g. 0..3 for the stats or 0..4 for the system
     * options.
     */
    private int cursor;

    private javax.microedition.lcdui.Image background;

    private javax.microedition.lcdui.Image frame;// 边框

    /**
     * Index of the first item shown in the bag's 3-by-5 grid; the bag handler keeps it a multiple
     * of 5 so the grid scrolls by whole rows.
     */
    private int listScroll;// 列表滚动

    private Animation menuAnimation;

    /**
     * Sequence of menuAnimation played on the main menu: openPanel sets 6, the back key sets 7,
     * every other main menu update sets 5, and when 5 finishes paint copies menuCursor into it.
     */
    int phase;

    /**
     * Counts paints within the current sequence; the frame shown is frameCounter / 3, so each
     * frame holds for three paints.
     */
    int frameCounter;// 帧计数器

    /**
     * Top-left of the frame image, set by openPanel so the frame is centred; every tab painter
     * draws at fixed offsets from originX and originY.
     */
    int originX;// 起始x

    int originY;// 起始y

    // 属性与背包部分特定变量
    private javax.microedition.lcdui.Image engImage;

    private javax.microedition.lcdui.Image stateFont;// 状态字体

    private javax.microedition.lcdui.Image numFont;// 数字字体

    private javax.microedition.lcdui.Image packageOp2Image;// 背包操作2图片

    private javax.microedition.lcdui.Image packageOpImage;// 背包操作图片

    private javax.microedition.lcdui.Image mainImage;// 主图片

    /**
     * Item type shown in the bag, 0..4 and wrapping; it is passed to listItemsOfType and picks
     * which type icon is drawn large.
     */
    private int tabIndex;// 标签索引

    /**
     * Items of type tabIndex, rebuilt after every action that changes the inventory so grid
     * indices match the player's data.
     */
    private Vector itemList;// 物品列表

    /**
     * Equipment slot with focus, 0..5, laid out two per row, so moving up or down changes it by 2.
     */
    private int equipSlot;// 装备栏

    /**
     * Index into itemList of the focused cell, kept between 0 and itemList.size() - 1 while the
     * item grid has focus.
     */
    private int listIndex;// 列表索引

    /**
     * Where bag focus sits: 0 the type row, 1 the equipment grid, 2 the item grid; paintBagTab
     * draws the focus box only when it is above 0.
     */
    private int focusArea;// 焦点区域

    /**
     * Refreshed at the end of each handleBagInput call from the focused cell, and read by the next
     * call when a popup is opened or an action runs.
     */
    private LevelSlot selectedItem;// 选中的物品

    /**
     * Strings of the popup currently shown in the bag or skill tab; the chosen string, not its
     * index, decides which action runs.
     */
    private String menuOptions[];// 菜单选项

    // 技能部分特定变量
    private javax.microedition.lcdui.Image skillPointImage; // 技能点图片

    /**
     * Screen point at which the skill tree is drawn; paintSkillTab eases it toward dragTarget
     * every paint.
     */
    private int dragPos[];

    /**
     * Point dragPos eases toward; equal values mean the tree is at rest, which the skill handler
     * requires before moving the selection.
     */
    private int dragTarget[];

    /**
     * True while the tree slides in after the skill tab is entered; paintSkillTab clears it once
     * dragPos reaches the tree centre.
     */
    public boolean dragging;

    /**
     * Skill whose neighbours the arrow keys look up; its index is kept in cursor.
     */
    private Attributes2 selectedSkill;

    /**
     * Neighbour found by the last arrow key in the skill tab, handed to selectSkill.
     */
    private Attributes2 candidateSkill;

    /**
     * Its role depends on the tab: first visible task row, chosen entry of the skill popup, or
     * chosen system sub-screen.
     */
    private int subIndex;

    /**
     * Description of the selected skill wrapped to 108 px; paintSkillTab reads it every frame, so
     * it must be set before that tab is painted.
     */
    private String[] descLines;

    /**
     * Pixel offset of the scrolling skill description, reset to 0 when a new skill is selected.
     */
    private int descScroll;

    private javax.microedition.lcdui.Image taskFont;// 任务字体

    private int linesPerPage;// 每页行数

    private int lineHeight;// 行高

    /**
     * True when the current-task box holds the selection instead of a row of the side-task list.
     */
    private boolean taskAtTop;// 选中当前任务

    // 系统部分特定变量
    private javax.microedition.lcdui.Image optionMenuImage;// 选项菜单图片

    private javax.microedition.lcdui.Image opImage;// 操作图片

    private javax.microedition.lcdui.Image optionSetImage;// 选项设置图片

    private final int tabBag;

    private final int tabAttribute;

    private final int tabSkill;

    private final int tabTask;

    private final int tabSystem;

    /**
     * Tab highlighted on the main menu, 0..4, wrapping at both ends.
     */
    private int menuCursor;// 菜单光标

    int lastTab;

    /**
     * Side-task labels in the task tab; the system tab reuses the same array for help text lines
     * and save slot texts.
     */
    private String[] taskNames;// 任务名称

    /**
     * Task ids parallel to taskNames in the task tab; null when no side task is active.
     */
    private int[] taskIds;// 任务索引

    private String[] tabNames;// 标签名称

    /**
     * Working copy of the music setting, loaded from GameController in openPanel and applied only
     * when the sound screen is confirmed.
     */
    private boolean musicOn;

    /**
     * Working copy of the volume, 0..100 in steps of 10, applied with musicPlayer.setVolume when
     * the sound screen is confirmed.
     */
    private int volume;

    /**
     * Set while the skill popup lists number keys, so confirming binds the skill to a key instead
     * of running an action.
     */
    boolean waitingSkillKey;

    private GameController host;

    /**
     * Starts on the main menu with no images loaded; background and frame stay null until
     * openPanel runs.
     */
    public PackageMenu(GameController host)
    {
        tabBag = 1;
        tabAttribute = 0;
        tabSkill = 2;
        tabTask = 3;
        tabSystem = 4;
        step = 0;
        cursor = 0;
        lastTab = 0;
        taskNames = null;
        taskIds = null;
        state = -1;
        tabNames = (new String[] {"属性", "背包", "技能", "任务", "系统"});
        background = null;
        frame = null;
        listScroll = 0;
        menuAnimation = null;
        phase = 0;
        frameCounter = 0;
        originX = 0;
        originY = 0;
        engImage = null;
        stateFont = null;
        numFont = null;
        packageOp2Image = null;
        packageOpImage = null;
        mainImage = null;
        tabIndex = 0;
        itemList = null;
        equipSlot = 0;
        listIndex = 0;
        focusArea = 0;
        selectedItem = null;
        menuOptions = null;
        skillPointImage = null;
        // Position the tree slides from the first time the skill tab is entered.
        dragPos = (new int[] {
            100, 100
        });
        dragTarget = new int[2];
        dragging = false;
        selectedSkill = null;
        candidateSkill = null;
        subIndex = 0;
        descLines = null;
        descScroll = 0;
        taskFont = null;
        taskAtTop = true;
        musicOn = false;
        volume = 0;
        waitingSkillKey = false;
        this.host = host;
    }

    /**
     * Loads the bag images and starts with the type row focused on item type 0, so the first list
     * shown is type 0.
     */
    public void enterBagTab()
    {
        stateFont = GfxUtil.loadImage(stateFont, "/ui/statefont.png");
        numFont = GfxUtil.loadImage(numFont, "/ui/num.png");
        packageOp2Image = GfxUtil.loadImage(packageOp2Image, "/ui/package_op2.png");
        packageOpImage = GfxUtil.loadImage(packageOpImage, "/ui/package_op.png");
        mainImage = GfxUtil.loadImage(mainImage, "/ui/main.png");
        tabIndex = 0;
        listScroll = 0;
        step = 0;
        focusArea = 0;
        itemList = host.player.listItemsOfType(tabIndex);
    }

    /**
     * Drops the bag images and selection so the next entry starts at the first slot and the first
     * item.
     */
    public void leaveBagTab()
    {
        stateFont = null;
        numFont = null;
        packageOp2Image = null;
        packageOpImage = null;
        mainImage = null;
        selectedItem = null;
        focusArea = 0;
        equipSlot = 0;
        listIndex = 0;
    }

    /**
     * Sizes the side-task list to the font and collects the active side tasks; the selection
     * starts on the current-task box.
     */
    public void enterTaskTab()
    {
        taskFont = GfxUtil.loadImage(taskFont, "/ui/taskFont.png");
        // 76 px is the list area paintTaskTab draws, from y+110 to y+186. Example: fontHeight
        // 12 gives 76/20 = 3 lines of 25 px. fontHeight must stay at 68 or below, or linesPerPage
        // is 0 and the next division throws.
        linesPerPage = 76 / (MainCanvas.fontHeight + 8);
        lineHeight = 76 / linesPerPage;
        subIndex = 0;
        taskAtTop = true;
        buildTaskNames();
    }

    /**
     * Drops the task font and lists; buildTaskNames fills them again on the next entry.
     */
    public void leaveTaskTab()
    {
        taskFont = null;
        taskIds = null;
        taskNames = null;
    }

    /**
     * Task tab input: one group of codes moves the selection down from the current-task box into
     * the list, another moves it back up, confirm shows the intro of the selected task and back
     * returns to the main menu.
     */
    public void updateTaskInput()
    {
        switch (MainCanvas.heldKeys)
        {
            case 2: // '\002'
            case 8: // '\b'
            case 32768:
                // Without side tasks the selection stays on the current-task box.
                if (taskIds != null && taskIds.length > 0)
                {
                    if (taskAtTop)
                        taskAtTop = false;
                    else
                    if (cursor < taskIds.length - 1)
                        cursor++;
                    // Scrolls so the cursor row is the last visible row. Example: linesPerPage 3
                    // and cursor 4 give subIndex 2, showing rows 2 to 4.
                    if (cursor - linesPerPage >= 0)
                        subIndex = (cursor - linesPerPage) + 1;
                }
                break;

            case 1: // '\001'
            case 4: // '\004'
            case 512:
                // Moving up from row 0 returns the selection to the current-task box; cursor stays
                // 0.
                if (!taskAtTop)
                    if (cursor == 0)
                        taskAtTop = true;
                    else
                        cursor--;
                // Scrolls up so the cursor row becomes the first visible row when it moves above
                // the window.
                if (subIndex >= cursor)
                    subIndex = cursor;
                break;

            case 16: // '\020'
            case 32: // ' '
            case 4096:
                int taskId;
                // The top box stands for the current task, a list row for the side task at cursor;
                // -1 means there is none.
                if (taskAtTop)
                {
                    if (host.player.currentTaskId != -1)
                        taskId = host.player.currentTaskId;
                    else
                        taskId = -1;
                } else
                {
                    taskId = taskIds[cursor];
                }
                if (taskId != -1)
                {
                    StringBuffer stringbuffer = new StringBuffer("/option/taskintro/");
                    stringbuffer.append(taskId);
                    stringbuffer.append(".txt");
                    // The intro text comes from a file named by task id, e.g. id 23 reads
                    // /option/taskintro/23.txt.
                    String text = GameController.gameCanvas.readText(stringbuffer.toString());
                    // Tasks with child ids get a kill tally: the count from the first killCounts
                    // row whose id matches the first child id. With no matching row only the two
                    // fixed labels are appended, without a number.
                    if (TaskLoader.tasks[taskId].childIds != null)
                    {
                        text = String.valueOf(String.valueOf(text)).concat("已杀死#");
                        for (int j = 0; j < host.killCounts.length; j++)
                            if (host.killCounts[j][0] == TaskLoader.tasks[taskId].childIds[0])
                            {
                                text = String.valueOf(String.valueOf(text)).concat(String.valueOf(String.valueOf(host.killCounts[j][1])));
                                break;
                            }

                        text = String.valueOf(String.valueOf(text)).concat("/只");
                    }
                    host.showMessage(text);
                } else
                {
                    host.showMessage("未接到任务");
                }
                break;

            case 64: // '@'
                // Clears the task data so buildTaskNames starts fresh on the next entry.
                state = -1;
                leaveTaskTab();
                break;
        }
    }

    public void onIdle()
    {
    }

    /**
     * Called by the host: routes the held key to the main menu or to the handler of the open tab,
     * then clears the input.
     */
    public void update()
    {
        switch (state)
        {
            case -1:
                // Main menu keys: one group steps menuCursor back, another forward, both wrapping
                // over the five tabs; confirm opens the tab and back starts the closing sequence.
                switch (MainCanvas.heldKeys)
                {
                    case 1: // '\001'
                    case 4: // '\004'
                    case 512:
                    case 2048:
                        menuCursor--;
                        if (menuCursor == -1)
                            menuCursor = tabNames.length - 1;
                        break;
                    case 2: // '\002'
                    case 8: // '\b'
                    case 8192:
                    case 32768:
                        menuCursor++;
                        if (menuCursor > tabNames.length - 1)
                            menuCursor = 0;
                        break;
                    case 16: // '\020'
                    case 32: // ' '
                    case 4096:
                        // The tab number equals menuCursor, and the enter method loads what that
                        // tab's painter reads.
                        state = menuCursor;
                        switch (menuCursor)
                        {
                            case 0:
                                enterAttributeTab();
                                break;
                            case 2:
                                enterSkillTab();
                                break;
                            case 1:
                                enterBagTab();
                                break;
                            case 3:
                                enterTaskTab();
                                break;
                            case 4:
                                enterSystemTab();
                                break;
                        }
                        // Set after the enter call, so any cursor value the enter method chose is
                        // overwritten with 0.
                        cursor = 0;
                        break;
                    case 64: // '@'
                        // Sequence 7 plays the closing animation; paint calls closePanel when it
                        // ends.
                        phase = 7;
                        break;
                }
                // Any main menu update that does not start the close restarts sequence 5 from
                // frame 0.
                if (phase != 7)
                {
                    phase = 5;
                    frameCounter = 0;
                }
                break;
            // State 0 is the attribute screen (handleAttributeInput, paintAttributeTab) and state 1
            // the item screen (handleBagInput, paintBagTab).
            case 0:
                handleAttributeInput();
                break;
            case 1:
                handleBagInput();
                break;
            case 2:
                handleSkillInput();
                break;
            case 3:
                updateTaskInput();
                break;
            case 4:
                handleSystemInput();
                break;
        }
        GameController.gameCanvas.clearInput();
    }

    /**
     * Frees the panel images and pops the host state, leaving the menu; called when the closing
     * sequence ends and when the system tab's first option is chosen.
     */
    public void closePanel()
    {
        background = null;
        frame = null;
        releaseOptionImages();
        host.popState();
    }

    public void releaseImages()
    {
        numFont = null;
        skillPointImage = null;
        selectedSkill = null;
        candidateSkill = null;
        descLines = null;
    }

    /**
     * Draws the map and tiles under the panel, a tiled background, then the frame and the painter
     * of the current state; the main menu branch also advances the animation.
     */
    public void paint(javax.microedition.lcdui.Graphics painter)
    {
        host.drawMap(painter);
        host.drawTiles(painter);
        // Enough 32 px tiles to cover the screen with one spare. Example: a 240 px wide screen
        // needs 240 / 32 + 1 = 8 columns, covering 256 px.
        int columns = GameController.gameCanvas.screenWidth / 32 + 1;
        int rows = GameController.gameCanvas.screenHeight / 32 + 1;
        for (int k = 0; k < columns; k++)
        {
            for (int l = 0; l < rows; l++)
                painter.drawImage(background, k * 32, l * 32, 0);

        }

        // The main menu shows only the animation and title, so the frame is drawn only for an open
        // tab.
        if (state != -1)
            painter.drawImage(frame, originX, originY, 0);
        switch (state)
        {
            case -1:
                // Title box wide enough for a two-character tab name plus 100 px, centred at the
                // top; the name starts 50 px in.
                int titleWidth = MainCanvas.font.stringWidth("一二") + 100;
                GfxUtil.drawFrame(painter, (GameController.gameCanvas.screenWidth - titleWidth) / 2, 0, titleWidth, MainCanvas.fontHeight + 10, true, 3);
                painter.setColor(0);
                painter.drawString(tabNames[menuCursor], (GameController.gameCanvas.screenWidth - titleWidth) / 2 + 50, 5, 0);
                // The animation is centred on the screen; the frame index is frameCounter / 3.
                Animation.drawSequence(menuAnimation, painter, GameController.gameCanvas.screenWidth / 2, GameController.gameCanvas.screenHeight / 2, phase, frameCounter / 3, false);
                // 动画播放完毕后切换到下一阶段
                if (frameCounter / 3 < Animation.getSequenceLength(menuAnimation, phase) - 1)
                    frameCounter++;
                else
                if (phase == 6)
                {
                    // The opening sequence 6 hands over to sequence 5.
                    phase = 5;
                    frameCounter = 0;
                } else
                if (phase == 7)
                {
                    // Once the closing sequence has played out, closePanel pops the host state.
                    closePanel();
                    frameCounter = 0;
                } else
                if (phase == 5)
                {
                    // After sequence 5 the sequence number becomes the highlighted tab number, so
                    // sequences 0..4 belong to the tabs.
                    phase = menuCursor;
                    frameCounter = 0;
                }
                break;
            case 0:
                paintAttributeTab(painter);
                break;
            case 1:
                paintBagTab(painter);
                break;
            case 2:
                paintSkillTab(painter);
                break;
            case 3:
                paintTaskTab(painter);
                break;
            case 4:
                paintSystemTab(painter);
                break;
        }
        GameController.drawPageMarkers(painter, 0);
    }

    /**
     * Runs the bag popup option whose text is s, then drops one step and resets the cursor,
     * closing the popup. Example: 快捷键 sets step 4, which the final decrement turns into 3, the
     * quick-key choice that handleBagInput confirms.
     */
    void handleItemAction(String s)
    {
        if (s.equals("物品整理"))
        {
            host.player.sortInventory();
            // Sorting reorders the list, so focus moves to the first cell.
            listIndex = 0;
            itemList = host.player.listItemsOfType(tabIndex);
        } else
        if (s.equals("装备"))
        {
            host.player.equipItem(selectedItem);
            // Equipping takes the entry out of this list, so focus steps back one cell to stay
            // inside it.
            if (listIndex > 0)
                listIndex--;
            itemList = host.player.listItemsOfType(tabIndex);
        } else
        if (s.equals("物品详情"))
            host.showMessage(ItemTable.describeItem(selectedItem));
        else
        if (s.equals("快捷键"))
        {
            menuOptions = null;
            menuOptions = new String[2];
            menuOptions[0] = "*键";
            menuOptions[1] = "#键";
            step = 4;
        } else
        if (s.equals("使用"))
        {
            // When slotCount is 1, focus goes back to the first cell before the item is used.
            if (selectedItem.slotCount == 1)
                listIndex = 0;
            host.player.useItem(selectedItem);
            itemList = host.player.listItemsOfType(tabIndex);
        } else
        if (s.equals("卸下"))
        {
            host.player.unequipItem(selectedItem);
            itemList = host.player.listItemsOfType(tabIndex);
        }
        step--;
        cursor = 0;
    }

    // 每次调用使 pos 向 target 靠近一半距离
    public void moveToward(int pos[], int target[])
    {
        // Closes half the gap on each axis per call, using Java division that truncates toward
        // zero. Example for x with target 60: 100, 80, 70, 65, 63, 62, 61, then 60, since a gap of
        // 1 halves to 0 and the extra step closes it.
        int i = pos[0] - target[0];
        int j = pos[1] - target[1];
        if (i < 0)
        {
            pos[0] -= i / 2;
            // Without this step a gap of -1 or 1 would halve to 0 and never close, and the skill
            // handler waits for an exact match.
            if (i == -1)
                pos[0]++;
        } else
        if (i > 0)
        {
            pos[0] -= i / 2;
            if (i == 1)
                pos[0]--;
        }
        if (j < 0)
        {
            pos[1] -= j / 2;
            if (j == -1)
                pos[1]++;
        } else
        if (j > 0)
        {
            pos[1] -= j / 2;
            if (j == 1)
                pos[1]--;
        }
    }

    /**
     * Called by closePanel and when the system tab is left with the back key.
     */
    public void releaseOptionImages()
    {
        optionMenuImage = null;
        opImage = null;
        optionSetImage = null;
    }

    /**
     * Paints the current-task box above a list box of linesPerPage rows, each lineHeight tall; the
     * highlight follows taskAtTop and cursor.
     */
    public void paintTaskTab(javax.microedition.lcdui.Graphics painter)
    {
        painter.setColor(0);
        painter.fillRect(originX + 34, originY + 36, 120, 49);
        painter.fillRect(originX + 34, originY + 87, 120, 101);
        painter.setColor(13746341);
        painter.fillRect(originX + 36, originY + 38, 116, 19);
        painter.fillRect(originX + 36, originY + 89, 116, 19);
        painter.setColor(16114369);
        painter.fillRect(originX + 38, originY + 40, 112, 15);
        painter.fillRect(originX + 38, originY + 91, 112, 15);
        painter.setColor(6574663);
        painter.fillRect(originX + 36, originY + 57, 116, 26);
        painter.fillRect(originX + 36, originY + 108, 116, 78);
        painter.setColor(4799539);
        painter.fillRect(originX + 38, originY + 59, 112, 22);
        // Row backgrounds fill the list box whether or not there are tasks to show.
        for (int i = 0; i < linesPerPage; i++)
            painter.fillRect(originX + 38, originY + 110 + lineHeight * i, 112, lineHeight - 2);

        GfxUtil.drawTiledImage(painter, taskFont, originX + 69, originY + 42, 47, 11, 0);
        GfxUtil.drawTiledImage(painter, taskFont, originX + 69, originY + 93, 47, 11, 1);
        painter.setColor(0);
        // The label of the current task, or 无 when currentTaskId is -1.
        painter.drawString(host.player.currentTaskId != -1 ? TaskLoader.tasks[host.player.currentTaskId].label : "无", originX + 45, originY + 59 + (22 - MainCanvas.fontHeight) / 2, 0);
        if (taskNames != null)
        {
            // Draws at most linesPerPage rows, starting with row subIndex.
            for (int j = 0; j < (linesPerPage > taskNames.length ? taskNames.length : linesPerPage); j++)
            {
                if (!taskAtTop && subIndex + j == cursor)
                {
                    painter.setColor(11992832);
                    painter.drawRect(originX + 38, originY + 110 + lineHeight * j, 112, lineHeight - 2);
                    painter.drawRect(originX + 37, originY + 109 + lineHeight * j, 114, lineHeight);
                    painter.setColor(0);
                }
                // Text is centred vertically in its row: with lineHeight 25 and fontHeight 12 it
                // sits (25 - 2 - 12) / 2 = 5 px down.
                painter.drawString(taskNames[subIndex + j], originX + 45, originY + 110 + lineHeight * j + (lineHeight - 2 - MainCanvas.fontHeight) / 2, 0);
            }

        }
        painter.setColor(11992832);
        if (taskAtTop)
        {
            painter.drawRect(originX + 37, originY + 58, 114, 24);
            painter.drawRect(originX + 38, originY + 59, 112, 22);
        }
    }

    /**
     * Runs the skill popup option s for the skill at cursor, then subtracts 2 from step;
     * handleSkillInput adds one back after the call, so most options end at step 0.
     */
    void handleSkillAction(String s)
    {
        Attributes2 magic = MagicTable.getMagic(cursor);
        if (s.equals("快捷键"))
        {
            menuOptions = null;
            menuOptions = new String[4];
            menuOptions[0] = "1键";
            menuOptions[1] = "3键";
            menuOptions[2] = "7键";
            menuOptions[3] = "9键";
            // 快捷键 replaces the popup with four key choices; step goes to 2 here, back to 0 at the
            // end of this method and to 1 in the caller, showing the key list with waitingSkillKey
            // set.
            subIndex = 0;
            waitingSkillKey = true;
            step++;
        } else
        if (s.equals("详细介绍"))
            host.showScroll(MagicTable.describeSkill(host.player, magic), true);
        else
        if (s.equals("购买点数"))
        {
            SmsBilling.requestFeature(10);
        } else
        if (s.equals("修炼"))
        {
            // Learning needs a skill point; on success a level 1 Actor is stored in the skill slot
            // and one point is spent.
            if (host.player.skillPoints == 0)
                host.showMessage("没有技能点");
            else
            {
                // The Actor takes the skill's animation id and index, and initDimensions runs on
                // it before anything else uses it.
                host.player.skills[cursor] = new Actor(host, magic.animationId, magic.index, 1);
                host.actorManager.initDimensions(host.player.skills[cursor]);
                // Skills with type -1 and costType 0 add bonus[0] with bonus[1] when
                // learnt, and bonus[2] per upgrade, then stats are recalculated.
                if (magic.type == -1 && magic.costType == 0)
                {
                    host.actorManager.addStat(magic.bonus[0], magic.bonus[1]);
                    host.player.recalcStats();
                }
                host.player.skillPoints--;
                StringBuffer stringbuffer1 = new StringBuffer("《");
                stringbuffer1.append(magic.name).append("》修炼成功");
                host.showMessage(stringbuffer1.toString());
            }
        } else
        if (s.equals("升级"))
            if (host.player.skillPoints == 0)
            {
                host.showMessage("没有技能点");
            } else
            {
                StringBuffer stringbuffer = new StringBuffer("《");
                stringbuffer.append(magic.name);
                // Levels stop at 9: a skill at 8 goes to 9 and spends a point, one at 9 only
                // reports the top level and spends nothing.
                if (host.player.skills[cursor].state < 9)
                {
                    host.player.skills[cursor].state++;
                    host.actorManager.initDimensions(host.player.skills[cursor]);
                    if (magic.type == -1 && magic.costType == 0)
                    {
                        host.actorManager.addStat(magic.bonus[0], magic.bonus[2]);
                        host.player.recalcStats();
                    }
                    // The description is rebuilt so the scrolling text shows the new level.
                    descLines = GfxUtil.wrapText(MagicTable.describeSkill(host.player, magic), 108, GameController.gameCanvas);
                    host.player.skillPoints--;
                    stringbuffer.append("》升级成功");
                } else
                {
                    stringbuffer.append("》已到顶级");
                }
                host.showMessage(stringbuffer.toString());
            }
        step -= 2;
    }

    /**
     * Paints the system tab: at step 0 the five option rows, at step 1 the screen of the option in
     * subIndex: save slots (1), help text (2), sound (3) or the return confirm (4).
     */
    public void paintSystemTab(javax.microedition.lcdui.Graphics painter)
    {
        if (step == 0)
        {
            painter.setColor(0);
            painter.fillRect(originX + 34, originY + 36, 120, 152);
            painter.setColor(6574919);
            painter.fillRect(originX + 36, originY + 38, 116, 148);
            painter.setColor(4799539);
            painter.fillRect(originX + 38, originY + 40, 112, 144);
            painter.drawImage(optionSetImage, originX + 63, originY + 40, 0);
            // Rows are 24 px apart; the row at cursor gets the bright fill and opImage drawn at
            // its left edge and again at its right edge.
            for (int i = 0; i < 5; i++)
            {
                painter.setColor(0);
                painter.fillRect(originX + 47, originY + 63 + i * 24, 94, 20);
                if (i == cursor)
                {
                    painter.setColor(16770048);
                    painter.fillRect(originX + 49, originY + 65 + i * 24, 90, 16);
                    painter.setColor(16747008);
                    painter.fillRect(originX + 51, originY + 67 + i * 24, 86, 12);
                    painter.drawImage(opImage, originX + 26, originY + 61 + i * 24, 0);
                    GfxUtil.drawImage(painter, opImage, 0, 0, 25, 24, 2, originX + 137, i * 24 + (originY + 61), 0);
                } else
                {
                    painter.setColor(16114369);
                    painter.fillRect(originX + 49, originY + 65 + i * 24, 90, 16);
                    painter.setColor(13746341);
                    painter.fillRect(originX + 51, originY + 67 + i * 24, 86, 12);
                }
                GfxUtil.drawTiledImage(painter, optionMenuImage, originX + 70, i * 24 + (originY + 67), 47, 11, i);
            }

        } else
        if (step == 1)
            if (subIndex == 2)
            {
                painter.setColor(0);
                painter.fillRect(originX + 34, originY + 36, 120, 152);
                painter.setColor(16114369);
                painter.fillRect(originX + 36, originY + 38, 116, 148);
                painter.setColor(13746341);
                painter.fillRect(originX + 38, originY + 40, 112, 144);
                painter.setColor(0);
                // drawScrollList returns the cursor, so the help text's scroll position lives in
                // cursor, and taskNames holds the wrapped help lines here.
                cursor = GfxUtil.drawScrollList(GameController.gameCanvas, painter, taskNames, cursor, originX + 39, originY + 42, 110, 140, false);
            } else
            if (subIndex == 1)
            {
                for (int j = 0; j < 3; j++)
                {
                    painter.setColor(0);
                    painter.fillRect(originX + 47, originY + 55 + j * 45, 94, 20);
                    if (j == cursor)
                    {
                        painter.setColor(16770048);
                        painter.fillRect(originX + 49, originY + 57 + j * 45, 90, 16);
                        painter.setColor(16747008);
                        painter.fillRect(originX + 51, originY + 59 + j * 45, 86, 12);
                        painter.drawImage(opImage, originX + 26, originY + 53 + j * 45, 0);
                        GfxUtil.drawImage(painter, opImage, 0, 0, 25, 24, 2, originX + 137, j * 45 + (originY + 53), 0);
                    } else
                    {
                        painter.setColor(16114369);
                        painter.fillRect(originX + 49, originY + 57 + j * 45, 90, 16);
                        painter.setColor(13746341);
                        painter.fillRect(originX + 51, originY + 59 + j * 45, 86, 12);
                    }
                    painter.setColor(0);
                    // Save slot texts from taskNames, centred horizontally in each 86 px row.
                    painter.drawString(taskNames[j], originX + 51 + (86 - MainCanvas.font.stringWidth(taskNames[j])) / 2, originY + 59 + j * 45 + (12 - host.lineHeight) / 2, 0);
                }

            } else
            if (subIndex == 3)
            {
                painter.setColor(0);
                painter.fillRect(originX + 34, originY + 36, 120, 152);
                painter.setColor(6574919);
                painter.fillRect(originX + 36, originY + 38, 116, 148);
                painter.setColor(4799539);
                painter.fillRect(originX + 38, originY + 40, 112, 144);
                painter.setColor(0xffffff);
                // The active music choice is drawn red only while the music row (cursor 0) is
                // selected.
                if (musicOn && cursor == 0)
                    painter.setColor(0xff0000);
                painter.drawString("音乐开", originX + 42, originY + 51, 0);
                painter.setColor(0xffffff);
                if (!musicOn && cursor == 0)
                    painter.setColor(0xff0000);
                painter.drawString("音乐关", originX + 98, originY + 51, 0);
                painter.setColor(0xffffff);
                // Ten bars of rising height, 10 px apart; filled bars show the volume in tenths.
                // Example: volume 40 fills bars 0..3, and with the volume row selected bar 4 is
                // drawn filled in red.
                int filledBars = volume / 10;
                for (int i2 = 0; i2 < 10; i2++)
                    if (i2 < filledBars)
                        painter.fillRect(originX + 45 + i2 * 10, (originY + 177) - i2 * 8, 5, 8 * i2 + 1);
                    else
                    if (i2 == filledBars && cursor == 1)
                    {
                        painter.setColor(0xff0000);
                        painter.fillRect(originX + 45 + i2 * 10, (originY + 177) - i2 * 8, 5, 8 * i2 + 1);
                        painter.setColor(0xffffff);
                    } else
                    {
                        painter.drawRect(originX + 45 + i2 * 10, (originY + 177) - i2 * 8, 5, 8 * i2 + 1);
                    }

            }
        // Confirm dialog for the return option; the finger sits at the point it returns, shifted
        // 0..2 px by tickCounter.
        if (step == 1 && subIndex == 4)
        {
            int pos[] = GfxUtil.drawConfirmDialog(host, "是否返回主菜单", painter, cursor);
            painter.drawImage(GameController.fingerImage, pos[0] + GameController.tickCounter / 3 % 3, pos[1] - 6, 0);
        }
    }

    /**
     * Attribute tab input. At step 0 the cursor picks one of four stats (0..3, wrapping) and left
     * or right remove or add a point; at step 1 a two-choice dialog is shown and the arrows move
     * between choice 0 and 1.
     */
    public void handleAttributeInput()
    {
        switch (MainCanvas.heldKeys)
        {
            case 1: // '\001'
            case 512:
                if (step == 1 && cursor == 0)
                {
                    cursor = 1;
                    break;
                }
                cursor--;
                if (cursor < 0)
                    cursor = 3;
                break;
            case 2: // '\002'
            case 32768:
                if (step == 1 && cursor == 1)
                {
                    cursor = 0;
                    break;
                }
                cursor++;
                if (cursor > 3)
                    cursor = 0;
                break;
            case 4: // '\004'
            case 2048:
                if (step == 1 && cursor == 0)
                {
                    cursor = 1;
                    break;
                }
                if (step == 0)
                    host.player.allocatePoints(cursor, -1);
                break;
            case 8: // '\b'
            case 8192:
                if (step == 1 && cursor == 1)
                {
                    cursor = 0;
                    break;
                }
                if (step == 0)
                    host.player.allocatePoints(cursor, 1);
                break;
            case 16: // '\020'
            case 32: // ' '
            case 4096:
                // Confirming the dialog calls resetPoints for choice 1 and undoPoints for choice
                // 0, then returns to step 0.
                if (step == 1)
                {
                    if (cursor == 1)
                        host.player.resetPoints();
                    else
                        host.player.undoPoints();
                    step = 0;
                }
                // With points still pending, confirm opens the dialog with choice 0 selected; this
                // check also runs right after the dialog closes in the same call.
                if (host.player.hasPendingPoints())
                {
                    step++;
                    cursor = 0;
                }
                break;
            case 64: // '@'
                // Leaving with pending points asks for confirmation first; otherwise the stat
                // images are freed and the main menu returns. At step 1 back only resets the
                // cursor.
                if (step == 0)
                    if (host.player.hasPendingPoints())
                    {
                        step++;
                    } else
                    {
                        releaseStatImages();
                        state = -1;
                    }
                cursor = 0;
                break;
        }
    }

    /**
     * Paints the portrait, the stat grid with digit sprites, gold, hp, mp and experience, then
     * either the finger at the selected stat row or the confirm dialog.
     */
    public void paintAttributeTab(javax.microedition.lcdui.Graphics painter)
    {
        painter.setColor(0);
        painter.fillRect(originX + 34, originY + 36, 120, 68);
        painter.fillRect(originX + 34, originY + 106, 120, 82);
        painter.setColor(16114369);
        painter.fillRect(originX + 36, originY + 38, 38, 64);
        painter.setColor(13746341);
        painter.fillRect(originX + 38, originY + 40, 34, 60);
        painter.setColor(6574663);
        painter.fillRect(originX + 74, originY + 38, 78, 64);
        painter.fillRect(originX + 36, originY + 108, 116, 78);
        painter.setColor(4799539);
        painter.fillRect(originX + 76, originY + 40, 74, 60);
        painter.fillRect(originX + 38, originY + 110, 54, 74);
        painter.fillRect(originX + 94, originY + 110, 56, 74);
        // The player sprite for its kind and level is drawn with sequence 1, frame 0.
        Animation.drawSequence(host.spriteBank.getSprite(host.player.kind, host.player.levelId), painter, originX + 55, originY + 91, 1, 0, false);
        for (int i = 0; i < 4; i++)
            GfxUtil.drawTiledImage(painter, engImage, originX + 77, originY + 45 + i * 15, 15, 6, i);

        // Stats 0..9 fill two columns of five; only 0..3, the rows the cursor adjusts, also get
        // drawBonus.
        for (int j = 0; j < 2; j++)
        {
            for (int l = 0; l < 5; l++)
            {
                GfxUtil.drawTiledImage(painter, stateFont, originX + 41 + j * 57, originY + 112 + l * 15, 21, 10, j * 5 + l);
                if (j * 5 + l < 4)
                    host.player.drawBonus(painter, numFont, j * 5 + l, originX + 31 + j * 57, originY + 112 + l * 15);
                host.player.drawStat(painter, numFont, j * 5 + l, originX + 69 + j * 57, originY + 112 + l * 15, 1);
            }

        }

        // Digit strings 15 px apart: gold, then current/max pairs for hp, mp and experience.
        GfxUtil.drawDigitSprites(painter, numFont, originX + 94, originY + 43, String.valueOf(String.valueOf(GameController.gold)).concat(""), 1, false);
        GfxUtil.drawDigitSprites(painter, numFont, originX + 94, originY + 58, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(host.player.hp))).append("/").append(host.player.maxHp))), 1, false);
        GfxUtil.drawDigitSprites(painter, numFont, originX + 94, originY + 73, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(host.player.mp))).append("/").append(host.player.maxMp))), 1, false);
        GfxUtil.drawDigitSprites(painter, numFont, originX + 94, originY + 88, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(host.player.experience))).append("/").append(host.player.maxExperience))), 1, false);
        if (step == 0)
        {
            // The finger sits on stat row cursor, 15 px per row, and shifts 0..2 px with
            // tickCounter / 3 % 3.
            painter.drawImage(GameController.fingerImage, originX + 83 + GameController.tickCounter / 3 % 3, originY + 110 + cursor * 15, 0);
        } else
        if (step == 1)
        {
            int pos[] = GfxUtil.drawConfirmDialog(host, "是否确定属性分配？", painter, cursor);
            painter.drawImage(GameController.fingerImage, pos[0], pos[1] - 5, 0);
        }
    }

    public void releaseStatImages()
    {
        engImage = null;
        stateFont = null;
        numFont = null;
    }

    /**
     * Paints the bag: equipment grid and stats 5..8 in the top box, the item grid, type icons and
     * a scroll bar below, and the option popup for steps 1 and 3.
     */
    public void paintBagTab(javax.microedition.lcdui.Graphics painter)
    {
        painter.setColor(0);
        painter.fillRect(originX + 34, originY + 36, 120, 68);
        painter.fillRect(originX + 34, originY + 120, 120, 68);
        painter.setColor(6574663);
        painter.fillRect(originX + 36, originY + 38, 116, 64);
        painter.fillRect(originX + 36, originY + 122, 116, 64);
        painter.setColor(4799539);
        painter.fillRect(originX + 38, originY + 40, 112, 61);
        painter.fillRect(originX + 38, originY + 123, 112, 61);
        painter.drawImage(mainImage, originX + 53, originY + 42, 0);
        ItemInfo selectedInfo = null;
        ItemInfo equippedInfo = null;
        // 选中装备类物品时，对比当前已装备物品的属性差值
        if (focusArea == 2 && (tabIndex == 0 || tabIndex == 2))
        {
            // The equipment slot compared is groupIndex capped at 5, so groups 5 and above compare
            // against slot 5.
            selectedInfo = ItemTable.lookupItem(selectedItem);
            if (host.player.equipped[selectedItem.groupIndex >= 5 ? 5 : selectedItem.groupIndex] != null)
                equippedInfo = ItemTable.lookupItem(host.player.equipped[selectedItem.groupIndex >= 5 ? 5 : selectedItem.groupIndex]);
        }
        for (int i = 0; i < 4; i++)
        {
            GfxUtil.drawTiledImage(painter, stateFont, originX + 104, i * 15 + (originY + 43), 21, 10, i + 5);
            host.player.drawStat(painter, numFont, i + 5, originX + 130, i * 15 + (originY + 45), 1);
            if (selectedInfo != null)
            {
                int diff;
                // Type 6 items take stats from levelStats for a copy set to the item's slotCount;
                // others read values directly. Stat i + 5 uses entry i + 2.
                if (selectedInfo.type == 6)
                {
                    LevelSlot slot = ItemTable.refOf(selectedInfo);
                    slot.slotCount = selectedItem.slotCount;
                    diff = ItemTable.levelStats(slot)[i + 2];
                } else
                {
                    diff = selectedInfo.values[i + 2];
                }
                // The change shown is the selected item's value minus the equipped one. Example:
                // 12 against 8 draws +4, 8 against 12 draws -4, and equal values draw nothing.
                if (equippedInfo != null)
                {
                    if (equippedInfo.type == 6)
                    {
                        LevelSlot equippedItem = ItemTable.refOf(equippedInfo);
                        // The equipped copy takes its slotCount from equipment slot 5.
                        equippedItem.slotCount = host.player.equipped[5].slotCount;
                        diff -= ItemTable.levelStats(equippedItem)[i + 2];
                    } else
                    {
                        diff -= equippedInfo.values[i + 2];
                    }
                }
                if (diff > 0)
                    GfxUtil.drawDigitSprites(painter, numFont, originX + 153, originY + 45 + i * 15, "+".concat(String.valueOf(String.valueOf(diff))), 1, false);
                else
                if (diff < 0)
                    GfxUtil.drawDigitSprites(painter, numFont, originX + 153, originY + 45 + i * 15, "".concat(String.valueOf(String.valueOf(diff))), 1, false);
            }
        }

        int focusX = 0;
        int focusY = 0;
        painter.setColor(0);
        for (int l = 0; l < 3; l++)
        {
            for (int l1 = 0; l1 < 2; l1++)
            {
                painter.fillRect(originX + 38 + l1 * 42, originY + 39 + l * 21, 20, 20);
                // Equipment slots are numbered row by row, two per row: slot l * 2 + l1.
                if (host.player.equipped[l * 2 + l1] != null)
                    ItemTable.drawItemIcon(host.player.equipped[l * 2 + l1], painter, originX + 40 + l1 * 42, originY + 41 + l * 21, true);
                // focusX and focusY record where the focus box and popup go, relative to the
                // origin.
                if (focusArea == 1 && l * 2 + l1 == equipSlot)
                {
                    focusX = l1 * 42 + 37;
                    focusY = l * 21 + 38;
                }
            }

        }

        int i2 = itemList.size();
        painter.setColor(0);
        for (int i1 = 0; i1 < 3; i1++)
        {
            for (int i3 = 0; i3 < 5; i3++)
            {
                painter.fillRect(originX + 38 + i3 * 21, originY + 123 + i1 * 21, 20, 20);
                // Cell (i1, i3) shows item i1 * 5 + i3 + listScroll; cells past the end of the
                // list stay empty.
                if (i1 * 5 + i3 + listScroll < i2)
                    ItemTable.drawItemIcon((LevelSlot) itemList.elementAt(i1 * 5 + i3 + listScroll), painter, originX + 40 + i3 * 21, originY + 125 + i1 * 21, true);
                if (focusArea == 2 && i1 * 5 + i3 + listScroll == listIndex)
                {
                    focusX = i3 * 21 + 37;
                    focusY = i1 * 21 + 122;
                }
            }

        }

        if (focusArea > 0)
        {
            painter.setColor(11992832);
            painter.drawRect(originX + focusX, originY + focusY, 22, 22);
            painter.drawRect(originX + focusX + 1, originY + focusY + 1, 20, 20);
        }
        // The selected type gets the large icon while the type row has focus; the others use the
        // small icons.
        for (int j2 = 0; j2 < 5; j2++)
            if (j2 == tabIndex && focusArea == 0)
                GfxUtil.drawTiledImage(painter, packageOp2Image, j2 * 20 + (originX + 22), originY + 98, 28, 28, j2);
            else
                GfxUtil.drawTiledImage(painter, packageOpImage, j2 * 20 + (originX + 30), originY + 105, 13, 13, j2);

        // Scroll knob offset: 53 px divided by the number of rows, times the first row shown.
        // Example: 12 items give 53 / 3 = 17 px per row, so listScroll 5 puts the knob 17 px down.
        // The division comes first and truncates.
        int k2 = 53 / (itemList.size() / 5 + 1) * (listScroll / 5);
        painter.setColor(0);
        painter.fillRect(originX + 144, originY + 124 + k2, 7, 7);
        painter.fillRect(originX + 146, originY + 126, 3, 56);
        painter.setColor(16747265);
        painter.fillRect(originX + 146, k2 + (originY + 126), 3, 3);
        if (step == 1 || step == 3)
        {
            // Popup width fits four characters plus margin; height is one (lineHeight + 4) row per
            // option. It opens 10 px right of and below the focus box.
            int popupWidth = host.charWidth * 4 + 10;
            int popupHeight = menuOptions.length * (host.lineHeight + 4) + 6;
            GfxUtil.drawFrame(painter, originX + focusX + 10, originY + focusY + 10, popupWidth, popupHeight, true, 3);
            painter.setColor(0);
            for (int k3 = 0; k3 < menuOptions.length; k3++)
            {
                painter.drawString(menuOptions[k3], originX + focusX + 15, originY + focusY + 15 + (host.lineHeight + 4) * k3, 0);
                if (k3 == cursor)
                    painter.drawImage(GameController.fingerImage, originX + focusX + popupWidth + GameController.tickCounter / 3 % 3, originY + focusY + 15 + (host.lineHeight + 4) * k3, 0);
            }

        }
    }

    /**
     * Paints the skill tab: the point count, the skill tree at dragPos, the scrolling description
     * clipped to its box, and the finger on the tree or the popup.
     */
    public void paintSkillTab(javax.microedition.lcdui.Graphics painter)
    {
        painter.setColor(0);
        painter.fillRect(originX + 34, originY + 36, 120, 101);
        painter.fillRect(originX + 34, originY + 139, 120, 49);
        painter.setColor(13746341);
        painter.fillRect(originX + 36, originY + 141, 116, 45);
        painter.setColor(16114369);
        painter.fillRect(originX + 38, originY + 143, 112, 41);
        painter.setColor(4799539);
        painter.fillRect(originX + 38, originY + 40, 112, 93);
        painter.setColor(6574663);
        painter.fillRect(originX + 36, originY + 38, 116, 97);
        painter.drawImage(skillPointImage, originX + 83, originY + 36, 0);
        GfxUtil.drawDigitSprites(painter, numFont, originX + 132, originY + 41, String.valueOf(String.valueOf(host.player.skillPoints)).concat(""), 0, false);
        int treeX = originX + 38;
        int treeY = originY + 54;
        // On entry the tree slides toward the centre point (treeX + 48, treeY + 31); the slide
        // ends when it arrives, leaving dragTarget at that point.
        if (dragging)
        {
            dragTarget[0] = treeX + 48;
            dragTarget[1] = treeY + 31;
            moveToward(dragPos, dragTarget);
            if (dragPos[0] == dragTarget[0] && dragPos[1] == dragTarget[1])
                dragging = false;
        } else
        {
            // Otherwise the tree eases back toward dragTarget after selectSkill shifted it.
            moveToward(dragPos, dragTarget);
        }
        MagicTable.drawSkillTree(host.player, cursor, painter, treeX, treeY, 112, 79, dragPos);
        // Clips to the 41 px description box so lines scrolled outside are hidden; the full-screen
        // clip is restored afterwards.
        painter.setClip(originX + 38, originY + 143, 112, 41);
        painter.setColor(0);
        // 技能说明文字向上滚动
        for (int k = 0; k < descLines.length; k++)
            GfxUtil.drawMarkedText(GameController.gameCanvas, painter, descLines[k], originX + 38, originY + 143 + (host.lineHeight + 2) * k - descScroll + 41, 0);

        // Lines start 41 px below the box top, one box height, and rise 1 px per paint. Example:
        // lineHeight 12 with 3 lines resets after 14 * 3 + 41 = 83, when every line has passed the
        // top edge.
        descScroll++;
        if (descScroll > (host.lineHeight + 2) * descLines.length + 41)
            descScroll = 0;
        painter.setClip(0, 0, GameController.gameCanvas.screenWidth, GameController.gameCanvas.screenHeight);
        int fingerX = 0;
        int fingerY = 0;
        // At step 0 the finger points at the tree centre; at step 1 it points to popup row
        // subIndex.
        if (step == 0)
        {
            fingerX = treeX + 77;
            fingerY = treeY + 39;
        } else
        if (step == 1)
        {
            // Popup centred within the 112 by 79 tree area, sized like the bag popup.
            int popupWidth = host.charWidth * 4 + 10;
            int popupHeight = menuOptions.length * (host.lineHeight + 4) + 6;
            GfxUtil.drawFrame(painter, treeX + (112 - popupWidth) / 2, treeY + (79 - popupHeight) / 2, popupWidth, popupHeight, true, 3);
            painter.setColor(78, 143, 212);
            for (int j2 = 0; j2 < menuOptions.length; j2++)
                painter.drawString(menuOptions[j2], (112 - popupWidth) / 2 + treeX + 5, (79 - popupHeight) / 2 + treeY + 5 + (host.lineHeight + 4) * j2, 0);

            fingerX = (112 - popupWidth) / 2 + treeX + popupWidth / 3 * 2;
            fingerY = (79 - popupHeight) / 2 + treeY + 10 + subIndex * (host.lineHeight + 4);
        }
        painter.drawImage(GameController.fingerImage, fingerX + GameController.tickCounter / 3 % 3, fingerY, 0);
    }

    /**
     * Loads the three images paintSystemTab draws and starts at the option list.
     */
    public void enterSystemTab()
    {
        optionMenuImage = GfxUtil.loadImage(optionMenuImage, "/ui/option_memu.png");
        opImage = GfxUtil.loadImage(opImage, "/ui/op.png");
        optionSetImage = GfxUtil.loadImage(optionSetImage, "/ui/option_set.png");
        cursor = 0;
        subIndex = 0;
        step = 0;
    }

    /**
     * Prepares the panel: loads background, frame and menu animation, starts the opening sequence
     * 6 on the main menu and copies the current music settings.
     */
    public void openPanel()
    {
        background = GfxUtil.loadImage(background, "/ui/bg.png");
        frame = GfxUtil.loadImage(frame, "/ui/bigUI.png");
        menuAnimation = new Animation("/ui/menuPackage.ani");
        state = -1;
        phase = 6;
        // Centres the frame. Example: a 240 by 320 screen with a 176 by 208 frame gives origin
        // (32, 56).
        originX = (GameController.gameCanvas.screenWidth - frame.getWidth()) / 2;
        originY = (GameController.gameCanvas.screenHeight - frame.getHeight()) / 2;
        subIndex = 0;
        cursor = 0;
        menuCursor = 0;
        step = 0;
        // The copies let the sound screen edit values without touching playback until it is
        // confirmed.
        musicOn = GameController.musicOn;
        volume = MusicPlayer.volume;
    }

    /**
     * Bag tab input. At step 0 arrows move focus among the type row, equipment grid and item grid,
     * and confirm opens a popup built for the focused item; steps 1 and 3 move through and confirm
     * the popup. Afterwards selectedItem and the slide text are synced with the focus.
     */
    public void handleBagInput()
    {
        switch (MainCanvas.heldKeys)
        {
            case 1: // '\001'
            case 512:
                // Up from the type row goes to the equipment grid; up in the grid moves a row (2
                // slots) and stops at slot 0.
                if (step == 0)
                {
                    if (focusArea == 0)
                        focusArea = 1;
                    else
                    if (focusArea == 1)
                    {
                        equipSlot -= 2;
                        if (equipSlot < 0)
                            equipSlot = 0;
                    } else
                    if (focusArea == 2)
                    {
                        // Up in the items moves a row of 5; above the first row focus returns to
                        // the type row. Example: listIndex 3 goes to -2, clamped to 0 with the
                        // type row focused.
                        listIndex -= 5;
                        if (listIndex < 0)
                        {
                            listIndex = 0;
                            focusArea = 0;
                        }
                        // Scrolls back so the focused row becomes the top row: listIndex 7 with
                        // listScroll 10 gives listScroll 5.
                        if (listIndex - listScroll < 0)
                            listScroll = (listIndex / 5) * 5;
                    }
                } else
                if (step == 1 || step == 3)
                {
                    cursor--;
                    if (cursor < 0)
                        cursor = menuOptions.length - 1;
                }
                break;
            case 2: // '\002'
            case 32768:
                if (step == 0)
                {
                    // Down from the type row enters the item grid only when the list has items;
                    // down from the equipment grid's bottom row returns focus to the type row.
                    if (focusArea == 0 && itemList.size() != 0)
                        focusArea = 2;
                    else
                    if (focusArea == 1)
                    {
                        equipSlot += 2;
                        if (equipSlot > 5)
                        {
                            equipSlot = 5;
                            focusArea = 0;
                        }
                    } else
                    if (focusArea == 2)
                    {
                        listIndex += 5;
                        if (listIndex >= itemList.size())
                            listIndex = itemList.size() - 1;
                        // Only 15 cells (3 rows of 5) show. When focus passes the last visible
                        // cell, scroll so its row is the bottom row. Example: listScroll 0 and
                        // listIndex 17 give ((17-15)/5+1)*5 = 5, showing items 5 to 19.
                        if (listIndex - listScroll > 14)
                            listScroll = ((listIndex - 15) / 5 + 1) * 5;
                    }
                } else
                if (step == 1 || step == 3)
                {
                    cursor++;
                    if (cursor >= menuOptions.length)
                        cursor = 0;
                }
                break;
            case 4: // '\004'
            case 2048:
                if (step == 0)
                    if (focusArea == 0)
                    {
                        // Left on the type row switches item type, wrapping 0 to 4, and reloads
                        // the list; listIndex and listScroll are kept.
                        tabIndex--;
                        if (tabIndex < 0)
                            tabIndex = 4;
                        itemList = host.player.listItemsOfType(tabIndex);
                    } else
                    if (focusArea == 1)
                    {
                        equipSlot--;
                        if (equipSlot < 0)
                            equipSlot = 0;
                    } else
                    if (focusArea == 2)
                    {
                        listIndex--;
                        if (listIndex < 0)
                        {
                            listIndex = 0;
                            focusArea = 0;
                        }
                        if (listIndex - listScroll < 0)
                            listScroll = (listIndex / 5) * 5;
                    }
                break;
            case 8: // '\b'
            case 8192:
                if (step == 0)
                    if (focusArea == 0)
                    {
                        tabIndex++;
                        if (tabIndex > 4)
                            tabIndex = 0;
                        itemList = host.player.listItemsOfType(tabIndex);
                    } else
                    if (focusArea == 1)
                    {
                        equipSlot++;
                        if (equipSlot > 5)
                        {
                            equipSlot = 5;
                            focusArea = 0;
                        }
                    } else
                    if (focusArea == 2)
                    {
                        listIndex++;
                        if (listIndex >= itemList.size())
                            listIndex = itemList.size() - 1;
                        // Same scroll on moving right: listScroll 0 with listIndex 15 gives ((15 -
                        // 14) / 5 + 1) * 5 = 5.
                        if (listIndex - listScroll > 14)
                            listScroll = ((listIndex - 14) / 5 + 1) * 5;
                    }
                break;
            case 16: // '\020'
            case 32: // ' '
            case 4096:
                if (step == 0)
                {
                    host.tipText = null;
                    // Confirm on the type row does nothing and returns before the sync block at
                    // the end, after clearing input.
                    if (focusArea == 0)
                    {
                        GameController.gameCanvas.clearInput();
                        return;
                    }
                    // An empty equipment slot opens no popup: step drops to -1 and the step++
                    // below brings it back to 0.
                    if (focusArea == 1)
                    {
                        selectedItem = null;
                        selectedItem = host.player.equipped[equipSlot];
                        if (selectedItem != null)
                        {
                            menuOptions = new String[1];
                            menuOptions[0] = "卸下";
                        } else
                        {
                            step--;
                        }
                    } else
                    if (focusArea == 2)
                        if (ItemTable.itemTypes[selectedItem.groupIndex].frameCount == 0
                                || ItemTable.itemTypes[selectedItem.groupIndex].frameCount == 2)
                        {
                            // The popup depends on frameCount of the item's group: 0 or 2 give
                            // equip options, 1 gives use and quick-key options, others only sort
                            // and details. selectedItem here was set by the sync at the end of the
                            // previous call.
                            menuOptions = new String[3];
                            menuOptions[0] = "装备";
                            menuOptions[1] = "物品整理";
                            menuOptions[2] = "物品详情";
                        } else
                        if (ItemTable.itemTypes[selectedItem.groupIndex].frameCount == 1)
                        {
                            menuOptions = new String[4];
                            menuOptions[0] = "使用";
                            menuOptions[1] = "快捷键";
                            menuOptions[2] = "物品整理";
                            menuOptions[3] = "物品详情";
                        } else
                        {
                            menuOptions = new String[2];
                            menuOptions[0] = "物品整理";
                            menuOptions[1] = "物品详情";
                        }
                    step++;
                    cursor = 0;
                } else
                if (step == 1)
                {
                    host.tipText = null;
                    // The chosen string is dispatched; handleItemAction lowers step and resets
                    // cursor itself.
                    handleItemAction(menuOptions[cursor]);
                } else
                if (step == 3)
                {
                    // Binds the item to quick slot cursor (0 for the *键 choice, 1 for #键) by its
                    // group and slot.
                    host.player.quickSlots[cursor][0] = selectedItem.groupIndex;
                    host.player.quickSlots[cursor][1] = selectedItem.slot;
                    step = 0;
                }
                break;
            case 64: // '@'
                // Back at step 0 leaves the tab for the main menu; inside a popup it closes the
                // popup.
                if (step == 0)
                {
                    selectedItem = null;
                    leaveBagTab();
                    state = -1;
                    host.tipText = null;
                } else
                {
                    step = 0;
                }
                cursor = 0;
                break;
        }
        // Sync: an emptied list returns focus to the type row; otherwise the focused item or
        // equipment becomes selectedItem and its description slides in.
        if (focusArea == 2)
        {
            if (itemList.size() == 0)
            {
                listIndex = 0;
                focusArea = 0;
            } else
            {
                selectedItem = (LevelSlot) itemList.elementAt(listIndex);
                host.showSlideText(ItemTable.describeItem(selectedItem), true);
            }
        } else
        if (focusArea == 1)
        {
            selectedItem = host.player.equipped[equipSlot];
            if (selectedItem != null)
                host.showSlideText(ItemTable.describeItem(selectedItem), true);
        } else
        {
            host.slideText = null;
        }
        // An empty equipment slot leaves selectedItem null, so the slide text is cleared.
        if (selectedItem == null)
            host.slideText = null;
    }

    /**
     * Skill tab input. At step 0 arrows move through the skill tree and confirm opens a popup; at
     * step 1 the popup runs an action or binds a key. Step can pass through -1 or 2 inside a call,
     * and the final step++ settles it.
     */
    public void handleSkillInput()
    {
        switch (MainCanvas.heldKeys)
        {
            case 1: // '\001'
            case 512:
                if (step == 0)
                {
                    // Moves are ignored until the tree has finished easing to dragTarget.
                    if (dragTarget[0] == dragPos[0] && dragTarget[1] == dragPos[1])
                    {
                        // Up selects the parent skill, down the next one, left and right the skill
                        // with rankId one lower or higher in the same rank; null means there is no
                        // such skill and nothing changes.
                        candidateSkill = MagicTable.getParentMagic(selectedSkill);
                        if (candidateSkill != null)
                            selectSkill();
                    }
                } else
                if (step == 1 || step == 2)
                {
                    subIndex--;
                    if (subIndex < 0)
                        subIndex = menuOptions.length - 1;
                }
                break;
            case 2: // '\002'
            case 32768:
                if (step == 0)
                {
                    if (dragTarget[0] == dragPos[0] && dragTarget[1] == dragPos[1])
                    {
                        candidateSkill = MagicTable.findNextMagic(selectedSkill);
                        if (candidateSkill != null)
                            selectSkill();
                    }
                } else
                if (step == 1 || step == 2)
                {
                    subIndex++;
                    if (subIndex >= menuOptions.length)
                        subIndex = 0;
                }
                break;
            case 4: // '\004'
            case 2048:
                if (step == 0 && dragTarget[0] == dragPos[0] && dragTarget[1] == dragPos[1])
                {
                    candidateSkill = MagicTable.findMagic(selectedSkill.rank, selectedSkill.rankId - 1);
                    if (candidateSkill != null)
                    {
                        MagicTable.computeOffset(cursor, candidateSkill.index);
                        selectSkill();
                    }
                }
                break;
            case 8: // '\b'
            case 8192:
                if (step == 0 && dragTarget[0] == dragPos[0] && dragTarget[1] == dragPos[1])
                {
                    candidateSkill = MagicTable.findMagic(selectedSkill.rank, selectedSkill.rankId + 1);
                    if (candidateSkill != null)
                        selectSkill();
                }
                break;
            case 16: // '\020'
            case 32: // ' '
            case 4096:
                if (step == 0)
                {
                    menuOptions = null;
                    subIndex = 0;
                    // Locked skills get no popup; an unlearnt skill offers 修炼, a learnt one of
                    // type -1 only 升级, any other 升级 and 快捷键.
                    if (MagicTable.isUnlocked(host.player, cursor))
                        if (host.player.skills[cursor] == null)
                        {
                            menuOptions = new String[1];
                            menuOptions[0] = "修炼";
                        } else
                        if (MagicTable.getMagic(host.player.skills[cursor].dataId).type == -1)
                        {
                            menuOptions = new String[1];
                            menuOptions[0] = "升级";
                        } else
                        {
                            menuOptions = new String[2];
                            menuOptions[0] = "升级";
                            menuOptions[1] = "快捷键";
                        }
                    // With no popup step drops to -1 so the step++ below returns it to 0.
                    if (menuOptions == null)
                        step--;
                }
                // Runs only when the call started at step 1, since step 0 is not raised until
                // after this block.
                if (step == 1)
                {
                    if (!waitingSkillKey)
                        handleSkillAction(menuOptions[subIndex]);
                    else
                    {
                        // Binds the skill at cursor to key choice subIndex; step goes to -1 and
                        // the step++ below brings it to 0.
                        host.player.skillSlots[subIndex] = cursor;
                        step -= 2;
                        waitingSkillKey = false;
                    }
                }
                // Trace from step 0 with a popup: 0 becomes 1. From step 1 with 升级:
                // handleSkillAction leaves -1 and this gives 0.
                step++;
                break;
            case 64: // '@'
                if (step == 0)
                {
                    // Back at step 0 parks the tree at (250, 250), so the next entry's slide
                    // starts from there.
                    dragPos[0] = 250;
                    dragPos[1] = 250;
                    state = -1;
                    cursor = 0;
                    host.tipText = null;
                } else
                {
                    // Back inside the popup cancels it and any pending key binding.
                    step = 0;
                    waitingSkillKey = false;
                }
                break;
        }
    }

    /**
     * Moves the selection to candidateSkill: dragPos jumps by the offset between the old and new
     * skill and dragTarget keeps the old position, so paintSkillTab eases the tree back. Example:
     * offset (-30, 0) from (86, 85) gives dragPos (56, 85), easing back to (86, 85).
     */
    public void selectSkill()
    {
        int offset[] = MagicTable.computeOffset(cursor, candidateSkill.index);
        dragTarget[0] = dragPos[0];
        dragTarget[1] = dragPos[1];
        dragPos[0] += offset[0];
        dragPos[1] += offset[1];
        cursor = candidateSkill.index;
        selectedSkill = candidateSkill;
        descLines = GfxUtil.wrapText(MagicTable.describeSkill(host.player, selectedSkill), 108, GameController.gameCanvas);
        // The new description restarts its scroll from below the box.
        descScroll = 0;
    }

    /**
     * Loads the skill images, selects skill 0, wraps its description and starts the slide-in of
     * the tree.
     */
    public void enterSkillTab()
    {
        numFont = GfxUtil.loadImage(numFont, "/ui/num.png");
        skillPointImage = GfxUtil.loadImage(skillPointImage, "/ui/skillpoint.png");
        dragging = true;
        cursor = 0;
        step = 0;
        selectedSkill = MagicTable.getMagic(cursor);
        descLines = GfxUtil.wrapText(MagicTable.describeSkill(host.player, selectedSkill), 108, GameController.gameCanvas);
    }

    /**
     * Loads the three images paintAttributeTab draws; the stat cursor is reset by update.
     */
    public void enterAttributeTab()
    {
        engImage = GfxUtil.loadImage(engImage, "/ui/eng.png");
        stateFont = GfxUtil.loadImage(stateFont, "/ui/statefont.png");
        numFont = GfxUtil.loadImage(numFont, "/ui/num.png");
        step = 0;
    }

    /**
     * Fills taskIds and taskNames from the side tasks whose state is 1. A side task's id is
     * mainTaskCount plus its index, e.g. 20 main tasks and side index 3 give id 23. With no active
     * side task taskNames is left null.
     */
    public void buildTaskNames()
    {
        Vector vector = new Vector();
        for (int i = 0; i < host.player.sideTaskStates.length; i++)
            if (host.player.sideTaskStates[i] == 1)
                vector.addElement(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(TaskLoader.mainTaskCount + i))).append(""))));

        int j = vector.size();
        taskNames = null;
        if (j != 0)
        {
            taskIds = new int[j];
            taskNames = new String[j];
            for (int k = 0; k < j; k++)
            {
                // The ids were stored as decimal strings, so parsing gives the numbers back.
                taskIds[k] = Integer.parseInt(vector.elementAt(k).toString());
                taskNames[k] = TaskLoader.tasks[taskIds[k]].label;
            }

        }
    }

    /**
     * System tab input, in three modes: the sound screen (step 1, subIndex 3), the return confirm
     * (step 1, subIndex 4), and otherwise the option list with the save and help screens.
     */
    public void handleSystemInput()
    {
        if (step == 1 && subIndex == 3)
        {
            switch (MainCanvas.heldKeys)
            {
                case 1: // '\001'
                case 512:
                    cursor--;
                    break;
                case 2: // '\002'
                case 32768:
                    cursor++;
                    break;
                case 4: // '\004'
                case 2048:
                    // On the music row both directions toggle music; on the volume row they move
                    // it by 10, clamped to 0..100 below.
                    if (cursor == 0)
                    {
                        if (musicOn)
                            musicOn = false;
                        else
                            musicOn = true;
                    } else
                    {
                        volume -= 10;
                    }
                    break;
                case 8: // '\b'
                case 8192:
                    if (cursor == 0)
                    {
                        if (musicOn)
                            musicOn = false;
                        else
                            musicOn = true;
                    } else
                    {
                        volume += 10;
                    }
                    break;
                case 16: // '\020'
                case 32: // ' '
                case 4096:
                    // Confirm applies the volume and restarts the current track, or passes track
                    // -1 when music is off, then returns to the option list.
                    GameController.musicPlayer.setVolume(volume);
                    if (musicOn)
                        GameController.musicPlayer.play(MusicPlayer.currentTrack, -1);
                    else
                        GameController.musicPlayer.play((byte) -1, -1);
                    step--;
                    cursor = 0;
                    break;
                case 64: // '@'
                    // Back returns without applying; the edited values stay in the fields until
                    // openPanel copies them again.
                    step--;
                    cursor = 0;
                    break;
            }
            if (cursor < 0)
                cursor = 0;
            else
            if (cursor > 1)
                cursor = 1;
            if (volume < 0)
                volume = 0;
            else
            if (volume > 100)
                volume = 100;
        } else
        if (step == 1 && subIndex == 4)
            switch (MainCanvas.heldKeys)
            {
                case 1: // '\001'
                case 4: // '\004'
                case 512:
                case 2048:
                    cursor--;
                    if (cursor < 0)
                        cursor = 1;
                    break;
                case 2: // '\002'
                case 8: // '\b'
                case 8192:
                case 32768:
                    cursor++;
                    if (cursor > 1)
                        cursor = 0;
                    break;
                case 16: // '\020'
                case 32: // ' '
                case 4096:
                    // Choice 1 calls host.resetAll; choice 0 returns to the option list.
                    if (cursor == 1)
                        host.resetAll();
                    else
                    {
                        step = 0;
                        subIndex = 0;
                        cursor = 0;
                    }
                    break;
            }
        else
        {
            switch (MainCanvas.heldKeys)
            {
                case 1: // '\001'
                case 4: // '\004'
                case 512:
                    cursor--;
                    break;
                case 2: // '\002'
                case 8: // '\b'
                case 32768:
                    cursor++;
                    break;
                case 16: // '\020'
                case 32: // ' '
                case 4096:
                    if (step == 0)
                    {
                        // The option row becomes subIndex and picks the screen: 0 closes the whole
                        // panel, 1 lists the three save slot texts, 2 wraps the help file to 100
                        // px, 4 opens the confirm; 3 needs no setup.
                        subIndex = cursor;
                        cursor = 0;
                        taskNames = null;
                        switch (subIndex)
                        {
                            case 0:
                                closePanel();
                                break;
                            case 2:
                                taskNames = GfxUtil.wrapText(GameController.gameCanvas.readText("/help"), 100, GameController.gameCanvas);
                                break;
                            case 1:
                                taskNames = new String[3];
                                taskNames[0] = GameController.gameCanvas.timeTexts[0];
                                taskNames[1] = GameController.gameCanvas.timeTexts[1];
                                taskNames[2] = GameController.gameCanvas.timeTexts[2];
                                break;
                            case 4:
                                cursor = 0;
                                break;
                            default:
                                break;
                        }
                    } else
                    if (subIndex == 1 && step == 1)
                    {
                        // Saving to the slot at cursor runs only when requestFeature(7) returns
                        // true, and the slot text is then refreshed from timeTexts. step goes to 0
                        // here and back to 1 below, so the slot list stays open.
                        if (SmsBilling.requestFeature(7))
                        {
                            SmsBilling.reserveCount = cursor;
                            GameSaver s = new GameSaver(host, GameController.gameCanvas);
                            s.saveGame(SmsBilling.reserveCount);
                            taskNames[SmsBilling.reserveCount] = GameController.gameCanvas.timeTexts[SmsBilling.reserveCount];
                        }
                        step--;
                    }
                    // Raises step 0 to 1 to open the chosen screen; at step 1 it stays.
                    if (step != 1)
                        step++;
                    break;
                case 64: // '@'
                    // Back at step 0 returns to the main menu and frees the images; step then
                    // drops to -1 until the tab is entered again.
                    if (step == 0)
                    {
                        state = -1;
                        releaseOptionImages();
                    }
                    step--;
                    break;
            }
            // The slot list cursor wraps over 0..2 and the option list over 0..4.
            if (subIndex == 1 && step == 1)
            {
                if (cursor < 0)
                    cursor = 2;
                else
                if (cursor > 2)
                    cursor = 0;
            }
            if (step == 0)
                if (cursor < 0)
                    cursor = 4;
                else
                if (cursor > 4)
                    cursor = 0;
        }
    }
}
