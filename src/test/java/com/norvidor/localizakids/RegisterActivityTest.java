package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterActivityTest extends ScreenTestBase {

    private RegisterActivity fill(String email, String password, String repeat) {
        RegisterActivity register = open(launcher, R.id.buttonRegister, RegisterActivity.class);
        type(register, R.id.user_id_email, email);
        type(register, R.id.user_password, password);
        type(register, R.id.repeat_user_password, repeat);
        type(register, R.id.user_name, "Marta");
        type(register, R.id.user_surname, "López");
        click(register, R.id.buttonRegister);
        return register;
    }

    @Test
    public void theNewAccountCanLogIn() {
        String email = "marta" + System.nanoTime() + "@example.com";
        RegisterActivity register = fill(email, "marta-1", "marta-1");
        assertEquals(text(R.string.user_register), message());
        confirm();
        assertTrue(register.isFinishing());

        login(email, "marta-1");
    }

    @Test
    public void aBadEmailOrPasswordsThatDifferAreShown() {
        RegisterActivity register = fill("marta.example.com", "marta-1", "marta-1");
        assertEquals(text(R.string.wrong_email_address), message());
        register = fill("marta@example.com", "marta-1", "marta-2");
        assertEquals(text(R.string.passwords_doesnt_match), message());
        assertFalse(register.isFinishing());
    }
}
