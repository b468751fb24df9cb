/*
 * Runs a two-slot crafting screen. load() fetches the images, centres the panel and lists the
 * player's items for filterTypes. handleKey() changes mode, cursors and slots from one key code
 * per call. paint() draws from that state and also moves the combine animation forward through
 * animStep. Choosing items only fills slots with new LevelSlot records carrying an amount. The
 * inventory changes only in compose(), at animation step 7, and when the slide at step 8 adds
 * composedItem. While animating is true, handleKey drops input, so only paint advances the
 * sequence.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Crafting panel that combines the items in two slots into one. mode selects input and overlays: 0
 * moves between the two slots (buttonCursor 0 and 1) and the combine button (2), 1 browses the
 * item grid, 2 and 3 confirm taking out or putting in, and 4 picks an amount. Call load() before
 * paint(), because paint reads items.size() and the slots array.
 */
public class EquipCraftPanel {
    /**
     * Top-left corner of the background. Every element is drawn relative to originX and originY.
     */
    int originX;
    private Image buttonFocusImage;
    private Image titleImage;
    private Image backgroundImage;
    private Image slotImage;
    private Image buttonImage;
    int originY;
    private Vector items = null;
    /**
     * 0 and 1 are the two slots and 2 is the combine button. It also indexes slots when an item is
     * put in or taken out.
     */
    int buttonCursor = 0;
    int confirmCursor = 0;
    /**
     * Index into items. It is kept across openings of the grid and across loads.
     */
    int itemCursor = 0;
    int mode = 0;
    LevelSlot[] slots = null;
    /**
     * Index of the first item in the visible 3 by 5 grid.
     */
    int scrollOffset = 0;
    /**
     * animStep runs 0 to 2 for the orbit, 3 to 7 for the flash with the combine on 7, and 8 for
     * the result sliding down.
     */
    boolean animating = false;
    int animStep = 0;
    /**
     * Item groups the grid lists. The same array is passed again after a combine, so the refreshed
     * list matches the one built in load().
     */
    int[] filterTypes = new int[]{0, 1, 2, 3, 4, 8};
    int flashFrames = 0;
    LevelSlot composedItem = null;
    /**
     * Pixels the result icon has slid during step 8. It grows by 3 per frame and the slide ends
     * past 90, so the icon is drawn at 0 to 90 over 31 frames.
     */
    int slideOffset = 0;
    /**
     * Count chosen in mode 4, stored as the slot's slotCount when the item is put in.
     */
    int amount = 0;
    /**
     * The orbit starts at 370 degrees. Step 0 turns the slots more than a full circle down to 0,
     * and step 1 brings angle back to 370, so the next run starts from the same place.
     */
    int angle = 370;
    /**
     * Offset of slot 1 from the orbit centre, mirrored for slot 0. The start values 0 and 20 place
     * the slots exactly at their idle spots: slot 0 at y 43 and slot 1 at y 83, both at x 62.
     */
    int swingX = 0;
    int swingY = 20;

    GameController game;

    public EquipCraftPanel(GameController game) {
        this.game = game;
    }

    public void releaseImages() {
        this.backgroundImage = null;
        this.slotImage = null;
        this.titleImage = null;
        this.buttonFocusImage = null;
        this.buttonImage = null;
        // Asks for a collection so the dropped images can be reclaimed. load() must run again
        // before the next paint.
        System.gc();
    }

    /**
     * Draws a frame and also advances the animation state, so the combine sequence moves one step
     * per call.
     */
    public void paint(Graphics graphics) {
        graphics.drawImage(this.backgroundImage, this.originX, this.originY, 0);
        GfxUtil.drawTiledImage(graphics, this.titleImage, this.originX + 109, this.originY + 37, 34, 20, 0);
        // The slot at (102, 63) is where the result icon starts its slide during step 8.
        GfxUtil.drawTiledImage(graphics, this.slotImage, this.originX + 102, this.originY + 63, 18, 18, 2);
        // When idle, the two slots sit 40 px apart in a column. During the animation they orbit a
        // shared centre instead.
        if (!this.animating) {
            for (int i = 0; i < 2; i++) {
                paintSlot(graphics, this.originX + 62, this.originY + 43 + i * 40, i);
            }
        } else {
            // Centre of the orbit is the 18 px slot at (62, 63) plus 9 px. The minus 9 below turns
            // a centre point back into a top-left corner.
            int centerX = this.originX + 62 + 9;
            int centerY = this.originY + 63 + 9;
            // Steps 0 to 2 advance one increment per paint, so their length is counted in frames:
            // 37 frames down to 0 degrees, 37 back up to 370, then swingY counts down from 19.
            if (this.animStep == 0) {
                this.angle -= 10;
                // sin gives x and cos gives y, keeping slot 1 at radius 20 from the centre. At 370
                // degrees, truncation gives swingX 3 and swingY 19.
                this.swingX = (int) (20 * Math.sin(Math.toRadians(this.angle)));
                this.swingY = (int) (20 * Math.cos(Math.toRadians(this.angle)));
                if (this.angle <= 0) {
                    this.animStep += 1;
                }
            } else if (this.animStep == 1) {
                this.angle += 10;
                this.swingX = (int) (20 * Math.sin(Math.toRadians(this.angle)));
                this.swingY = (int) (20 * Math.cos(Math.toRadians(this.angle)));
                if (this.angle >= 370) {
                    this.animStep += 1;
                }
            } else if (this.animStep == 2) {
                // Step 2 pulls both slots straight toward the centre: the x offset is 0 and the y
                // offset shrinks by 1 per frame until they meet.
                this.swingX = 0;
                this.swingY--;
                // Step 2 ends only on exactly 0. It starts from 19 after step 1, so it takes 19
                // frames.
                if (this.swingY == 0) {
                    this.animStep += 1;
                }
            } else if (this.animStep < 3 || this.animStep == 8) {
                if (this.animStep == 8) {
                    GfxUtil.drawTiledImage(graphics, this.slotImage, this.originX + 102, this.originY + 63 + this.slideOffset, 18, 18, 2);
                    ItemTable.drawItemIcon(this.composedItem, graphics, this.originX + 103, this.originY + 64 + this.slideOffset, true);
                    this.slideOffset += 3;
                    if (this.slideOffset > 90) {
                        this.animating = false;
                        this.animStep = 0;
                        // The result enters the inventory only here, after the slide. compose()
                        // already removed the ingredients at step 7.
                        this.game.player.addItem(this.composedItem);
                        this.items = null;
                        // The list is queried again because the combine changed the inventory.
                        // itemCursor is clamped to the new size when the grid is next opened.
                        this.items = this.game.player.listItemsByIds(this.filterTypes);
                        // The message names the result from its group and slot in ItemTable.
                        StringBuffer nameObj = new StringBuffer("恭喜你获得 *").append(ItemTable.getItemData(this.composedItem.groupIndex, this.composedItem.slot).name);
                        this.game.showMessage(nameObj.toString());
                    }
                }
            } else {
                // Screen flash frames; the combine itself happens on step 7
                if (this.animStep == 3) {
                    // 16777215 is white (0xFFFFFF) and 0 is black. Step 4 sets no colour, so its
                    // fill uses whatever colour the Graphics already holds.
                    graphics.setColor(16777215);
                }
                else if (this.animStep == 5) {
                    graphics.setColor(0);
                }
                else if (this.animStep == 6) {
                    graphics.setColor(16777215);
                }
                else if (this.animStep == 7) {
                    // On failure, compose() has already shown its message and left the slots
                    // filled. The animStep++ below still runs, so animStep ends at 1 with
                    // animating false; handleKey resets it to 0 on the next combine.
                    if (this.compose()) {
                        this.slideOffset = 0;
                        this.swingX = 0;
                        this.swingY = 20;
                    } else {
                        this.animating = false;
                        this.animStep = 0;
                    }
                }
                // Each flash step fills the whole screen and returns, so the grid and cursor are
                // not drawn that frame.
                this.animStep++;
                graphics.fillRect(0, 0, GameController.gameCanvas.screenWidth, GameController.gameCanvas.screenHeight);
                return;
            }
            // Drawn during steps 0 to 2, and once more on the frame step 8 finishes, since
            // animStep is back to 0 then. The line cycles through four positions 7 px apart,
            // moving every second tick.
            if (this.animStep <= 7) {
                graphics.setColor(9301742);
                graphics.drawLine(this.originX + 135, this.originY + 63 + GameController.tickCounter / 2 % 4 * 7, this.originX + 150, this.originY + 63 + GameController.tickCounter / 2 % 4 * 7);
            }
            // Slot 1 sits at centre plus swing and slot 0 at centre minus swing, so the two stay
            // opposite each other.
            paintSlot(graphics, this.swingX + centerX - 9, this.swingY + centerY - 9, 1);
            paintSlot(graphics, centerX - this.swingX - 9, centerY - this.swingY - 9, 0);
        }
        // cursorX and cursorY stay 0 in modes 2 to 4 and on the combine button, where no frame is
        // drawn.
        int cursorX = 0;
        int cursorY = 0;
        switch (this.mode) {
            case 0:
                if (this.buttonCursor == 0) {
                    // The frame sits 2 px up and left of the slot at (62, 43) and is 21 px wide,
                    // so it surrounds the 18 px slot.
                    cursorX = this.originX + 60;
                    cursorY = this.originY + 41;
                } else if (this.buttonCursor == 1) {
                    cursorX = this.originX + 60;
                    cursorY = this.originY + 81;
                } else if (this.buttonCursor == 2 && this.flashFrames <= 0) {
                    GfxUtil.drawTiledImage(graphics, this.buttonImage, this.originX + 108, this.originY + 94, 36, 12, 0);
                }
                break;
            case 1:
                // The cursor cell is relative to the first visible item. The grid is 5 columns of
                // 21 px cells.
                int gridIndex = this.itemCursor - this.scrollOffset;
                int col = gridIndex % 5;
                int row = gridIndex / 5;
                // Icons are drawn 2 px inside each cell, from (38, 119), so the 21 px frame
                // encloses them.
                cursorX = this.originX + 36 + col * 21;
                cursorY = this.originY + 117 + row * 21;
        }
        // flashFrames is set to 3 when a combine starts, so the pressed image shows for three
        // paints.
        if (this.flashFrames > 0) {
            GfxUtil.drawTiledImage(graphics, this.buttonImage, this.originX + 108, this.originY + 94, 36, 12, 1);
            this.flashFrames--;
        }
        GfxUtil.drawTiledImage(graphics, this.buttonFocusImage, this.originX + 116, this.originY + 95, 21, 10, 0);
        int cellSize = 21;
        int itemCount = this.items.size();
        // 15 cells are visible, 3 rows of 5, starting at scrollOffset.
        for (int i = 0; i < 15; i++) {
            if (this.scrollOffset + i < itemCount) {
                ItemTable.drawItemIcon((LevelSlot) this.items.elementAt(this.scrollOffset + i), graphics, this.originX + 38 + i % 5 * cellSize, this.originY + 119 + i / 5 * cellSize, true);
            }
        }
        int handleY = 118;
        if (itemCount > 15) {
            // Runs only past 15 items, so itemCount / 5 is at least 3 and never zero. The division
            // happens first: with 20 items, each scrolled row moves the handle 58 / 4 = 14 px.
            handleY += 58 / (itemCount / 5) * (this.scrollOffset / 5);
        }
        graphics.setColor(0);
        graphics.fillRect(this.originX + 142, this.originY + handleY, 7, 7);
        graphics.setColor(16747265);
        graphics.fillRect(this.originX + 144, handleY + this.originY + 2, 3, 3);
        // mode 3 names the highlighted grid item; mode 2 names the item already in the focused
        // slot.
        if (this.mode == 2 || this.mode == 3) {
            StringBuffer nameObj = new StringBuffer("是否将 *");
            if (this.mode == 3) {
                // mode 3 is reached from mode 4, so itemCursor still marks the item picked in the
                // grid.
                nameObj.append(ItemTable.getItemData(((LevelSlot) this.items.elementAt(this.itemCursor)).groupIndex, ((LevelSlot) this.items.elementAt(this.itemCursor)).slot).name);
                nameObj.append("/放入");
            } else {
                nameObj.append(ItemTable.getItemData(this.slots[this.buttonCursor].groupIndex, this.slots[this.buttonCursor].slot).name);
                nameObj.append("/卸下");
            }
            int[] bounds = GfxUtil.drawConfirmDialog(this.game, nameObj.toString(), graphics, this.confirmCursor);
            // The pointer is placed from the first two values drawConfirmDialog returns. It bobs
            // over three 1 px positions and moves every third tick.
            graphics.drawImage(GameController.fingerImage, bounds[0] + 5 + GameController.tickCounter / 3 % 3, bounds[1] - 6, 0);
        }
        // The focus frame is drawn in modes 0 and 1 only, and not on the combine button, which has
        // its own image. Two nested rectangles give a 2 px border.
        if ((this.mode != 0 || this.buttonCursor != 2) && (this.mode == 0 || this.mode == 1)) {
            graphics.setColor(12058369);
            graphics.drawRect(cursorX, cursorY, 21, 21);
            graphics.drawRect(cursorX + 1, cursorY + 1, 19, 19);
        }
        if (this.mode == 4) {
            // The amount box is offset left and up from (120, 110) by about four CJK character
            // widths and one line height, each plus 10 px padding.
            GfxUtil.drawFrame(graphics, this.originX + 120 - (MainCanvas.cjkCharWidth * 4 + 10), this.originY + 110 - (MainCanvas.fontHeight + 10), MainCanvas.cjkCharWidth * 3 + 10, MainCanvas.fontHeight + 10, true, 2);
            GfxUtil.drawMarkedText(GameController.gameCanvas, graphics, "@数目/ ".concat(String.valueOf(String.valueOf(this.amount))), this.originX + 120 - (MainCanvas.cjkCharWidth * 4 + 10) + 5, this.originY + 110 - (MainCanvas.fontHeight + 10) + 5, 0);
        }
    }

    /**
     * slotIndex also selects the tile of slotImage, so each slot has its own frame. An empty slot
     * shows only the frame.
     */
    public void paintSlot(Graphics graphics, int x, int y, int slotIndex) {
        GfxUtil.drawTiledImage(graphics, this.slotImage, x, y, 18, 18, slotIndex);
        if (this.slots[slotIndex] != null) {
            ItemTable.drawItemIcon(this.slots[slotIndex], graphics, x + 1, y + 1, true);
        }
    }

    /**
     * Returns false and keeps both slots when combineItems gives null. On success it removes each
     * slot's slotCount from the player and empties the slots. The result stays in composedItem
     * until the slide adds it.
     */
    public boolean compose() {
        boolean composed = false;
        // combineItems receives both slots together with the slotCount chosen for each.
        this.composedItem = GameController.combineItems(this.slots[0], this.slots[1]);
        if (this.composedItem == null) {
            this.game.showMessage("你所选的物品无法合成");
        } else {
            // The amounts removed are those chosen in mode 4, and either one can be 0.
            this.game.player.consumeItems(this.slots[0].groupIndex, this.slots[0].slot, this.slots[0].slotCount);
            this.game.player.consumeItems(this.slots[1].groupIndex, this.slots[1].slot, this.slots[1].slotCount);
            this.slots[0] = null;
            this.slots[1] = null;
            composed = true;
        }
        return composed;
    }

    /**
     * Must run before paint and handleKey. It resets slots and buttonCursor, but mode, itemCursor
     * and scrollOffset keep their earlier values.
     */
    public void load() {
        // Slots are emptied on every load, so items placed but not combined are dropped when the
        // panel reopens. Placing an item never touches the inventory.
        this.slots = new LevelSlot[2];
        this.buttonCursor = 0;
        this.backgroundImage = GfxUtil.loadImage(this.backgroundImage, "/ccshop/ccbg.png");
        this.slotImage = GfxUtil.loadImage(this.slotImage, "/ccshop/sc.png");
        this.titleImage = GfxUtil.loadImage(this.titleImage, "/ccshop/titleF.png");
        this.buttonFocusImage = GfxUtil.loadImage(this.buttonFocusImage, "/ccshop/buttonF.png");
        this.buttonImage = GfxUtil.loadImage(this.buttonImage, "/ccshop/buttonbg.png");
        // Centres the background. It depends on backgroundImage being loaded just above.
        this.originX = (GameController.gameCanvas.screenWidth - this.backgroundImage.getWidth()) / 2;
        this.originY = (GameController.gameCanvas.screenHeight - this.backgroundImage.getHeight()) / 2;
        this.items = this.game.player.listItemsByIds(this.filterTypes);
    }

    /**
     * Reads MainCanvas.heldKeys as a single code per call, so a combination of key bits matches no
     * case. Input is cleared at the end of every call, so each press acts only once.
     */
    public void handleKey() {
        // Keys pressed during the animation are discarded, not queued.
        if (this.animating) {
            GameController.gameCanvas.clearInput();
            return;
        }
        int heldKeys;
        if (this.mode == 0) {
            heldKeys = MainCanvas.heldKeys;
            // Several codes share each action: 1, 8, 512 and 8192 move back; 2, 4, 2048 and 32768
            // move forward; 16 and 4096 confirm; and 64 leaves.
            switch (heldKeys) {
                case 1:
                case 8:
                case 512:
                case 8192:
                    this.buttonCursor--;
                    if (this.buttonCursor < 0) {
                        // The cursor wraps among 0, 1 and 2, so moving back from slot 0 lands on
                        // the combine button.
                        this.buttonCursor = 2;
                    }
                    break;
                case 2:
                case 4:
                case 2048:
                case 32768:
                    this.buttonCursor++;
                    if (this.buttonCursor > 2) {
                        this.buttonCursor = 0;
                    }
                    break;
                case 16:
                case 4096:
                    if (this.buttonCursor != 2) {
                        if (this.slots[this.buttonCursor] == null) {
                            // Choosing for an empty slot needs at least two items in the list.
                            if (this.items == null || this.items.size() < 2) {
                                this.game.showMessage("背包中没有足够的材料");
                                GameController.gameCanvas.clearInput();
                                return;
                            }
                            // The list can shrink after a combine, so the remembered cursor and
                            // the grid's first row are pulled back inside it.
                            if (this.itemCursor > this.items.size() - 1) {
                                this.itemCursor = this.items.size() - 1;
                            }
                            if (this.itemCursor - this.scrollOffset < 0) {
                                this.scrollOffset = this.itemCursor / 5 * 5;
                            }
                            this.game.showSlideText(ItemTable.describeItem((LevelSlot) this.items.elementAt(this.itemCursor)), true);
                            // From mode 0 this enters mode 1. A filled slot goes to mode 2
                            // instead, to confirm taking it out.
                            this.mode++;
                        } else {
                            this.mode = 2;
                        }
                    } else if (this.slots[0] != null && this.slots[1] != null) {
                        // Setting animating hands control to paint. Keys are ignored until step 8
                        // finishes or a failed compose clears the flag.
                        this.animating = true;
                        this.animStep = 0;
                        this.flashFrames = 3;
                    } else {
                        this.game.showMessage("请先放入道具");
                    }
                    break;
                case 64:
                    this.game.popState();
            }

        } else if (this.mode == 1) {
            heldKeys = MainCanvas.heldKeys;
            switch (heldKeys) {
                case 1:
                case 512:
                    // Moving up from the first row undoes the step, so the cursor stays where it
                    // was.
                    this.itemCursor -= 5;
                    if (this.itemCursor < 0) {
                        this.itemCursor += 5;
                    }
                    // scrollOffset stays a multiple of 5, so the grid always starts at a row
                    // boundary.
                    if (this.itemCursor - this.scrollOffset < 0) {
                        this.scrollOffset = this.itemCursor / 5 * 5;
                    }
                    this.game.showSlideText(ItemTable.describeItem((LevelSlot) this.items.elementAt(this.itemCursor)), true);
                    break;
                case 2:
                case 32768:
                    this.itemCursor += 5;
                    // Moving down past the end jumps to the last item if the cursor was above the
                    // last row. With 12 items, cursor 8 becomes 11 and cursor 11 stays.
                    if (this.itemCursor >= this.items.size()) {
                        this.itemCursor -= 5;
                        if (this.itemCursor / 5 < this.items.size() / 5) {
                            this.itemCursor = this.items.size() - 1;
                        }
                    }
                    if (this.itemCursor - this.scrollOffset > 14) {
                        // Scrolls so the cursor lands on the third visible row. Cursor 17 gives
                        // ((17 - 15) / 5 + 1) * 5 = 5, showing items 5 to 19.
                        this.scrollOffset = ((this.itemCursor - 15) / 5 + 1) * 5;
                    }
                    this.game.showSlideText(ItemTable.describeItem((LevelSlot) this.items.elementAt(this.itemCursor)), true);
                    break;
                case 4:
                case 2048:
                    this.itemCursor--;
                    // Moving left at item 0 stays there. Moving left from the start of a row goes
                    // to the end of the row above.
                    if (this.itemCursor < 0) {
                        this.itemCursor = 0;
                    }
                    if (this.itemCursor - this.scrollOffset < 0) {
                        this.scrollOffset = this.itemCursor / 5 * 5;
                    }
                    this.game.showSlideText(ItemTable.describeItem((LevelSlot) this.items.elementAt(this.itemCursor)), true);
                    break;
                case 8:
                case 8192:
                    this.itemCursor++;
                    // Moving right at the last item stays on it. The list holds at least two items
                    // here, because mode 1 is entered only with two or more.
                    if (this.itemCursor >= this.items.size()) {
                        this.itemCursor--;
                    }
                    if (this.itemCursor - this.scrollOffset > 14) {
                        // Moving right off the bottom visible row scrolls one row. Cursor 15 with
                        // offset 0 gives ((15 - 14) / 5 + 1) * 5 = 5.
                        this.scrollOffset = ((this.itemCursor - 14) / 5 + 1) * 5;
                    }
                    this.game.showSlideText(ItemTable.describeItem((LevelSlot) this.items.elementAt(this.itemCursor)), true);
                    break;
                case 16:
                case 4096:
                    // Only group 8 items can be picked. Any pick clears the slide description.
                    if (((LevelSlot) this.items.elementAt(this.itemCursor)).groupIndex == 8) {
                        // mode 4 asks for the amount, which starts at 0 for every pick.
                        this.mode = 4;
                        this.amount = 0;
                    } else {
                        this.game.showMessage("请选择合成材料");
                    }
                    this.game.slideText = null;
                    break;
                case 64:
                    this.mode = 0;
                    this.game.slideText = null;
            }

        } else if (this.mode == 2 || this.mode == 3) {
            heldKeys = MainCanvas.heldKeys;
            switch (heldKeys) {
                case 1:
                case 4:
                case 512:
                case 2048:
                    this.confirmCursor--;
                    // confirmCursor wraps between 0 and 1 in either direction.
                    if (this.confirmCursor < 0) {
                        this.confirmCursor = 1;
                    }
                    break;
                case 2:
                case 8:
                case 8192:
                case 32768:
                    this.confirmCursor++;
                    if (this.confirmCursor > 1) {
                        this.confirmCursor = 0;
                    }
                    break;
                case 16:
                case 4096:
                    // confirmCursor 1 carries out the action. Either choice returns to mode 0 with
                    // the cursor reset.
                    if (this.confirmCursor == 1) {
                        if (this.mode == 3) {
                            LevelSlot item = (LevelSlot) this.items.elementAt(this.itemCursor);
                            // A new LevelSlot records the choice and the amount. Nothing leaves
                            // the inventory until compose().
                            this.slots[this.buttonCursor] = new LevelSlot(item.groupIndex, item.slot);
                            this.slots[this.buttonCursor].slotCount = this.amount;
                        } else {
                            this.slots[this.buttonCursor] = null;
                        }
                    }
                    this.mode = 0;
                    this.confirmCursor = 0;
            }
        } else if (this.mode == 4) {
            heldKeys = MainCanvas.heldKeys;
            switch (heldKeys) {
                case 1:
                case 4:
                case 512:
                case 2048:
                    // In this mode the back keys raise the amount and the forward keys lower it.
                    this.amount++;
                    // amount is capped by how many of the item the player holds, and floored at 0
                    // below. Confirming moves on to mode 3.
                    if (this.amount > this.game.player.countItem((LevelSlot) this.items.elementAt(this.itemCursor))) {
                        this.amount--;
                    }
                    break;
                case 2:
                case 8:
                case 8192:
                case 32768:
                    this.amount--;
                    if (this.amount < 0) {
                        this.amount = 0;
                    }
                    break;
                case 16:
                case 4096:
                    // Confirming, even with an amount of 0, opens the put-in dialog.
                    this.mode = 3;
                    break;
                case 64:
                    // Backing out returns to mode 0, not to the grid. The amount is reset the next
                    // time an item is picked.
                    this.mode = 0;
            }

        }
        GameController.gameCanvas.clearInput();
    }

    public void hide() {
    }
}
