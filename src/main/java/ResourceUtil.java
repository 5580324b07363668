import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class ResourceUtil {

	static Random random = new Random();

	/**
	 * The image at path, or null where it can't be loaded.
	 */
	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An immutable copy, which later frames drawn into image don't change.
	 */
	static Image copyImage(Image image) {
		return Image.createImage(image);
	}

	/**
	 * A prefetched MIDI player for the resource at path, with old closed; null where the device
	 * can't make one, and the game stays silent.
	 */
	static Player loadSound(String path, Player old) {
		if (old != null) {
			old.close();
		}
		try {
			InputStream in = ResourceUtil.class.getResourceAsStream(path);
			Player player = Manager.createPlayer(in, "audio/midi");
			player.prefetch();
			return player;
		} catch (Exception e) {
			return null;
		}
	}
}
