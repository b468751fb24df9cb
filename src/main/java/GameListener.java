import javax.microedition.lcdui.Graphics;

/**
 * Screen lifecycle, per-frame update and draw, and pointer callbacks.
 */
public interface GameListener {
   void onShow();

   void renderFrame(Graphics painter);

   void onHide();

   void onPointerPressed(int x, int y);

   void onPause();

   void onPointerDragged(int x, int y);

   void onResume();

   void onUpdate();
}
