/*
 * Drives the profile screens under Robolectric through a launched MainActivity held in a field,
 * with small helpers that type into fields, click by id and drain the main looper, and checks both
 * the shown text and the users that DataBaseContentManager reads back. The tests cover adding a
 * profile over three pages and then viewing, editing, dropping changes and deleting it; the order
 * of required-field errors and that backing out leaves no stored row; the camera permission flow
 * and the stored photo path; moving the default profile in the list; and the single-page form on a
 * sw600dp screen. Most tests mark the first launch done before launching, while the first one
 * accepts the terms dialog instead.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

/**
 * Profiles as a user runs them: the list from the menu, the three-page form, the profile screen,
 * edit, delete, the default profile, the required fields, the photo from the camera and the
 * tablet's one-page form.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Set by start or by the test itself; every helper acts on this activity.
     */
    private MainActivity activity;

    /** Starts the app with its first launch marked done. */
    private void start() {
        // With the loading state false the launch is treated as a later one, so no terms dialog
        // has to be passed.
        new Settings(RuntimeEnvironment.getApplication()).setApplicationLoadingState(false);
        activity = AppStart.launch().get();
    }

    /**
     * setText skips key events but still notifies the field's text watchers, which the save toggle
     * in the required-fields test reacts to.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click lets dialogs and page changes posted by the click finish before the
     * next check.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The four fields whose errors the required-fields test shows in turn: first name, second
     * name, and the emergency contact's name and phone.
     */
    private void fillRequired(String name, String secName) {
        type(R.id.et_add_profile_name, name);
        type(R.id.et_add_profile_sec_name, secName);
        type(R.id.et_add_profile_ep_name, "Anna");
        type(R.id.et_add_profile_ep_tel, "600100200");
    }

    private void openProfiles() {
        Screens.tap(activity, string(R.string.menu));
        Screens.tap(activity, string(R.string.profiles_label));
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Read again from the content resolver on each call, so it reflects what was just saved or
     * deleted.
     */
    private List<User> users() {
        return DataBaseContentManager.getUsers(activity.getContentResolver());
    }

    @Test
    public void addViewEditAndDeleteAProfile() {
        // Launched without marking the first launch done, so the terms dialog and info popup are
        // passed here by hand.
        activity = AppStart.launch().get();
        Screens.tap(activity, string(R.string.statut_accept));
        Screens.tap(activity, string(R.string.close));
        openProfiles();
        assertTrue(Screens.texts(activity).contains(string(R.string.press_plus_to_add_profile)));

        click(R.id.abb_add);
        fillRequired("Jan", "Kowalski");
        ((Spinner) activity.findViewById(R.id.s_add_profile_blood_type)).setSelection(User.BloodType.A_PLUS.getValue());
        click(R.id.b_add_profile_go_to_next_screen);
        type(R.id.et_add_profile_pesel, "90010112345");
        // Typed as "080" and shown later as "80 " followed by the kg unit, so the leading zero is
        // dropped.
        type(R.id.et_add_profile_weight, "080");
        click(R.id.et_add_profile_bdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month passed to updateDate is 0-based, so 2 is March and the profile later shows
        // 05-03-1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        click(R.id.b_add_profile_go_to_next_screen);
        // Each list category takes an entry by typing into its edit field and then pressing its
        // add button.
        type(R.id.et_add_profile_allergies_edit, "Pyłki");
        click(R.id.b_add_profile_allergies_add);
        type(R.id.et_add_profile_medicines_edit, "Aspiryna");
        click(R.id.b_add_profile_medicines_add);
        type(R.id.et_add_profile_vaccines_edit, "Tężec");
        click(R.id.b_add_profile_vaccines_add);
        type(R.id.et_add_profile_employer_name, "Orange");
        Screens.tap(activity, string(R.string.lbl_save));

        String list = Screens.texts(activity);
        // The first profile is listed as "PROFIL 1." followed by its full name.
        assertTrue(list, list.contains("PROFIL 1.\nJan Kowalski"));
        assertFalse(list.contains(string(R.string.press_plus_to_add_profile)));
        assertEquals(1, users().size());
        // A sole profile becomes the default one, and the menu header shows its name.
        assertTrue(users().get(0).isDefaultUser());
        assertEquals("Jan Kowalski", ((TextView) activity.findViewById(R.id.tv_menu_user_name)).getText().toString());

        Screens.tap(activity, "PROFIL 1.\nJan Kowalski");
        String profile = Screens.texts(activity);
        for (String shown : new String[]{"Jan\nKowalski", "90010112345", "80 " + string(R.string.measure_kg),
                "05-03-1990", string(R.string.blood_type_a_plus), "Anna", "Pyłki", "Aspiryna", "Tężec"}) {
            assertTrue(shown + " in\n" + profile, profile.contains(shown));
        }
        Screens.tap(activity, "600100200");
        // Tapping the emergency phone starts an activity whose data is a tel: URI of that number.
        assertEquals(Uri.parse("tel:600100200"), shadowOf(activity).getNextStartedActivity().getData());

        Screens.tap(activity, string(R.string.lbl_edit));
        assertEquals("Jan", ((EditText) activity.findViewById(R.id.et_add_profile_name)).getText().toString());
        type(R.id.et_add_profile_name, "Janusz");
        // A change on the first extended page that is dropped keeps the loaded values.
        click(R.id.b_add_profile_go_to_next_screen);
        type(R.id.et_add_profile_weight, "95");
        activity.onBackPressed();
        Screens.tap(activity, string(R.string.OK));
        click(R.id.b_add_profile_go_to_next_screen);
        // Re-entering the page shows the stored weight 80, not the dropped 95.
        assertEquals("90010112345 80", ((EditText) activity.findViewById(R.id.et_add_profile_pesel)).getText() + " "
                + ((EditText) activity.findViewById(R.id.et_add_profile_weight)).getText());
        click(R.id.b_add_profile_go_to_next_screen);
        type(R.id.et_add_profile_other_edit, "Okulary");
        click(R.id.b_add_profile_other_add);
        ((ListView) activity.findViewById(R.id.lv_add_profile_vaccines_list)).getChildAt(0).findViewById(R.id.ib_profiles_delete).performClick();
        Screens.tap(activity, string(R.string.lbl_save));
        profile = Screens.texts(activity);
        assertTrue(profile, profile.contains("Janusz\nKowalski") && profile.contains("Okulary") && profile.contains("Pyłki"));
        assertFalse(profile.contains("Tężec"));
        assertEquals(1, users().size());
        // Three stored objects remain: Pyłki, Aspiryna and Okulary, with Tężec gone.
        assertEquals(3, DataBaseContentManager.getAllObjects(activity.getContentResolver()).size());

        // Dropping a change on the last page keeps the stored employer.
        Screens.tap(activity, string(R.string.lbl_edit));
        // Two next-page clicks reach the last page, where the employer fields are.
        click(R.id.b_add_profile_go_to_next_screen);
        click(R.id.b_add_profile_go_to_next_screen);
        type(R.id.et_add_profile_fcd_name, "Nowak");
        activity.onBackPressed();
        Screens.tap(activity, string(R.string.OK));
        Screens.tap(activity, string(R.string.lbl_save));
        assertEquals("Orange", users().get(0).getEmployerName());

        Screens.tap(activity, string(R.string.delete));
        // Deleting asks for confirmation, and the row goes only after misc_yes.
        Screens.tap(activity, string(R.string.misc_yes));
        assertTrue(users().isEmpty());
        assertTrue(Screens.texts(activity).contains(string(R.string.press_plus_to_add_profile)));
    }

    @Test
    public void requiredFieldsShowTheirErrorsAndADiscardedFormLeavesNoProfile() {
        start();
        openProfiles();
        Screens.tap(activity, string(R.string.add));
        ToggleButton save = activity.findViewById(R.id.b_add_profile_finish_adding);
        // Each pair holds the field to fill before the click (0 for none) and the error then
        // expected; with nothing filled the first error is error_name, and each filled field moves
        // the error to the next one in order.
        int[][] steps = {{0, R.string.error_name}, {R.id.et_add_profile_name, R.string.error_sec_name},
                {R.id.et_add_profile_sec_name, R.string.error_ep_name}, {R.id.et_add_profile_ep_name, R.string.error_ep_tel}};
        for (int[] step : steps) {
            if (step[0] != 0) {
                type(step[0], "x");
            }
            // The save toggle stays unchecked while any of the four fields is empty.
            assertFalse(save.isChecked());
            // The first step presses the finish button and the later ones the next-page button;
            // both report the first missing field.
            click(step[0] == 0 ? R.id.b_add_profile_finish_adding : R.id.b_add_profile_go_to_next_screen);
            assertTrue(Screens.texts(activity).contains(string(step[1])));
            Screens.tap(activity, string(R.string.close));
        }
        type(R.id.et_add_profile_ep_tel, "600100200");
        assertTrue(save.isChecked());
        click(R.id.b_add_profile_go_to_next_screen);
        // A weight of 0 passes the page but is rejected at save with error_weight_zero.
        type(R.id.et_add_profile_weight, "0");
        Screens.tap(activity, string(R.string.lbl_save));
        assertTrue(Screens.texts(activity).contains(string(R.string.error_weight_zero)));
        Screens.tap(activity, string(R.string.close));
        type(R.id.et_add_profile_weight, "70");
        // A height of 1.8 is rejected at save with error_height_zero as well.
        type(R.id.et_add_profile_height, "1.8");
        Screens.tap(activity, string(R.string.lbl_save));
        assertTrue(Screens.texts(activity).contains(string(R.string.error_height_zero)));
        Screens.tap(activity, string(R.string.close));
        click(R.id.et_add_profile_bdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A birth date in the next year is rejected, and the date field is left empty.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.texts(activity).contains(string(R.string.add_profile_bdate_error)));
        Screens.tap(activity, string(R.string.close));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_add_profile_bdate)).getText().toString());
        // Only the form's own unnamed row is stored; backing out of both changed pages drops it.
        assertEquals(1, users().size());
        assertEquals("", users().get(0).getName());
        // One back per changed page, each confirmed with OK; after the second the form's row is
        // deleted.
        for (int page = 0; page < 2; page++) {
            activity.onBackPressed();
            Screens.tap(activity, string(R.string.OK));
        }
        assertTrue(users().isEmpty());
        assertTrue(Screens.texts(activity).contains(string(R.string.press_plus_to_add_profile)));

        // Leaving the form through the menu drops its row too.
        Screens.tap(activity, string(R.string.add));
        // Opening the form stores its row at once, before anything is saved.
        assertEquals(1, users().size());
        openProfiles();
        assertTrue(users().isEmpty());
    }

    /** Answers the system's permission request the way its dialog does, after checking what it asks. */
    private void answerPermissions(ShadowActivity shadow, String[] wanted, int result) {
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(wanted, names);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCameraPhotoAsksForPermissionThenTakesThePhotoThatIsStored() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        openProfiles();
        Screens.tap(activity, string(R.string.add));
        fillRequired("Jan", "Kowalski");
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        click(R.id.iv_add_profile_user_image);
        Screens.tap(activity, string(R.string.lbl_take_photo));
        // A denial shows the permission info dialog, with its text in capitals.
        answerPermissions(shadow, wanted, PackageManager.PERMISSION_DENIED);
        String info = string(R.string.camera_and_external_storage_permission_info).toUpperCase();
        assertTrue(Screens.texts(activity).contains(info));
        Screens.tap(activity, string(R.string.close));
        // After the denial no camera activity was started.
        assertNull(shadow.getNextStartedActivity());

        click(R.id.iv_add_profile_user_image);
        Screens.tap(activity, string(R.string.lbl_take_photo));
        answerPermissions(shadow, wanted, PackageManager.PERMISSION_GRANTED);
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo's output goes to a content URI under the app's file-provider authority.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("pl.evtario.orange.pierwszapomoc.provider", output.getAuthority());

        // The camera writes its photo where the URI points; the form then keeps its path.
        File photo = new File(Environment.getExternalStorageDirectory(), "optk/" + output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data since the photo was written to the URI.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Screens.tap(activity, string(R.string.lbl_save));
        // The stored image is the photo's absolute file path, not the content URI.
        assertEquals(photo.getAbsolutePath(), users().get(0).getImage());

        Screens.tap(activity, "PROFIL 1.\nJan Kowalski");
        Screens.tap(activity, string(R.string.lbl_edit));
        click(R.id.iv_add_profile_user_image);
        Screens.tap(activity, string(R.string.lbl_get_photo));
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Choosing the gallery starts ACTION_PICK on the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void theDefaultProfileMovesWhenChosenOrDeletedInTheList() {
        start();
        ContentResolver resolver = activity.getContentResolver();
        for (String name : new String[]{"Ala", "Ola"}) {
            User user = new User();
            user.setName(name);
            user.setSecName("Nowak");
            // Ala is stored as the default profile and Ola not.
            user.setDefaultUser(name.equals("Ala"));
            DataBaseContentManager.updateUser(user, resolver, true);
        }
        openProfiles();
        ListView list = activity.findViewById(R.id.sc_facilities_items);
        ToggleButton ala = list.getChildAt(0).findViewById(R.id.tb_profiles_default);
        assertTrue(ala.isChecked());
        // The default profile's toggle is checked and disabled, so it cannot be switched off
        // directly.
        assertFalse(ala.isEnabled());

        // Checking Ola's toggle moves the default to Ola, clears Ala's, enables Ala's toggle again
        // and updates the menu header.
        list.getChildAt(1).findViewById(R.id.tb_profiles_default).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ola", DataBaseContentManager.getDefaultUser(resolver).getName());
        assertFalse(users().get(0).isDefaultUser());
        assertEquals("Ola Nowak", ((TextView) activity.findViewById(R.id.tv_menu_user_name)).getText().toString());
        assertTrue(((ToggleButton) list.getChildAt(1).findViewById(R.id.tb_profiles_default)).isChecked());
        assertTrue(ala.isEnabled() && !ala.isChecked());

        // Deleting Ola, the default, hands the default back to Ala, the one left.
        list.getChildAt(1).findViewById(R.id.ib_profiles_delete).performClick();
        Screens.tap(activity, string(R.string.misc_yes));
        assertEquals("Ala", DataBaseContentManager.getDefaultUser(resolver).getName());
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.ib_profiles_delete).performClick();
        Screens.tap(activity, string(R.string.misc_yes));
        assertTrue(users().isEmpty());
        assertTrue(Screens.texts(activity).contains(string(R.string.press_plus_to_add_profile)));
        // With no profiles left the menu header shows menu_login instead of a name.
        assertEquals(string(R.string.menu_login), ((TextView) activity.findViewById(R.id.tv_menu_user_name)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theTabletFormHoldsEveryFieldOnOnePage() {
        start();
        openProfiles();
        Screens.tap(activity, string(R.string.add));
        // On a sw600dp screen the next-page button is not shown, as every field is on one page.
        assertFalse(activity.findViewById(R.id.b_add_profile_go_to_next_screen).isShown());
        fillRequired("Jan", "Kowalski");
        type(R.id.et_add_profile_height, "180");
        type(R.id.et_add_profile_allergies_edit, "Pyłki");
        click(R.id.b_add_profile_allergies_add);
        Screens.tap(activity, string(R.string.lbl_save));
        assertTrue(Screens.texts(activity).contains("PROFIL 1.\nJan Kowalski"));
        User user = users().get(0);
        // The height is stored as the typed text "180".
        assertEquals("180", user.getHeight());
        assertEquals("Pyłki", DataBaseContentManager.getCategoryObjects(activity.getContentResolver(),
                ProfileObject.ObjectType.ALLERGY, user).get(0).getName());
    }
}
