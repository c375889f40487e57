/*
 * Stand-in for the phone's SMS API (JSR-120 Wireless Messaging, javax.wireless.messaging), which no
 * package registry serves; on the phone the real API is used. In MicroEmulator, Connector.open("sms://...")
 * gives the device stand-in org.microemu.cldc.sms.Connection (stubs/), which only records the messages.
 */
package javax.wireless.messaging;

public interface Message
{
	String getAddress();

	void setAddress(String address);
}
