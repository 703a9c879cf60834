/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.def.objects.attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A set of entries; with one entry its value string is that entry. */
public class SetAttribute extends Attribute {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> entries;

	public SetAttribute(String name, String[] entries) {
		super(name);
		this.entries = new ArrayList<String>(Arrays.asList(entries));
	}

	public void addEntry(String entry) {
		if (!entries.contains(entry)) {
			entries.add(entry);
		}
	}

	public List<String> getEntries() {
		return entries;
	}

	public void removeAllEntries() {
		entries.clear();
	}

	public String toValueString() {
		return String.join(",", entries);
	}

	public SetAttribute clone() {
		SetAttribute copy = (SetAttribute) super.clone();
		copy.entries = new ArrayList<String>(entries);
		return copy;
	}
}
