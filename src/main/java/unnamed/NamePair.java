/*
 * Read-only name/value pair; the class itself offers no way to set either field.
 */
package unnamed;

public class NamePair  {
	private String name;
	private String value;
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
