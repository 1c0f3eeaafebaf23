/*
 * Migrates user records from a legacy private file into the database. importOldUsers drives the
 * flow: loadJSON reads the file as one string, and Jackson maps it into an OldUser holding a list
 * of Users. prepareData turns each Users entry into a User and prepareObjects turns it into
 * ProfileObject rows, and both are written through DataBaseContentManager. Failures are printed
 * and swallowed, so importOldUsers returns normally whether or not anything was imported.
 */
package pl.evtario.orange.pierwszapomoc.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

/**
 * Convert old user data to new design model
 */
public class ConvertData {

    /**
     * Used to open the legacy file, to get the content resolver for each database write, to
     * resolve stored image paths and for the enum name lookups in prepareData.
     */
    private Context context;
    /**
     * The prefix is joined straight onto the absolute path with no separator, so a.png becomes
     * imported_ followed by the files directory path and /a.png.
     */
    public static final String IMPORTED_IMAGE_PREFIX = "imported_";

    public ConvertData(Context context) {
        this.context = context;
    }

    public void importOldUsers() {
        String json;
        try {
            // When the file does not exist, loadJSON returns null, json.getBytes then throws, and
            // the catch below ends the import with nothing written.
            json = loadJSON(BundleStaticKey.USERS);
            Log.d("ConvertData", "load users jsonArray: " + json);
            byte[] jsonBytes = json.getBytes(Charset.forName("UTF-8"));

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // Keys in the legacy JSON that Users does not declare are skipped rather than failing
            // the whole read.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

            // readValue throws when the text is not valid JSON for OldUser, and the catch below
            // then ends the import.
            OldUser oldUser = objectMapper.readValue(jsonBytes, OldUser.class);
            if (oldUser != null && (oldUser == null || !oldUser.getUsers().isEmpty())) {
                List<Users> usersList = oldUser.getUsers();
                // Only the first entry in the list becomes the default user; isFirst turns false
                // after it.
                boolean isFirst = true;
                for (Users users : usersList) {
                    User user = prepareData(users);
                    user.setDefaultUser(isFirst);
                    // The user row is written before its profile objects, which point to it
                    // through users.getId().
                    DataBaseContentManager.updateUser(user, context.getContentResolver(), false);
                    List<ProfileObject> profileObjects = prepareObjects(users);
                    for (ProfileObject profileObject : profileObjects) {
                        // Empty names are skipped. A field holding "" splits into one empty item,
                        // so an empty alergie field yields no ALLERGY row.
                        if (!TextUtils.isEmpty(profileObject.getName())) {
                            DataBaseContentManager.updateProfileObject(profileObject, context.getContentResolver());
                        }
                    }
                    isFirst = false;
                }
            }


        } catch (Exception e) {
            // Users written before a failure stay in the database, and the loop stops at the
            // failing entry.
            e.printStackTrace();
        }
    }

    /**
     * Each ", "-separated entry of the five list fields becomes one ProfileObject, e.g. alergie
     * "pollen, nuts" gives two ALLERGY objects. wzrok entries are stored as OTHER. The separator
     * must match exactly, so "a,b" stays one item. A null field throws, which aborts the whole
     * import in importOldUsers.
     */
    private List<ProfileObject> prepareObjects(Users users) {
        String[] items;
        List<ProfileObject> profileObjects = new ArrayList<>();
        items = users.getAlergie().split(", ");
        for (String item : items) {
            ProfileObject profileObject = new ProfileObject();
            profileObject.setName(item);
            profileObject.setUserId(users.getId());
            profileObject.setObjectType(ProfileObject.ObjectType.ALLERGY);
            profileObjects.add(profileObject);
        }
        items = users.getChoroby().split(", ");
        for (String item : items) {
            ProfileObject profileObject = new ProfileObject();
            profileObject.setName(item);
            profileObject.setUserId(users.getId());
            profileObject.setObjectType(ProfileObject.ObjectType.SICKNESS);
            profileObjects.add(profileObject);
        }
        items = users.getLeki().split(", ");
        for (String item : items) {
            ProfileObject profileObject = new ProfileObject();
            profileObject.setName(item);
            profileObject.setUserId(users.getId());
            profileObject.setObjectType(ProfileObject.ObjectType.MEDICINES);
            profileObjects.add(profileObject);
        }
        items = users.getSzczepienia().split(", ");
        for (String item : items) {
            ProfileObject profileObject = new ProfileObject();
            profileObject.setName(item);
            profileObject.setUserId(users.getId());
            profileObject.setObjectType(ProfileObject.ObjectType.VACCINES);
            profileObjects.add(profileObject);
        }
        items = users.getWzrok().split(", ");
        for (String item : items) {
            ProfileObject profileObject = new ProfileObject();
            profileObject.setName(item);
            profileObject.setUserId(users.getId());
            profileObject.setObjectType(ProfileObject.ObjectType.OTHER);
            profileObjects.add(profileObject);
        }

        return profileObjects;
    }

    /**
     * Keeps the legacy id, so the User and the profile objects from prepareObjects share it. Enum
     * fields are resolved from the stored text through each type's getTypeByName, using the
     * context.
     */
    private User prepareData(Users users) {
        User user = new User();
        user.setId(users.getId());
        user.setName(users.getImie());
        user.setSecName(users.getNazw());
        user.setImage(preparePathToImage(users.getImage_user_name()));
        user.setBirthDate(convertDate(users.getData_urodzenia()));
        user.setPesel(users.getPesel());
        user.setHairColor(User.HairColor.getTypeByName(users.getWlosy(), context));
        user.setBloodType(User.BloodType.getTypeByName(users.getGrupa_krwi(), context));
        user.setEyesColor(User.EyesColor.getTypeByName(users.getOczy(), context));
        user.setGender(User.Gender.getTypeByName(users.getPlec(), context));
        user.setWeight(users.getWaga());
        user.setHeight(users.getWzrost());
        // First name and surname are joined with one space into a single field, so Jan and Nowak
        // give "Jan Nowak".
        user.setEmergencyPersonName(users.getImie_powiadomic()+" "+users.getNazw_powiadomic());
        user.setEmergencyPersonTel(users.getNumer_powiadmoic());
        user.setFirstContactDoctorName(users.getImie_lekarz());
        user.setFirstContactDoctorSecName(users.getNazw_lekarz());
        user.setEmployerName(users.getNazwa_pracodawcy());
        user.setEmployerNIP(users.getNip_pracodawcy());
        user.setFirstContactDoctorTel(users.getNumer_lekarz());
        user.setNFZNumber(users.getNfz());
        return user;
    }

    private String preparePathToImage(String fileName) {
        try {
            // getFileStreamPath rejects names that contain a path separator; that and any other
            // exception give an empty string instead of a path.
            return IMPORTED_IMAGE_PREFIX + context.getFileStreamPath(fileName).getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns epoch milliseconds in the default time zone. It returns 0 for an empty or null
     * string and for text the formatter cannot parse.
     */
    private long convertDate(String stringDate) {
        if (TextUtils.isEmpty(stringDate)) {
            return 0;
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            // The first two dash parts swap places, and each gets a leading zero when below 10, so
            // "3-12-1990" becomes "12-03-1990", which dd-MM-yyyy reads as 12 March 1990. A
            // non-numeric part, or fewer than three parts, throws past this catch into
            // importOldUsers.
            String[] date = stringDate.split("-");
            StringBuilder sb = new StringBuilder();
            sb.append(Integer.parseInt(date[1]) < 10 ? "0" : "");
            sb.append(date[1]).append("-");
            sb.append(Integer.parseInt(date[0]) < 10 ? "0" : "");
            sb.append(date[0]).append("-").append(date[2]);
            return formatter.parse(sb.toString()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads one string in DataOutput's writeUTF format, a two-byte length followed by modified
     * UTF-8, from the private file named by key. A missing file gives null. Other read errors,
     * such as a file shorter than its length prefix, go to the caller.
     */
    public String loadJSON(String key) throws IOException {
        String jsonString = null;
        try (FileInputStream fin = context.openFileInput(key)) {
            // Closing fin at the end of the try also ends reading through dataInput, which holds
            // no other resource.
            DataInputStream dataInput = new DataInputStream(fin);

            jsonString = dataInput.readUTF();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("ConvertData", "LOAD DATA");
        return jsonString;
    }
}
