/*
 * Stand-in for sun.audio.AudioPlayer, which left the JDK in version 9: plays an AudioStream
 * through javax.sound.sampled without blocking the caller. With no sound device, or a stream
 * it cannot decode, it prints why and goes on. See README.md (stand-ins).
 */
package sun.audio;

import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();

	public void start(InputStream in) {
		try {
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP)
					clip.close();
			});
			clip.open(AudioSystem.getAudioInputStream(in));
			clip.start();
		} catch (Exception | LinkageError e) {
			System.out.println("Audio not played: " + e);
		}
	}
}
