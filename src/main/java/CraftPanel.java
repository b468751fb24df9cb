/*
 * Runs a two-slot crafting screen where the player fills each slot from a scrolling grid of
 * inventory items of groups 6 and 9, then starts a combine. The combine plays a frame-by-frame
 * animation and then swaps both ingredients for one new group-6 item. init must run before paint
 * or handleKey, because it loads the images, centres the panel and builds itemList; release drops
 * the images again. handleKey moves between four modes and starts the animation, and paint both
 * draws the animation and advances it by one step per frame. Keys are ignored while the animation
 * runs.
 */
import java.util.Vector;

public class CraftPanel {

    private javax.microedition.lcdui.Image buttonImage;
    private javax.microedition.lcdui.Image buttonBgImage;
    private javax.microedition.lcdui.Image titleImage;
    private javax.microedition.lcdui.Image backgroundImage;
    private javax.microedition.lcdui.Image slotImage;
    /**
     * Top-left corner of the background image, set by init so the panel is centred; every drawing
     * position is relative to this point.
     */
    int originX;
    int originY;
    private Vector itemList = null;
    /**
     * Values 0 and 1 select a slot and 2 selects the combine button; it wraps in both directions.
     */
    int menuIndex = 0;
    /**
     * Answer in the confirmation dialog, either 0 or 1; only 1 applies the change.
     */
    int dialogChoice = 0;
    int itemIndex = 0;
    /**
     * Mode 0 is the slot menu, 1 the item grid, 2 the dialog for removing a slot's item, and 3 the
     * dialog for placing the grid item.
     */
    int mode = 0;
    LevelSlot[] slots = null;
    /**
     * Index of the first visible grid item; every assignment makes it a multiple of 5, so the grid
     * always starts on a row boundary.
     */
    int scrollOffset = 0;
    boolean animating = false;
    /**
     * Stages 0 and 1 run the orbit, 2 draws the slots together, 3 combines, and 8 slides the
     * result out.
     */
    int animStage = 0;
    /**
     * Item groups shown in the grid; only items from this list can reach the slots.
     */
    int[] ingredientTypes = {6, 9};
    int flashTimer = 0;
    LevelSlot resultItem = null;
    int slideY = 0;
    /**
     * Orbit angle in degrees: stage 0 counts it down by 10 to 0 and stage 1 counts it back up to
     * 370, so it is back at its start value for the next run.
     */
    int angle = 370;
    int offsetX = 0;
    int offsetY = 20;
    GameController host;

    public CraftPanel(GameController host) {
        this.host=host;
    }

    /**
     * After this, init must run again before the next paint, since paint draws these images.
     */
    public void release() {
        backgroundImage = null;
        slotImage = null;
        titleImage = null;
        buttonImage = null;
        buttonBgImage = null;
        System.gc();
    }

    public void paint(javax.microedition.lcdui.Graphics g) {
        g.drawImage(backgroundImage, originX, originY, 0);
        GfxUtil.drawTiledImage(g, titleImage, originX + 109, originY + 37, 34, 20, 1);
        GfxUtil.drawTiledImage(g, slotImage, originX + 102, originY + 63, 18, 18, 2);
        if (!animating) {
            for (int i = 0; i < 2; i++) {
                drawSlot(g, originX + 62, originY + 43 + i * 40, i);
            }
        } else {
            // Orbit centre; slot 1 is drawn at centre plus offset and slot 0 at centre minus
            // offset, so the two stay on opposite sides of a 20 px circle.
            int centerX = originX + 62 + 9;
            int centerY = originY + 63 + 9;
            if (animStage == 0) {
                angle -= 10;
                // The first frame reaches angle 360, which gives offset (0, 20) and puts the slots
                // exactly at their resting spots, originY+43 and originY+83.
                offsetX = (int) (20 * Math.sin(Math.toRadians(angle)));
                offsetY = (int) (20 * Math.cos(Math.toRadians(angle)));
                if (angle <= 0) {
                    animStage++;
                }
            } else if (animStage == 1) {
                angle += 10;
                offsetX = (int) (20 * Math.sin(Math.toRadians(angle)));
                offsetY = (int) (20 * Math.cos(Math.toRadians(angle)));
                if (angle >= 370) {
                    animStage++;
                }
            } else if (animStage == 2) {
                // Stage 1 stops at angle 370, where cos truncates to 19; this stage then lowers
                // offsetY by one per frame, so both slots meet at the centre after 19 frames.
                offsetX = 0;
                offsetY--;
                if (offsetY == 0) {
                    animStage++;
                }
            } else if (animStage == 3) {
                // The combine runs once; offsetY goes back to 20 so the now-empty slot frames
                // return to their resting spots while the result slides away.
                if (combine()) {
                    slideY = 0;
                    offsetX = 0;
                    offsetY = 20;
                } else {
                    animating = false;
                    animStage = 0;
                }
                animStage = 8;
            } else if (animStage == 8) {
                GfxUtil.drawTiledImage(g, slotImage, originX + 102, originY + 63 + slideY, 18, 18, 2);
                ItemTable.drawItemIcon(resultItem, g, originX + 103, originY + 64 + slideY, false);
                // The result moves 3 px per frame and slideY passes 90 on the 31st frame (93). The
                // item is then given to the player and the grid list is rebuilt, so the used
                // ingredients disappear and the new group-6 item appears.
                slideY += 3;
                if (slideY > 90) {
                    animating = false;
                    animStage = 0;
                    host.player.addItem(resultItem);
                    itemList = null;
                    itemList = host.player.listItemsByIds(ingredientTypes);
                    StringBuffer msg = new StringBuffer("恭喜你获得 *");
                    msg.append(ItemTable.getItemData(resultItem.groupIndex, resultItem.slot).name);
                    host.showMessage(msg.toString());
                }
            }
            // The moving line is not drawn during the slide; its y cycles through four positions 7
            // px apart and changes every second tick.
            if (animStage <= 7) {
                g.setColor(0xff389b);
                g.drawLine(originX + 135, originY + 63 + GameController.tickCounter / 2 % 4 * 7, originX + 150, originY + 63 + GameController.tickCounter / 2 % 4 * 7);
            }
            drawSlot(g, offsetX + centerX - 9, offsetY + centerY - 9, 1);
            drawSlot(g, centerX - offsetX - 9, centerY - offsetY - 9, 0);
        }
        int cursorX = 0;
        int cursorY = 0;
        switch (mode) {
            case 0:
                // Slot cursors sit 2 px above and left of the slots, so the 21 px box drawn at the
                // end frames each 18 px slot.
                if (menuIndex == 0) {
                    cursorX = originX + 60;
                    cursorY = originY + 41;
                } else if (menuIndex == 1) {
                    cursorX = originX + 60;
                    cursorY = originY + 81;
                } else if (menuIndex == 2 && flashTimer <= 0) {
                    GfxUtil.drawTiledImage(g, buttonBgImage, originX + 108, originY + 94, 36, 12, 0);
                }
                break;
            case 1:
                // Grid cells are 21 px apart in rows of five, counted from scrollOffset; for
                // example, itemIndex 7 with scrollOffset 5 gives column 2, row 0.
                cursorX = originX + 36 + (itemIndex - scrollOffset) % 5 * 21;
                cursorY = originY + 117 + (itemIndex - scrollOffset) / 5 * 21;
                break;
        }
        if (flashTimer > 0) {
            GfxUtil.drawTiledImage(g, buttonBgImage, originX + 108, originY + 94, 36, 12, 1);
            flashTimer--;
        }
        GfxUtil.drawTiledImage(g, buttonImage, originX + 116, originY + 95, 21, 10, 1);
        int total = itemList.size();
        // Draws up to 15 items (three rows of five) starting at scrollOffset; each icon sits 2 px
        // inside the cursor box.
        for (int i = 0; i < 15; i++) {
            if (scrollOffset + i < total) {
                ItemTable.drawItemIcon((LevelSlot) itemList.elementAt(scrollOffset + i), g, originX + 38 + i % 5 * 21, originY + 119 + i / 5 * 21, true);
            }
        }
        // Y position of the scroll-bar knob: 118 at the top, otherwise moved down 58/(total/5) px
        // per scrolled row using integer division. For example, 20 items give 14 px per row, so
        // scrollOffset 5 puts the knob at 132.
        int offset = 118;
        if (total > 15) {
            offset = 118 + 58 / (total / 5) * (scrollOffset / 5);
        }
        g.setColor(0);
        g.fillRect(originX + 142, originY + offset, 7, 7);
        g.setColor(0xff8b01);
        g.fillRect(originX + 144, originY + offset + 2, 3, 3);
        // Mode 3 asks about the grid item under the cursor and mode 2 about the selected slot's
        // item; the pointer image is placed from the returned dialog area and bobs 0 to 2 px.
        if (mode == 2 || mode == 3) {
            StringBuffer msg = new StringBuffer("是否将 *");
            if (mode == 3) {
                msg.append(ItemTable.getItemData(((LevelSlot) itemList.elementAt(itemIndex)).groupIndex, ((LevelSlot) itemList.elementAt(itemIndex)).slot).name);
                msg.append("/放入");
            } else {
                msg.append(ItemTable.getItemData(slots[menuIndex].groupIndex, slots[menuIndex].slot).name);
                msg.append("/卸下");
            }
            int[] area = GfxUtil.drawConfirmDialog(host, msg.toString(), g, dialogChoice);
            g.drawImage(GameController.fingerImage, area[0] + 5 + GameController.tickCounter / 3 % 3, area[1] - 6, 0);
        }
        // The frame cursor is drawn only in modes 0 and 1, and never on the button, which has its
        // own highlight.
        if ((mode != 0 || menuIndex != 2) && (mode == 0 || mode == 1)) {
            g.setColor(0xb7bf01);
            g.drawRect(cursorX, cursorY, 21, 21);
            g.drawRect(cursorX + 1, cursorY + 1, 19, 19);
        }
    }

    /**
     * Uses slot both as the image frame and as the index into slots, so callers pass only 0 or 1;
     * the item icon is drawn 1 px inside the frame.
     */
    public void drawSlot(javax.microedition.lcdui.Graphics g, int x, int y, int slot) {
        GfxUtil.drawTiledImage(g, slotImage, x, y, 18, 18, slot);
        if (slots[slot] != null) {
            ItemTable.drawItemIcon(slots[slot], g, x + 1, y + 1, false);
        }
    }

    /**
     * Builds resultItem from the group-9 ingredient's slot plus a random tier, then removes both
     * ingredients from the player and empties the slots. It needs both slots filled, which
     * handleKey checks before it starts the animation.
     */
    public boolean combine() {
        for (int i = 0; i < 2; i++) {
            if (slots[i].groupIndex == 9) {
                // roll the quality tier of the result
                int r = GfxUtil.randomBelow(100);
                // For r from 0 to 99, 30 values give tier 0, 25 give 1, 20 give 2, 10 give 3, 10
                // give 4 and 5 give 5.
                if (r < 30) {
                    r = 0;
                } else if (r < 55) {
                    r = 1;
                } else if (r < 75) {
                    r = 2;
                } else if (r < 85) {
                    r = 3;
                } else if (r < 95) {
                    r = 4;
                } else if (r < 100) {
                    r = 5;
                } else {
                    r = 0;
                }
                // Each tier has three result slots, offset by the ingredient's own slot; for
                // example, tier 2 with an ingredient in slot 1 gives 2*3+1+1 = 8.
                resultItem = ItemTable.newItemInstance(6, r * 3 + 1 + slots[i].slot);
                break;
            }
        }
        host.player.removeItem(slots[0]);
        host.player.removeItem(slots[1]);
        slots[0] = null;
        slots[1] = null;
        return true;
    }

    public void init() {
        // Slots start empty each time the screen opens.
        slots = new LevelSlot[2];
        menuIndex = 0;
        backgroundImage = GfxUtil.loadImage(backgroundImage, "/ccshop/ccbg.png");
        slotImage = GfxUtil.loadImage(slotImage, "/ccshop/sc.png");
        titleImage = GfxUtil.loadImage(titleImage, "/ccshop/titleF.png");
        buttonImage = GfxUtil.loadImage(buttonImage, "/ccshop/buttonF.png");
        buttonBgImage = GfxUtil.loadImage(buttonBgImage, "/ccshop/buttonbg.png");
        // The background must already be loaded, because its size is used to centre the panel.
        originX = (GameController.gameCanvas.screenWidth - backgroundImage.getWidth()) / 2;
        originY = (GameController.gameCanvas.screenHeight - backgroundImage.getHeight()) / 2;
        itemList = host.player.listItemsByIds(ingredientTypes);
    }

    public void handleKey() {
        // While animating, keys are cleared and ignored, so the slots and mode cannot change
        // during a combine.
        if (animating) {
            GameController.gameCanvas.clearInput();
            return;
        }

        if (mode == 0) {
            switch (MainCanvas.heldKeys) {
                case 1:
                case 8:
                case 512:
                case 8192:
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 2;
                    }
                    break;
                case 2:
                case 4:
                case 2048:
                case 32768:
                    menuIndex++;
                    if (menuIndex > 2) {
                        menuIndex = 0;
                    }
                    break;
                case 16:
                case 4096:
                    // Starting a combine needs one group-6 item and one group-9 item, in either
                    // order; two group-6 items give the first error message and two group-9 items
                    // the second.
                    if (menuIndex == 2) {
                        if (slots[0] == null || slots[1] == null) {
                            host.showMessage("请先放入道具");
                        } else if ((slots[0].groupIndex == 6 && slots[1].groupIndex == 9) || (slots[0].groupIndex == 9 && slots[1].groupIndex == 6)) {
                            animating = true;
                            animStage = 0;
                            // The pressed button frame stays visible for three painted frames.
                            flashTimer = 3;
                        } else if (slots[0].groupIndex == 6) {
                            host.showMessage("缺少魂晶，无法合成");
                        } else if (slots[0].groupIndex == 9) {
                            host.showMessage("缺少宠物蛋，无法合成");
                        }
                    } else if (slots[menuIndex] == null) {
                        // The grid must offer at least two items, one for each slot; otherwise the
                        // screen stays in mode 0.
                        if (itemList == null || itemList.size() < 2) {
                            host.showMessage("背包中没有足够的材料");
                            GameController.gameCanvas.clearInput();
                            return;
                        }
                        itemIndex = 0;
                        scrollOffset = 0;
                        host.showSlideText(ItemTable.describeItem((LevelSlot) itemList.elementAt(itemIndex)), true);
                        mode++;
                    } else {
                        // Choosing a slot that is already filled opens the removal dialog.
                        mode = 2;
                    }
                    break;
                case 64:
                    host.popState();
                    break;
            }
        } else if (mode == 1) {
            switch (MainCanvas.heldKeys) {
                case 1:
                case 512:
                    // A move that would go above the first row is undone, so the cursor stays
                    // where it is; scrolling back snaps scrollOffset to the start of the cursor's
                    // row.
                    itemIndex -= 5;
                    if (itemIndex < 0) {
                        itemIndex += 5;
                    }
                    if (itemIndex - scrollOffset < 0) {
                        scrollOffset = itemIndex / 5 * 5;
                    }
                    host.showSlideText(ItemTable.describeItem((LevelSlot) itemList.elementAt(itemIndex)), true);
                    break;
                case 2:
                case 32768:
                    // Past the end the move is undone, but if a shorter last row exists below, the
                    // cursor jumps to the last item. With 12 items, index 8 would reach 13,
                    // returns to 8, and because row 1 is before row 2 it becomes 11.
                    itemIndex += 5;
                    if (itemIndex >= itemList.size()) {
                        itemIndex -= 5;
                        if (itemIndex / 5 < itemList.size() / 5) {
                            itemIndex = itemList.size() - 1;
                        }
                    }
                    if (itemIndex - scrollOffset > 14) {
                        // Scrolls so the cursor lands on the last visible row. For example,
                        // itemIndex 15 or 19 gives scrollOffset 5, showing items 5 to 19.
                        scrollOffset = ((itemIndex - 15) / 5 + 1) * 5;
                    }
                    host.showSlideText(ItemTable.describeItem((LevelSlot) itemList.elementAt(itemIndex)), true);
                    break;
                case 4:
                case 2048:
                    itemIndex--;
                    if (itemIndex < 0) {
                        itemIndex = 0;
                    }
                    if (itemIndex - scrollOffset < 0) {
                        scrollOffset = itemIndex / 5 * 5;
                    }
                    host.showSlideText(ItemTable.describeItem((LevelSlot) itemList.elementAt(itemIndex)), true);
                    break;
                case 8:
                case 8192:
                    itemIndex++;
                    if (itemIndex >= itemList.size()) {
                        itemIndex--;
                    }
                    if (itemIndex - scrollOffset > 14) {
                        // Moving past the last visible cell scrolls down one row; for example,
                        // index 15 with scrollOffset 0 gives ((15-14)/5+1)*5 = 5.
                        scrollOffset = ((itemIndex - 14) / 5 + 1) * 5;
                    }
                    host.showSlideText(ItemTable.describeItem((LevelSlot) itemList.elementAt(itemIndex)), true);
                    break;
                case 16:
                case 4096:
                    mode = 3;
                    host.slideText = null;
                    break;
                case 64:
                    mode = 0;
                    host.slideText = null;
                    break;
            }
        } else if (mode == 2 || mode == 3) {
            switch (MainCanvas.heldKeys) {
                case 1:
                case 4:
                case 512:
                case 2048:
                    dialogChoice--;
                    if (dialogChoice < 0) {
                        dialogChoice = 1;
                    }
                    break;
                case 2:
                case 8:
                case 8192:
                case 32768:
                    dialogChoice++;
                    if (dialogChoice > 1) {
                        dialogChoice = 0;
                    }
                    break;
                case 16:
                case 4096:
                    // Only choice 1 acts; any confirm returns to mode 0 with the choice reset to
                    // 0.
                    if (dialogChoice == 1) {
                        if (mode == 3) {
                            LevelSlot item = (LevelSlot) itemList.elementAt(itemIndex);
                            // A group-6 item is accepted only in its slot-0 form with flag at
                            // least 20, any group-9 item is accepted, and everything else is
                            // refused with a message. The item is stored by reference and stays in
                            // the inventory until combine removes it.
                            if (item.groupIndex == 6 && item.slot == 0) {
                                if (item.flag < 20) {
                                    host.showMessage("宠物蛋营养不足，无法孵化");
                                } else {
                                    slots[menuIndex] = item;
                                }
                            } else if (item.groupIndex == 9) {
                                slots[menuIndex] = item;
                            } else {
                                host.showMessage("无法放入宠物");
                            }
                        } else {
                            // Removing only empties the slot, because placing an item never took
                            // it out of the inventory.
                            slots[menuIndex] = null;
                        }
                    }
                    mode = 0;
                    dialogChoice = 0;
                    break;
            }
        }
        GameController.gameCanvas.clearInput();
    }

    public void onExit() {
    }
}
