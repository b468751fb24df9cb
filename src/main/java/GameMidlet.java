import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    static MainCanvas canvas;
    com.a.a.bi.j attributes = null;

    public GameMidlet() {
        attributes = com.a.a.bi.j.a(this);
        canvas = new MainCanvas( this);
    }

    @Override
    protected void b(boolean unconditional) {
        // Any exception from exitApp is swallowed, so this method always returns normally.
        try {
            canvas.exitApp();
        } catch (Exception e) {
        }
    }

    @Override
    protected void i() {
    }

    @Override
    protected void j() {
       attributes.a( canvas);
    }
}
