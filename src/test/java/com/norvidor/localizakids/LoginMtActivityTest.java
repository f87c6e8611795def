/*
 * Drives the login screen opened from the launcher. A good login must finish with RESULT_MT_LOGIN,
 * and once deliver hands that result to the launcher, the launcher passes user and password to the
 * screens it opens. Because the remember box was ticked, the launcher also prefills both fields on
 * the next login. The second test walks the error paths in turn on one open screen: empty fields,
 * an unknown user, a wrong password and a server that cannot be reached.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginMtActivityTest extends ScreenTestBase {

    @Test
    public void loginReturnsUserAndPasswordToTheLauncherAndIsRemembered() {
        LoginMtActivity login = open(launcher, R.id.buttonLogin, LoginMtActivity.class);
        type(login, R.id.txtUsername, USER);
        type(login, R.id.txtPassword, PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkBoxRememberCredentials)).setChecked(true);
        click(login, R.id.btnLogin);
        assertEquals(LoginMtActivity.RESULT_MT_LOGIN, shadowOf(login).getResultCode());
        deliver(login, launcher);

        CreatePoiActivity poi = open(launcher, R.id.buttonCreatePoi, CreatePoiActivity.class);
        assertEquals(USER, poi.getIntent().getStringExtra("user"));
        assertEquals(PASSWORD, poi.getIntent().getStringExtra("password"));

        LoginMtActivity again = open(launcher, R.id.buttonLogin, LoginMtActivity.class);
        assertEquals(USER, shown(again, R.id.txtUsername));
        assertEquals(PASSWORD, shown(again, R.id.txtPassword));
    }

    @Test
    public void wrongUserWrongPasswordNoAnswerAndEmptyFieldsAreShown() {
        LoginMtActivity login = open(launcher, R.id.buttonLogin, LoginMtActivity.class);
        click(login, R.id.btnLogin);
        assertEquals("Please enter Username and Password", ShadowToast.getTextOfLatestToast());

        type(login, R.id.txtUsername, "nadie@example.com");
        type(login, R.id.txtPassword, PASSWORD);
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.wrong_user_data), message());

        type(login, R.id.txtUsername, USER);
        type(login, R.id.txtPassword, "otra");
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.wrong_password), message());

        // Points ApiManager at port 9 of localhost, where the test server does not listen (it
        // binds 443 only), so the request fails and the screen must report a connection problem
        // rather than a server reply.
        new ApiManager().setServerURL("https://localhost:9/Utilidades/APIManager.aspx");
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.internet_connection_problem), message());
        assertTrue(!login.isFinishing());
    }
}
