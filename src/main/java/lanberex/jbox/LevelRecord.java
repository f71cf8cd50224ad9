/*
 * Plain data object for one stored level, written by FirebaseStore.saveLevel and read back by
 * loadDesignerLevels. The getters set the property names used in the database, and fields in the
 * database that this class does not know are ignored when reading.
 */
package lanberex.jbox;

@com.google.firebase.database.IgnoreExtraProperties
public class LevelRecord {
    
    private String strBoardPosition;
    private String strDesignerName;
    private String strDesignerNumber;
    private String strHints;
    private int highestPoints;

    /**
     * Without a no-argument constructor, getValue(LevelRecord.class) cannot build instances.
     */
    public LevelRecord() {
        // Default constructor required for deserialization from the database
    }

    public LevelRecord(String strBoardPosition, String strDesignerName, String strDesignerNumber, String strHints, int highestPoints) {

        this.strBoardPosition = strBoardPosition;
        this.strDesignerName = strDesignerName;
        this.strDesignerNumber = strDesignerNumber;
        this.strHints = strHints;
        this.highestPoints = highestPoints;

    }

    public int getHighestPoints() {
        return this.highestPoints;
    }

    public String getStrBoardPosition() {
        return strBoardPosition;
    }

    public String getStrDesignerName() {
        return strDesignerName;
    }

    public String getStrDesignerNumber() {
        return this.strDesignerNumber;
    }

    public String getStrHints() {
        return this.strHints;
    }
}
