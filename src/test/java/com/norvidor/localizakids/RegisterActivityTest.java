/*
 * Fills the registration form opened from the launcher and checks both the dialog shown and the
 * account record kept by the server. A successful registration must finish the screen once its
 * dialog is confirmed and leave an account that can log in. Accented name, surname and password
 * must be stored unchanged, while a password that differs in one accented letter is refused. A
 * malformed address or mismatched passwords keep the screen open.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterActivityTest extends ScreenTestBase {

    /**
     * Uses a fixed name and surname for the tests that do not check them.
     */
    private RegisterActivity fill(String email, String password, String repeat) {
        return fill(email, password, repeat, "Marta", "López");
    }

    private RegisterActivity fill(String email, String password, String repeat, String name, String surname) {
        RegisterActivity register = open(launcher, R.id.buttonRegister, RegisterActivity.class);
        type(register, R.id.user_id_email, email);
        type(register, R.id.user_password, password);
        type(register, R.id.repeat_user_password, repeat);
        type(register, R.id.user_name, name);
        type(register, R.id.user_surname, surname);
        click(register, R.id.buttonRegister);
        return register;
    }

    @Test
    public void theNewAccountCanLogIn() {
        // The time in the address makes each run register a new account, since the server answers
        // ERROR for a usr it already holds.
        String email = "marta" + System.nanoTime() + "@example.com";
        RegisterActivity register = fill(email, "marta-1", "marta-1");
        assertEquals(text(R.string.user_register), message());
        confirm();
        assertTrue(register.isFinishing());

        login(email, "marta-1");
    }

    @Test
    public void anAccentedNameAndPasswordAreStoredIntactAndAnotherAccentedPasswordIsRefused() throws Exception {
        String email = "tomas" + System.nanoTime() + "@example.com";
        fill(email, "Iñes-2024", "Iñes-2024", "Tomás", "Núñez");
        confirm();
        JSONObject account = record("accounts", "usr", email);
        // Joins the three stored fields so that a single assertion compares name, surname and
        // password at once.
        assertEquals("Tomás Núñez Iñes-2024",
                account.getString("name") + " " + account.getString("surname") + " " + account.getString("pas"));

        LoginMtActivity login = open(launcher, R.id.buttonLogin, LoginMtActivity.class);
        type(login, R.id.txtUsername, email);
        // Differs from the stored password only in its accented letter, so the refusal shows that
        // the comparison keeps those letters apart.
        type(login, R.id.txtPassword, "Iües-2024");
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.wrong_password), message());
    }

    @Test
    public void aBadEmailOrPasswordsThatDifferAreShown() {
        RegisterActivity register = fill("marta.example.com", "marta-1", "marta-1");
        assertEquals(text(R.string.wrong_email_address), message());
        // Opens a fresh form from the launcher; this time the address is valid, so the check that
        // fails is the password match.
        register = fill("marta@example.com", "marta-1", "marta-2");
        assertEquals(text(R.string.passwords_doesnt_match), message());
        assertFalse(register.isFinishing());
    }
}
