/*
 * Callbacks that a game screen implements for lifecycle changes, ticks, pointer input and drawing
 * each frame onto a Graphics.
 */
import javax.microedition.lcdui.Graphics;

public interface GameListener {
   void onExit();

   void renderFrame(Graphics painter);

   void onEnter();

   void onPointerPressed(int x, int y);

   void onPause();

   void onPointerDragged(int x, int y);

   void onTick();

   void onUpdate();
}
