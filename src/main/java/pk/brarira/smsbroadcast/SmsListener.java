/*
 * Callback contract that hands over the text of a received message.
 */
package pk.brarira.smsbroadcast;

public interface SmsListener {
    public void messageReceived(String messageText);
}
