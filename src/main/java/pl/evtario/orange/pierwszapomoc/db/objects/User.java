/*
 * Holds one person's profile in memory, with nested enums that turn stored integers and localized
 * display names into typed values. Both constructors start from setDefaultData, so fields the
 * Cursor constructor does not read keep their defaults. The four string lists are never filled
 * from a cursor and stay empty. Each enum pairs an int with a string resource id, decodes through
 * getType or getTypeByName, and falls back to UNKNOWN when nothing matches.
 */
package pl.evtario.orange.pierwszapomoc.db.objects;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;

public class User {
    private String name;
    private String secName;
    /**
     * Starts as -1, both in setDefaultData and in createNoUser.
     */
    private int id;
    private String image;
    private String pesel;
    private EyesColor eyesColor;
    private HairColor hairColor;
    private String weight;
    private String height;
    private long birthDate;
    private Gender gender;
    private String emergencyPersonName;
    private String emergencyPersonTel;
    private BloodType bloodType;
    private List<String> alergy;
    private List<String> vaccines;
    private List<String> medicines;
    private List<String> others;
    private String firstContactDoctorName;
    private String firstContactDoctorSecName;
    private String firstContactDoctorTel;
    private String employerName;
    private String employerNIP;
    private String NFZNumber;
    private boolean isDefaultUser;

    public User() {
        setDefaultData();
    }

    /**
     * Baseline for every User: empty strings rather than null, id -1, birthDate 0, every enum
     * UNKNOWN, and a separate empty ArrayList for each list. Getters return non-null values until
     * a setter stores something else.
     */
    private void setDefaultData() {
        secName = "";
        name = "";
        id = -1;
        image = "";
        birthDate = 0L;
        pesel = "";
        hairColor = HairColor.UNKNOWN;
        eyesColor = EyesColor.UNKNOWN;
        gender = Gender.UNKNOWN;
        weight = "";
        height = "";
        emergencyPersonName = "";
        emergencyPersonTel = "";
        bloodType = BloodType.UNKNOWN;
        alergy = new ArrayList<>();
        medicines = new ArrayList<>();
        vaccines = new ArrayList<>();
        others = new ArrayList<>();
        firstContactDoctorName = "";
        firstContactDoctorSecName = "";
        firstContactDoctorTel = "";
        employerName = "";
        employerNIP = "";
        NFZNumber = "";
        isDefaultUser = false;
    }

    /**
     * Reads 21 columns by position, 0 to 20, from the cursor's current row. Enum columns hold each
     * enum's declared int, and any other value decodes to UNKNOWN; for example, 13 in column 6
     * gives HairColor.UNKNOWN.
     */
    public User(Cursor cursor) {
        setDefaultData();
        id = cursor.getInt(0);
        name = cursor.getString(1);
        secName = cursor.getString(2);
        image = cursor.getString(3);
        birthDate = cursor.getLong(4);
        pesel = cursor.getString(5);
        hairColor = HairColor.getType(cursor.getInt(6));
        eyesColor = EyesColor.getType(cursor.getInt(7));
        gender = Gender.getType(cursor.getInt(8));
        weight = cursor.getString(9);
        height = cursor.getString(10);
        emergencyPersonName = cursor.getString(11);
        emergencyPersonTel = cursor.getString(12);
        bloodType = BloodType.getType(cursor.getInt(13));

        firstContactDoctorName = cursor.getString(14);
        firstContactDoctorSecName = cursor.getString(15);
        firstContactDoctorTel = cursor.getString(16);
        employerName = cursor.getString(17);
        employerNIP = cursor.getString(18);
        NFZNumber = cursor.getString(19);
        // True only for exactly 1. Values such as 0, 2 or -1 all give false.
        isDefaultUser = cursor.getInt(20) == 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSecName() {
        return secName;
    }

    public void setSecName(String secName) {
        this.secName = secName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public HairColor getHairColor() {
        return hairColor;
    }

    public void setHairColor(HairColor hairColor) {
        this.hairColor = hairColor;
    }

    public EyesColor getEyesColor() {
        return eyesColor;
    }

    public void setEyesColor(EyesColor eyesColor) {
        this.eyesColor = eyesColor;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getEmergencyPersonName() {
        return emergencyPersonName;
    }

    public void setEmergencyPersonName(String emergencyPersonName) {
        this.emergencyPersonName = emergencyPersonName;
    }

    public BloodType getBloodType() {
        return bloodType;
    }

    public void setBloodType(BloodType bloodType) {
        this.bloodType = bloodType;
    }

    /**
     * List getters return the stored list itself, so adding to it changes this user. List setters
     * keep the caller's list.
     */
    public List<String> getAlergy() {
        return alergy;
    }

    public void setAlergy(List<String> alergy) {
        this.alergy = alergy;
    }

    public List<String> getMedicines() {
        return medicines;
    }

    public void setMedicines(List<String> medicines) {
        this.medicines = medicines;
    }

    public List<String> getVaccines() {
        return vaccines;
    }

    public void setVaccines(List<String> vaccines) {
        this.vaccines = vaccines;
    }

    public List<String> getOthers() {
        return others;
    }

    public void setOthers(List<String> others) {
        this.others = others;
    }

    public String getFirstContactDoctorName() {
        return firstContactDoctorName;
    }

    public void setFirstContactDoctorName(String firstContactDoctorName) {
        this.firstContactDoctorName = firstContactDoctorName;
    }

    public String getFirstContactDoctorSecName() {
        return firstContactDoctorSecName;
    }

    public void setFirstContactDoctorSecName(String firstContactDoctorSecName) {
        this.firstContactDoctorSecName = firstContactDoctorSecName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmployerName() {
        return employerName;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }

    public String getPesel() {
        return pesel;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getFirstContactDoctorTel() {
        return firstContactDoctorTel;
    }

    public void setFirstContactDoctorTel(String firstContactDoctorTel) {
        this.firstContactDoctorTel = firstContactDoctorTel;
    }

    public String getEmployerNIP() {
        return employerNIP;
    }

    public void setEmployerNIP(String employerNIP) {
        this.employerNIP = employerNIP;
    }

    public String getNFZNumber() {
        return NFZNumber;
    }

    public void setNFZNumber(String NFZNumber) {
        this.NFZNumber = NFZNumber;
    }

    public String getEmergencyPersonTel() {
        return emergencyPersonTel;
    }

    public void setEmergencyPersonTel(String emergencyPersonTel) {
        this.emergencyPersonTel = emergencyPersonTel;
    }

    public boolean isDefaultUser() {
        return isDefaultUser;
    }

    public void setDefaultUser(boolean defaultUser) {
        isDefaultUser = defaultUser;
    }

    /**
     * Joins name and secName with one space, so an empty secName leaves a trailing space: name "A"
     * with secName "" gives "A ".
     */
    @Override
    public String toString() {
        return name + " " + secName;
    }

    /**
     * Builds a placeholder whose name is the localized R.string.calendar_missing_users text and
     * whose id is -1, the same id an unsaved User has. Every other field keeps its default.
     */
    @JsonIgnore
    public static User createNoUser(Context context) {
        User u = new User();
        u.setName(context.getString(R.string.calendar_missing_users));
        u.setId(-1);
        return u;
    }

    /**
     * Column 8 of a user row holds these values, 0 to 2. getValue is the int that getType maps
     * back, and getNameId is the resource used for display text and by getTypeByName.
     */
    public enum Gender {
        UNKNOWN(0, R.string.def_value),
        MALE(1, R.string.gender_male),
        FEMALE(2, R.string.gender_female);

        private final int value;
        private final int nameId;

        private Gender(int value, int nameId) {
            this.value = value;
            this.nameId = nameId;
        }

        public int getValue() {
            return value;
        }

        public int getNameId() {
            return nameId;
        }

        /**
         * Linear scan of values(); the first constant whose value equals type wins. Because values
         * are unique, 2 gives FEMALE, while 3 or -1 give UNKNOWN.
         */
        public static Gender getType(int type) {
            for (Gender t : Gender.values()) {
                if (t.getValue() == type) return t;
            }
            return Gender.UNKNOWN;
        }

        /**
         * Loads each constant's string through context and compares with equals, so matching is
         * exact and case-sensitive and follows the current locale's text. A null or unmatched name
         * gives UNKNOWN, as does the def_value text itself.
         */
        public static Gender getTypeByName(String name, Context context) {
            for (Gender t : Gender.values()) {
                if (context.getString(t.getNameId()).equals(name)) return t;
            }
            return Gender.UNKNOWN;
        }
    }

    /**
     * Values run 0 to 12 without gaps in declaration order and are read from column 6, so
     * getType(12) returns GRAY and getType(13) returns UNKNOWN.
     */
    public enum HairColor {
        UNKNOWN(0, R.string.def_value),
        WHITE(1, R.string.hair_white),
        BLOND(2, R.string.hair_blond),
        BROWN(3, R.string.hair_brown),
        DARK_BROWN(4, R.string.hair_dark_brown),
        DARK_BLOND(5, R.string.hair_dark_blond),
        BLACK(6, R.string.hair_black),
        LIGHT_BROWN(7, R.string.hair_light_brown),
        LIGHT_BLOND(8, R.string.hair_light_blond),
        DIFFRENT_BROWN(9, R.string.hair_diffrend_brown),
        RED(10, R.string.hair_red),
        RED_BLOND(11, R.string.hair_red_blond),
        GRAY(12, R.string.hair_gray);

        private final int value;
        private final int nameId;

        private HairColor(int value, int nameId) {
            this.value = value;
            this.nameId = nameId;
        }

        public int getValue() {
            return value;
        }

        public int getNameId() {
            return nameId;
        }

        /**
         * Same exact, locale-dependent comparison as Gender.getTypeByName. Each call loads the
         * thirteen strings in turn until one matches.
         */
        public static HairColor getTypeByName(String name, Context context) {
            for (HairColor t : HairColor.values()) {
                if (context.getString(t.getNameId()).equals(name)) return t;
            }
            return HairColor.UNKNOWN;
        }

        public static HairColor getType(int type) {
            for (HairColor t : HairColor.values()) {
                if (t.getValue() == type) return t;
            }
            return HairColor.UNKNOWN;
        }
    }

    /**
     * Values 0 to 7 are read from column 7. Anything outside that range, such as 8, becomes
     * UNKNOWN through getType.
     */
    public enum EyesColor {
        UNKNOWN(0, R.string.def_value),
        BROWN(1, R.string.eye_brown),
        AMBER(2, R.string.eye_amber),
        BLUE(3, R.string.eye_blue),
        BEER(4, R.string.eye_beer),
        DIFFRENT(5, R.string.eye_diffrent_wtf),
        GRAY(6, R.string.eye_gray),
        GREEN(7, R.string.eye_green);

        private final int value;
        private final int nameId;

        private EyesColor(int value, int nameId) {
            this.value = value;
            this.nameId = nameId;
        }

        public int getValue() {
            return value;
        }

        public int getNameId() {
            return nameId;
        }

        /**
         * Returns the constant whose value equals type, for example 3 gives BLUE. With no match it
         * falls back to UNKNOWN rather than throwing.
         */
        public static EyesColor getType(int type) {
            for (EyesColor t : EyesColor.values()) {
                if (t.getValue() == type) return t;
            }
            return EyesColor.UNKNOWN;
        }

        public static EyesColor getTypeByName(String name, Context context) {
            for (EyesColor t : EyesColor.values()) {
                if (context.getString(t.getNameId()).equals(name)) return t;
            }
            return EyesColor.UNKNOWN;
        }
    }

    /**
     * Values 0 to 8 are read from column 13. The stored number is the value field, for example
     * A_PLUS is 5 and B_MINUS is 8, so getType(5) returns A_PLUS.
     */
    public enum BloodType {
        UNKNOWN(0, R.string.def_value),
        ZERO_PLUS(1, R.string.blood_type_zero_plus),
        ZERO_MINUS(2, R.string.blood_type_zero_minus),
        AB_PLUS(3, R.string.blood_type_ab_plus),
        AB_MINUS(4, R.string.blood_type_ab_minus),
        A_PLUS(5, R.string.blood_type_a_plus),
        A_MINUS(6, R.string.blood_type_a_minus),
        B_PLUS(7, R.string.blood_type_b_plus),
        B_MINUS(8, R.string.blood_type_b_minus);

        private final int value;
        private final int nameId;

        private BloodType(int value, int nameId) {
            this.value = value;
            this.nameId = nameId;
        }

        public int getValue() {
            return value;
        }

        public int getNameId() {
            return nameId;
        }

        /**
         * Scans all nine constants. An int with no matching value, including a column that was
         * never set to a valid value, yields UNKNOWN.
         */
        public static BloodType getType(int type) {
            for (BloodType t : BloodType.values()) {
                if (t.getValue() == type) return t;
            }
            return BloodType.UNKNOWN;
        }

        /**
         * Returns the first constant whose localized text equals name exactly. Text from a
         * different locale than the context's, or a null name, yields UNKNOWN.
         */
        public static BloodType getTypeByName(String name, Context context) {
            for (BloodType t : BloodType.values()) {
                if (context.getString(t.getNameId()).equals(name)) return t;
            }
            return BloodType.UNKNOWN;
        }

    }
}
