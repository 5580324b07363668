import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A fixed-width bitmap font read from a plain text .fnt file. Its first line holds the glyph width
 * and height in pixels ("5 8"); then come the glyphs of ASCII 32 to 126 in order, each as height
 * lines of width characters, where '#' is a filled pixel and '.' an empty one. The glyphs are drawn
 * in the fill colour over their edge: a copy in the edge colour one pixel down and right.
 */
public final class BitmapFont {

	private static final int SPACING = 1;

	int height;

	private int width;

	private boolean[][] glyphs = new boolean[95][];

	private int[][] colors;

	private int[] color;

	/**
	 * colors holds a row per colour: colors[row][0] fills, colors[row][1] edges.
	 */
	static BitmapFont load(String path, int[][] colors) throws IOException {
		InputStream in = BitmapFont.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		StringBuffer text = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			if (c != '\r') {
				text.append((char) c);
			}
		}
		in.close();
		String data = text.toString();
		BitmapFont font = new BitmapFont();
		font.colors = colors;
		font.color = colors[0];
		int end = data.indexOf('\n');
		String size = data.substring(0, end).trim();
		font.width = Integer.parseInt(size.substring(0, size.indexOf(' ')));
		font.height = Integer.parseInt(size.substring(size.indexOf(' ') + 1).trim());
		for (int g = 0; g < font.glyphs.length; g++) {
			font.glyphs[g] = new boolean[font.width * font.height];
			for (int y = 0; y < font.height; y++) {
				int start = end + 1;
				end = data.indexOf('\n', start);
				for (int x = 0; x < font.width; x++) {
					font.glyphs[g][y * font.width + x] = data.charAt(start + x) == '#';
				}
			}
		}
		return font;
	}

	void setColor(int row) {
		color = colors[row];
	}

	int textWidth(String text, int spacing) {
		return text.length() * (width + spacing);
	}

	int stringWidth(String text) {
		return textWidth(text, SPACING);
	}

	/**
	 * Draws text with the MIDP anchors: LEFT, HCENTER or RIGHT, and TOP, VCENTER, BOTTOM or
	 * BASELINE (the same as BOTTOM here).
	 */
	void drawString(Graphics graphics, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(text) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(text);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= height;
		}
		drawPixels(graphics, text, x + 1, y + 1, color[1]);
		drawPixels(graphics, text, x, y, color[0]);
	}

	private void drawPixels(Graphics graphics, String text, int x, int y, int rgb) {
		graphics.setColor(rgb);
		for (int i = 0; i < text.length(); i++) {
			int g = text.charAt(i) - 32;
			if (g >= 0 && g < glyphs.length) {
				for (int p = 0; p < glyphs[g].length; p++) {
					if (glyphs[g][p]) {
						graphics.fillRect(x + p % width, y + p / width, 1, 1);
					}
				}
			}
			x += width + SPACING;
		}
	}
}
