/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.communication;

import java.io.Serializable;
import java.util.HashMap;

/** A typed message between two named parties, with named content. */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String sender, receiver, type;
	private final HashMap<String, Object> content = new HashMap<String, Object>();

	public Message(String sender, String receiver, String type) {
		this.sender = sender;
		this.receiver = receiver;
		this.type = type;
	}

	public void addMessageContent(String key, Object value) {
		content.put(key, value);
	}

	public Object getMessageContent(String key) {
		return content.get(key);
	}

	public String getSender() {
		return sender;
	}

	public String getType() {
		return type;
	}

	public String toString() {
		return type + " from " + sender + " to " + receiver + " " + content;
	}
}
