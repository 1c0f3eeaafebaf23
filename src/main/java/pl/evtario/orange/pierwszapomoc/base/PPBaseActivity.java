/*
 * Base activity for the app's screens. It keeps a side menu that slides in on phones and stays
 * fixed beside the content on tablets in landscape, swaps PPFragment screens into the main
 * container, and gives subclasses shared helpers for dialogs, the camera-flash torch, alarms,
 * locale and topic lookup. onCreate sets the locale, builds the menu and layout, starts a
 * throttled download of basic data and medical facilities through two ApiAsyncTasks, and loads the
 * default user into the menu header. Static flags gate those downloads across every instance. The
 * camera is opened on each resume, released on pause only when the torch is off, and always
 * released on destroy.
 */
package pl.evtario.orange.pierwszapomoc.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.slidingmenu.lib.app.SlidingActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.BlankActivity;
import pl.evtario.orange.pierwszapomoc.PPApp;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.MenuAdapter;
import pl.evtario.orange.pierwszapomoc.aed.AedPoint;
import pl.evtario.orange.pierwszapomoc.alarm.PPAlarmManager;
import pl.evtario.orange.pierwszapomoc.api.ApiAsyncTask;
import pl.evtario.orange.pierwszapomoc.api.DownloaderAsyncTask;
import pl.evtario.orange.pierwszapomoc.api.methods.DownloadData;
import pl.evtario.orange.pierwszapomoc.api.methods.getMedicalFacilities;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.fragments.AboutFragment;
import pl.evtario.orange.pierwszapomoc.fragments.AddProfileFragment;
import pl.evtario.orange.pierwszapomoc.fragments.AddReminderFragment;
import pl.evtario.orange.pierwszapomoc.fragments.AedListFragment;
import pl.evtario.orange.pierwszapomoc.fragments.CalendarFragment;
import pl.evtario.orange.pierwszapomoc.fragments.FacilitiesListFragment;
import pl.evtario.orange.pierwszapomoc.fragments.FacilityMapFragment;
import pl.evtario.orange.pierwszapomoc.fragments.ListFragment;
import pl.evtario.orange.pierwszapomoc.fragments.MapsFragment;
import pl.evtario.orange.pierwszapomoc.fragments.PPFragment;
import pl.evtario.orange.pierwszapomoc.fragments.ProfileFragment;
import pl.evtario.orange.pierwszapomoc.fragments.ProfilesFragment;
import pl.evtario.orange.pierwszapomoc.fragments.SettingsFragment;
import pl.evtario.orange.pierwszapomoc.fragments.StartFragment;
import pl.evtario.orange.pierwszapomoc.gamerunner.AndroidLauncher;
import pl.evtario.orange.pierwszapomoc.objects.DataResponse;
import pl.evtario.orange.pierwszapomoc.objects.FacilitiesResponse;
import pl.evtario.orange.pierwszapomoc.objects.GenericResponse;
import pl.evtario.orange.pierwszapomoc.objects.Media;
import pl.evtario.orange.pierwszapomoc.objects.Medik;
import pl.evtario.orange.pierwszapomoc.objects.Topics;
import pl.evtario.orange.pierwszapomoc.objects.base.LocalizedModel;
import pl.evtario.orange.pierwszapomoc.tools.LocaleHelper;
import pl.evtario.orange.pierwszapomoc.tools.TopBarButtonsManager;
import pl.evtario.orange.pierwszapomoc.widget.CustomDialog;

/**
 * Listens for clicks on the menu buttons and for check changes on both pairs of torch and
 * metronome toggles. Subclasses plug their layouts into mainContainer through the overridden
 * setContentView.
 */
public class PPBaseActivity extends SlidingActivity implements OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String LOGTAG_SETTINGS_UPDATE = "PPBASettingsUpdate";
    /**
     * When this delay passes, both task-finished flags are forced back to true even if a task
     * never reported, so a stuck download cannot block later requests for good.
     */
    public static final int SETTINGS_UPDATE_TIMEOUT = 30 * 1000; // 30 seconds
    /**
     * canClickAgain turns true only after this delay. A new download can therefore start no sooner
     * than 12 s after the last accepted one, even when both tasks ended earlier.
     */
    public static final int SETTINGS_UPDATE_MULTICLICK_DELAY = 12 * 1000; // 12 seconds
    /**
     * Static, so the gate is shared by every instance of this activity and its subclasses. All
     * three flags start true so the first request goes through.
     */
    public static boolean isBasicDataTaskFinished = true;
    public static boolean isFacilitesTaskFinished = true;
    public static boolean canClickAgain = true;
    /**
     * Matched in onRequestPermissionsResult to tell the camera request apart from other permission
     * results.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

    public enum FragmentAnimation {
        FROM_DOWN, FROM_UP, FROM_LEFT, FROM_RIGHT, NONE


    }

    /**
     * Read from R.bool.lock_screen. True selects the portrait phone setup with a sliding menu.
     * False is treated as a tablet, with free rotation and a menu that can be fixed in landscape.
     */
    private boolean lockScreen;
    private ViewGroup mainContainer;
    private MenuAdapter menuAdapter;
    protected ViewGroup subMenuContainer;
    protected ToggleButton torchSlideMenu, metronomeSlideMenu;
    private ListView menuView;
    private ViewGroup menuContainer;
    protected LinearLayout toolbar;
    protected ImageView userImage;

    /**
     * Shared by the torch and metronome handlers in onCheckedChanged to drop the second event
     * raised when one toggle updates its twin.
     */
    private boolean stateWasChangedRecently = false;
    protected TextView userName;
    /**
     * Container id of the last attached PPFragment, taken in onAttachFragment. replaceFragment,
     * onBackPressed and showMyPosition find the current screen by this id. It stays 0 until a
     * PPFragment attaches.
     */
    protected int currentFragmentId = 0;

    private boolean isFlashLightOn = false;

    /**
     * Null whenever the camera is not held. openCamera acts only while it is null, and each
     * release path in closeCamera sets it back to null.
     */
    private Camera cam;
    /**
     * Set true in onCreate before initLayout runs. When false, setupMenuPosition keeps the sliding
     * width and initLayout hides the fixed container.
     */
    protected boolean isMenuVisible;
    /**
     * Keyed by city. setAedPointsMap replaces the whole map rather than merging into it.
     */
    private Map<String, List<AedPoint>> aedPoints = new HashMap<String, List<AedPoint>>();
    /**
     * Lets the system permission dialog be requested at most once per activity instance, even
     * though openCamera runs on every onResume.
     */
    private boolean permissionCameraAsked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reached when a launcher intent starts this activity while other activities already sit
        // below it in the task. Finishing here leaves the existing stack showing instead of
        // opening a second copy on top.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Runs before super.onCreate so that resources loaded during creation use the chosen
        // language.
        getPPApplication().getSettings().setLocale();
        super.onCreate(savedInstanceState);
        isMenuVisible = true;
        // The no-title feature must be requested before any content view is set. Content views are
        // set next, by setBehindContentView and initLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setBehindContentView(R.layout.main_menu);

        // Order matters here. initBasicData looks up the menu list, which comes from the behind
        // view set just above. initLayout must run before initSlideMenu or setupMenuPosition
        // because both use menuContainer and mainContainer.
        initBasicData();
        initLayout();
        if (lockScreen) {
            initSlideMenu();
        } else {
            setupMenuPosition();
        }

        // menuAdapter is still null at this point. The real adapter is built from the emergency
        // topics in the data task's onPostExecute.
        menuView.setAdapter(menuAdapter);
        // needUpdate is true only for a stored version below 344 on a launch that is not the
        // first. For example, a stored version of 300 that is not the first run gives true, which
        // forces fresh data plus an image download.
        getBasicData(getPPApplication().getSettings().getAppVersion() < 344 && !getPPApplication().getSettings().isAppLoadForFirstTime());
        refreshUser();
        if (user != null) {
            selectedUserId = user.getId();
        }
        // Saved after the check above, so the version-below-344 path runs only on the one launch
        // that finds the older value.
        getPPApplication().getSettings().setAppVersion(344);
    }

    /**
     * Starts the download without waiting for it. Progress and the final result are both ignored.
     */
    private void downloadImages(List<Media> media) {
        Media[] mediaArray = media.toArray(new Media[media.size()]);
        new DownloaderAsyncTask(this) {
            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute(mediaArray);

    }


    /**
     * A request runs only when all three static flags are true. Example: a call at t=0 is accepted
     * and both tasks finish at 5 s. A call at 8 s is skipped because canClickAgain is still false.
     * At 12 s canClickAgain turns true, and since both tasks are done the 30 s timeout is removed.
     */
    public void getBasicData(final boolean needUpdate) {
        if (isBasicDataTaskFinished && isFacilitesTaskFinished && canClickAgain) {
            Log.d(LOGTAG_SETTINGS_UPDATE, "getBasicData: request processed");
            isBasicDataTaskFinished = false;
            isFacilitesTaskFinished = false;
            canClickAgain = false;
            // Created on the calling thread, which is the UI thread when called from onCreate.
            // Both delayed runnables therefore run there as well.
            final Handler handler = new Handler();
            final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    isBasicDataTaskFinished = true;
                    isFacilitesTaskFinished = true;
                    Log.d(LOGTAG_SETTINGS_UPDATE, "run: timeout");
                }
            };
            handler.postDelayed(timeoutRunnable, SETTINGS_UPDATE_TIMEOUT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClickAgain = true;
                    Log.d(LOGTAG_SETTINGS_UPDATE, "run: canClickAgain");
                    // If either task is still running at the 12 s mark, the timeout stays posted.
                    // At 30 s it then forces both flags to true.
                    if (isBasicDataTaskFinished && isFacilitesTaskFinished) {
                        handler.removeCallbacks(timeoutRunnable);
                        Log.d(LOGTAG_SETTINGS_UPDATE, "run: timeout removed");
                    }
                }
            }, SETTINGS_UPDATE_MULTICLICK_DELAY);
            ApiAsyncTask dataTask = new ApiAsyncTask(needUpdate, this) {
                @Override
                protected void onPostExecute(GenericResponse result) {
                    try {
                        if (result != null) {
                            try {
                                // The task is removed from the application's list only when a
                                // result arrived. A null result leaves it registered.
                                getPPApplication().removeAsyncTask(this);
                                DataResponse dataResponse = (DataResponse) result;
                                getPPApplication().setData(dataResponse);
                                // The side menu is rebuilt from the emergency category of the data
                                // just stored in the application.
                                menuAdapter = new MenuAdapter(PPBaseActivity.this, getTopicListFromCategory(getEmergencyId()));
                                menuView.setAdapter(menuAdapter);
                                // The toast and the image download happen only on the
                                // forced-update path chosen in onCreate.
                                if (needUpdate) {
                                    Toast.makeText(PPBaseActivity.this, R.string.Update_complete, Toast.LENGTH_LONG).show();
                                    downloadImages(dataResponse.getMedia());
                                }
                            } catch (Exception e) {
                                Log.e(LOGTAG_SETTINGS_UPDATE, e.getLocalizedMessage(), e);
                            }
                        }
                    } finally {
                        isBasicDataTaskFinished = true;
                        Log.d(LOGTAG_SETTINGS_UPDATE, "onPostExecute: isBasicDataTaskFinished");
                    }
                }


            };
            // Registered with the application before it starts, so the application can track it
            // while it runs.
            getPPApplication().addAsyncTask(dataTask);
            dataTask.execute(new DownloadData());
            // Runs alongside the data task. Each task's finally block clears only its own flag,
            // and the gate reopens once both have done so.
            ApiAsyncTask facilitiesTask = new ApiAsyncTask(needUpdate, this) {
                @Override
                protected void onPostExecute(GenericResponse result) {
                    try {
                        if (result != null) {
                            try {
                                getPPApplication().removeAsyncTask(this);
                                FacilitiesResponse facilitiesResponse = (FacilitiesResponse) result;
                                getPPApplication().setMedicalFacilites(facilitiesResponse);
                            } catch (Exception e) {
                                Log.e(LOGTAG_SETTINGS_UPDATE, e.getLocalizedMessage(), e);
                            }
                        }
                    } finally {
                        isFacilitesTaskFinished = true;
                        Log.d(LOGTAG_SETTINGS_UPDATE, "onPostExecute: isFacilitesTaskFinished");
                    }
                }


            };
            getPPApplication().addAsyncTask(facilitiesTask);
            facilitiesTask.execute(new getMedicalFacilities());
        } else {
            Log.d(LOGTAG_SETTINGS_UPDATE, "getBasicData: request omitted");
        }
    }


    /**
     * Header and footer are added here, before onCreate sets the adapter, because older platform
     * versions require ListView headers to be added before the adapter.
     */
    private void initBasicData() {
        lockScreen = getResources().getBoolean(R.bool.lock_screen);
        menuView = (ListView) findViewById(R.id.sc_menu_items);
        View header = getLayoutInflater().inflate(R.layout.menu_header, null, false);
        View footer = getLayoutInflater().inflate(R.layout.menu_footer_layout, null, false);
        footer.findViewById(R.id.ll_menu_settings).setOnClickListener(this);
        footer.findViewById(R.id.ll_menu_about).setOnClickListener(this);
        menuView.addHeaderView(header);
        menuView.addFooterView(footer);
        // Tablets follow the user's rotation. Phones are held in portrait, so isMenuAlwaysVisible
        // stays false on them.
        if (!lockScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private User user;
    protected int selectedUserId;

    private void initLayout() {
        // Calls the superclass version because this class overrides setContentView to inflate into
        // mainContainer, and mainContainer does not exist until this layout is set.
        super.setContentView(R.layout.activity_main);
        menuContainer = (ViewGroup) findViewById(R.id.menu_container);
        menuContainer.getLayoutParams();
        mainContainer = (ViewGroup) findViewById(R.id.main_container);
        torchSlideMenu = (ToggleButton) findViewById(R.id.tb_menu_torch);
        metronomeSlideMenu = (ToggleButton) findViewById(R.id.tb_menu_metronome);
        userImage = (ImageView) findViewById(R.id.iv_menu_user_image);
        userName = (TextView) findViewById(R.id.tv_menu_user_name);
        torchSlideMenu.setOnCheckedChangeListener(this);
        metronomeSlideMenu.setOnCheckedChangeListener(this);
        findViewById(R.id.b_menu_profiles).setOnClickListener(this);
        findViewById(R.id.b_menu_calendar).setOnClickListener(this);
        findViewById(R.id.b_menu_get_ready).setOnClickListener(this);
        findViewById(R.id.b_menu_map).setOnClickListener(this);
        findViewById(R.id.b_menu_aed).setOnClickListener(this);
        View v = findViewById(R.id.b_menu_quiz);
        // The quiz button works only when the app language is Polish. For any other language it is
        // hidden.
        if (getLanguage().equals(LocalizedModel.POLISH_LANGUAGE_CODE)) {
            v.setOnClickListener(this);
        } else {
            v.setVisibility(View.GONE);
        }
        findViewById(R.id.ll_user_contener).setOnClickListener(this);
        // The 112 and position buttons are wired only in the tablet setup.
        if (isThisDeviceTablet()) {
            findViewById(R.id.b_menu_112).setOnClickListener(this);
            findViewById(R.id.b_menu_positon).setOnClickListener(this);
        }
        // Since isMenuVisible was set true in onCreate, the fixed container is hidden unless the
        // device is a tablet in landscape. In that case setupMenuPosition attaches the menu beside
        // the content.
        if (!isMenuVisible || !isMenuAlwaysVisible()) {
            menuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a phone in landscape gives false because lockScreen is true. A tablet in portrait
     * also gives false. Only a tablet in landscape gives true.
     */
    public boolean isMenuAlwaysVisible() {
        return !lockScreen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Phones size the menu as the screen width minus a margin. Tablets use a fixed width. It runs
     * from onCreate on phones and at the end of each setupMenuPosition call on tablets.
     */
    private void initSlideMenu() {
        SlidingMenu sm = getSlidingMenu();
        if (lockScreen) {
            sm.setBehindOffsetRes(R.dimen.sliding_menu_margin);
        } else {
            sm.setBehindWidthRes(R.dimen.sliding_menu_width);
        }
        getSlidingMenu().setFadeDegree(0.35f);
        getSlidingMenu().setMode(SlidingMenu.LEFT);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().setOnOpenListener(new OnOpenListener() {

            @Override
            public void onOpen() {
                // dummy_view is shown while the menu is open and hidden again when it closes.
                findViewById(R.id.dummy_view).setVisibility(View.VISIBLE);
            }
        });
        getSlidingMenu().setOnCloseListener(new OnCloseListener() {

            @Override
            public void onClose() {
                findViewById(R.id.dummy_view).setVisibility(View.GONE);
            }
        });
    }

    public PPApp getPPApplication() {
        return (PPApp) getApplication();
    }

    /**
     * Reads a file from the app's private storage and decodes it. It returns null when the file is
     * missing or cannot be decoded, and logs the exception.
     */
    public Bitmap getImage(String fileName) {
        Bitmap bmImg = null;
        try {
            FileInputStream fis = openFileInput(fileName);
            bmImg = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmImg;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the menu for the new orientation, for example switching a tablet between the
        // fixed panel and the sliding drawer.
        setupMenuPosition();
    }


    private void setupMenuPosition() {
        // The menu button's visibility is set after 100 ms, on whatever abb_menu view exists then.
        // It is hidden while the menu is a fixed panel.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                View abb = findViewById(R.id.abb_menu);
                if (abb != null) {
                    abb.setVisibility(isMenuAlwaysVisible() ? View.GONE : View.VISIBLE);
                }
            }
        }, 100);
        // Phones keep the sliding menu set up in onCreate and never switch modes.
        if (lockScreen) {
            return;
        }


        SlidingMenu sm = getSlidingMenu();
        if (!isMenuVisible) {
            sm.setBehindWidthRes(R.dimen.sliding_menu_width);
        } else if (isMenuAlwaysVisible()) {
            if (sm.isMenuShowing()) {
                sm.toggle();
            }
            sm.setSlidingEnabled(false);
            sm.attachToView(this, menuContainer, mainContainer);
            menuContainer.setVisibility(View.VISIBLE);
        } else {
            // Tablet in portrait: the menu is moved back into the sliding drawer and swiping is
            // turned on again.
            sm.reattachToActivity(menuContainer, mainContainer);
            sm.setSlidingEnabled(true);
        }
        initSlideMenu();

    }

    /**
     * Layouts from subclasses are inflated into mainContainer, replacing its children, so the menu
     * and the frame around it stay in place. This works only after initLayout has set
     * mainContainer.
     */
    @Override
    public void setContentView(int layoutResID) {
        mainContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mainContainer, true);
    }

    public void setTitle(String txt) {
        TextView title = (TextView) findViewById(R.id.abb_title);
        // Upper-cased with the default locale before display.
        title.setText(txt.toUpperCase());
    }


    @Override
    public void setTitle(int id) {
        TextView title = (TextView) findViewById(R.id.abb_title);
        title.setText(getString(id).toUpperCase());
    }

    /**
     * Takes the size in pixels, the same unit getTitleTextSize returns, so a value read there can
     * be set back unchanged.
     */
    public void setTitleTextSize(float size) {
        ((TextView) findViewById(R.id.abb_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public float getTitleTextSize() {
        return ((TextView) findViewById(R.id.abb_title)).getTextSize();
    }

    public String getABTitle() {
        return ((TextView) findViewById(R.id.abb_title)).getText().toString();
    }


    /**
     * Call on Button click
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.b_menu_profiles:
                replaceFragment(ProfilesFragment.getInstance());
                break;
            case R.id.ll_menu_about:
                replaceFragment(AboutFragment.getInstance());
                break;
            case R.id.b_menu_112:
            case R.id.b_toolbar_emergency:
                // ACTION_DIAL, used by callPhoneNumber, opens the dialer with 112 filled in; it
                // does not place the call.
                callPhoneNumber("112");
                break;
            case R.id.b_menu_calendar:
                // The calendar opens for the current default user, or for -1 when there is none.
                selectedUserId = user != null ? user.getId() : -1;
                replaceFragment(CalendarFragment.getInstance());
                break;
            case R.id.b_menu_get_ready:
                replaceFragment(ListFragment.getInstance(getInformationId()));
                break;
            case R.id.b_menu_map:
                replaceFragment(FacilitiesListFragment.getInstance());
                break;
            case R.id.b_menu_positon:
            case R.id.b_toolbar_my_localization:
                showMyPosition();
                break;
            case R.id.b_menu_aed:
                replaceFragment(AedListFragment.getInstance());
                break;
            case R.id.ll_menu_settings:
                replaceFragment(SettingsFragment.getInstance());
                break;
            case R.id.b_menu_quiz:
                // The quiz runs as its own activity and does not go through the fragment stack.
                startActivity(new Intent(this, AndroidLauncher.class));
                break;
            case R.id.ll_user_contener:
                // With no default user, the add-profile form opens. Otherwise the user's profile
                // opens.
                if (user == null) {
                    replaceFragment(AddProfileFragment.getInstance());
                } else {
                    replaceFragment(ProfileFragment.getInstance(user));
                }
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera whatever the torch state is, unlike onPause.
        closeCamera(true);
    }

    /**
     * Scales by the horizontal physical dpi over the default density of 160 and rounds the result.
     * For example, 60 dp at an xdpi of 320 gives 120 px.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The NullPointerException that
            // follows is caught and nothing happens.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException npe) {

        }
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Any PPFragment that attaches becomes the current one. Because the id is a container id,
        // a later lookup by it returns whatever fragment sits in that container then.
        if (fragment instanceof PPFragment) currentFragmentId = fragment.getId();
    }

    /**
     * Expects a PPFragment already attached at currentFragmentId. If the requested tag matches the
     * current one, is not StepsFragment and force is false, it only closes the drawer. Otherwise
     * it clears the whole back stack and shows the new screen, passing force on as keepState.
     */
    public void replaceFragment(PPFragment fragment, FragmentAnimation animation, boolean force) {
        PPFragment f = (PPFragment) getSupportFragmentManager().findFragmentById(currentFragmentId);
        if (f.getTagName().equals(fragment.getTagName()) && checkTag(f.getTagName()) && !force) {
            if (getSlidingMenu().isMenuShowing()) {
                if (!isMenuAlwaysVisible()) {
                    getSlidingMenu().toggle();
                }
            }
        } else {
            // Leaving the add-profile screen calls deleteProfile on it before it is removed.
            if (f instanceof AddProfileFragment) {
                ((AddProfileFragment) f).deleteProfile();
            }
            // Popping with a null name and the inclusive flag removes every back-stack entry. The
            // new screen is then the only entry.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setCurrentFragment(fragment, animation, true, force);
        }
    }

    /*
    Replace fragment with replace one fragment in backstack.
     */
    public void replaceOneFragment(PPFragment fragment, FragmentAnimation animation) {
        // Pops only the top entry. The pop is carried out together with the new transaction when
        // setCurrentFragment runs executePendingTransactions.
        getSupportFragmentManager().popBackStack();
        setCurrentFragment(fragment, animation, true, false);
    }

    protected void setCurrentFragment(PPFragment fragment, FragmentAnimation animation, boolean addToBackStack, boolean keepState) {
        setCurrentFragment(fragment, animation, addToBackStack, null, keepState);
    }

    /**
     * keepState false lets an added fragment with the same tag be shown again instead of replaced,
     * unless the tag is StepsFragment. keepState true always replaces it with the new instance.
     */
    private void setCurrentFragment(PPFragment fragment, FragmentAnimation animation, boolean addToBackStack, String tagFragmentName, boolean keepState) {

        closeKeyboard();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getSlidingMenu().isMenuShowing()) {
            if (!isMenuAlwaysVisible()) {
                getSlidingMenu().toggle();
            }
        }
        // A fragment can lock the swipe gesture. The lock is applied here and lifted again in
        // onBackPressed.
        getSlidingMenu().setTouchModeAbove(fragment.isMenuSlidingLocked() ? SlidingMenu.TOUCHMODE_NONE : SlidingMenu.TOUCHMODE_FULLSCREEN);
        if (animation == null) {
            animation = FragmentAnimation.NONE;
        }

        switch (animation) {
            case FROM_DOWN:
                transaction.setCustomAnimations(R.anim.from_down, R.anim.to_up);
                break;
            case FROM_LEFT:
                transaction.setCustomAnimations(R.anim.from_left, R.anim.to_right);
                break;
            case FROM_RIGHT:
                transaction.setCustomAnimations(R.anim.from_right, R.anim.to_left);
                break;
            case FROM_UP:
                transaction.setCustomAnimations(R.anim.from_up, R.anim.to_down);
                break;
            case NONE:
                // Zero resource ids mean no enter, exit or pop animation.
                transaction.setCustomAnimations(0, 0, 0, 0);
                break;
        }


        String tagName = fragment.getTagName();


        FragmentManager fm = getSupportFragmentManager();
        // Example: a second StepsFragment never takes the show branch because checkTag returns
        // false for it, so it always replaces the current one.
        if (fm.findFragmentByTag(tagName) != null && fm.findFragmentByTag(tagName).isAdded() && checkTag(fragment.getTagName()) && !keepState) {
            transaction.show(fm.findFragmentByTag(tagName));
        } else {
            transaction.replace(R.id.main_view, fragment, tagName);
        }

        if (addToBackStack) {
            // Entries have no name, so they are popped by position or all at once.
            transaction.addToBackStack(null);
        }
        transaction.commit();
        try {
            // Runs the transaction now so that onAttachFragment has updated currentFragmentId
            // before this method returns. Failures are logged, not thrown.
            fm.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkTag(String tagname) {
        // Returns false only for the exact tag StepsFragment. That tag therefore never takes the
        // reuse paths in replaceFragment or setCurrentFragment.
        if ("StepsFragment".equals(tagname)) return false;
        else return true;
    }


    @Override
    public void onBackPressed() {
        PPFragment fragment = (PPFragment) getSupportFragmentManager().findFragmentById(currentFragmentId);
        if (fragment != null) {
            // The current fragment gets the first chance and stops further handling by returning
            // true.
            if (fragment.onBackPressed()) {
                return;
            }
        }
        // Restores full-screen swiping, since the fragment being left may have locked it.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // On the start screen the user must confirm quitting first. Everywhere else the back press
        // goes straight through.
        if (fragment instanceof StartFragment) {
            yesNoQuestion(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    forceBackPressed();

                }
            }, R.string.quit_question);
        } else {
            forceBackPressed();
        }
    }

    /**
     * Force to back pressed.
     */
    public void forceBackPressed() {
        // Skips the fragment hook and the quit question and uses the default back handling
        // directly.
        super.onBackPressed();
    }

    /**
     * Default info dialog
     */
    public void showInfo(int title) {
        showInfo(getString(title));
    }

    /**
     * Default info dialog
     */
    public void showInfo(int title, boolean close) {
        showInfo(getString(title), close);
    }

    /**
     * Default info dialog
     */
    public void showInfo(String text) {
        showInfo(text, false);
    }

    /**
     * Default info dialog
     */
    public void showInfo(String text, final boolean close) {
        // When close is true, dismissing the dialog also performs a back press, which leaves the
        // current screen.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(text);
        dialog.setTitle(R.string.misc_info);
        dialog.setPositiveButton(R.string.close, new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (close) {
                    forceBackPressed();
                }

            }
        });
        dialog.show();
    }

    /**
     * Yes no question
     */
    public void yesNoQuestion(final OnClickListener yesButton, int text) {
        // The -1 values select the default yes and no labels. A null no-listener means the no
        // button only dismisses.
        yesNoQuestion(yesButton, null, text, -1, -1);
    }

    public void yesNoQuestion(final OnClickListener yesButton, final OnClickListener noButton, int text, int yesButtonText, int noButtonText) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(text);
        dialog.setTitle(R.string.misc_info);
        dialog.setPositiveButton(yesButtonText == -1 ? R.string.misc_yes : yesButtonText, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (yesButton != null) {
                    yesButton.onClick(v);
                }
            }
        });
        // The no listener runs before the dialog is dismissed, while the yes listener runs after.
        dialog.setNegativeButton(noButtonText == -1 ? R.string.misc_no : noButtonText, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (noButton != null) {
                    noButton.onClick(v);
                }
                dialog.dismiss();

            }
        });
        // Not cancelable, so the dialog ends only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void pushFragment(PPFragment fragment, String name) {
        // pushFragment adds to the back stack without clearing it, unlike replaceFragment. The
        // default animation slides in from the right.
        pushFragment(fragment, FragmentAnimation.FROM_RIGHT, name);
    }

    public void pushFragment(PPFragment fragment, FragmentAnimation animation) {
        setCurrentFragment(fragment, animation, true, false);
    }

    public void pushFragment(PPFragment fragment, FragmentAnimation animation, String name) {
        setCurrentFragment(fragment, animation, true, name, false);
    }

    public void pushFragment(PPFragment fragment) {
        pushFragment(fragment, FragmentAnimation.FROM_RIGHT);
    }


    public void replaceFragment(PPFragment fragment) {
        // The plain form slides in from the right and never forces. The boolean form uses no
        // animation and passes force through.
        replaceFragment(fragment, FragmentAnimation.FROM_RIGHT, false);
    }

    public void replaceFragment(PPFragment fragment, boolean force) {
        replaceFragment(fragment, FragmentAnimation.NONE, force);
    }

    /*
        Get medical help
     */

    public Topics getEmergency(int index) {
        return getPPApplication().getEmergency().get(index);
    }

    public Topics getTopicFromCategory(int index, int category) {
        // The category is compared with ids from the loaded data, so data must be present. An
        // unknown category gives null.
        if (category == getInformationId()) {
            return getInformation(index);
        } else if (category == getAccidentId()) {
            return getAccident(index);
        } else if (category == getEmergencyId()) {
            return getEmergency(index);
        } else {
            return null;
        }
    }

    public List<Topics> getTopicListFromCategory(int category) {
        // Any exception, including data not loaded yet, is logged and turns into null.
        try {
            if (category == getInformationId()) {
                return getPPApplication().getData().getCategories().getInformation().getTopics();
            } else if (category == getAccidentId()) {
                return getPPApplication().getData().getCategories().getAccident().getTopics();
            } else if (category == getEmergencyId()) {
                return getPPApplication().getData().getCategories().getEmergency().getTopics();
            } else if (category == getInformationWithAccidentsId()) {
                // The combined category lists information topics first, then accident topics. For
                // example, 3 information and 2 accident topics give a list of 5 with the
                // information ones first.
                ArrayList<Topics> topics = new ArrayList<Topics>();
                topics.addAll(getPPApplication().getData().getCategories().getInformation().getTopics());
                topics.addAll(getPPApplication().getData().getCategories().getAccident().getTopics());
                return topics;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getInformationWithAccidentsId() {
        // A fixed id not taken from the data. Real category ids are checked first in
        // getTopicListFromCategory, so a real category with id 100 would win over this one.
        return 100;
    }

    public Topics getInformation(int index) {
        return getPPApplication().getInformation().get(index);
    }

    public Topics getAccident(int index) {
        return getPPApplication().getAccidents().get(index);
    }

    /*
     * Categories ID
     */
    public int getEmergencyId() {
        return getPPApplication().getData().getCategories().getEmergency().getId();
    }

    public int getInformationId() {
        return getPPApplication().getData().getCategories().getInformation().getId();
    }

    public int getAccidentId() {
        return getPPApplication().getData().getCategories().getAccident().getId();
    }

    /**
     * Toolbar tab
     */
    protected ToggleButton torchToolbar, metronomeToolbar;

    /**************************************************************************************************/
    /*									Flash light													  */
    /**************************************************************************************************/
    public void setTorch() {
        // Requires cam to be non-null, which onCheckedChanged checks. The flash mode flips between
        // off and torch, and the preview starts or stops with it. Any other mode leaves things
        // unchanged. A null mode, meaning the camera reports no flash, opens BlankActivity
        // instead.
        try {
            Parameters parameters = cam.getParameters();

            String aktual = parameters.getFlashMode();
            if (aktual != null) {
                if (aktual.equals(Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(parameters);
                    cam.startPreview();
                    setTorchButtonsChecked(true);
                } else if (aktual.equals(Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    cam.setParameters(parameters);
                    cam.stopPreview();
                    setTorchButtonsChecked(false);
                }
            } else {
                showBlankActivity();
            }
        } catch (RuntimeException re) {
            // If the camera fails, both toggles are shown as off and a toast explains it.
            setTorchButtonsChecked(false);
            Toast.makeText(this, R.string.unable_to_launch_torch, Toast.LENGTH_LONG).show();
            re.printStackTrace();
        }
    }

    public boolean isFlashLightOn() {
        // Mirrors the last value passed to setTorchButtonsChecked.
        return isFlashLightOn;
    }

    public boolean permissionForCameraGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCamera(){
        // After the first request, later calls in the same instance do nothing, even if the user
        // denied it.
        if (!permissionCameraAsked) {
            permissionCameraAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionList, @NonNull int[] grantResultList) {
        super.onRequestPermissionsResult(requestCode, permissionList, grantResultList);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the explanation dialog.
            if (grantResultList.length > 0 && grantResultList[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                final CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.misc_info);
                dialog.setMessage(R.string.camera_permission_needed_flashlight);
                dialog.setPositiveButton(R.string.OK, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    public void openCamera() {

        // the torch is not used on tablets and on the LG-P970 model
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && cam == null
                && !Build.MODEL.toLowerCase().equals("lg-p970") && !isThisDeviceTablet()) {
            // Without permission it only asks. The camera is then opened from
            // onRequestPermissionsResult once permission is granted.
            if (permissionForCameraGranted()) {
                try {
                    cam = Camera.open();
                    Log.d("CAMERA", "Camera opened: " + cam);
                } catch (Exception e) {
                    Log.d("CAMERA", "Unable to access Camera: " + e.getLocalizedMessage());
                }
            } else {
                requestPermissionForCamera();
            }
        }
    }

    /**
     * With close_all true the camera is always released. With false it is released only when the
     * flash is off or its mode is null. Example: with the torch lit, onPause keeps the camera so
     * the light stays on.
     */
    public void closeCamera(boolean close_all) {
        if (cam != null) {
            if (close_all) {
                setTorchButtonsChecked(false);
                cam.release();
                cam = null;
            } else {
                String aktual = cam.getParameters().getFlashMode();
                if (aktual != null) {
                    if (aktual.equals(Parameters.FLASH_MODE_OFF)) {
                        setTorchButtonsChecked(false);
                        cam.release();
                        cam = null;
                    }
                } else {
                    setTorchButtonsChecked(false);
                    cam.release();
                    cam = null;
                }
            }
         }
    }

    void setTorchButtonsChecked(boolean checked) {
        // The flag is set first. If a setChecked call throws, for example while torchToolbar is
        // still null, the error is logged and the flag keeps the new value.
        isFlashLightOn = checked;
        try {
            torchSlideMenu.setChecked(checked);
            torchToolbar.setChecked(checked);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**************************************************************************************************/

    public List<Medik> getMedicalFacilities() {
        // Reads the medik list from the facilities response that the facilities task stored in the
        // application.
        return getPPApplication().getFacilites().getMedik();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tries to open the camera on every resume, under the flash, model and tablet conditions
        // in openCamera.
        openCamera();
    }

    @Override
    protected void onPause() {
        // Called before super.onPause so that a lit torch keeps the camera.
        closeCamera(false);
        super.onPause();
    }

    /**
     * Helper to detect if the set superset contains all elements in the set
     * subset.
     */
    protected boolean isSubsetOf(Collection<String> subset,
                                 Collection<String> superset) {
        // An empty subset returns true. Each element costs one contains call on the superset.
        for (String string : subset)
            if (!superset.contains(string))
                return false;
        return true;
    }

    public Medik getMedicalFacility(int index) {
        return getPPApplication().getMedicalFacialites().get(index);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_toolbar_torch:
            case R.id.tb_menu_torch:
                if (cam != null) {
                    // Checking one torch button changes the other through setTorchButtonsChecked,
                    // which raises a second onCheckedChanged. This flag lets the first event act
                    // and swallows the echoed one. The echo comes during setTorch, so the flag is
                    // cleared after it also when no echo came.
                    if (!stateWasChangedRecently) {
                        stateWasChangedRecently = true;
                        setTorch();
                        stateWasChangedRecently = false;
                    } else {
                        stateWasChangedRecently = false;
                    }
                } else if (isChecked) {
                    // With no camera held, checking a torch toggle opens BlankActivity instead,
                    // and showBlankActivity turns the toggles back off.
                    showBlankActivity();
                }
                break;
            case R.id.tb_menu_metronome:
            case R.id.tb_toolbar_metronome:
                // The first event sets the flag and copies the state to the twin toggle. The
                // setChecked call on the twin raises a second event, which clears the flag here
                // and stops.
                if (stateWasChangedRecently) {
                    stateWasChangedRecently = false;
                    break;
                }
                stateWasChangedRecently = true;
                if (buttonView.getId() == R.id.tb_toolbar_metronome) {
                    metronomeSlideMenu.setChecked(isChecked);
                } else {
                    metronomeToolbar.setChecked(isChecked);
                }
                // isPlaying always returns false in this class, so playMetronom is the branch
                // taken. The play and pause methods here do nothing, and subclasses can override
                // all three.
                if (isPlaying()) {
                    pauseMetronom();
                } else {
                    playMetronom();
                }
                break;
        }
    }

    private void showBlankActivity() {
        // Both toggles are reset to off before BlankActivity starts.
        setTorchButtonsChecked(false);
        startActivity(new Intent(this, BlankActivity.class));
    }

    public boolean isPlaying() {
        return false;
    }

    public void pauseMetronom() {

    }

    public void playMetronom() {
    }

    public void callPhoneNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL fills in the number without calling, so no call permission is needed. If no
        // app handles it, an info dialog is shown.
        intent.setData(Uri.parse("tel:" + number));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException nnf) {
            showInfo(R.string.call_error);
        }
    }

    public void showMyPosition() {
        // When offline, only a message is shown. Otherwise a current MapsFragment is re-centred on
        // the user, or the facility map opens in search-my-position mode.
        if (!isOnline()) {
            showInfo(getString(R.string.Internet_connectivity_issue_Message));
            return;
        }
        PPFragment f = (PPFragment) getSupportFragmentManager().findFragmentById(currentFragmentId);
        if (f != null && f instanceof MapsFragment) {
            ((MapsFragment) f).goToMyPosition();
        } else {
            replaceFragment(FacilityMapFragment.getInstance(MapsFragment.SEARCH_MY_POSITION));
        }
    }

    public TopBarButtonsManager.Icons setupIcon(TopBarButtonsManager.Icons icons, TopBarButtonsManager.Status status) {
        // The base version returns null and does nothing with the icons or status.
        return null;
    }

    public int getToolbarMeasureHeight() {
        // Returns 0 when toolbar is null, and also before the toolbar has been measured.
        if (toolbar != null) {
            return toolbar.getMeasuredHeight();
        }
        return 0;
    }

    public int getMeasuredHeight() {
        return 0;
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    public static void loadImage(Resources resources, String src, ImageView img, int size, boolean background) {
        // Asks for garbage collection before decoding, and catches OutOfMemoryError so a failed
        // decode leaves the view unchanged. The file is decoded to fit size by size pixels.
        System.gc();
        try {

            Bitmap bitmap = AddProfileFragment.decodeFile(src, size, size);
            // Background mode sets the bitmap as the view's background, even if it is null. Source
            // mode falls back to the add-profile icon when decoding returns null.
            if (background) {
                setDrawable(resources, img, bitmap);
            } else {
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                } else {
                    img.setImageResource(R.drawable.ico_dodajprofil);
                }
                img.invalidate();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }


    public void refreshUser() {
        // The field is overwritten either way, so a removed default user clears it and the header
        // shows the login text.
        User user = DataBaseContentManager.getDefaultUser(getContentResolver());
        if (user != null) {
            this.user = user;
            userName.setText(user.getName() + " " + user.getSecName());
            if (!TextUtils.isEmpty(user.getImage())) {
                // The avatar is drawn as a background at 60 dp converted with dpToPx.
                loadImage(getResources(), user.getImage(), userImage, PPBaseActivity.dpToPx(60, this), true);
            } else {
                userImage.setBackgroundResource(R.drawable.ico_profil);
            }
        } else {
            this.user = null;
            userImage.setBackgroundResource(R.drawable.ico_profil);
            userName.setText(R.string.menu_login);
        }
    }

    public static void setDrawable(Resources resources, ImageView view, Bitmap bitmap) {
        // setBackground exists only from API 16 on. Older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
            view.invalidate();
        } else {
            view.setBackground(new BitmapDrawable(resources, bitmap));
            view.invalidate();
        }
    }


    public List<AedPoint> getAedPointsForCity(String cityKey) {
        // Returns null for a city with no entry.
        return aedPoints.get(cityKey);
    }

    public void setAedPointsMap(Map<String, List<AedPoint>> aedPoints) {
        this.aedPoints = aedPoints;
    }


    public boolean isThisDeviceTablet() {
        // A tablet here means only that lock_screen is false; the screen is not measured.
        return !lockScreen;
    }

    public void setAlarm(Calendar c) {
        PPAlarmManager.startAlarm(this, c);
    }

    public void stopAlarm(Calendar c) {
        if (c == null) {
            return;
        }
        PPAlarmManager.cancelNotification(this, c);
    }

    /**
     * Settings hold the id of the one scheduled alarm. For an item whose notification was already
     * shown, its alarm is stopped if it is the active one, the nearest future item is scheduled,
     * and its id is stored, or -1 when there is none. Otherwise, if compareStringDate matches c
     * against the active item, the old alarm is stopped and c becomes the active alarm.
     */
    public void updateAlarm(Calendar c) {
        int activeCalendarItemId = getPPApplication().getSettings().getActiveCalendarItemId();
        if (c.isShowedNotification()) {
            if (activeCalendarItemId == c.getId()) {
                stopAlarm(c);
            }
            Calendar closestItem = DataBaseContentManager.getCalendarClosestDate(getContentResolver());
            if (closestItem != null) {
                setAlarm(closestItem);
            }
            getPPApplication().getSettings().setActiveCalendarItemId(closestItem == null ? -1 : closestItem.getId());
        } else {
            Calendar activeItem = DataBaseContentManager.getCalendarItemById(getContentResolver(), activeCalendarItemId);
            if (AddReminderFragment.compareStringDate(c, activeItem)) {
                stopAlarm(DataBaseContentManager.getCalendarItemById(getContentResolver(), activeCalendarItemId));
                if (c != null) {
                    setAlarm(c);
                    getPPApplication().getSettings().setActiveCalendarItemId(c.getId());
                }
            }
        }
    }

    public boolean isOnline() {
        // True while a network is connected or still connecting, not only once a connection is
        // fully made.
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }


    public int getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUser(int id) {
        selectedUserId = id;
    }


    /**
     * Uses the same test as isOnline and gives the same result.
     */
    public boolean checkOnlineState() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    public void setLocale(String languageToLoad) {
        Settings settings = getPPApplication().getSettings();
        // Both the locale and the language code are stored. getLanguage, which the quiz check in
        // initLayout uses, reads the language code.
        settings.setLocale(languageToLoad);
        settings.setLanguage(languageToLoad);
    }

    public Locale getLocale() {
        return getPPApplication().getSettings().getLocale();
    }

    public String getLanguage() {
        return getPPApplication().getSettings().getLanguage();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, when the application may not be attached yet. getLocaleHelper
        // then builds a Settings object from the base context.
        super.attachBaseContext(getLocaleHelper(base).onAttach(base));
    }

    public LocaleHelper getLocaleHelper(Context c) {
        return LocaleHelper.getInstance(getPPApplication() == null ? new Settings(c) : getPPApplication().getSettings());
    }

}
