/*
 * Starts a new game through Phone.newGame and checks the first map, hero movement against walls
 * and an NPC, and the first painted frame. Tests that measure walking clear game.monsters first,
 * so no fight moves the hero. Positions and camera offsets are pixels on the test map.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** New game: GameController enters the first map, walks the hero and draws the world. */
public class PlayTest {
    Phone phone;
    GameController game;

    @Before
    public void enter() throws Exception {
        phone = new Phone();
        game = phone.newGame();
    }

    @Test
    public void newGameLoadsTheFirstMapWithTheHeroAtItsStart() throws Exception {
        assertSame(game.player, game.hero);
        assertEquals(0, GameController.currentMapId);
        assertEquals(0, GameController.sceneState);
        assertEquals(160, game.player.x);
        assertEquals(200, game.player.y);
        assertEquals(1, game.player.getFacing());
        assertEquals(20, game.map.cols);
        assertEquals(3, game.monsters.size());
        assertEquals(2, game.npcs.size());
        assertEquals(1, game.triggers.size());
        assertEquals("新手村", game.pendingNotice);
        assertEquals(-1, MainCanvas.pendingKey);
        assertTrue(game.player.hp > 0);
        // the village's monsters wait at its south: a hero left standing at the start is not attacked
        int hp = game.player.hp;
        phone.frames(300);
        assertEquals(hp, game.player.hp);
    }

    @Test
    public void heldArrowWalksTheHeroAndTheCameraUntilAWallStopsIt() throws Exception {
        game.monsters.removeAllElements();
        // Holding UP moves the hero 32 pixels, from y 200 to 168, and scrolls the camera to x 40.
        phone.hold(Phone.UP, 8);
        assertEquals(168, game.player.y);
        assertEquals(40, game.viewPixelX);
        phone.hold(Phone.LEFT, 20);
        assertEquals(80, game.player.x);
        assertEquals(0, game.viewPixelX);
        assertTrue(game.player.isInGroup(0));
        // 40 more frames to the left would walk far past 24; a wall stops the hero at x 24.
        phone.hold(Phone.LEFT, 40);
        assertEquals(24, game.player.x);
    }

    @Test
    public void anNpcStopsTheHero() throws Exception {
        game.monsters.removeAllElements();
        phone.hold(Phone.UP, 30);
        // UP held for 30 frames still ends at y 152, where the NPC north of the start blocks.
        assertEquals(152, game.player.y);
    }

    @Test
    public void aFramePaintsTheWorldAndTheHero() throws Exception {
        phone.frames(1);
        // Screen coordinates are world coordinates minus the view offset; the point 10 pixels
        // above the hero's position falls on the hero sprite.
        int heroColor = phone.canvas.screen.getRGB(game.player.x - game.viewPixelX, game.player.y - 10 - game.viewPixelY);
        int grass = phone.canvas.screen.getRGB(100 - game.viewPixelX, 200 - game.viewPixelY);
        assertNotEquals(grass, heroColor);
        // Grass that is not black shows the map itself was drawn.
        assertNotEquals(0xFF000000, grass);
    }
}
