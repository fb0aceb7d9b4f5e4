/*
 * Syncs the phone's contacts with the server. upload runs initContacts(true) on a background
 * thread. onPostExecute then reads the added and deleted number strings on the main thread and
 * either uploads the whole phonebook, sends only the changes, or reports completion at once. After
 * a successful request the numbers are saved and the listener is called. On error only a toast is
 * shown and the listener is not called.
 */
package com.dalvinix.pair.request.async;

import android.os.AsyncTask;

import com.android.http.RequestManager;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.db.ContactDBOperator;
import com.dalvinix.pair.request.api.FriendRequest;
import com.dalvinix.pair.util.ToastUtils;

public class ContactUploadTask extends AsyncTask<String, Void, String> {

	public interface OnSyncCompleteListener {
		void syncComplete();
	}
	private OnSyncCompleteListener mSyncCompleteListener;

	public ContactUploadTask(OnSyncCompleteListener syncCompleteListener) {
		this.mSyncCompleteListener = syncCompleteListener;
	}
	
	public static ContactUploadTask newInstance(OnSyncCompleteListener syncCompleteListener) {
		return new ContactUploadTask(syncCompleteListener);
	}

	/**
	 * An AsyncTask instance can be executed only once, so each sync needs a fresh task from
	 * newInstance.
	 */
	public void upload() {
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		ContactDBOperator.getInstance().initContacts(true);

		return null;
	}

	private RequestManager.RequestListener mRequestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(Object response, String method, int requestType,
				Class baseBeanClass) {
			// The numbers are saved only after the server accepted the upload or update.
			ContactDBOperator.getInstance().saveNumbers();


			if (mSyncCompleteListener != null) {
				mSyncCompleteListener.syncComplete();
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String error, String method, int requestType) {
			ToastUtils.showToast(error);
		}
	};

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		String newNumbers = ContactDBOperator.getInstance().getAddNumberString();
		String removeNumbers = ContactDBOperator.getInstance().getDelNumberString();

		// An empty contact set in AppCache leads to a full upload of the new-number string, and
		// the removed numbers are not sent.
		if (AppCache.instance().getContactSet().size() == 0) {
			FriendRequest.getInstance().uploadPhonebook(newNumbers,
					mRequestListener);

		} else {
			
			// When both strings are empty nothing changed, so completion is reported without a
			// request.
			if (newNumbers.length() > 0 || removeNumbers.length() > 0) {
				FriendRequest.getInstance().updatePhonebook(newNumbers,
						removeNumbers, mRequestListener);
			} else {
				if (mSyncCompleteListener != null) {
					mSyncCompleteListener.syncComplete();
				}
			}
		}
	}
}
