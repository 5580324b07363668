/*
 * Runs the timed splash steps: phase 0 shows canvas phase 1, phase 1 shows phase 2 and drops the
 * midlet's canvas reference, and phase 2 stores free memory before and after a collection in a new
 * probe.
 */
import java.util.TimerTask;

public final class SplashTimerTask extends TimerTask
{
  JurassicTennis_N320_240 midlet;
  byte phase;

  SplashTimerTask(JurassicTennis_N320_240 midlet)
  {
    this.phase = 0;

    this.midlet = midlet;
  }

  public final void run()
  {
    if (this.phase == 0)
    {
      this.midlet.canvas.phase = 1;
      this.midlet.canvas.repaint();
      System.gc();
    }
    else if (this.phase == 1)
    {
      this.midlet.canvas.phase = 2;
      this.midlet.canvas.repaint();
      // Cleared only after the repaint request, because the two lines above still dereference it.
      this.midlet.canvas = null;
      System.gc();
    }
    else if (this.phase == 2)
    {
      // record free memory before and after a collection
      this.midlet.probe = new MemoryProbe(this.midlet);
      this.midlet.probe.memorySamples[0] = Runtime.getRuntime().freeMemory();
      System.gc();
      this.midlet.probe.memorySamples[1] = Runtime.getRuntime().freeMemory();
      this.midlet.probe.measure();
    }
  }
}
