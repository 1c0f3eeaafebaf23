package pl.evtario.orange.pierwszapomoc.db.objects;

import android.database.Cursor;

/**
 * One entry of a profile list (sickness, allergy, medicine, vaccine or other).
 */
public class ProfileObject {

    private int id = -1;
    private String name = "";
    private int userId = -1;
    private ObjectType objectType;

    public ProfileObject() {
    }

    public ProfileObject(String name, int userId, ObjectType objectType) {
        this.name = name;
        this.userId = userId;
        this.objectType = objectType;
    }

    /**
     * Reads columns 0 to 3 by position, so the cursor must carry every column in table order.
     */
    public ProfileObject(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.name = cursor.getString(1);
        this.userId = cursor.getInt(2);
        this.objectType = ObjectType.getType(cursor.getInt(3));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    /**
     * value is the code kept in USER_SICKNESS.objectType; it must stay unchanged for saved rows.
     */
    public enum ObjectType {
        SICKNESS(0),
        ALLERGY(1),
        MEDICINES(2),
        VACCINES(3),
        OTHER(4);

        private final int value;

        private ObjectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown code gives OTHER.
         */
        public static ObjectType getType(int type) {
            for (ObjectType t : ObjectType.values()) {
                if (t.getValue() == type) return t;
            }
            return OTHER;
        }
    }
}
