/*
 * Two ways to send mail through the shared JavaMailSender: a plain-text SimpleMailMessage and a
 * UTF-8 MIME message with an HTML body. Both read the sender address from JPropertyService at each
 * call, so a changed address takes effect without a restart. When that address is empty, no From
 * is set and the sender's own default applies.
 */
package com.obroro.apphostauth.service;

import com.obroro.apphostauth.entity.JUser;

import java.util.Objects;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

/**
 * Sends mail through the JavaMailSender bean, from the PASSWORD_RECOVERY_EMAIL address when one is
 * set.
 */
@Service
public class JEmailService {

    @Autowired
    private JavaMailSender emailSender;

    @Autowired
    private JPropertyService propertyService;

    public void sendSimpleMessage(String to, String subject, String text) {
        SimpleMailMessage message = new SimpleMailMessage();
        String from = propertyService.getRecoveryEmail();
        // Needs getRecoveryEmail to return a non-null string, since isEmpty would throw on null.
        if (!from.isEmpty()) {
            message.setFrom(from);
        }
        message.setTo(to);
        message.setSubject(subject);
        message.setText(text);
        emailSender.send(message);
    }

    /**
     * An HTML mail naming the user and the new password.
     */
    public void sendHtmlMessage(String to, String subject, JUser user, String newPassword) throws MessagingException {
        MimeMessage message = emailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
        String from = propertyService.getRecoveryEmail();
        if (!from.isEmpty()) {
            helper.setFrom(from);
        }
        helper.setTo(to);
        helper.setSubject(subject);
        // Every inserted value is HTML-escaped, so a name such as "<b>" shows as text.
        // Objects.toString turns a null name into "", and true marks the body as HTML.
        helper.setText("<p>Olá, " + HtmlUtils.htmlEscape(Objects.toString(user.getName(), "")) + " (" + HtmlUtils.htmlEscape(user.getUsername()) + ").</p>"
                + "<p>Sua nova senha é: <b>" + HtmlUtils.htmlEscape(newPassword) + "</b></p>", true);
        // MessagingException comes from the helper's setters, while a failed send surfaces as
        // Spring's unchecked MailException.
        emailSender.send(message);
    }
}
