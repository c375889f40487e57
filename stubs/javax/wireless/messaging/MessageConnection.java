/*
 * Stand-in for the phone's SMS API (JSR-120 Wireless Messaging, javax.wireless.messaging), which no
 * package registry serves; on the phone the real API is used. In MicroEmulator, Connector.open("sms://...")
 * gives the device stand-in org.microemu.cldc.sms.Connection (stubs/), which only records the messages.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
