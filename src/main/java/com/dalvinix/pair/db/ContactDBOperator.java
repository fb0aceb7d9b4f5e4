/*
 * Loads the phone's contacts from the Android contacts provider and keeps only entries that have a
 * non-empty name and, after cleanup, an 11-digit number starting with 1. It indexes those contacts
 * by number and compares the loaded numbers with the set saved in AppCache, producing
 * comma-terminated strings of added and removed numbers. It then posts a load-complete event on
 * the EventBus. Each accessor calls initContacts(false), which reloads at most once per 24 hours
 * unless forced. saveNumbers writes the latest numbers back to AppCache, so they become the
 * baseline for the next comparison.
 */
package com.dalvinix.pair.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.model.Contact;
import com.dalvinix.pair.model.bus.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人操作类
 */
public class ContactDBOperator {
    private static final String TAG = "ContactsDBOperator";

    /**
     * Created lazily from the application context; after destoryInstance the next getInstance
     * builds a fresh object with empty state.
     */
    private static ContactDBOperator mContactDBOperator = null;
    private Context mContext;
    /**
     * Each number is followed by a comma, e.g. "13900000000,13900000001,"; the buffer is rebuilt
     * on every load.
     */
    private StringBuffer mAddNumberString;
    private StringBuffer mDelNumberString;
    /**
     * As a HashSet, contacts equal under Contact's equals and hashCode are stored once.
     */
    private Set<Contact> mContactSet;
    /**
     * Maps a cleaned number to every kept contact that carries it.
     */
    private Map<String, List<Contact>> mContactMap;
    /**
     * Stays null until the first load finishes.
     */
    private Boolean mLoadResult;
    private boolean mSyncComplete;
    /**
     * Numbers from the latest load; being non-null also marks that a load has happened.
     */
    private Set<String> mNewNumbers;

    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not affect the 24-hour reload
     * window.
     */
    private long mLastSyncTime;

    private ContactDBOperator(Context context) {
        mContext = context;
    }

    public static synchronized void destoryInstance() {
        mContactDBOperator = null;
    }

    public static synchronized ContactDBOperator getInstance() {
        if (mContactDBOperator == null) {
            mContactDBOperator = new ContactDBOperator(SysApplication.getInstance());
        }
        return mContactDBOperator;
    }

    public String getAddNumberString() {
        return mAddNumberString == null ? "" : mAddNumberString.toString();
    }

    public List<Contact> getAllContacts() {
        initContacts(false);
        // Returns a new list, so callers can change it without touching the cached set.
        return new ArrayList<Contact>(mContactSet);
    }

    public List<Contact> getContactByNumber(String number) {
        initContacts(false);
        // The lookup key must be in the cleaned 11-digit form, or the result is an empty list.
        return mContactMap.containsKey(number) ? mContactMap.get(number) : new ArrayList<Contact>();
    }

    public int getContactsCount() {
        initContacts(false);
        return mContactSet.size();
    }

    public String getDelNumberString() {
        return (mDelNumberString == null) ? "" : mDelNumberString.toString();
    }

    public Boolean getLoadResult() {
        return mLoadResult;
    }

    public synchronized void initContacts(boolean force) {
        // Example: with the last load at 10,000 ms and now at 86,410,000 ms, the gap is exactly
        // 86,400,000 ms and the call is skipped; one millisecond later it reloads.
        if (!force && mNewNumbers != null && SystemClock.elapsedRealtime() - mLastSyncTime <= (1000 * 60 * 60 * 24)) {
            return;
        }
        Logger.debug(TAG, "initContacts");
        // The time is stamped before querying, so a failed load also waits out the full interval.
        mLastSyncTime = SystemClock.elapsedRealtime();

        mAddNumberString = new StringBuffer();
        mDelNumberString = new StringBuffer();
        Set<String> numberSet = new HashSet<String>();
        mContactSet = new HashSet<Contact>();
        mContactMap = new HashMap<String, List<Contact>>();

        String[] PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // Rows are sorted by display name; any exception is swallowed and leaves cursor null.
            cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                    null, null, ContactsContract.Contacts.DISPLAY_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 获取号码
                String number = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number == null) {
                    continue;
                }
                // "+86" is removed before single plus signs, e.g. "+86 139-0000-0000" becomes
                // "13900000000", which passes the filter below.
                number = number.replace("+86", "").replace("-", "").replace("+", "").replace(",", "").replace(" ", "");
                String contact = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (contact != null && contact.length() > 0 && number.length() == 11 && number.startsWith("1")) {
                    numberSet.add(number);
                    mContactSet.add(new Contact(number, contact));
                }
            }
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A failed query marks the load as failed.
            mLoadResult = false;
        }
        // When nothing is kept, the map and both strings stay empty, so no removals are reported
        // even if AppCache held numbers.
        if (mContactSet.size() > 0) {
            for (Contact contact : mContactSet) {
                String number = contact.getNumber();
                if (mContactMap.containsKey(number)) {
                    mContactMap.get(number).add(contact);
                } else {
                    List<Contact> contacts = new ArrayList<Contact>();
                    contacts.add(contact);
                    mContactMap.put(number, contacts);
                }
            }
            Set<String> oldNumbers = AppCache.instance().getContactSet();

            Set<String> addNums = new HashSet<String>(numberSet);
            // Example: with old {A, B} and new {B, C}, the added string is "C," and the removed
            // string is "A,".
            addNums.removeAll(oldNumbers);
            Iterator<String> iterator1 = addNums.iterator();
            while (iterator1.hasNext()) {
                mAddNumberString.append(iterator1.next() + ",");
            }
            Set<String> delNums = new HashSet<String>(oldNumbers);
            delNums.removeAll(numberSet);
            Iterator<String> iterator2 = delNums.iterator();
            while (iterator2.hasNext()) {
                mDelNumberString.append(iterator2.next() + ",");
            }
        }
        // This is set even after a failed query, as an empty set, so calls within the next 24
        // hours do not retry.
        mNewNumbers = numberSet;
        mLoadResult = cursor != null;

        // Posted after every load, including one whose query failed.
        EventBus.getDefault().post(new MessageEvent("android.intent.action.CONTACT_LOAD_COMPLETE_ACTION"));
    }

    public boolean isSyncComplete() {
        return mSyncComplete;
    }

    /**
     * Makes the numbers from the latest load the baseline against which the next load computes
     * additions and removals.
     */
    public synchronized void saveNumbers() {
        mSyncComplete = true;
        AppCache.instance().setContactSet(mNewNumbers);
    }

}
