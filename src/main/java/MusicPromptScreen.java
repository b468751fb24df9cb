/*
 * Shows a timed sequence of logo images and then asks whether to turn music on, as one screen
 * driven through GameListener callbacks. onEnter measures the canvas, loads the logos named in
 * MainCanvas.logos and the music icon, and picks a start state; onTick advances the state by
 * elapsed ticks or by keys, and renderFrame draws whichever state is current. In the final state
 * the player's answer starts or stops playback, records GameController.musicOn and sets
 * pendingScene to 1.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

public class MusicPromptScreen implements GameListener {

    static MusicPromptScreen instance = null;
    /**
     * Shared counter; onEnter does not reset it and only sets it to 50 when there is one logo.
     */
    static int ticks = 0;
    private String promptText;
    private int promptTextWidth;
    private int lineHeight;
    private int noWidth;
    private MainCanvas host = null;
    private Image[] images = null;
    private Image musicIcon = null;
    /**
     * Stays -1 until onEnter runs; stateBegin and stateMiddle show logos, stateEnd shows the
     * prompt.
     */
    private byte state = -1;
    private final byte stateBegin = 0;
    private final byte stateMiddle = 1;
    private final byte stateEnd = 2;

    public MusicPromptScreen() {
    }

    public MusicPromptScreen(MainCanvas canvas) {
        host = canvas;
    }

    /**
     * The first call fixes the host; later canvas arguments are ignored.
     */
    public static MusicPromptScreen getInstance(MainCanvas canvas) {
        if (instance == null) {
            instance = new MusicPromptScreen(canvas);
        }
        return instance;
    }

    /**
     * Requires images to be allocated already, which onEnter does.
     */
    @Override
    public void onExit() {
        for (int i = 0; i < MainCanvas.logos.length; i++) {
            images[i] = null;
        }
        musicIcon = null;
    }

    @Override
    public void renderFrame(Graphics painter) {
        switch (state) {
            case stateBegin:
            case stateMiddle:
                painter.setColor(255, 255, 255);
                painter.fillRect(0, 0, host.screenWidth, host.screenHeight);
                // With one logo, index 0 is used in both logo states; otherwise the state value
                // picks the logo, centred on a white screen.
                painter.drawImage(
                        images[images.length == 1 ? 0 : state],
                        (host.screenWidth - images[images.length == 1 ? 0 : state].getWidth()) / 2,
                        (host.screenHeight - images[images.length == 1 ? 0 : state].getHeight()) / 2, 0);
                break;
            case stateEnd:
                painter.setColor(0xffffff);
                painter.fillRect(0, 0, host.screenWidth, host.screenHeight);
                // The icon sits 15 pixels left of and 30 above the centre; the prompt is centred
                // horizontally at mid-height, with the yes label bottom-left and the no label
                // right-aligned bottom-right.
                painter.drawImage(musicIcon, host.screenWidth / 2 - 15,
                        host.screenHeight / 2 - 30, 0);
                painter.setColor(0);
                painter.drawString(promptText, (host.screenWidth - promptTextWidth) / 2,
                        host.screenHeight / 2, 0);
                painter.drawString("是", 0, host.screenHeight - lineHeight, 0);
                painter.drawString("否", host.screenWidth - noWidth,
                        host.screenHeight - lineHeight, 0);
                break;
        }
    }

    @Override
    public void onEnter() {

        host.screenHeight = host.getHeight();
        host.screenWidth = host.getWidth();
        // Without logos the screen goes straight to the prompt.
        if (MainCanvas.logos == null || MainCanvas.logos.length == 0) {
            state = stateEnd;
        } else {
            images = new Image[MainCanvas.logos.length];
            for (int i = 0; i < MainCanvas.logos.length; i++) {
                images[i] = GfxUtil.loadImage(images[i],
                        "/" + MainCanvas.logos[i]);
            }
            // The start state depends on the logo count. Two logos start at stateBegin and one at
            // stateMiddle. More than two start below stateBegin, which onTick raises on the
            // first tick.
            state = (byte) (stateEnd - images.length);
            if (images.length == 1) {
                ticks = 50;
            }// 只1张的话 停留50帧
        }
        musicIcon = GfxUtil.loadImage(musicIcon, "/music.png");
        promptText = "是否开启音乐？";

        promptTextWidth = MainCanvas.font.stringWidth(promptText);
        lineHeight = MainCanvas.font.getHeight();
        noWidth = MainCanvas.font.stringWidth("一");
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onPointerPressed(int x, int y) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPointerDragged(int x, int y) {

    }

    @Override
    public void onTick() {
        // Past 50 ticks a logo state becomes stateMiddle and past 100 stateEnd. With one logo,
        // ticks starts at 50 and state at stateMiddle, so that logo stays until tick 101.
        ticks++;
        if (ticks >= 1 && state < stateBegin) {
            state = stateBegin;
        } else if (ticks > 50 && state < stateMiddle) {
            state = stateMiddle;
        } else if (ticks > 100 && state < stateEnd) {
            state = stateEnd;
        }

        // During the logos, key codes 16, 32 and 4096 skip ahead one state; at the prompt, 32
        // chooses yes and 64 no. Input is cleared after any nonzero key state, matched or not.
        if (MainCanvas.heldKeys != 0) {
            if (state != stateEnd) {
                switch (MainCanvas.heldKeys) {
                    case 16:
                    case 32:
                    case 4096:
                        state++;
                        break;
                }
            } else {
                switch (MainCanvas.heldKeys) {
                    case 32:// 选择选项
                        // Both choices set pendingScene 1; only this one sets GameController.musicOn true.
                        GameController.musicPlayer.setVolume(20);
                        GameController.musicPlayer.play((byte) 0, -1);
                        MainCanvas.pendingScene = 1;
                        GameController.musicOn = true;
                        break;
                    case 64: // 否
                        GameController.musicPlayer.play((byte) -1, 0);
                        MainCanvas.pendingScene = 1;
                        GameController.musicOn = false;
                        break;
                }
            }
            host.clearInput();
        }
    }

}
