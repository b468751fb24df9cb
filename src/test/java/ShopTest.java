/*
 * Drives a new game through the Phone harness and checks buying, selling, the bag, pet and gear
 * crafting, and the SMS mall. A test may first set static state such as GameController.gold, then
 * opens a scene by running a map-script action or pressing a key. It then presses keys or runs
 * frames and checks gold, the player's items, the message lines and slideText. Gold and the scene
 * state are read as statics on GameController.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Shops, crafting, the SMS mall and the billing prompt. */
public class ShopTest {
    Phone phone;
    GameController game;

    @Before
    public void enter() throws Exception {
        phone = new Phone();
        game = phone.newGame();
        game.monsters.removeAllElements();
    }

    void event(String action) {
        // Parses one map-script action such as "GOTOSHOP|@a=0|" with a loader bound to this game
        // and runs it at once, opening the scene a map script would open.
        game.runEvent(new MapScriptLoader(game).parseAction(action));
    }

    @Test
    public void buyingTakesGoldAndRefusesWhenItIsShort() throws Exception {
        // With 30 gold, the first purchase must bring gold to exactly 0 (30 - 30), so the item
        // bought costs 30.
        GameController.gold = 30;
        event("GOTOSHOP|@a=0|");
        assertEquals(GameController.SHOP, GameController.sceneState);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(0, GameController.gold);
        assertTrue(game.player.hasEnoughItems(0, 0, 1));
        assertEquals("购买 #木剑/ 成功", game.messageLines[0]);
        // The same key sequence with 0 gold must fail: the item count stays 1, and the failure
        // appears as slideText rather than as a message line.
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(1, game.player.listItemsOfType(0).size());
        assertEquals("购买 #木剑/ 失败", game.slideText);
        // After 60 frames, scans a band of rows across the full 240-pixel width for pure white
        // pixels, where the slide text is expected to be drawn. With a lineHeight of 16 the band
        // is rows 280 to 299.
        phone.frames(60);
        int white = 0;
        for (int y = 320 - 2 * game.lineHeight - 8; y < 320 - game.lineHeight - 4; y++) {
            for (int x = 0; x < 240; x++) {
                white += phone.canvas.screen.getRGB(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        assertTrue(white > 0);
        // Three right soft key presses back out of the shop to PLAY.
        for (int i = 0; i < 3; i++) {
            phone.press(Phone.RIGHT_SOFT);
        }
        assertEquals(GameController.PLAY, GameController.sceneState);
    }

    @Test
    public void sellingPaysATenthOfThePrice() throws Exception {
        game.player.addItem(ItemTable.newItemInstance(0, 1));
        event("GOTOSHOP|@a=-1|");
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        // This test sets no gold, so it expects 0 before the sale; an item priced 90 pays 90 / 10
        // = 9.
        assertEquals(90 / 10, GameController.gold);
        assertEquals(0, game.player.listItemsOfType(0).size());
    }

    @Test
    public void theBagOpensACategoryAtItsFirstItemAndKeepsAnEmptyOneClosed() throws Exception {
        game.player.addItem(ItemTable.newItemInstance(0, 0));
        game.player.addItem(ItemTable.newItemInstance(0, 1));
        event("GOTOSHOP|@a=-1|");
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT);
        // The category reached here holds no items, so opening it must leave slideText null.
        phone.press(Phone.FIRE);
        assertNull(game.slideText);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        // The category one step further holds the new game's type-2 item, and opening it shows
        // that first entry's description.
        assertEquals(ItemTable.describeItem((LevelSlot) game.player.listItemsOfType(2).elementAt(0)), game.slideText);
    }

    /** Presses a craft panel's combine button and runs its animation to the end. */
    void combine() throws Exception {
        phone.press(Phone.FIRE);
        // 200 frames let the combine animation finish, so the result message is set before the
        // caller checks it.
        phone.frames(200);
    }

    @Test
    public void aFedPetEggAndASoulCrystalHatchAPet() throws Exception {
        event("GOTOPET|");
        // The new game's first type-2 item is put into both slots; with no soul crystal the
        // combine is refused.
        LevelSlot egg = (LevelSlot) game.player.listItemsOfType(2).elementAt(0);
        game.craftPanel.slots[0] = egg;
        game.craftPanel.slots[1] = egg;
        phone.press(Phone.UP);
        combine();
        assertEquals("缺少魂晶，无法合成", game.messageLines[0]);
        phone.press(Phone.FIRE);
        // The test treats an egg whose flag is 20 as fed; slot 1 then takes the player's item with
        // id 9.
        egg.flag = 20;
        game.craftPanel.slots[1] = (LevelSlot) game.player.listItemsByIds(new int[] { 9 }).elementAt(0);
        combine();
        assertTrue(game.messageLines[0].startsWith("恭喜你获得"));
        // Both ingredients are used up, and the bag still holds exactly one type-2 item, the pet
        // that came out.
        assertFalse(game.player.hasEnoughItems(6, 0, 1));
        assertFalse(game.player.hasEnoughItems(9, 0, 1));
        assertEquals(1, game.player.listItemsOfType(2).size());
    }

    @Test
    public void aCraftGridOpensAtItsFirstItemWithItsDescriptionAndInsideAShrunkList() throws Exception {
        event("GOTOPET|");
        phone.press(Phone.FIRE);
        String first = game.slideText;
        phone.press(Phone.RIGHT);
        // Moving right must change the description, and reopening after the right soft key must
        // show the first item's description again.
        assertNotEquals(first, game.slideText);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.FIRE);
        assertEquals(first, game.slideText);
        for (int i = 0; i < 20; i++) {
            game.player.addItem(ItemTable.newItemInstance(0, 0));
        }
        event("GOTOEQUIP|");
        phone.press(Phone.FIRE);
        for (int i = 0; i < 4; i++) {
            phone.press(Phone.DOWN);
        }
        // From cursor 0, four DOWN presses reach 20, five items per press, and the list has
        // scrolled by 10.
        assertEquals(20, game.equipCraftPanel.itemCursor);
        assertEquals(10, game.equipCraftPanel.scrollOffset);
        phone.press(Phone.RIGHT_SOFT);
        // most swords are gone when a combine lists the bag again
        for (int i = 0; i < 18; i++) {
            game.player.removeItem((LevelSlot) game.player.listItemsOfType(0).elementAt(0));
        }
        game.equipCraftPanel.slots[0] = ItemTable.newItemInstance(8, 0);
        game.equipCraftPanel.slots[1] = ItemTable.newItemInstance(8, 0);
        phone.press(Phone.UP);
        combine();
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        // After the combine lists the now shorter bag, the scroll offset must drop back to 0
        // instead of staying at 10.
        assertEquals(0, game.equipCraftPanel.scrollOffset);
    }

    @Test
    public void twoStacksOfOneMaterialForgeItsGearAndOtherPairsAreRefused() throws Exception {
        game.player.addItem(ItemTable.newItemInstance(8, 1));
        event("GOTOEQUIP|");
        game.equipCraftPanel.slots[0] = ItemTable.newItemInstance(8, 0);
        game.equipCraftPanel.slots[1] = ItemTable.newItemInstance(8, 1);
        phone.press(Phone.UP);
        combine();
        // Two stacks of different levels of material 8 are refused; two of level 0 forge the gear
        // checked as item (0, 1).
        assertEquals("你所选的物品无法合成", game.messageLines[0]);
        phone.press(Phone.FIRE);
        game.equipCraftPanel.slots[1] = ItemTable.newItemInstance(8, 0);
        combine();
        assertEquals("恭喜你获得 *铁剑", game.messageLines[0]);
        assertFalse(game.player.hasEnoughItems(8, 0, 1));
        assertTrue(game.player.hasEnoughItems(0, 1, 1));
    }

    @Test
    public void aMallFeatureRaisesThePromptAndStaysLockedUnpaid() throws Exception {
        phone.press('0');
        assertEquals(GameController.MALL, GameController.sceneState);
        for (int i = 0; i < 3; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        assertTrue(game.billingLines[0].contains("可得到10000金币"));
        phone.press(Phone.FIRE);
        assertEquals("支付失败，功能未开通", game.messageLines[0]);
        assertEquals(0, GameController.gold);
        assertEquals(-1, SmsBilling.pendingFeature);
    }

    @Test
    public void aPaidFeatureApplies() throws Exception {
        // With paid set, sending succeeds. One frame shows the prompt for feature 4, FIRE confirms
        // it, and the player gains 3 levels.
        com.a.a.bu.c.paid = true;
        int level = game.player.level;
        SmsBilling.requestFeature(4);
        phone.frames(1);
        phone.press(Phone.FIRE);
        assertEquals(level + 3, game.player.level);
    }
}
