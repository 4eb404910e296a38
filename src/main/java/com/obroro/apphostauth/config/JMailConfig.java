package com.obroro.apphostauth.config;

import com.google.common.base.Strings;
import com.obroro.apphostauth.service.JPropertyService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * The mail sender, set up at start from the stored SMTP settings. PUT /api/v1/smtp updates it live.
 */
@Configuration
public class JMailConfig {

    @Bean
    public JavaMailSender javaMailSender(JPropertyService propertyService) {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost(propertyService.getSMTPHost());
        sender.setPort(propertyService.getSMTPPort());
        // without a username the server is not asked to authenticate
        sender.setUsername(Strings.emptyToNull(propertyService.getSMTPUsername()));
        sender.setPassword(Strings.emptyToNull(propertyService.getSMTPPassword()));
        return sender;
    }
}
