/*
 * Holds one contact's ID, name, phone number, photo ID and a count called times, with a getter and
 * setter for each. The no-argument constructor starts every string at empty and both numbers at
 * zero. The nested comparator orders these records so the largest times comes first.
 */
package com.galmera.applauncher.utils;

import java.util.Comparator;

public class ActiveContactInfo {
	String contactID, contactName, phoneNumber;
	int photoID;
	long times;

	public ActiveContactInfo() {
		super();
		this.contactID = "";
		this.contactName = "";
		this.phoneNumber = "";
		this.photoID = 0;
		this.times = 0;
	}

	/**
	 * The phone number comes before the contact name here, unlike the field order, so callers must
	 * pass them in this order.
	 */
	public ActiveContactInfo(String contactID, String phoneNumber,
			String contactName, int photoID, long times) {
		super();
		this.contactID = contactID;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
		this.photoID = photoID;
		this.times = times;
	}

	public String getContactID() {
		return contactID;
	}

	public String getContactName() {
		return contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getPhotoID() {
		return photoID;
	}

	public long getTimes() {
		return times;
	}

	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	// Sorts by times, then phone number, then contact ID, all descending.
	public static class TimesComparator implements Comparator<ActiveContactInfo> {
		public int compare(ActiveContactInfo object1, ActiveContactInfo object2) {
			// r starts at 1, which puts object1 after object2. It changes only in the branches
			// below, and it stays 1 whenever object2's value is the greater.
			int r = 1;
			if (object2.getTimes() != object1.getTimes()) {
				// With times 5 for object1 and 3 for object2, 3 - 5 = -2 gives r = -1, so the
				// record with 5 sorts first.
				if (object2.getTimes() - object1.getTimes() <= 0)
					r = -1;
			} else {
				// compareTo is called on the phone numbers and contact IDs, so neither may be
				// null.
				if (object2.getPhoneNumber().compareTo(object1.getPhoneNumber()) <= 0) {
					if (object2.getPhoneNumber().compareTo(
							object1.getPhoneNumber()) < 0)
						r = -1;
					else {
						if (object2.getContactID().compareTo(
								object1.getContactID()) <= 0) {
							// Reaches 0 only when times, phone number and contact ID all match.
							if (object2.getContactID().compareTo(
									object1.getContactID()) < 0)
								r = -1;
							else
								r = 0;
						}
					}
				}
			}
			return r;
		}
	}
}
