/*
 * Plays a new game through Phone and drives the in-game package menu: opening and closing it,
 * equipping and using items, learning and binding a skill, and saving and then continuing after a
 * restart. Each test starts from Phone.newGame, so the hero carries the starting inventory and one
 * skill point. openTab opens the menu with LEFT_SOFT and lets 12 frames pass before moving through
 * the tabs, the same wait the close uses. One test calls GfxUtil.drawImage directly to check the
 * clip it sets for an icon.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The in-game menu, its dialogs, save and continue. */
public class PackageMenuTest {
    Phone phone;
    GameController game;

    @Before
    public void enter() throws Exception {
        phone = new Phone();
        game = phone.newGame();
    }

    /** Opens the menu with the left soft key and enters tab row. */
    void openTab(int row) throws Exception {
        phone.press(Phone.LEFT_SOFT);
        // Lets the menu's opening frames run before keys move the tab cursor.
        phone.frames(12);
        for (int i = 0; i < row; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    @Test
    public void theMenuOpensAndClosesBackToPlay() throws Exception {
        phone.press(Phone.LEFT_SOFT);
        assertEquals(GameController.PACKAGE, GameController.sceneState);
        phone.frames(12);
        phone.press(Phone.RIGHT_SOFT);
        phone.frames(12);
        assertEquals(GameController.PLAY, GameController.sceneState);
        // Closing drops the menu object, so packageMenu is null again once play resumes.
        assertNull(game.packageMenu);
    }

    @Test
    public void equipAndUseChangeTheHeroAndTheBag() throws Exception {
        game.player.addItem(ItemTable.newItemInstance(0, 0));
        game.player.addItem(ItemTable.newItemInstance(5, 0));
        int attack = game.player.attack;
        openTab(1);
        // In tab 1, DOWN and two FIREs equip the type-0 item: attack rises by 3, and the item
        // leaves the bag's type-0 list.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals(attack + 3, game.player.attack);
        assertNotNull(game.player.equipped[0]);
        assertEquals(0, game.player.listItemsOfType(0).size());
        game.player.hp = 10;
        // RIGHT moves to the page of the potion; using it from hp 10 restores up to 50, capped at
        // maxHp, and spends the only potion.
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals(Math.min(60, game.player.maxHp), game.player.hp);
        assertFalse(game.player.hasEnoughItems(5, 0, 1));
    }

    @Test
    public void aQuickSlotPotionRestoresOnceAndItsSlotEmptiesWhenItRunsOut() throws Exception {
        game.player.addItem(ItemTable.newItemInstance(5, 0));
        // Slot 0 now holds the potion, type 5 and id 0, and holding UP for two frames uses it.
        game.player.quickSlots[0][0] = 5;
        game.player.quickSlots[0][1] = 0;
        game.player.hp = 1;
        phone.hold(Phone.UP, 2);
        assertTrue(game.player.hp > 1);
        // The used potion was the last one, so the slot resets to -1, and holding DOWN afterwards
        // restores nothing.
        assertEquals(-1, game.player.quickSlots[0][0]);
        game.player.hp = 1;
        phone.hold(Phone.DOWN, 2);
        assertEquals(1, game.player.hp);
    }

    @Test
    public void aSkillIconWhoseBottomMeetsTheClipIsDrawnWhole() throws Exception {
        final int[] clipHeight = { 0 };
        // A Graphics whose drawImage only records the clip height in force, so the test sees the
        // clip GfxUtil.drawImage sets.
        javax.microedition.lcdui.Graphics painter = new javax.microedition.lcdui.Graphics(new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_ARGB)) {
            public void drawImage(javax.microedition.lcdui.Image image, int x, int y, int anchor) {
                clipHeight[0] = getClipHeight();
            }
        };
        painter.setClip(0, 0, 240, 100);
        GfxUtil.drawImage(painter, javax.microedition.lcdui.Image.createImage("/itempng/items.png"), 10, 84, 16, 16, 0, false);
        // The icon spans y 84 to 100, and the clip ends at 100: all 16 rows stay inside the clip,
        // not one fewer.
        assertEquals(16, clipHeight[0]);
    }

    @Test
    public void aSkillPointLearnsAndPutsASkillOnAKey() throws Exception {
        assertEquals(1, game.player.skillPoints);
        openTab(2);
        // The skill tab gets 10 frames before input, like the menu's own opening.
        phone.frames(10);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertNotNull(game.player.skills[0]);
        assertEquals(0, game.player.skillPoints);
        assertEquals("《烈焰斩》修炼成功", game.messageLines[0]);
        // This FIRE closes the message; the next FIRE, DOWN and two FIREs bind skill 0 to quick
        // slot 0.
        phone.press(Phone.FIRE);
        assertNull(game.messageLines);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals(0, game.player.skillSlots[0]);
    }

    @Test
    public void aSavedGameContinuesAfterARestart() throws Exception {
        // Sets the state the save must carry: an extra item, gold 77, a position and facing 2.
        game.player.addItem(ItemTable.newItemInstance(0, 1));
        GameController.gold = 77;
        game.player.setPosition(100, 180);
        game.player.setState(2, 0, -1);
        openTab(4);
        // In the system tab, DOWN and FIRE choose save, then DOWN and FIRE pick slot 1, whose time
        // text then stops reading as empty.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("保存成功", game.messageLines[0]);
        assertFalse(phone.canvas.timeTexts[1].equals("空"));

        // A Phone built on the same folder keeps the records, unlike Phone(), which empties it, so
        // the continue menu finds slot 1.
        phone = new Phone(Phone.RMS.getPath());
        phone.toMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        game = (GameController) phone.canvas.currentScene;
        assertEquals(100, game.player.x);
        assertEquals(180, game.player.y);
        assertEquals(2, game.player.getFacing());
        assertEquals(77, GameController.gold);
        assertTrue(game.player.hasEnoughItems(0, 1, 1));
        // Two of item 8 of type 0 come with the starting inventory and must survive the round
        // trip.
        assertTrue(game.player.hasEnoughItems(8, 0, 2));
        assertEquals(0, GameController.currentMapId);
    }

    @Test
    public void backToTheMainMenuFromTheSystemTab() throws Exception {
        openTab(4);
        // The fifth row of the system tab, confirmed, returns to the main menu; one frame lets the
        // scene switch, and the controller singleton is cleared.
        for (int i = 0; i < 4; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.frames(1);
        assertTrue(phone.canvas.currentScene instanceof MenuScreen);
        assertNull(GameController.instance);
    }
}
