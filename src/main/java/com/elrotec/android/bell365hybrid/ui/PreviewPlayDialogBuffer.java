package com.elrotec.android.bell365hybrid.ui;

/**
 * 재생 다이얼로그를 버퍼링한다. 
 *
 */
public class PreviewPlayDialogBuffer {
	/**
	 * 싱글톤 인스턴스
	 */
	private static PreviewPlayDialogBuffer dialogBuffer = new PreviewPlayDialogBuffer();
	
	/**
	 * 재생 다이얼로그
	 */
	private PreviewDialog previewPlayDialog;
	
	/**
	 * 싱글톤에 적합한 유일 객체 생성자
	 */
	private PreviewPlayDialogBuffer() {}
	
	/**
	 * 유일 객체 리턴
	 */
	public static PreviewPlayDialogBuffer getInstance(){
		// Created eagerly at class load, so it is never null.
		return dialogBuffer;
	}

	/**
	 * 재생 다이얼로그
	 */
	public PreviewDialog getPreviewPlayDialog() {
		return previewPlayDialog;
	}

	/**
	 * 재생 다이얼로그 버퍼링
	 * @param previewPlayDialog
	 */
	public void setPreviewPlayDialog(PreviewDialog previewPlayDialog) {
		// Keeps the dialog, and its activity, referenced until replaced; set null to release.
		this.previewPlayDialog = previewPlayDialog;
	}
}
