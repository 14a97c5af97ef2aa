package com.elrotec.android.bell365hybrid.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/**
 * 주소록에서 선택한 연락처의 정보를 꺼내는 클래스
 */
public class Bell365Contact {
	private static final String TAG = "[Bell365Contact]";

	/**
	 * 선택한 연락처의 첫번째 전화번호를 돌려준다. 연락처나 전화번호가 없으면 null.
	 * @param context
	 * @param contactUri 주소록(ContactsContract.Contacts)에서 선택된 연락처 Uri
	 * @return 전화번호 또는 null
	 */
	public static String extractPhoneNumber(Context context, Uri contactUri) {
		// A null Uri returns null before the ContentResolver is used.
		if(contactUri == null) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		String contactId = null;
		String phoneNumber = null;

		Cursor contactCursor = null;
		Cursor phoneCursor = null;
		try {
			// 1. 선택한 연락처의 ID 조회
			contactCursor = resolver.query(contactUri, new String[] { ContactsContract.Contacts._ID }, null, null, null);
			// If moveToFirst is false, there is no matching row, so the contact does not exist.
			if(contactCursor != null && contactCursor.moveToFirst()) {
				contactId = contactCursor.getString(0);
			}
			if(contactId == null) {
				return null;
			}

			// 2. 해당 연락처의 전화번호 조회
			phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			// Only the first row is read. No sort order is given, so with several numbers the
			// provider's default order decides which one is used.
			if(phoneCursor != null && phoneCursor.moveToFirst()) {
				phoneNumber = phoneCursor.getString(0);
			}
		} catch (Exception e) {
			// Failures are logged, not thrown, and the method then returns null.
			LogPrintUtil.e(TAG, "extractPhoneNumber error : " + e.getMessage());
		} finally {
			// Both cursors are closed on every path, including the early return above.
			if(contactCursor != null) contactCursor.close();
			if(phoneCursor != null) phoneCursor.close();
		}

		LogPrintUtil.d(TAG, "extractPhoneNumber : " + contactUri + " -> " + phoneNumber);
		return phoneNumber;
	}
}
