/*
 * Holds one page of FuncItem entries, a success flag and paging state.
 */
package unnamed;

import java.util.ArrayList;

public class FuncListResult {
    public boolean success;
    public ArrayList<FuncItem> items;
    public boolean hasMore;
    public String nextPage;
}
