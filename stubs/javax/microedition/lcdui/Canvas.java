/*
 * The size is fixed at 240x320, full-screen mode is ignored, and repaint does nothing, so a frame
 * is drawn only when serviceRepaints runs; MIDP's repaint queues a paint.
 */
package javax.microedition.lcdui;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Stand-in for the phone's API: the MIDP Canvas. It paints into a 240x320 image; in a window,
 * arrows and Enter are the game keys, F1 and F2 the left and right soft keys, digits, '*' and '#'
 * their own codes, a click a pointer press, and losing focus calls hideNotify.
 */
public abstract class Canvas {
    public final BufferedImage screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
    private JPanel panel;

    public int getWidth() {
        return 240;
    }

    public int getHeight() {
        return 320;
    }

    // UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8 for the codes the window sends for arrows and Enter.
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case -1: return 1;
            case -2: return 6;
            case -3: return 2;
            case -4: return 5;
            case -5: return 8;
            default: return 0;
        }
    }

    public void repaint() {
    }

    /**
     * This always paints, even with no repaint pending, unlike MIDP, which only flushes the
     * repaints requested.
     */
    public void serviceRepaints() {
        synchronized (screen) {
            paint(new Graphics(screen));
        }
        if (panel != null) {
            panel.repaint();
        }
    }

    public void setFullScreenMode(boolean full) {
    }

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }

    static int code(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP: return -1;
            case KeyEvent.VK_DOWN: return -2;
            case KeyEvent.VK_LEFT: return -3;
            case KeyEvent.VK_RIGHT: return -4;
            case KeyEvent.VK_ENTER: return -5;
            case KeyEvent.VK_F1: return -6;
            case KeyEvent.VK_F2: return -7;
            default:
                char ch = e.getKeyChar();
                return ch >= '0' && ch <= '9' || ch == '*' || ch == '#' ? ch : 0;
        }
    }

    // The phone's screen: shows this canvas in a window and feeds it the window's input.
    public JFrame showWindow() {
        panel = new JPanel() {
            protected void paintComponent(java.awt.Graphics g) {
                synchronized (screen) {
                    g.drawImage(screen, 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(240, 320));
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (code(e) != 0) Canvas.this.keyPressed(code(e));
            }

            public void keyReleased(KeyEvent e) {
                if (code(e) != 0) Canvas.this.keyReleased(code(e));
            }
        });
        panel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pointerPressed(e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                pointerReleased(e.getX(), e.getY());
            }
        });
        panel.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                hideNotify();
                serviceRepaints();
            }
        });
        JFrame frame = new JFrame("phone");
        frame.add(panel);
        frame.pack();
        frame.setResizable(false);
        frame.setVisible(true);
        panel.requestFocusInWindow();
        return frame;
    }
}
