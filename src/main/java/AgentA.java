/*
 * Registers a GameCanvas built with this MIDlet as the current display in the constructor; the
 * three lifecycle callbacks are empty.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AgentA extends MIDlet {
  Display display;
  GameCanvas canvas = new GameCanvas(this);

  public AgentA() {
    display = Display.getDisplay(this);
    display.setCurrent(canvas);
  }

  public void startApp() {}
  public void pauseApp() {}
  public void destroyApp(boolean b) {}
}
