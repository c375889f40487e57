/*
 * STAND-IN for the phone's SMS sending (JSR-120), which MicroEmulator 2.0.4 lacks: its Connector
 * opens "sms://<number>" through the class org.microemu.cldc.sms.Connection (ConnectorImpl.openSecure).
 * The MessageConnection given here delivers nothing: each text message sent is only recorded, for a
 * run to read (sent(), and a line on standard output).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public final class Connection implements ClosedConnection {
    private static final List<String> SENT = new ArrayList<String>();

    /** The messages sent so far, "number|text", oldest first. */
    public static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<String>(SENT);
        }
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Outbox(name.substring(name.indexOf("//") + 2));
    }

    private static final class Outbox implements MessageConnection {
        private final String number;
        private boolean closed;

        Outbox(String number) {
            this.number = number;
        }

        public Message newMessage(String type) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages: " + type);
            }
            Text message = new Text();
            message.setAddress("sms://" + number);
            return message;
        }

        public void send(Message msg) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            String to = msg.getAddress() == null ? number : msg.getAddress().substring(msg.getAddress().indexOf("//") + 2);
            String line = to + "|" + ((TextMessage) msg).getPayloadText();
            synchronized (SENT) {
                SENT.add(line);
            }
            System.out.println("SMS stand-in, not delivered: " + line);
        }

        public void close() {
            closed = true;
        }
    }

    private static final class Text implements TextMessage {
        private String address, text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
