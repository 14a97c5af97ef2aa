/*
 * Value object for one widget chart row; all seven fields are set once in the constructor and have
 * no setters, so an instance never changes.
 */
package com.elrotec.android.bell365hybrid.data;

/**
 * 위젯 차트 한 항목의 정보 클래스
 */
public class WidgetData {
	/**
	 * Kept as a String, so rankings compare as text, where "10" sorts before "9".
	 */
	private String rankingNumber; // 순위
	private String title; // 곡명
	private String singer; // 가수명
	private String status; // 순위 변동 K|U|D|N
	private String imgUrl;
	private String fileUrl;
	private String bellId;

	public WidgetData(String rankingNumber, String title, String singer, String status, String imgUrl,
			String fileUrl, String bellId) {
		this.rankingNumber = rankingNumber;
		this.title = title;
		this.singer = singer;
		this.status = status;
		this.imgUrl = imgUrl;
		this.fileUrl = fileUrl;
		this.bellId = bellId;
	}

	public String getRankingNumber() {
		return rankingNumber;
	}

	public String getTitle() {
		return title;
	}

	public String getSinger() {
		return singer;
	}

	public String getStatus() {
		return status;
	}

	public String getBellId() {
		return bellId;
	}
}
