/*
 * Issues and checks HS512-signed JWTs. generateToken stores the user id and userManagerRole with a
 * one-day expiry, and checkToken verifies the signature and expiry, then loads the user through
 * JUserService.
 */
package com.obroro.apphostauth.service;

import com.obroro.apphostauth.entity.JUser;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service de geração e validação de tokens JWT.
 *
 */
@Service
public class JwtService {

    @Autowired
    private JUserService userService;

    public String generateToken(JUser user) {
        return Jwts
                .builder()
                .setExpiration(DateTime
                        .now()
                        .plusSeconds(24 * 60 * 60)
                        .toDate())
                .claim("userId", user.getId())
                .claim("roles", user.getUserManagerRole())
                .signWith(SignatureAlgorithm.HS512, "<JWT_SECRET_KEY>")
                .compact();
    }

    /**
     * An expired token rethrows ExpiredJwtException. A valid token whose user id is not found
     * yields a new empty JUser rather than null.
     */
    public JUser checkToken(String token) throws ExpiredJwtException {
        try {
            Claims body = Jwts.parser().setSigningKey("<JWT_SECRET_KEY>").parseClaimsJws(token).getBody();
            Long user = body.get("userId", Long.class);
            return this.userService.findOne(user).orElse(new JUser());
        } catch (ExpiredJwtException ex) {
            throw ex;
        }
    }

}
