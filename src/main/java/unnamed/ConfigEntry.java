/*
 * Plain data holder pairing a key and value with expiry, validity and parameters.
 */
package unnamed;

public class ConfigEntry {
    public String key;
    public String value;
    public long expireTime;
    public boolean valid;
    public ConfigParams params;
}
