/*
 * Builds the end-of-game form screen with libGDX scene2d. It shows the player's points from the
 * score manager and collects gender and whether the player took part in the training. When they
 * did, it also collects age, school, postcode and town, then passes everything to the game
 * object's sendScore. show() runs its setup steps in a fixed order (textures and fonts, styles,
 * widgets, listeners), because each step reads fields the one before fills. Layout values are
 * scaled from a 2560x1440 reference, text fields are filled through native text prompts, and
 * checkSchool and checkAge apply an index into the same lists handed to the Android dialogs.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;

import de.tomgrill.gdxdialogs.core.GDXDialogs;
import de.tomgrill.gdxdialogs.core.dialogs.GDXTextPrompt;
import de.tomgrill.gdxdialogs.core.listener.TextPromptListener;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.gamerunner.AndroidInterface;
import pl.evtario.orange.pierwszapomoc.gamerunner.api.School;
import pl.evtario.orange.pierwszapomoc.gamerunner.api.SchoolsResponse;
import pl.evtario.orange.pierwszapomoc.gamerunner.score.ScoreManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SummaryScreen implements Screen {

    /**
     * Name given to the age picker when it is built; checkAge replaces it with the age text, so
     * while the name still equals this value validation treats the age as not picked.
     */
    private final static String AGE_PICKER_NAME = "AGE_PICKER_NAME";
    /**
     * Initial age picker text; it must stay a valid integer because saving parses the picker text
     * with Integer.parseInt.
     */
    private final static String DEFAULT_AGE = "7";
    /**
     * Placeholder text of the town field; validation rejects it and the prompt does not prefill
     * it, since both compare with this exact string.
     */
    private final static String DEFAULT_CITY_TEXT = "Miejscowość";
    /**
     * Placeholder of the postcode field, compared the same way as the town placeholder.
     */
    private final static String DEFAULT_CODE_TEXT = "Kod";
    /**
     * While the school picker shows this text, validation treats the school as not chosen.
     */
    private final static String DEFAULT_SCHOOL_PICK_TEXT = "Wybierz szkołę";

    /**
     * Paddings in pixels at the 2560x1440 reference; setUpTextures copies them into the float
     * fields, multiplied by wScale when the screen differs.
     */
    private final static int TABLE_CELL_LABEL_PADDING_SMALL = 18;
    private final static int TABLE_CELL_LABEL_PADDING_LARGE = 30;


    private final static int TABLE_CELL_WIDGET_PADDING_SMALL = 12;
    private final static int TABLE_CELL_WIDGET_PADDING_MEDIUM = 18;
    private final static int TABLE_CELL_WIDGET_PADDING_LARGE = 48;
    private final static int TABLE_CELL_WIDGET_PADDING_XLARGE = 80;

    /**
     * Left and right inset of every form row at reference width; also subtracted twice from the
     * form width when sizing the fields.
     */
    private final static int TABLE_PADDING_LEFT_RIGHT = 150;

    /**
     * Score badge position in reference pixels, multiplied by wScale and hScale. The expanded Y is
     * used while the extra rows are shown and the form is taller. At 1920x1080 this gives x
     * 1252.5, y 637.5 and expanded y 862.5.
     */
    private final static float SCORE_POSITION_X = 1670;
    private final static float SCORE_POSITION_Y = 850;
    private final static float SCORE_POSITION_Y_EXPANDED = 1150;

    /**
     * Screen size divided by 2560x1440; both exactly 1 means textures and paddings are used
     * unscaled.
     */
    private float hScale;
    private float wScale;
    /**
     * Scaled copies of the padding constants, valid only after setUpTextures has run.
     */
    private float tablePaddingLR;

    private float cellLabelPaddingSmall;
    private float cellLabelPaddingLarge;
    private float widgetLabelPaddingSmall;
    private float widgetLabelPaddingMedium;
    private float widgetLabelPaddingLarge;
    private float widgetLabelPaddingXLarge;

    private Texture bgr;
    private Texture formBackground;
    private Texture cloud;
    private Texture checkedButtonTexture;
    private Texture normalButtonTexture;
    private Texture barSmallTexture;
    private Texture barMediumTexture;
    private Texture barLargeTexture;
    private Texture agePickerTexture;
    private Texture scoreTexture;
    /**
     * Fixed 1600x960 region of the repeat-wrapped background texture, drawn in camera units.
     */
    private TextureRegion backgroundRegion;
    private Stage stage;
    private Texture saveButtonTexture;
    private Texture exitIco;

    /**
     * Camera with a 1600x960 world, used only for the background batch; the stage has its own
     * pixel viewport.
     */
    private final OrthographicCamera camera;

    private BitmapFont robotoFont;
    private BitmapFont robotoFontLarge;
    private BitmapFont robotoFontXLarge;
    private Label.LabelStyle labelStyle;
    private Label.LabelStyle scoreLabelStyle;
    private Label.LabelStyle scorePostfixLabelStyle;
    /**
     * Built once in setUpButtons and re-added to moreDataTable each time the yes option is
     * checked.
     */
    private Table codeCityFields;

    private TextButton.TextButtonStyle stylePostcodeField;
    private TextButton.TextButtonStyle styleCityField;
    private TextButton.TextButtonStyle styleSchoolTextButton;
    private TextButton.TextButtonStyle styleAgeTextButton;
    private TextButton.TextButtonStyle styleSaveButton;
    private ImageButton.ImageButtonStyle styleRadioButton;

    private Texture cursorTexture;
    private Table rootTable;
    /**
     * Holds the age, school, postcode and town rows; left empty while yes is unchecked.
     */
    private Table moreDataTable;
    private TextButton saveButton;
    private TextButton schoolPicker;
    private Table scoreTable;

    private ImageButton womanButton;
    private ImageButton manButton;
    private ImageButton yesButton;
    private ImageButton noButton;
    private ImageButton exitButton;
    private Label ageLabel;

    private TextButton agePicker;
    private TextButton cityField;
    private TextButton postcodeField;

    /**
     * Null when the game has no cached list, in which case show() fetches it. Its order must match
     * schoolNames, because checkSchool maps a dialog index straight into this list.
     */
    private List<School> schools = new ArrayList<>();

    private final PPGame ppGame;

    private final AndroidInterface androidInterface;
    private final GDXDialogs dialogs;

    /**
     * Names handed to the school dialog, one per school, in the order of schools.
     */
    private final ArrayList<String> schoolNames = new ArrayList<>();
    /**
     * Ages 7 to 101 inclusive, filled in setUpButtons; checkAge reads its argument as an index
     * into this list.
     */
    private ArrayList<Integer> ageRange = new ArrayList<Integer>();
    private final ScoreManager scoreManager;


    /**
     * Screen size taken at construction. Layout uses these, so a later resize only updates the
     * stage viewport and does not rebuild the form.
     */
    private final int width;
    private final int height;

    /**
     * Values sent on save, written only by validateData. They are filled from the fields when yes
     * is chosen and valid, and reset to null and false when no is chosen.
     */
    private String schoolName;
    private String postCode;
    private String city;
    private boolean isPresent;


    public SummaryScreen(PPGame game, AndroidInterface androidInterface, GDXDialogs dialogs) {
        ppGame = game;
        this.dialogs = dialogs;

        scoreManager = ScoreManager.getInstance();

        this.androidInterface = androidInterface;

        camera = new OrthographicCamera();
        camera.setToOrtho(false, 1600, 960);

        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();
        // May be null; show() checks this before building the school names.
        schools = ppGame.getSchoolsList();
    }

    @Override
    public void show() {
        // The viewport works in real screen pixels, so every widget size and position below is in
        // pixels; routing input to the stage lets its buttons receive touches.
        stage = new Stage(new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        Gdx.input.setInputProcessor(stage);
        // Form panel is 80% of the screen width and 50% of its height, centred; the yes listener
        // grows it to 90% height.
        rootTable = new Table();
        rootTable.setWidth(width * 0.8f);
        rootTable.setHeight(height * 0.5f);
        rootTable.setOrigin(Align.center);
        rootTable.setPosition(width / 2, height / 2, Align.center);

        moreDataTable = new Table();
        formBackground = new Texture("bg_formularza.png");
        rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(formBackground)));

        bgr = new Texture("blue_bg.png");
        // Repeat wrap lets the 1600x960 region tile the image when the texture is smaller than
        // that.
        bgr.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        cloud = new Texture("chmurka.png");
        backgroundRegion = new TextureRegion(bgr, 1600, 960);

        // Order matters: styles wrap the textures and fonts from setUpTextures, buttons use those
        // styles, and listeners attach to those buttons.
        setUpTextures();
        setuUpStyle();
        setUpButtons();
        setUpListeners();
        // Without a cached list the schools are requested asynchronously. Until a successful reply
        // arrives schoolNames stays empty, and after a failure or an unsuccessful reply it stays
        // empty with only a log entry written.
        if (schools == null) {
            ppGame.getSchools().enqueue(new Callback<SchoolsResponse>() {
                @Override
                public void onResponse(Call<SchoolsResponse> call, Response<SchoolsResponse> response) {
                    if (response.isSuccessful()) {
                        // The reply body replaces the list, then names are built from it so both
                        // stay in the same order.
                        schools = response.body().getSchools();
                        setUpSchools();
                    }
                }

                @Override
                public void onFailure(Call<SchoolsResponse> call, Throwable t) {
                    Gdx.app.log("responseOnFailure", "getSchools()", t);
                }
            });
        } else {
            setUpSchools();
        }


    }

    /**
     * Each texture is first loaded at native size and kept only when both scales are exactly 1.
     */
    private void setUpTextures() {
        checkedButtonTexture = new Texture("orange_circle_xxhdpi.png");
        normalButtonTexture = new Texture("white_circle_xxhdpi.png");
        barSmallTexture = new Texture("belka_bez_strzalki.png");
        cursorTexture = new Texture("kursor.png");
        barMediumTexture = new Texture("belka_srednia.png");
        saveButtonTexture = new Texture("button_zapisz.png");
        barLargeTexture = new Texture("belka_dluga.png");
        scoreTexture = new Texture("pole_punkty.png");
        exitIco = new Texture("btn_menu_orange.png");

        agePickerTexture = new Texture("belka_ze_strzalka2.png");

        // Example: on 1920x1080 both scales are 0.75, so the fonts get sizes 42, 75 and 105.
        wScale = width / 2560f;
        hScale = height / 1440f;
        robotoFont = ppGame.getFont((int) (56 * wScale));
        robotoFontLarge = ppGame.getFont((int) (100 * wScale));
        robotoFontXLarge = ppGame.getFont((int) (140 * wScale));
        tablePaddingLR = TABLE_PADDING_LEFT_RIGHT;
        cellLabelPaddingLarge = TABLE_CELL_LABEL_PADDING_LARGE;
        cellLabelPaddingSmall = TABLE_CELL_LABEL_PADDING_SMALL;
        widgetLabelPaddingSmall = TABLE_CELL_WIDGET_PADDING_SMALL;
        widgetLabelPaddingMedium = TABLE_CELL_WIDGET_PADDING_MEDIUM;
        widgetLabelPaddingLarge = TABLE_CELL_WIDGET_PADDING_LARGE;
        widgetLabelPaddingXLarge = TABLE_CELL_WIDGET_PADDING_XLARGE;
        // The early return keeps the native textures and the unscaled padding values copied above.
        if (wScale == 1 && hScale == 1) return;
        // when only the width differs from the reference size, scale uniformly by width
        float scaleY = hScale;
        // Example: 1280x1440 gives wScale 0.5 and hScale 1, so scaleY becomes 0.5 and images keep
        // their proportions.
        if (wScale != 1 && scaleY == 1) scaleY = wScale;
        // Each native texture is disposed before its field is replaced by a scaled copy, so only
        // the scaled one remains for the styles built later.
        checkedButtonTexture.dispose();
        checkedButtonTexture = ppGame.scaleTexture("orange_circle_xxhdpi.png", wScale, scaleY);
        normalButtonTexture.dispose();
        normalButtonTexture = ppGame.scaleTexture("white_circle_xxhdpi.png", wScale, scaleY);
        barSmallTexture.dispose();
        barSmallTexture = ppGame.scaleTexture("belka_bez_strzalki.png", wScale, scaleY);
        cursorTexture.dispose();
        cursorTexture = ppGame.scaleTexture("kursor.png", wScale, scaleY);
        barMediumTexture.dispose();
        barMediumTexture = ppGame.scaleTexture("belka_srednia.png", wScale, scaleY);
        saveButtonTexture.dispose();
        saveButtonTexture = ppGame.scaleTexture("button_zapisz.png", wScale, scaleY);
        barLargeTexture.dispose();
        barLargeTexture = ppGame.scaleTexture("belka_dluga.png", wScale, scaleY);
        scoreTexture.dispose();
        scoreTexture = ppGame.scaleTexture("pole_punkty.png", wScale, scaleY);
        exitIco.dispose();
        exitIco = ppGame.scaleTexture("btn_menu_orange.png", wScale, scaleY);
        agePickerTexture.dispose();
        agePickerTexture = ppGame.scaleTexture("belka_ze_strzalka2.png", wScale, scaleY);

        // Paddings follow the width scale only, even when the height scale differs.
        tablePaddingLR = TABLE_PADDING_LEFT_RIGHT * wScale;
        cellLabelPaddingLarge = TABLE_CELL_LABEL_PADDING_LARGE * wScale;
        cellLabelPaddingSmall = TABLE_CELL_LABEL_PADDING_SMALL * wScale;
        widgetLabelPaddingSmall = TABLE_CELL_WIDGET_PADDING_SMALL * wScale;
        widgetLabelPaddingMedium = TABLE_CELL_WIDGET_PADDING_MEDIUM * wScale;
        widgetLabelPaddingLarge = TABLE_CELL_WIDGET_PADDING_LARGE * wScale;
        widgetLabelPaddingXLarge = TABLE_CELL_WIDGET_PADDING_XLARGE * wScale;
    }

    /**
     * Appends one name per school without clearing schoolNames, so names line up with schools
     * indexes as long as this runs once per list.
     */
    private void setUpSchools() {
        for (School school : schools) {
            schoolNames.add(school.getSchool());
        }
    }

    private void setUpListeners() {
        schoolPicker.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hands the dialog this screen and the name list; checkSchool turns a chosen index
                // back into a School.
                androidInterface.schoolsDialog(SummaryScreen.this, schoolNames);
            }
        });
        agePicker.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same pattern for age; checkAge turns the chosen index into an age.
                androidInterface.ageDialog(SummaryScreen.this, ageRange);
            }
        });
        saveButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (validateData()) {
                    // parseInt succeeds because the picker text is either DEFAULT_AGE or a number
                    // from ageRange set by checkAge; the picker's current number is sent even when
                    // no is chosen.
                    ppGame.sendScore(
                            scoreManager.getPoints(),
                            getSex(),
                            Integer.parseInt(agePicker.getText().toString()),
                            city,
                            postCode,
                            isPresent,
                            schoolName);
                }
                return true;
            }
        });
        postcodeField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GDXTextPrompt prompt = dialogs.newDialog(GDXTextPrompt.class);
                prompt.setTitle("Podaj kod pocztowy");
                prompt.setCancelButtonLabel("Anuluj");
                prompt.setConfirmButtonLabel("Zapisz");
                // Prefill the prompt only with a value the player typed, not the placeholder.
                if (!postcodeField.getText().toString().equals(DEFAULT_CODE_TEXT)) {
                    prompt.setValue(postcodeField.getText());
                }
                prompt.setTextPromptListener(new TextPromptListener() {
                    @Override
                    public void confirm(String text) {
                        // Blank or whitespace-only input keeps the current text; the format is
                        // checked only on save.
                        if (!text.trim().isEmpty()) {
                            postcodeField.setText(text);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                prompt.build().show();
            }
        });
        // Town prompt follows the same steps as the postcode prompt: prefill unless placeholder,
        // ignore blank input.
        cityField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GDXTextPrompt prompt = dialogs.newDialog(GDXTextPrompt.class);
                prompt.setTitle("Podaj miejscowość");
                prompt.setCancelButtonLabel("Anuluj");
                prompt.setConfirmButtonLabel("Zapisz");
                if (!cityField.getText().toString().equals(DEFAULT_CITY_TEXT)) {
                    prompt.setValue(cityField.getText());
                }
                prompt.setTextPromptListener(new TextPromptListener() {
                    @Override
                    public void confirm(String text) {
                        if (!text.trim().isEmpty()) {
                            cityField.setText(text);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                prompt.build().show();
            }
        });
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ppGame.closeGame("Czy chcesz wyjść z gry?", "Tak", false);
            }
        });
        // Fires on every checked-state change of yes, including when checking no makes the button
        // group uncheck yes, so it both expands and collapses the form.
        yesButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (yesButton.isChecked()) {
                    // setHeight keeps the bottom-left corner, so the panel is re-centred after
                    // growing; the score badge moves up to stay above the taller form.
                    rootTable.setHeight(height * 0.9f);
                    rootTable.setOrigin(Align.center);
                    rootTable.setPosition(width / 2, height / 2, Align.center);
                    scoreTable.setOrigin(0, 0);
                    scoreTable.setPosition(SCORE_POSITION_X * wScale, SCORE_POSITION_Y_EXPANDED * hScale);
                    addMoreData();
                } else {
                    // Only the rows are removed. The widgets keep their text, so a later expand
                    // shows the earlier entries again.
                    moreDataTable.clearChildren();
                    rootTable.setHeight(height * 0.5f);
                    rootTable.setOrigin(Align.center);
                    scoreTable.setOrigin(0, 0);
                    scoreTable.setPosition(SCORE_POSITION_X * wScale, SCORE_POSITION_Y * hScale);
                    rootTable.setPosition(width / 2, height / 2, Align.center);
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first problem with one toast: gender, then age when yes
     * is checked, then the yes/no choice. No skips the school, postcode and town checks and resets
     * the stored values. Yes requires a chosen school, a valid postcode and a non-blank town that
     * is not the placeholder.
     */
    private boolean validateData() {
        if (getSex() == null) {
            androidInterface.toast("Proszę wybrać płeć");
            return false;
        }
        if (yesButton.isChecked()) {
            // An untouched picker still showing the default age counts as not picked, because only
            // checkAge changes its name.
            if (agePicker.getName().equals(AGE_PICKER_NAME)) {
                androidInterface.toast("Proszę wybrać wiek");
                return false;
            }

        }
        if (noButton.isChecked()) {
            schoolName = null;
            postCode = null;
            city = null;
            isPresent = false;
            return true;
        }

        if (yesButton.isChecked()) {
            if (schoolPicker.getText().toString().equals(DEFAULT_SCHOOL_PICK_TEXT)) {
                androidInterface.toast("Proszę wybrać szkołę");
                return false;
            } else if (postcodeField.getText().toString().trim().isEmpty() || postcodeField.getText().toString().trim().equals(DEFAULT_CODE_TEXT) ||
                    !validateZipCode(postcodeField.getText().toString().trim())) {
                androidInterface.toast("Proszę podać poprawny kod pocztowy");
                return false;
            } else if (cityField.getText().toString().trim().isEmpty() || cityField.getText().toString().trim().equals(DEFAULT_CITY_TEXT)) {
                androidInterface.toast("Proszę podać miejscowość");
                return false;
            } else {
                isPresent = true;
                schoolName = schoolPicker.getText().toString();
                // Stores the field texts as shown; the checks above used trimmed copies.
                postCode = postcodeField.getText().toString();
                city = cityField.getText().toString();
                return true;
            }
        } else {
            // Reached when neither yes nor no is checked, which happens only before the first
            // pick, since both start cleared.
            androidInterface.toast("Proszę zaznaczyć czy brałeś udział w szkoleniu.");
            return false;
        }
    }


    /**
     * Accepts exactly two digits, a hyphen and three digits: "12-345" passes, "12345" and "1-2345"
     * fail.
     */
    private boolean validateZipCode(String zipCode) {
        return (zipCode.length() == 6) && zipCode.matches("[0-9]{2}-[0-9]{3}");
    }

    private void setUpButtons() {
        // Clearing first keeps a repeated call from stacking a second set of rows.
        rootTable.clearChildren();
        womanButton = new ImageButton(styleRadioButton);
        manButton = new ImageButton(styleRadioButton);
        yesButton = new ImageButton(styleRadioButton);
        noButton = new ImageButton(styleRadioButton);

        Label womanLabel = new Label("kobieta", labelStyle);
        Label menLabel = new Label("mężczyzna", labelStyle);
        Label sexHeader = new Label("Płeć:", labelStyle);
        ageLabel = new Label("Wiek:", labelStyle);
        Label isOnTrainingHeader = new Label("Czy byłeś na szkoleniu w ramach akcji \"Umiem pomóc\"?", labelStyle);
        Label yesLabel = new Label("tak", labelStyle);
        Label noLabel = new Label("nie", labelStyle);

        // Points are read once here, so the badge shows the score as it was when the screen was
        // built.
        Label scoreNumLabel = new Label(String.valueOf(scoreManager.getPoints()), scoreLabelStyle);
        Label ptkLabel = new Label("pkt", scorePostfixLabelStyle);

        postcodeField = new TextButton(DEFAULT_CODE_TEXT, stylePostcodeField);
        cityField = new TextButton(DEFAULT_CITY_TEXT, styleCityField);
        schoolPicker = new TextButton(DEFAULT_SCHOOL_PICK_TEXT, styleSchoolTextButton);
        // Wrapping lets long school names break inside the picker's fixed width.
        schoolPicker.getLabel().setWrap(true);
        agePicker = new TextButton(DEFAULT_AGE, styleAgeTextButton);
        // Marks the age as not yet picked for validateData.
        agePicker.setName(AGE_PICKER_NAME);
        saveButton = new TextButton("ZAPISZ", styleSaveButton);

        exitButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(exitIco)));
        // Bottom-left corner sits 75*wScale from the left edge and 200*hScale below the top.
        exitButton.setPosition(75 * wScale, height - 200 * hScale);

        Table sexSubTable = new Table();
        sexSubTable.add(womanButton);
        sexSubTable.add(womanLabel)
                .padLeft(cellLabelPaddingSmall)
                .padRight(widgetLabelPaddingXLarge);
        sexSubTable.add(manButton);
        sexSubTable.add(menLabel)
                .padLeft(cellLabelPaddingSmall);


        codeCityFields = new Table();
        // Inner width is 80% of the screen minus both insets. At 1920 wide this is 1536 - 2*112.5
        // = 1311, so the postcode gets 437 px, a 60 px gap, and the town 874 - 60 = 814 px,
        // filling the row exactly.
        codeCityFields.add(postcodeField)
                .width(((width * 0.8f) - tablePaddingLR * 2) / 3)
                .height(barSmallTexture.getHeight())
                .padRight(widgetLabelPaddingXLarge);
        codeCityFields.add(cityField)
                .width(((width * 0.8f) - tablePaddingLR * 2) / 3 * 2 - (widgetLabelPaddingXLarge))
                .height(barMediumTexture.getHeight());

        Table yesNoSubTable = new Table();
        yesNoSubTable.add(yesButton);
        yesNoSubTable.add(yesLabel)
                .padLeft(cellLabelPaddingSmall)
                .padRight(widgetLabelPaddingXLarge);
        yesNoSubTable.add(noButton);
        yesNoSubTable.add(noLabel)
                .padLeft(cellLabelPaddingSmall);

        scoreTable = new Table();
        scoreTable.add(scoreNumLabel)
                .padRight(12);
        scoreTable.add(ptkLabel)
                .padTop(12);
        // The score badge is sized to its texture and placed in stage pixels outside rootTable, so
        // form layout does not move it.
        scoreTable.setSize(scoreTexture.getWidth(), scoreTexture.getHeight());
        scoreTable.setBackground(new TextureRegionDrawable(new TextureRegion(scoreTexture)));
        scoreTable.setOrigin(0, 0);
        scoreTable.setPosition(SCORE_POSITION_X * wScale, SCORE_POSITION_Y * hScale);

        // At most and at least one checked. uncheckAll still clears both at start, so the player
        // must choose, and after that the group keeps one checked.
        ButtonGroup<ImageButton> genderButtonGroup = new ButtonGroup<>();
        genderButtonGroup.setMaxCheckCount(1);
        genderButtonGroup.setMinCheckCount(1);
        genderButtonGroup.add(womanButton, manButton);
        genderButtonGroup.uncheckAll();

        ButtonGroup<ImageButton> yesNoButtonGroup = new ButtonGroup<>();
        yesNoButtonGroup.setMaxCheckCount(1);
        yesNoButtonGroup.setMinCheckCount(1);
        yesNoButtonGroup.add(yesButton, noButton);
        yesNoButtonGroup.uncheckAll();

        ageRange.clear();
        // 95 values: index 0 is 7 and index 94 is 101.
        for(int i = 7; i <= 101; i++ ) {
            ageRange.add(i);
        }

        rootTable.defaults().align(Align.left);
        rootTable.add(sexHeader)
                .pad(cellLabelPaddingLarge, tablePaddingLR, cellLabelPaddingSmall, tablePaddingLR)
                .row();
        rootTable.add(sexSubTable)
                .pad(widgetLabelPaddingSmall, tablePaddingLR, widgetLabelPaddingSmall, tablePaddingLR)
                .align(Align.left);
        rootTable.row();
        rootTable.add(isOnTrainingHeader)
                .pad(cellLabelPaddingLarge, tablePaddingLR, cellLabelPaddingSmall, tablePaddingLR)
                .row();
        rootTable.add(yesNoSubTable)
                .pad(widgetLabelPaddingSmall, tablePaddingLR, widgetLabelPaddingSmall, tablePaddingLR);
        rootTable.row();
        // Empty row that addMoreData fills when yes is checked.
        rootTable.add(moreDataTable);
        rootTable.row();
        rootTable.add(saveButton)
                .pad(widgetLabelPaddingLarge, tablePaddingLR, widgetLabelPaddingLarge, tablePaddingLR)
                .align(Align.center);
        rootTable.row();
        // Actors added later are drawn on top, so the badge and exit button stay above the form
        // panel.
        stage.addActor(rootTable);
        stage.addActor(scoreTable);
        stage.addActor(exitButton);
    }

    private void addMoreData() {
        // Clearing first stops re-checking yes from duplicating rows; the same widget instances
        // are re-added, so their text persists.
        moreDataTable.clearChildren();
        moreDataTable.defaults().align(Align.left);
        moreDataTable.add(ageLabel)
                .pad(cellLabelPaddingLarge, tablePaddingLR, cellLabelPaddingSmall, tablePaddingLR)
                .row();
        // The age picker takes a third of the inner width and the school picker the full inner
        // width, using the same formula as the postcode row.
        moreDataTable.add(agePicker)
                .pad(widgetLabelPaddingSmall, tablePaddingLR, widgetLabelPaddingSmall, tablePaddingLR)
                .width(((width * 0.8f) - tablePaddingLR * 2) / 3)
                .height(barSmallTexture.getHeight())
                .row();
        moreDataTable.add(schoolPicker)
                .pad(cellLabelPaddingLarge, tablePaddingLR, cellLabelPaddingLarge, tablePaddingLR)
                .width((width * 0.8f) - tablePaddingLR * 2)
                .row();
        moreDataTable.add(codeCityFields)
                .pad(widgetLabelPaddingMedium, tablePaddingLR, widgetLabelPaddingMedium, tablePaddingLR)
                .row();
    }

    /**
     * Must run after setUpTextures: each drawable wraps the texture object current at this moment,
     * so replacing a texture field later would not reach the styles.
     */
    private void setuUpStyle() {
        labelStyle = new Label.LabelStyle(robotoFont, Color.WHITE);
        scoreLabelStyle = new Label.LabelStyle(robotoFontXLarge, Color.WHITE);
        scorePostfixLabelStyle = new Label.LabelStyle(robotoFontLarge, Color.WHITE);

        styleRadioButton = new ImageButton.ImageButtonStyle();
        // Radio buttons show the checked texture when checked or pressed and the normal texture
        // otherwise.
        styleRadioButton.checked = new TextureRegionDrawable(new TextureRegion(checkedButtonTexture));
        styleRadioButton.up = new TextureRegionDrawable(new TextureRegion(normalButtonTexture));
        styleRadioButton.down = new TextureRegionDrawable(new TextureRegion(checkedButtonTexture));

        stylePostcodeField = new TextButton.TextButtonStyle();
        stylePostcodeField.up = new TextureRegionDrawable(new TextureRegion(barSmallTexture));
        stylePostcodeField.font = robotoFont;
        stylePostcodeField.fontColor = Color.BLACK;

        styleCityField = new TextButton.TextButtonStyle();
        styleCityField.up = new TextureRegionDrawable(new TextureRegion(barMediumTexture));
        styleCityField.font = robotoFont;
        styleCityField.fontColor = Color.BLACK;

        styleAgeTextButton = new TextButton.TextButtonStyle();
        styleAgeTextButton.up = new TextureRegionDrawable(new TextureRegion(agePickerTexture));
        styleAgeTextButton.font = robotoFont;
        styleAgeTextButton.fontColor = Color.BLACK;

        styleSchoolTextButton = new TextButton.TextButtonStyle();
        styleSchoolTextButton.up = new TextureRegionDrawable(new TextureRegion(barLargeTexture));
        // The school picker keeps the same bar in its checked state, so it looks the same after
        // being tapped.
        styleSchoolTextButton.checked = new TextureRegionDrawable(new TextureRegion(barLargeTexture));
        styleSchoolTextButton.font = robotoFont;
        styleSchoolTextButton.fontColor = Color.BLACK;

        styleSaveButton = new TextButton.TextButtonStyle();
        styleSaveButton.up = new TextureRegionDrawable(new TextureRegion(saveButtonTexture));
        styleSaveButton.font = robotoFont;
        styleSaveButton.fontColor = Color.WHITE;
    }

    /**
     * Returns the value sent with the score, or null when no gender is checked; validateData reads
     * null as not chosen.
     */
    private String getSex() {
        if (womanButton.isChecked()) {
            return "female";
        } else if (manButton.isChecked()) {
            return "male";
        } else {
            return null;
        }
    }

    @Override
    public void render(float delta) {
        // The background and clouds are drawn with the 1600x960 camera projection, then the stage
        // draws in pixels on top.
        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        ppGame.batch.setProjectionMatrix(camera.combined);
        ppGame.batch.begin();
        ppGame.batch.draw(backgroundRegion, 0, 0);
        ppGame.batch.draw(cloud, 50, 500);
        ppGame.batch.draw(cloud, 1250, 640);
        ppGame.batch.end();

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport is updated, with its camera centred; the form keeps the sizes computed
        // from the construction-time screen size.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }


    @Override
    public void dispose() {
        // Releases the stage and every texture this screen created, including the scaled copies
        // that replaced the native ones.
        stage.dispose();
        bgr.dispose();
        formBackground.dispose();
        cloud.dispose();
        checkedButtonTexture.dispose();
        normalButtonTexture.dispose();
        barSmallTexture.dispose();
        cursorTexture.dispose();
        barMediumTexture.dispose();
        saveButtonTexture.dispose();
        barLargeTexture.dispose();
        agePickerTexture.dispose();
        scoreTexture.dispose();
        exitIco.dispose();
    }

    /**
     * schoolIndex indexes schools, in the same order as schoolNames. Out-of-range values throw.
     * Picking a school overwrites any typed postcode and city with that school's data.
     */
    public void checkSchool(int schoolIndex) {
        School school = schools.get(schoolIndex);
        schoolPicker.setText(school.getSchool());
        postcodeField.setText(school.getZipCode());
        cityField.setText(school.getCity());

    }

    /**
     * Example: index 3 sets the text to 10. Setting the name to the age removes the not-picked
     * marker, so validation accepts it; an out-of-range index throws from ArrayList.get.
     */
    public void checkAge(int ageIndex) {
        agePicker.setText(ageRange.get(ageIndex).toString());
        agePicker.setName(ageRange.get(ageIndex).toString());
    }
}
