/*
 * Stand-in for the entagged library's entagged.audioformats.AudioFile, written for this project
 * (entagged is not served). It wraps a jaudiotagger AudioFile: getTag() gives the file's tag (a new one
 * when the file has none) and commit() writes the tag back into the file.
 */
package entagged.audioformats;

public class AudioFile {

	private final org.jaudiotagger.audio.AudioFile audioFile;
	private Tag tag;

	AudioFile(org.jaudiotagger.audio.AudioFile audioFile) {
		this.audioFile = audioFile;
	}

	public Tag getTag() {
		if (tag == null) {
			tag = new Tag(audioFile.getTagOrCreateAndSetDefault());
		}
		return tag;
	}

	public void commit() throws Exception {
		audioFile.commit();
	}
}
