/*
 * Runs a game on a 176 by 220 area of a MIDP canvas in which the player raises six stats, works
 * for money and books dates with five girls. A background thread calls updateInput and then
 * repaint about ten times a second, and paint draws whatever screenId selects, shifted by (72, 8).
 * keyPressed stores one pending keyCode, and each update method consumes it by setting it back to
 * 0. Screen changes go through screen 104, which calls enterScreen(nextScreen) once per paint so
 * that loading runs in steps 0 to 9 behind a progress bar; leaveScreen drops what a screen loaded.
 * Inside screen 105, choice selects the sub-view, and every sub-view shares stats, affection,
 * money and the calendar fields, which saveGame writes to the record "save" and screen 108 reads
 * back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
	public boolean hidden = false;
	/**
	 * While true, paint shows only the pause screen and updateInput only waits for key code -7.
	 * hideNotify sets it, but only on the game screen.
	 */
	public boolean paused = false;
	public static String codeOld = "005";
	public static String codeNew = "006";
	/**
	 * Size of the logical game area. All drawing uses these coordinates after paint translates by
	 * (72, 8).
	 */
	public int screenWidth = 176;
	public int screenHeight = 220;
	/**
	 * Sub-view of game screen 105: 30 map, 31 profiles, 32 date booking, 33 date talk, 34 to 36
	 * the three work games, 37 story dialog.
	 */
	public int choice;
	/**
	 * The job list sits over the map while this is set. workOpen then shows the chosen job's text
	 * before that job starts.
	 */
	public boolean jobMenuOpen;
	public int jobMenuIndex;
	public boolean workOpen;
	/**
	 * First visible line of workLines while a job's text is shown. It ranges from 0 to
	 * workLines.length - 1.
	 */
	public int listIndex;
	/**
	 * Highlighted answer, 0 to 2, while a choice is open on a date. updateDate adds it to
	 * scriptLine to jump to the matching line.
	 */
	public int dialogChoice;
	public boolean dialogOpen;
	public Random random;
	public boolean menuOpen = false;
	public int mainMenuSel = 0;
	/**
	 * Panel-style screens draw only while this is set and clear it afterwards. Input handlers set
	 * it after each change, and showNotify sets it when the canvas is shown again.
	 */
	public boolean needRedraw = true;
	/**
	 * Wall-clock times in milliseconds around one loop iteration. run uses them to pad each frame
	 * to 100 ms.
	 */
	public long frameStart;
	public long frameEnd;
	/**
	 * Frames spent in the current phase of the stat roll. Each phase lasts 10 frames.
	 */
	public int rollTimer = 0;
	/**
	 * The one pending key from keyPressed, with 0 meaning none. Handlers reset it after acting, so
	 * a press is handled once unless a handler leaves it set; keyReleased also clears it.
	 */
	public int keyCode = 0;
	/**
	 * Counts loop iterations. Many sprites use frameCount % 2 or % 6 as their animation frame, and
	 * most screens reset it to 0 on entry.
	 */
	public int frameCount = 0;
	/**
	 * Current screen. 104 is the staged loader, which calls enterScreen(nextScreen) on every paint
	 * until that screen's last step changes screenId; returnScreen is where help goes back to.
	 */
	public int screenId;
	public int nextScreen;
	public int returnScreen;
	public Font font;
	/**
	 * Loader step. enterScreen increments it once per call, so a staged screen is ready after ten
	 * paints (steps 0 to 9). Callers set it to 0 before switching to 104.
	 */
	public int step;
	public String loadingText = "\u8f7d\u5165\u4e2d...";
	/**
	 * Graphics kept from the first paint, because enterScreen takes no Graphics parameter but
	 * draws the loading bar. It stays null until that paint.
	 */
	public Graphics graphics;
	public SpriteTables sprites;
	/**
	 * Captions chosen by index in drawChoices calls, for example 0 and 1 for the two soft-key
	 * labels on settings.
	 */
	public String[] buttonLabels = {"\u786e\u5b9a", "\u8fd4\u56de", "\u6253\u7535\u8bdd", "\u5f00\u59cb", "\u53d6\u6d88",
			"\u662f", "\u5426", "\u786e\u8ba4", "\u9000\u51fa", "\u5df2\u9501\u5b9a", "\u6fc0\u6d3b",
			"\u5df2\u6fc0\u6d3b"};
	public String[] mainLabels = {"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u8fdb\u5ea6", "\u6e38\u620f\u8bf4\u660e",
			"\u9000\u51fa\u6e38\u620f"};
	/**
	 * Six rows of {value, x, y}: a stat value and where drawNumber shows it. Rows 0 to 2 sit at y
	 * 10 and rows 3 to 5 at y 28, at x 32, 86 or 140. Row 5 lowers the chance of a good roll and
	 * rises with work; it is capped at 100, the others at 999. Only the values are saved.
	 */
	public int[][] stats;
	public int money;
	public Image overImage;
	/**
	 * -100 means no girl ended with affection 100. Otherwise it holds her index and selects the
	 * ending script.
	 */
	public int endingGirl = -100;
	/**
	 * Layout of ending text: the left and top of the text rows and the characters per row, which
	 * is 8.
	 */
	public int textLeft;
	public int textTop;
	public int endingLineChars;
	/**
	 * Set only from the settings screen. playMusic does nothing while it is false.
	 */
	public boolean soundOn;
	public Image frameImage = null;
	/**
	 * Shared sprite sheets, indexed by the first entry of each rect in SpriteTables. Slot 0 is the
	 * frame sheet, 1 to 11 hold game UI, 12 to 14 the first work game, 15 the second and 16 to 19
	 * the third. Slots among 6 to 11 are freed while a date or a work game runs and reloaded
	 * afterwards.
	 */
	public Image[] uiImages = null;
	public String[] aboutTexts = null;
	public String[] helpTexts = null;
	public String[] workLines;
	public Image[] skyImages = null;
	/**
	 * Page shown and page count for help, about, the profile pages and the booking list. On the
	 * girl pages, page is kept at listRow + 1.
	 */
	public int page;
	public int pageCount;
	public Image[] startImages = null;
	/**
	 * Number of title menu rows that have started sliding in, from 1 to 7.
	 */
	public int introRow;
	public boolean blinkOn;
	/**
	 * x and y of each of the seven title menu rows. x starts off screen at 248 and moves left to
	 * 88.
	 */
	public int[][] slidePos;
	/**
	 * Title menu entry under the cursor, 0 to 5.
	 */
	public int startSel;
	public boolean introStarted;
	public boolean introDone;
	/**
	 * Five images per girl: girl g uses indices 5g to 5g + 4. Index 5g + 1 stays loaded for the
	 * whole game, and the other four are loaded only for a date.
	 */
	public Image[] girlImages = null;
	public int textX;
	public int textY;
	/**
	 * Lines of the current script, each written as "speaker|text". scriptLine is the line on
	 * screen, and textStart and textPos mark the part currently shown; drawSpeech explains how
	 * they move.
	 */
	public String[] script;
	public String speaker;
	public int lineX;
	public int lineY;
	/**
	 * Characters per text row in game speech, which is 9. drawSpeech compares its row width with
	 * this field and with endingLineChars to choose where the speaker name goes.
	 */
	public int lineChars;
	public int scriptLine;
	/**
	 * Game calendar. weekday runs from 1 to 7, and only days 6 and 7 can be booked for a date.
	 * February always has 28 days in advanceDay.
	 */
	public int year;
	public int month;
	public int day;
	public int weekday;
	/**
	 * advanceDay lowers it every day. At 0 or below it clears GameMIDlet.stateFlags[3], and while
	 * that flag is set, roll results count double.
	 */
	public int boostTimer = 0;
	/**
	 * Day the booked date takes place, set by setDealDate. updateItemGrid starts the date only
	 * when all four fields equal today's.
	 */
	public int dealYear;
	public int dealMonth;
	public int dealDay;
	public int dealWeekday;
	/**
	 * Top-left corner of the 5 by 2 action grid and the selected cell, 0 to 9. The row is menuSel
	 * / 5 and the column is menuSel % 5.
	 */
	public int menuX;
	public int menuY;
	public int menuSel;
	/**
	 * 0 while the action icon spins. Once set to the 1 to 100 roll, it selects the phase that
	 * shows the deltas.
	 */
	public int rollResult;
	public boolean rollSucceeded;
	public boolean statRollOpen;
	public int actionIndex;
	/**
	 * Change for each stat from the last roll. It is applied after the result has shown for 10
	 * frames and is then passed to applyStats.
	 */
	public int[] statDelta;
	/**
	 * Girl shown on the profile and booking pages, 0 to 4. The left and right handlers keep it
	 * equal to page - 1.
	 */
	public int listRow;
	/**
	 * Booking state: selecting is set once a girl is chosen. selectStep 1 picks the weekday, 2
	 * picks the place and 3 plays the phone call.
	 */
	public boolean selecting;
	public int selectStep;
	/**
	 * Position of the booking cursor for the current step. drawBook adds the row offsets to it.
	 */
	public int cursorX;
	public int cursorY;
	/**
	 * Booked weekday, 6 or 7. setDealDate uses it as the target weekday, and makeInviteScript uses
	 * it to pick weekdayNames[weekdayChoice - 6].
	 */
	public int weekdayChoice;
	/**
	 * Index into places, 1 to 14 while booking. During a date it also selects the background and
	 * the talk script.
	 */
	public int placeIndex;
	public boolean hasDate;
	public int girlIndex;
	/**
	 * Sprite action used for the girl on the date. updateBook derives it from placeIndex.
	 */
	public int placeType;
	/**
	 * Frame of that sprite: 0 before the first answer, then 3, 1 or 2 for the answer that adds 3,
	 * 0 or -3 affection.
	 */
	public int resultType;
	public String msg = "";
	public boolean showMessage;
	/**
	 * Only one background image stays loaded. When bgImages[bgId] is empty, the draw methods drop
	 * bgImages[loadedBgId] before loading bg{bgId}.png.
	 */
	public int bgId;
	public int loadedBgId;
	/**
	 * Each entry is {name, price}. Entries 1 to 14 can be booked and carry a price; entries 0 and
	 * 15 to 17 have only a name. bgImages has one slot per entry, so background ids run from 0 to
	 * 17.
	 */
	public String[][] places = {{"\u81ea\u5bb6"}, {"\u516c\u56ed", "50"}, {"\u5546\u573a", "200"},
			{"\u6781\u5730\u9986", "250"}, {"\u7f8e\u672f\u9986", "150"}, {"KTV", "400"}, {"\u7535\u5f71\u9662", "100"},
			{"\u6e38\u6cf3\u9986", "250"}, {"\u8336\u793e", "200"}, {"\u821e\u5385", "300"},
			{"\u4f53\u80b2\u9986", "200"}, {"\u56fe\u4e66\u9986", "100"}, {"\u6e38\u4e50\u573a", "500"},
			{"\u6d77\u8fb9", "800"}, {"\u6ed1\u96ea\u573a", "1000"}, {"\u6559\u5ba4"}, {"\u9152\u5427"},
			{"\u9910\u5385"}};
	public Image[] bgImages = null;
	public boolean confirmOpen = false;
	/**
	 * 1 unlocks every girl at a new game and whenever the booking page opens. It is saved with the
	 * game.
	 */
	public int unlockAll = 0;
	/**
	 * Draws screen 100. It is built with the game-area size.
	 */
	public Scene scene = null;
	public GameMIDlet midlet = null;
	private boolean exitOpen = false;
	private boolean exitSecondPage = false;
	public Image cursorImage = null;
	private boolean quitPrompt = false;
	public Image logoImage = null;
	public int textStart;
	public int textPos;
	/**
	 * Work game 1: seats are the four dealing spots, and each card is {x, y, id, mark}, with mark
	 * 101 when its pick was right. slots are the eight answer boxes, and picks[k] is the slot
	 * chosen k-th, or -1.
	 */
	public int[][] seats;
	public int[][] cards;
	public int[][] slots;
	public int[] picks;
	/**
	 * Cards dealt so far. At 9, one past the last card, dealing is over and updateWork1 accepts
	 * keys.
	 */
	public int workVisible;
	public int workCursor;
	/**
	 * Number of picks made so far, 0 to 8. It is also the index where the next pick is written.
	 */
	public int workPlaced;
	public boolean confirming;
	public boolean answered;
	/**
	 * Frame counter for the result displays, shared by the three work games.
	 */
	public int timer;
	/**
	 * Correct answers in the running work game. The payout is this count times a fixed amount per
	 * game.
	 */
	public int hits;
	/**
	 * Work game 2 board, 5 rows by 8 columns of {x, y, state, value}. state 0 is face down, 1
	 * turning, 2 face up and -1 removed; value selects the face.
	 */
	public int[][][] workGrid;
	public int gridRow;
	public int gridCol;
	/**
	 * Row and column of the first and second card picked in work game 2.
	 */
	public int[][] picked;
	/**
	 * Three life bars, each {x, y, counter}. The counter is 0 when idle, 1 to 10 while a mistake
	 * is shown, and -1 once spent.
	 */
	public int[][] bars;
	/**
	 * In work game 2, index of the bar the next mistake uses: 2 down to 0, then -1 when none is
	 * left. In work game 3 it counts rounds 1 to 3.
	 */
	public int lives;
	/**
	 * Cards picked in the current pair, 0 to 2.
	 */
	public int pickCount;
	public int gridTimer;
	public boolean pairWrong;
	public boolean revealing;
	public boolean canPick;
	public boolean gridClear;
	/**
	 * Work game 3: targetX is the goal and barX the marker. barFill is the 0 to 27 power bar; fire
	 * turns it into barTarget, and the marker then eases toward that point.
	 */
	public int targetX;
	public int targetOffset;
	public int barX;
	public int barTarget;
	public int barStep;
	public int barFill;
	public int barSpeed;
	public boolean barForward;
	public boolean barStopped;
	/**
	 * -1 for the opening story. 0 to 4 is the girl whose meeting scene plays, and
	 * drawSceneWithGirl draws her.
	 */
	public int dialogKind;
	/**
	 * {title, description} for each of the ten grid cells. drawActionText shows the entry under
	 * the cursor.
	 */
	public String[][] actionTexts = {{"\u77e5\u8bc6",
			"\u589e\u52a0\u77e5\u8bc6\u3001\u9b45\u529b\u3001\u75b2\u52b3\uff0c\u51cf\u5c11\u6742\u5b66\u3002"},
			{"\u827a\u672f",
			"\u589e\u52a0\u827a\u672f\u3001\u9b45\u529b\u3001\u75b2\u52b3\uff0c\u51cf\u5c11\u4f53\u80b2\u3002"},
			{"\u4f53\u80b2",
			"\u589e\u52a0\u4f53\u80b2\u3001\u9b45\u529b\u3001\u75b2\u52b3\uff0c\u51cf\u5c11\u827a\u672f\u3002"},
			{"\u5a31\u4e50",
			"\u589e\u52a0\u6742\u5b66\u3001\u9b45\u529b\u3001\u75b2\u52b3\uff0c\u51cf\u5c11\u77e5\u8bc6\u3002"},
			{"\u5bb9\u59ff", "\u589e\u52a0\u9b45\u529b\u3001\u75b2\u52b3\uff0c\u51cf\u5c11\u4f53\u80b2\u3002"},
			{"\u4f11\u606f", "\u6062\u590d\u75b2\u52b3\u3002"},
			{"\u7535\u8bdd",
			"\u6253\u7535\u8bdd\u7ed9\u8ba4\u8bc6\u7684\u5973\u5b69\uff0c\u7ea6\u5979\u51fa\u53bb\u73a9\u3002"},
			{"\u60c5\u62a5", "\u67e5\u770b\u5df2\u7ecf\u8ba4\u8bc6\u5973\u5b69\u7684\u8d44\u6599\u3002"},
			{"\u6253\u5de5",
			"\u53ef\u9009\u62e9\u4e0d\u540c\u7684\u5de5\u4f5c\uff0c\u589e\u52a0\u8d44\u91d1\u3001\u75b2\u52b3\u3002"},
			{"\u7ea6\u4f1a",
			"\u53bb\u548c\u5973\u5b69\u7ea6\u4f1a\uff0c\u6700\u597d\u4e0d\u8981\u723d\u7ea6\u54e6\u3002"}};
	/**
	 * {title, description} for the three jobs and the back entry of the job menu.
	 */
	public String[][] jobItems = {{"\u9910\u5385", "\u589e\u52a0\u8d44\u91d1\u3001\u75b2\u52b3\u3002"},
			{"\u4ee3\u7ec3", "\u589e\u52a0\u8d44\u91d1\u3001\u75b2\u52b3\u3002"},
			{"\u9152\u5427", "\u589e\u52a0\u8d44\u91d1\u3001\u75b2\u52b3\u3002"},
			{"\u8fd4\u56de", "\u8fd4\u56de\u4e0a\u4e00\u7ea7\u83dc\u5355\u3002"}};
	/**
	 * Girls the player has met, indexed like girlProfiles. Only girl 0 starts met.
	 */
	public boolean[] unlocked = {true, false, false, false, false};
	/**
	 * Affection for each girl. The chance that she accepts an invitation equals this value, and
	 * the ending checks for exactly 100.
	 */
	public int[] affection = {40, 0, 0, 0, 0};
	public String[] profileLabels = {"\u59d3\u540d:", "\u751f\u65e5:", "\u8eab\u9ad8:", "\u4f53\u91cd:", "\u4e09\u56f4:",
			"\u6027\u683c:", "\u559c\u6b22\u7684\u7c7b\u578b:"};
	public String[][] girlProfiles = {{"\u5b8b\u831c\u96ef", "2\u670823\u65e5", "165cm", "47kg", "85,59,86",
			"\u6e29\u67d4\u53ef\u4eba", "\u5fb7\u667a\u4f53\u5168\u9762\u53d1\u5c55\u7684\u5b8c\u7f8e\u7537\u6027"},
			{"\u82cf\u7389\u742a", "10\u670817\u65e5", "164cm", "45kg", "79,57,82", "\u5929\u771f\u6d3b\u6cfc",
			"\u524d\u536b\u6709\u5e7d\u9ed8\u611f\u7684\u7537\u6027"},
			{"\u67f3\u5982\u8679", "11\u670824\u65e5", "170cm", "52kg", "83,58,84", "\u51b7\u9759\u5b64\u50b2",
			"\u6709\u98ce\u5ea6\u6c14\u8d28\u4f18\u96c5\u7684\u7537\u6027"},
			{"\u5173\u7fce", "3\u67087\u65e5", "168cm", "49kg", "88,61,88", "\u6210\u719f\u5e72\u7ec3",
			"\u5145\u6ee1\u9633\u521a\u4e4b\u6c14\u7684\u7537\u6027"},
			{"\u6797\u6c34\u5fc3", "5\u670817\u65e5", "160cm", "44kg", "80,60,82", "\u5b89\u9759\u5185\u655b",
			"\u535a\u5b66\u591a\u624d\u7684\u7537\u6027"}};
	/**
	 * Indexed by weekdayChoice - 6.
	 */
	public String[] weekdayNames = {"\u661f\u671f\u516d", "\u661f\u671f\u5929"};
	/**
	 * Templates for makeInviteScript. Entries 1 and 4 are rebuilt there; each of the others is
	 * used as it stands or gets a speaker name placed before its '|'.
	 */
	public String[] inviteLines = {"|\u561f\uff01\u561f\uff01\uff01\u561f\uff01\uff01\uff01", "", "|\u662f\u6211\u554a\u3002",
			"|\u539f\u6765\u662f\u4f60\uff0c\u627e\u6211\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", ""};
	/**
	 * Row 0 holds the acceptance replies and row 1 the refusals. makeInviteScript picks one of the
	 * four at random.
	 */
	public String[][] inviteReplies = {{"|\u65e9\u5c31\u60f3\u51fa\u53bb\u73a9\u4e86\uff0c\u5bb6\u91cc\u95f7\u6b7b\u4e86\u3002",
			"|\u770b\u5728\u4f60\u90a3\u4e48\u8bda\u5fc3\u7684\u4efd\u4e0a\uff0c\u6211\u5c31\u52c9\u4e3a\u5176\u96be\u7684\u53bb\u4e00\u6b21\u5427\u3002\u5475\u5475",
			"|\u597d\u5427\uff0c\u5176\u5b9e\u6211\u4e5f\u4e00\u76f4\u60f3\u53bb\u90a3\u91cc\u5462\u3002",
			"|\u597d\u554a\uff0c\u4e00\u8d77\u53bb\u5427\u3002"},
			{"|\u5c31\u51ed\u4f60\u4e5f\u60f3\u8ddf\u6211\u7ea6\u4f1a\uff1f\u54fc\uff01",
			"|\u6ca1\u52b2\uff0c\u8ddf\u4f60\u6709\u4ec0\u4e48\u597d\u73a9\u7684\uff0c\u4e0d\u53bb\u3002",
			"|\u55ef\u2026\u2026\u660e\u5929\u597d\u50cf\u6ca1\u6709\u65f6\u95f4\u54e6\uff0c\u4e0b\u6b21\u5427\u3002",
			"|\u4e0d\u597d\u610f\u601d\u963f\uff0c\u5468\u672b\u7684\u8bdd\u4f3c\u4e4e\u6709\u522b\u7684\u5b89\u6392\uff0c\u6539\u5929\u5427\u3002"}};
	public String[][] inviteFollowups = {{"|\u54e6\uff0c\u592a\u597d\u4e86\uff0c\u771f\u5f00\u5fc3\uff0c\u5468\u672b\u89c1\u3002",
			"|\u8036\uff01\u771f\u662f\u671f\u5f85\u5468\u672b\u7684\u7ea6\u4f1a\u554a\u3002",
			"|\u90a3\u592a\u597d\u4e86\uff0c\u90a3\u4e48\u5230\u65f6\u5019\u89c1\u54af\uff0c\u4e0d\u89c1\u4e0d\u6563\u3002",
			"|\u55ef\uff0c\u4e00\u5b9a\u53c8\u662f\u5feb\u4e50\u7684\u4e00\u5929\u54e6\u3002"},
			{"|\u5509\uff01\u770b\u6837\u5b50\u6211\u597d\u50cf\u5f88\u4e0d\u53d7\u6b22\u8fce\u8036\u3002",
			"|\u4e0d\u662f\u5427\uff0c\u5076\u5c14\u53bb\u4e5f\u53bb\u6563\u6563\u5fc3\u5566\uff0c\u5509\u3002",
			"|\u597d\u5427\uff0c\u90a3\u5c31\u4e0b\u6b21\u5427\uff0c\u6253\u6405\u4f60\u4e86\u3002",
			"|\u539f\u6765\u5982\u6b64\uff0c\u90a3\u4e0d\u6253\u6405\u4e86\uff0c\u6539\u5929\u518d\u7ea6\u4f60\u5427\uff0c\u62dc\u62dc\u3002"}};
	public boolean inviteAccepted;
	/**
	 * requestedMusic is the track that should play: 1, 2 or 3 for start.mid, game.mid or work.mid,
	 * and -1 for none. On each paint playMusic compares it with playingMusic and replaces the
	 * player when they differ.
	 */
	public Player player;
	public int playingMusic = -1;
	public int requestedMusic = -1;
	public Image exitImage = null;
	public String pauseText = "\u6682\u505c\u4e2d";

	// Channel codes are assembled here but not kept.
	static {
		new StringBuffer().append("531554").append(codeOld).toString();
		new StringBuffer().append("5G0006554").append(codeOld).toString();
		new StringBuffer().append("HDGL554").append(codeOld).toString();
		new StringBuffer().append("J 240554").append(codeNew).toString();
		new StringBuffer().append("DG0006554").append(codeNew).toString();
	}

	/**
	 * Builds the canvas and starts its loop. enterScreen(100) runs before the thread starts, so
	 * the first frame finds the logo screen set up.
	 */
	public GameCanvas(GameMIDlet midlet) {
		setFullScreenMode(true);
		cursorImage = loadImage("/zc/E62.png");
		random = new Random();
		sprites = new SpriteTables();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		scene = new Scene(this, -6, -7, 176, 220, 0);
		this.midlet = midlet;
		enterScreen(100);
		new Thread(this).start();
	}

	/**
	 * Fixed-rate loop: input first, then a repaint request, then sleep for whatever is left of 100
	 * ms. For example, a frame whose work took 30 ms sleeps 70 ms, and one that took longer than
	 * 100 ms does not sleep. Any exception ends the loop.
	 */
	public final void run() {
		try {
			while (true) {
				frameStart = System.currentTimeMillis();
				updateInput();
				repaint();
				frameEnd = System.currentTimeMillis();
				if (frameEnd - frameStart < 100L) {
					Thread.sleep(100L - (frameEnd - frameStart));
				}
				frameCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Synchronized with updateInput and paint, so the key cannot change while a frame is handling
	 * it. A newer press overwrites one that has not been handled yet.
	 */
	public final synchronized void keyPressed(int key) {
		keyCode = key;
	}

	/**
	 * Clears the pending key on release. As a result, handlers that leave keyCode set repeat only
	 * while the key is held down.
	 */
	public final synchronized void keyReleased(int key) {
		keyCode = 0;
	}

	/**
	 * Sets up screen id. Screens 99, 100, 102, 103 and 106 finish in one call. Screens 101, 105,
	 * 107 and 108 are staged: each call draws the loading bar, does the current step's work and
	 * increments step, and the step-9 branch sets screenId so screen 104 stops calling. Steps
	 * without a case only move the bar.
	 */
	private void enterScreen(int id) {
		switch (id) {
		case 99:
			if (uiImages == null) uiImages = new Image[20];
			uiImages[0] = loadImage("/image/ui/kuang.png");
			frameImage = loadImage("/image/ui/bian.png");
			frameCount = 0;
			screenId = 99;
			return;
		case 100:
			if (skyImages == null) skyImages = new Image[2];
			skyImages[1] = loadImage("/logo/sky.png");
			page = 1;
			step = 0;
			frameCount = 0;
			screenId = 100;
			return;

		case 101:
			// Before the first paint graphics is null, and drawLoadingBar then draws nothing.
			drawLoadingBar(graphics);
			switch (step) {
			case 0:
				if (startImages == null) startImages = new Image[3];
				startImages[2] = loadImage("/image/start/bg.png");
				startImages[0] = loadImage("/image/start/zi.png");
				startImages[1] = loadImage("/image/start/biao.png");
				break;
			case 1:
				msg = "\u6309\u4efb\u610f\u952e\u5f00\u59cb\u6e38\u620f";
				introRow = 1;
				blinkOn = true;
				introDone = false;
				introStarted = false;
				startSel = 0;
				break;
			case 2:
				// The seven rows start at x 248, right of the visible area, 20 px apart from y 80.
				slidePos = new int[7][2];
				for (int i = 0; i < slidePos.length; i++) {
					slidePos[i][0] = 248;
					slidePos[i][1] = 80 + i * 20;
				}
				break;
			case 9:
				frameCount = 0;
				screenId = 101;
				break;
			default:
				break;
			}
			step++;
			return;

		case 102:
			if (uiImages == null) uiImages = new Image[20];
			uiImages[0] = loadImage("/image/ui/kuang.png");
			frameImage = loadImage("/image/ui/bian.png");
			aboutTexts = loadLines("/txt/about.txt");
			// drops the first character of the file
			aboutTexts[0] = aboutTexts[0].substring(1, aboutTexts[0].length());
			// The about screen shows pageCount - 2 as its page total.
			pageCount = aboutTexts.length / 7 + 2;
			page = 1;
			frameCount = 0;
			screenId = 102;
			return;

		case 103:
			if (uiImages == null) uiImages = new Image[20];
			uiImages[0] = loadImage("/image/ui/kuang.png");
			frameImage = loadImage("/image/ui/bian.png");
			helpTexts = loadLines("/txt/help.txt");
			pageCount = helpTexts.length / 7 + 1;
			page = 1;
			frameCount = 0;
			screenId = 103;
			return;

		case 105:
			drawLoadingBar(graphics);
			if (uiImages == null) uiImages = new Image[20];
			uiImages[0] = loadImage("/image/ui/kuang.png");
			frameImage = loadImage("/image/ui/bian.png");
			switch (step) {
			case 0:
				uiImages[1] = loadImage("/image/ui/windos.png");
				uiImages[2] = loadImage("/image/ui/ui.png");
				uiImages[3] = loadImage("/image/ui/shuzi.png");
				uiImages[4] = loadImage("/image/ui/xuanzhe.png");
				uiImages[5] = loadImage("/image/ui/c0.png");
				uiImages[6] = loadImage("/image/ui/c1.png");
				uiImages[7] = loadImage("/image/ui/c2.png");
				uiImages[8] = loadImage("/image/ui/c3.png");
				uiImages[9] = loadImage("/image/ui/c4.png");
				uiImages[10] = loadImage("/image/ui/c5.png");
				uiImages[11] = loadImage("/image/ui/c6.png");
				break;
			case 1:
				if (bgImages == null) bgImages = new Image[places.length];
				break;
			case 2:
				if (girlImages == null) girlImages = new Image[25];
				girlImages[1] = loadImage("/image/mm/mm1-1.png");
				girlImages[6] = loadImage("/image/mm/mm2-1.png");
				girlImages[11] = loadImage("/image/mm/mm3-1.png");
				girlImages[16] = loadImage("/image/mm/mm4-1.png");
				girlImages[21] = loadImage("/image/mm/mm5-1.png");
				break;
			case 6:
				// With unlockAll at 1 every girl is met at the start; otherwise only girl 0.
				// Affection restarts at 40 for girl 0 and 0 for the others.
				if (unlockAll == 1) {
					unlocked[0] = true;
					unlocked[1] = true;
					unlocked[2] = true;
					unlocked[3] = true;
					unlocked[4] = true;
				} else {
					unlocked[0] = true;
					unlocked[1] = false;
					unlocked[2] = false;
					unlocked[3] = false;
					unlocked[4] = false;
				}

				affection[0] = 40;
				affection[1] = 0;
				affection[2] = 0;
				affection[3] = 0;
				affection[4] = 0;
				break;
			case 7:
				// Rows 0 to 2 go on y 10 and rows 3 to 5 on y 28, each at x 32, 86 or 140. Every
				// value starts at 30 except row 5, which starts at 0. Screen 108 repeats this
				// layout because the save holds only the values.
				if (stats == null) stats = new int[6][3];
				for (int i = 0; i < stats.length; i++) {
					if (i < 3) {
						stats[i][0] = 30;
						stats[i][1] = 32 + i * 54;
						stats[i][2] = 10;
					} else {
						if (i == 5) stats[i][0] = 0;
						else stats[i][0] = 30;
						stats[i][1] = 32 + (i - 3) * 54;
						stats[i][2] = 28;
					}
				}
				money = 300;
				break;
			case 8:
				// A new game opens on the start script in the story dialog (choice 37, dialogKind
				// -1) over background 10, on year 2, month 9, day 1, weekday 1.
				script = loadLines("/txt/start.txt");
				scriptLine = 0;
				textPos = 0;
				textStart = 0;
				selecting = false;
				selectStep = 0;
				weekdayChoice = 6;
				placeIndex = 1;
				hasDate = false;
				showMessage = false;
				dialogOpen = false;
				bgId = 10;
				statDelta = new int[6];
				menuOpen = false;
				year = 2;
				month = 9;
				day = 1;
				weekday = 1;
				// Speech layout: the speaker name centred at (27, 153) and two text rows of 9
				// characters from (10, 174).
				textX = 27;
				textY = 153;
				lineX = 10;
				lineY = 174;
				lineChars = 9;
				scriptLine = 0;
				menuX = 90;
				menuY = 53;
				menuSel = 0;
				statRollOpen = false;
				jobMenuOpen = false;
				dialogKind = -1;
				choice = 37;
				break;
			case 9:
				frameCount = 0;
				screenId = 105;
				break;
			default:
				break;
			}
			step++;
			return;

		case 106:
			if (uiImages == null) uiImages = new Image[20];
			uiImages[0] = loadImage("/image/ui/kuang.png");
			frameImage = loadImage("/image/ui/bian.png");
			frameCount = 0;
			screenId = 106;
			return;

		case 107:
			drawLoadingBar(graphics);
			switch (step) {
			case 0:
				overImage = loadImage("/image/bg/over.png");
				break;
			case 1:
				// All five girls are checked. The first one at 100 picks the ending script.
				endingGirl = -100;
				for (int i = 0; i < affection.length; i++) {
					if (affection[i] == 100) {
						endingGirl = i;
						break;
					}
				}
				if (endingGirl != -100)
					script = loadLines("/txt/over" + endingGirl + ".txt");
				else
					script = loadLines("/txt/overEND.txt");
				scriptLine = 0;
				textPos = 0;
				textStart = 0;
				break;
			case 2:
				// Ending text uses 8-character rows from (15, 50). drawSpeech recognises ending
				// text by this row width.
				textLeft = 15;
				textTop = 50;
				endingLineChars = 8;
				break;
			case 9:
				frameCount = 0;
				screenId = 107;
				break;
			default:
				break;
			}
			step++;
			return;

		// Continues a saved game. Steps 0 to 7 rebuild what a new game sets except its starting
		// values, step 8 overwrites the saved fields, and step 9 goes directly to screen 105.
		// uiImages is not allocated here, so the title's load entry allocates it before switching.
		case 108:
			drawLoadingBar(graphics);
			switch (step) {
			case 0:
				uiImages[1] = loadImage("/image/ui/windos.png");
				uiImages[2] = loadImage("/image/ui/ui.png");
				uiImages[3] = loadImage("/image/ui/shuzi.png");
				uiImages[4] = loadImage("/image/ui/xuanzhe.png");
				uiImages[5] = loadImage("/image/ui/c0.png");
				uiImages[6] = loadImage("/image/ui/c1.png");
				uiImages[7] = loadImage("/image/ui/c2.png");
				uiImages[8] = loadImage("/image/ui/c3.png");
				uiImages[9] = loadImage("/image/ui/c4.png");
				uiImages[10] = loadImage("/image/ui/c5.png");
				uiImages[11] = loadImage("/image/ui/c6.png");
				break;
			case 1:
				if (bgImages == null) bgImages = new Image[places.length];
				break;
			case 2:
				if (girlImages == null) girlImages = new Image[25];
				girlImages[1] = loadImage("/image/mm/mm1-1.png");
				girlImages[6] = loadImage("/image/mm/mm2-1.png");
				girlImages[11] = loadImage("/image/mm/mm3-1.png");
				girlImages[16] = loadImage("/image/mm/mm4-1.png");
				girlImages[21] = loadImage("/image/mm/mm5-1.png");
				break;
			case 6:
				if (stats == null) stats = new int[6][3];
				for (int i = 0; i < stats.length; i++) {
					if (i < 3) {
						stats[i][0] = 30;
						stats[i][1] = 32 + i * 54;
						stats[i][2] = 10;
					} else {
						if (i == 5) stats[i][0] = 0;
						else stats[i][0] = 30;
						stats[i][1] = 32 + (i - 3) * 54;
						stats[i][2] = 28;
					}
				}
				break;
			case 7:
				selecting = false;
				selectStep = 0;
				showMessage = false;
				dialogOpen = false;
				// A loaded game always resumes on the map (choice 30) with background 0.
				bgId = 0;
				statDelta = new int[6];
				menuOpen = false;
				textX = 31;
				textY = 144;
				lineX = 10;
				lineY = 174;
				lineChars = 9;
				scriptLine = 0;
				menuX = 90;
				menuY = 53;
				menuSel = 0;
				statRollOpen = false;
				jobMenuOpen = false;
				choice = 30;
				break;
			case 8:
				// Field order here must match saveGame exactly, or every later value is read from
				// the wrong bytes. The record is 106 bytes long.
				byte[] dataRecord = RecordStore2.readRecord("save");
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(dataRecord);
					DataInputStream dis = new DataInputStream(bais);
					for (int i = 0; i < stats.length; i++) stats[i][0] = dis.readInt();
					for (int i = 0; i < unlocked.length; i++) unlocked[i] = dis.readBoolean();
					for (int i = 0; i < affection.length; i++) affection[i] = dis.readInt();
					year = dis.readInt();
					month = dis.readInt();
					day = dis.readInt();
					weekday = dis.readInt();
					dealYear = dis.readInt();
					dealMonth = dis.readInt();
					dealDay = dis.readInt();
					dealWeekday = dis.readInt();
					placeIndex = dis.readInt();
					girlIndex = dis.readInt();
					placeType = dis.readInt();
					resultType = dis.readInt();
					hasDate = dis.readBoolean();
					money = dis.readInt();
					unlockAll = dis.readInt();
					dis.close();
					bais.close();
				} catch (Exception e) {
					System.out.println("load err");
					e.printStackTrace();
				}
				frameCount = 0;
				break;
			case 9:
				// Step 8 already reset frameCount, so this step only switches to the game screen.
				screenId = 105;
				break;
			default:
				break;
			}
			step++;
			break;

		case 110:
			return;

		case 112:
			return;

		default:
			break;
		}
	}

	/**
	 * Drops what a screen loaded so the garbage collector can free it. Callers use it before
	 * moving to another screen. For 105 it clears everything except uiImages[0], so the game must
	 * be rebuilt through 105 or 108.
	 */
	private void leaveScreen(int id) {
		switch (id) {
		case 99:
			System.gc();
			return;
		case 100:
			skyImages = null;
			System.gc();
			return;
		case 101:
			startImages = null;
			slidePos = null;
			System.gc();
			return;
		case 102:
			aboutTexts = null;
			System.gc();
			return;
		case 103:
			helpTexts = null;
			System.gc();
			return;
		case 105:
			// Slot 0 stays loaded. Screens that use it load it again on entry anyway.
			for (int i = 1; i < uiImages.length; i++) uiImages[i] = null;
			bgImages = null;
			girlImages = null;
			stats = null;
			statDelta = null;
			System.gc();
			return;
		case 106:
			System.gc();
			return;
		case 107:
			overImage = null;
			System.gc();
			break;
		case 108:
			System.gc();
			return;
		default:
			break;
		}
	}

	/**
	 * Overlays take priority in this order: the quit question, the two-page exit prompt, then the
	 * pause screen; each one skips normal drawing. Everything is drawn in game coordinates after
	 * translating by (72, 8). The translation is undone before cursorImage is drawn at the canvas
	 * origin under a 360 by 360 clip.
	 */
	public final synchronized void paint(Graphics g) {
		g.translate(72, 8);
		if (quitPrompt) {
			drawQuitQuestion(g);
			g.translate(-72, -8);
			g.setClip(0, 0, 360, 360);
			g.drawImage(cursorImage, 0, 0, 0);
			return;
		}
		if (exitOpen) {
			if (exitSecondPage) drawWapExit(g);
			else drawExitQuestion(g);
			g.translate(-72, -8);
			g.setClip(0, 0, 360, 360);
			g.drawImage(cursorImage, 0, 0, 0);
			return;
		}
		// Stored for enterScreen's loading bar, which has no Graphics of its own.
		if (graphics == null) { graphics = g; }
		if (paused) {
			drawPauseScreen(g);
			g.translate(-72, -8);
			g.setClip(0, 0, 360, 360);
			g.drawImage(cursorImage, 0, 0, 0);
			return;
		}

		if (screenId != 100 || screenId != 99) {
			playMusic(requestedMusic);
		}
		switch (screenId) {
		case 99:
			drawMusicPrompt(g);
			break;
		case 100:
			scene.draw(g);
			break;
		case 101:
			drawStartScreen(g);
			break;
		case 102:
			g.drawImage(frameImage, 0, -6, 0);
			g.drawImage(frameImage, 0, 220, 0);
			drawAboutScreen(g);
			break;
		case 103:
			g.drawImage(frameImage, 0, -6, 0);
			g.drawImage(frameImage, 0, 220, 0);
			drawHelpScreen(g);
			break;
		// The loader draws nothing here itself. enterScreen draws the bar and advances one step on
		// each frame.
		case 104:
			enterScreen(nextScreen);
			break;
		case 105:
			// While stateFlags[3] is set, row 5 is forced to 0 on every game frame.
			if (GameMIDlet.stateFlags[3]) { stats[5][0] = 0; }
			g.drawImage(frameImage, 0, -6, 0);
			g.drawImage(frameImage, 0, 220, 0);
			drawGameScreen(g);
			break;
		case 106:
			g.drawImage(frameImage, 0, -6, 0);
			g.drawImage(frameImage, 0, 220, 0);
			drawSettingsScreen(g);
			break;
		case 107:
			drawEnding(g);
			break;
		case 110:
			drawQuitPrompt(g);
			break;
		case 112:
			drawExitPrompt(g);
			break;
		default:
			break;
		}
		g.translate(-72, -8);
		g.setClip(0, 0, 360, 360);
		g.drawImage(cursorImage, 0, 0, 0);
	}

	/**
	 * Runs on the loop thread before each repaint. Overlay prompts take input first and clear the
	 * key even when they ignore it, so it cannot fall through to the screen below. Screens 99 and
	 * 100 take no input here.
	 */
	private synchronized void updateInput() {
		if (quitPrompt) {
			switch (keyCode) {
			case -7:
				quitPrompt = false;
				break;
			// -6 leaves the game for the title: the game data is dropped, and the loader rebuilds
			// screen 101 with track 1. Unsaved progress is not written.
			case -6:
				quitPrompt = false;
				leaveScreen(105);
				step = 0;
				requestedMusic = 1;
				screenId = 104;
				nextScreen = 101;
				break;
			default:
				break;
			}
			keyCode = 0;
			return;
		}
		if (exitOpen && !exitSecondPage) {
			switch (keyCode) {
			case -7:
				exitSecondPage = false;
				exitOpen = false;
				break;
			// -6 moves to the second page and -7 closes the prompt.
			case -6:
				exitSecondPage = true;
				break;
			default:
				break;
			}
			keyCode = 0;
			return;
		}
		if (exitOpen && exitSecondPage) {
			switch (keyCode) {
			case -6:
				midlet.showWap();
				// falls through: quits after opening the portal
			case -7:
				GameMIDlet.quitApp();
				break;
			default:
				break;
			}
			keyCode = 0;
			return;
		}

		if (paused) {
			updatePause();
			return;
		}
		switch (screenId) {
		case 99:
			return;
		case 100:
			return;
		case 101:
			updateStart();
			return;
		case 102:
			updateAbout();
			return;
		case 103:
			updateHelp();
			return;
		case 105:
			updateGame();
			return;
		case 106:
			updateSettings();
			return;
		case 107:
			updateEnding();
			return;
		case 110:
			updateQuitPrompt();
			return;
		case 112:
			updateExitPrompt();
			break;
		default:
			break;
		}
	}

	/**
	 * Screen 110: -7 or -11 goes on to exit screen 112 and drops the logo so that screen loads it
	 * again. -6 returns to the title.
	 */
	private void updateQuitPrompt() {
		if (keyCode == -7 || keyCode == -11) {
			logoImage = null;
			screenId = 112;
		}
		if (keyCode == -6) {
			screenId = 101;
		}
		keyCode = 0;
	}

	/**
	 * Screen 112: -7 or -11 quits through the MIDlet. Any other key is discarded.
	 */
	private void updateExitPrompt() {
		if (keyCode == -7 || keyCode == -11) {
			logoImage = null;
			GameMIDlet.quitApp();
		}
		keyCode = 0;
	}

	/**
	 * Loads the logo on the first draw only. It stays loaded until a handler clears logoImage.
	 */
	private void drawQuitPrompt(Graphics g) {
		if (logoImage == null) {
			logoImage = loadImage("/logo/last.png");
		}
		g.drawImage(logoImage, 0, -6, 0);
		g.setFont(font);
		g.setColor(16777215);
		g.drawString("\u786e\u8ba4\u9000\u51fa", screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.TOP);
		// Label 6 goes on the left and label 5 on the right.
		drawChoices(g, buttonLabels, 6, 5);
	}

	private void drawExitPrompt(Graphics g) {
		g.setColor(0);
		g.fillRect(0, -8, 240, 320);
		g.setFont(font);
		g.setColor(16777215);
		if (logoImage == null) {
			logoImage = loadImage("/logo/last.png");
		}
		g.drawImage(logoImage, 0, -6, 0);
		g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", screenWidth / 2, screenHeight / 3 - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.TOP);
		g.drawString("wap.game.example", screenWidth / 2, screenHeight / 3 + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		g.setColor(16777215);
		drawChoices(g, buttonLabels, 7, 8);
	}

	private void drawPauseScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, -6, 176, screenHeight);
		drawText(g, pauseText, 88, 110, 4417925, 16777215, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("\u8fd4\u56de", 176, 183, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Only -7 resumes. The player that hideNotify stopped is started again when sound is on. Other
	 * keys stay in keyCode until a new press or a release replaces them.
	 */
	private void updatePause() {
		if (keyCode == -7) {
			paused = false;
			if (soundOn && player != null) {
				try {
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			keyCode = 0;
		}
	}

	private void drawHelpScreen(Graphics g) {
		if (needRedraw) {
			drawPanel(g, 0, 0, 176, 220);
			drawChoices(g, buttonLabels, -1, 1);
			drawText(g, "< " + page + "/" + pageCount + " >", 88, 210, 0, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
			drawText(g, "\u6e38\u620f\u5e2e\u52a9", 88, 13, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			for (int i = (page - 1) * 7; i < (page - 1) * 7 + 7 && i < helpTexts.length; i++) {
				drawText(g, helpTexts[i], 88, 35 + (i - (page - 1) * 7) * 20, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			}
			needRedraw = false;
		}
	}

	/**
	 * Left and right move between page 1 and pageCount. Leaving returns to returnScreen, which is
	 * 101 from the title and 105 from the in-game menu. The game's data is not unloaded while help
	 * is open, so returning to 105 resumes play.
	 */
	private void updateHelp() {
		if (keyCode == -3 || keyCode == '4') {
			if (page > 1) page -= 1;
			needRedraw = true;
			keyCode = 0;
		}
		if (keyCode == -4 || keyCode == '6') {
			if (page < pageCount) page += 1;
			needRedraw = true;
			keyCode = 0;
		}
		if (keyCode == -7 || keyCode == -11) {
			leaveScreen(103);
			frameCount = 0;
			screenId = returnScreen;
			needRedraw = true;
			keyCode = 0;
		}
	}

	private void drawSettingsScreen(Graphics g) {
		if (needRedraw) {
			drawPanel(g, 0, 0, 176, 220);
			drawChoices(g, buttonLabels, 0, 1);
			drawText(g, "\u6e38\u620f\u8bbe\u7f6e", 88, 25, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			drawText(g, "\u97f3\u4e50", 40, 50, 4417925, 16777215, 0);
			if (soundOn) {
				drawText(g, "\u5f00", 120, 50, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			} else {
				drawText(g, "\u5173", 120, 50, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			}
			// The two arrow sprites on either side of the value show that it can be toggled.
			drawSprite(g, uiImages, 100, 56, 0, 6, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 140, 56, 0, 5, 0, sprites.sprites, sprites.actionData, 0);
			needRedraw = false;
		}
	}

	/**
	 * Fire, '5' or -6 toggle sound. Turning it off closes the player at once. Turning it on only
	 * sets requestedMusic, and the next paint starts the track through playMusic.
	 */
	private void updateSettings() {
		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			if (soundOn) {
				soundOn = false;
				stopMusic();
			} else {
				soundOn = true;
				requestedMusic = 1;
			}
			needRedraw = true;
			keyCode = 0;
		}
		if (keyCode == -7 || keyCode == -11) {
			leaveScreen(106);
			frameCount = 0;
			screenId = 101;
			needRedraw = true;
			keyCode = 0;
		}
	}

	/**
	 * The counter shows pageCount - 2 as the total. Paging stops at pageCount - 1, and on that
	 * page only the frame, the soft-key label and the counter are drawn.
	 */
	private void drawAboutScreen(Graphics g) {
		if (needRedraw) {
			drawPanel(g, 0, 0, 176, 220);
			drawChoices(g, buttonLabels, -1, 1);
			drawText(g, "< " + page + "/" + (pageCount - 2) + " >", 88, 210, 0, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
			if (page != pageCount - 1) {
				drawText(g, "\u6e38\u620f\u5173\u4e8e", 88, 13, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				for (int i = (page - 1) * 7; i < (page - 1) * 7 + 7 && i < aboutTexts.length; i++) {
					drawText(g, aboutTexts[i], 88, 35 + (i - (page - 1) * 7) * 20, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				}
			}
			needRedraw = false;
		}
	}

	private void updateAbout() {
		if (keyCode == -3 || keyCode == '4') {
			if (page > 1) page -= 1;
			needRedraw = true;
			keyCode = 0;
		}
		if (keyCode == -4 || keyCode == '6') {
			if (page < pageCount - 1) page += 1;
			needRedraw = true;
			keyCode = 0;
		}
		if (keyCode == -7 || keyCode == -11) {
			leaveScreen(102);
			frameCount = 0;
			screenId = 101;
			needRedraw = true;
			keyCode = 0;
		}
	}

	/**
	 * Three phases: a blinking prompt until a key is pressed, then the seven menu rows sliding in
	 * from the right, then the menu with a cursor on row startSel. The slide is advanced inside
	 * this draw method, 40 px per frame.
	 */
	private void drawStartScreen(Graphics g) {
		g.drawImage(startImages[2], 0, -6, 0);
		if (introStarted) {
			if (introDone) {
				for (int i = 0; i < 7; i++)
					drawSprite(g, startImages, slidePos[i][0], slidePos[i][1], 0, i, 0, sprites.rects, sprites.animSeqs, 0);

				// The cursor y, 80 + startSel * 20, matches the 20 px row spacing from y 80.
				drawSprite(g, startImages, 48, 80 + startSel * 20, 1, 0, 0, sprites.rects, sprites.animSeqs, 0);
			} else {
				// Each row stops at x 88, which from 248 takes four moves of 40. introDone is set
				// on the frame after the last row arrives, so that frame still draws the sliding
				// layout.
				if (slidePos[6][0] == 88) {
					introDone = true;
				}
				for (int i = 0; i < introRow; i++) {
					drawSprite(g, startImages, slidePos[i][0], slidePos[i][1], 0, i, 0, sprites.rects, sprites.animSeqs, 0);
					if (slidePos[i][0] > 88) { slidePos[i][0] -= 40; }
				}
				// The next row starts once the previous one is more than 80 px ahead: 248 - 128 =
				// 120, so after three moves. introRow < 7 is tested first so slidePos[7] is never
				// read.
				if (introRow < 7 && slidePos[introRow][0] - slidePos[introRow - 1][0] > 80) {
					if (introRow < slidePos.length) introRow++;
				}
			}
		} else {
			if (blinkOn) {
				drawText(g, msg, 88, 110, 16777215, 0, Graphics.HCENTER | Graphics.BASELINE);
			}
			// blinkOn flips on even frames, so the prompt shows for two frames and then hides for
			// two.
			if (frameCount % 2 == 0) { blinkOn = !blinkOn; }
		}

		// The confirm box covers the menu. Its message is the one updateStart put in msg.
		if (confirmOpen) {
			g.setColor(9543420);
			g.fillRoundRect(0, 85, 176, 52, 5, 5);
			g.setColor(4077661);
			g.fillRoundRect(5, 90, 166, 42, 5, 5);
			drawText(g, msg, 88, 103, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			drawText(g, buttonLabels[0], 38, 113, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			drawText(g, buttonLabels[1], 138, 113, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Until the rows have slid in, any key only starts the slide. After that, up and down wrap
	 * over the six entries, fire acts on startSel or confirms the open question, and -7 or -11
	 * closes the question.
	 */
	private void updateStart() {
		if (introStarted && introDone) {
			if (keyCode == -1 || keyCode == '2') {
				if (!confirmOpen) {
					if (startSel > 0) { startSel--; } else { startSel = 5; }
				}
				keyCode = 0;
			}

			if (keyCode == -2 || keyCode == '8') {
				if (!confirmOpen) {
					if (startSel < 5) { startSel++; } else { startSel = 0; }
				}
				keyCode = 0;
			}

			if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
				// The only question opened here is the one about a missing save, so confirming it
				// starts a new game.
				if (confirmOpen) {
					leaveScreen(101);
					step = 0;
					requestedMusic = 2;
					screenId = 104;
					nextScreen = 105;
					confirmOpen = false;
				} else {
					byte[] data = null;
					if (startSel == 0 || startSel == 1) {
						data = RecordStore2.readRecord("save");
					}

					switch (startSel) {
					case 0:
						leaveScreen(101);
						step = 0;
						requestedMusic = 2;
						screenId = 104;
						nextScreen = 105;
						break;
					case 1:
						// With no record, a question offers a new game instead of loading one.
						if (data == null) {
							msg = "\u65e0\u7eaa\u5f55\uff01\u65b0\u6e38\u620f\u5417\uff1f";
							confirmOpen = true;
							break;
						}
						// Screen 108 writes into uiImages without allocating it, so the array is
						// created here first.
						if (uiImages == null) uiImages = new Image[20];
						uiImages[0] = loadImage("/image/ui/kuang.png");
						frameImage = loadImage("/image/ui/bian.png");
						leaveScreen(101);
						step = 0;
						requestedMusic = 2;
						screenId = 104;
						nextScreen = 108;
						break;
					case 2:
						midlet.showWap();
						break;
					case 3:
						step = 0;
						screenId = 104;
						nextScreen = 103;
						// Help goes back to the title.
						returnScreen = 101;
						break;
					case 4:
						step = 0;
						screenId = 104;
						nextScreen = 102;
						break;
					case 5:
						exitOpen = true;
						exitSecondPage = false;
						break;
					default:
						break;
					}
					keyCode = 0;
				}
			}

			if (keyCode == -7 || keyCode == -11) {
				if (confirmOpen) confirmOpen = false;
				keyCode = 0;
				return;
			}
		} else if (keyCode != 0) {
			introStarted = true;
			keyCode = 0;
		}
	}

	/**
	 * The fill grows 10 px per step inside a 90 px trough. At step 9 it is 88 px wide, from x 44
	 * to 132, filling the trough up to its 1 px border.
	 */
	private void drawLoadingBar(Graphics g) {
		if (g == null) return;

		g.setColor(0);
		g.fillRect(0, -6, 176, screenHeight);

		g.setColor(957649);
		g.fillRoundRect(38, 90, 100, 40, 10, 10);

		drawText(g, loadingText, 88, 92, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);

		g.setColor(601160);
		g.fillRoundRect(43, 112, 90, 16, 5, 5);

		g.setColor(16019480);
		g.fillRoundRect(44, 113, step * 10 - 2, 14, 5, 5);
	}

	private void drawMusicPrompt(Graphics g) {
		if (needRedraw) {
			g.setColor(0);
			g.fillRect(0, -6, 176, screenHeight);
			drawText(g, "\u662f\u5426\u5f00\u542f\u6e38\u620f\u97f3\u4e50", 88, 110, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
			drawText(g, "\u662f", 0, 214, 4417925, 16777215, Graphics.LEFT | Graphics.BOTTOM);
			drawText(g, "\u5426", 176, 214, 4417925, 16777215, Graphics.RIGHT | Graphics.BOTTOM);
			needRedraw = false;
		}
	}

	/**
	 * Draws the sub-view selected by choice. On the map, the stat roll, the job menu or the action
	 * grid goes over the background, then the in-game menu, and any message box is drawn on top of
	 * everything.
	 */
	private void drawGameScreen(Graphics g) {
		switch (choice) {
		case 30:
			drawMapScene(g, bgId);
			if (statRollOpen) {
				drawStatRoll(g, actionIndex);
			} else if (jobMenuOpen) {
				drawJobMenu(g);
			} else {
				drawItemGrid(g, menuX, menuY);
			}
			if (menuOpen) {
				drawMainMenu(g);
			}
			break;
		case 31:
			drawProfile(g);
			break;
		case 32:
			drawBook(g);
			break;
		case 33:
			drawDateScene(g, placeIndex, girlIndex, placeType, resultType);
			break;
		case 34:
			drawWork1(g);
			break;
		case 35:
			drawWork2(g);
			break;
		case 36:
			drawWork3(g);
			break;
		case 37:
			drawSceneWithGirl(g, bgId, dialogKind);
			break;
		default:
			break;
		}

		if (showMessage)
			drawMessageBox(g, 88, 100);
	}

	/**
	 * The in-game menu and an open message take input before the sub-view. While a stat roll runs,
	 * nothing here reads keys, because drawStatRoll drives the roll from paint.
	 */
	private void updateGame() {
		if (menuOpen) {
			updateMainMenu();
			return;
		}
		if (showMessage) {
			updateMessage();
			return;
		}

		switch (choice) {
		case 30:
			if (!statRollOpen) {
				if (jobMenuOpen) {
					updateJobMenu();
					return;
				}
				updateItemGrid();
				return;
			}
			break;
		case 31:
			updateProfile();
			return;
		case 32:
			updateBook();
			return;
		case 33:
			updateDate();
			return;
		case 34:
			updateWork1();
			return;
		case 35:
			updateWork2();
			return;
		case 36:
			updateWork3();
			break;
		case 37:
			updateDialog();
			return;
		default:
			break;
		}
	}

	/**
	 * Cells form two rows of five. Up and down move by five and only within the grid; left and
	 * right step through 0 to 9 and wrap. Fire acts on the selected cell, and -7 or -11 opens the
	 * in-game menu.
	 */
	private void updateItemGrid() {
		if (keyCode == -1 || keyCode == '2') {
			if (menuSel > 4) menuSel -= 5;
			keyCode = 0;
		}

		if (keyCode == -2 || keyCode == '8') {
			if (menuSel < 5) menuSel += 5;
			keyCode = 0;
		}

		if (keyCode == -3 || keyCode == '4') {
			if (menuSel > 0) { menuSel--; }
			else { menuSel = 9; }
			keyCode = 0;
		}

		if (keyCode == -4 || keyCode == '6') {
			if (menuSel < 9) { menuSel++; }
			else { menuSel = 0; }
			keyCode = 0;
		}

		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			switch (menuSel) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Cells 0 and 1 roll over background 15 and cells 2 to 5 over background 0.
				if (menuSel >= 0 && menuSel <= 1) bgId = 15;
				else if (menuSel >= 2 && menuSel <= 5) bgId = 0;
				actionIndex = menuSel;
				statRollOpen = true;
				break;

			case 6:
				// A date is booked on weekdays 1 to 5 for that week's day 6 or 7, and only one can
				// be pending.
				if (weekday != 6 && weekday != 7) {
					if (!hasDate) {
						listRow = 0;
						page = 1;
						pageCount = 5;
						selecting = false;
						selectStep = 0;
						weekdayChoice = 6;
						placeIndex = 1;
						// Either stateFlags[1] from the MIDlet or unlockAll opens every girl's
						// page.
						if (unlockAll == 1 || GameMIDlet.stateFlags[1]) {
							for (int i = 0; i < 5; i++) {
								unlocked[i] = true;
							}
						}
						choice = 32;
						break;
					}
					msg = "\u8fd9\u5468\u5df2\u7ecf\u6709\u7ea6\u4e86";
					showMessage = true;
					break;
				}
				msg = "\u4eca\u5929\u4e0d\u80fd\u7ea6\u4eba";
				showMessage = true;
				break;

			case 7:
				listRow = 0;
				page = 1;
				pageCount = 5;
				choice = 31;
				break;

			case 8:
				jobMenuIndex = 0;
				jobMenuOpen = true;
				workOpen = false;
				break;

			case 9:
				if (!hasDate) {
					msg = "\u6ca1\u6709\u7ea6\u4f1a";
					showMessage = true;
					break;
				}
				// Only on the booked day. Slots 6 to 11 are freed to make room for the girl's four
				// date poses at girlIndex * 5 + 0, 2, 3 and 4; slot + 1 is already loaded.
				// updateDate frees the poses and reloads the slots when the date ends.
				if (year == dealYear && month == dealMonth && day == dealDay && weekday == dealWeekday) {
					uiImages[6] = null;
					uiImages[7] = null;
					uiImages[8] = null;
					uiImages[9] = null;
					uiImages[10] = null;
					uiImages[11] = null;

					switch (girlIndex) {
					case 0:
						girlImages[0] = loadImage("/image/mm/mm1-0.png");
						girlImages[2] = loadImage("/image/mm/mm1-2.png");
						girlImages[3] = loadImage("/image/mm/mm1-3.png");
						girlImages[4] = loadImage("/image/mm/mm1-4.png");
						break;
					case 1:
						girlImages[5] = loadImage("/image/mm/mm2-0.png");
						girlImages[7] = loadImage("/image/mm/mm2-2.png");
						girlImages[8] = loadImage("/image/mm/mm2-3.png");
						girlImages[9] = loadImage("/image/mm/mm2-4.png");
						break;
					case 2:
						girlImages[10] = loadImage("/image/mm/mm3-0.png");
						girlImages[12] = loadImage("/image/mm/mm3-2.png");
						girlImages[13] = loadImage("/image/mm/mm3-3.png");
						girlImages[14] = loadImage("/image/mm/mm3-4.png");
						break;
					case 3:
						girlImages[15] = loadImage("/image/mm/mm4-0.png");
						girlImages[17] = loadImage("/image/mm/mm4-2.png");
						girlImages[18] = loadImage("/image/mm/mm4-3.png");
						girlImages[19] = loadImage("/image/mm/mm4-4.png");
						break;
					case 4:
						girlImages[20] = loadImage("/image/mm/mm5-0.png");
						girlImages[22] = loadImage("/image/mm/mm5-2.png");
						girlImages[23] = loadImage("/image/mm/mm5-3.png");
						girlImages[24] = loadImage("/image/mm/mm5-4.png");
						break;
					default:
						break;
					}

					// The file name joins place and girl. For example, place 3 with girl 1 reads
					// talk3-1.txt.
					script = loadLines("/txt/talk" + placeIndex + "-" + girlIndex + ".txt");
					scriptLine = 0;
					textPos = 0;
					textStart = 0;
					dialogChoice = 0;
					choice = 33;
					break;
				}
				msg = "\u6ca1\u5230\u7ea6\u597d\u7684\u65f6\u95f4";
				showMessage = true;
				break;

			default:
				break;
			}
			keyCode = 0;
		}

		if (keyCode == -7 || keyCode == -11) {
			if (!showMessage) {
				mainMenuSel = 0;
				menuOpen = true;
			}
			keyCode = 0;
		}
	}

	/**
	 * Without a selection, left and right page through the five girls, and fire on a met girl
	 * starts booking. Step 1 picks weekday 6 or 7, and step 2 picks a place from two columns, 1 to
	 * 7 and 8 to 14, where left and right jump by 7. Step 3 plays the generated call. -7 or -11
	 * goes back one step, or to the map.
	 */
	private void updateBook() {
		if (keyCode == -1 || keyCode == '2') {
			if (selecting) {
				if (selectStep == 1) {
					// The cursor moves 18 px between the two weekday rows.
					if (weekdayChoice == 7) {
						cursorY -= 18;
						weekdayChoice = 6;
					}
				} else if (selectStep == 2) {
					if (placeIndex >= 1 && placeIndex <= 7) {
						if (placeIndex > 1) placeIndex--;
					} else if (placeIndex >= 8 && placeIndex <= 14) {
						if (placeIndex > 8) placeIndex--;
					}
				}
			}
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -2 || keyCode == '8') {
			if (selecting) {
				if (selectStep == 1) {
					if (weekdayChoice == 6) {
						cursorY += 18;
						weekdayChoice = 7;
					}
				} else if (selectStep == 2) {
					if (placeIndex >= 1 && placeIndex <= 7) {
						if (placeIndex < 7) placeIndex++;
					} else if (placeIndex >= 8 && placeIndex <= 14) {
						if (placeIndex < 14) placeIndex++;
					}
				}
			}
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -3 || keyCode == '4') {
			if (!selecting) {
				if (listRow > 0) listRow--;
				if (page > 1) page -= 1;
			} else if (selectStep == 2) {
				if (placeIndex >= 8 && placeIndex <= 14) placeIndex -= 7;
			}
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -4 || keyCode == '6') {
			if (!selecting) {
				if (listRow < 4) listRow++;
				if (page < pageCount) page += 1;
			} else if (selectStep == 2) {
				if (placeIndex >= 1 && placeIndex <= 7) placeIndex += 7;
			}
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			if (!selecting) {
				if (unlocked[listRow]) {
					selecting = true;
					selectStep = 1;
					weekdayChoice = 6;
					placeIndex = 1;
					cursorX = 58;
					cursorY = 112;
				}
			} else if (selectStep == 1) {
				selectStep = 2;
				cursorX = 27;
				cursorY = 35;
			} else if (selectStep == 2) {
				// the seaside opens in July to September, the ski field in December to February
				if ((placeIndex == 13 && month != 7 && month != 8 && month != 9) || (placeIndex == 14 && month != 12 && month != 1 && month != 2)) {
					msg = "\u5730\u70b9\u672a\u5f00\u653e";
					showMessage = true;
				} else if (Integer.parseInt(places[placeIndex][1]) > money) {
					msg = "\u8d44\u91d1\u4e0d\u591f";
					showMessage = true;
				} else {
					selectStep = 3;
					girlIndex = listRow;

					// Groups the places into the four sprite actions used for her during the date.
					switch (placeIndex) {
					case 1:
					case 3:
					case 5:
					case 6:
					case 8:
					case 9:
						placeType = 1;
						break;
					case 2:
					case 4:
					case 10:
					case 11:
						placeType = 0;
						break;
					case 7:
					case 13:
						placeType = 2;
						break;
					case 12:
					case 14:
						placeType = 3;
						break;
					default:
						break;
					}

					resultType = 0;
					script = makeInviteScript(listRow);
					scriptLine = 0;
					textPos = 0;
					textStart = 0;
				}
			} else if (selectStep == 3) {
				// Each press shows the next two rows of the line. Once textPos reaches the line's
				// length, the press moves to the next line; drawSpeech sets textPos to the length
				// when the rest of the line fits on screen.
				if (scriptLine < script.length - 1) {
					if (textPos == script[scriptLine].length()) {
						scriptLine++;
						textPos = 0;
						textStart = 0;
					} else {
						textStart = textPos + lineChars;
						textPos = textStart + lineChars;
					}
				} else {
					script = null;
					selecting = false;
					if (inviteAccepted) {
						hasDate = true;
						// setDealDate reads the day before advanceDay moves it, so the date is
						// counted from the day of the call.
						setDealDate(year, month, day, weekday);
						money -= Integer.parseInt(places[placeIndex][1]);
					}
					// The call costs a day whether she accepts or not.
					advanceDay();
					choice = 30;
				}
			}
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -7 || keyCode == -11) {
			if (!selecting) {
				choice = 30;
			} else if (selectStep == 1) {
				selecting = false;
				weekdayChoice = 6;
				placeIndex = 1;
				selectStep = 0;
			} else if (selectStep == 2) {
				weekdayChoice = 6;
				placeIndex = 1;
				selectStep = 1;
				cursorX = 58;
				cursorY = 112;
			}
			needRedraw = true;
			keyCode = 0;
		}
	}

	/**
	 * Left and right page through the five girls; -7 or -11 returns to the map.
	 */
	private void updateProfile() {
		if (keyCode == -3 || keyCode == '4') {
			if (listRow > 0) listRow--;
			if (page > 1) page--;
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -4 || keyCode == '6') {
			if (listRow < 4) listRow++;
			if (page < pageCount) page += 1;
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -7 || keyCode == -11) {
			choice = 30;
			needRedraw = true;
			keyCode = 0;
		}
	}

	/**
	 * Two levels: the job list, where entries 0 to 2 are jobs and 3 goes back, and the chosen
	 * job's text, scrolled by listIndex. Fire on the text starts the job. Up and down on the text
	 * leave keyCode set, so a held key keeps scrolling one line per frame until it is released.
	 */
	private void updateJobMenu() {
		if (keyCode == -1 || keyCode == '2') {
			if (workOpen) {
				if (listIndex > 0) listIndex--;
			} else {
				if (jobMenuIndex > 0) jobMenuIndex--;
				keyCode = 0;
			}
			needRedraw = true;
		}

		if (keyCode == -2 || keyCode == '8') {
			if (workOpen) {
				if (listIndex < workLines.length - 1) listIndex++;
			} else {
				if (jobMenuIndex < 3) jobMenuIndex++;
				keyCode = 0;
			}
			needRedraw = true;
		}

		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			if (workOpen) {
				// Slots 6, 7, 8, 10 and 11 are freed for the work sheets. Each work game reloads
				// them when it ends.
				uiImages[6] = null;
				uiImages[7] = null;
				uiImages[8] = null;
				uiImages[10] = null;
				uiImages[11] = null;

				switch (jobMenuIndex) {
				case 0:
					workLines = null;
					initWork1();
					// Track 3 plays during work, and each game asks for track 2 again when it
					// finishes.
					requestedMusic = 3;
					break;
				case 1:
					workLines = null;
					initWork2();
					requestedMusic = 3;
					break;
				case 2:
					workLines = null;
					initWork3();
					requestedMusic = 3;
					break;
				default:
					break;
				}
			} else {
				switch (jobMenuIndex) {
				case 0:
					workOpen = true;
					listIndex = 0;
					workLines = loadLines("/txt/work1.txt");
					break;
				case 1:
					// Job 1 needs girl 3 unlocked and job 2 needs girl 1, matching the greyed
					// items in drawJobMenu.
					if (!unlocked[3]) {
						msg = "\u6253\u5de5\u9879\u76ee\u672a\u5f00\u542f";
						showMessage = true;
					} else {
						workOpen = true;
						listIndex = 0;
						workLines = loadLines("/txt/work2.txt");
					}
					break;
				case 2:
					if (!unlocked[1]) {
						msg = "\u6253\u5de5\u9879\u76ee\u672a\u5f00\u542f";
						showMessage = true;
					} else {
						workOpen = true;
						listIndex = 0;
						workLines = loadLines("/txt/work3.txt");
					}
					break;
				case 3:
					jobMenuOpen = false;
					break;
				default:
					break;
				}
			}
			needRedraw = true;
			keyCode = 0;
		}

		if (keyCode == -7 || keyCode == -11) {
			if (workOpen) {
				workLines = null;
				workOpen = false;
			} else {
				jobMenuOpen = false;
			}
			needRedraw = true;
			keyCode = 0;
		}
	}

	/**
	 * Any key closes the message.
	 */
	private void updateMessage() {
		if (keyCode != 0) {
			showMessage = false;
			needRedraw = true;
			keyCode = 0;
		}
	}

	/**
	 * Four entries that wrap. Saving closes the menu and shows a message, help returns to 105
	 * through returnScreen, and the last entry opens the quit question.
	 */
	private void updateMainMenu() {
		if (keyCode == -1 || keyCode == '2') {
			if (mainMenuSel > 0) {
				mainMenuSel--;
			} else {
				mainMenuSel = 3;
			}
			keyCode = 0;
		}

		if (keyCode == -2 || keyCode == '8') {
			if (mainMenuSel < 3) {
				mainMenuSel++;
			} else {
				mainMenuSel = 0;
			}
			keyCode = 0;
		}

		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			switch (mainMenuSel) {
			case 0:
				menuOpen = false;
				break;
			case 1:
				saveGame();
				break;
			case 2:
				step = 0;
				screenId = 104;
				nextScreen = 103;
				returnScreen = 105;
				break;
			case 3:
				quitPrompt = true;
				break;
			default:
				break;
			}
			keyCode = 0;
		}

		if (keyCode == -7 || keyCode == -11) {
			menuOpen = false;
			keyCode = 0;
		}
	}

	/**
	 * Writes the progress fields with DataOutputStream in the fixed order that step 8 of screen
	 * 108 reads back: six stat values, five met flags, five affections, today, the date day,
	 * place, girl, placeType, resultType, hasDate, money and unlockAll. Ints take 4 bytes and
	 * booleans 1, 106 bytes in all. Stat positions, scripts and the current sub-view are not
	 * saved.
	 */
	public final void saveGame() {
		byte[] data = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < stats.length; i++) dos.writeInt(stats[i][0]);
			for (int i = 0; i < unlocked.length; i++) dos.writeBoolean(unlocked[i]);
			for (int i = 0; i < affection.length; i++) dos.writeInt(affection[i]);
			dos.writeInt(year);
			dos.writeInt(month);
			dos.writeInt(day);
			dos.writeInt(weekday);
			dos.writeInt(dealYear);
			dos.writeInt(dealMonth);
			dos.writeInt(dealDay);
			dos.writeInt(dealWeekday);
			dos.writeInt(placeIndex);
			dos.writeInt(girlIndex);
			dos.writeInt(placeType);
			dos.writeInt(resultType);
			dos.writeBoolean(hasDate);
			dos.writeInt(money);
			dos.writeInt(unlockAll);
			data = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		RecordStore2.writeRecord("save", data);
		menuOpen = false;
		msg = "\u4fdd\u5b58\u5b8c\u6bd5";
		showMessage = true;
	}

	private void updateDate() {
		if (keyCode == -1 || keyCode == '2') {
			if (dialogOpen && dialogChoice > 0) dialogChoice--;
			keyCode = 0;
		}

		if (keyCode == -2 || keyCode == '8') {
			if (dialogOpen && dialogChoice < 2) dialogChoice++;
			keyCode = 0;
		}

		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			if (dialogOpen) {
				// Answer 0 adds 3 affection, 1 adds none and 2 takes away 3. Only the upper limit
				// of 100 is enforced here.
				scriptLine += dialogChoice;
				switch (dialogChoice) {
				case 0:
					resultType = 3;
					affection[girlIndex] += 3;
					break;
				case 1:
					resultType = 1;
					affection[girlIndex] += 0;
					break;
				case 2:
					resultType = 2;
					affection[girlIndex] -= 3;
					break;
				default:
					break;
				}
				if (affection[girlIndex] > 100) affection[girlIndex] = 100;
				dialogChoice = 0;
				dialogOpen = false;
			} else if (textPos == script[scriptLine].length()) {
				if (scriptLine >= 1 && scriptLine <= 3) {
					scriptLine = 4;
					textPos = 0;
					textStart = 0;
				} else if (scriptLine >= 5 && scriptLine <= 7) {
					// Ending the date frees her four poses, reloads UI slots 6 to 11 and clears
					// hasDate before advanceDay runs, so the day change does not count the date as
					// missed.
					script = null;
					switch (girlIndex) {
					case 0:
						girlImages[0] = null;
						girlImages[2] = null;
						girlImages[3] = null;
						girlImages[4] = null;
						break;
					case 1:
						girlImages[5] = null;
						girlImages[7] = null;
						girlImages[8] = null;
						girlImages[9] = null;
						break;
					case 2:
						girlImages[10] = null;
						girlImages[12] = null;
						girlImages[13] = null;
						girlImages[14] = null;
						break;
					case 3:
						girlImages[15] = null;
						girlImages[17] = null;
						girlImages[18] = null;
						girlImages[19] = null;
						break;
					case 4:
						girlImages[20] = null;
						girlImages[22] = null;
						girlImages[23] = null;
						girlImages[24] = null;
						break;
					default:
						break;
					}

					uiImages[6] = loadImage("/image/ui/c1.png");
					uiImages[7] = loadImage("/image/ui/c2.png");
					uiImages[8] = loadImage("/image/ui/c3.png");
					uiImages[9] = loadImage("/image/ui/c4.png");
					uiImages[10] = loadImage("/image/ui/c5.png");
					uiImages[11] = loadImage("/image/ui/c6.png");
					weekdayChoice = 6;
					placeIndex = 1;
					hasDate = false;
					advanceDay();
					choice = 30;
				} else {
					scriptLine++;
					textPos = 0;
					textStart = 0;
					if (scriptLine == 1 || scriptLine == 5) dialogOpen = true;
				}
			} else {
				// Skips the second row that drawSpeech already showed: the next two rows start at
				// textPos + lineChars.
				textStart = textPos + lineChars;
				textPos = textStart + lineChars;
			}
			keyCode = 0;
		}

		if (keyCode == -7 || keyCode == -11) {
			keyCode = 0;
		}
	}

	/**
	 * Replaces the single cached background when nScene changes, then draws the HUD bars, the six
	 * stat numbers, the date and money. It checks needRedraw but does not clear it.
	 */
	private void drawMapScene(Graphics g, int nScene) {
		if (needRedraw) {
			if (bgImages[nScene] == null) {
				bgImages[loadedBgId] = null;
				bgImages[nScene] = loadImage("/image/bg/bg" + nScene + ".png");
				loadedBgId = nScene;
			}

			g.drawImage(bgImages[nScene], 0, 44, 0);
			drawSprite(g, uiImages, 88, 0, 1, 0, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 88, 220, 1, 1, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 0, 166, 1, 2, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 0, 44, 1, 3, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 127, 165, 1, 4, 0, sprites.sprites, sprites.actionData, 0);

			for (int i = 0; i < 6; i++) drawNumber(g, stats[i][0], stats[i][1], stats[i][2]);

			drawDate(g, year, month, day, weekday);
			drawMoney(g, money, 176, 165);
		}
	}

	/**
	 * Draws the place's background, her sprite (group girl, action placeType, frame resultType)
	 * and the stat HUD. While dialogOpen is set, the three answer lines replace the speech box:
	 * each skips its first three characters and wraps after 8, and a blinking cursor sits beside
	 * answer dialogChoice.
	 */
	private void drawDateScene(Graphics g, int nScene, int nRole, int type, int level) {
		if (bgImages[nScene] == null) {
			bgImages[loadedBgId] = null;
			bgImages[nScene] = loadImage("/image/bg/bg" + nScene + ".png");
			loadedBgId = nScene;
		}

		g.drawImage(bgImages[nScene], 0, 44, 0);
		drawSprite(g, uiImages, 88, 0, 1, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 88, 220, 1, 1, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, girlImages, 88, 166, nRole, type, level, sprites.objectRects, sprites.objectAnims, 0);
		drawSprite(g, uiImages, 0, 166, 1, 2, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 0, 44, 1, 3, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 127, 165, 1, 4, 0, sprites.sprites, sprites.actionData, 0);

		for (int i = 0; i < 6; i++) drawNumber(g, stats[i][0], stats[i][1], stats[i][2]);

		drawDate(g, year, month, day, weekday);
		drawMoney(g, money, 176, 165);

		if (dialogOpen) {
			drawPanel(g, 0, 44, 176, 135);
			for (int i = scriptLine; i < scriptLine + 3; i++) {
				// For example, a 14-character line shows characters 3 to 10, then 11 to 13 on a
				// second row 18 px lower.
				if (script[i].length() - 3 <= 8) {
					drawText(g, script[i].substring(3, script[i].length()), 25, 54 + (i - scriptLine) * 40, 4417925, 16777215, 0);
				} else {
					drawText(g, script[i].substring(3, 11), 25, 54 + (i - scriptLine) * 40, 4417925, 16777215, 0);
					drawText(g, script[i].substring(11, script[i].length()), 25, 54 + (i - scriptLine) * 40 + 18, 4417925, 16777215, 0);
				}
			}
			drawSprite(g, uiImages, 18, 54 + dialogChoice * 40 + 7, 0, 6, frameCount % 2, sprites.sprites, sprites.actionData, 0);
			return;
		}
		drawSpeech(g, script, textX, textY, lineX, lineY, lineChars);
	}

	/**
	 * Title at (textX, textY). The description is split into two lines after lineChars characters.
	 */
	private void drawActionText(Graphics g, String[][] text, int nItem) {
		drawText(g, text[nItem][0], textX, textY, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
		int length = text[nItem][1].length();

		if (lineChars > length) {
			drawText(g, text[nItem][1].substring(0, length), lineX, lineY, 4417925, 16777215, 0);
			return;
		}
		drawText(g, text[nItem][1].substring(0, lineChars), lineX, lineY, 4417925, 16777215, 0);
		drawText(g, text[nItem][1].substring(lineChars, length), lineX, lineY + 18, 4417925, 16777215, 0);
	}

	/**
	 * Shows up to two rows of nLine characters from the current line and leaves textPos where the
	 * callers expect it. Example with nLine 9 and a 32-character line whose '|' is at index 1:
	 * textStart 2 and textPos 11, so rows 2 to 11 and 11 to 20 show. A press sets textStart 20 and
	 * textPos 29, the 12 remaining characters fit, rows 20 to 29 and 29 to 32 show, and textPos
	 * becomes 32.
	 */
	private void drawSpeech(Graphics g, String[] script, int nameX, int nameY, int leftX, int bottomY, int nLine) {
		int lineLength = script[scriptLine].length();

		// a new line starts with "speaker|text"
		if (textStart == 0 && textPos == 0) {
			for (int i = 0; i < lineLength; i++) {
				if (script[scriptLine].charAt(i) == '|') {
					speaker = script[scriptLine].substring(0, i);
					textStart = i + 1;
					textPos = textStart + nLine;
					break;
				}
			}
		}

		if (speaker == null) speaker = "";

		// Game speech (9 per row) centres the name; ending text (8 per row) anchors it top-left.
		if (nLine == lineChars) {
			drawText(g, speaker, nameX, nameY, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
		} else if (nLine == endingLineChars) {
			drawText(g, speaker, nameX, nameY, 4417925, 16777215, 0);
		}

		// Setting textPos to the line length is what tells the update methods that the whole line
		// has been shown.
		if (lineLength - textStart > nLine && lineLength - textStart <= (nLine << 1)) {
			drawText(g, script[scriptLine].substring(textStart, textStart + nLine), leftX, bottomY, 4417925, 16777215, 0);
			drawText(g, script[scriptLine].substring(textStart + nLine, lineLength), leftX, bottomY + 20, 4417925, 16777215, 0);
			textPos = lineLength;
		} else if (lineLength - textStart <= nLine) {
			drawText(g, script[scriptLine].substring(textStart, lineLength), leftX, bottomY, 4417925, 16777215, 0);
			textPos = lineLength;
		} else {
			drawText(g, script[scriptLine].substring(textStart, textPos), leftX, bottomY, 4417925, 16777215, 0);
			drawText(g, script[scriptLine].substring(textPos, textPos + nLine), leftX, bottomY + 20, 4417925, 16777215, 0);
		}

		// A blinking marker at the bottom right shows that a press continues.
		drawSprite(g, uiImages, 164, 209, 0, 4, frameCount % 2, sprites.sprites, sprites.actionData, 0);
	}

	/**
	 * The four labels sit 18 px apart from y 122. Two cursor sprites on either side of the
	 * selected entry blink with frameCount.
	 */
	private void drawMainMenu(Graphics g) {
		drawPanel(g, 76, 110, 100, 110);

		for (int i = 0; i < 4; i++)
			drawText(g, mainLabels[i], 126, 122 + i * 18, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);

		drawSprite(g, uiImages, 89, 128 + mainMenuSel * 18, 0, 6, frameCount % 2, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 163, 128 + mainMenuSel * 18, 0, 5, frameCount % 2, sprites.sprites, sprites.actionData, 0);
	}

	/**
	 * 19 px cells: cell i sits at (x + i % 5 * 19, y + i / 5 * 19), so cell 7 is at (128, 72) with
	 * the default origin (90, 53). Each cell draws a base and then its icon, which animates only
	 * when selected with no menu or message over it.
	 */
	private void drawItemGrid(Graphics g, int nGridX, int nGridY) {
		for (int i = 0; i < 10; i++) {
			drawSprite(g, uiImages, nGridX + i % 5 * 19, nGridY + i / 5 * 19, 2, 10, 0, sprites.sprites, sprites.actionData, 0);

			if (i == menuSel && !menuOpen && !showMessage) {
				drawSprite(g, uiImages, nGridX + i % 5 * 19, nGridY + i / 5 * 19, 2, i, frameCount % 2, sprites.sprites, sprites.actionData, 0);
			} else {
				drawSprite(g, uiImages, nGridX + i % 5 * 19, nGridY + i / 5 * 19, 2, i, 0, sprites.sprites, sprites.actionData, 0);
			}

			// the date icon blinks on the agreed day
			if (i == 9 && hasDate && year == dealYear && month == dealMonth && day == dealDay && weekday == dealWeekday) {
				drawSprite(g, uiImages, nGridX + i % 5 * 19, nGridY + i / 5 * 19, 2, i, frameCount % 2, sprites.sprites, sprites.actionData, 0);
			}
		}

		// The cursor cycles through six frames, and the description of the selected action is
		// shown below the grid.
		if (!menuOpen && !showMessage) drawSprite(g, uiImages, menuX + menuSel % 5 * 19, menuY + menuSel / 5 * 19, 2, 11, frameCount % 6, sprites.sprites, sprites.actionData, 0);

		if (!jobMenuOpen) drawActionText(g, actionTexts, menuSel);
	}

	/**
	 * Roll for the chosen action. The icon spins for 10 frames, then a 1 to 100 roll picks good or
	 * bad deltas. These show for 10 frames and are then applied.
	 */
	private void drawStatRoll(Graphics g, int action) {
		if (action >= 6) {
			statRollOpen = false;
			bgId = 0;
			return;
		}
		// Phase 1: the icon spins for 10 frames, then one roll sets the deltas. The roll succeeds
		// when it is at most 100 minus row 5, so row 5 at 30 gives a 70% chance; action 5 always
		// uses 70.
		if (rollResult == 0) {
			drawSprite(g, uiImages, 88, 110, action + 6, 0, rollTimer % 2, sprites.sprites, sprites.actionData, 0);

			// The timers advance only while the menu is closed, so opening the menu freezes the
			// roll.
			if (!menuOpen) {
				if (rollTimer < 10) {
					rollTimer++;
					return;
				}
				rollResult = randomRange(1, 100);
				switch (action) {
				case 0:
					if (rollResult <= 100 - stats[5][0]) {
						statDelta[0] = randomRange(4, 8);
						statDelta[1] = 0;
						statDelta[2] = 0;
						statDelta[3] = randomRange(-2, 0);
						statDelta[4] = randomRange(0, 2);
						statDelta[5] = 6;
						rollSucceeded = true;
						break;
					}
					statDelta[0] = randomRange(1, 2);
					statDelta[1] = 0;
					statDelta[2] = 0;
					statDelta[3] = randomRange(-4, -2);
					statDelta[4] = 0;
					statDelta[5] = 8;
					rollSucceeded = false;
					break;
				case 1:
					if (rollResult <= 100 - stats[5][0]) {
						statDelta[0] = 0;
						statDelta[1] = randomRange(4, 8);
						statDelta[2] = randomRange(-2, 0);
						statDelta[3] = 0;
						statDelta[4] = randomRange(0, 2);
						statDelta[5] = 6;
						rollSucceeded = true;
						break;
					}
					statDelta[0] = 0;
					statDelta[1] = randomRange(1, 2);
					statDelta[2] = randomRange(-4, -2);
					statDelta[3] = 0;
					statDelta[4] = 0;
					statDelta[5] = 8;
					rollSucceeded = false;
					break;
				case 2:
					if (rollResult <= 100 - stats[5][0]) {
						statDelta[0] = 0;
						statDelta[1] = randomRange(-2, 0);
						statDelta[2] = randomRange(4, 8);
						statDelta[3] = 0;
						statDelta[4] = randomRange(0, 2);
						statDelta[5] = 6;
						rollSucceeded = true;
						break;
					}
					statDelta[0] = 0;
					statDelta[1] = randomRange(-4, -2);
					statDelta[2] = randomRange(1, 2);
					statDelta[3] = 0;
					statDelta[4] = 0;
					statDelta[5] = 8;
					rollSucceeded = false;
					break;
				case 3:
					if (rollResult <= 100 - stats[5][0]) {
						statDelta[0] = randomRange(-2, 0);
						statDelta[1] = 0;
						statDelta[2] = 0;
						statDelta[3] = randomRange(4, 8);
						statDelta[4] = randomRange(0, 2);
						statDelta[5] = 6;
						rollSucceeded = true;
						break;
					}
					statDelta[0] = randomRange(-4, -2);
					statDelta[1] = 0;
					statDelta[2] = 0;
					statDelta[3] = randomRange(1, 2);
					statDelta[4] = 0;
					statDelta[5] = 8;
					rollSucceeded = false;
					break;
				case 4:
					if (rollResult <= 100 - stats[5][0]) {
						statDelta[0] = 0;
						statDelta[1] = 0;
						statDelta[2] = randomRange(-2, 0);
						statDelta[3] = 0;
						statDelta[4] = randomRange(8, 12);
						statDelta[5] = 6;
						rollSucceeded = true;
						break;
					}
					statDelta[0] = 0;
					statDelta[1] = 0;
					statDelta[2] = randomRange(-4, -2);
					statDelta[3] = 0;
					statDelta[4] = randomRange(1, 3);
					statDelta[5] = 8;
					rollSucceeded = false;
					break;
				case 5:
					if (rollResult <= 70) {
						statDelta[0] = 0;
						statDelta[1] = 0;
						statDelta[2] = 0;
						statDelta[3] = 0;
						statDelta[4] = 0;
						statDelta[5] = randomRange(-30, -25);
						rollSucceeded = true;
						break;
					}
					statDelta[0] = 0;
					statDelta[1] = 0;
					statDelta[2] = 0;
					statDelta[3] = 0;
					statDelta[4] = 0;
					statDelta[5] = randomRange(-25, -15);
					rollSucceeded = false;
					break;
				default:
					break;
				}
				// rollTimer restarts for the result phase, and the non-zero rollResult selects
				// that phase on the next frame.
				rollTimer = 0;
				return;
			}
		} else if (rollResult > 0 && rollSucceeded) {
			drawSprite(g, uiImages, 88, 110, action + 6, 1, 0, sprites.sprites, sprites.actionData, 0);
			drawStatDeltas(g, statDelta);
			if (!menuOpen) {
				if (rollTimer < 10) {
					rollTimer++;
					return;
				}
				rollResult = 0;
				rollTimer = 0;
				// Deltas count double while stateFlags[3] is set. Rows 0 to 4 are then kept within
				// 0 to 999 and row 5 within 0 to 100; for example, row 5 at 96 plus 8 becomes 100.
				for (int i = 0; i < 6; i++) {
					if (GameMIDlet.stateFlags[3]) {
						stats[i][0] += statDelta[i] * 2;
					} else {
						stats[i][0] += statDelta[i];
					}
					if (i != 5) {
						if (stats[i][0] > 999) stats[i][0] = 999;
						if (stats[i][0] < 0) stats[i][0] = 0;
					} else {
						if (stats[i][0] > 100) stats[i][0] = 100;
						if (stats[i][0] < 0) stats[i][0] = 0;
					}
				}
				// Then comes affection from the raw deltas, then the day change, then a possible
				// meeting, which can switch choice to the meeting dialog.
				applyStats(statDelta);
				advanceDay();
				statRollOpen = false;
				bgId = 0;
				checkMeetings();
				return;
			}
		} else if (rollResult > 0 && !rollSucceeded) {
			drawSprite(g, uiImages, 88, 110, action + 6, 2, 0, sprites.sprites, sprites.actionData, 0);
			drawStatDeltas(g, statDelta);
			if (!menuOpen) {
				if (rollTimer < 10) {
					rollTimer++;
					return;
				}
				rollResult = 0;
				rollTimer = 0;
				for (int i = 0; i < 6; i++) {
					if (GameMIDlet.stateFlags[3]) {
						stats[i][0] += statDelta[i] * 2;
					} else {
						stats[i][0] += statDelta[i];
					}
					if (i != 5) {
						if (stats[i][0] > 999) stats[i][0] = 999;
						if (stats[i][0] < 0) stats[i][0] = 0;
					} else {
						if (stats[i][0] > 100) stats[i][0] = 100;
						if (stats[i][0] < 0) stats[i][0] = 0;
					}
				}
				applyStats(statDelta);
				advanceDay();
				statRollOpen = false;
				bgId = 0;
				checkMeetings();
			}
		}
	}

	/**
	 * Four views on the panel: a girl's page with her name and sprite (or placeholders if not
	 * met), the weekday box, the place list with its price line, and the call scene, which redraws
	 * through drawSpeech.
	 */
	private void drawBook(Graphics g) {
		if (needRedraw) {
			drawPanel(g, 0, 0, 176, 220);
			if (!selecting) {
				if (unlocked[listRow]) {
					drawText(g, girlProfiles[listRow][0], 15, 18, 4417925, 16777215, 0);
					drawSprite(g, girlImages, 88, 160, listRow, 0, 0, sprites.objectRects, sprites.objectAnims, 0);
					drawChoices(g, buttonLabels, 2, 1);
				} else {
					drawText(g, "\uff1f\uff1f\uff1f", 15, 18, 4417925, 16777215, 0);
					drawText(g, "\u6682", 88, 70, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
					drawText(g, "\u65e0", 88, 130, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
					drawChoices(g, buttonLabels, -1, 1);
				}
				drawText(g, "< " + page + "/" + pageCount + " >", 88, 210, 0, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
				needRedraw = false;
				return;
			}
			if (selectStep == 1) {
				drawPanel(g, 23, 70, 130, 80);
				drawText(g, "\u7ea6\u4f1a\u65f6\u95f4", 88, 83, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				drawText(g, "\u661f\u671f\u516d", 88, 107, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				drawText(g, "\u661f\u671f\u5929", 88, 125, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				drawSprite(g, uiImages, cursorX, cursorY, 0, 6, 0, sprites.sprites, sprites.actionData, 0);
				drawChoices(g, buttonLabels, 0, 1);
				needRedraw = false;
				return;
			}
			if (selectStep == 2) {
				drawPanel(g, 13, 0, 150, 182);
				drawText(g, "\u7ea6\u4f1a\u5730\u70b9", 88, 11, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				// Seasonal places 13 and 14 are drawn in grey outside their months.
				for (int i = 1; i <= 14; i++) {
					if (i >= 1 && i <= 7) {
						drawText(g, places[i][0], 35, 30 + (i - 1) * 18, 4417925, 16777215, 0);
					} else if (i >= 8 && i <= 14) {
						if (i == 13 && month != 7 && month != 8 && month != 9) {
							drawText(g, places[i][0], 105, 30 + (i - 7 - 1) * 18, 4417925, 12303291, 0);
						} else if (i == 14 && month != 12 && month != 1 && month != 2) {
							drawText(g, places[i][0], 105, 30 + (i - 7 - 1) * 18, 4417925, 12303291, 0);
						} else {
							drawText(g, places[i][0], 105, 30 + (i - 7 - 1) * 18, 4417925, 16777215, 0);
						}
					}
				}
				if (placeIndex == 13) {
					drawText(g, "\u82b1\u8d39:" + places[placeIndex][1] + "(7~9)", 88, 156, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				} else if (placeIndex == 14) {
					drawText(g, "\u82b1\u8d39:" + places[placeIndex][1] + "(12~2)", 88, 156, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				} else {
					drawText(g, "\u82b1\u8d39:" + places[placeIndex][1], 88, 156, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
				}
				if (placeIndex >= 1 && placeIndex <= 7) {
					drawSprite(g, uiImages, cursorX, cursorY + (placeIndex - 1) * 18, 0, 6, 0, sprites.sprites, sprites.actionData, 0);
				} else if (placeIndex >= 8 && placeIndex <= 14) {
					// In the second column x shifts by 70 and the row is placeIndex - 8.
					drawSprite(g, uiImages, cursorX + (placeIndex - 1) / 7 * 70, cursorY + (placeIndex - 7 - 1) * 18, 0, 6, 0, sprites.sprites, sprites.actionData, 0);
				}
				drawChoices(g, buttonLabels, 0, 1);
				needRedraw = false;
				return;
			}
			if (selectStep == 3) {
				drawText(g, girlProfiles[listRow][0], 15, 18, 4417925, 16777215, 0);
				drawSprite(g, girlImages, 88, 160, listRow, 0, 0, sprites.objectRects, sprites.objectAnims, 0);
				drawSprite(g, uiImages, 88, 220, 1, 1, 0, sprites.sprites, sprites.actionData, 0);
				drawSprite(g, uiImages, 0, 166, 1, 2, 0, sprites.sprites, sprites.actionData, 0);
				drawSpeech(g, script, textX, textY, lineX, lineY, lineChars);
			}
		}
	}

	/**
	 * Met girls show seven labelled fields; field 6 is split after 4 characters over two rows.
	 * Girls not yet met show placeholder text and question marks.
	 */
	private void drawProfile(Graphics g) {
		if (needRedraw) {
			drawPanel(g, 0, 0, 176, 220);
			drawChoices(g, buttonLabels, -1, 1);
			drawText(g, "< " + page + "/" + pageCount + " >", 88, 210, 0, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
			for (int i = 0; i < 7; i++) {
				if (unlocked[listRow]) {
					drawSprite(g, girlImages, 136, 113, listRow, 0, 0, sprites.objectRects, sprites.objectAnims, 0);
					if (i == 6) {
						drawText(g, profileLabels[i] + girlProfiles[listRow][i].substring(0, 4), 12, 15 + i * 20, 4417925, 16777215, 0);
						drawText(g, girlProfiles[listRow][i].substring(4, girlProfiles[listRow][i].length()), 12, 15 + (i + 1) * 20, 4417925, 16777215, 0);
					} else {
						drawText(g, profileLabels[i] + girlProfiles[listRow][i], 12, 15 + i * 20, 4417925, 16777215, 0);
					}
				} else {
					drawText(g, "\u6682", 126, 30, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
					drawText(g, "\u65e0", 126, 90, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
					drawText(g, profileLabels[i] + "\uff1f", 12, 15 + i * 20, 4417925, 16777215, 0);
				}
			}
			needRedraw = false;
		}
	}

	/**
	 * Job entries 1 and 2 are drawn in grey while girl 3 or girl 1, respectively, has not been
	 * met.
	 */
	private void drawJobMenu(Graphics g) {
		if (needRedraw) {
			if (workOpen) {
				drawPanel(g, 0, 0, 176, 220);
				drawChoices(g, buttonLabels, 3, 1);
				for (int i = listIndex; i < listIndex + 8; i++) {
					if (i < workLines.length) {
						drawText(g, workLines[i], 88, 12 + (i - listIndex) * 18, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
					}
				}
			} else {
				drawPanel(g, 76, 44, 100, 90);
				for (int i = 0; i < jobItems.length; i++) {
					if (i == 1 && !unlocked[3]) {
						drawText(g, jobItems[i][0], 126, 54 + i * 18, 4417925, 12303291, Graphics.HCENTER | Graphics.TOP);
					} else if (i == 2 && !unlocked[1]) {
						drawText(g, jobItems[i][0], 126, 54 + i * 18, 4417925, 12303291, Graphics.HCENTER | Graphics.TOP);
					} else {
						drawText(g, jobItems[i][0], 126, 54 + i * 18, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
					}
				}
				drawSprite(g, uiImages, 91, 54 + jobMenuIndex * 18 + 6, 0, 6, 0, sprites.sprites, sprites.actionData, 0);
				drawSprite(g, uiImages, 161, 54 + jobMenuIndex * 18 + 6, 0, 5, 0, sprites.sprites, sprites.actionData, 0);
				drawActionText(g, jobItems, jobMenuIndex);
			}
			needRedraw = false;
		}
	}

	/**
	 * Always draws three digits, zero-padded. For example, 45 draws 0, 4 and 5 at x, x + 9 and x +
	 * 18.
	 */
	private void drawNumber(Graphics g, int value, int x, int y) {
		if (value > 99) {
			int low2 = value % 100;
			drawSprite(g, uiImages, x, y, 3, value / 100, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, x + 9, y, 3, low2 / 10, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, x + 18, y, 3, low2 % 10, 0, sprites.sprites, sprites.actionData, 0);
			return;
		}
		if (value > 9) {
			drawSprite(g, uiImages, x, y, 3, 0, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, x + 9, y, 3, value / 10, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, x + 18, y, 3, value % 10, 0, sprites.sprites, sprites.actionData, 0);
			return;
		}
		drawSprite(g, uiImages, x, y, 3, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, x + 9, y, 3, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, x + 18, y, 3, value % 10, 0, sprites.sprites, sprites.actionData, 0);
	}

	/**
	 * Draws each non-zero delta 8 px above its stat: a sign glyph (action 10), then one or two
	 * digits, in frame 0 for gains and frame 1 for losses. For example, -12 draws the sign, 1 and
	 * 2 in frame 1 at x, x + 6 and x + 11.
	 */
	private void drawStatDeltas(Graphics g, int[] delta) {
		for (int i = 0; i < 6; i++) {
			if (delta[i] != 0) {
				if (delta[i] > 0) {
					if (delta[i] > 9) {
						drawSprite(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 0, sprites.sprites, sprites.actionData, 0);
						drawSprite(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, delta[i] / 10, 0, sprites.sprites, sprites.actionData, 0);
						drawSprite(g, uiImages, stats[i][1] + 11, stats[i][2] - 8, 5, delta[i] % 10, 0, sprites.sprites, sprites.actionData, 0);
					} else {
						drawSprite(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 0, sprites.sprites, sprites.actionData, 0);
						drawSprite(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, delta[i], 0, sprites.sprites, sprites.actionData, 0);
					}
				} else if (delta[i] < 0) {
					if (delta[i] < -9) {
						drawSprite(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 1, sprites.sprites, sprites.actionData, 0);
						drawSprite(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, Math.abs(delta[i]) / 10, 1, sprites.sprites, sprites.actionData, 0);
						drawSprite(g, uiImages, stats[i][1] + 11, stats[i][2] - 8, 5, Math.abs(delta[i]) % 10, 1, sprites.sprites, sprites.actionData, 0);
					} else {
						drawSprite(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 1, sprites.sprites, sprites.actionData, 0);
						drawSprite(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, Math.abs(delta[i]), 1, sprites.sprites, sprites.actionData, 0);
					}
				}
			}
		}
	}

	/**
	 * Draws from right to left, 8 px per digit, ending before rightX. Example: 300 from 176
	 * places 0 at 168, 0 at 160 and 3 at 152.
	 */
	private void drawMoney(Graphics g, int value, int rightX, int bottomY) {
		int length = String.valueOf(value).length();
		for (int i = 0; i < length; i++) {
			rightX -= 8;
			drawSprite(g, uiImages, rightX, bottomY - 9, 3, value % 10, 0, sprites.sprites, sprites.actionData, 0);
			value /= 10;
		}
	}

	/**
	 * Year, month and day are drawn as two digits each, with the digit chosen by the frame of
	 * action 0. Weekday 1 to 7 becomes frame 0 to 6 of action 1. For example, month 9 draws 0 at x
	 * 15 and 9 at x 21.
	 */
	private void drawDate(Graphics g, int year, int month, int day, int weekday) {
		if (year > 9) {
			drawSprite(g, uiImages, 0, 46, 4, 0, year / 10, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 6, 46, 4, 0, year % 10, sprites.sprites, sprites.actionData, 0);
		} else {
			drawSprite(g, uiImages, 0, 46, 4, 0, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 6, 46, 4, 0, year, sprites.sprites, sprites.actionData, 0);
		}

		if (month > 9) {
			drawSprite(g, uiImages, 15, 46, 4, 0, month / 10, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 21, 46, 4, 0, month % 10, sprites.sprites, sprites.actionData, 0);
		} else {
			drawSprite(g, uiImages, 15, 46, 4, 0, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 21, 46, 4, 0, month, sprites.sprites, sprites.actionData, 0);
		}

		if (day > 9) {
			drawSprite(g, uiImages, 30, 46, 4, 0, day / 10, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 36, 46, 4, 0, day % 10, sprites.sprites, sprites.actionData, 0);
		} else {
			drawSprite(g, uiImages, 30, 46, 4, 0, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, 36, 46, 4, 0, day, sprites.sprites, sprites.actionData, 0);
		}

		drawSprite(g, uiImages, 47, 46, 4, 1, weekday - 1, sprites.sprites, sprites.actionData, 0);
	}

	/**
	 * Moves to the next day. weekday wraps from 7 to 1, months end after 31, 30 or 28 days, and
	 * month 13 becomes month 1 of the next year. A booked date whose day has passed is then
	 * cancelled at a cost of 10 affection, and on year 4, month 6, day 30 the loader switches to
	 * the ending.
	 */
	private void advanceDay() {
		weekday++;
		if (weekday > 7) weekday = 1;
		day++;

		boostTimer--;
		// At 0 or below, the flag that doubles roll results is cleared.
		if (boostTimer <= 0) GameMIDlet.stateFlags[3] = false;

		// Example: day 30 of month 9 becomes day 31, which is over 30, so it becomes day 1 of
		// month 10.
		if (month != 1 && month != 3 && month != 5 && month != 7 && month != 8 && month != 10 && month != 12) {
			if (month != 4 && month != 6 && month != 9 && month != 11) {
				if (month == 2 && day > 28) { day = 1; month++; }
			} else if (day > 30) { day = 1; month++; }
		} else if (day > 31) { day = 1; month++; }
		if (month > 12) { month = 1; year++; }

		// a missed date costs affection
		if (hasDate) {
			// Only days strictly after the booked day count. On the booked day itself nothing
			// happens; the first advance past it cancels the date.
			if (year > dealYear) {
				weekdayChoice = 6;
				placeIndex = 1;
				affection[girlIndex] -= 10;
				hasDate = false;
				msg = "\u723d\u7ea6\uff01\u597d\u611f\u4e0b\u964d";
				showMessage = true;
			} else if (year == dealYear && month > dealMonth) {
				weekdayChoice = 6;
				placeIndex = 1;
				affection[girlIndex] -= 10;
				hasDate = false;
				msg = "\u723d\u7ea6\uff01\u597d\u611f\u4e0b\u964d";
				showMessage = true;
			} else if (year == dealYear && month == dealMonth && day > dealDay) {
				weekdayChoice = 6;
				placeIndex = 1;
				affection[girlIndex] -= 10;
				hasDate = false;
				msg = "\u723d\u7ea6\uff01\u597d\u611f\u4e0b\u964d";
				showMessage = true;
			}
		}

		// The ending check runs last and clears showMessage, so a missed-date message from that
		// day is not shown.
		if (year == 4 && month == 6 && day == 30) {
			showMessage = false;
			needRedraw = true;
			leaveScreen(105);
			step = 0;
			requestedMusic = 1;
			screenId = 104;
			nextScreen = 107;
		}
	}

	/**
	 * Adds the days from today up to the chosen weekday. Example: weekday 3 on day 29 of month 9
	 * with weekdayChoice 6 gives offset 3 and day 32, which wraps to day 2 of month 10. Booking is
	 * allowed only on weekdays 1 to 5, so the offset is 1 to 6.
	 */
	private void setDealDate(int year, int month, int day, int weekday) {
		int offset = weekdayChoice - weekday;
		if (offset <= 0) return;
		int dd = day + offset,
				dm = month,
				dy = year;
		if (dm != 1 && dm != 3 && dm != 5 && dm != 7 && dm != 8 && dm != 10 && dm != 12) {
			if (dm != 4 && dm != 6 && dm != 9 && dm != 11) {
				if (dm == 2 && dd > 28) {
					dd %= 28;
					dm++;
				}
			} else if (dd > 30) {
				dd %= 30;
				dm++;
			}
		} else if (dd > 31) {
			dd %= 31;
			dm++;
		}
		if (dm > 12) { dm = 1; dy++; }

		dealYear = dy;
		dealMonth = dm;
		dealDay = dd;
		dealWeekday = weekdayChoice;
	}

	/**
	 * Fills the box, tiles 32 px edge pieces between the corners, then draws the four corners over
	 * them. For example, width 176 gives (176 - 64) / 32 + 1 = 4 top tiles at x + 32 to x + 128.
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height) {
		g.setColor(4077661);
		g.fillRect(x, y, width, height);
		for (int l = 0; l < (width - 64) / 32 + 1; l++) {
			drawSprite(g, uiImages, x + 32 + l * 32, y, 0, 0, 2, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, x + 32 + l * 32, y + height - 32, 0, 2, 2, sprites.sprites, sprites.actionData, 0);
		}
		for (int l = 0; l < (height - 64) / 32 + 1; l++) {
			drawSprite(g, uiImages, x, y + 32 + l * 32, 0, 1, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, x + width - 32, y + 32 + l * 32, 0, 1, 1, sprites.sprites, sprites.actionData, 0);
		}
		drawSprite(g, uiImages, x, y, 0, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, x + width - 32, y, 0, 0, 1, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, x, y + height - 32, 0, 2, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, x + width - 32, y + height - 32, 0, 2, 1, sprites.sprites, sprites.actionData, 0);
	}

	/**
	 * A 130 by 33 box centred on x with msg centred inside it.
	 */
	private void drawMessageBox(Graphics g, int x, int y) {
		g.setColor(9543420);
		g.fillRoundRect(x - 65, y, 130, 33, 5, 5);
		g.setColor(4077661);
		g.fillRoundRect(x - 65 + 5, y + 5, 120, 23, 5, 5);
		drawText(g, msg, x, y + 8, 4417925, 16777215, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Draws nothing for numbers above 9; work game 1 passes only 1 to 8.
	 */
	private void drawBadge(Graphics g, int nX, int nY, int nBadge) {
		if (nBadge <= 9) {
			drawSprite(g, uiImages, nX - 3, nY - 5, 4, 0, nBadge, sprites.sprites, sprites.actionData, 0);
		}
	}

	/**
	 * Four seats each get two cards stacked on them, with ids 0 to 7. Whole cards are then
	 * shuffled, so ids and positions move together. Pick k later scores when it names the id of
	 * card k, the k-th card dealt. frameCount starts at 1, so the first card is dealt at frame 10.
	 */
	private void initWork1() {
		uiImages[12] = loadImage("/image/work/work1-1.png");
		uiImages[13] = loadImage("/image/work/work1-2.png");
		uiImages[14] = loadImage("/image/work/work1-3.png");
		seats = new int[4][2];
		cards = new int[8][4];
		slots = new int[8][2];
		picks = new int[8];

		cards[0][0] = cards[1][0] = seats[0][0] = 48;
		cards[0][1] = cards[1][1] = seats[0][1] = 79;
		cards[2][0] = cards[3][0] = seats[1][0] = 48;
		cards[2][1] = cards[3][1] = seats[1][1] = 126;
		cards[4][0] = cards[5][0] = seats[2][0] = 128;
		cards[4][1] = cards[5][1] = seats[2][1] = 79;
		cards[6][0] = cards[7][0] = seats[3][0] = 128;
		cards[6][1] = cards[7][1] = seats[3][1] = 126;
		cards[0][2] = 0;
		cards[1][2] = 1;
		cards[2][2] = 2;
		cards[3][2] = 3;
		cards[4][2] = 4;
		cards[5][2] = 5;
		cards[6][2] = 6;
		cards[7][2] = 7;

		int[] temp = new int[3];
		// Each index swaps with a random index from 0 to 7, which can be itself.
		for (int i = 0; i < cards.length; i++) {
			int r = randomRange(0, 7);
			temp[0] = cards[i][0];
			temp[1] = cards[i][1];
			temp[2] = cards[i][2];
			cards[i][0] = cards[r][0];
			cards[i][1] = cards[r][1];
			cards[i][2] = cards[r][2];
			cards[r][0] = temp[0];
			cards[r][1] = temp[1];
			cards[r][2] = temp[2];
		}
		// Answer slots 0 to 3 run down x 63 and slots 4 to 7 down x 113, 23 px apart from y 55.
		for (int i = 0; i < slots.length; i++) {
			if (i <= 3) {
				slots[i][0] = 63;
				slots[i][1] = 55 + i * 23;
			} else {
				slots[i][0] = 113;
				slots[i][1] = 55 + (i - 4) * 23;
			}
		}
		for (int i = 0; i < picks.length; i++) {
			picks[i] = -1;
		}
		workCursor = 0;
		workVisible = 0;
		frameCount = 1;
		workPlaced = 0;
		confirming = false;
		answered = false;
		timer = 0;
		hits = 0;
		bgId = 17;
		choice = 34;
	}

	/**
	 * Deals one more card every tenth frame until workVisible reaches 9. It then shows the slots,
	 * the cursor and the pick numbers, and after scoring shows the marks for 20 frames before
	 * paying out and returning to the map.
	 */
	private void drawWork1(Graphics g) {
		if (bgImages[bgId] == null) {
			bgImages[loadedBgId] = null;
			bgImages[bgId] = loadImage("/image/bg/bg" + bgId + ".png");
			loadedBgId = bgId;
		}

		g.drawImage(bgImages[bgId], 0, 44, 0);
		drawSprite(g, uiImages, 88, 0, 1, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 88, 220, 1, 1, 0, sprites.sprites, sprites.actionData, 0);

		for (int i = 0; i < 6; i++) drawNumber(g, stats[i][0], stats[i][1], stats[i][2]);

		for (int i = 0; i < seats.length; i++)
			drawSprite(g, uiImages, seats[i][0], seats[i][1], 12, 1, 0, sprites.sprites, sprites.actionData, 0);

		drawSprite(g, uiImages, 88, 110, 12, 0, frameCount % 4, sprites.sprites, sprites.actionData, 0);
		for (int i = 0; i < workVisible; i++) {
			if (i < 8) drawSprite(g, uiImages, cards[i][0], cards[i][1], 12, 2, cards[i][2], sprites.sprites, sprites.actionData, 0);
		}

		if (workVisible >= 9) {
			for (int i = 0; i < slots.length; i++) {
				if (i <= 3) {
					drawSprite(g, uiImages, slots[i][0], slots[i][1], 12, 3, 0, sprites.sprites, sprites.actionData, 0);
				} else {
					drawSprite(g, uiImages, slots[i][0], slots[i][1], 12, 3, 1, sprites.sprites, sprites.actionData, 0);
				}
			}

			if (confirming) {
				drawText(g, "\u5c31\u6309\u8fd9\u4e2a\u987a\u5e8f\u5417", 88, lineY, 0, 16777215, Graphics.HCENTER | Graphics.TOP);
				drawChoices(g, buttonLabels, 0, 4);
			} else if (workCursor <= 3) {
				// In the left column the arrow is drawn right of the slot; in the right column,
				// left of it.
				drawSprite(g, uiImages, slots[workCursor][0] + 13, slots[workCursor][1], 0, 5, 0, sprites.sprites, sprites.actionData, 0);
			} else {
				drawSprite(g, uiImages, slots[workCursor][0] - 13, slots[workCursor][1], 0, 6, 0, sprites.sprites, sprites.actionData, 0);
			}

			if (answered) {
				for (int i = 0; i < cards.length; i++) {
					if (cards[i][3] == 101) {
						drawSprite(g, uiImages, slots[i][0], slots[i][1], 12, 4, 0, sprites.sprites, sprites.actionData, 0);
					} else {
						drawSprite(g, uiImages, slots[i][0], slots[i][1], 12, 4, 1, sprites.sprites, sprites.actionData, 0);
					}
				}

				if (timer < 20) {
					timer++;
					return;
				}
				uiImages[12] = null;
				uiImages[13] = null;
				uiImages[14] = null;
				seats = null;
				cards = null;
				slots = null;
				picks = null;
				uiImages[6] = loadImage("/image/ui/c1.png");
				uiImages[7] = loadImage("/image/ui/c2.png");
				uiImages[8] = loadImage("/image/ui/c3.png");
				uiImages[10] = loadImage("/image/ui/c5.png");
				uiImages[11] = loadImage("/image/ui/c6.png");
				requestedMusic = 2;
				// Pays 50 per hit and adds (8 - hits) * 2 + 10 to row 5. For example, 5 hits pay
				// 250 and add 16.
				money += hits * 50;
				stats[5][0] += (8 - hits) * 2 + 10;
				if (stats[5][0] > 100) stats[5][0] = 100;
				jobMenuOpen = false;
				bgId = 0;
				advanceDay();
				choice = 30;
				return;
			}
			for (int i = 0; i < picks.length; i++) {
				if (picks[i] != -1) {
					drawBadge(g, slots[picks[i]][0], slots[picks[i]][1], i + 1);
				}
			}
			return;
		}
		// workVisible stops at 9, one past the last card, which is the value that enables input.
		if (frameCount % 10 == 0 && workVisible <= cards.length) workVisible++;
	}

	/**
	 * Runs only after dealing. Up and down step from 0 to 7, and left and right switch column by
	 * 4. Fire records the slot under the cursor as the next pick and refuses a slot already
	 * picked. Once all eight are set the confirm question appears: fire then scores, and -7 or -11
	 * clears all picks.
	 */
	private void updateWork1() {
		if (workVisible == 9) {
			if (keyCode == -1 || keyCode == '2') {
				if (!confirming && workCursor > 0) workCursor--;
				keyCode = 0;
			}

			if (keyCode == -2 || keyCode == '8') {
				if (!confirming && workCursor < 7) workCursor++;
				keyCode = 0;
			}

			if (keyCode == -3 || keyCode == '4') {
				if (!confirming && workCursor >= 4) workCursor -= 4;
				keyCode = 0;
			}

			if (keyCode == -4 || keyCode == '6') {
				if (!confirming && workCursor <= 3) workCursor += 4;
				keyCode = 0;
			}

			if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
				if (!confirming) {
					picks[workPlaced] = workCursor;
					if (workPlaced > 0) {
						for (int i = 0; i < workPlaced; i++) {
							if (picks[workPlaced] == picks[i]) {
								picks[workPlaced] = -1;
								// The repeated slot is undone, and the method returns before
								// keyCode is cleared, so a held key repeats the refused pick each
								// frame.
								return;
							}
						}
					}
					workPlaced++;
					boolean allPlaced = false;
					for (int i = 0; i < picks.length; i++) {
						if (picks[i] == -1) {
							allPlaced = false;
							break;
						}
						allPlaced = true;
					}
					// confirming becomes true exactly when picks is full, which also keeps
					// picks[workPlaced] from being written at index 8.
					if (allPlaced) confirming = true;
				} else if (!answered) {
					for (int i = 0; i < 8; i++) {
						if (picks[i] == cards[i][2]) {
							cards[i][3] = 101;
							hits++;
						}
					}
					answered = true;
				}
				keyCode = 0;
			}

			if (keyCode == -7 || keyCode == -11) {
				if (confirming) {
					for (int i = 0; i < picks.length; i++) picks[i] = -1;
					workCursor = 0;
					workPlaced = 0;
					confirming = false;
				}
				keyCode = 0;
			}
		}
	}

	/**
	 * Fills each row's cells in pairs with values 0 to 9, cycling, which gives 20 pairs over 40
	 * cells with each value on four cells. It then swaps each cell's value with that of a random
	 * cell. Cells are 20 px apart from (18, 59), and three mistakes are allowed (lives 2, 1, 0).
	 */
	private void initWork2() {
		uiImages[12] = loadImage("/image/work/work1-1.png");
		uiImages[15] = loadImage("/image/work/work2-1.png");

		int pairValue = 0;

		workGrid = new int[5][8][4];
		picked = new int[2][2];
		bars = new int[3][3];

		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 8; j++) {
				workGrid[i][j][0] = 18 + j * 20;
				workGrid[i][j][1] = 59 + i * 20;
				workGrid[i][j][2] = 0;

				if (j % 2 == 0) {
					// Writes column j + 1 before the loop reaches it. j is even here, so j + 1 is
					// at most 7.
					workGrid[i][j + 1][3] = pairValue;
					workGrid[i][j][3] = pairValue;

					if (pairValue < 9) { pairValue++; }
					else { pairValue = 0; }
				}
			}
		}

		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 8; j++) {
				int r = randomRange(0, 4);
				int c = randomRange(0, 7);
				int temp = workGrid[i][j][3];
				workGrid[i][j][3] = workGrid[r][c][3];
				workGrid[r][c][3] = temp;
			}
		}

		bars[0][0] = 68;
		bars[1][0] = 88;
		bars[2][0] = 108;

		bars[0][1] = bars[1][1] = bars[2][1] = 185;
		bars[0][2] = bars[1][2] = bars[2][2] = 0;

		gridRow = 0;
		gridCol = 0;
		revealing = true;
		canPick = false;
		lives = 2;
		pickCount = 0;
		gridTimer = 0;
		pairWrong = false;
		gridClear = false;
		hits = 0;
		timer = 0;
		bgId = 0;
		choice = 35;
	}

	/**
	 * Drives work game 2 from paint. All cards are shown for 80 frames, then picks turn cards
	 * over, pairs are compared, and life bars count down. The game ends when lives reaches -1 or
	 * when every card is removed.
	 */
	private void drawWork2(Graphics g) {
		if (bgImages[bgId] == null) {
			bgImages[loadedBgId] = null;
			bgImages[bgId] = loadImage("/image/bg/bg" + bgId + ".png");
			loadedBgId = bgId;
		}

		g.drawImage(bgImages[bgId], 0, 44, 0);
		drawSprite(g, uiImages, 88, 0, 1, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 88, 220, 1, 1, 0, sprites.sprites, sprites.actionData, 0);

		for (int i = 0; i < 6; i++) drawNumber(g, stats[i][0], stats[i][1], stats[i][2]);

		for (int i = 0; i < 3; i++) {
			drawSprite(g, uiImages, bars[i][0], bars[i][1], 13, 2, 0, sprites.sprites, sprites.actionData, 0);
			// A bar's overlay is drawn while its counter is even and not spent, so a running bar
			// blinks.
			if (bars[i][2] != -1 && bars[i][2] % 2 == 0) {
				drawSprite(g, uiImages, bars[i][0], bars[i][1], 13, 2, 1, sprites.sprites, sprites.actionData, 0);
			}
		}

		// all cards are shown face up for a while first
		if (revealing) {
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 8; j++) {
					drawSprite(g, uiImages, workGrid[i][j][0], workGrid[i][j][1], 13, 0, 2, sprites.sprites, sprites.actionData, 0);
					drawSprite(g, uiImages, workGrid[i][j][0], workGrid[i][j][1], 13, 1, workGrid[i][j][3], sprites.sprites, sprites.actionData, 0);
				}
			}
			// 80 frames is about eight seconds at the loop's 100 ms per frame.
			if (gridTimer < 80) {
				gridTimer++;
				return;
			}
			gridTimer = 0;
			canPick = true;
			revealing = false;
			return;
		}

		if (lives != -1 && !gridClear) {
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 8; j++) {
					if (workGrid[i][j][2] != -1) {
						drawSprite(g, uiImages, workGrid[i][j][0], workGrid[i][j][1], 13, 0, workGrid[i][j][2], sprites.sprites, sprites.actionData, 0);
						if (workGrid[i][j][2] == 2) {
							drawSprite(g, uiImages, workGrid[i][j][0], workGrid[i][j][1], 13, 1, workGrid[i][j][3], sprites.sprites, sprites.actionData, 0);
						}
					}
				}
			}
			if (canPick) {
				drawSprite(g, uiImages, workGrid[gridRow][gridCol][0], workGrid[gridRow][gridCol][1], 2, 11, frameCount % 6, sprites.sprites, sprites.actionData, 0);
			}
		}

		// A first pick turns over in two frames (state 0 to 1 to 2) and then allows the second
		// pick.
		if (pickCount == 1) {
			if (workGrid[picked[0][0]][picked[0][1]][2] < 2) {
				workGrid[picked[0][0]][picked[0][1]][2]++;
			} else {
				canPick = true;
			}
		} else if (pickCount == 2) {
			// The second card turns over, both stay up for 6 frames, and then a match removes them
			// (state -1). A mismatch starts the current life bar and turns both cards back down
			// one state per frame.
			if (!pairWrong) {
				if (workGrid[picked[1][0]][picked[1][1]][2] < 2) {
					workGrid[picked[1][0]][picked[1][1]][2]++;
				} else if (gridTimer < 6) {
					gridTimer++;
				} else if (workGrid[picked[0][0]][picked[0][1]][3] == workGrid[picked[1][0]][picked[1][1]][3]) {
					workGrid[picked[0][0]][picked[0][1]][2] = workGrid[picked[1][0]][picked[1][1]][2] = -1;
					pickCount = 0;
					gridTimer = 0;
					hits++;
					canPick = true;
				} else {
					bars[lives][2]++;
					gridTimer = 0;
					pairWrong = true;
				}
			} else if (workGrid[picked[0][0]][picked[0][1]][2] > 0) {
				workGrid[picked[0][0]][picked[0][1]][2]--;
				workGrid[picked[1][0]][picked[1][1]][2]--;
			} else {
				workGrid[picked[0][0]][picked[0][1]][2] = workGrid[picked[1][0]][picked[1][1]][2] = 0;
				pickCount = 0;
				canPick = true;
				pairWrong = false;
			}
		}

		// A running bar counts to 10, is then spent, and lives drops by one; at -1 the game is
		// over. With no bar running, the method returns as soon as any card remains, and only a
		// board with every state at -1 sets gridClear.
		if (lives != -1) {
			if (bars[lives][2] > 0) {
				if (bars[lives][2] < 10) {
					bars[lives][2]++;
				} else {
					bars[lives][2] = -1;
					lives--;
					if (lives == -1) { canPick = false; }
				}
			} else {
				boolean allCleared = false;
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 8; j++) {
						if (workGrid[i][j][2] != -1) return;
						allCleared = true;
					}
				}
				if (allCleared) {
					gridClear = true;
					canPick = false;
				}
			}
		} else if (lives == -1) {
			if (timer < 20) {
				timer++;
				drawSprite(g, uiImages, 88, 110, 9, 2, 0, sprites.sprites, sprites.actionData, 0);
			} else {
				uiImages[12] = null;
				uiImages[15] = null;
				workGrid = null;
				picked = null;
				bars = null;
				uiImages[6] = loadImage("/image/ui/c1.png");
				uiImages[7] = loadImage("/image/ui/c2.png");
				uiImages[8] = loadImage("/image/ui/c3.png");
				uiImages[10] = loadImage("/image/ui/c5.png");
				uiImages[11] = loadImage("/image/ui/c6.png");
				requestedMusic = 2;
				// Pays 30 per pair and adds (20 - hits) * 2 + 10 to row 5; a cleared board gives
				// the same payout below. For example, all 20 pairs pay 600 and add 10.
				money += hits * 30;
				stats[5][0] += (20 - hits) * 2 + 10;
				if (stats[5][0] > 100) stats[5][0] = 100;
				jobMenuOpen = false;
				bgId = 0;
				advanceDay();
				choice = 30;
			}
		}

		if (gridClear) {
			if (timer < 20) {
				timer++;
				drawSprite(g, uiImages, 88, 110, 9, 1, 0, sprites.sprites, sprites.actionData, 0);
				return;
			}
			uiImages[12] = null;
			uiImages[15] = null;
			workGrid = null;
			picked = null;
			bars = null;
			uiImages[6] = loadImage("/image/ui/c1.png");
			uiImages[7] = loadImage("/image/ui/c2.png");
			uiImages[8] = loadImage("/image/ui/c3.png");
			uiImages[10] = loadImage("/image/ui/c5.png");
			uiImages[11] = loadImage("/image/ui/c6.png");
			requestedMusic = 2;
			money += hits * 30;
			stats[5][0] += (20 - hits) * 2 + 10;
			if (stats[5][0] > 100) stats[5][0] = 100;
			jobMenuOpen = false;
			bgId = 0;
			advanceDay();
			choice = 30;
		}
	}

	/**
	 * gridRow is the row, from 0 to 4, and gridCol is the column, from 0 to 7. Only face-down
	 * cells can be picked.
	 */
	private void updateWork2() {
		if (canPick) {
			// The movement keys are not cleared, so a held key moves one cell per frame.
			if ((keyCode == -1 || keyCode == '2') && gridRow > 0) gridRow--;
			if ((keyCode == -2 || keyCode == '8') && gridRow < 4) gridRow++;
			if ((keyCode == -3 || keyCode == '4') && gridCol > 0) gridCol--;
			if ((keyCode == -4 || keyCode == '6') && gridCol < 7) gridCol++;

			if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
				// Cards that are already face up or removed ignore fire.
				if (workGrid[gridRow][gridCol][2] == 0) {
					picked[pickCount][0] = gridRow;
					picked[pickCount][1] = gridCol;
					pickCount++;
					canPick = false;
				}
				keyCode = 0;
			}
		}
	}

	/**
	 * Starts round 1 of three: a random target at x 50 to 151 with a random marker offset, the
	 * marker at x 27, and an empty power bar.
	 */
	private void initWork3() {
		uiImages[16] = loadImage("/image/work/work3-1.png");
		uiImages[17] = loadImage("/image/work/work3-2.png");
		uiImages[18] = loadImage("/image/work/work3-3.png");
		uiImages[19] = loadImage("/image/work/work3-4.png");

		targetX = randomRange(50, 151);
		targetOffset = randomRange(0, 3);
		barX = 27;
		barTarget = 0;
		barStep = 0;
		barFill = 0;
		barSpeed = -1;
		barForward = true;
		barStopped = false;
		lives = 1;
		timer = 0;
		hits = 0;
		bgId = 16;
		choice = 36;
	}

	private void drawWork3(Graphics g) {
		if (bgImages[bgId] == null) {
			bgImages[loadedBgId] = null;
			bgImages[bgId] = loadImage("/image/bg/bg" + bgId + ".png");
			loadedBgId = bgId;
		}

		g.drawImage(bgImages[bgId], 0, 44, 0);
		drawSprite(g, uiImages, 88, 0, 1, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 88, 220, 1, 1, 0, sprites.sprites, sprites.actionData, 0);

		for (int i = 0; i < 6; i++) drawNumber(g, stats[i][0], stats[i][1], stats[i][2]);

		drawSprite(g, uiImages, -1, 133, 14, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, barX, 133, 14, 1, barStep, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, targetX, 166, 14, 2, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, targetX, 166, 14, 3, targetOffset, sprites.sprites, sprites.actionData, 0);

		g.setColor(3349768);
		g.drawRect(0, 68, 28, 5);
		g.setColor(15597568);
		g.fillRect(1, 69, barFill, 4);

		// After the press the marker moves a tenth of the remaining gap each frame, and integer
		// division stops it once the gap is under 10. For example, barTarget 127 reached from 27
		// settles at 118.
		if (barStopped) {
			if (barSpeed != 0) {
				barSpeed = (barTarget - barX) / 10;
				barX += barSpeed;
				return;
			}
			// A hit means the marker ended within 10 px of targetX.
			if (barX >= targetX - 10 && barX <= targetX + 10) {
				drawSprite(g, uiImages, targetX + 15, 103, 12, 3, 0, sprites.sprites, sprites.actionData, 0);
				drawSprite(g, uiImages, targetX + 15, 103, 12, 4, 0, sprites.sprites, sprites.actionData, 0);
				if (timer < 20) {
					timer++;
					return;
				}
				hits++;
				// Rounds 1 and 2 reset for another round. After round 3 it pays 200 per hit and
				// adds (3 - hits) * 10 + 20 to row 5; for example, 2 hits pay 400 and add 30.
				if (lives < 3) {
					lives++;
					timer = 0;
					targetX = randomRange(50, 151);
					targetOffset = randomRange(0, 3);
					barX = 27;
					barTarget = 0;
					barStep = 0;
					barFill = 0;
					barSpeed = -1;
					barForward = true;
					barStopped = false;
					return;
				}
				uiImages[16] = null;
				uiImages[17] = null;
				uiImages[18] = null;
				uiImages[19] = null;
				uiImages[6] = loadImage("/image/ui/c1.png");
				uiImages[7] = loadImage("/image/ui/c2.png");
				uiImages[8] = loadImage("/image/ui/c3.png");
				uiImages[10] = loadImage("/image/ui/c5.png");
				uiImages[11] = loadImage("/image/ui/c6.png");
				requestedMusic = 2;
				money += hits * 200;
				stats[5][0] += (3 - hits) * 10 + 20;
				if (stats[5][0] > 100) stats[5][0] = 100;
				jobMenuOpen = false;
				bgId = 0;
				advanceDay();
				choice = 30;
				return;
			}
			// A miss first plays marker frames 1 and 2, then shows the miss sprite for 20 frames.
			if (barStep < 2) {
				barStep++;
				return;
			}
			drawSprite(g, uiImages, targetX + 15, 103, 12, 3, 0, sprites.sprites, sprites.actionData, 0);
			drawSprite(g, uiImages, targetX + 15, 103, 12, 4, 1, sprites.sprites, sprites.actionData, 0);
			if (timer < 20) {
				timer++;
				return;
			}
			if (lives < 3) {
				lives++;
				timer = 0;
				targetX = randomRange(50, 151);
				targetOffset = randomRange(0, 3);
				barX = 27;
				barTarget = 0;
				barStep = 0;
				barFill = 0;
				barSpeed = -1;
				barForward = true;
				barStopped = false;
				return;
			}
			uiImages[16] = null;
			uiImages[17] = null;
			uiImages[18] = null;
			uiImages[19] = null;
			uiImages[6] = loadImage("/image/ui/c1.png");
			uiImages[7] = loadImage("/image/ui/c2.png");
			uiImages[8] = loadImage("/image/ui/c3.png");
			uiImages[10] = loadImage("/image/ui/c5.png");
			uiImages[11] = loadImage("/image/ui/c6.png");
			requestedMusic = 2;
			money += hits * 200;
			stats[5][0] += (3 - hits) * 10 + 20;
			if (stats[5][0] > 100) stats[5][0] = 100;
			jobMenuOpen = false;
			bgId = 0;
			advanceDay();
			choice = 30;
			return;
		}

		// the power bar swings back and forth until a key stops it
		if (barForward) {
			// Fills by 1 per frame up to 27, then drains back to 0, and repeats.
			if (barFill < 27) {
				barFill++;
				return;
			}
			barForward = false;
			return;
		}
		if (barFill > 0) {
			barFill--;
			return;
		}
		barForward = true;
	}

	private void updateWork3() {
		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			if (!barStopped) {
				// For example, fill 20 gives barTarget 27 + 100 = 127, and a full bar gives 162.
				barTarget = barX + barFill * 5;
				barStopped = true;
			}
			keyCode = 0;
		}
	}

	// meets a new girl once the matching stat passes 100 and charm passes 50
	private void checkMeetings() {
		// advanceDay, which runs just before, may have left the game for the ending and so set
		// stats to null.
		if (stats == null) {
			return;
		}
		// Girls are checked in index order and only the first one due is met; any others wait for
		// a later roll. A meeting loads renshiN.txt, marks her met, adds 20 affection and opens
		// dialog 37 with her shown.
		for (int i = 0; i < unlocked.length; i++) {
			if (!unlocked[i]) {
				if (i == 1) {
					if (stats[3][0] > 100 && stats[4][0] > 50) {
						script = loadLines("/txt/renshi1.txt");
						scriptLine = 0;
						textPos = 0;
						textStart = 0;
						dialogKind = 1;
						unlocked[i] = true;
						affection[i] += 20;
						bgId = 15;
						choice = 37;
						return;
					}
				} else if (i == 2) {
					if (stats[1][0] > 100 && stats[4][0] > 50) {
						script = loadLines("/txt/renshi2.txt");
						scriptLine = 0;
						textPos = 0;
						textStart = 0;
						dialogKind = 2;
						unlocked[i] = true;
						affection[i] += 20;
						bgId = 15;
						choice = 37;
						return;
					}
				} else if (i == 3) {
					if (stats[2][0] > 100 && stats[4][0] > 50) {
						script = loadLines("/txt/renshi3.txt");
						scriptLine = 0;
						textPos = 0;
						textStart = 0;
						dialogKind = 3;
						unlocked[i] = true;
						affection[i] += 20;
						bgId = 15;
						choice = 37;
						return;
					}
				} else if (i == 4 && stats[0][0] > 100 && stats[4][0] > 50) {
					script = loadLines("/txt/renshi4.txt");
					scriptLine = 0;
					textPos = 0;
					textStart = 0;
					dialogKind = 4;
					unlocked[i] = true;
					affection[i] += 20;
					bgId = 15;
					choice = 37;
					return;
				}
			}
		}
	}

	/**
	 * Same HUD as the map with a speech box. The girl sprite is drawn only when nRole is not -1,
	 * so the opening story shows no girl.
	 */
	private void drawSceneWithGirl(Graphics g, int nScene, int nRole) {
		if (bgImages[nScene] == null) {
			bgImages[loadedBgId] = null;
			bgImages[nScene] = loadImage("/image/bg/bg" + nScene + ".png");
			loadedBgId = nScene;
		}

		g.drawImage(bgImages[nScene], 0, 44, 0);
		drawSprite(g, uiImages, 88, 0, 1, 0, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 88, 220, 1, 1, 0, sprites.sprites, sprites.actionData, 0);
		if (nRole != -1) {
			drawSprite(g, girlImages, 88, 166, nRole, 0, 0, sprites.objectRects, sprites.objectAnims, 0);
		}
		drawSprite(g, uiImages, 0, 166, 1, 2, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 0, 44, 1, 3, 0, sprites.sprites, sprites.actionData, 0);
		drawSprite(g, uiImages, 127, 165, 1, 4, 0, sprites.sprites, sprites.actionData, 0);

		for (int i = 0; i < 6; i++) drawNumber(g, stats[i][0], stats[i][1], stats[i][2]);

		drawDate(g, year, month, day, weekday);
		drawMoney(g, money, 176, 165);
		drawSpeech(g, script, textX, textY, lineX, lineY, lineChars);
	}

	/**
	 * Advances through the script the same way updateBook does. At the end of the opening story
	 * (dialogKind -1) it chains to renshi0.txt as dialogKind 0, the meeting with girl 0. Any other
	 * dialog returns to the map when it ends.
	 */
	private void updateDialog() {
		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			if (scriptLine < script.length - 1) {
				if (dialogKind == -1) {
					if (textPos == script[scriptLine].length()) {
						scriptLine++;
						textPos = 0;
						textStart = 0;
						bgId = 15;
					} else {
						textStart = textPos + lineChars;
						textPos = textStart + lineChars;
					}
				} else if (textPos == script[scriptLine].length()) {
					scriptLine++;
					textPos = 0;
					textStart = 0;
				} else {
					textStart = textPos + lineChars;
					textPos = textStart + lineChars;
				}
			} else if (dialogKind == -1) {
				script = null;
				script = loadLines("/txt/renshi0.txt");
				scriptLine = 0;
				textPos = 0;
				textStart = 0;
				dialogKind = 0;
				bgId = 15;
			} else {
				script = null;
				bgId = 0;
				choice = 30;
			}
			keyCode = 0;
		}
	}

	/**
	 * Uses the raw deltas, not the doubled ones. delta 0, 1, 2 and 3 of 5 or more raise girl 4, 2,
	 * 3 and 1 respectively, the same stat each girl's meeting needs. For example, action 4
	 * succeeds with delta[4] of 8 to 12, and 10 or more raises all five girls by 1, up to 100.
	 */
	private void applyStats(int[] delta) {
		if (delta[0] >= 5 && affection[4] < 100) affection[4]++;

		if (delta[1] >= 5 && affection[2] < 100) affection[2]++;

		if (delta[2] >= 5 && affection[3] < 100) affection[3]++;

		if (delta[3] >= 5 && affection[1] < 100) affection[1]++;

		if (delta[4] >= 10) {
			if (affection[0] < 100) affection[0]++;
			if (affection[1] < 100) affection[1]++;
			if (affection[2] < 100) affection[2]++;
			if (affection[3] < 100) affection[3]++;
			if (affection[4] < 100) affection[4]++;
		}
	}

	/**
	 * A black strip over y 208 to 213 covers that band of the ending picture below the text.
	 */
	private void drawEnding(Graphics g) {
		g.drawImage(overImage, 0, -6, 0);
		g.setColor(0);
		g.fillRect(0, 208, screenWidth, 6);
		drawSpeech(g, script, 15, 30, textLeft, textTop, endingLineChars);
	}

	/**
	 * Uses the 8-character stride of ending text. After the last line is finished, the script is
	 * dropped and the loader returns to the title.
	 */
	private void updateEnding() {
		if (keyCode == -5 || keyCode == '5' || keyCode == -6) {
			if (scriptLine < script.length) {
				if (textPos == script[scriptLine].length()) {
					scriptLine++;
					textPos = 0;
					textStart = 0;
					if (scriptLine >= script.length) {
						script = null;
						leaveScreen(107);
						step = 0;
						screenId = 104;
						nextScreen = 101;
					}
				} else {
					textStart = textPos + endingLineChars;
					textPos = textStart + endingLineChars;
				}
			}
			keyCode = 0;
		}
	}

	/**
	 * -1 leaves that side empty. The left label is drawn at x 12 and the right label right-aligned
	 * at x 164.
	 */
	private void drawChoices(Graphics g, String[] labels, int left, int right) {
		if (left != -1) {
			drawText(g, labels[left], 12, 210, 0, 16777215, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != -1) {
			drawText(g, labels[right], 164, 210, 0, 16777215, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Example: (1, 100) gives nextInt%100 in -99..99, the absolute value gives 0..99, and adding
	 * min gives 1..100. So both ends can come up, for (1, 2) too.
	 */
	private int randomRange(int min, int max) {
		return Math.abs(random.nextInt() % (Math.abs(max - min) + 1)) + min;
	}

	/**
	 * Returns null when the image cannot be created, after printing the error.
	 */
	private static Image loadImage(String filename) {
		Image img = null;
		try {
			img = Image.createImage(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Reads a UTF-8 resource and splits it at '\n'. Text after the last '\n' is not returned. If
	 * reading fails, the error is printed and only what was read is split.
	 */
	private String[] loadLines(String filename) {
		StringBuffer buffer = new StringBuffer(512);
		char[] chars = new char[64];
		Vector vector = new Vector();
		try {
			InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(filename), "UTF-8");
			int read;
			while ((read = reader.read(chars, 0, chars.length)) != -1) {
				buffer.append(chars, 0, read);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = buffer.toString();
		int lineStart = 0;
		// lines end with "\r\n"; the character before '\n' is dropped
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				vector.addElement(text.substring(lineStart, i - 1));
				lineStart = i + 1;
			}
		}
		String[] lines = new String[vector.size()];
		vector.copyInto(lines);
		return lines;
	}

	/**
	 * Draws the text four times in outlineColor, offset by 1 px up, down, left and right, then
	 * once in color on top, which gives a 1 px outline.
	 */
	private void drawText(Graphics g, String text, int x, int y, int outlineColor, int color, int anchor) {
		g.setFont(font);
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Skips regions lying wholly outside the 176 by 220 area. Transform 0 draws the whole sheet
	 * through a clip the size of the region, offset so the region lands at (x, y); the other
	 * values use drawRegion with the matching Sprite transform. Afterwards the clip is reset to
	 * the full area.
	 */
	private static void drawClip(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform) {
		if (x <= 175 && y <= 219 && x + width >= 0 && y + height >= 0) {
			g.setClip(0, 0, 176, 220);
			if (transform == 0) {
				g.setClip(x, y, width, height);
				g.drawImage(image, x - srcX, y - srcY, anchor);
			} else if (transform == 1) {
				g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT90, x, y, 0);
			} else if (transform == 2) {
				g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT180, x, y, 0);
			} else if (transform == 3) {
				g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT270, x, y, 0);
			} else if (transform == 4) {
				g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, x, y, 0);
			} else if (transform == 5) {
				g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
			}
			g.setClip(0, 0, 176, 220);
		}
	}

	/**
	 * Draws frame anims[group][action][frame], a flat list of (rect, dx, dy) triples, where each
	 * rect is {image slot, srcX, srcY, width, height[, transform]}. Each part is centred on (x +
	 * dx, y + dy); for example, a 20 by 10 rect at offset (0, 0) drawn at (88, 110) starts at (78,
	 * 105). A frame that does not exist draws nothing, because the failed lookup leaves length at
	 * 0.
	 */
	private void drawSprite(Graphics g, Image[] images, int x, int y, int group, int action, int frame, short[][] rects,
			short[][][][] anims, int flip) {
		int length = 0;
		try {
			length = anims[group][action][frame].length;
		} catch (Exception e) {}
		// each frame entry is (rect index, x offset, y offset)
		for (int i = 0; i < length; i += 3) {
			int offsetX = anims[group][action][frame][i + 1];
			short offsetY = anims[group][action][frame][i + 2];
			short rect = anims[group][action][frame][i];
			short transform;
			if (rects[rect].length < 6) {
				transform = 0;
			} else {
				transform = rects[rect][5];
			}
			// flip 4 mirrors the whole sprite: offsets change sign, and transforms 0 and 4 swap.
			if (flip == 4) {
				offsetX = -offsetX;
				if (transform == 0) {
					transform = 4;
				} else if (transform == 4) {
					transform = 0;
				}
			}
			drawClip(g, images[rects[rect][0]], rects[rect][1], rects[rect][2], rects[rect][3], rects[rect][4], x + offsetX - rects[rect][3] / 2,
					y + offsetY - rects[rect][4] / 2, 0, transform);
		}
	}

	private String[] makeInviteScript(int girl) {
		String[] lines = new String[7];
		int i;
		for (i = 0; i < inviteLines.length; i++) {
			if (i == 1) {
				lines[i] = girlProfiles[girl][0] + "|\u4f60\u597d\uff0c\u6211\u662f"
						+ girlProfiles[girl][0] + "\uff0c\u8bf7\u95ee\u4f60\u662f\u8c01\uff1f";
			} else if (i == 4) {
				lines[i] = "\u4e3b\u89d2|\u662f\u8fd9\u6837\u7684\uff0c\u8fd9\u4e2a"
						+ weekdayNames[weekdayChoice - 6] + "\uff0c\u60f3\u7ea6\u4f60\u53bb" + places[placeIndex][0] + "\u3002";
			} else if (i == 0) {
				lines[i] = inviteLines[i];
			} else if (i % 2 == 0) {
				lines[i] = "\u4e3b\u89d2" + inviteLines[i];
			} else {
				lines[i] = girlProfiles[girl][0] + inviteLines[i];
			}
		}
		// the chance of acceptance equals her affection
		if (randomRange(1, 100) <= affection[girl]) {
			lines[i] = girlProfiles[girl][0] + inviteReplies[0][randomRange(0, 3)];
			lines[i + 1] = "\u4e3b\u89d2" + inviteFollowups[0][randomRange(0, 3)];
			inviteAccepted = true;
		} else {
			lines[i] = girlProfiles[girl][0] + inviteReplies[1][randomRange(0, 3)];
			lines[i + 1] = "\u4e3b\u89d2" + inviteFollowups[1][randomRange(0, 3)];
			inviteAccepted = false;
		}
		return lines;
	}

	/**
	 * Called from paint with requestedMusic. When it differs from playingMusic and sound is on,
	 * the old player is closed and a new one loops start.mid, game.mid or work.mid for 1, 2 or 3.
	 * playingMusic changes only after start succeeds, so a failure is retried on later frames.
	 * When the tracks match, a player not in STARTED state, for example after hideNotify, is
	 * started again.
	 */
	private void playMusic(int music) {
		if (soundOn) {
			if (playingMusic != music) {
				try {
					if (player != null) {
						player.close();
						player = null;
					}
					switch (music) {
					case 1:
						player = Manager.createPlayer(getClass().getResourceAsStream("/music/start.mid"), "audio/midi");
						break;
					case 2:
						player = Manager.createPlayer(getClass().getResourceAsStream("/music/game.mid"), "audio/midi");
						break;
					case 3:
						player = Manager.createPlayer(getClass().getResourceAsStream("/music/work.mid"), "audio/midi");
						break;
					default:
						break;
					}
					player.setLoopCount(-1);
					player.realize();
					player.prefetch();
					player.start();
					playingMusic = music;
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			if (player != null) {
				if (player.getState() != Player.STARTED) {
					try {
						player.setLoopCount(-1);
						player.start();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				return;
			}
		}
	}

	/**
	 * Also clears requestedMusic, so turning sound back on needs a new request before anything
	 * plays.
	 */
	private void stopMusic() {
		if (player != null) {
			player.close();
			player = null;
		}
		playingMusic = -1;
		requestedMusic = -1;
	}

	private static void drawExitQuestion(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(16777215);
		g.drawString("\u786e\u5b9a\u9000\u51fa\u5417\uff1f", 88, 110, Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u662f", 0, 183, 0);
		g.drawString("\u5426", 176, 183, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Second exit page: the logo centred on black, with captions for the -6 and -7 actions that
	 * updateInput handles.
	 */
	private void drawWapExit(Graphics g) {
		exitImage = loadImage("/logo/last.png");
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(exitImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(16777215);
		g.drawString("\u786e\u5b9a", 0, 183, 0);
		g.drawString("\u9000\u51fa", 176, 183, Graphics.RIGHT | Graphics.TOP);
	}

	private static void drawQuitQuestion(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(16777215);
		g.drawString("\u9000\u51fa\u6e38\u620f\uff1f", 88, 110, Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u662f", 0, 183, 0);
		g.drawString("\u5426", 176, 183, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Only the game screen pauses; other screens simply continue when shown again. The player is
	 * stopped rather than closed, so playMusic can start it again.
	 */
	public final void hideNotify() {
		if (screenId == 105) {
			hidden = true;
			paused = true;
		}
		keyCode = 0;
		if (soundOn && player != null) {
			try {
				player.stop();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Unpauses only the game screen and makes panel screens redraw their content.
	 */
	public final void showNotify() {
		if (screenId == 105) {
			hidden = false;
			paused = false;
		}
		needRedraw = true;
	}
}
