/*
 * Robolectric test that profile objects stored through DataBaseContentManager come back per user
 * and per ObjectType. Two users are stored and four objects of two types are added.
 * getCategoryObjects must return only the asked user's objects of the asked type, in the order
 * they were added. A type with no objects yields an empty list.
 */
package pl.evtario.orange.pierwszapomoc.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject.ObjectType;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileStorageTest {

    @Test
    public void providerKeepsAUsersObjectsApartByType() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        User user = new User();
        user.setName("Jan");
        // The blood type enum must survive the round trip through storage.
        user.setBloodType(User.BloodType.B_MINUS);
        DataBaseContentManager.updateUser(user, resolver, true);
        // A second, empty user supplies another id, whose allergy must not leak into the first
        // user's list.
        DataBaseContentManager.updateUser(new User(), resolver, true);
        User other = DataBaseContentManager.getLastUser(resolver);
        // getLastUser gave the newest, empty user, while index 0 of getUsers is Jan, the first one
        // stored.
        user = DataBaseContentManager.getUsers(resolver).get(0);
        assertEquals("Jan", user.getName());
        assertEquals(User.BloodType.B_MINUS, user.getBloodType());

        DataBaseContentManager.updateProfileObject(new ProfileObject("Pyłki", user.getId(), ObjectType.ALLERGY), resolver);
        DataBaseContentManager.updateProfileObject(new ProfileObject("Aspiryna", user.getId(), ObjectType.MEDICINES), resolver);
        DataBaseContentManager.updateProfileObject(new ProfileObject("Orzechy", user.getId(), ObjectType.ALLERGY), resolver);
        DataBaseContentManager.updateProfileObject(new ProfileObject("Kurz", other.getId(), ObjectType.ALLERGY), resolver);

        // Pyłki comes before Orzechy as added; the medicine stored between them is filtered out by
        // type.
        assertEquals("[Pyłki, Orzechy]", names(DataBaseContentManager.getCategoryObjects(resolver, ObjectType.ALLERGY, user)));
        List<ProfileObject> medicines = DataBaseContentManager.getCategoryObjects(resolver, ObjectType.MEDICINES, user);
        assertEquals("[Aspiryna]", names(medicines));
        assertEquals(ObjectType.MEDICINES, medicines.get(0).getObjectType());
        assertEquals(user.getId(), medicines.get(0).getUserId());
        // A type with nothing stored gives an empty list, printed as "[]".
        assertEquals("[]", names(DataBaseContentManager.getCategoryObjects(resolver, ObjectType.VACCINES, user)));
    }

    private static String names(List<ProfileObject> objects) {
        List<String> names = new ArrayList<>();
        for (ProfileObject object : objects) {
            names.add(object.getName());
        }
        return names.toString();
    }
}
