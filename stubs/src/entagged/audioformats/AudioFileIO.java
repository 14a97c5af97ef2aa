/*
 * Stand-in for the entagged library's entagged.audioformats.AudioFileIO, written for this project
 * (entagged is not served). Reading is handed on to jaudiotagger (org:jaudiotagger:2.0.3).
 */
package entagged.audioformats;

import java.io.File;

public class AudioFileIO {

	/** Reads the audio file and its tag; throws jaudiotagger's exceptions on an unreadable file. */
	public static AudioFile read(File f) throws Exception {
		return new AudioFile(org.jaudiotagger.audio.AudioFileIO.read(f));
	}
}
