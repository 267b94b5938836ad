/*
 * Holds one first-page node's settings as public fields, and toString joins all sixteen of them in
 * declaration order with "|", so a null string prints as "null" and an unset int prints as 0.
 */
package unnamed;

public class FirstpageNodeConfig {
    public int tid;
    public int position;
    public String data;
    public String op;
    public String sid;
    public String title;
    public String subtitle;
    public String url;
    public int version;
    public String titleUrl;
    public int startVersion;
    public int endVersion;
    public int runType;
    public String tjid;
    public String webrsid;
    public String iconUrl;

    @Override
    public String toString() {
        return tid + "|" + position + "|" + data + "|" + op + "|" + sid + "|" + title + "|" + subtitle + "|" + url + "|"
                + version + "|" + titleUrl + "|" + startVersion + "|" + endVersion + "|" + runType + "|" + tjid + "|"
                + webrsid + "|" + iconUrl;
    }
}
