// Stand-in for the Applozic chat SDK's registration reply; see README.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {

	private final String deviceRegistrationId;

	public RegistrationResponse(String deviceRegistrationId) {
		this.deviceRegistrationId = deviceRegistrationId;
	}

	public String getDeviceRegistrationId() {
		return deviceRegistrationId;
	}
}
