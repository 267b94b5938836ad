/*
 * Holds a mutable code string, a version string and a codes array, starting as "-1", "1.0" and
 * null, with plain getters and setters.
 */
package unnamed;

public class SelfCodeConfig {

    private String[] codes = null;
    private String version = "1.0";
    private String code = "-1";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String[] getCodes() {
        return codes;
    }

    public void setCodes(String[] codes) {
        this.codes = codes;
    }

}
