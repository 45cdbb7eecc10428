import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * The start of the game: creates the GameCanvas, shows it, and repaints it every timer
 * milliseconds, so that each frame GameCanvas.paint runs the current screen.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet instance;
    /**
     * Milliseconds between two frames.
     */
    public static int timer = 100;
    public GameCanvas canvas;
    private Thread loop;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if(canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
        if(loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public void run() {
        while(loop == Thread.currentThread()) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(timer);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
