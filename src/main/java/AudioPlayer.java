/*
 * Wraps one MIDP media Player that plays a sound resource in a loop. load must run before play.
 * Every member works on static fields, so all instances share one player and the file and MIME
 * type given to the latest constructor.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {
	private static Player player;
	private static String fileName;
	private static String mimeType;

	public AudioPlayer( String file, String mime) {
		fileName = file;
		mimeType = mime;
	}

	/**
	 * Closes any earlier player first. If reading the resource or creating the player fails,
	 * player stays null, and play and stop then do nothing.
	 */
	public final void load() {
		release();
		InputStream is = this.getClass().getResourceAsStream("/" + fileName);
		try {
			player = Manager.createPlayer(is, mimeType);
		} catch (IOException e) {
			System.out.println("can`t load" + fileName);
		} catch (MediaException e) {
			System.out.println("can`t create audio");
		}
	}

	public static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				System.out.println("Can`t stop audio");
			}
		}
	}

	public final void play() {
		if (player != null) {
			try {
				player.realize();
				player.prefetch();
				// A loop count of -1 repeats the clip until stop or release. Level 40 is on the
				// VolumeControl scale of 0 to 100.
				player.setLoopCount(-1);
				player.start();
				VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
				volumeControl.setLevel(40);
			} catch (MediaException e) {
				System.out.println("Can`t play audio");
			}
		}
	}

	public static void release() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
