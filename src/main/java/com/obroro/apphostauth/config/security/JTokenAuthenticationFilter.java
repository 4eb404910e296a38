/*
 * Reads each API request once. A POST to AUTH_URL is answered here and never goes down the chain:
 * login parses the JSON body, checks it with JUserService.login, and writes a JLoginResponse
 * holding a JSimpleUserDTO and a fresh token, or a 401. For any other request, a header starting
 * with TOKEN_PREFIX is handed to JwtService.checkToken, and the JUser it returns becomes the
 * SecurityContext's Authentication. The chain then goes on whether or not a token was found, so
 * the authorization rules decide what an anonymous request gets.
 */
package com.obroro.apphostauth.config.security;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroro.apphostauth.dto.JSimpleUserDTO;
import com.obroro.apphostauth.entity.JLoginResponse;
import com.obroro.apphostauth.entity.JSecurityConstants;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JUserService;
import com.obroro.apphostauth.service.JwtService;

import io.jsonwebtoken.JwtException;

import java.io.IOException;
import java.util.stream.Collectors;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.modelmapper.ModelMapper;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * POST AUTH_URL with {"username", "password"} answers a JLoginResponse; on every other API call a
 * valid bearer token signs the request in, with the user's id as principal, its userRole names as
 * authorities and the JUser as details.
 */
public class JTokenAuthenticationFilter extends OncePerRequestFilter {

    /**
     * Matches only the POST method on the exact AUTH_URL path; any other method on that path goes
     * through the token branch.
     */
    private static final AntPathRequestMatcher LOGIN = new AntPathRequestMatcher(JSecurityConstants.AUTH_URL, "POST");

    private final JUserService userService;
    private final JwtService jwtService;
    private final ObjectMapper mapper;

    /**
     * Made by JSecurityConfig with beans from the context; this class is not a bean itself.
     */
    public JTokenAuthenticationFilter(JUserService userService, JwtService jwtService, ObjectMapper mapper) {
        this.userService = userService;
        this.jwtService = jwtService;
        this.mapper = mapper;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        // Returning skips chain.doFilter, so no controller handles the login POST.
        if (LOGIN.matches(request)) {
            login(request, response);
            return;
        }
        String header = request.getHeader(JSecurityConstants.TOKEN_HEADER);
        // A missing header or another scheme sets nothing. The substring drops the prefix so only
        // the token text reaches checkToken.
        if (header != null && header.startsWith(JSecurityConstants.TOKEN_PREFIX)) {
            try {
                JUser user = jwtService.checkToken(header.substring(JSecurityConstants.TOKEN_PREFIX.length()));
                // A user without an id signs no one in and leaves the request anonymous.
                if (user.getId() != null) {
                    // The principal is the id, not the username, and the credentials are null.
                    // Example: userRole {ROLE_ADMIN} yields the single authority "ROLE_ADMIN",
                    // which @Secured checks compare against.
                    UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(user.getId(), null,
                            user.getUserRole().stream().map(role -> new SimpleGrantedAuthority(role.name())).collect(Collectors.toList()));
                    auth.setDetails(user);
                    SecurityContextHolder.getContext().setAuthentication(auth);
                }
            } catch (JwtException | IllegalArgumentException ex) {
                // a bad or expired token leaves the request anonymous: the entry point answers 401
            }
        }
        // Reached for every request except the login POST, whether signed in or not.
        chain.doFilter(request, response);
    }

    private void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JUser user = null;
        try {
            // Only the username and password of the parsed JUser are used.
            JUser credentials = mapper.readValue(request.getInputStream(), JUser.class);
            user = userService.login(credentials.getUsername(), credentials.getPassword());
        } catch (IOException ex) {
            // an unreadable body signs no one in
        }
        // Null covers both an unreadable body and a refused login, and either one gets the same
        // 401.
        if (user == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Authentication failed");
            return;
        }
        // ModelMapper copies fields by name into JSimpleUserDTO, which has no password field, so
        // the answer carries none.
        JLoginResponse login = new JLoginResponse(new ModelMapper().map(user, JSimpleUserDTO.class), jwtService.generateToken(user));
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // Set before getWriter so the writer encodes the JSON as UTF-8.
        response.setCharacterEncoding("UTF-8");
        mapper.writeValue(response.getWriter(), login);
    }
}
