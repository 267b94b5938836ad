/*
 * Paging query whose numbers default to -1 and whose keyword defaults to empty.
 */
package unnamed;

public class PageQuery  {
    public int page=-1;
    public int pageSize=-1;
    public int total=-1;
    public String keyword="";
}
