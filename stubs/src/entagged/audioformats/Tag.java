/*
 * Stand-in for the entagged library's entagged.audioformats.Tag, written for this project (entagged is
 * not served). It sets fields on the wrapped jaudiotagger tag.
 */
package entagged.audioformats;

import org.jaudiotagger.tag.FieldKey;

public class Tag {

	private final org.jaudiotagger.tag.Tag tag;

	Tag(org.jaudiotagger.tag.Tag tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		try {
			tag.setField(FieldKey.TITLE, title);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot set title: " + title, e);
		}
	}

	@Override
	public String toString() {
		return tag.toString();
	}
}
