/*
 * Four distinct int codes, 0 to 3, for actions on a media file.
 */
package com.elrotec.android.bell365hybrid.media;

public interface MediaFileManageType {

	int PREVIEW_PLAY = 0;
	int DEFAULT_SETTING = 1;
	int DETAIL_INFO = 2;
	int DELETE = 3;

}
