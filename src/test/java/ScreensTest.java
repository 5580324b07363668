/*
 * Checks drawing in a started game. The menu's captured frame must show its colour, and a
 * transition must draw a curtain over a snapshot before it hands the screen back. A bitmap font
 * must measure text and place it by its anchor. pixel reads one pixel without its alpha, and
 * assertBounds draws "W" on a fresh image and finds the box around its black pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest {

	@Test
	public void loopDrawsTheActiveSceneAndTheTransitionHandsOver() {
		Game.start();
		BaseScene menu = JurassicTennis_N320_240.currentScreen;
		// The wait ends once the menu has drawn a frame whose pixel (5,5) reads 0x004000.
		Game.waitFor(() -> pixel(menu.captureScreen(), 5, 5) == 0x004000, 2000);
		synchronized (Game.manager) {
			// The transition gets a copy of the current frame as its snapshot. With the last flag
			// true, show makes the transition the active scene.
			JurassicTennis_N320_240.transitionScreen.snapshot = ResourceUtil.copyImage(menu.captureScreen());
			ScreenManager.show(menu, false, false, true);
			assertSame(JurassicTennis_N320_240.transitionScreen, ScreenManager.activeScene);
		}
		// The curtain closes over the snapshot, then the menu is drawn again.
		Game.waitFor(() -> pixel(menu.captureScreen(), 5, 5) == 0, 2000);
		Game.waitFor(() -> ScreenManager.activeScene == menu && pixel(menu.captureScreen(), 5, 5) == 0x004000, 2000);
	}

	@Test
	public void fontMeasuresAndAnchorsText() throws Exception {
		Game.start();
		// The font loads with a one-row table; textWidth with 1 gives the same 12 as stringWidth.
		BitmapFont font = BitmapFont.load("/text/text_N240_320.fnt", new int[][] { { 0, 0 } });
		assertEquals(8, font.height);
		assertEquals(12, font.textWidth("AD", 1));
		assertEquals(font.textWidth("AD", 1), font.stringWidth("AD"));
		// The bounds of "W" drawn at (50, 50): {left, top, right, bottom}, the edge included
		assertBounds(font, Graphics.TOP | Graphics.LEFT, 50, 50, 56, 58);
		assertBounds(font, Graphics.BOTTOM | Graphics.RIGHT, 44, 42, 50, 50);
		assertBounds(font, Graphics.VCENTER | Graphics.HCENTER, 47, 46, 53, 54);
	}

	private static void assertBounds(BitmapFont font, int anchor, int left, int top, int right, int bottom) {
		Image image = Image.createImage(100, 100);
		font.drawString(image.getGraphics(), "W", 50, 50, anchor);
		// The box starts inverted, so the first black pixel sets all four sides.
		int[] bounds = { 100, 100, 0, 0 };
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				// A new mutable image is white, so only the black pixels of the drawn glyph count.
				if (pixel(image, x, y) == 0) {
					bounds = new int[] { Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x),
							Math.max(bounds[3], y) };
				}
			}
		}
		// Right and bottom are exclusive: drawn TOP|LEFT at (50,50), the glyph must fit in x
		// 50..55 and y 50..57.
		assertTrue(bounds[0] >= left && bounds[1] >= top && bounds[2] < right && bounds[3] < bottom);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha is masked off, so comparisons against 0x004000 or 0 see only RGB.
		return rgb[0] & 0xFFFFFF;
	}
}
