/*
 * Maps a frame id to its variant for a permission class, using groups read from the
 * framegroup_bit.dat resource when the table is built. Each group holds class-to-frame-id units.
 * getFrameId finds the first group containing the requested id and returns that group's frame for
 * the given class, falling back to class 0.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public class FrameIdGroupTable {
    
    class FrameIdUnit {
        public short clazz;

        public int frameId;

        public FrameIdUnit(short clazz, int frameId) {
            this.clazz = clazz;
            this.frameId = frameId;
        }

        @Override
        public String toString() {
            return "EQFrameIdGroupUnit{" +
                    "mClass=" + clazz +
                    ", mFrameID=" + frameId +
                    '}';
        }
    }

    /**
     * Units keep insertion order and lookups return the first match, so a repeated class or frame
     * id within a group resolves to its earliest unit.
     */
    class FrameIdGroup {
        private ArrayList<FrameIdUnit> units;

        public void addUnit(short clazz, int frameId) {
            if (units == null) {
                this.units = new ArrayList<FrameIdUnit>(7);
            }

            FrameIdUnit unit = new FrameIdUnit(clazz, frameId);
            units.add(unit);
        }

        public int getFrameIdByClass(short clazz) {
            if (units != null) {
                for (FrameIdUnit unit : units) {
                    if (unit != null) {
                        if (unit.clazz == clazz) {
                            return unit.frameId;
                        }
                    }
                }
            }
            // 0 means there is no unit for the class; findFrameId takes it as the cue to try class
            // 0.
            return 0;
        }

        public boolean containsFrameId(int aFrameId) {
            if (units != null) {
                for (FrameIdUnit unit : units) {
                    if (unit != null) {
                        if (unit.frameId == aFrameId) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "EQFrameIdGroup{" +
                    "mGroupUnitList=" + units +
                    '}';
        }
    }

    private ArrayList<FrameIdGroup> groups;

    public static final String[] defaultMarkets = {
            "HSZS"
    };
    
    
    public FrameIdGroupTable(){
        this.loadGroups();
    }

    /**
     * Reads the whole resource as UTF-8 text shaped like
     * ||>>class:frame>>class:frame||>>class:frame||, where each group sits between two || markers
     * and neighbouring groups share one. An empty or unreadable resource leaves the list empty.
     */
    private void loadGroups() {
        groups = new ArrayList<FrameIdGroup>(5);

        String bitBuffer = null;

        ResourceConfig resourceManager = ManagerRegistry.getController()
                .getTradeManager();

		DataInputWrapper diw = resourceManager.openResourceFile("framegroup_bit.dat");


        try {
            int available = 0;

            if (diw != null) {
                available = diw.available();
            }

            if (available > 0) {
                byte b[] = new byte[available];
                diw.readFully(b);

                bitBuffer = new String(b, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (diw != null) {
                try {
                    diw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bitBuffer != null) {
            final String SPLITE_GROUP = "||";
            final String SPLITE_UNIT = ">>";
            final String SPLITE_FRAME = ":";

            final int LENGTH_GROUP = SPLITE_GROUP.length();
            final int LENGTH_UNIT = SPLITE_UNIT.length();
            final int LENGTH_FRAME = SPLITE_FRAME.length();

            final int TOTAL_LEN = bitBuffer.length();

            int groupStart = bitBuffer.indexOf(SPLITE_GROUP);
            // A closing marker is searched for only when the opening one is not the last two
            // characters.
            int groupEnd = groupStart > -1 && groupStart < TOTAL_LEN - LENGTH_GROUP ? bitBuffer.indexOf(SPLITE_GROUP, groupStart + LENGTH_GROUP) : -1;

            while (groupEnd > 0) {

                final FrameIdGroup group = new FrameIdGroup();

                int unitStart = bitBuffer.indexOf(SPLITE_UNIT, groupStart);
                int unitEnd;

                while (unitStart > -1 && unitStart < groupEnd) {

                    unitEnd = bitBuffer.indexOf(SPLITE_UNIT, unitStart + LENGTH_UNIT);

                    // The last unit of a group ends at the group's closing marker.
                    unitEnd = unitEnd == -1 || unitEnd > groupEnd ? groupEnd : unitEnd;

                    int frameStart = bitBuffer.indexOf(SPLITE_FRAME, unitStart);

                    String clazz = bitBuffer.substring(unitStart + LENGTH_UNIT, frameStart);

                    String frameId = bitBuffer.substring(frameStart + LENGTH_FRAME, unitEnd);

                    // Trace for ||>>0:100>>1:200||: units start at 2 and 9 with colons at 5 and
                    // 12, giving (0,100) and (1,200). A non-numeric class or id throws
                    // NumberFormatException out of the constructor.
                    group.addUnit(Short.valueOf(clazz), Integer.valueOf(frameId));

                    unitStart = unitEnd;

                }
                groups.add(group);
                groupStart = groupEnd;
                // a trailing group separator ends the loop
                groupEnd = groupEnd > -1 && groupEnd < TOTAL_LEN - LENGTH_GROUP ? bitBuffer.indexOf(SPLITE_GROUP, groupEnd + LENGTH_GROUP) : -1;
            }
        }
    }

    /**
     * A null or empty permission string counts as class 0; a non-numeric one returns the frame id
     * unchanged.
     */
    public int getFrameId(int aFrameId, String priviledge) {

        String report = priviledge;

        if (report == null || "".equals(report)) {
            report = "0";
        }

        try {
            aFrameId = findFrameId(Short.valueOf(report), aFrameId);
        } catch (NumberFormatException ignored) {
        }

        return aFrameId;
    }

    /**
     * With a group holding (0,100) and (1,200), id 100 with class 1 gives 200, and id 200 with
     * class 3 falls back to class 0 and gives 100. An id found in no group is returned as given.
     * If neither the class nor class 0 is present, the result is 0.
     */
    private int findFrameId(short clazz, int aFrameId) {
        int result = aFrameId;
        if (groups != null) {
            for (FrameIdGroup group : groups) {
                if (group != null) {
                    if (group.containsFrameId(aFrameId)) {
                        result = group.getFrameIdByClass(clazz);
                        if (result == 0) {
                            result = group.getFrameIdByClass((short) 0);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }
}
