package com.obroro.apphostauth.service;

import java.security.SecureRandom;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Hashes and checks passwords with the application's PasswordEncoder bean.
 */
@Service
public class JPasswordService {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    private PasswordEncoder encoder;

    public String hashPassword(String password) {
        return encoder.encode(password);
    }

    /**
     * False when either value is missing.
     */
    public boolean checkPassword(String password, String hashedPassword) {
        return password != null && hashedPassword != null && encoder.matches(password, hashedPassword);
    }

    /**
     * 9 random bytes give 12 URL-safe Base64 characters.
     */
    public String generateRandomPassword() {
        byte[] bytes = new byte[9];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
