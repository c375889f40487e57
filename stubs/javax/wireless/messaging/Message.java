/*
 * Stand-in for the phone's SMS API (JSR-120 Wireless Messaging, javax.wireless.messaging), which no
 * package registry serves. It only lets the program compile; on the phone the real API is used.
 * Sending an SMS is a device function: on an emulator without JSR-120, Connector.open("sms://...")
 * fails and HttpClient.sendSms reports the send as failed.
 */
package javax.wireless.messaging;

public interface Message
{
	String getAddress();

	void setAddress(String address);
}
