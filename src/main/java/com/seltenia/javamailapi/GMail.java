/*
 * Builds a multipart MIME message from the values given to the constructor and sends it over an
 * authenticated SMTP connection. The constructor stores the values and creates a Session from
 * host, port, auth and STARTTLS properties. createEmailMessage puts the HTML body first and the
 * attachment second, and keeps the result in emailMessage. sendEmail connects with the sender's
 * address and password and sends that stored message. createEmailMessage must therefore run before
 * sendEmail on the same instance.
 */
package com.seltenia.javamailapi;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One mail through Gmail's SMTP server (port 587, STARTTLS), signed in as the sender: an HTML body
 * and one attached file, sent to every address in the list.
 */
public class GMail {
    /**
     * The host is used twice: in the session properties and again in the explicit connect call in
     * sendEmail.
     */
    private static final String EMAIL_HOST = "smtp.gmail.com";
    private static final String EMAIL_PORT = "587";

    private final String fromEmail;
    private final String fromPassword;
    private final List<String> toEmailList;
    private final String emailSubject;
    private final String emailBody;
    private final String fileName;
    private final String filePath;
    private final Session mailSession;
    /**
     * Not final because createEmailMessage sets it and sendEmail reads it; it stays null until the
     * first createEmailMessage call.
     */
    private MimeMessage emailMessage;

    public GMail(String fromEmail, String fromPassword, List<String> toEmailList, String emailSubject,
                 String emailBody, String fileName, String filePath) {
        this.fromEmail = fromEmail;
        this.fromPassword = fromPassword;
        this.toEmailList = toEmailList;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
        this.fileName = fileName;
        this.filePath = filePath;
        Properties emailProperties = new Properties();
        emailProperties.put("mail.smtp.host", EMAIL_HOST);
        emailProperties.put("mail.smtp.port", EMAIL_PORT);
        emailProperties.put("mail.smtp.auth", "true");
        emailProperties.put("mail.smtp.starttls.enable", "true");
        // No authenticator is given: the credentials go straight to Transport.connect in
        // sendEmail, while mail.smtp.auth makes the transport log in with them.
        mailSession = Session.getInstance(emailProperties, null);
    }

    public MimeMessage createEmailMessage() throws MessagingException, IOException {
        emailMessage = new MimeMessage(mailSession);
        emailMessage.setFrom(new InternetAddress(fromEmail));
        // Each list entry becomes its own TO recipient. A malformed entry makes InternetAddress
        // throw AddressException, a MessagingException, which ends the build. An empty list leaves
        // the message with no recipients.
        for (String toEmail : toEmailList) {
            emailMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
        }
        emailMessage.setSubject(emailSubject, "UTF-8");

        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(emailBody, "text/html; charset=UTF-8");
        MimeBodyPart attachmentPart = new MimeBodyPart();
        // The file is not read here; FileDataSource opens it only when the message content is
        // written out. fileName sets only the name the recipient sees, which may differ from the
        // name on disk.
        attachmentPart.setDataHandler(new DataHandler(new FileDataSource(filePath)));
        attachmentPart.setFileName(fileName);

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(bodyPart);
        multipart.addBodyPart(attachmentPart);
        emailMessage.setContent(multipart);
        return emailMessage;
    }

    public void sendEmail() throws MessagingException {
        Transport transport = mailSession.getTransport("smtp");
        try {
            transport.connect(EMAIL_HOST, fromEmail, fromPassword);
            // getAllRecipients returns every TO address added in createEmailMessage. The finally
            // block closes the transport even when connect or sendMessage throws.
            transport.sendMessage(emailMessage, emailMessage.getAllRecipients());
        } finally {
            transport.close();
        }
    }
}
