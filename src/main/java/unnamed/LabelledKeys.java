/*
 * Plain holder pairing one label string with an array of key strings, with no checks in its
 * accessors.
 */
package unnamed;

/**
 * dialog面板上选中项
 * LabelledKeys
 */
public class LabelledKeys {
	
	private String label;
	
	private String []keys;

	
	public String[] getKeys() {
		return keys;
	}
	public void setKeys(String []keys) {
		this.keys = keys;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
