/*
 * Drives a game hosted in Phone with frames and key presses, then checks combat on the first map.
 * The scenarios cover a slime killed for gold, experience and a kill count, forced wander facings,
 * respawn timing, the hero's hurt grace period, drop pickup, skill mp cost, and defeat with
 * revival. enter() leaves only the first monster in game.monsters and keeps the second in other,
 * so a test adds it back when it wants two. Monsters are placed by setting x and y directly,
 * relative to the hero.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Combat, loot and experience on the first map. */
public class CombatTest {
    Phone phone;
    GameController game;
    Monster slime;
    Monster other;

    @Before
    public void enter() throws Exception {
        phone = new Phone();
        game = phone.newGame();
        slime = (Monster) game.monsters.elementAt(0);
        other = (Monster) game.monsters.elementAt(1);
        // Only slime stays in the list, so other takes no part until a test adds it back.
        game.monsters.removeAllElements();
        game.monsters.addElement(slime);
    }

    @Test
    public void holdingFireKillsASlimeBeforeItKillsTheHeroWithLootAndAKillCountAndASkillKillsTheNext() throws Exception {
        // A single fresh row of zeros, so the assertion below counts only this test's kill.
        game.killCounts = new int[][] { { 0, 0 } };
        slime.x = game.player.x;
        slime.y = game.player.y + 24;
        // a held key: the window repeats its press every frame until it is released
        for (int i = 0; i < 300 && slime.hp > 0 && game.player.hp > 0; i++) {
            phone.canvas.keyPressed(Phone.FIRE);
            phone.frames(1);
        }
        assertEquals(0, slime.hp);
        assertFalse(slime.loaded);
        assertTrue(game.player.hp > 0);
        assertEquals(1, game.killCounts[0][1]);
        assertTrue(game.player.experience > 0);
        boolean gold = false;
        for (int i = 0; i < game.drops.size(); i++) {
            // Kind 1 is the gold kind: walkingOntoDropsTakesGoldAndItems builds its coins with it.
            gold |= ((Coordinate) game.drops.elementAt(i)).kind == 1;
        }
        assertTrue(gold);
        // a skill on key 1 hits the next slime, over the first one's loot
        phone.frames(20);
        game.monsters.addElement(other);
        other.x = game.player.x + 16;
        other.y = game.player.y + 16;
        // The same skill setup that makes key '1' cast in
        // aSkillOnItsKeyCastsAndCostsMpButNotWithoutMp.
        game.player.skills[0] = new Actor(game, (byte) 0, 0, 1);
        game.actorManager.initDimensions(game.player.skills[0]);
        game.player.skillSlots[0] = 0;
        phone.press('1');
        phone.frames(20);
        assertEquals(0, other.hp);
        // The dead slime is still element 0, ahead of other.
        assertSame(slime, game.monsters.elementAt(0));
    }

    @Test
    public void aWanderingMonsterCanRollEveryFacingRightIncluded() throws Exception {
        slime.x = slime.gridX;
        slime.y = slime.gridY;
        // GfxUtil.random is static, so every nextInt() roll returns 3 here, and the finally block
        // restores a real Random for later tests.
        GfxUtil.random = new java.util.Random() {
            public int nextInt() {
                return 3;
            }
        };
        try {
            phone.frames(5);
        } finally {
            GfxUtil.random = new java.util.Random();
        }
        assertEquals(3, slime.facing2);
    }

    @Test
    public void aKilledMonsterComesBackAtItsSpawnPointWithFullHealthAfterItsTimerAndNotBefore() throws Exception {
        slime.x = game.player.x;
        slime.y = game.player.y + 24;
        // 100000 damage takes hp straight to 0.
        slime.applyDamage(100000, true, 1);
        int frames = 0;
        for (; frames < 800 && slime.hp == 0; frames++) {
            phone.frames(1);
        }
        // The count stops at the first frame hp is nonzero, so a value above 750 means no respawn
        // came earlier.
        assertTrue(frames > 750);
        assertEquals(slime.maxHp, slime.hp);
        assertEquals(slime.gridX, slime.x);
        assertEquals(slime.gridY, slime.y);
        assertTrue(slime.loaded);
    }

    @Test
    public void aHurtHeroIsNotHurtAgainUntilHeRecoversAndCanWalkAway() throws Exception {
        slime.x = game.player.x;
        slime.y = game.player.y + 24;
        for (int i = 0; i < 200 && !game.player.isInGroup(8); i++) {
            phone.frames(1);
        }
        // Holding LEFT for 40 frames must carry the hero to x 80 or less and over 40 away from the
        // slime.
        phone.hold(Phone.LEFT, 40);
        assertTrue(game.player.x <= 80);
        assertTrue(slime.x - game.player.x > 40);
        // a hit hurts the hero for the three frames after it; no hit lands in them, not even another monster's
        game.monsters.addElement(other);
        other.x = game.player.x + 24;
        other.y = game.player.y;
        // A large pool keeps the hero alive through 300 frames of hits.
        game.player.hp = 100000;
        int hits = 0;
        // A hit sets hurt to 4, and the decrement at the end of that frame leaves 3. The following
        // three frames then see 3, 2 and 1, so any drop in hp during them fails assertEquals(0,
        // hurt).
        for (int i = 0, hurt = 0; i < 300; i++) {
            int hp = game.player.hp;
            phone.frames(1);
            if (game.player.hp < hp) {
                assertEquals(0, hurt);
                hurt = 4;
                hits++;
            }
            hurt = Math.max(0, hurt - 1);
        }
        assertTrue(hits > 10);
    }

    @Test
    public void walkingOntoDropsTakesGoldAndItems() throws Exception {
        // Both drops sit at the same offset from the hero, so one frame collects both.
        Coordinate coins = new Coordinate(1, game.player.x - 8, game.player.y - 16);
        coins.itemId = 25;
        Coordinate potion = new Coordinate(0, game.player.x - 8, game.player.y - 16);
        potion.itemId = 5;
        potion.amount = 1;
        game.addDrop(coins);
        game.addDrop(potion);
        phone.frames(1);
        assertEquals(25, GameController.gold);
        assertTrue(game.player.hasEnoughItems(5, 1, 1));
        assertEquals(1, game.drops.size());
        assertTrue(game.bubbles.contains("获得25金"));
    }

    @Test
    public void aSkillOnItsKeyCastsAndCostsMpButNotWithoutMp() throws Exception {
        game.player.skills[0] = new Actor(game, (byte) 0, 0, 1);
        game.actorManager.initDimensions(game.player.skills[0]);
        game.player.skillSlots[0] = 0;
        int mp = game.player.mp;
        phone.press('1');
        assertEquals(mp - 5, game.player.mp);
        assertTrue(game.activeSummons.size() + game.summons.size() > 0);
        // cooldownLeft reads 18 right after the press.
        assertEquals(20, game.player.skills[0].cooldownLeft + 2);
        phone.frames(60);
        // 3 is below the cost of 5, so the cast must be refused, leaving mp unchanged and showing
        // the bubble.
        game.player.mp = 3;
        phone.press('1');
        assertEquals(3, game.player.mp);
        assertTrue(game.bubbles.contains("魔力不足"));
    }

    @Test
    public void aHeroHitToZeroIsDownAndRevivesInTheVillage() throws Exception {
        // The monsters are fetched again because the ones from enter() belong to the previous map.
        game.loadMap(1, 200, 200, 1);
        slime = (Monster) game.monsters.elementAt(0);
        other = (Monster) game.monsters.elementAt(1);
        game.player.hp = 1;
        for (int i = 0; i < 400 && !game.player.defeated; i++) {
            // The slime is re-placed every frame to keep it on the hero.
            slime.x = game.player.x;
            slime.y = game.player.y + 20;
            phone.frames(1);
        }
        assertTrue(game.player.defeated);
        assertEquals(GameController.DEAD, GameController.sceneState);
        // On the DEAD screen, RIGHT then FIRE must return to PLAY on map 0 at START_X, START_Y
        // with full hp.
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        assertFalse(game.player.defeated);
        assertEquals(game.player.maxHp, game.player.hp);
        assertEquals(GameController.PLAY, GameController.sceneState);
        assertEquals(0, GameController.currentMapId);
        assertEquals(GameController.START_X, game.player.x);
        assertEquals(GameController.START_Y, game.player.y);
    }
}
