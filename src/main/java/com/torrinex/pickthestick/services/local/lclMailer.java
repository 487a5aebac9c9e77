package com.torrinex.pickthestick.services.local;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends HTML mail over SMTP. Host, port and sender are Jakarta Mail's own properties
 * (mail.smtp.host, mail.smtp.port, mail.from), read from the system properties.
 */
public class lclMailer {

    /**
     * Any send failure is thrown to the caller, and nothing is retried.
     */
    public void send(String to, String subject, String message) throws Exception {
        MimeMessage msg = new MimeMessage(Session.getInstance(System.getProperties()));
        // With no argument, the sender comes from mail.from in the session's properties.
        msg.setFrom();
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        msg.setSubject(subject);
        msg.setContent(message, "text/html; charset=utf-8");
        Transport.send(msg);
    }
}
