/*
 * Stand-in for the phone's SMS API (JSR-120 Wireless Messaging, javax.wireless.messaging), which no
 * package registry serves. It only lets the program compile; on the phone the real API is used.
 * Sending an SMS is a device function: on an emulator without JSR-120, Connector.open("sms://...")
 * does not return a MessageConnection, so HttpClient.sendSms reports the send as failed.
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
