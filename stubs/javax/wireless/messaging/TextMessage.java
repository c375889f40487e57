/*
 * Stand-in for the phone's SMS API (JSR-120 Wireless Messaging, javax.wireless.messaging), which no
 * package registry serves; on the phone the real API is used.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
	String getPayloadText();

	void setPayloadText(String data);
}
