// Stand-in for Play services' Google+ person: the signed-in account's profile; see README.
package com.google.android.gms.plus.model.people;

import com.example.signin.SignInAccount;

public class Person {

	public static final class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;
		public static final int OTHER = 2;

		private Gender() {
		}
	}

	public static final class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final SignInAccount account;

	public Person(SignInAccount account) {
		this.account = account;
	}

	public String getId() {
		return account.id;
	}

	public String getDisplayName() {
		return account.name;
	}

	/** Null for an account without a picture, as Play services gives when hasImage() is false. */
	public Image getImage() {
		return account.picture.length() == 0 ? null : new Image(account.picture);
	}

	public int getGender() {
		if ("male".equalsIgnoreCase(account.gender)) {
			return Gender.MALE;
		}
		return "female".equalsIgnoreCase(account.gender) ? Gender.FEMALE : Gender.OTHER;
	}

	@Override
	public String toString() {
		return "Person{" + account.id + ", " + account.name + "}";
	}
}
