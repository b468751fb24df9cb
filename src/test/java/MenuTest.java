/*
 * Drives the real start-up and the main menu through Phone. Each test gets a fresh Phone, so the
 * save folder and the singletons start empty; keys are then pressed frame by frame, and the menu's
 * private state is read by reflection. Start-up runs a logo and then a music prompt. toMenu
 * answers that prompt with the right soft key and skips the opening, and choose walks down from
 * the top row. Every row test therefore relies on the menu opening at row 0 in state 99.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The start and every main-menu job, through GameMidlet and MainCanvas as the phone drives them. */
public class MenuTest {
    Phone phone;
    /**
     * Set by toMenu, or assigned directly in a test that reaches the menu another way.
     */
    MenuScreen menu;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    void toMenu() throws Exception {
        phone.toMenu();
        menu = (MenuScreen) phone.canvas.currentScene;
        // State 99 is reached once the opening is done; the check makes sure rows are chosen only
        // after that.
        assertEquals((byte) 99, Phone.field(menu, "state"));
    }

    /** Moves to a menu row and chooses it. */
    void choose(int row) throws Exception {
        toMenu();
        // Rows count from 0, so row n takes n presses of DOWN from the top row.
        for (int i = 0; i < row; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    @Test
    public void startReadsConfigShowsTheLogoThenThePromptAndLeftSoftTurnsMusicOn() throws Exception {
        assertEquals("rpg", MainCanvas.gameName);
        assertTrue(MainCanvas.hasExitLinks);
        assertTrue(phone.canvas.currentScene instanceof MusicPromptScreen);
        // 40 frames leave the logo screen in state 1; 80 more reach state 2, where the prompt
        // takes the soft keys.
        phone.frames(40);
        assertEquals((byte) 1, Phone.field(phone.canvas.currentScene, "state"));
        phone.frames(80);
        assertEquals((byte) 2, Phone.field(phone.canvas.currentScene, "state"));
        phone.press(Phone.LEFT_SOFT);
        assertTrue(GameController.musicOn);
        assertTrue(GameController.musicPlayer.player.started);
        // A loop count of -1 makes the track repeat without end, as in the MIDP Player API.
        assertEquals(-1, GameController.musicPlayer.player.loopCount);
        assertTrue(phone.canvas.currentScene instanceof MenuScreen);
    }

    @Test
    public void openingRunsToTheMenuWhoseRowsWrapAround() throws Exception {
        phone.frames(120);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameController.musicOn);
        menu = (MenuScreen) phone.canvas.currentScene;
        // The opening lasts a number of frames that is not fixed here, so the loop polls up to 400
        // frames for state 99.
        for (int i = 0; i < 400 && (Byte) Phone.field(menu, "state") != 99; i++) {
            phone.frames(1);
        }
        assertEquals((byte) 99, Phone.field(menu, "state"));
        // UP from row 0 wraps to row 6, and DOWN from there wraps back to 0, so the menu has seven
        // rows.
        phone.press(Phone.UP);
        assertEquals(6, Phone.field(menu, "menuState"));
        phone.press(Phone.DOWN);
        assertEquals(0, Phone.field(menu, "menuState"));
    }

    @Test
    public void newGameShowsTheIntroAndBackEntersTheGame() throws Exception {
        choose(0);
        assertTrue((Boolean) Phone.field(menu, "introMode"));
        assertEquals("很久以前，山脚下有一座宁静的小村庄。", ((String[]) Phone.field(menu, "textLines"))[0].trim());
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(phone.canvas.currentScene instanceof GameController);
    }

    @Test
    public void continueShowsEmptySlotsAndAnEmptySlotSaysSo() throws Exception {
        choose(1);
        assertEquals("空", ((String[]) Phone.field(menu, "subMenuItems"))[0]);
        // The first FIRE chooses the empty slot and raises archiveEmpty; the second FIRE dismisses
        // that notice.
        phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.field(menu, "archiveEmpty"));
        phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.field(menu, "archiveEmpty"));
    }

    @Test
    public void soundConfirmAppliesAndBackLeavesUnchanged() throws Exception {
        choose(2);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        // Backing out with RIGHT_SOFT drops the raised volume, so it stays 10 and music stays off.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(10, MusicPlayer.volume);
        assertFalse(GameController.musicOn);
        // FIRE reopens the sound page; after the moves below, FIRE confirms both changes: music on
        // and volume 20, one step of 10 up, which also reaches the player's volume control.
        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        assertEquals(20, MusicPlayer.volume);
        assertTrue(GameController.musicOn);
        assertEquals(20, GameController.musicPlayer.player.volume.level);
    }

    @Test
    public void helpAndAboutListTheirTexts() throws Exception {
        choose(3);
        String[] help = (String[]) Phone.field(menu, "subMenuItems");
        assertTrue(help[0].startsWith("【操作说明】"));
        // Back returns to the menu at the help row, so one DOWN reaches about, on row 4.
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        String[] about = (String[]) Phone.field(menu, "subMenuItems");
        assertTrue(about[0].contains("动作角色扮演游戏"));
    }

    @Test
    public void exitRowOpensTheCreditPageWhoseConfirmRequestsTheLink() throws Exception {
        choose(5);
        assertTrue((Boolean) Phone.field(menu, "creditMode"));
        // Confirming the credit page sends a platform request through the midlet, recorded in
        // lastRequest.
        phone.press(Phone.FIRE);
        assertEquals("http://localhost/more", phone.midlet.lastRequest);
    }

    @Test
    public void webRowRequestsTheUrl() throws Exception {
        choose(6);
        assertEquals("http://localhost/", phone.midlet.lastRequest);
    }

    @Test
    public void hideNotifySuspendsAndRightSoftResumesTheMusic() throws Exception {
        phone.frames(120);
        // LEFT_SOFT at the prompt turns music on, so a started player exists to suspend.
        phone.press(Phone.LEFT_SOFT);
        // Called directly, as the platform does when the canvas is hidden: it sets suspended and
        // stops the player, and RIGHT_SOFT then restarts both.
        phone.canvas.hideNotify();
        assertTrue(phone.canvas.suspended);
        assertFalse(GameController.musicPlayer.player.started);
        phone.canvas.keyPressed(Phone.RIGHT_SOFT);
        assertFalse(phone.canvas.suspended);
        assertTrue(GameController.musicPlayer.player.started);
    }
}
