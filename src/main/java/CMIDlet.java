import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start. It shows the canvas and starts its thread once; a later startApp after a
 * pause changes nothing, and the canvas's showNotify opens the in-game menu.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet midlet;
    public Canvas canvas;

    public void startApp() {
        midlet = this;
        if (canvas == null) {
            canvas = new Canvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.showLogo();
            new Thread(canvas).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        Canvas.stopTrack();
    }
}
