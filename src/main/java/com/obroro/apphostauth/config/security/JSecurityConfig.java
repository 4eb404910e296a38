package com.obroro.apphostauth.config.security;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroro.apphostauth.config.security.failure.JAccessDeniedException;
import com.obroro.apphostauth.config.security.failure.JAuthenticationEntryPoint;
import com.obroro.apphostauth.entity.JSecurityConstants;
import com.obroro.apphostauth.service.JUserService;
import com.obroro.apphostauth.service.JwtService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * The API under /api signs in with JWT bearer tokens; the pages sign in with a form.
 */
@Configuration
@EnableGlobalMethodSecurity(securedEnabled = true)
public class JSecurityConfig {

    /**
     * Static, so the encoder bean can be created without first building this configuration class.
     */
    @Bean
    public static PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    /**
     * Only the two POSTs on AUTH_URL and the two GET system endpoints are open here. Any other API
     * call needs the Authentication that the token filter sets, or JAuthenticationEntryPoint
     * answers it.
     */
    @Bean
    @Order(1)
    public SecurityFilterChain apiFilterChain(HttpSecurity http, JUserService userService, JwtService jwtService,
            ObjectMapper mapper) throws Exception {
        // STATELESS keeps Spring Security from creating a session, so each API call must carry its
        // own bearer token.
        http.antMatcher("/api/**")
                .csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .exceptionHandling()
                .authenticationEntryPoint(new JAuthenticationEntryPoint())
                .accessDeniedHandler(new JAccessDeniedException()).and()
                .authorizeRequests()
                .antMatchers(HttpMethod.POST, JSecurityConstants.AUTH_URL, JSecurityConstants.AUTH_URL + "/valid").permitAll()
                .antMatchers(HttpMethod.GET, "/api/v1/system/iphost", "/api/v1/system/version").permitAll()
                .anyRequest().authenticated().and()
                .addFilterBefore(new JTokenAuthenticationFilter(userService, jwtService, mapper),
                        UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }

    /**
     * This chain has no request matcher, so it takes what the API chain left. The listed pages and
     * static folders are open, and anything else needs a form sign-in. The one username field is
     * passed as username, email and phone, so any of the three finds the JUser.
     */
    @Bean
    @Order(2)
    public SecurityFilterChain pageFilterChain(HttpSecurity http, JUserService userService,
            JSimpleAuthenticationSuccessHandler successHandler) throws Exception {
        http.authorizeRequests()
                .antMatchers("/", "/login", "/password-recovery", "/*/login", "/403", "/error", "/css/**", "/js/**", "/images/**").permitAll()
                .anyRequest().authenticated().and()
                .formLogin().loginPage("/login").successHandler(successHandler).failureUrl("/login?error")
                // the signed-in JUser becomes the Authentication's details, as the pages read it
                .authenticationDetailsSource(request -> userService.findByUsernameOrEmailOrPhone(
                        request.getParameter("username"), request.getParameter("username"), request.getParameter("username")))
                .and()
                .logout().and()
                .exceptionHandling().accessDeniedPage("/403").and()
                .userDetailsService(userService);
        return http.build();
    }
}
