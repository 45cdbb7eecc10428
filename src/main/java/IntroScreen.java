import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/*
 * The logo screen shown at start: image 23 (logo1) on white for a moment, then the display goes
 * back to the GameCanvas, which has moved on to the main menu.
 */
public final class IntroScreen extends Canvas implements Runnable {
    private final GameMIDlet midlet;
    private final GameCanvas canvas;

    public IntroScreen(GameMIDlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(SpriteManager.getImage(23), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void run() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
