package com.elrotec.android.bell365hybrid.ui;

/**
 * 재생 다이얼로그를 버퍼링한다. 
 *
 */
public class LocalPreviewPlayDialogBuffer {
	/**
	 * 싱글톤 인스턴스
	 */
	private static LocalPreviewPlayDialogBuffer dialogBuffer = new LocalPreviewPlayDialogBuffer();
	
	/**
	 * 재생 다이얼로그
	 */
	private LocalPreviewDialog previewPlayDialog;
	
	/**
	 * 싱글톤에 적합한 유일 객체 생성자
	 */
	private LocalPreviewPlayDialogBuffer() {}
	
	/**
	 * 유일 객체 리턴
	 */
	public static LocalPreviewPlayDialogBuffer getInstance(){
		// The instance is created eagerly at class load, so it is never null.
		return dialogBuffer;
	}

	/**
	 * 재생 다이얼로그
	 */
	public LocalPreviewDialog getPreviewPlayDialog() {
		return previewPlayDialog;
	}

	/**
	 * 재생 다이얼로그 버퍼링
	 * @param previewPlayDialog
	 */
	public void setPreviewPlayDialog(LocalPreviewDialog previewPlayDialog) {
		// Holds the dialog, and with it its Context, until replaced; pass null to release it.
		this.previewPlayDialog = previewPlayDialog;
	}
}
