/*
 * Runs one first-aid quiz round on top of a scrolling scene. The world camera slides right each
 * frame until the victim comes into view. Then a stage panel with the step's question and answer
 * buttons appears, and an energy bar starts filling over about a minute. The first answer tapped,
 * or the bar filling up, locks the buttons, pins a numbered badge on the correct answer and opens
 * a message panel; its confirm button moves on to the next step, the next scenario or the summary
 * screen. The world is drawn through a fixed 1600×960 camera, while the UI sits on a screen-pixel
 * Stage scaled from a 2560×1440 design. The flags firstClick and firstGoodClick, the goodTB
 * reference and the badgedAnswers map tie the listeners, Timer tasks and step-reset code together.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;

import de.tomgrill.gdxdialogs.core.GDXDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.evtario.orange.pierwszapomoc.gamerunner.AndroidInterface;
import pl.evtario.orange.pierwszapomoc.gamerunner.models.MessageData;
import pl.evtario.orange.pierwszapomoc.gamerunner.scenario.Action;
import pl.evtario.orange.pierwszapomoc.gamerunner.scenario.Scenario;
import pl.evtario.orange.pierwszapomoc.gamerunner.scenario.ScenarioManager;
import pl.evtario.orange.pierwszapomoc.gamerunner.scenario.ScenarioStep;
import pl.evtario.orange.pierwszapomoc.gamerunner.score.ScoreManager;

public class GameScreen implements Screen {
    private final PPGame game;
    private final ScenarioManager scenarioManager;
    private final ScoreManager scoreManager;
    private final AndroidInterface androidInterface;
    private final GDXDialogs dialogs;
    private Stage stage;
    private TextureAtlas atlas;
    private Skin texturesSkin;
    /**
     * Answer options of the current scenario, replaced only by changeScene; the same list is
     * reused to rebuild the buttons for every step of that scenario.
     */
    private ArrayList<Action> actions = new ArrayList<>();
    /**
     * Answer styles differ only in their checked look: styleNormal stays grey, styleGood turns
     * green and styleBad orange with white text; the badge styles draw the step-number markers in
     * the good and wrong colours.
     */
    private TextButton.TextButtonStyle styleGood, styleNormal, styleBad, badgeGoodButtonStyle, badgeWrongButtonStyle;
    /**
     * firstClick and firstGoodClick gate the answer listeners so only the first tap of a step
     * counts; showGoodAnswer clears both and resetStep sets them again.
     */
    private boolean firstClick = true;
    private boolean firstGoodClick = true;
    /**
     * Top-centre step counter, created once by setCounterLabel and only given new text afterwards.
     */
    private TextButton counterLabel;

    private Texture greenButtonTexture, greyButtonTexture, orangeButtonTexture, toggleArrowDownTexture, toggleArrowUpTexture, exitIco;

    private Texture badgeGoodTexture, badgeWrongTexture;

    private Texture counterTexture, goodMessageTexture, wrongMessageTexture, summaryMessageTexture, summaryButtonTexture, goodButtonTexture, wrongButtonTexture;

    private BitmapFont comicFontLarge, comicFontLargeBold, comicFontXLargeBold, robotoFont, robotoFontLarge;
    private Table questionTable, rootTable, messageView;
    private Label question;
    private ImageButton toggleQuestionTableButton, exitButton;
    /**
     * True while the answer rows are collapsed and only the header row shows; flipped by the
     * toggle button and read by setRootTableHeight.
     */
    private boolean isQuestionHid = false;
    /**
     * Offset of the victim image past the end of the first background width, in world units; also
     * part of the camera stop point in moveCamera.
     */
    private int victimStartX;
    private float victimStartY;
    private Texture energyBarTexture;
    private Texture energyBarExpiredTexture;
    /**
     * World x of the energy bar; starts 100 units in from the right of the 1600-wide view and
     * moves with the camera, so the bar stays put on screen.
     */
    private int energyX;
    /**
     * Width of the expired overlay drawn inside the bar, from 0 up to the bar width minus 7;
     * taskTimeExpired grows it once per second.
     */
    private float energyExpiringX;
    /**
     * Shared list that prepareButtons clears and refills on every rebuild, so it holds the buttons
     * of the latest rebuild.
     */
    private ArrayList<TextButton> answerButtons = new ArrayList<>();
    private Texture background;
    private Texture backgroundVictim;
    private Texture panelBackground;
    private Texture headerBackground;
    private final OrthographicCamera camera;
    private TextureRegion backgroundRegion;
    /**
     * Button of the currently correct action; reassigned on every rebuild, so earlier correct
     * buttons kept inside badge tables are no longer referenced here.
     */
    private TextButton goodTB;
    private ImageButton.ImageButtonStyle toggleArrowStyle;
    private ChangeListener goodButtonListener;
    /**
     * Badge tables keyed by zero-based answer slot; reapplied after each rebuild so earlier steps'
     * badges stay visible until changeScene clears the map. A later step with the same correct
     * slot replaces the entry.
     */
    private HashMap<Integer, Table> badgedAnswers = new HashMap<Integer, Table>();
    /**
     * taskTimeExpired ticks the energy bar each second and forces a no-answer result when it is
     * full; taskGoodAnswer moves on to the next step when run.
     */
    private final Timer.Task taskTimeExpired;
    private final Timer.Task taskGoodAnswer;

    private TextureRegion[] animationRegions;
    private Animation animation;
    private float time;

    /**
     * World x where the current animation frame is drawn; advances with the camera and goes back
     * to ANIMATION_START_X on a scenario change.
     */
    private float animationX;

    private static final float ANIMATION_START_X = 280;

    /**
     * Screen size read once at construction; used for stage layout and for the scale factors.
     */
    private final int width;
    private final int height;

    private static final float CELL_HEIGHT = 160;
    private static final float CELL_PADDING = 16;
    private TextureRegion currentKeyFrame;
    private float cellHeight;
    /**
     * Ratios of the screen to the 2560×1440 design size, set in setUpTextures and applied to
     * fonts, paddings and positions.
     */
    private float wScale;
    private float hScale;
    /**
     * CELL_PADDING and INFO_BUTTON_SIZE after scaling by wScale.
     */
    private float cellPadding;
    private float infoButtonSize;
    private static final float INFO_BUTTON_SIZE = 70;
    /**
     * When true, render keeps drawing the last key frame instead of advancing the animation time.
     */
    private boolean pauseAnimation;

    /**
     * Reports whether the toggle button has collapsed the answer rows.
     */
    public boolean isQuestionHid() {
        return isQuestionHid;
    }

    /**
     * Builds the world camera and loads the current scenario's assets through changeScene; the
     * stage UI is made later in show. The Timer tasks are created here but scheduled elsewhere.
     */
    public GameScreen(final PPGame game, final ScenarioManager scenarioManager,
                      AndroidInterface androidInterface, GDXDialogs dialogs) {

        this.game = game;

        this.scenarioManager = scenarioManager;
        scoreManager = ScoreManager.getInstance();
        this.androidInterface = androidInterface;
        this.dialogs = dialogs;

        camera = new OrthographicCamera();
        // World units are fixed at 1600×960 whatever the screen size; setToOrtho centres the
        // camera at (800, 480), the x from which moveCamera starts advancing.
        camera.setToOrtho(false, 1600, 960);
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();
        // Runs before show, which needs animationRegions and the actions list; background is still
        // null here, so nothing is disposed.
        changeScene(scenarioManager.getCurrentScenario());

        //tasks
        taskTimeExpired = new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.log("energyExpiringX", String.valueOf(energyExpiringX));
                // Each run adds one sixtieth of the bar's inner width. With a 607-wide bar the
                // step is 10: run 59 leaves 590, and on run 60 the sum would reach 600, so the
                // overlay is clamped to 600, the task stops and the step counts as unanswered.
                // Scheduled with no delay and a one-second interval, that comes about 59 seconds
                // after scheduling.
                if (energyExpiringX + ((energyBarTexture.getWidth() - 7) / 60f) < energyBarTexture.getWidth() - 7)
                    energyExpiringX += (energyBarTexture.getWidth() - 7) / 60f;
                else {
                    energyExpiringX = energyBarTexture.getWidth() - 7;
                    // Cancelling before forcing the answer stops further ticks while
                    // showGoodAnswer opens the no-answer message.
                    taskTimeExpired.cancel();
                    forceCheckCorrectAnswer();
                }
            }
        };

        // When run, moves on through continueStepOrChangeScene, the same path the message's
        // confirm button takes.
        taskGoodAnswer = new Timer.Task() {
            @Override
            public void run() {
                continueStepOrChangeScene();
            }
        };

    }

    @Override
    public void show() {

        // The stage viewport equals the screen in pixels, so stage coordinates are screen pixels
        // while the batch uses the 1600×960 camera.
        stage = new Stage(new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        Gdx.input.setInputProcessor(stage);
        atlas = new TextureAtlas("new/textures_atlas.atlas");
        texturesSkin = new Skin(atlas);

        // Bottom panel anchored at the lower-left corner and as wide as the screen; its height
        // comes from setRootTableHeight.
        rootTable = new Table();
        rootTable.setWidth(width);
        rootTable.setOrigin(0, 0);
        rootTable.setPosition(0, 0);

        // Holds the answer buttons; filled by addAnswerButtons and placed in rootTable by
        // prepareTable.
        questionTable = new Table();

        // Order matters: styles need the textures, buttons need toggleArrowStyle from the styles,
        // listeners need the buttons, and addAnswerButtons attaches goodButtonListener, which must
        // already exist.
        setUpTextures();

        setUpStyle(texturesSkin);

        setUpButtons();

        setUpListeners();
        // Needs the scaled grey button and arrow textures, so it follows setUpTextures.
        setRootTableHeight();

        // A 1×1 light-grey pixel with alpha 200/255 is stretched as the panel background, so the
        // panel is partly see-through; the texture is kept for dispose and the pixmap is freed at
        // once.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(2 / 3f, 2 / 3f, 2 / 3f, 200/255f);
        pixmap.fill();
        panelBackground = new Texture(pixmap);
        pixmap.dispose();
        rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(panelBackground)));

        addAnswerButtons(actions);

        prepareTable();

        // At 0.03 s per frame, a 30-frame loop would take 0.9 s.
        animation = new Animation(0.03f, animationRegions);
        animation.setPlayMode(Animation.PlayMode.LOOP);
        animationX = ANIMATION_START_X;
        pauseAnimation = false;

        energyBarTexture = new Texture("energy_s.png");
        energyBarExpiredTexture = new Texture("energy_o.png");
        // Places the bar 100 world units from the right edge of the 1600-wide view; e.g. a
        // 400-wide bar starts at x 1100.
        energyX = 1600 - energyBarTexture.getWidth() - 100;
        energyExpiringX = 0;

        // The exit button and counter sit directly on the stage, so they stay when rootTable is
        // removed between scenarios.
        stage.addActor(exitButton);
        setCounterLabel();
        stage.addActor(counterLabel);
    }

    /**
     * Shows the one-based step number over the step count; e.g. index 2 of 5 steps reads 3/5.
     * Style, padding and position are set only on the first call, and later calls just change the
     * text, so the size stays the one packed for the first text.
     */
    private void setCounterLabel() {
        String text = "zdarzenie: " + (scenarioManager.getCurrentScenario().getCurrentStepIndex() + 1) + "/" + scenarioManager.getCurrentScenario().getSteps().size();
        if (counterLabel == null) {
            TextButton.TextButtonStyle labelStyle = new TextButton.TextButtonStyle();

            labelStyle.up = new TextureRegionDrawable(new TextureRegion(counterTexture));
            labelStyle.font = comicFontLargeBold;
            labelStyle.fontColor = Color.BLACK;
            counterLabel = new TextButton(text, labelStyle);
            float paddingX = 40 * wScale;
            float paddingY = 30 * wScale;
            counterLabel.getLabelCell().pad(paddingY, paddingX, paddingY, paddingX);
            counterLabel.pack();
            // Centred horizontally, 140 design pixels below the top, scaled by hScale.
            counterLabel.setPosition(width / 2, height - 140 * hScale, Align.center);
        }
        counterLabel.setText(text);
    }

    /**
     * Builds the result panel and its confirm button for one MessageData and adds both to the
     * stage above everything else. The background and button style follow the title: green for
     * GOOD, orange for WRONG and NO_ANSWER, grey for NONE. The confirm listener decides what comes
     * next, so play advances only after the player confirms.
     */
    private void setMessageView(final MessageData data) {
        Label titleLabel = new Label(data.getTitleText(), new Label.LabelStyle(comicFontXLargeBold, Color.WHITE));
        Label.LabelStyle labelStyle = new Label.LabelStyle(comicFontLarge, Color.WHITE);
        // End-of-scene messages use black text and also put the scenario's end message into the
        // question header.
        if (data.isEndSceneMessage()) {
            labelStyle.fontColor = Color.BLACK;
            question.setText(scenarioManager.getCurrentScenario().getEndMessage());
        }
        Label msgLabel = new Label(data.getMessage(), labelStyle);
        msgLabel.setWrap(true);
        msgLabel.setAlignment(Align.center);
        TextButton confirmButton = new TextButton(data.getButtonName(), confirmGoodButtonStyle);
        confirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Both removals succeed only while the panel and button are still on the stage, so
                // a repeated change event after removal does nothing.
                if (messageView.remove() && actor.remove()) {
                    if (data.isEndSceneMessage()) {
                        if (scenarioManager.hasMoreScenarios()) {
                            pauseAnimation = false;
                            // Camera and animation both advanced 4 units per frame, so moving the
                            // camera back by animationX minus the start position returns it to
                            // where it began; e.g. animationX 1660 moves it back 1380.
                            camera.translate(-animationX + ANIMATION_START_X, 0, 0);
                            animationX = ANIMATION_START_X;
                            energyX = 1600 - energyBarTexture.getWidth() - 100;
                            energyExpiringX = 0;
                            Scenario scenario = scenarioManager.getNextScenario();
                            // Order matters: changeScene loads the new actions and clears the
                            // badges before resetStep rebuilds the buttons for the new scenario's
                            // current step.
                            changeScene(scenario);
                            resetStep(scenario.getCurrentStep());
                            // With the panel removed, moveCamera adds it again and restarts the
                            // timer once the camera reaches the new victim.
                            rootTable.remove();

                        } else {
                            // After the last scenario, hands over to the summary screen.
                            game.setScreen(new SummaryScreen(game, androidInterface, dialogs));
                        }
                    } else {
                        continueStepOrChangeScene();
                    }
                }
            }
        });
        // messageView is one table reused for every message, so the old rows are cleared first.
        messageView.clearChildren();
        // The panel is 70% of screen width and 420 design pixels tall scaled by hScale; on
        // 1920×1080 it is 1344 by 315.
        float messageViewWidth = width * 0.7f;
        float messageViewHeight = 420 * hScale;
        messageView.setSize(messageViewWidth, messageViewHeight);
        switch (data.getTitle()) {
            case GOOD:
                messageView.setBackground(new TextureRegionDrawable(new TextureRegion(goodMessageTexture)));
                confirmButton.setStyle(confirmGoodButtonStyle);
                break;
            case WRONG:
            case NO_ANSWER:
                messageView.setBackground(new TextureRegionDrawable(new TextureRegion(wrongMessageTexture)));
                confirmButton.setStyle(confirmWrongButtonStyle);
                break;
            case NONE:
                messageView.setBackground(new TextureRegionDrawable(new TextureRegion(summaryMessageTexture)));
                confirmButton.setStyle(confirmNeutralButtonStyle);
                break;
        }

        messageView.top();
        messageView.padTop(3 * cellPadding);
        messageView.add(titleLabel);
        messageView.row();
        // Result titles get a gap below them; the neutral summary does not.
        if (data.getTitle() != MessageData.Title.NONE) {
            messageView.add(new Actor()).size(0, 2 * cellPadding);
            messageView.row();
        }
        messageView.add(msgLabel).expandX().fillX().padLeft(2 * cellPadding).padRight(2 * cellPadding);
        messageView.row();
        // The panel's top sits 3 paddings below the screen top; the button centre sits 2 paddings
        // above the panel's bottom edge, so the button overlaps that edge.
        messageView.setPosition(width / 2, height - messageViewHeight / 2 - 3 * cellPadding, Align.center);
        confirmButton.setPosition(width / 2, height - messageViewHeight - cellPadding, Align.center);
        stage.addActor(messageView);
        stage.addActor(confirmButton);
    }

    /**
     * Loads every UI texture at design size and computes wScale and hScale against 2560×1440. It
     * then asks PPGame for fonts at scaled pixel sizes and, unless both ratios are 1, swaps each
     * texture for a copy from game.scaleTexture. On 1920×1080 both ratios are 0.75, so the
     * 36-pixel font becomes 27.
     */
    private void setUpTextures() {
        greenButtonTexture = new Texture("btn_green-xxhdpi.png");
        greyButtonTexture = new Texture("btn_white-xxhdpi.png");
        orangeButtonTexture = new Texture("btn_orange-xxhdpi.png");

        toggleArrowDownTexture = new Texture("arrow_down.png");
        toggleArrowUpTexture = new Texture("arrow_up.png");

        exitIco = new Texture("btn_menu_green.png");

        badgeGoodTexture = new Texture("badge_green.png");
        badgeWrongTexture = new Texture("badge_orange.png");

        counterTexture = new Texture("bgr_counter.png");
        goodMessageTexture = new Texture("bg_green.png");
        wrongMessageTexture = new Texture("bg_orange.png");
        summaryMessageTexture = new Texture("bg_grey.png");
        summaryButtonTexture = new Texture("btn_ok.png");
        goodButtonTexture = new Texture("btn_ok_green.png");
        wrongButtonTexture = new Texture("btn_ok_orange.png");

        wScale = width / 2560f;
        hScale = height / 1440f;
        robotoFont = game.getFont((int) (36 * wScale));
        robotoFontLarge = game.getFont((int) (46 * wScale));
        comicFontXLargeBold = game.getFont((int) (62 * wScale), "comicbd.ttf");
        comicFontLargeBold = game.getFont((int) (50 * wScale), "comicbd.ttf");
        comicFontLarge = game.getFont((int) (50 * wScale), "comic.ttf");
        cellPadding = CELL_PADDING;
        infoButtonSize = INFO_BUTTON_SIZE;

        Gdx.app.log("scale", wScale + " " + hScale);
        // When only the width differs, the height is scaled by wScale too so images keep their
        // aspect: 1920×1440 gives 0.75 on both axes, while 2560×1600 keeps x at 1 and stretches y
        // by about 1.11.
        if (wScale != 1 || hScale != 1) {
            float scaleY = hScale;
            if (wScale != 1 && hScale == 1) {
                scaleY = wScale;
            }
            // Each unscaled texture is released before its field is overwritten with the scaled
            // copy.
            greenButtonTexture.dispose();
            greenButtonTexture = game.scaleTexture("btn_green-xxhdpi.png", wScale, scaleY);
            greyButtonTexture.dispose();
            greyButtonTexture = game.scaleTexture("btn_white-xxhdpi.png", wScale, scaleY);
            orangeButtonTexture.dispose();
            orangeButtonTexture = game.scaleTexture("btn_orange-xxhdpi.png", wScale, scaleY);
            toggleArrowDownTexture.dispose();
            toggleArrowDownTexture = game.scaleTexture("arrow_down.png", wScale, scaleY);
            toggleArrowUpTexture.dispose();
            toggleArrowUpTexture = game.scaleTexture("arrow_up.png", wScale, scaleY);
            exitIco.dispose();
            exitIco = game.scaleTexture("btn_menu_green.png", wScale, scaleY);
            badgeGoodTexture.dispose();
            badgeGoodTexture = game.scaleTexture("badge_green.png", wScale, scaleY);
            badgeWrongTexture.dispose();
            badgeWrongTexture = game.scaleTexture("badge_orange.png", wScale, scaleY);
            counterTexture.dispose();
            counterTexture = game.scaleTexture("bgr_counter.png", wScale, scaleY);
            goodMessageTexture.dispose();
            goodMessageTexture = game.scaleTexture("bg_green.png", wScale, scaleY);
            wrongMessageTexture.dispose();
            wrongMessageTexture = game.scaleTexture("bg_orange.png", wScale, scaleY);
            summaryMessageTexture.dispose();
            summaryMessageTexture = game.scaleTexture("bg_grey.png", wScale, scaleY);
            summaryButtonTexture.dispose();
            summaryButtonTexture = game.scaleTexture("btn_ok.png", wScale, scaleY);
            goodButtonTexture.dispose();
            goodButtonTexture = game.scaleTexture("btn_ok_green.png", wScale, scaleY);
            wrongButtonTexture.dispose();
            wrongButtonTexture = game.scaleTexture("btn_ok_orange.png", wScale, scaleY);

            // These two sizes follow the width ratio; on a 1920-wide screen the badge becomes 52.5
            // and the padding 12.
            infoButtonSize = INFO_BUTTON_SIZE * wScale;
            cellPadding = cellPadding * wScale;
        }
    }

    /**
     * Wires the collapse toggle, builds the shared goodButtonListener that addAnswerButtons
     * attaches, and hooks the exit button to PPGame's close prompt.
     */
    private void setUpListeners() {
        toggleQuestionTableButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The checked state picks the down or up arrow drawable of toggleArrowStyle.
                toggleQuestionTableButton.setChecked(!toggleQuestionTableButton.isChecked());

                // Collapsing removes only questionTable and keeps the header; expanding clears
                // rootTable and rebuilds the spacer, header and answer rows through prepareTable,
                // which also renews the header background.
                if (!isQuestionHid) {
                    rootTable.removeActor(questionTable);
                    isQuestionHid = true;
                } else {
                    rootTable.clearChildren();
                    prepareTable();
                    isQuestionHid = false;
                }

                // rootTable has a fixed height, so it must be recomputed after every toggle.
                setRootTableHeight();

                return true;
            }
        });

        // Shared by the correct buttons: the first tap locks all answers, stops the energy timer
        // and shows the good result.
        goodButtonListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (firstGoodClick) {
                    firstGoodClick = false;

                    // Walks a snapshot of questionTable's children with the libGDX begin/end
                    // pattern and makes each answer untouchable, so no second answer counts.
                    SnapshotArray<Actor> children = questionTable.getChildren();
                    if (children.size > 0) {
                        Actor[] snapshot = children.begin();
                        for (int j = 0; j < children.size; j++) {
                            Actor v = snapshot[j];
                            v.setTouchable(Touchable.disabled);
                        }
                        children.end();
                    }

                    taskTimeExpired.cancel();

                    // The same listener object is added to each newly built correct button, so
                    // points go only to a tap on the current goodTB.
                    if (actor == goodTB) {
                        scoreManager.addPoints();
                        scoreManager.addIntermediatePoints();
                    }
                    showGoodAnswer(true);
                }
            }
        };

        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Asks PPGame to confirm leaving the game, with Polish prompt and button text.
                game.closeGame("Czy chcesz wyjść z gry?", "Tak", false);
            }
        });

    }

    /**
     * Expanded height is three answer-button heights, the arrow height and nine paddings;
     * collapsed, it is the arrow plus three paddings. E.g. with 120-high buttons, a 60-high arrow
     * and padding 16: 360 + 60 + 144 = 564 expanded and 60 + 48 = 108 collapsed.
     */
    private void setRootTableHeight() {
        float rootTableHeight;
        if (!isQuestionHid)
            rootTableHeight = (greyButtonTexture.getHeight() * 3) + toggleArrowDownTexture.getHeight() + (cellPadding * 9);
        else
            rootTableHeight = toggleArrowUpTexture.getHeight() + (cellPadding * 3);

        rootTable.setHeight(rootTableHeight);
    }

    /**
     * Creates the toggle, the question label with the current step's text, the reusable message
     * table and the exit button; depends on toggleArrowStyle and the scaled textures.
     */
    private void setUpButtons() {
        toggleQuestionTableButton = new ImageButton(toggleArrowStyle);
        toggleQuestionTableButton.setSize(toggleArrowDownTexture.getWidth(), toggleArrowDownTexture.getHeight());
        Label.LabelStyle labelStyle = new Label.LabelStyle(robotoFontLarge, Color.BLACK);
        question = new Label(null, labelStyle);
        question.setWrap(true);
        question.setAlignment(Align.center);
        question.setText(scenarioManager.getCurrentScenario().getCurrentStep().getDescription());
        messageView = new Table();

        exitButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(exitIco)));
        // 75 design pixels from the left and 200 from the top, scaled.
        exitButton.setPosition(75 * wScale, height - 200 * hScale);
    }

    /**
     * Adds three rows to rootTable: a spacer one padding high, then a white header, then
     * questionTable. The header holds the toggle, the question and an empty cell as wide as the
     * arrow, which keeps the question centred. rootTable must be empty first, or rows pile up.
     */
    private void prepareTable() {
        // A 1×1 white pixel stretched as the header background.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        Table table = new Table();

        table.add(toggleQuestionTableButton).pad(cellPadding, cellPadding / 2, cellPadding, cellPadding / 2).align(Align.left);
        table.add(question).align(Align.center).expandX().fillX();
        table.add().width(toggleArrowDownTexture.getWidth()).align(Align.right);
        // The header made by the previous call has been cleared from rootTable, so its background
        // is released.
        if (headerBackground != null)
            headerBackground.dispose();
        headerBackground = new Texture(pixmap);
        pixmap.dispose();
        table.setBackground(new TextureRegionDrawable(new TextureRegion(headerBackground)));
        rootTable.add().height(cellPadding).colspan(3);
        rootTable.row();
        rootTable.add(table).expandX().fillX();
        rootTable.row();
        rootTable.add(questionTable).colspan(3).expandX().fillX();
    }

    /**
     * Builds all button styles from the loaded textures, so it must follow setUpTextures; badge
     * and confirm styles use the same drawable for up and down, so those buttons do not change
     * look when pressed.
     */
    private void setUpStyle(Skin skin) {
        styleGood = new TextButton.TextButtonStyle();
        styleGood.checked = new TextureRegionDrawable(new TextureRegion(greenButtonTexture));
        styleGood.up = new TextureRegionDrawable(new TextureRegion(greyButtonTexture));
        styleGood.font = robotoFont;
        styleGood.fontColor = Color.BLACK;
        styleGood.checkedFontColor = Color.WHITE;

        styleNormal = new TextButton.TextButtonStyle();
        styleNormal.checked = new TextureRegionDrawable(new TextureRegion(greyButtonTexture));
        styleNormal.up = new TextureRegionDrawable(new TextureRegion(greyButtonTexture));
        styleNormal.font = robotoFont;
        styleNormal.fontColor = Color.BLACK;

        styleBad = new TextButton.TextButtonStyle();
        styleBad.checked = new TextureRegionDrawable(new TextureRegion(orangeButtonTexture));
        styleBad.up = new TextureRegionDrawable(new TextureRegion(greyButtonTexture));
        styleBad.font = robotoFont;
        styleBad.fontColor = Color.BLACK;
        styleBad.checkedFontColor = Color.WHITE;

        badgeGoodButtonStyle = new TextButton.TextButtonStyle();
        badgeGoodButtonStyle.up = new TextureRegionDrawable(new TextureRegion(badgeGoodTexture));
        badgeGoodButtonStyle.down = new TextureRegionDrawable(new TextureRegion(badgeGoodTexture));
        badgeGoodButtonStyle.font = robotoFont;
        badgeGoodButtonStyle.fontColor = Color.WHITE;

        badgeWrongButtonStyle = new TextButton.TextButtonStyle();
        badgeWrongButtonStyle.up = new TextureRegionDrawable(new TextureRegion(badgeWrongTexture));
        badgeWrongButtonStyle.down = new TextureRegionDrawable(new TextureRegion(badgeWrongTexture));
        badgeWrongButtonStyle.font = robotoFont;
        badgeWrongButtonStyle.fontColor = Color.WHITE;

        confirmGoodButtonStyle = new TextButton.TextButtonStyle();
        confirmGoodButtonStyle.down = new TextureRegionDrawable(new TextureRegion(goodButtonTexture));
        confirmGoodButtonStyle.up = new TextureRegionDrawable(new TextureRegion(goodButtonTexture));
        confirmGoodButtonStyle.font = comicFontLarge;
        confirmGoodButtonStyle.fontColor = Color.WHITE;

        confirmWrongButtonStyle = new TextButton.TextButtonStyle();
        confirmWrongButtonStyle.down = new TextureRegionDrawable(new TextureRegion(wrongButtonTexture));
        confirmWrongButtonStyle.up = new TextureRegionDrawable(new TextureRegion(wrongButtonTexture));
        confirmWrongButtonStyle.font = comicFontLarge;
        confirmWrongButtonStyle.fontColor = Color.WHITE;

        confirmNeutralButtonStyle = new TextButton.TextButtonStyle();
        confirmNeutralButtonStyle.up = new TextureRegionDrawable(new TextureRegion(summaryButtonTexture));
        confirmNeutralButtonStyle.down = new TextureRegionDrawable(new TextureRegion(summaryButtonTexture));
        confirmNeutralButtonStyle.font = comicFontLarge;
        confirmNeutralButtonStyle.fontColor = Color.WHITE;

        toggleArrowStyle = new ImageButton.ImageButtonStyle();
        toggleArrowStyle.up = new TextureRegionDrawable(new TextureRegion(toggleArrowDownTexture));
        toggleArrowStyle.checked = new TextureRegionDrawable(new TextureRegion(toggleArrowUpTexture));
    }

    /**
     * Confirm-button styles for the green, orange and grey message panels; set in setUpStyle and
     * picked in setMessageView.
     */
    private TextButton.TextButtonStyle confirmGoodButtonStyle;
    private TextButton.TextButtonStyle confirmWrongButtonStyle;
    private TextButton.TextButtonStyle confirmNeutralButtonStyle;

    @Override
    public void render(float delta) {
        // Draws the world through the camera's projection in world units, then the stage on top
        // with its own screen-pixel viewport.
        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The camera moves before drawing, so this frame uses the new position.
        moveCamera();

        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        // The repeat-wrapped region spans 2.5 background widths, so the background tiles across
        // the scrolled distance.
        game.batch.draw(backgroundRegion, 0, 0);
        // The victim sits past the end of the first background width, shifted by victimStartX.
        game.batch.draw(backgroundVictim, background.getWidth() + victimStartX, victimStartY);
        // While paused, time is frozen and currentKeyFrame keeps the last frame shown.
        if (!pauseAnimation) {
            time += delta;
            currentKeyFrame = (TextureRegion) animation.getKeyFrame(time);
        }
        game.batch.draw(currentKeyFrame, animationX, 80);
        game.batch.draw(energyBarTexture, energyX, 827, energyBarTexture.getWidth(), energyBarTexture.getHeight());
        // The expired overlay starts 4 units inside the bar and grows rightwards to
        // energyExpiringX, at most the bar width minus 7.
        game.batch.draw(energyBarExpiredTexture, energyX + 4, 828.5f, energyExpiringX, energyBarExpiredTexture.getHeight());
        game.batch.end();

        stage.act(delta);
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        // Only the stage viewport follows the new size and recentres; the world camera keeps its
        // 1600×960 units, and width and height keep the values read at construction.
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
        // Releases the current scenario's textures, every UI texture, the panel and header pixel
        // textures and the animation frame textures.
        background.dispose();
        backgroundVictim.dispose();
        stage.dispose();
        energyBarTexture.dispose();
        energyBarExpiredTexture.dispose();
        atlas.dispose();
        texturesSkin.dispose();
        greenButtonTexture.dispose();
        greyButtonTexture.dispose();
        orangeButtonTexture.dispose();
        toggleArrowDownTexture.dispose();
        toggleArrowUpTexture.dispose();
        exitIco.dispose();
        badgeGoodTexture.dispose();
        badgeWrongTexture.dispose();
        counterTexture.dispose();
        goodMessageTexture.dispose();
        wrongMessageTexture.dispose();
        summaryButtonTexture.dispose();
        wrongButtonTexture.dispose();
        goodButtonTexture.dispose();
        summaryMessageTexture.dispose();
        panelBackground.dispose();
        headerBackground.dispose();
        for (Object frame : animation.getKeyFrames())
            ((TextureRegion) frame).getTexture().dispose();
        for (TextureRegion region : animationRegions)
            region.getTexture().dispose();
    }

    /**
     * Scrolls the world 4 units per frame until the camera centre reaches a stop point, then
     * holds, pauses the animation and shows the answer panel. Because the region spans 2.5
     * background widths, the stop x is one background width plus victimStartX, ANIMATION_START_X
     * and a third of the victim width. E.g. 1600 + 100 + 280 + 200 = 2180 is reached from 800
     * after 345 frames.
     */
    private void moveCamera() {
        double cameraX = camera.position.x;
        double regionWidth = backgroundRegion.getRegionWidth();
        double bgWidth = background.getWidth();
        if (cameraX < regionWidth - 1.5 * bgWidth + victimStartX + ANIMATION_START_X + backgroundVictim.getWidth() / 3) {
            camera.translate(4, 0, 0);
            // Animation and energy bar move with the camera, so they stay fixed on screen while
            // the background scrolls.
            animationX += 4;
            energyX += 4;
            camera.update();
        } else {
            pauseAnimation = true;
            // Identity check, so the panel and timer start once per stop; rootTable is removed
            // after a scenario change, so this runs again for the next one.
            if (!stage.getActors().contains(rootTable, true)) {
                stage.addActor(rootTable);
                // Keeps the task from being scheduled twice.
                if (!taskTimeExpired.isScheduled())
                    Timer.schedule(taskTimeExpired, 0f, 1f);
            }
        }
    }

    /**
     * Called from the confirm button and from taskGoodAnswer. With steps left, it loads the next
     * step, rebuilds the answers and restarts the energy timer from empty. Otherwise it leaves the
     * answers locked, keeps the badges and shows the neutral end message.
     */
    public void continueStepOrChangeScene() {
        if (scenarioManager.getCurrentScenario().hasMoreSteps()) {
            ScenarioStep step = scenarioManager.getNextStep();
            // A null next step leaves the screen as it is, with no timer running.
            if (step != null) {
                resetStep(step);
                energyExpiringX = 0;
                Timer.schedule(taskTimeExpired, 0f, 1f);
            }
        } else {
            // Clearing both flags makes the rebuilt buttons' listeners ignore taps.
            firstClick = false;
            firstGoodClick = false;
            goodTB.setChecked(false);
            question.setText("");
            questionTable.clearChildren();
            // Rebuilt so the final view shows every badge; each badge table replaces the cell of
            // its slot.
            addAnswerButtons(actions);
            for (Map.Entry<Integer, Table> entry : badgedAnswers.entrySet()) {
                questionTable.getCells().get(entry.getKey()).setActor(entry.getValue());
            }
            // Title NONE selects the grey panel and neutral button in setMessageView.
            setMessageView(new MessageData(scoreManager, MessageData.Title.NONE, null));
        }
    }

    /**
     * Fills the shared answerButtons list with one wrapping button per action, in action order,
     * and sets goodTB from the current step's one-based correct action id; e.g. id 3 picks the
     * third button. An id of 0 or above the action count makes the list lookup throw.
     */
    private ArrayList<TextButton> prepareButtons(ArrayList<Action> actions, TextButton.TextButtonStyle style) {
        answerButtons.clear();
        for (Action action : actions) {
            TextButton textButton = new TextButton(action.getDescription(), style);
            textButton.getLabel().setWrap(true);
            textButton.getLabelCell().padLeft(30 * wScale).padRight(30 * wScale);
            answerButtons.add(textButton);
        }

        goodTB = answerButtons.get(scenarioManager.getCurrentScenario().getCurrentStep().getCorrectActionId() - 1);
        return answerButtons;
    }

    /**
     * Adds the buttons to questionTable: wrong ones get a listener that marks the tap orange and
     * scores nothing, while the correct one gets styleGood and the shared goodButtonListener. Rows
     * break after indexes 3, 7 and 12, giving rows of 4, 4 and 5 and then one row for the rest;
     * e.g. 10 actions give rows of 4, 4 and 2.
     */
    private void addAnswerButtons(ArrayList<Action> actions) {
        int i = 0;
        ArrayList<TextButton> textButtons = prepareButtons(actions, styleNormal);

        for (final TextButton textButton : textButtons) {
            if (textButton != goodTB) {
                textButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        if (firstClick) {
                            // The tap that fired this change has checked the button, so styleBad's
                            // orange checked drawable shows.
                            textButton.setStyle(styleBad);
                            firstClick = false;
                            SnapshotArray<Actor> children = questionTable.getChildren();
                            if (children.size > 0) {
                                Actor[] snapshot = children.begin();
                                for (int j = 0; j < children.size; j++) {
                                    Actor v = snapshot[j];
                                    v.setTouchable(Touchable.disabled);
                                }
                                children.end();
                            }

                            taskTimeExpired.cancel();

                            showGoodAnswer(false);
                        }
                    }
                });
            } else {
                // styleGood is grey when unchecked, so the correct answer looks like the rest
                // until it is checked.
                goodTB.setStyle(styleGood);
                goodTB.addListener(goodButtonListener);
            }
            questionTable.add(textButton).pad(cellPadding);
            if (i == 3 || i == 7 || i == 12)
                questionTable.row().expandX();
            i++;
        }
    }

    /**
     * isGood is true for a correct tap, false for a wrong one and null when time ran out. Wraps
     * goodTB in a table with a badge showing the one-based step number and puts that table in the
     * correct slot's cell. It records the table in badgedAnswers, checks goodTB so it turns green,
     * locks further answers and opens the matching message.
     */
    private void showGoodAnswer(Boolean isGood) {
        TextButton correctAnswerInfo = new TextButton(null, badgeGoodButtonStyle);
        correctAnswerInfo.setSize(infoButtonSize, infoButtonSize);
        // The badge sits at the button's left edge, with half of it standing above the button's
        // top.
        correctAnswerInfo.setPosition(0, questionTable.getCell(goodTB).getActorHeight() - infoButtonSize / 2);
        if (isGood == null) {
            correctAnswerInfo.setStyle(badgeWrongButtonStyle);
            // On timeout the correct button is also made untouchable, since no answer listener ran
            // the lock loop.
            goodTB.setTouchable(Touchable.disabled);
        } else {
            goodTB.setStyle(styleGood);
            correctAnswerInfo.setStyle(isGood ? badgeGoodButtonStyle : badgeWrongButtonStyle);
        }

        correctAnswerInfo.setText(String.valueOf(scenarioManager.getCurrentScenario().getCurrentStepIndex() + 1));

        Table goodAnswerTable = new Table();
        goodAnswerTable.clearChildren();
        goodAnswerTable.add(goodTB);
        goodAnswerTable.addActor(correctAnswerInfo);
        int correctSlot = scenarioManager.getCurrentScenario().getCurrentStep().getCorrectActionId() - 1;
        // The slot is the one-based correct action id minus one, the same index prepareButtons
        // used.
        questionTable.getCells().get(correctSlot).setActor(goodAnswerTable);

        badgedAnswers.put(correctSlot, goodAnswerTable);

        firstGoodClick = false;
        firstClick = false;
        goodTB.setChecked(true);

        taskGoodAnswer.cancel();
        showMessage(isGood);
    }

    /**
     * Prepares a new step: resets the old correct button's look, rearms the click flags, rebuilds
     * the answers, restores earlier badges and updates the question and counter. step must be the
     * scenario's current step, since prepareButtons reads the correct id from the scenario while
     * goodTB is then set from step.
     */
    private void resetStep(ScenarioStep step) {
        goodTB.setStyle(styleGood);
        goodTB.setChecked(false);
        firstClick = true;
        firstGoodClick = true;
        questionTable.clearChildren();
        addAnswerButtons(actions);
        for (Map.Entry<Integer, Table> entry : badgedAnswers.entrySet()) {
            questionTable.getCells().get(entry.getKey()).setActor(entry.getValue());
        }
        // Matches the choice made in prepareButtons when step is the current step.
        goodTB = answerButtons.get(step.getCorrectActionId() - 1);
        question.setText(step.getDescription());
        setCounterLabel();
    }

    private void changeScene(Scenario scenario) {
        actions = scenario.getActions();
        // The previous scenario's textures are released. The animation made in show keeps the
        // frames it was built with, so only frames it does not draw are released.
        if (background != null) {
            background.dispose();
            backgroundVictim.dispose();
            if (animation.getKeyFrames() != animationRegions)
                for (TextureRegion region : animationRegions)
                    region.getTexture().dispose();
        }
        animationRegions = scenario.getAnimationFrames();
        background = scenario.getBackgroundTexture();
        backgroundVictim = scenario.getVictimBackgroundTexture();
        // Both branches below load their own copy, so this one is released.
        backgroundVictim.dispose();
        // The first scenario draws its victim from a copy scaled 1.35 times on both axes; later
        // ones use the scenario's texture as is.
        if (scenarioManager.getCurrentScenarioIndex() == 0)
            backgroundVictim = game.scaleTexture(scenario.getVictimBackground(), 1.35f, 1.35f);
        else
            backgroundVictim = scenario.getVictimBackgroundTexture();
        victimStartX = scenario.getVictimStartX();
        victimStartY = scenario.getVictimStartY();
        background.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        // With repeat wrap the region tiles the background; a 1600-wide background yields a
        // 4000-wide strip.
        backgroundRegion = new TextureRegion(background, (int) (2.5 * background.getWidth()), background.getHeight());
        badgedAnswers.clear();
        // Intermediate points for the new scenario start from zero, with the maximum taken from
        // the scenario.
        scoreManager.resetIntermediate();
        scoreManager.setMaxIntermediatePoints(scenario.getMaxPoints());
    }

    /**
     * null means no answer, which showGoodAnswer and showMessage treat as the timeout case.
     */
    private void forceCheckCorrectAnswer() {
        showGoodAnswer(null);
    }

    /**
     * Maps the result to a message: timeout and wrong answers both show the step's info text,
     * under NO_ANSWER and WRONG titles; a correct tap shows a fixed Polish line saying the order
     * was right.
     */
    private void showMessage(Boolean isGood) {
        MessageData messageData;
        if (isGood == null) {
            messageData = new MessageData(scoreManager, MessageData.Title.NO_ANSWER, scenarioManager.getCurrentScenario().getCurrentStep().getInfoDescription());
        } else if (isGood) {
            messageData = new MessageData(scoreManager, MessageData.Title.GOOD, "Zaznaczyłeś poprawną kolejność");
        } else {
            messageData = new MessageData(scoreManager, MessageData.Title.WRONG, scenarioManager.getCurrentScenario().getCurrentStep().getInfoDescription());
        }

        setMessageView(messageData);
    }

}
