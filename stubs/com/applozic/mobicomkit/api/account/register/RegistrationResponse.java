// Stand-in for the Applozic chat SDK's registration reply; see README.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {
}
