/*
 * Builds and saves a first-aid profile, either a new one or an existing `User` loaded by id, from
 * personal data, an emergency contact, spinner choices, a photo and five lists of medical items. A
 * new profile is inserted as a blank database row in `onCreate`, so list items added later can
 * carry its id. Deleting that row is left to the back-navigation and `deleteProfile` paths. On
 * phones the fields are split over three pages that `status` swaps into one container in a fixed
 * order, while tablets inflate every field in one layout. The finish button copies the widgets
 * into `newUser`, saves list items and the user, deletes removed items when editing, and starts
 * the widget update service. `onBackPressed` compares text snapshots taken at the end of
 * `onCreateView` with fresh ones to decide whether to ask before discarding input.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.UpdateWidgetService;
import pl.evtario.orange.pierwszapomoc.adapters.ProfileAdapter;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.tools.ConvertData;
import pl.evtario.orange.pierwszapomoc.tools.RandomString;
import pl.evtario.orange.pierwszapomoc.widget.ChooseDialog;
import pl.evtario.orange.pierwszapomoc.widget.CustomDialog;

/**
 * Acts as the click listener for images, the date field and add buttons, as the date picker
 * callback, and as the editor-action listener for the five list inputs.
 */
public class AddProfileFragment extends PPFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TextView.OnEditorActionListener
{

    /**
     * Request code for the camera capture intent, matched in `onActivityResult` to call
     * `storeImageFromCamera`.
     */
    public static final int CAMERA_PIC_REQUEST = 200;

    /**
     * Request code for the gallery pick intent, matched in `onActivityResult` to call
     * `storeImageFromGalery`.
     */
    public static final int GALLERY_PIC_REQUEST = 201;

    /**
     * Request code for the camera and storage permission request, matched in
     * `onRequestPermissionsResult`.
     */
    public static final int PERMISSION_REQUEST_CAMERA_AND_STORAGE = 100;

    private ImageView picture;

    private EditText name;

    private EditText secName;

    private EditText pesel;

    private EditText weight;

    private EditText height;

    private EditText emergencyPersonName;

    private EditText emergencyPersonTel;

    private EditText fcdName;

    private EditText fcdSecName;

    private EditText fcdTel;

    private EditText employer;

    private EditText nip;

    private EditText nfz;

    /**
     * Spinner whose item positions follow `User.HairColor.values()` order, as set up in
     * `setupAdapters`, and are turned back into values with `getType`.
     */
    private Spinner hair;

    private Spinner eyes;

    private Spinner gender;

    private Spinner bloodType;

    /**
     * Phone-only container that holds the one page matching `status`. It is never assigned on
     * tablets.
     */
    private LinearLayout contener;

    /**
     * Page views inflated without a parent so they can be added to and removed from `contener`.
     * They are only created on phones.
     */
    private View simpleData;

    private View extendedDataFirstPart;

    private View extendedDataSecondPart;

    /**
     * Its checked state mirrors whether all required fields are filled. It is hidden while the
     * last phone page is shown.
     */
    private ToggleButton nextScreenButton;

    private ToggleButton finishAddingProfile;

    /**
     * Shows the birth date as day-month-year and opens the date picker when clicked.
     */
    private EditText date;

    /**
     * Current phone page. It starts on the simple page and changes only in `onClick` and
     * `onBackPressed`.
     */
    private ScreenStatus status = ScreenStatus.simpleDataScreen;

    /**
     * JPEG file the camera writes into. It is created just before a capture starts and read back
     * by `storeImageFromCamera`.
     */
    private File cameraImageFile;

    private View mainContener;

    private EditText medicinesEdit;

    private ProfileAdapter medicinesAdapter;

    private EditText vaccinesEdit;

    private ProfileAdapter vaccinesAdapter;

    private EditText sicknessEdit;

    private ProfileAdapter sicknessAdapter;

    private EditText allergyEdit;

    private ProfileAdapter allergyAdapter;

    /**
     * `year`, `month` and `day` seed the date picker. `month` is zero-based, as `Calendar.MONTH`
     * is.
     */
    private int year;

    private int month;

    private int day;

    /**
     * Created on the first click of the date field and shown again on later clicks, so it keeps
     * the date it was built with.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * True only when the arguments carry a "userId", meaning an existing profile is being edited.
     */
    private boolean isDataEditing = false;

    /**
     * The profile being built. For a new profile it is already a stored row with an id.
     */
    private User newUser;

    private EditText otherEdit;

    private ProfileAdapter otherAdapter;

    private boolean isThisDeviceTablet = false;

    /**
     * `simpleDataScreenState` and the next two fields hold the `createFieldEditState` snapshots
     * taken after initial data was loaded. `onBackPressed` compares them with fresh snapshots to
     * detect edits.
     */
    private String simpleDataScreenState;

    private String extendedDataFirstScreenState;

    private String extendedDataSecondScreenState;

    /**
     * Three states: null means no discard dialog is pending, true means a dialog is shown and
     * unanswered, false means the discard was confirmed.
     */
    private Boolean pendingQuestionAwnswer;

    /**
     * Maps the view id of each of the four required fields to whether its trimmed text is
     * non-empty.
     */
    private Map<Integer, Boolean> requiedFields = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Creates a fragment with no arguments, so `onCreate` makes a new blank profile.
     */
    public static AddProfileFragment getInstance()
    {
        return new AddProfileFragment();
    }

    /**
     * Stores only the user's id. `onCreate` reloads the full user from the database.
     */
    public static AddProfileFragment getInstance(User user)
    {
        AddProfileFragment fragment = new AddProfileFragment();
        Bundle args = new Bundle();
        args.putInt("userId", user.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the edit label when an existing profile is open, and the plain profile label
     * otherwise.
     */
    @Override
    void setTitle()
    {
        setTitle(isDataEditing ? R.string.profiles_label_edit : R.string.profiles_label);
    }

    /**
     * Phone pages, in the order the next button walks through them.
     */
    public enum ScreenStatus
    {
        simpleDataScreen, extendedDataFirstScreen, extendedDataSecondScreen
    }

    /**
     * Resolves `newUser` before any view exists, because `onCreateView` and its helpers read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (null != extras && extras.containsKey("userId")) {
            isDataEditing = true;
            newUser = DataBaseContentManager.getUser(ppBaseActivity.getContentResolver(), extras.getInt("userId"));
        } else {
            // A new profile becomes the default only when no users exist yet. It is inserted at
            // once and read back as the last user so that `newUser` carries its assigned id.
            newUser = new User();
            newUser.setDefaultUser(DataBaseContentManager.getUsers(ppBaseActivity.getContentResolver()).isEmpty());
            DataBaseContentManager.updateUser(newUser, ppBaseActivity.getContentResolver(), true);
            newUser = DataBaseContentManager.getLastUser(ppBaseActivity.getContentResolver());
        }
        // Read here because `onCreateView` decides between one layout and three pages from it.
        isThisDeviceTablet = ppBaseActivity.isThisDeviceTablet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The picker defaults to today unless `setupData` later replaces these with a stored birth
        // date.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        mainContener = inflater.inflate(R.layout.add_profile_layout, container, false);
        finishAddingProfile = mainContener.findViewById(R.id.b_add_profile_finish_adding);
        nextScreenButton = mainContener.findViewById(R.id.b_add_profile_go_to_next_screen);
        finishAddingProfile.setOnClickListener(this);
        nextScreenButton.setOnClickListener(this);
        // On phones the three pages are inflated separately and only one is attached at a time by
        // `setupView`.
        if (!isThisDeviceTablet) {
            contener = mainContener.findViewById(R.id.ll_add_profile_contener);
            simpleData = inflater.inflate(R.layout.simple_data_layout, null, false);
            extendedDataFirstPart = inflater.inflate(R.layout.first_extended_data_layout, null, false);
            extendedDataSecondPart = inflater.inflate(R.layout.second_extended_data_layout, null, false);
        }
        // The order matters. Field lookups must exist before the required-field map and adapters
        // use them, and adapters must exist before `setupData` fills them and selects spinner
        // items.
        setupConnections();
        resetRequiredFields(isDataEditing);
        setupAdapters();
        if (!isThisDeviceTablet) {
            setupView();
        }
        if (isDataEditing) {
            setupData(container);
        }

        // Snapshots are taken after `setupData`, so loaded values do not count as user edits in
        // `onBackPressed`.
        simpleDataScreenState = createFieldEditState(ScreenStatus.simpleDataScreen);
        extendedDataFirstScreenState = createFieldEditState(ScreenStatus.extendedDataFirstScreen);
        extendedDataSecondScreenState = createFieldEditState(ScreenStatus.extendedDataSecondScreen);
        return mainContener;
    }

    /**
     * Seeds all four required entries with one value, true when editing. The text watchers added
     * earlier then correct each entry as `setupData` fills the fields.
     */
    private void resetRequiredFields(boolean initiallyFilled)
    {
        requiedFields.clear();
        requiedFields.put(name.getId(), initiallyFilled);
        requiedFields.put(secName.getId(), initiallyFilled);
        requiedFields.put(emergencyPersonName.getId(), initiallyFilled);
        requiedFields.put(emergencyPersonTel.getId(), initiallyFilled);

        finishAddingProfile.setChecked(initiallyFilled);
        nextScreenButton.setChecked(initiallyFilled);

        // Tapping a toggle would flip it. This listener sets it straight back to `checkFields()`,
        // so its checked state always follows the fields and not the tap.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                buttonView.setChecked(checkFields());
            }
        };
        nextScreenButton.setOnCheckedChangeListener(checkedChangeListener);
        finishAddingProfile.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Attaches a watcher that updates this field's entry in `requiedFields` after every text
     * change and re-syncs both toggle buttons.
     */
    private void setupRequiedFieldListener(final EditText field)
    {
        field.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String editString = s.toString().trim();
                // The key is the view id, so each field must have a distinct id. Text of only
                // spaces counts as empty after the trim.
                requiedFields.put(field.getId(), !(null == editString || editString.isEmpty()));
                Boolean check = checkFields();
                finishAddingProfile.setChecked(check);
                nextScreenButton.setChecked(check);
            }
        });
    }

    /**
     * Returns true only if every entry is true. It stops at the first false, and returns true for
     * an empty map.
     */
    private Boolean checkFields()
    {
        boolean check = true;
        for (Iterator<Boolean> iterator = requiedFields.values().iterator(); iterator.hasNext(); ) {
            if (!iterator.next()) {
                check = false;
                break;
            }
        }
        return check;
    }

    /**
     * Joins one page's current values into a string used only for equality checks. For example,
     * name "Ann", surname "Lee", image "/p.jpg", blood type position 2, contact "Bo", tel "123"
     * gives "Ann.Lee./p.jpg.2.Bo.123".
     */
    private String createFieldEditState(ScreenStatus status)
    {
        String string = null;
        StringBuilder stringBuilder;
        String tmp;
        switch (status) {
            case simpleDataScreen:

                stringBuilder = new StringBuilder(name.getText().toString().trim());
                stringBuilder.append(".");
                stringBuilder.append(secName.getText().toString().trim());
                stringBuilder.append(".");
                // Picture changes are detected through the user's image path, which a new photo
                // replaces.
                stringBuilder.append(String.valueOf(newUser.getImage()));
                stringBuilder.append(".");
                stringBuilder.append(String.valueOf(bloodType.getSelectedItemPosition()));
                stringBuilder.append(".");
                stringBuilder.append(emergencyPersonName.getText().toString().trim());
                stringBuilder.append(".");
                stringBuilder.append(emergencyPersonTel.getText().toString().trim());
                string = stringBuilder.toString();
                break;
            case extendedDataFirstScreen:
                stringBuilder = new StringBuilder(date.getText().toString().trim());
                stringBuilder.append(".");
                stringBuilder.append(pesel.getText().toString().trim());
                stringBuilder.append(".");
                stringBuilder.append(String.valueOf(hair.getSelectedItemPosition()));
                stringBuilder.append(".");
                stringBuilder.append(String.valueOf(gender.getSelectedItemPosition()));
                stringBuilder.append(".");
                stringBuilder.append(String.valueOf(eyes.getSelectedItemPosition()));
                stringBuilder.append(".");
                stringBuilder.append(weight.getText().toString().trim());
                stringBuilder.append(".");
                stringBuilder.append(height.getText().toString().trim());
                string = stringBuilder.toString();
                break;
            case extendedDataSecondScreen:
                tmp = "";
                // A dot is added only after items that are neither first nor last, so items a, b,
                // c give "ab.c" and a, b give "ab". Each list is closed with ";".
                for (int i = 0; i < sicknessAdapter.getCount(); i++) {
                    tmp += sicknessAdapter.getItem(i).getName().trim();
                    if (i > 0 && i < sicknessAdapter.getCount() - 1) {
                        tmp += ".";
                    }
                }
                tmp += ";";
                for (int i = 0; i < allergyAdapter.getCount(); i++) {
                    tmp += allergyAdapter.getItem(i).getName().trim();
                    if (i > 0 && i < allergyAdapter.getCount() - 1) {
                        tmp += ".";
                    }
                }
                tmp += ";";
                for (int i = 0; i < medicinesAdapter.getCount(); i++) {
                    tmp += medicinesAdapter.getItem(i).getName().trim();
                    if (i > 0 && i < medicinesAdapter.getCount() - 1) {
                        tmp += ".";
                    }
                }
                tmp += ";";
                for (int i = 0; i < vaccinesAdapter.getCount(); i++) {
                    tmp += vaccinesAdapter.getItem(i).getName().trim();
                    if (i > 0 && i < vaccinesAdapter.getCount() - 1) {
                        tmp += ".";
                    }
                }
                tmp += ";";
                for (int i = 0; i < otherAdapter.getCount(); i++) {
                    tmp += otherAdapter.getItem(i).getName().trim();
                    if (i > 0 && i < otherAdapter.getCount() - 1) {
                        tmp += ".";
                    }
                }
                tmp += ";";
                // Only the employer, NIP and NFZ values are separated by dots. The three doctor
                // values follow straight after the NFZ text.
                tmp += employer.getText().toString().trim() + "." + nip.getText().toString().trim()
                        + "." + nfz.getText().toString().trim()
                        + fcdName.getText().toString().trim() + fcdSecName.getText().toString().trim()
                        + fcdTel.getText().toString().trim();
                string = tmp;
                break;
        }
        Log.d("fields_state", string);
        return string;
    }

    /**
     * Phone-only. It swaps the container's content to the page for `status` and hides the
     * keyboard.
     */
    private void setupView()
    {
        contener.removeAllViews();
        ppBaseActivity.closeKeyboard();
        switch (status) {
            case simpleDataScreen:
                contener.addView(simpleData);
                break;
            case extendedDataFirstScreen:
                contener.addView(extendedDataFirstPart);
                break;
            case extendedDataSecondScreen:
                contener.addView(extendedDataSecondPart);
                break;
        }
    }

    /**
     * Each lookup searches the whole layout on tablets or the page that owns the field on phones.
     * The phone pages must therefore be inflated first.
     */
    private void setupConnections()
    {
        name = (isThisDeviceTablet ? mainContener : simpleData).findViewById(R.id.et_add_profile_name);
        secName = (isThisDeviceTablet ? mainContener : simpleData).findViewById(R.id.et_add_profile_sec_name);
        picture = (isThisDeviceTablet ? mainContener : simpleData).findViewById(R.id.iv_add_profile_user_image);

        hair = (isThisDeviceTablet ? mainContener : extendedDataFirstPart).findViewById(R.id.s_add_profile_hair);
        eyes = (isThisDeviceTablet ? mainContener : extendedDataFirstPart).findViewById(R.id.s_add_profile_eyes);
        gender = (isThisDeviceTablet ? mainContener : extendedDataFirstPart).findViewById(R.id.s_add_profile_gender);
        bloodType = (isThisDeviceTablet ? mainContener : simpleData).findViewById(R.id.s_add_profile_blood_type);
        pesel = (isThisDeviceTablet ? mainContener : extendedDataFirstPart).findViewById(R.id.et_add_profile_pesel);
        weight = (isThisDeviceTablet ? mainContener : extendedDataFirstPart).findViewById(R.id.et_add_profile_weight);
        height = (isThisDeviceTablet ? mainContener : extendedDataFirstPart).findViewById(R.id.et_add_profile_height);
        date = (isThisDeviceTablet ? mainContener : extendedDataFirstPart).findViewById(R.id.et_add_profile_bdate);

        emergencyPersonName = (isThisDeviceTablet ? mainContener : simpleData).findViewById(R.id.et_add_profile_ep_name);
        emergencyPersonTel = (isThisDeviceTablet ? mainContener : simpleData).findViewById(R.id.et_add_profile_ep_tel);

        employer = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_employer_name);
        nip = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_employer_nip);
        nfz = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_nfz_number);
        fcdName = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_fcd_name);
        fcdSecName = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_fcd_sec_name);
        fcdTel = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_fcd_tel);

        sicknessEdit = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_sieckness_edit);
        allergyEdit = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_allergies_edit);
        vaccinesEdit = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_vaccines_edit);
        medicinesEdit = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_medicines_edit);
        otherEdit = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.et_add_profile_other_edit);

        // Only the date field and picture use the click listener directly. The five add buttons
        // are wired next.
        date.setOnClickListener(this);
        picture.setOnClickListener(this);
        (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.b_add_profile_sieckness_add).setOnClickListener(this);
        (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.b_add_profile_vaccines_add).setOnClickListener(this);
        (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.b_add_profile_other_add).setOnClickListener(this);
        (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.b_add_profile_medicines_add).setOnClickListener(this);
        (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.b_add_profile_allergies_add).setOnClickListener(this);

        // Pressing the keyboard action in a list input adds its text the same way as the matching
        // add button.
        medicinesEdit.setOnEditorActionListener(this);
        vaccinesEdit.setOnEditorActionListener(this);
        sicknessEdit.setOnEditorActionListener(this);
        otherEdit.setOnEditorActionListener(this);
        allergyEdit.setOnEditorActionListener(this);

        // Only these four fields feed `requiedFields`, matching the four checked first in
        // `checkData`.
        setupRequiedFieldListener(name);
        setupRequiedFieldListener(secName);
        setupRequiedFieldListener(emergencyPersonName);
        setupRequiedFieldListener(emergencyPersonTel);

        // Touching one spinner clears focus from the others and closes the keyboard. Returning
        // false lets the spinner still handle the touch and open.
        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                List<Spinner> list = Arrays.asList(hair, eyes, gender, bloodType);
                for (Spinner spinner : list) {
                    if (spinner.getId() != v.getId()) {
                        spinner.clearFocus();
                    }
                }
                getPpBaseActivity().closeKeyboard();
                return false;
            }
        };
        hair.setOnTouchListener(touchListener);
        eyes.setOnTouchListener(touchListener);
        gender.setOnTouchListener(touchListener);
        bloodType.setOnTouchListener(touchListener);
    }

    /**
     * Copies the stored user into the widgets and loads each list category from the database. The
     * image is sized to 40% of the container's measured width.
     */
    private void setupData(ViewGroup container)
    {
        PPBaseActivity.loadImage(getResources(), newUser.getImage(), picture,
                (int) (container.getMeasuredWidth() * 0.4F), false);

        name.setText(newUser.getName());
        secName.setText(newUser.getSecName());

        emergencyPersonName.setText(newUser.getEmergencyPersonName());
        emergencyPersonTel.setText(String.valueOf(newUser.getEmergencyPersonTel()));

        // Selection indexes come from each enum's `getValue()`, which must line up with the
        // `values()` order used to fill the spinners.
        bloodType.setSelection(newUser.getBloodType().getValue());

        pesel.setText(String.valueOf(newUser.getPesel()));
        hair.setSelection(newUser.getHairColor().getValue());
        eyes.setSelection(newUser.getEyesColor().getValue());
        gender.setSelection(newUser.getGender().getValue());
        weight.setText(String.valueOf(newUser.getWeight()));
        height.setText(String.valueOf(newUser.getHeight()));

        // A birth date of 0 means none is stored. Otherwise the text and the picker's seed date
        // are both set from it.
        if (0 != newUser.getBirthDate()) {
            Date dateEntity = new Date(newUser.getBirthDate());
            SimpleDateFormat dateForamt = new SimpleDateFormat("dd-MM-yyyy");
            String dateString = dateForamt.format(dateEntity);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateEntity);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            year = cal.get(Calendar.YEAR);
            this.date.setText(dateString);
        }

        fcdName.setText(newUser.getFirstContactDoctorName());
        fcdSecName.setText(newUser.getFirstContactDoctorSecName());
        fcdTel.setText(String.valueOf(newUser.getFirstContactDoctorTel()));
        employer.setText(newUser.getEmployerName());
        nip.setText(String.valueOf(newUser.getEmployerNIP()));
        nfz.setText(String.valueOf(newUser.getNFZNumber()));


        // Each list adapter is filled with this user's stored items of one category.
        sicknessAdapter.updateAdapter(DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
                ProfileObject.ObjectType.SICKNESS, newUser));
        allergyAdapter.updateAdapter(DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
                ProfileObject.ObjectType.ALLERGY, newUser));
        medicinesAdapter.updateAdapter(DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
                ProfileObject.ObjectType.MEDICINES, newUser));
        otherAdapter.updateAdapter(DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
                ProfileObject.ObjectType.OTHER, newUser));
        vaccinesAdapter.updateAdapter(DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
                ProfileObject.ObjectType.VACCINES, newUser));
    }

    /**
     * Fills each spinner with localized names in enum declaration order. List adapters start with
     * null items, which `updateList` allows for.
     */
    private void setupAdapters()
    {
        List<String> array = new ArrayList<>();
        for (User.HairColor type : User.HairColor.values()) {
            array.add(getString(type.getNameId()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ppBaseActivity, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hair.setAdapter(adapter);
        array = new ArrayList<>();
        for (User.EyesColor type : User.EyesColor.values()) {
            array.add(getString(type.getNameId()));
        }
        adapter = new ArrayAdapter<>(ppBaseActivity, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eyes.setAdapter(adapter);
        array = new ArrayList<>();
        for (User.Gender type : User.Gender.values()) {
            array.add(getString(type.getNameId()));
        }
        adapter = new ArrayAdapter<>(ppBaseActivity, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(adapter);
        array = new ArrayList<>();
        for (User.BloodType type : User.BloodType.values()) {
            array.add(getString(type.getNameId()));
        }
        adapter = new ArrayAdapter<>(ppBaseActivity, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodType.setAdapter(adapter);

        ListView list = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.lv_add_profile_sieckness_list);
        sicknessAdapter = new ProfileAdapter(ppBaseActivity, null, list, true);
        list.setAdapter(sicknessAdapter);

        list = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.lv_add_profile_vaccines_list);
        vaccinesAdapter = new ProfileAdapter(ppBaseActivity, null, list, true);
        list.setAdapter(vaccinesAdapter);

        list = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.lv_add_profile_medicines_list);
        medicinesAdapter = new ProfileAdapter(ppBaseActivity, null, list, true);
        list.setAdapter(medicinesAdapter);

        list = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.lv_add_profile_allergies_list);
        allergyAdapter = new ProfileAdapter(ppBaseActivity, null, list, true);
        list.setAdapter(allergyAdapter);

        list = (isThisDeviceTablet ? mainContener : extendedDataSecondPart).findViewById(R.id.lv_add_profile_other_list);
        otherAdapter = new ProfileAdapter(ppBaseActivity, null, list, true);
        list.setAdapter(otherAdapter);
    }

    /**
     * The keyboard is closed first for every click, whichever view was tapped.
     */
    @Override
    public void onClick(View v)
    {
        ppBaseActivity.closeKeyboard();
        switch (v.getId()) {
            case R.id.iv_add_profile_user_image:
                showImageSourceDialog();
                break;
            case R.id.et_add_profile_bdate:
                // The dialog is built once. A later click only re-shows it if it is not already
                // visible.
                if (null == datePickerDialog) {
                    datePickerDialog = new DatePickerDialog(ppBaseActivity, this, year, month, day);
                    datePickerDialog.show();
                } else if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                break;
            case R.id.b_add_profile_sieckness_add:
                updateList(sicknessEdit, sicknessAdapter, ProfileObject.ObjectType.SICKNESS);
                break;
            case R.id.b_add_profile_allergies_add:
                updateList(allergyEdit, allergyAdapter, ProfileObject.ObjectType.ALLERGY);
                break;
            case R.id.b_add_profile_medicines_add:
                updateList(medicinesEdit, medicinesAdapter, ProfileObject.ObjectType.MEDICINES);
                break;
            case R.id.b_add_profile_vaccines_add:
                updateList(vaccinesEdit, vaccinesAdapter, ProfileObject.ObjectType.VACCINES);
                break;
            case R.id.b_add_profile_other_add:
                updateList(otherEdit, otherAdapter, ProfileObject.ObjectType.OTHER);
                break;
            case R.id.b_add_profile_finish_adding:
                // The same checks as moving past the first page, since on tablets the finish
                // button is the only gate.
                if (!checkData()) {
                    return;
                }
                ppBaseActivity.closeKeyboard();
                newUser.setName(name.getText().toString());
                newUser.setSecName(secName.getText().toString());
                newUser.setPesel(pesel.getText().toString());
                // Weight and height are normalized through `Integer.parseInt` when possible, so
                // "075" is saved as "75". Text that fails to parse, such as an empty field, is
                // saved unchanged.
                String result = weight.getText().toString();
                try {
                    result = String.valueOf(Integer.parseInt(result));
                } catch (NumberFormatException p) {
                    Log.d("AddProfileFragment", p.getLocalizedMessage(), p);
                }
                newUser.setWeight(result);
                result = height.getText().toString();
                try {
                    result = String.valueOf(Integer.parseInt(result));
                } catch (NumberFormatException p) {
                    Log.d("AddProfileFragment", p.getLocalizedMessage(), p);
                }
                newUser.setHeight(result);
                newUser.setHairColor(User.HairColor.getType(hair.getSelectedItemPosition()));
                newUser.setEyesColor(User.EyesColor.getType(eyes.getSelectedItemPosition()));
                newUser.setGender(User.Gender.getType(gender.getSelectedItemPosition()));

                newUser.setEmergencyPersonName(emergencyPersonName.getText().toString());
                newUser.setEmergencyPersonTel(emergencyPersonTel.getText().toString());
                // List items are written before the user row. Every item built in `updateList`
                // already carries the user's id.
                for (ProfileObject obj : allergyAdapter.getItems()) {
                    DataBaseContentManager.updateProfileObject(obj, ppBaseActivity.getContentResolver());
                }
                for (ProfileObject obj : medicinesAdapter.getItems()) {
                    DataBaseContentManager.updateProfileObject(obj, ppBaseActivity.getContentResolver());
                }
                for (ProfileObject obj : vaccinesAdapter.getItems()) {
                    DataBaseContentManager.updateProfileObject(obj, ppBaseActivity.getContentResolver());
                }
                for (ProfileObject obj : otherAdapter.getItems()) {
                    DataBaseContentManager.updateProfileObject(obj, ppBaseActivity.getContentResolver());
                }
                for (ProfileObject obj : sicknessAdapter.getItems()) {
                    DataBaseContentManager.updateProfileObject(obj, ppBaseActivity.getContentResolver());
                }

                newUser.setBloodType(User.BloodType.getType(bloodType.getSelectedItemPosition()));

                newUser.setFirstContactDoctorName(fcdName.getText().toString());
                newUser.setFirstContactDoctorSecName(fcdSecName.getText().toString());
                newUser.setFirstContactDoctorTel(fcdTel.getText().toString());
                newUser.setEmployerName(employer.getText().toString());
                newUser.setEmployerNIP(nip.getText().toString());
                newUser.setNFZNumber(nfz.getText().toString());
                DataBaseContentManager.updateUser(newUser, ppBaseActivity.getContentResolver(), false);
                // Items an adapter marks for deletion are removed only when editing, since a new
                // profile has no stored items yet.
                if (isDataEditing) {
                    for (ProfileObject obj : allergyAdapter.getItemsToDelete()) {
                        DataBaseContentManager.deleteProfileItem(obj, ppBaseActivity.getContentResolver());
                    }
                    for (ProfileObject obj : medicinesAdapter.getItemsToDelete()) {
                        DataBaseContentManager.deleteProfileItem(obj, ppBaseActivity.getContentResolver());
                    }
                    for (ProfileObject obj : vaccinesAdapter.getItemsToDelete()) {
                        DataBaseContentManager.deleteProfileItem(obj, ppBaseActivity.getContentResolver());
                    }
                    for (ProfileObject obj : otherAdapter.getItemsToDelete()) {
                        DataBaseContentManager.deleteProfileItem(obj, ppBaseActivity.getContentResolver());
                    }
                    for (ProfileObject obj : sicknessAdapter.getItemsToDelete()) {
                        DataBaseContentManager.deleteProfileItem(obj, ppBaseActivity.getContentResolver());
                    }
                }
                // After saving, the activity's user is refreshed, the widget service is asked to
                // update, and the fragment is closed through the activity.
                ppBaseActivity.refreshUser();
                Intent widgetUpdate = new Intent(ppBaseActivity, UpdateWidgetService.class);
                widgetUpdate.setAction(UpdateWidgetService.UPDATE);
                ppBaseActivity.startService(widgetUpdate);
                ppBaseActivity.forceBackPressed();
                break;
            case R.id.b_add_profile_go_to_next_screen:
                switch (status) {
                    case simpleDataScreen:
                        // Leaving the first page needs valid required data. The first extended
                        // page has no such gate.
                        if (!checkData()) {
                            return;
                        }
                        status = ScreenStatus.extendedDataFirstScreen;
                        setupView();
                        break;
                    case extendedDataFirstScreen:
                        status = ScreenStatus.extendedDataSecondScreen;
                        // The last page has no next page. `INVISIBLE` hides the button while
                        // keeping its space in the layout.
                        nextScreenButton.setVisibility(View.INVISIBLE);
                        setupView();
                        break;
                }
                break;
        }
    }

    /**
     * Shows a message for the first empty required field in the fixed order name, surname, contact
     * name, contact tel, and returns false. Non-empty weight and height must parse to a positive
     * integer.
     */
    private boolean checkData()
    {
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_name));
            return false;
        } else if (TextUtils.isEmpty(secName.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_sec_name));
            return false;
        } else if (TextUtils.isEmpty(emergencyPersonName.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_ep_name));
            return false;
        } else if (TextUtils.isEmpty(emergencyPersonTel.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_ep_tel));
            return false;
        }
        boolean isWeightOk = true;
        boolean isHeightOk = true;
        if (!TextUtils.isEmpty(weight.getText().toString())) {
            try {
                int val = Integer.parseInt(weight.getText().toString().trim());
                isWeightOk = val > 0;
            } catch (NumberFormatException ex) {
                isWeightOk = false;
            }
        }
        if (!TextUtils.isEmpty(height.getText().toString())) {
            try {
                int val = Integer.parseInt(height.getText().toString().trim());
                isHeightOk = val > 0;
            } catch (NumberFormatException ex) {
                isHeightOk = false;
            }
        }
        if (!(isWeightOk && isHeightOk)) {
            // When both weight and height fail, `isWeightOk` is false, so the weight message is
            // shown.
            ppBaseActivity.showInfo(isWeightOk ? getString(R.string.error_height_zero) : getString(R.string.error_weight_zero));
            return false;
        }
        return true;
    }

    /**
     * Adds one unsaved item of the given type, linked to `newUser`'s id, to the adapter and clears
     * the input. Only a truly empty input is ignored, so spaces alone are added.
     */
    private void updateList(EditText editText, ProfileAdapter adapter, ProfileObject.ObjectType type)
    {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return;
        }
        List<ProfileObject> listObjs = adapter.getItems();
        // The adapter starts with null items, so the first add builds a new list.
        listObjs = null == listObjs ? new ArrayList<ProfileObject>() : listObjs;
        ProfileObject obj = new ProfileObject(editText.getText().toString(), newUser.getId(), type);
        listObjs.add(obj);
        editText.setText("");
        adapter.updateAdapter(listObjs);
    }

    /**
     * On tablets a new profile's blank row is deleted and false is returned. On phones the result
     * is false when leaving from the first page, and true after moving one page back or while a
     * discard dialog is open.
     */
    @Override
    public boolean onBackPressed()
    {
        if (isThisDeviceTablet) {
            if (!isDataEditing) {
                DataBaseContentManager.deleteUser(newUser, ppBaseActivity.getContentResolver());
                Intent widgetUpdate = new Intent(ppBaseActivity, UpdateWidgetService.class);
                widgetUpdate.setAction(UpdateWidgetService.UPDATE);
                ppBaseActivity.startService(widgetUpdate);
            }
            return false;
        }
        boolean returnValue = false;
        switch (status) {
            case simpleDataScreen:
                // Text changes on the simple page, or a new picture path, trigger the discard
                // question.
                if (!simpleDataScreenState.equals(createFieldEditState(ScreenStatus.simpleDataScreen))) {
                    // ask whether to discard the entered data
                    if (null == pendingQuestionAwnswer) {
                        final CustomDialog dialog = new CustomDialog(ppBaseActivity);
                        dialog.setTitle(R.string.misc_info);
                        dialog.setMessage(R.string.profile_back_entered_data_will_be_lost);
                        dialog.setPositiveButton(R.string.OK, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (!isDataEditing) {
                                    DataBaseContentManager.deleteUser(newUser, ppBaseActivity.getContentResolver());
                                    Intent widgetUpdate = new Intent(ppBaseActivity, UpdateWidgetService.class);
                                    widgetUpdate.setAction(UpdateWidgetService.UPDATE);
                                    ppBaseActivity.startService(widgetUpdate);
                                }
                                // If this method runs again while the flag is false, no new dialog
                                // is made, false is returned and the flag goes back to null.
                                pendingQuestionAwnswer = false;
                                dialog.dismiss();
                                ppBaseActivity.onBackPressed();
                            }
                        });
                        dialog.setNegativeButton(R.string.Cancel, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                pendingQuestionAwnswer = null;
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // Set after `show()`, so further back presses return true without stacking
                        // dialogs until one button is pressed.
                        pendingQuestionAwnswer = true;
                    }
                    returnValue = pendingQuestionAwnswer;
                    if (!pendingQuestionAwnswer) {
                        pendingQuestionAwnswer = null;
                    }
                    return returnValue;
                }
                // With no changes, a new profile's blank row is removed before leaving, as on
                // tablets.
                if (!isDataEditing) {
                    DataBaseContentManager.deleteUser(newUser, ppBaseActivity.getContentResolver());
                    Intent widgetUpdate = new Intent(ppBaseActivity, UpdateWidgetService.class);
                    widgetUpdate.setAction(UpdateWidgetService.UPDATE);
                    ppBaseActivity.startService(widgetUpdate);
                }
                return returnValue;
            case extendedDataFirstScreen:
                //test for changes on screen
                if (!extendedDataFirstScreenState.equals(createFieldEditState(ScreenStatus.extendedDataFirstScreen))) {
                    // ask whether to discard the entered data
                    final CustomDialog dialog = new CustomDialog(ppBaseActivity);
                    dialog.setTitle(R.string.misc_info);
                    dialog.setMessage(R.string.profile_back_entered_data_will_be_lost);
                    dialog.setPositiveButton(R.string.OK, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Confirming resets only the first extended page's fields, to the
                            // loaded values when editing and to empty ones for a new profile, and
                            // returns to the simple page.
                            pesel.setText(isDataEditing ? String.valueOf(newUser.getPesel()) : "");
                            weight.setText(isDataEditing ? String.valueOf(newUser.getWeight()) : "");
                            height.setText(isDataEditing ? String.valueOf(newUser.getHeight()) : "");
                            hair.setSelection(isDataEditing ? newUser.getHairColor().getValue() : 0);
                            gender.setSelection(isDataEditing ? newUser.getGender().getValue() : 0);
                            eyes.setSelection(isDataEditing ? newUser.getEyesColor().getValue() : 0);
                            contener.removeAllViews();
                            contener.addView(simpleData);
                            status = ScreenStatus.simpleDataScreen;
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(R.string.Cancel, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                }
                // Unchanged first-page values are still cleared for a new profile, so returning to
                // this page starts empty.
                if (!isDataEditing) {
                    pesel.setText("");
                    weight.setText("");
                    height.setText("");
                    hair.setSelection(0);
                    gender.setSelection(0);
                    eyes.setSelection(0);
                }
                contener.removeAllViews();
                contener.addView(simpleData);
                status = ScreenStatus.simpleDataScreen;
                break;
            case extendedDataSecondScreen:
                //test for changes on screen
                if (!extendedDataSecondScreenState.equals(createFieldEditState(ScreenStatus.extendedDataSecondScreen))) {
                    // ask whether to discard the entered data
                    final CustomDialog dialog = new CustomDialog(ppBaseActivity);
                    dialog.setMessage(R.string.profile_back_entered_data_will_be_lost);
                    dialog.setTitle(R.string.misc_info);
                    dialog.setPositiveButton(R.string.OK, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Confirming empties all lists and resets the second page's fields, to
                            // the loaded values when editing and to empty ones for a new profile.
                            // It also returns to the first extended page and shows the next button
                            // again.
                            sicknessAdapter.updateAdapter(new ArrayList<ProfileObject>());
                            allergyAdapter.updateAdapter(new ArrayList<ProfileObject>());
                            medicinesAdapter.updateAdapter(new ArrayList<ProfileObject>());
                            vaccinesAdapter.updateAdapter(new ArrayList<ProfileObject>());
                            otherAdapter.updateAdapter(new ArrayList<ProfileObject>());

                            employer.setText(isDataEditing ? newUser.getEmployerName() : "");
                            nip.setText(isDataEditing ? String.valueOf(newUser.getEmployerNIP()) : "");
                            nfz.setText(isDataEditing ? String.valueOf(newUser.getNFZNumber()) : "");
                            fcdName.setText(isDataEditing ? newUser.getFirstContactDoctorName() : "");
                            fcdSecName.setText(isDataEditing ? newUser.getFirstContactDoctorSecName() : "");
                            fcdTel.setText(isDataEditing ? String.valueOf(newUser.getFirstContactDoctorTel()) : "");
                            nextScreenButton.setVisibility(View.VISIBLE);
                            contener.removeAllViews();
                            contener.addView(extendedDataFirstPart);
                            status = ScreenStatus.extendedDataFirstScreen;
                            dialog.dismiss();
                            setupView();
                        }
                    });
                    dialog.setNegativeButton(R.string.Cancel, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                }
                // With no changes, editing goes back one page without touching the lists, and the
                // next button is shown again.
                nextScreenButton.setVisibility(View.VISIBLE);
                contener.removeAllViews();
                contener.addView(extendedDataFirstPart);
                status = ScreenStatus.extendedDataFirstScreen;
                setupView();
                break;
            default:
                return returnValue;
        }
        returnValue = true;
        return returnValue;
    }

    /**
     * Handles both picker results. `&` evaluates both comparisons but gives the same outcome as
     * `&&` here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CAMERA_PIC_REQUEST & resultCode == Activity.RESULT_OK) {
            storeImageFromCamera();
        } else if (resultCode == Activity.RESULT_OK & requestCode == GALLERY_PIC_REQUEST) {
            Log.d("AddProfileFragment", data.getDataString());
            storeImageFromGalery(data.getData());
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Called after every result, pairing with `closeCamera(true)` before either picker is
        // launched.
        ppBaseActivity.openCamera();
    }

    /**
     * Rebuilds the preview from the camera file: it is decoded at a quarter of each side, cropped
     * to the top-left square, scaled to 40% of the layout width, and rotated by its EXIF tag.
     */
    private void storeImageFromCamera()
    {
        System.gc();
        try {
            int size = (int) (mainContener.getMeasuredWidth() * 0.4F);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 4; // how much to decrease the original image
            // RGB_565 uses 2 bytes per pixel instead of 4, halving the decoded bitmap's memory.
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap temp = BitmapFactory.decodeFile(cameraImageFile.getAbsolutePath(), bitmapOptions);

            ExifInterface ei = new ExifInterface(cameraImageFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // The square's side is the shorter dimension. A 4000x3000 photo decodes at 1000x750
            // and is cropped to 750x750 from its top-left corner.
            int maxSize = temp.getWidth() > temp.getHeight() ? temp.getHeight() : temp.getWidth();
            temp = Bitmap.createBitmap(temp, 0, 0, maxSize, maxSize);
            Bitmap rotated;
            switch (orientation) {

                // A 90, 180 or 270-degree EXIF orientation is rotated here. Every other orientation
                // is scaled without rotation.
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    temp = Bitmap.createScaledBitmap(temp, size, size, true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                            : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : 270);
                    rotated = Bitmap.createBitmap(temp, 0, 0, size, size, matrix, true);
                    break;
                default:
                    rotated = Bitmap.createScaledBitmap(temp, size, size, true);
                    break;
            }

            // The image path is stored only after decoding succeeded. Any exception before this
            // leaves the user's image unchanged.
            newUser.setImage(cameraImageFile.getAbsolutePath());
            picture.setImageBitmap(rotated);
            picture.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves the gallery URI to a file path and shows it decoded at 30% of the layout width.
     * Only an `OutOfMemoryError` is caught here.
     */
    private void storeImageFromGalery(Uri path)
    {
        System.gc();
        try {
            String filepath = getRealPathFromURI(ppBaseActivity, path);
            int size = (int) (mainContener.getMeasuredWidth() * 0.3F);
            Bitmap bmp = decodeFile(filepath, size, size);
            // A picture whose path cannot be resolved or decoded leaves the user's image unchanged.
            if (null == bmp) {
                return;
            }
            newUser.setImage(filepath);
            picture.setImageBitmap(bmp);
            picture.invalidate();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a square bitmap scaled to width by height and rotated by its EXIF orientation. It
     * returns null for a null path or on any exception.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        if (path == null) return null;
        try {
            // Paths containing the imported-image prefix have it removed and are decoded at full
            // size. Other files are decoded at half of each side.
            boolean isImported = path.contains(ConvertData.IMPORTED_IMAGE_PREFIX);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = isImported ? 0 : 2;

            if (isImported) {
                path = path.replace(ConvertData.IMPORTED_IMAGE_PREFIX, "");
            }
            Bitmap temp = BitmapFactory.decodeFile(path, o);
            int maxSize = temp.getWidth() > temp.getHeight() ? temp.getHeight() : temp.getWidth();
            temp = Bitmap.createBitmap(temp, 0, 0, maxSize, maxSize);
            ExifInterface ei = new ExifInterface(path);

            // Scale factors map the cropped square onto the target, for example a side of 1500 and
            // a width of 300 give 0.2.
            float wr = ((float) width / temp.getWidth());
            float hr = ((float) height / temp.getHeight());

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Bitmap bitmap = temp;
            Matrix matrix = new Matrix();
            // Scaling is applied before rotation. Since the bitmap is square, a 90 or 270 rotation
            // still yields width by height.
            matrix.postScale(wr, hr);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.e("in orientation", "" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.e("in orientation", "" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.e("in orientation", "" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the MediaStore DATA column of the first row for the URI. `getColumnIndexOrThrow`
     * throws if the column is absent, and the cursor is closed in every case.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Accepts a picked date unless it lies after the current moment. An accepted date updates the
     * picker seed, the text field and the user's birth date.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int montOfYear, int dayOfMonth)
    {
        // Callbacks from a picker that is not on screen are ignored.
        if (!view.isShown()) {
            return;
        }
        // `selectedDate` keeps the current time of day, so today's date is not after `now` and is
        // accepted.
        Calendar selectedDate = new GregorianCalendar();
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, montOfYear);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Calendar now = Calendar.getInstance();

        if (now.before(selectedDate)) {
            ppBaseActivity.showInfo(R.string.add_profile_bdate_error);
            return;
        }

        this.year = year;
        this.month = montOfYear;
        this.day = dayOfMonth;
        // The month is padded but the day is not. Day 5 with month index 2 in 1990 gives
        // "5-03-1990", which the "dd-MM-yyyy" parse still reads.
        String dateString = "" + dayOfMonth + "-" + (montOfYear < 9 ? "0" : "") + (montOfYear + 1) + "-" + year;
        date.setText(dateString);
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date dateFromString = simpleDateFormat.parse(dateString);
            // Stored as epoch milliseconds at local midnight of the chosen day.
            newUser.setBirthDate(dateFromString.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any editor action on one of the five list inputs adds its text. Returning false leaves the
     * default action handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        switch (v.getId()) {
            case R.id.et_add_profile_sieckness_edit:
                updateList(sicknessEdit, sicknessAdapter, ProfileObject.ObjectType.SICKNESS);
                break;
            case R.id.et_add_profile_allergies_edit:
                updateList(allergyEdit, allergyAdapter, ProfileObject.ObjectType.ALLERGY);
                break;
            case R.id.et_add_profile_medicines_edit:
                updateList(medicinesEdit, medicinesAdapter, ProfileObject.ObjectType.MEDICINES);
                break;
            case R.id.et_add_profile_vaccines_edit:
                updateList(vaccinesEdit, vaccinesAdapter, ProfileObject.ObjectType.VACCINES);
                break;
            case R.id.et_add_profile_other_edit:
                updateList(otherEdit, otherAdapter, ProfileObject.ObjectType.OTHER);
                break;
        }
        return false;
    }

    /**
     * Shows a bottom sheet with two choices. The first takes a photo into a new file, asking for
     * missing permissions first. The second opens the gallery picker.
     */
    private void showImageSourceDialog()
    {
        ChooseDialog dialog = new ChooseDialog(ppBaseActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimationFromDown;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setListeners(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ppBaseActivity.closeCamera(true);
                // Photos go into an "optk" folder in external storage, each with a random
                // five-character name.
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "optk" + File.separator);
                dir.mkdirs();
                cameraImageFile = new File(dir, new RandomString(5).nextString() + ".jpeg");
                boolean cam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean sdCard = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (cam && sdCard) {
                    takeAPhoto();
                } else {
                    // Only the permissions not yet granted are requested. The answer arrives in
                    // `onRequestPermissionsResult`.
                    List<String> permissions = new ArrayList<>();
                    if (!cam) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (!sdCard) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CAMERA_AND_STORAGE);
                }
            }

        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ppBaseActivity.closeCamera(true);
                // Images are picked from the external content URI of MediaStore, which holds the
                // user's photos.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_PIC_REQUEST);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Removes the blank row inserted for a new profile and refreshes the widget. It does nothing
     * when editing.
     */
    public void deleteProfile()
    {
        if (!isDataEditing) {
            DataBaseContentManager.deleteUser(newUser, ppBaseActivity.getContentResolver());
            Intent widgetUpdate = new Intent(ppBaseActivity, UpdateWidgetService.class);
            widgetUpdate.setAction(UpdateWidgetService.UPDATE);
            ppBaseActivity.startService(widgetUpdate);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_AND_STORAGE:
                // Only the first result is checked, so it alone decides whether the photo is
                // taken.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeAPhoto();
                } else {
                    showInfo(R.string.camera_and_external_storage_permission_info);
                }
                break;
        }
    }

    private void takeAPhoto()
    {
        // The authority string must match the FileProvider declared for the app. The camera writes
        // into cameraImageFile, which storeImageFromCamera then reads back.
        Uri outputUri = FileProvider.getUriForFile(getActivity(), "pl.evtario.orange.pierwszapomoc.provider", cameraImageFile);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The read grant on the output URI lets the camera app access the provider file.
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(captureIntent, CAMERA_PIC_REQUEST);
    }

    /**
     * Fixed tag string for this fragment type.
     */
    @Override
    public String getTagName()
    {
        return "AddProfileFragment";
    }
}
