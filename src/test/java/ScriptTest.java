/*
 * Runs map scripts inside a live new game. The setup clears monsters, and script replaces the
 * map's event blocks and NPCs with those of a test map read by MapScriptLoader. Tests then talk to
 * NPCs, pick choices, call killed directly or run parsed actions through runEvent. Scripts change
 * statics such as gold, TaskLoader.tasks and currentMapId as well as controller fields, so each
 * test starts from a fresh Phone. Several checks load the same script again to show that removals
 * and task stages last across reloads.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Map scripts: the event blocks MapScriptLoader parses, run by GameController. */
public class ScriptTest {
    Phone phone;
    GameController game;

    @Before
    public void enter() throws Exception {
        phone = new Phone();
        game = phone.newGame();
        game.monsters.removeAllElements();
    }

    /** Replaces the map's content with a test script's. */
    void script(int id) throws Exception {
        // Blocks and NPCs are cleared first, so only the test script's content is on the map.
        game.eventBlocks.removeAllElements();
        game.npcs.removeAllElements();
        new MapScriptLoader(game).loadMapScript(id);
    }

    void faceNpcAndTalk() throws Exception {
        // Places the hero at 160,196 in state 0, the spot where FIRE reaches the test scripts'
        // NPC.
        game.player.setPosition(160, 196);
        game.player.setState(0, 0, -1);
        phone.press(Phone.FIRE);
    }

    @Test
    public void theElderGivesTheSlimeTaskAndRewardsThreeKills() throws Exception {
        // At 160,156 in state 0, FIRE reaches the elder on the village map.
        game.player.setPosition(160, 156);
        game.player.setState(0, 0, -1);
        phone.press(Phone.FIRE);
        assertEquals(GameController.SCRIPT, GameController.sceneState);
        assertNotNull(game.speakLines);
        phone.press(Phone.FIRE);
        assertEquals("接受任务", game.choices[0]);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals(GameController.PLAY, GameController.sceneState);
        assertEquals(1, game.player.sideTaskStates[0]);
        assertTrue(TaskLoader.tasks[0].visible);
        Monster slime = new Monster(game, 0, 0, 80, 256, 1);
        // The same slime is counted three times, the kills the task asks for; hp and loaded are
        // reset before each call.
        for (int i = 0; i < 3; i++) {
            slime.hp = 0;
            slime.loaded = true;
            game.killed(slime);
        }
        phone.frames(3);
        phone.press(Phone.FIRE);
        assertTrue(TaskLoader.tasks[1].visible);
        assertEquals(100, GameController.gold);
        // Once the task is rewarded, killCount(0) reads -1.
        assertEquals(-1, game.killCount(0));
    }

    @Test
    public void removedEventsAndObjectsStayRemoved() throws Exception {
        script(90);
        faceNpcAndTalk();
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        // The choice gives 7 gold and removes one NPC and its event; reloading the script keeps
        // both removed until RECVECTOR and RECEVENT bring them back.
        assertEquals(7, GameController.gold);
        assertEquals(1, game.npcs.size());
        phone.press(Phone.FIRE);
        assertNull(game.speakLines);
        script(90);
        assertEquals(1, game.npcs.size());
        assertNull(game.findBlock(0, 1));
        game.runEvent(new MapScriptLoader(game).parseAction("RECVECTOR|@type=0|@id=2|@map=0|"));
        game.runEvent(new MapScriptLoader(game).parseAction("RECEVENT|@beid=101|@map=0|"));
        script(90);
        assertEquals(2, game.npcs.size());
        assertNotNull(game.findBlock(0, 1));
    }

    @Test
    public void taskStagesChooseTheScriptPhasesAndAKillCountFinishesTheTask() throws Exception {
        script(91);
        // A first load of script 91 sets the task to stage 1; a second load reads that stage and
        // shows one NPC.
        phone.frames(2);
        assertEquals(1, game.player.sideTaskStates[0]);
        assertEquals(2, TaskLoader.tasks[1].typeId);
        assertEquals(0, game.killCount(0));
        script(91);
        assertEquals(1, game.npcs.size());
        Monster slime = new Monster(game, 0, 0, 80, 256, 1);
        slime.hp = 0;
        // Here one kill finishes the task: stage 2, the next task visible, and the NPC gone on the
        // next load.
        game.killed(slime);
        phone.frames(2);
        assertTrue(TaskLoader.tasks[1].visible);
        assertEquals(2, game.player.sideTaskStates[0]);
        script(91);
        assertEquals(0, game.npcs.size());
    }

    @Test
    public void itemAndMoneyBranchesFollowWhatTheHeroHas() throws Exception {
        assertTrue(game.player.hasEnoughItems(8, 0, 2));
        script(92);
        // Script 92 runs without input over four frames: it takes both of item 8 of type 0 and the
        // gold, gives two of item 1 of type 5 and removes its own block.
        phone.frames(4);
        assertFalse(game.player.hasEnoughItems(8, 0, 1));
        assertEquals(0, GameController.gold);
        assertTrue(game.player.hasEnoughItems(5, 1, 2));
        assertNull(game.findBlock(2, 0));
    }

    @Test
    public void aNoLightMapDarkensTheScreenEdgesAndALitMapDoesNot() throws Exception {
        phone.frames(1);
        // The point 5,160 lies near the left edge: the lit map shows its colours there, and the
        // no-light map paints it black.
        assertNotEquals(0xFF000000, phone.canvas.screen.getRGB(5, 160));
        script(92);
        phone.frames(1);
        assertEquals(0xFF000000, phone.canvas.screen.getRGB(5, 160));
    }

    @Test
    public void aBlockWaitsForThePromptAndTheCameraAndReadsTheHerosNewPosition() throws Exception {
        // Map 93 is entered at 200,200 with facing 1; its block first shows a billing prompt and
        // holds the camera move and the speech until the prompt is answered.
        game.loadMap(93, 200, 200, 1);
        phone.frames(3);
        assertNotNull(game.billingLines);
        assertNull(game.cameraTarget);
        assertNull(game.speakLines);
        phone.press(Phone.RIGHT_SOFT);
        // The camera pan takes several frames, so each loop polls up to 60 frames for the next
        // speech.
        for (int i = 0; i < 60 && game.speakLines == null; i++) {
            phone.frames(1);
        }
        assertEquals(0, game.viewPixelX);
        phone.press(Phone.FIRE);
        for (int i = 0; i < 60 && game.speakLines == null; i++) {
            phone.frames(1);
        }
        assertEquals("乙", game.speakLines[0]);
        // The later line comes after the camera has moved to 80 and reads the hero's position
        // after the move.
        assertEquals(80, game.viewPixelX);
    }

    @Test
    public void aTaskMotionStaysOnItsNpcWhenTheMapIsLoadedAgain() throws Exception {
        game.loadMap(93, 200, 200, 1);
        // SETTASKMOTION puts NPC 1 into group 1, and reloading map 93 keeps it there.
        game.runEvent(new MapScriptLoader(game).parseAction("SETTASKMOTION|@count=1|@man=1|@tm=1|"));
        assertTrue(game.man(1).isInGroup(1));
        game.loadMap(93, 200, 200, 1);
        assertTrue(game.man(1).isInGroup(1));
    }

    @Test
    public void aRectAreaChangesTheMapAndBack() throws Exception {
        // UP for 6 frames and then RIGHT for 34 walk into the rect area; 11 frames let the change
        // to map 1 finish, with the hero at 48,176.
        phone.hold(Phone.UP, 6);
        phone.hold(Phone.RIGHT, 34);
        phone.frames(11);
        assertEquals(1, GameController.currentMapId);
        assertEquals(48, game.player.x);
        assertEquals(176, game.player.y);
        assertEquals("野外", game.pendingNotice);
        game.monsters.removeAllElements();
        // Walking back left reaches the area that returns to map 0, at x 264 with facing 2.
        phone.hold(Phone.LEFT, 8);
        phone.frames(11);
        assertEquals(0, GameController.currentMapId);
        assertEquals(264, game.player.x);
        assertEquals(2, game.player.getFacing());
    }
}
