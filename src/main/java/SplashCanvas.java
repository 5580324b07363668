import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas {
  private JurassicTennis_N320_240 midlet;
  byte phase;
  // The last phase whose next step was scheduled, so a repaint of that phase schedules nothing.
  private byte scheduledPhase;

  public SplashCanvas(JurassicTennis_N320_240 midlet)
  {
    super(false);
	setFullScreenMode(true);
    this.phase = 0;
    this.midlet = midlet;
  }

  public final void paint(Graphics g)
  {
	try
	{
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, 320, 240);
    try
	{
      // Phase picks the file, so phase 1 loads splash1.png; a failed load leaves the screen white.
      Image splash = Image.createImage("/splash" + this.phase + ".png");
	  // Centred on 320x240: a 200x100 image lands at (60,70).
	  g.drawImage(splash, (320-splash.getWidth())/2, (240-splash.getHeight())/2, Graphics.TOP | Graphics.LEFT);
	} catch (Exception e) {}
    // schedule the next splash step once, after this image has first been shown
    if (this.phase == 1 && this.scheduledPhase != 1)
    {
      this.scheduledPhase = 1;
      SplashTimerTask task = new SplashTimerTask(midlet);
      task.phase = 1;
      
      // After 1200 ms the task moves the canvas on to phase 2.
      new Timer().schedule(task, 1200L);
    }
    else if (this.phase == 2 && this.scheduledPhase != 2)
    {
      this.scheduledPhase = 2;
      SplashTimerTask task = new SplashTimerTask(midlet);
      task.phase = 2;
      
      new Timer().schedule(task, 3000L);
    }
	}
	catch (Exception e)
	{
		return;
	}
  }
}
