// Stand-in for Play services' Google+ API as used: the profile and account name of the signed-in account; see README.
package com.google.android.gms.plus;

import com.example.signin.SignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("profile");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class People {
		/** Null while the client is not connected. */
		public Person getCurrentPerson(GoogleApiClient client) {
			SignInAccount account = client.getAccount();
			return account == null ? null : new Person(account);
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			SignInAccount account = client.getAccount();
			if (account == null) {
				throw new IllegalStateException("GoogleApiClient is not connected");
			}
			return account.email;
		}
	}
}
