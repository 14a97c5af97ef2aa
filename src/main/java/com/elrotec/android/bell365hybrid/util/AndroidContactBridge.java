package com.elrotec.android.bell365hybrid.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Starts contact pickers. Their results arrive in the calling activity's onActivityResult.
 */
public class AndroidContactBridge {

	private Activity activity;

	/**
	 * 기본 생성자
	 * @param activity
	 */
	public AndroidContactBridge(Activity activity){
		this.activity = activity;
	}

	/**
	 * 연락처 선택(이름, 번호, 이메일...모두 포함)
	 * : 호출하는 액티비티 onActivityResult에서 requestCode:1 로 받음.
	 */
	public void pickContact(){
		// Both pickers build the same intent. Only the request code (1 or 2) tells the results
		// apart.
		Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		getActivity().startActivityForResult(contactIntent, 1);
	}

	/**
	 * 연락처 선택
	 * : 호출하는 액티비티 onActivityResult에서 requestCode:2 로 받음.
	 */
	public void pickPhoneNumber(){
		Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		getActivity().startActivityForResult(contactIntent, 2);
	}


	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}




}
