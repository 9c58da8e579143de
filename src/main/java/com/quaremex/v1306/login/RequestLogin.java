package com.quaremex.v1306.login;

import com.quaremex.v1306.registration.HomeScreenActivity;

/**
 * The "request a login" screen opened by LoginActivity.doRequest: the home screen that leads to
 * sign-up (RegistrationActivity) or back to login.
 */
public class RequestLogin extends HomeScreenActivity {
}
