/*
 * Stand-in for sun.audio.AudioStream, which left the JDK in version 9: the sound data that
 * AudioPlayer plays. Written for this program's EventHandler; see README.md (stand-ins).
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioStream extends BufferedInputStream {
	public AudioStream(InputStream in) throws IOException {
		super(in);
	}
}
