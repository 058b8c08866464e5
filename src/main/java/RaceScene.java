/*
 * Runs one pseudo-3D road race on a J2ME canvas: key handlers set held-key flags, updateRace
 * advances speed, steering, track curve and obstacles at most once per 40 ms and paints the whole
 * frame into an off-screen back buffer, and render copies that buffer to the screen. The road is
 * drawn from depth tables built in initRace, with the bend interpolated from trackData and
 * roadside scenery fed row by row from patternData through a 32-row ring buffer. gameState moves
 * from setup (1) through countdown (2) and racing (3) to slowing to a stop (5), a wait (6) and
 * finally 8, which isFinished reports. The HUD countdown and the cumulative clock both count 1500
 * ms per displayed second, and the scores of all four levels are summed when a race ends.
 * loadImages and initRace must have run before the first drawn frame, and reset must put gameState
 * at 1 so the next accepted update places the obstacles.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 车辆竞速场景。
 *
 * 处理赛车游戏逻辑与3D模拟透视绘制。
 */
public final class RaceScene extends Scene {
	/**
	 * Five roadside tree images per level, indexed by the 0..4 tile value stored in roadSegments.
	 */
	private Image[] trees; // 树木
	private Image[] checkpointImages;
	/**
	 * Counts ticks after the lights go out; the player car only flashes after a hit once this
	 * reaches 15.
	 */
	public int blinkCounter;
	/**
	 * Hit flash state: 0 is steady, a collision sets 1, and states 1 to 6 alternate hidden and
	 * drawn ticks before returning to 0.
	 */
	private int blinkState;
	public int scoreSaved;
	/**
	 * Sky tint offset that bounces between 0 and 450 by skyStep; larger values subtract more from
	 * each channel and darken the gradient.
	 */
	private int skyOffset = 0;
	private int skyStep = 1;
	/**
	 * Advanced by render on every other frame and wrapped after 2800; it gates when the sky
	 * drifts.
	 */
	private int tickCount;
	private int scoreLevel0;
	private int scoreLevel1;
	private int scoreLevel2;
	private int scoreLevel3;
	boolean armed;
	private int frameTick;
	int lapStarted = 0;
	/**
	 * HUD countdown phase: 0 counts down from 90, 1 makes every later HUD draw set stopped.
	 */
	int phase = 0;
	private int totalTime;
	private int screenWidth = 240;
	private int screenHeight = 320;
	private Image[] digitImages;
	private Image colonImage;
	private Image panelBottomImage;
	private Image hudPanelImage;
	private Image[] houseSetA;
	private Image[] houseSetB;
	private Image[] houseSetC;
	private Image[] houseSetD;
	private Image[] houseSetE;
	private Image[] houseSetF;
	private Image[] houseSetG;
	private Image[] houseSetH;
	private int markerX;
	private int markerY;
	private int markerSpacing;
	private Image[] roadImages;
	private int carType = 0;
	public long startTime = 0L;
	/**
	 * Last mm:ss string drawn; it stops changing once finished is set, and endRace passes it to
	 * gameOver.
	 */
	private String timeText = "00:00";
	private int elapsed0;
	private int elapsed1;
	private int elapsed2;
	private int elapsed3;
	private int finalSeconds = 0;
	private boolean finished = false;
	private int roadBaseY;
	private int roadLength;
	private int shadeStep;
	private int ridgeStep;
	private int visibleRows;
	private int segmentsPerRow;
	private int frameDivisor;
	private int roadHalfWidth;
	private int perspectiveScale;
	private int waitTimeA;
	private int waitTimeB;
	private int stageStart;
	private int stageTime1;
	private int stageTime2;
	private int stageTime3;
	private int stageTime4;
	private int stageTime5;
	private int stageTime6;
	/**
	 * Fixed-point shift used by every screen projection, as (x << 8) / z + centerX.
	 */
	private static int fixedShift = 8;
	private int roadStart;
	private int sideStep;
	private int curveScale;
	private int inputDelay;
	private int lastInputTime;
	private int steerLimit;
	private int steerRate;
	private int backgroundY; // 背景
	private int segmentProgress;
	private int travelAccum;
	private int animFrame; // 动画
	private boolean frameReady;
	private boolean keyOne;
	private boolean keyUp;
	private boolean keyThree; // 控制按键
	private boolean keyLeft;
	private boolean keyRight;
	private boolean keySeven;
	private boolean keyNine;
	private boolean keyDown;
	private boolean roadActive;
	public int finishReached;
	public int countdownStage;
	private int gameCarModel;
	private int canvasWidth;
	private int canvasHeight; // 画布
	private int centerX; // 中心线
	private int steerFrame;
	/**
	 * Race state: 1 setup, 0 one tick to start the countdown, 2 countdown, 3 racing with throttle,
	 * 4 and 5 slowing to a stop, 6 and 7 timed waits, 8 done.
	 */
	private int gameState; // 运行状态
	private int cameraX; // 摄像头数据
	/**
	 * Car's sideways position, clamped to four screen widths either way; cameraX is its negative.
	 */
	private int lateralOffset; // 车数据
	private int steer;
	private int trackIndex;
	private int distance;
	/**
	 * Speed in 0..35 during normal driving; it also indexes steerTable, which has 36 entries.
	 */
	private int speed;
	/**
	 * Current track bend, interpolated from trackData each drawn frame; a positive bend pushes
	 * lateralOffset down against the car's speed.
	 */
	private int curve;
	private int scrollPos;
	private int lastRow;
	private int stateTimer;
	private int accelTick;
	private int decayTick;
	private int animTick;
	private int stateStartTime;
	/**
	 * Offset into patternData, kept a multiple of 3; wrapping it to 0 counts one more pass in
	 * routeCount.
	 */
	private int patternIndex;
	private int carY;
	private int horizonY;
	private int initPhase;
	private Random random;
	/**
	 * Ring of 32 scenery rows, four ints each at (row & 31) << 2: scenery type, lateral x, 0 or
	 * 666 depending on whether |curve| was at most 20 when the row was filled, and that curve.
	 */
	private int[] rowBuffer;
	/**
	 * Pairs of (distance, bend): even slots run 0..10000 in steps of 200, odd slots hold the bend
	 * at that point and stay 0 where not assigned.
	 */
	private int[] trackData; // 赛道
	/**
	 * Triples read at +1 as scenery type 1..8 and at +2 as a lateral x of ±1800.
	 */
	private int[] patternData;
	/**
	 * Sideways push per steer unit, indexed by speed; index 0 stays 0, so a stopped car does not
	 * move sideways when steered.
	 */
	private int[] steerTable;
	/**
	 * 200 entries of four ints, ordered far to near: depth z, bend factor, shade band, scenery
	 * tile 0..4.
	 */
	private int[] roadSegments;
	/**
	 * 200 entries of three ints, ordered near to far: depth z, bend factor, size step 0..4; an
	 * obstacle's distance ahead indexes it directly.
	 */
	private int[] perspectiveTable;
	private int[] noiseTable;
	/**
	 * Eight obstacle positions in the same units as distance >> 2.
	 */
	private int[] obstacleDist;
	private int[] obstacleOffset;
	/**
	 * Sideways position of each obstacle, in the same units as lateralOffset.
	 */
	private int[] obstacleLateral; // 地面 obj 坐标数据
	/**
	 * Base sprite index per obstacle; cars and patches are drawn at base plus the size step.
	 */
	private int[] obstacleImage;
	private int resetFlag;
	private Image[] sprites;
	private Image[] spritesAlt; // 地面 obj
	/**
	 * Pickups collected: the first three count toward the first icon, the fourth shows the popup,
	 * and fewer than four at the end is a loss.
	 */
	private int pickupCount;
	private Image backgroundImage; // 背景
	private Image backBuffer;
	private GameOwner owner;
	/**
	 * Per slot: 1 car, 2 road patch, 3 pickup.
	 */
	private int[] obstacleType;
	/**
	 * Popup counter: 0 hides the popup, 1..10 shows it for ten frames, then it returns to 0.
	 */
	private int flashTimer;
	private Image popupImage;
	private int hudOffset;
	/**
	 * Base jump used when an obstacle is hit or left behind: 2000 on levels 0 and 1, 1000 on
	 * levels 2 and 3.
	 */
	private int obstacleSpeed;
	/**
	 * Set by drawHud when the countdown runs out; the next drawn frame calls endRace instead of
	 * painting.
	 */
	private boolean stopped;
	/**
	 * HUD countdown, 90 down to 1 in 1500 ms units; endRace uses it as the remaining time in the
	 * score.
	 */
	private int seconds;
	boolean drawMarkers;
	private int colorR;
	private int colorG;
	private int colorB;
	private Random randomSource;
	/**
	 * Two prebuilt 500x80 road textures, chosen by shade parity so the road is drawn in
	 * alternating bands.
	 */
	private Image[] roadStrips;
	private int spare;
	/**
	 * Completed passes through patternData; the finish ends the race only once this exceeds 5.
	 */
	int routeCount;
	private int blinkToggle;
	/**
	 * Player car draw cycle: it runs 0..5 until the lights go out, then loops 5..10 and back to 0.
	 */
	public int drawCycle;

	/** 赛道数据缓冲长度 */
	private static final int TRACK_BUFFER_SIZE = 102;

	/**
	 * Fills the track and scenery tables and primes the first 20 scenery rows, so roadside objects
	 * exist before any update runs.
	 */
	public RaceScene() {
		// A zeroed buffer of 51 (distance, bend) pairs; unassigned odd slots mean no bend, so the
		// bend is 0 at 1000, ramps to 60 by 1200 and swings to -60 by 1400.
		trackData = new int[TRACK_BUFFER_SIZE];
		// 第一组
		trackData[2] = 200;
		trackData[4] = 400;
		trackData[6] = 600;
		trackData[8] = 800;
		trackData[10] = 1000;

		trackData[12] = 1200;
		trackData[13] = 60;
		trackData[14] = 1400;
		trackData[15] = -60;
		trackData[16] = 1600;

		trackData[18] = 1800;
		trackData[20] = 2000;
		trackData[21] = 70;
		trackData[22] = 2200;
		trackData[23] = 70;

		trackData[24] = 2400;
		trackData[26] = 2600;
		trackData[28] = 2800;
		trackData[30] = 3000;
		trackData[31] = 90;

		trackData[32] = 3200;
		trackData[33] = 90;
		trackData[34] = 3400;
		trackData[35] = 40;
		trackData[36] = 3600;

		trackData[38] = 3800;
		trackData[40] = 4000;
		trackData[41] = 110;
		trackData[42] = 4200;
		trackData[43] = 110;

		trackData[44] = 4400;
		trackData[46] = 4600;
		trackData[48] = 4800;
		trackData[49] = 70;
		trackData[50] = 5000;

		trackData[51] = 70;
		trackData[52] = 5200;
		trackData[54] = 5400;
		trackData[56] = 5600;
		trackData[57] = -40;

		trackData[58] = 5800;
		trackData[59] = -40;
		trackData[60] = 6000;
		trackData[62] = 6200;
		trackData[64] = 6400;

		trackData[66] = 6600;
		trackData[68] = 6800;
		trackData[70] = 7000;
		trackData[72] = 7200;
		trackData[73] = -60;

		trackData[74] = 7400;
		trackData[75] = 60;
		trackData[76] = 7600;
		trackData[78] = 7800;
		trackData[80] = 8000;

		trackData[82] = 8200;
		trackData[84] = 8400;
		trackData[86] = 8600;
		trackData[88] = 8800;
		trackData[90] = 9000;

		trackData[91] = 90;
		trackData[92] = 9200;
		trackData[93] = 80;
		trackData[94] = 9400;
		trackData[95] = 70;

		trackData[96] = 9600;
		trackData[97] = 60;
		trackData[98] = 9800;
		trackData[100] = 10000;

		// Each triple feeds one scenery row; the sign of the third value alternates, so
		// consecutive rows place objects on opposite sides.
		patternData = new int[] { -1, 1, 1800, -1, 2, -1800, -1, 3, 1800, -1, 4, -1800, -1, 5, 1800, -1, 6, -1800, -1, 7, 1800, -1, 8, -1800,
				-1, 1, 1800, -1, 2, -1800, 1, 3, 1800, 2, 4, -1800, 3, 5, 1800, 4, 6, -1800, 5, 7, 1800, 6, 8, -1800, 7, 1, 1800, 8, 2, -1800, 9, 3,
				1800, 10, 4, -1800, 11, 5, 1800, 12, 6, -1800,

				13, 7, 1800, 14, 8, -1800, 15, 1, 1800, 16, 2, -1800, 17, 3, 1800, 18, 4, -1800, 19, 5, 1800, 20, 6, -1800, 21, 7, 1800, 22, 8, -1800,
				23, 1, 1800,

				24, 2, -1800, 25, 1, 1800 };

		steerTable = new int[36];
		steerTable[1] = 4;
		steerTable[2] = 8;
		steerTable[3] = 12;
		steerTable[4] = 16;
		steerTable[5] = 20;

		steerTable[6] = 24;
		steerTable[7] = 28;
		steerTable[8] = 32;
		steerTable[9] = 32;
		steerTable[10] = 34;

		steerTable[11] = 36;
		steerTable[12] = 38;
		steerTable[13] = 38;
		steerTable[14] = 40;
		steerTable[15] = 40;

		steerTable[16] = 42;
		steerTable[17] = 42;
		steerTable[18] = 44;
		steerTable[19] = 44;
		steerTable[20] = 46;

		steerTable[21] = 46;
		steerTable[22] = 44;
		steerTable[23] = 44;
		steerTable[24] = 42;
		steerTable[25] = 40;

		steerTable[26] = 40;
		steerTable[27] = 40;
		steerTable[28] = 38;
		steerTable[29] = 36;
		steerTable[30] = 34;

		steerTable[31] = 32;
		steerTable[32] = 30;
		steerTable[33] = 28;
		steerTable[34] = 26;
		steerTable[35] = 24;

		stopped = false;
		seconds = 0;
		drawMarkers = true;
		randomSource = new Random();
		roadStrips = null;
		spare = 0;
		routeCount = 0;
		blinkToggle = 0;
		drawCycle = 0;

		// Depths 1000..15000 over 200 segments give 70 units per segment; shadeStep and ridgeStep
		// set how many segments share a road shade and a scenery size.
		roadBaseY = 230;
		roadStart = 1000;
		roadLength = 15000;
		shadeStep = 600;
		ridgeStep = 2000;
		sideStep = 2000;
		visibleRows = 20;
		segmentsPerRow = 10;
		frameDivisor = 5;
		roadHalfWidth = 1300;
		// 500 in 8-bit fixed point, i.e. 128000; a depth of 2000 projects 64 px below horizonY.
		perspectiveScale = 500 << fixedShift;

		// Divisor for the z² bend factor: at zFar 10000 the factor is 10000, so a bend of 60
		// shifts that row by 10000 * 60 >> 8 = 2343 units.
		curveScale = 10000;
		// Minimum milliseconds between accepted updateRace calls.
		inputDelay = 40;
		waitTimeA = 2000;
		waitTimeB = 5000;
		// Countdown thresholds in ms: passing each one lights the next lamp, and passing
		// stageTime6 (3500) starts the race.
		stageTime1 = 500;
		stageTime2 = 1000;
		stageTime3 = 1500;
		stageTime4 = 2000;
		stageTime5 = 2500;
		stageTime6 = 3500;

		hudOffset = GMIDlet.canvas.centerOffset();
		// Primes rows 0..19 into ring slots 4..80, each at ((j + 1) & 31) << 2, from the start of
		// patternData; curve is still 0 here, so every row gets flag 0.
		if (rowBuffer == null) {
			rowBuffer = new int[200];
			int j = 0;
			int bufferIndex = 0;
			while (j < visibleRows) {
				int i = (j + 1 & 31) << 2;
				if (patternIndex > 0 && patternIndex % patternData.length == 0) {
					routeCount++;
					patternIndex = 0;
				} // if
				rowBuffer[i + 1] = patternData[patternIndex + 2];
				bufferIndex = patternData[patternIndex + 1];
				patternIndex += 3;
				rowBuffer[i] = bufferIndex;
				if (curve <= 20 && curve >= -20)
					rowBuffer[i + 2] = 0;
				else
					rowBuffer[i + 2] = 666;
				rowBuffer[i + 3] = curve;
				j++;
			} // while
			// Steps back one triple, so the first drawRoadside refill of slot 80 rewrites the same
			// triple instead of skipping one.
			patternIndex -= 3;
		} // if
		// Obstacle arrays are created once here; reset and updateRace fill them.
		if (obstacleDist == null)
			obstacleDist = new int[8];
		if (obstacleOffset == null)
			obstacleOffset = new int[8];
		if (obstacleLateral == null)
			obstacleLateral = new int[8];
		if (obstacleImage == null)
			obstacleImage = new int[8];
		resetFlag = 0;
	}

	/**
	 * Sets keyDown before loading images; reset later clears it along with the other key flags.
	 */
	public final void start() {
		keyDown = true;
		loadImages();
	}

	/**
	 * Caches screen geometry and builds the noise and depth tables; it must run before the first
	 * drawn frame, because drawRoadside and the obstacle pass index roadSegments and
	 * perspectiveTable.
	 */
	public final void initRace(Object host) {
		super.enter();

		this.owner = (GameOwner) host;
		steerLimit = 75;
		steerRate = 7;
		canvasWidth = GMIDlet.canvas.screenWidth();
		canvasHeight = GMIDlet.canvas.screenHeight();
		centerX = GMIDlet.canvas.screenWidth() / 2;
		horizonY = 250;
		backgroundY = 204;
		carY = GMIDlet.canvas.screenHeight() - 5;
		visibleRows = 20;
		segmentsPerRow = 10;
		random = new Random();
		noiseTable = new int[128];
		// Fills 64 random values in 20..83 and copies them into the upper half, so entries i and i
		// + 64 are equal.
		for (int i = 0; i < 64; i++) {
			noiseTable[i] = (random.nextInt() & 0x3f) + 20;
			noiseTable[i + 64] = noiseTable[i];
		} // for
		// A span of 14000 over 200 segments: each segment covers 70 depth units.
		int span = roadLength - roadStart;
		int totalSegments = segmentsPerRow * visibleRows;

		roadSegments = new int[totalSegments << 2];
		int outIndex = 0;
		for (int i = 0; i < totalSegments; i++) {
			// 从远景到近景
			int zFar = (totalSegments - 1 - i) * span / totalSegments;
			// Entry 0 has zFar 199 * 70 = 13930 (z 14930) and entry 199 has zFar 0 (z 1000).
			int z = zFar + roadStart;
			int band = zFar / shadeStep;
			int ridge = zFar / ridgeStep;
			if (band < 0)
				band = 0;
			// Bands past 12 wrap, e.g. zFar 13930 gives band 23, wrapped to 11, so shade 1;
			// drawRoadside uses only the shade's parity.
			if (band > 12)
				band %= 12;
			if (ridge < 0)
				ridge = 0;
			// The tile 4 - ridge stays in 0..4 to index the five-image tree and house arrays; rows
			// with zFar under 2000 get tile 4.
			if (ridge > 4)
				ridge = 4;
			roadSegments[outIndex++] = z;
			// The bend factor grows with the square of distance, so far rows swing further in a
			// curve: zFar 7000 gives 4900.
			roadSegments[outIndex++] = zFar * zFar / curveScale;
			roadSegments[outIndex++] = 12 - band;
			roadSegments[outIndex++] = 4 - ridge;
		} // for

		// The same depths as roadSegments in near-to-far order, so an obstacle 'offset' segments
		// ahead is read at offset * 3.
		perspectiveTable = new int[totalSegments * 3];

		int zOff = 0;
		for (int i = 0; i < totalSegments; i++) {
			// 从近景到远景
			int zNear = i * span / totalSegments;
			int perspectiveStep = zNear + roadStart;
			int step;
			if ((step = zNear / sideStep) < 0)
				step = 0;
			if (step > 4)
				step = 4;
			perspectiveTable[zOff++] = perspectiveStep;
			perspectiveTable[zOff++] = zNear * zNear / curveScale;
			// Step 4 for the nearest 2000 depth units down to 0 far away; it is added to an
			// obstacle's base sprite index.
			perspectiveTable[zOff++] = 4 - step;
		} // for
	}

	/**
	 * Sets one held-key flag per key, ignored once finished; updateRace folds 1, 3, 7 and 9 into
	 * both the throttle and the steering tests, so 1 acts as up plus left and 9 as down plus
	 * right.
	 */
	public final void onKeyDown(int key, int code) {
		if (finished) {
			return;
		}
		if (key == '2' || code == Canvas.UP)
			keyUp = true;
		else if (key == '8' || code == Canvas.DOWN)
			keyDown = true;
		else if (key == '4' || code == Canvas.LEFT)
			keyLeft = true;
		else if (key == '6' || code == Canvas.RIGHT)
			keyRight = true;
		else if (key == '1')
			keyOne = true;
		else if (key == '3')
			keyThree = true;
		else if (key == '7')
			keySeven = true;
		else if (key == '9')
			keyNine = true;
	}

	/**
	 * Clears flags even after the race has finished, so a key held at the end is not left set.
	 */
	public final void onKeyUp(int key, int code) {
		if (key == '2' || code == Canvas.UP)
			keyUp = false;
		else if (key == '8' || code == Canvas.DOWN)
			keyDown = false;
		else if (key == '4' || code == Canvas.LEFT)
			keyLeft = false;
		else if (key == '6' || code == Canvas.RIGHT)
			keyRight = false;
		else if (key == '1')
			keyOne = false;
		else if (key == '3')
			keyThree = false;
		else if (key == '7')
			keySeven = false;
		else if (key == '9')
			keyNine = false;
	}

	/**
	 * Returns the race to setup: gameState 1 makes the next accepted updateRace place the
	 * obstacles, and initPhase 0 restarts the three-tick warm-up.
	 */
	public final void reset() {
		initPhase = 0;
		distance = 0;
		segmentProgress = 0;
		trackIndex = 0;
		speed = 0;
		gameCarModel = 0;
		keyOne = false;
		keyUp = false;
		keyThree = false;
		keyLeft = false;
		keyRight = false;
		keySeven = false;
		keyDown = false;
		keyNine = false;
		animFrame = 0;
		lastRow = 0;
		animTick = 0;
		patternIndex = 0;
		decayTick = 0;
		travelAccum = 0;
		// 默认转向帧为3
		steerFrame = 3;
		steer = 0;
		blinkState = 0;
		flashTimer = 0;
		obstacleOffset[0] = -20;
		obstacleOffset[1] = -24;
		obstacleOffset[2] = 25;
		obstacleOffset[3] = -23;
		obstacleOffset[4] = -26;
		obstacleOffset[5] = 24;
		obstacleOffset[6] = -20;
		obstacleOffset[7] = 25;
		seconds = 0;
		pickupCount = 0;

		gameState = 1;
		lastInputTime = 0;
		stageStart = 0;
		finishReached = 0;
		stopped = false;
		finished = false;
		lateralOffset = 0;
		cameraX = 0;
		accelTick = 0;
		roadActive = true;
		super.reset();
	}

	/**
	 * Loads the images the race draws, choosing the player car, icons, houses and trees by
	 * GameOwner.difficulty, then builds the two road strips. Null guards keep most arrays from
	 * earlier calls, but backBuffer and the sprites at 7..13 and 52..81 are reloaded on every
	 * call. Inner try blocks let a failure in one group still allow the later groups to load.
	 */
	public final void loadImages() {
		System.out.println("=================initImage=======================");

		try {
			// 倒计时灯
			if (roadImages == null) {
				roadImages = new Image[2];
				// Index 0 is drawn for lit countdown lamps, index 1 for unlit ones.
				roadImages[0] = Image.createImage("/fft40.png");
				roadImages[1] = Image.createImage("/fft41.png");
			}
			// 计时器数据
			if (colonImage == null)
				colonImage = Image.createImage("/btm_panel/t_10.png");
			// 底部面板图像
			if (panelBottomImage == null)
				panelBottomImage = Image.createImage("/btm_panel/panel_btm.png");

			if (randomSource == null)
				randomSource = new Random();

			// Screen-sized back buffer: updateRace draws into it and render copies it out.
			backBuffer = Image.createImage(GMIDlet.canvas.screenWidth(), GMIDlet.canvas.screenHeight());

			// 数字0-9图片
			if (digitImages == null) {
				// A digit that fails to load leaves its slot null while the others still load.
				digitImages = new Image[10];
				for (int i = 0; i < digitImages.length; i++) {
					try {
						digitImages[i] = Image.createImage(new StringBuffer("/btm_panel/t_").append(i).append(".png").toString());
					} catch (Exception exception) {
					} // catch
				} // for
			} // if
			// Sprite layout: 0..6 player car by steering frame, 7..11 road patches, 12 pickup
			// icon, 13 level icon, and 52..81 six car sets of five size steps each.
			if (sprites == null) {
				sprites = new Image[82];
				spritesAlt = new Image[82];
				try {
					switch (GameOwner.difficulty) {
					case 0:
					case 1:
						for (int i = 0; i < 7; i++) {
							sprites[i] = Image.createImage(new StringBuffer("/fft").append(i).append(".png").toString());
						}
						break;
					case 2:
					case 3:
						for (int i = 0; i < 7; i++) {
							sprites[i] = Image.createImage(new StringBuffer("/car").append(i).append(".png").toString());
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			} // if
			sprites[12] = Image.createImage("/icon_0.png");

			if (sprites[12] == null)
				System.out.println("trackImgArray[12]==null");
			// Patches 1..5 go to slots 7..11 in both arrays.
			for (int i = 7; i < 12; i++) {
				sprites[i] = Image.createImage(new StringBuffer("/patches_").append(i - 6).append(".png").toString());
				spritesAlt[i] = Image.createImage(new StringBuffer("/patches_").append(i - 6).append(".png").toString());
			} // for
			switch (GameOwner.difficulty) {
			case 0:
				sprites[13] = Image.createImage("/icon_1.png");
				break;
			case 1:
				sprites[13] = Image.createImage("/icon_2.png");
				break;
			case 2:
				sprites[13] = Image.createImage("/icon_3.png");
				break;
			case 3:
				sprites[13] = Image.createImage("/icon_4.png");
				break;
			default:
				break;
			}

			// Each loop fills one car set: sprites from /car and spritesAlt from /car2; spritesAlt
			// is drawn for cars on the left half of the screen.
			for (int i = 72; i < 77; i++) {
				sprites[i] = Image.createImage(new StringBuffer("/car/2-").append(i - 71).append(".png").toString());
				spritesAlt[i] = Image.createImage(new StringBuffer("/car2/2-").append(i - 71).append(".png").toString());
			} // for

			for (int i = 52; i < 57; i++) {
				sprites[i] = Image.createImage(new StringBuffer("/car/1-").append(i - 51).append(".png").toString());
				spritesAlt[i] = Image.createImage(new StringBuffer("/car2/1-").append(i - 51).append(".png").toString());
			} // for

			for (int i = 57; i < 62; i++) {
				sprites[i] = Image.createImage(new StringBuffer("/car/6-").append(i - 56).append(".png").toString());
				spritesAlt[i] = Image.createImage(new StringBuffer("/car2/6-").append(i - 56).append(".png").toString());
			} // for

			for (int i = 62; i < 67; i++) {
				sprites[i] = Image.createImage(new StringBuffer("/car/5-").append(i - 61).append(".png").toString());
				spritesAlt[i] = Image.createImage(new StringBuffer("/car2/5-").append(i - 61).append(".png").toString());
			} // for

			for (int i = 67; i < 72; i++) {
				sprites[i] = Image.createImage(new StringBuffer("/car/4-").append(i - 66).append(".png").toString());
				spritesAlt[i] = Image.createImage(new StringBuffer("/car2/4-").append(i - 66).append(".png").toString());
			} // for

			for (int i = 77; i < 82; i++) {
				sprites[i] = Image.createImage(new StringBuffer("/car/3-").append(i - 76).append(".png").toString());
				spritesAlt[i] = Image.createImage(new StringBuffer("/car2/3-").append(i - 76).append(".png").toString());
			} // for

			// 弹出提示图
			if (popupImage == null) {
				switch (GameOwner.difficulty) {
				case 0:
					popupImage = Image.createImage("/pop_1.png");
					break;
				case 1:
					popupImage = Image.createImage("/pop_2.png");
					break;
				case 2:
					popupImage = Image.createImage("/pop_3.png");
					break;
				case 3:
					popupImage = Image.createImage("/pop_4.png");
					break;
				default:
					break;
				}
			} // if

			// Eight house sets of five size steps each; which numbered set lands in A..H depends
			// on the level, and drawRoadside picks the set by scenery type.
			try {
				if (houseSetA == null)
					houseSetA = new Image[5];
				if (houseSetB == null)
					houseSetB = new Image[5];
				if (houseSetC == null)
					houseSetC = new Image[5];
				if (houseSetD == null)
					houseSetD = new Image[5];
				if (houseSetE == null)
					houseSetE = new Image[5];
				if (houseSetF == null)
					houseSetF = new Image[5];
				if (houseSetG == null)
					houseSetG = new Image[5];
				if (houseSetH == null)
					houseSetH = new Image[5];

				switch (GameOwner.difficulty) {
				case 0:
					// 遍历所有房屋
					for (int i = 0; i < 5; i++) {
						houseSetA[i] = Image.createImage(new StringBuffer("/house/1-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetB[i] = Image.createImage(new StringBuffer("/house/2-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetC[i] = Image.createImage(new StringBuffer("/house/5-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetD[i] = Image.createImage(new StringBuffer("/house/3-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetE[i] = Image.createImage(new StringBuffer("/house2/1-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetF[i] = Image.createImage(new StringBuffer("/house2/2-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetG[i] = Image.createImage(new StringBuffer("/house2/5-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetH[i] = Image.createImage(new StringBuffer("/house2/3-").append(i + 1).append(".png").toString());
					} // for
					break;
				case 1:
					// 遍历所有房屋
					for (int i = 0; i < 5; i++) {
						houseSetA[i] = Image.createImage(new StringBuffer("/house/1-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetB[i] = Image.createImage(new StringBuffer("/house/5-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetC[i] = Image.createImage(new StringBuffer("/house/3-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetD[i] = Image.createImage(new StringBuffer("/house/10-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetE[i] = Image.createImage(new StringBuffer("/house2/1-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetF[i] = Image.createImage(new StringBuffer("/house2/5-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetG[i] = Image.createImage(new StringBuffer("/house2/3-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetH[i] = Image.createImage(new StringBuffer("/house2/5-").append(i + 1).append(".png").toString());
					} // for
					break;
				case 2:
					// 遍历所有房屋
					for (int i = 0; i < 5; i++) {
						houseSetA[i] = Image.createImage(new StringBuffer("/house/3-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetB[i] = Image.createImage(new StringBuffer("/house/8-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetC[i] = Image.createImage(new StringBuffer("/house/6-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetD[i] = Image.createImage(new StringBuffer("/house/10-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetE[i] = Image.createImage(new StringBuffer("/house2/2-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetF[i] = Image.createImage(new StringBuffer("/house2/8-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetG[i] = Image.createImage(new StringBuffer("/house2/6-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetH[i] = Image.createImage(new StringBuffer("/house2/10-").append(i + 1).append(".png").toString());
					} // for
					break;
				case 3:
					// 遍历所有房屋
					for (int i = 0; i < 5; i++) {
						houseSetA[i] = Image.createImage(new StringBuffer("/house/10-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetB[i] = Image.createImage(new StringBuffer("/house/7-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetC[i] = Image.createImage(new StringBuffer("/house/6-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetD[i] = Image.createImage(new StringBuffer("/house/8-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetE[i] = Image.createImage(new StringBuffer("/house2/10-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetF[i] = Image.createImage(new StringBuffer("/house2/7-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetG[i] = Image.createImage(new StringBuffer("/house2/6-").append(i + 1).append(".png").toString());
					} // for
					for (int i = 0; i < 5; i++) {
						houseSetH[i] = Image.createImage(new StringBuffer("/house2/8-").append(i + 1).append(".png").toString());
					} // for
					break;
				default:
					break;
				}
				if (trees == null)
					trees = new Image[5];
				switch (GameOwner.difficulty) {
				case 0:
					// 树
					for (int i = 0; i < 5; i++) {
						trees[i] = Image.createImage(new StringBuffer("/L_1/atree").append(i + 1).append(".png").toString());
					} // for
					break;
				case 1:
					// 树
					for (int i = 0; i < 5; i++) {
						trees[i] = Image.createImage(new StringBuffer("/L_1/tree").append(i + 1).append(".png").toString());
					} // for
					break;
				case 2:
					// 树
					for (int i = 0; i < 5; i++) {
						trees[i] = Image.createImage(new StringBuffer("/L_2/tree").append(i + 1).append(".png").toString());
					} // for
					break;
				case 3:
					// 树
					for (int i = 0; i < 5; i++) {
						trees[i] = Image.createImage(new StringBuffer("/L_3/tree").append(i + 1).append(".png").toString());
					} // for
					break;
				default:
					break;
				}
			} catch (Exception exception) {
				System.out.println("=================initImage Eroor=========333============");
			}

			try {
				if (backgroundImage == null) {
					// 初始化背景图像
					backgroundImage = Image.createImage("/bg2.png");
				}
			} catch (Exception exception) {
				System.out.println("=================initImage Eroor=========444============");
			}

			try {
				if (hudPanelImage == null) {
					// 加载HUD面板图片
					hudPanelImage = Image.createImage("/panel.png");
				}
				if (roadStrips == null) {
					// 初始化道路条带图像数组
					roadStrips = new Image[2];
				}

				// Strip 0 has a black top colour (no centre line), white edges and white lane
				// lines; strip 1 has a white centre line, red edges and no lane lines.
				buildRoadStrip(0, 0, 0, 0, 0, 0, 0, 255, 255, 255, 255, 255, 255);

				buildRoadStrip(1, 255, 255, 255, 0, 0, 0, 255, 0, 0, 0, 0, 0);
				return;
			} catch (Exception ex) {
				System.out.println(new StringBuffer("IO Eroor==").append(ex).toString());
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("=================initImage Eroor=======================");
			return;
		}
	}

	/**
	 * Drops the image references so the VM can reclaim them, and resets phase and finishReached
	 * for the next race; a later loadImages call allocates the nulled arrays again.
	 */
	public final void releaseImages() {
		System.out.println("=================unInitImage=======================");

		if (obstacleType != null) {
			obstacleType = null;
		}
		if (sprites != null) {
			sprites = null;
		}
		if (spritesAlt != null) {
			spritesAlt = null;
		}
		if (colonImage != null) {
			colonImage = null;
		}
		if (popupImage != null) {
			popupImage = null;
		}
		if (houseSetA != null) {
			houseSetA = null;
		}
		if (houseSetB != null) {
			houseSetB = null;
		}
		if (houseSetC != null) {
			houseSetC = null;
		}
		if (houseSetD != null) {
			houseSetD = null;
		}
		if (houseSetE != null) {
			houseSetE = null;
		}
		if (houseSetF != null) {
			houseSetF = null;
		}
		if (houseSetG != null) {
			houseSetG = null;
		}
		if (houseSetH != null) {
			houseSetH = null;
		}
		if (backgroundImage != null) {
			backgroundImage = null;
		}
		if (digitImages != null) {
			digitImages = null;
		}
		if (hudPanelImage != null) {
			hudPanelImage = null;
		}
		if (panelBottomImage != null) {
			panelBottomImage = null;
		}
		if (checkpointImages != null) {
			checkpointImages = null;
		}
		phase = 0;
		finishReached = 0;
		System.gc();
	}

	public final void suspend() {
		super.suspend();
	}

	public final void wake() {
		super.wake();
	}

	/**
	 * Stored here and copied into gameCarModel when the next race is set up.
	 */
	public final void setCarType(int type) {
		carType = type;
	}

	/**
	 * One game tick: the first three accepted ticks only warm up and record the start time, then
	 * the state machine updates speed, steering and position and, in states 2..6, repaints the
	 * back buffer. now is a millisecond clock; state is the time since the warm-up ended.
	 */
	public final void updateRace(int key, int now) {
		if (finished) {
			frameReady = false;
		}
		// A call within 40 ms of the last accepted one returns before any state changes.
		if (now - lastInputTime < inputDelay) {
			return;
		}

		lastInputTime = now;
		// 前几帧用于启动，第三帧记录起始时间
		if (initPhase == 0) {
			initPhase = 1;
			return;
		}
		if (initPhase == 1) {
			initPhase = 2;
			return;
		}
		if (initPhase == 2) {
			stateStartTime = now;
			initPhase = 3;
			return;
		}
		// Milliseconds since the warm-up; every stage timer compares against this.
		int state = now - stateStartTime;
		// Setup runs once per reset: obstacles are spaced 300 apart from 300 to 2400 ahead, then
		// the state drops to 0 to start the countdown.
		if (gameState == 1) {
			this.gameCarModel = carType;
			gameState = 0;
			obstacleDist[0] = 2400;
			obstacleDist[1] = 2100;
			obstacleDist[2] = 1800;
			obstacleDist[3] = 1500;
			obstacleDist[4] = 1200;
			obstacleDist[5] = 900;
			obstacleDist[6] = 600;
			obstacleDist[7] = 300;

			// 设置车辆图片索引
			switch (GameOwner.difficulty) {
			// Even slots alternate pickup (12) and patch (7) sprites; odd slots take a car set
			// base, one of 52..77 in steps of 5.
			case 0:
				obstacleImage[0] = 12;
				obstacleImage[1] = 62;
				obstacleImage[2] = 7;
				obstacleImage[3] = 72;
				obstacleImage[4] = 12;
				obstacleImage[5] = 77;
				obstacleImage[6] = 7;
				obstacleImage[7] = 67;
				break;
			case 1:
				obstacleImage[0] = 12;
				obstacleImage[1] = 57;
				obstacleImage[2] = 7;
				obstacleImage[3] = 77;
				obstacleImage[4] = 12;
				obstacleImage[5] = 62;
				obstacleImage[6] = 7;
				obstacleImage[7] = 52;
				break;
			case 2:
				obstacleImage[0] = 12;
				obstacleImage[1] = 72;
				obstacleImage[2] = 7;
				obstacleImage[3] = 57;
				obstacleImage[4] = 12;
				obstacleImage[5] = 67;
				obstacleImage[6] = 7;
				obstacleImage[7] = 62;
				break;
			case 3:
				obstacleImage[0] = 12;
				obstacleImage[1] = 77;
				obstacleImage[2] = 7;
				obstacleImage[3] = 67;
				obstacleImage[4] = 12;
				obstacleImage[5] = 72;
				obstacleImage[6] = 7;
				obstacleImage[7] = 62;
				break;
			default:
				break;
			}
			// 难度
			switch (GameOwner.difficulty) {
			case 0:
				// obstacleSpeed sets how far obstacles jump ahead when hit or left behind.
				obstacleSpeed = 2000;
				obstacleLateral[0] = -700;
				obstacleLateral[1] = 500;
				obstacleLateral[2] = 300;
				obstacleLateral[3] = -700;
				obstacleLateral[4] = 500;
				obstacleLateral[5] = -700;
				obstacleLateral[6] = 300;
				obstacleLateral[7] = 500;

				obstacleLateral[0] = 500;
				obstacleLateral[1] = -700;
				obstacleLateral[2] = 500;
				obstacleLateral[3] = 300;
				obstacleLateral[4] = -700;
				obstacleLateral[5] = 500;
				obstacleLateral[6] = -700;
				obstacleLateral[7] = 300;
				break;
			case 1:
				obstacleSpeed = 2000;
				obstacleLateral[0] = 500;
				obstacleLateral[1] = -700;
				obstacleLateral[2] = 500;
				obstacleLateral[3] = 300;
				obstacleLateral[4] = -700;
				obstacleLateral[5] = 500;
				obstacleLateral[6] = -700;
				obstacleLateral[7] = 300;
				break;
			case 2:
				obstacleSpeed = 1000;
				obstacleLateral[0] = 300;
				obstacleLateral[1] = 500;
				obstacleLateral[2] = -700;
				obstacleLateral[3] = 500;
				obstacleLateral[4] = 300;
				obstacleLateral[5] = -700;
				obstacleLateral[6] = 500;
				obstacleLateral[7] = -700;
				break;
			case 3:
				obstacleSpeed = 1000;
				obstacleLateral[0] = 500;
				obstacleLateral[1] = -700;
				obstacleLateral[2] = 500;
				obstacleLateral[3] = 300;
				obstacleLateral[4] = -700;
				obstacleLateral[5] = 500;
				obstacleLateral[6] = -700;
				obstacleLateral[7] = 300;
				break;
			default:
				break;
			}
			// 障碍物类型：1 车辆，2 路面补丁，3 可拾取物
			if (obstacleType == null)
				obstacleType = new int[8];
			// Even slots hold the pickups and patches that match the sprites above; odd slots hold
			// cars.
			obstacleType[0] = 3;
			obstacleType[1] = 1;
			obstacleType[2] = 2;
			obstacleType[3] = 1;
			obstacleType[4] = 3;
			obstacleType[5] = 1;
			obstacleType[6] = 2;
			obstacleType[7] = 1;
			roadBaseY = 235;
			stateTimer = roadBaseY + 130;

			GMIDlet.canvas.inGame = true;
		}
		// State 0 lasts one tick: it turns all lamps off and records when the countdown began.
		if (gameState == 0) {
			countdownStage = 0;
			gameState = 2;
			stageStart = state;
		}
		if (gameState == 2) {
			// For example, 1600 ms into the countdown passes stageTime3 (1500) but not stageTime4,
			// so three lamps are lit.
			if (state - stageStart > stageTime6) {
				countdownStage = 0;
				gameState = 3;
				stageStart = state;
			} else if (state - stageStart > stageTime5)
				countdownStage = 5;
			else if (state - stageStart > stageTime4)
				countdownStage = 4;
			else if (state - stageStart > stageTime3)
				countdownStage = 3;
			else if (state - stageStart > stageTime2)
				countdownStage = 2;
			else if (state - stageStart > stageTime1)
				countdownStage = 1;
		} else if (gameState != 3 && gameState != 4 && gameState != 5) {
			// State 6 waits waitTimeA (2000 ms) after the car stopped, then moves to 8, which
			// isFinished reports.
			if (gameState == 6) {
				if (state - stageStart > waitTimeA) {
					stageStart = state;
					Graphics graphics = backBuffer.getGraphics();
					graphics.setClip(0, 0, canvasWidth, canvasHeight);
					graphics.setColor(0, 0, 0);
					gameState = 8;
					roadActive = false;
				}
			} else if (gameState == 7 && state - stageStart > waitTimeB) {
				gameState = 8;
				roadActive = false;
			}
		} else {
			travelAccum = travelAccum + speed / 5;

			// Only state 3 reads the throttle; states 4 and 5 lose 1 speed per tick until 0, then
			// switch to 6 and restart the stage timer.
			if (gameState == 3) {
				// 500 ms into racing countdownStage becomes 6, which hides the lamps and lets the
				// car's blink logic start.
				if (state - stageStart > stageTime1) {
					countdownStage = 6;
				}

				if (stateTimer-- < 0)
					stateTimer = 0;
				// Caps speed at 35 by shedding 1 per tick above it.
				if (speed > 35)
					speed -= 1;
				boolean up = keyOne | keyUp | keyThree;
				boolean down = keySeven | keyDown | keyNine;
				// Acceleration is +1 per tick below 10, then +1 every fourth tick up to 35,
				// because accelTick is compared before it increments. Braking removes 1 per tick;
				// with no key held, speed drops 1 every eighth tick.
				if (up) {
					if (speed < 10)
						speed += 1;
					else if (speed < 35 && accelTick++ > 2) {
						accelTick = 0;
						speed += 1;
					}
				} else if (down) {
					if (speed > 0)
						speed -= 1;
				} else if (decayTick++ > 6) {
					decayTick = 0;
					if (speed > 0)
						speed -= 1;
				}
			} else if (speed > 0) {
				speed -= 1;
			} else {
				stageStart = state;
				gameState = 6;
			}
			boolean left = keyOne | keyLeft | keySeven;
			boolean right = keyThree | keyRight | keyNine;

			// steer moves by 1 per tick within -6..6 and returns toward 0 when no side is held.
			if (left) {
				if (steer > -6)
					steer -= 1;
			} else if (right) {
				if (steer < 6)
					steer += 1;
			} else if (steer > 0) {
				steer -= 1;
			} else if (steer < 0) {
				steer += 1;
			}
			// Maps steer -6..6 to sprite 0..6 with truncating division: -6 gives 0, -1 and 1 give
			// 3, 6 gives 6.
			steerFrame = steer / 2 + 3;
			// The bend pushes against steering: at speed 35 in a bend of 90 the centrifugal term
			// is 52, while full steer adds 24 * 6 / 4 = 36, so the car still drifts 16 per tick.
			int centrifugal = curve * speed / 60;
			int steerPush = steerTable[speed] * steer / 4;

			lateralOffset += steerPush - centrifugal;
			// The limit is four screen widths (960 on a 240-wide canvas); touching it costs 2
			// speed when above 5.
			int limit = canvasWidth << 2;
			if (lateralOffset < -limit) {
				if (speed > 5)
					speed -= 2;
				lateralOffset = -limit;
			} else if (lateralOffset > limit) {
				if (speed > 5)
					speed -= 2;
				lateralOffset = limit;
			}
			// The camera moves opposite to the car, so the road shifts on screen while the car
			// sprite stays at centerX.
			cameraX = -lateralOffset;
		}

		// distance >> 2 is the road offset used by obstacles and scenery; segmentProgress is the
		// progress within the current trackData pair.
		distance += speed;
		segmentProgress += speed;
		// Background scroll follows the bend: a bend of 60 at speed 25 adds 60 per tick.
		scrollPos += curve * speed / 25;
		// Only states 2..6 repaint, and nothing is drawn once the canvas reports a win.
		if (gameState > 1 && gameState < 7 && !GMIDlet.canvas.won) {
			Graphics g = backBuffer.getGraphics();

			try {
				// stopped is set by drawHud when time runs out; the race ends here instead of a
				// frame being drawn.
				if (stopped)
					endRace();
				else {
					g.setClip(0, 0, canvasWidth, canvasHeight);
					// The sky drifts only in the second half of each 1800-tick span of tickCount,
					// one step every other tick, bouncing between 0 and 450.
					if (tickCount % 2 == 0 && tickCount % 1800 > 900) {
						skyOffset += skyStep;
						if (skyOffset >= 450)
							skyStep = -1;
						else if (skyOffset <= 0)
							skyStep = 1;
					}
					// 天空渐变
					for (int i = 0; i < 300; i++) {
						int r = i + 100 - skyOffset / 6;
						int tempG = 170 + i / 3 - skyOffset / 3;
						int b = 225 + i / 5 - skyOffset / 2;

						// Out-of-range channels keep the previous colour for that line rather than
						// passing a value outside 0..255 to setColor.
						if (r > 0 && r < 255 && tempG > 0 && tempG < 255 && b > 0 && b < 255)
							g.setColor(r, tempG, b);
						g.drawLine(0, i, screenWidth, i);
					}
					// Dirt ground below y 220 with a lighter line every 4 px.
					g.setColor(86, 58, 28);
					g.fillRect(0, 220, screenWidth, 100);
					g.setColor(111, 85, 50);
					for (int k = 220; k < screenHeight; k += 4) {
						g.fillRect(0, k, screenWidth, 1);
					}
					// & 0xff wraps the offset into 0..255 and the second copy at +256 fills the
					// gap, so the background tiles as it scrolls.
					int bgX = -(scrollPos / 50 & 0xff);
					g.drawImage(backgroundImage, bgX, backgroundY - backgroundImage.getHeight() + 19, 20);
					g.drawImage(backgroundImage, bgX + 256, backgroundY - backgroundImage.getHeight() + 19, 20);
					// drawRoadside also sets curve for this frame and may end the race at the
					// finish; it runs first so obstacles paint over the road.
					drawRoadside(g, state);

					{
						int length = obstacleDist.length;
						// An obstacle is visible while 0 <= dist - roadOffset < 200, the table
						// length, and the nearest 20 segments get the dodge handling.
						int roadOffset = distance >> 2;

						int renderSegments = visibleRows * segmentsPerRow;
						int skipThreshold = 2 * segmentsPerRow;
						// Approach speed near the player: speed 35 gives 35 / 6 << 1 = 10, and it
						// is at least 1.
						int obstacleSteerOffset = speed / 6 << 1;
						if (obstacleSteerOffset == 0)
							obstacleSteerOffset++;
						if (gameState == 3 || gameState == 4) {
							// animFrame climbs to 8, one step every fourth tick; cars away from
							// the player close in at frame / 2 per tick, and sharp bends replace
							// the frame with a model-specific one.
							if (animTick++ > 2) {
								animTick = 0;
								if (animFrame < 8)
									animFrame++;
							}
							int frame = animFrame;
							if (gameCarModel == 0) {
								if (curve <= 90 && curve >= -90) {
									if (curve > 50 || curve < -50)
										frame = 7;
								} else
									frame = 6;
							} else if (gameCarModel == 1) {
								if (curve <= 90 && curve >= -90) {
									if (curve > 50 || curve < -50)
										frame = 8;
								} else
									frame = 7;
							} else if (gameCarModel == 2) {
								if (curve <= 90 && curve >= -90) {
									if (curve > 50 || curve < -50)
										frame = 9;
								} else
									frame = 8;
							} else if (gameCarModel == 3) {
								if (curve <= 90 && curve >= -90) {
									if (curve > 50 || curve < -50)
										frame = 10;
								} else
									frame = 9;
							}

							for (int slot = 0; slot < length; slot++) {
								// Pickups are skipped once four have been collected.
								if (obstacleType[slot] != 3 || pickupCount <= 3) {
									int offset = obstacleDist[slot] - roadOffset;
									int forwardMove = 0;

									if (obstacleType[slot] == 1)
										forwardMove = frame / 2;
									if (offset >= 0 && offset < renderSegments) {
										int lateral = obstacleLateral[slot];
										int x = lateral - lateralOffset;
										// Within 20 segments, cars within 200 of the car's
										// position close in faster, those 200..400 to the left
										// also close in and are drawn 70 further left, and those
										// 200..400 to the right are drawn 70 further right; the
										// shift is for this frame only.
										if (offset < skipThreshold) {
											if (x > -200 && x < 200) {
												forwardMove = obstacleSteerOffset;
											} else if (x > -400 && x <= -200) {
												lateral -= 70;
												forwardMove = obstacleSteerOffset;
											} else if (x >= 200 && x < 400)
												lateral += 70;
										} else
											obstacleLateral[slot] = lateral;
										// Projection example: 20 segments ahead gives base 2400,
										// so roadY is 128000 / 2400 + 250 = 303, and a lateral
										// offset of 480 lands 480 * 256 / 2400 = 51 px right of
										// centerX.
										int index = offset * 3;
										int base = perspectiveTable[index++];
										int perspectiveOffset = (perspectiveTable[index++] * curve >> 8) + cameraX
												+ lateral - 20;
										int depthStep = perspectiveTable[index];
										int roadY = perspectiveScale / base + horizonY;
										int perspectiveVal = (perspectiveOffset << fixedShift) / base + centerX;

										int image = obstacleImage[slot];
										switch (obstacleType[slot]) {
										case 1:
											// Hit test against half the sprite's size at the car's
											// position. A hit starts the blink, moves the car 2/3
											// to 1 obstacleSpeed ahead, zeroes speed below 20 or
											// halves it, and switches the car to the next set,
											// wrapping 77 back to 52.
											if (Math.abs(roadY - carY) < sprites[image + depthStep].getHeight() / 2
													&& Math.abs(perspectiveVal - centerX) < sprites[image + depthStep]
															.getWidth() / 2) {
												blinkState = 1;
												obstacleDist[slot] += (obstacleSpeed << 1) / 3
														+ Math.abs(randomSource.nextInt()) % obstacleSpeed / 3;
												if (speed < 20)
													speed = 0;
												else if (speed <= 35)
													speed /= 2;
												if (obstacleImage[slot] == 77) {
													obstacleImage[slot] = 52;
													break;
												}
												obstacleImage[slot] += 5;
												break;
											}
											// Sets at 57..66 are placed a quarter of their height
											// lower instead of half; cars right of centre use
											// sprites, those on the left use spritesAlt.
											if (image + depthStep >= 57 && image + depthStep < 67) {
												if (perspectiveVal > canvasWidth / 2) {
													g.drawImage(sprites[image + depthStep], perspectiveVal, roadY - 65 + 15
															+ sprites[image + depthStep].getHeight() / 4, 3);
													break;
												}
												g.drawImage(spritesAlt[image + depthStep], perspectiveVal, roadY - 65 + 15
														+ sprites[image + depthStep].getHeight() / 4, 3);
												break;
											}
											if (perspectiveVal > canvasWidth / 2) {
												g.drawImage(sprites[image + depthStep], perspectiveVal, roadY - 65 + 15
														+ sprites[image + depthStep].getHeight() / 2, 3);
												break;
											}
											g.drawImage(spritesAlt[image + depthStep], perspectiveVal, roadY - 65 + 15
													+ sprites[image + depthStep].getHeight() / 2, 3);
											break;
										case 2:
											// A patch hit sets the same blink and speed penalty as
											// a car, moves the patch ahead by half to one
											// obstacleSpeed, and keeps its sprite.
											if (Math.abs(roadY - carY) < sprites[image + depthStep].getHeight() / 2
													&& Math.abs(perspectiveVal - centerX) < sprites[image + depthStep]
															.getWidth() / 2) {
												blinkState = 1;
												obstacleDist[slot] += obstacleSpeed / 2
														+ Math.abs(randomSource.nextInt()) % obstacleSpeed / 2;
												if (speed < 20) {
													speed = 0;
													break;
												}
												if (speed <= 35)
													speed /= 2;
												break;
											}
											g.drawImage(sprites[image + depthStep], perspectiveVal, roadY - 65 + 15, 17);
											break;
										case 3:
											// Pickups test against the unscaled icon; the first
											// three raise pickupCount, and the fourth also starts
											// the popup and sets pickupCount to 4, which hides
											// every pickup from then on.
											if (Math.abs(roadY - carY) < sprites[image].getHeight() / 2
													&& Math.abs(perspectiveVal - centerX) < sprites[image].getWidth() / 2) {
												obstacleDist[slot] += obstacleSpeed / 2
														+ Math.abs(randomSource.nextInt()) % obstacleSpeed / 4;
												if (pickupCount < 3) {
													pickupCount++;
													break;
												}
												if (pickupCount == 3) {
													flashTimer = 1;
													pickupCount++;
												}
												break;
											}
											// pickupCount / 3 switches the drawn icon from 12 to
											// 13 once three are held.
											g.drawImage(sprites[image + pickupCount / 3], perspectiveVal,
													roadY - 65 + 15, 3);
											break;
										default:
											break;
										}
									} else if (obstacleType[slot] == 1) {
										// Out-of-view cars within 300 sideways and 80 in distance
										// of a pickup or patch slot jump a full obstacleSpeed
										// ahead so they do not overlap, and skip the rest of this
										// tick.
										if (Math.abs(obstacleLateral[slot] - obstacleLateral[0]) < 300
												&& Math.abs(obstacleDist[slot] - obstacleDist[0]) < 80
												&& pickupCount <= 3) {
											obstacleDist[slot] += obstacleSpeed;
											continue;
										}
										if (Math.abs(obstacleLateral[slot] - obstacleLateral[2]) < 300
												&& Math.abs(obstacleDist[slot] - obstacleDist[2]) < 80) {
											obstacleDist[slot] += obstacleSpeed;
											continue;
										}
										if (Math.abs(obstacleLateral[slot] - obstacleLateral[4]) < 300
												&& Math.abs(obstacleDist[slot] - obstacleDist[4]) < 80) {
											obstacleDist[slot] += obstacleSpeed;
											continue;
										}
										if (Math.abs(obstacleLateral[slot] - obstacleLateral[6]) < 300
												&& Math.abs(obstacleDist[slot] - obstacleDist[6]) < 80) {
											obstacleDist[slot] += obstacleSpeed;
											continue;
										}
									}
									// The obstacle then closes in by forwardMove; anything more
									// than 400 behind, twice the visible depth, jumps ahead by the
									// same random amount a hit uses.
									obstacleDist[slot] -= forwardMove;
									// 落后太远时重新放到前方
									if (roadOffset - obstacleDist[slot] > renderSegments << 1) {
										if (obstacleType[slot] == 3)
											obstacleDist[slot] += obstacleSpeed / 2
													+ Math.abs(randomSource.nextInt()) % obstacleSpeed / 4;
										else
											obstacleDist[slot] += (obstacleSpeed << 1) / 3
													+ Math.abs(randomSource.nextInt()) % obstacleSpeed / 3;
									}
								}
							}
						}

						// The upper branch runs only after the lights go out, stepping drawCycle
						// 5..10; once blinkCounter has reached 15 it flashes the car after a hit,
						// and before that it draws the car.
						if (drawCycle >= 5 && drawCycle <= 10 && countdownStage >= 6) {
							if (drawCycle == 10)
								drawCycle = 0;
							else
								drawCycle++;
							if (blinkCounter >= 15) {
								// Odd states skip drawing and even states draw, so after a hit the
								// car shows on alternate ticks for six ticks and then returns to
								// 0.
								switch (blinkState) {
								case 0:
									g.drawImage(sprites[steerFrame], centerX, carY - 60 + 20, 33);
									break;
								case 1:
									blinkState++;
									break;
								case 2:
									g.drawImage(sprites[steerFrame], centerX, carY - 60 + 20, 33);
									blinkState++;
									break;
								case 3:
									blinkState++;
									break;
								case 4:
									g.drawImage(sprites[steerFrame], centerX, carY - 60 + 20, 33);
									blinkState++;
									break;
								case 5:
									blinkState++;
									break;
								case 6:
									g.drawImage(sprites[steerFrame], centerX, carY - 60 + 20, 33);
									blinkState = 0;
									break;
								default:
									break;
								}
							} else {
								g.drawImage(sprites[steerFrame], centerX, carY - 60 + 20, 33);
								g.drawImage(sprites[steerFrame], centerX, carY - 60 + 20, 33);
							}
						} else if (drawCycle >= 0 && drawCycle <= 5) {
							if (drawCycle < 5)
								drawCycle++;
							else
								drawCycle = 5;

							// This condition holds only when countdownStage is 6, so blinkCounter
							// counts ticks in this branch after the lights go out.
							if ((countdownStage >= 4 || countdownStage <= 0)
									&& (countdownStage < 4 || countdownStage >= 6) && countdownStage == 6)
								blinkCounter++;

							g.drawImage(sprites[steerFrame], centerX, carY - 60 + 20, 33);
						}
					}

					g.drawImage(hudPanelImage, 0, 0, 20);

					drawHud(g);

					// The popup stays for ten frames after the fourth pickup.
					if (flashTimer > 0) {
						g.drawImage(popupImage, canvasWidth / 2, canvasHeight / 2, 3);
						flashTimer++;
						if (flashTimer > 10)
							flashTimer = 0;
					}

					{
						// Speedometer: speed 35 gives kmh 31, capped 310, shown as 310 * 110 / 310
						// = 110; speed 20 gives 17, 170 and 060.
						int kmh = speed * 31 / 35;
						if (!finished) {
							int capped;
							if (kmh * 10 < 1000)
								capped = kmh * 10;
							else
								capped = 999;

							// The shown value peaks at 110, so hundreds is 0 or 1.
							int hundreds = capped * 110 / 310 / 100;
							int lastTwoDigits = capped * 110 / 310 % 100;
							g.drawImage(panelBottomImage, 0, screenHeight
									- panelBottomImage.getHeight() - hudOffset, 20);

							// 百位数
							g.drawImage(digitImages[hundreds], 172, 306 - hudOffset, 20);

							int tens = lastTwoDigits / 10;
							int ones = lastTwoDigits % 10;
							g.drawImage(digitImages[tens], 188, 306 - hudOffset, 20);
							g.drawImage(digitImages[ones], 204, 306 - hudOffset, 20);
						}
					}
					drawClock(g);
				}
			} catch (Exception ex) {
				System.out.println(new StringBuffer("=============Exception ==========").append(ex).toString());
			}
		}
		// Set after every accepted tick past the warm-up, so render copies the back buffer from
		// here on.
		frameReady = true;

		System.out.println("af=" + distance);
	}

	private void endRace() {
		// Fewer than four pickups always means a loss. finished is set only for a loss, which
		// freezes input and the clock text, and ends a race once.
		if (finished)
			return;
		if (pickupCount < 4) {
			GMIDlet.canvas.won = false;
		}
		if (!GMIDlet.canvas.won) {
			finished = true;
		}
		// The level score is 50 per remaining HUD second plus 100 per pickup, e.g. 40 seconds and
		// 4 pickups give 2400; the total sums all four levels.
		finalSeconds = seconds;
		// State 5 lets the car slow to a stop before the wait states.
		gameState = 5;
		stateTimer = 0;

		String time = timeText;

		switch (GMIDlet.canvas.difficulty) {
		case 0:
			scoreLevel0 = finalSeconds * 50 + pickupCount * 100;
			break;
		case 1:
			scoreLevel1 = finalSeconds * 50 + pickupCount * 100;
			break;
		case 2:
			scoreLevel2 = finalSeconds * 50 + pickupCount * 100;
			break;
		case 3:
			scoreLevel3 = finalSeconds * 50 + pickupCount * 100;
			break;
		default:
			break;
		}
		// Minutes stay below 60, so timeText has five characters and this keeps the whole mm:ss.
		time = time.substring(time.length() - 5, time.length());
		String totalScore = String.valueOf(scoreLevel0 + scoreLevel1 + scoreLevel2 + scoreLevel3);
		GameOwner.gameOver(time, totalScore);
	}

	/**
	 * Draws the countdown, checkpoint banner and pickup counters, and drives the end of the race:
	 * it sets stopped when time runs out and switches to state 5 at the finish.
	 */
	private void drawHud(Graphics graphics) {
		// Checkpoint banners are loaded on first use; a failed image leaves its slot null.
		if (checkpointImages == null) {
			checkpointImages = new Image[5];
			for (int i = 0; i < 5; i++) {
				try {
					checkpointImages[i] = Image.createImage(new StringBuffer("/checkpoints_").append(i + 1).append(".png").toString());
				} catch (Exception exception) {
				} // catch
			} // for
		} // if

		int timeCount = (int) (System.currentTimeMillis() - startTime);
		// One displayed second is 1500 ms and the count repeats every 135000 ms, giving 0..89;
		// 3000 ms elapsed gives 2.
		seconds = timeCount % 5400000 % 135000 / 1500;
		System.out.println("timeCount=" + phase);
		if (phase == 0) {
			// 倒计时剩余秒数
			seconds -= 90;
			// The absolute difference turns 0..89 into 90 down to 1; a raw value of 2 shows 88.
			seconds = Math.abs(seconds);

			// lapStarted records that the count reached 1, so the wrap back to 90 means time has
			// run out rather than the race just starting.
			if (seconds == 1)
				lapStarted = 1;

			// At that wrap, without a finish the race is stopped with 0 seconds; after a finish
			// phase moves to 1, which stops it on the next HUD draw.
			if (seconds == 90 && phase == 0) {
				if (finishReached == 0) {
					if (lapStarted == 1) {
						stopped = true;
						seconds = 0;
					}
				} else {
					phase = 1;
					lapStarted = 0;
				}
			}
		} else if (phase == 1) {
			stopped = true;
			seconds = 0;
		}

		System.out.println("-----------second----------" + seconds);

		// finalSeconds is captured on the first HUD draw after the finish.
		if (finishReached == 1 && scoreSaved == 0) {
			finalSeconds = seconds;
			scoreSaved = 1;
		}
		// Checkpoint index from the road offset: 6550 gives 1 and shows checkpointImages[4], 6750
		// gives 5 and shows index 0, and from 6800 it exceeds 5 and the race is finished.
		int i = ((distance >> 2) - 6500) / 50;
		// Seconds are drawn as two digits with a leading zero, or as three once they reach 100.
		if (seconds < 10) {
			graphics.drawImage(digitImages[0], canvasWidth / 2, 7, 20);
			graphics.drawImage(digitImages[seconds], canvasWidth / 2 + 14, 7, 20);
		} else if (seconds < 100) {
			graphics.drawImage(digitImages[seconds / 10], canvasWidth / 2, 7, 20);
			graphics.drawImage(digitImages[seconds - seconds / 10 * 10], canvasWidth / 2 + 14, 7, 20);
		} else {
			graphics.drawImage(digitImages[seconds / 100], canvasWidth / 2, 7, 20);
			graphics.drawImage(digitImages[(seconds % 100) / 10], canvasWidth / 2 + 14, 7, 20);
			graphics.drawImage(digitImages[seconds % 10], canvasWidth / 2 + 28, 7, 20);
		}
		if (i > 0 && i <= 5) {
			graphics.drawImage(checkpointImages[5 - i], Screen.width() / 2, 48 + sprites[12].getHeight(), 3);
		} else if (i > 5) {
			gameState = 5;
			stateTimer = 0;
			finishReached = 1;
			if (routeCount < 5)
				routeCount = 6;
		}
		// Before three pickups the left counter counts them and the right shows 0; afterwards the
		// left stays at 3 and the right shows pickupCount - 3.
		if (pickupCount < 3) {
			graphics.drawImage(sprites[12], Screen.width() / 4, 26, 24);
			GMIDlet.canvas.drawText(graphics, new StringBuffer(" X ").append(pickupCount).toString(), Screen.width() / 4, 42,
					20);

			graphics.drawImage(sprites[13], Screen.width() * 3 / 4, 26, 24);
			GMIDlet.canvas.drawText(graphics, " X 0", Screen.width() * 3 / 4, 42, 20);
			return;
		}
		graphics.drawImage(sprites[12], Screen.width() / 4, 26, 24);
		GMIDlet.canvas.drawText(graphics, " X 3", Screen.width() / 4, 42, 20);

		graphics.drawImage(sprites[13], Screen.width() * 3 / 4, 26, 24);
		GMIDlet.canvas.drawText(graphics, new StringBuffer(" X ").append(pickupCount - 3).toString(), Screen.width() * 3 / 4,
				42, 20);
	}

	/**
	 * Cumulative race clock: stores this level's elapsed time and shows the sum over all four
	 * levels as mm:ss, with 1500 ms per second and 90000 ms per minute.
	 */
	private void drawClock(Graphics graphics) {
		int elapsed = (int) (System.currentTimeMillis() - startTime);

		switch (GMIDlet.canvas.difficulty) {
		case 0:
			elapsed0 = elapsed;
			break;
		case 1:
			elapsed1 = elapsed;
			break;
		case 2:
			elapsed2 = elapsed;
			break;
		case 3:
			elapsed3 = elapsed;
			break;
		default:
			break;
		}
		totalTime = elapsed0 + elapsed1 + elapsed2 + elapsed3;

		String clockText = "";
		// Example: a total of 100500 ms gives minute 1 and remainder 10500, i.e. 7 seconds, shown
		// as 01:07.
		int timeWithinHour = totalTime % 5400000;
		int minutes = timeWithinHour / 90000;
		int remainder = timeWithinHour % 90000;
		if (minutes < 10)
			clockText += "0" + minutes;
		else
			clockText += minutes;

		clockText += ":";
		int secs = remainder / 1500;
		if (secs < 10)
			clockText += "0" + secs;
		else
			clockText += secs;
		if (!finished)
			timeText = clockText;

		// Digits sit 15 px apart starting at x 13 and the colon adds 6, giving x 13, 28, 49 and
		// 64; the colon image itself is drawn at x 43.
		int pos = -2;
		for (int i = 0; i < timeText.length(); i++) {
			if (timeText.charAt(i) == ':') {
				graphics.drawImage(colonImage, 43, 308 - hudOffset, 20);
				pos += 6;
			} else {
				try {
					int p = Integer.parseInt(String.valueOf(timeText.charAt(i)));
					pos += 15;
					graphics.drawImage(digitImages[p], pos, 306 - hudOffset, 20);
				} catch (Exception exception) {
				}
			}
		}
	}

	/**
	 * Returns 0..16 by scaling the absolute value of a random int; widening to long first keeps
	 * the negation of Integer.MIN_VALUE positive. Callers subtract 8 to get noise of -8..8.
	 */
	private int nextRandom(int bound) {
		try {
			long maxInt = Integer.MAX_VALUE;
			long ret = randomSource.nextInt();
			if (ret < 0L) {
				ret = -ret;
			}
			return (int) (16 * ret / maxInt);
		} catch (Exception e) {
			System.out.println(new StringBuffer("~~~~~~~~~Rand(int Bound)~~~~~~~~~").append(e).toString());
			return 0;
		}
	}

	/**
	 * Packs 8-bit channels into 0xRRGGBB; 255, 255, 255 gives 16777215, the value buildRoadStrip
	 * compares against.
	 */
	private static int packRgb(int red, int green, int blue) {
		return blue + (green << 8) + (red << 8 << 8);
	}

	/**
	 * 生成一条 500x80 的道路条带图像：泥土底色、带噪声的路面渐变、两侧路边线，
	 * 以及按颜色参数决定是否绘制的白色中线和车道线。
	 */
	private void buildRoadStrip(int roadType, int topR, int topG, int topB, int leftR, int leftG, int leftB, int middleR, int middleG,
			int middleB, int rightR, int rightG, int rightB) {
		try {
			// Replaces any strip built earlier at this index.
			roadStrips[roadType] = null;
			roadStrips[roadType] = Image.createImage(500, 80);
			Graphics g = roadStrips[roadType].getGraphics();
			System.out.println("~~~~~~~~ MakeRoad ~~~~~~~~~~~~1");
			// halfRoad is 125 + 31 + 15 = 171 for the 500-wide strip.
			int halfRoad = (roadStrips[roadType].getWidth() >> 2) + (roadStrips[roadType].getWidth() >> 4)
					+ (roadStrips[roadType].getWidth() >> 5);

			int color = packRgb(topR, topG, topB);
			int colorBlack = packRgb(0, 0, 0);
			// Edge red is forced to 255, so only the green and blue arguments change the edge
			// colour: white for strip 0, red for strip 1.
			int edgeColor = packRgb(255, middleG, middleB);
			int laneColor = packRgb(rightR, rightG, rightB);

			int height = roadStrips[roadType].getHeight();
			int width = roadStrips[roadType].getWidth();
			g.setColor(86, 58, 28);
			g.fillRect(0, 0, width, height);

			// 路面渐变
			int roadSide = -halfRoad;
			int roadEnd = halfRoad;
			int colorGray = colorBlack;
			// Unpacks black into the colour fields, so all three bases are 0 and each line's
			// colour is brightness plus noise.
			this.colorR = colorGray >> 8 >> 8;
			colorGray -= this.colorR << 8 << 8;
			this.colorG = colorGray >> 8;
			this.colorB = colorGray - (this.colorG << 8);
			int baseR = this.colorR;
			int baseG = this.colorG;
			int baseB = this.colorB;
			for (int column = roadSide; column <= roadEnd; column++) {
				// Brightness peaks at 120 in the middle and falls to about 35 at the edges (|column| =
				// 171), with per-line noise added and then clamped to 0..255.
				int brightness = 120 - ((column > 0 ? column : -column) >> 1);
				int tempR = baseR + (nextRandom(16) - 8) + brightness;
				int tempG = baseG + (nextRandom(16) - 8) + brightness;
				int tempB = baseB + (nextRandom(16) - 8) + brightness;

				if (tempR > 255) {
					tempR = 255;
				}
				if (tempG > 255) {
					tempG = 255;
				}
				if (tempB > 255) {
					tempB = 255;
				}
				if (tempR < 0) {
					tempR = 0;
				}
				if (tempG < 0) {
					tempG = 0;
				}
				if (tempB < 0) {
					tempB = 0;
				}

				g.setColor(tempR, tempG, tempB);
				// Each line runs from a narrow top (column / 16) to the full width at the bottom,
				// which fakes perspective within one strip.
				g.drawLine((column >> 4) + (roadStrips[roadType].getWidth() >> 1), 0, column + (roadStrips[roadType].getWidth() >> 1), height);
			}
			// 路边线
			g.setColor(edgeColor);
			// Edges widen by up to 8 px at the bottom, following the strip's built-in perspective.
			for (int spread = 0; spread < 9; spread++) {
				g.drawLine((width >> 1) - (halfRoad >> 4), 0, (width >> 1) - halfRoad - spread, height);
				g.drawLine((width >> 1) + (halfRoad >> 4), 0, (width >> 1) + halfRoad + spread, height);
			}
			// 中线
			if (color == 16777215) {
				g.setColor(255, 255, 255);
				for (int spread = 0; spread < 9; spread++) {
					g.drawLine((width >> 1) - (spread >> 3), 0, (width >> 1) - (spread >> 1), height);
					g.drawLine((width >> 1) + (spread >> 3), 0, (width >> 1) + (spread >> 1), height);
				}
			}
			// 车道线
			if (laneColor == 16777215) {
				g.setColor(255, 255, 255);
				for (int spread = 0; spread < 9; spread++) {
					g.drawLine((width >> 1) - (halfRoad >> 4) / 2, 0, (width >> 1) - halfRoad / 2 - spread, height);
					g.drawLine((width >> 1) + (halfRoad >> 4) / 2, 0, (width >> 1) + halfRoad / 2 + spread, height);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets curve from trackData, refills the scenery ring for a new far row, then draws 20 road
	 * bands and their scenery far to near, ends the race at the finish and draws the countdown
	 * lamps while they are shown.
	 */
	private void drawRoadside(Graphics g, int dt) {
		String x = "";
		try {
			// distance >> 2 splits into a segment 0..9 within a row and a row count; the segment
			// offset shifts the sampled depths so the road moves smoothly between rows.
			int segment = (distance >> 2) % segmentsPerRow;
			int row = (distance >> 2) / segmentsPerRow;
			int index = trackIndex;
			int zStart = trackData[index++];
			int yStart = trackData[index++];
			int zEnd = trackData[index++];
			int yEnd = trackData[index];
			int deltaZ = zEnd - zStart;
			int deltaY = yEnd - yStart;
			int currentProgress = segmentProgress >> 2;
			// Linear interpolation across the current pair: from (1000, 0) to (1200, 60) at
			// progress 100 gives a bend of 30.
			curve = yStart + deltaY * currentProgress / deltaZ;

			// Past the end of the pair, move to the next and keep the overshoot; segmentProgress
			// holds four times the progress, so deltaZ << 2 is removed.
			if (currentProgress >= deltaZ) {
				trackIndex += 2; // 这里是每2个值表示一个赛道变化特征
				segmentProgress -= deltaZ << 2;
				// When the index reaches 78 it wraps to 0, so the last pair started is the one at
				// 76, whose end is the pair at 78.
				if (trackIndex == trackData.length - 24) {
					trackIndex = 0;
				}
				int nextZ = trackData[trackIndex];
				// At distances 0 and 6800 a car in state 4 returns to 3.
				if (nextZ % 6800 == 0 && (gameState == 3 || gameState == 4)) {
					gameState = 3;
				}
			}

			int prevY = 0;
			int prevLeft = 0;
			int prevRight = 0;
			// roadIndex is (row + 17) modulo 200; it only matches a band while that value is below
			// 20.
			int roadIndex = (row + 17) % (10000 / (segmentsPerRow * frameDivisor));

			int rowStride = (segmentsPerRow << 2) - 3;
			int src = segment << 2;
			int farRow = row + visibleRows - 1;
			x = "0";
			// When the far row advances, slot (farRow + 1) & 31 gets the next pattern triple and
			// the current bend, which that row keeps as it approaches.
			if (farRow != lastRow) {
				int slot = (farRow + 1 & 31) << 2;
				if (patternIndex > 0 && patternIndex % patternData.length == 0) {
					routeCount++;
					patternIndex = 0;
				}

				rowBuffer[slot + 1] = this.patternData[patternIndex + 2];
				int sceneryType = this.patternData[patternIndex + 1];
				patternIndex += 3;
				rowBuffer[slot] = sceneryType;
				if (curve <= 20 && curve >= -20)
					rowBuffer[slot + 2] = 0;
				else
					rowBuffer[slot + 2] = 666;
				rowBuffer[slot + 3] = curve;
				lastRow = farRow;
			}

			// Rows go from far (rowIndex 0) to near, so nearer bands and scenery paint over
			// farther ones.
			for (int rowIndex = 0; rowIndex < visibleRows; rowIndex++) {
				int slot = (farRow-- & 31) << 2;
				int type = rowBuffer[slot++];
				int farX = rowBuffer[slot++];
				slot++;
				int rowCurve = rowBuffer[slot];

				// Rows are read from roadSegments four ints at a time. After the three
				// post-increments, adding rowStride (segmentsPerRow * 4 - 3) moves exactly
				// segmentsPerRow segments further, so each screen row samples one segment per row
				// band.
				int farZ = roadSegments[src++];
				int horizontal = (roadSegments[src++] * rowCurve >> 8) + cameraX;
				int shade = roadSegments[src++];
				int tileIndex = roadSegments[src];
				src += rowStride;

				// Screen y of this band is 128000 / farZ + 250: farZ 1630 gives 328 and farZ 14930
				// gives 258.
				int perspectiveDepth = perspectiveScale / farZ + horizonY;
				// Road edges at ±roadHalfWidth (1300) around the bent centre, projected to pixels.
				int lx = (horizontal - roadHalfWidth << fixedShift) / farZ + centerX;
				int rx = (horizontal + roadHalfWidth << fixedShift) / farZ + centerX;

				// Each band fills the gap between the previous row's y and this one; a band that
				// does not move down is skipped.
				if (rowIndex > 0 && perspectiveDepth > prevY) {
					g.setColor(50, 50, 50);
					Image strip = roadStrips[shade % 2];
					int wox = prevLeft + (prevRight - prevLeft) / 2;
					int stripWidth = roadStrips[0].getWidth();
					// The strip is drawn with its top at y 208, centred on the previous row's
					// road, and clipped to one band from prevY - 40, so the band shows strip rows
					// from prevY - 248; prevY 258 clips from 218 and shows row 10 onwards.
					int y3 = prevY - 248;
					g.setClip(0, prevY - 40, stripWidth, perspectiveDepth - prevY);

					if (blinkToggle == 0)
						blinkToggle = 1;
					else
						blinkToggle = 0;

					g.drawImage(strip, wox, prevY - y3 - 40, 17);
					// The clip is reset so roadside sprites are not cut to the band.
					g.setClip(0, 0, GMIDlet.canvas.getWidth(), GMIDlet.canvas.getHeight());
					if (rowIndex == roadIndex) {
						// Clears drawMarkers once the previous right road edge reaches x 270 on
						// row roadIndex; when it is already false nothing changes.
						if ((drawMarkers || lastRow < 10) && (!drawMarkers || prevRight >= 270)) {
							drawMarkers = false;
						}
					}
				}

				prevY = perspectiveDepth;
				prevLeft = lx;
				prevRight = rx;

				// Types 1..8 each pick a house set, and 1, 4 and 7 also draw a tree nudged 3 px;
				// tileIndex picks the size, and x is the row's lateral farX added to the bent
				// centre and projected.
				if (type == 1) {
					int wox = (horizontal + farX << fixedShift) / farZ + centerX;
					if (type % 2 == 0)
						wox -= 3;
					else
						wox += 3;
					g.drawImage(trees[tileIndex], wox, prevY - 45 + 20, 33);
					wox = ((horizontal += farX) << fixedShift) / farZ + centerX;
					g.drawImage(houseSetA[tileIndex], wox, prevY - 45 + 20, 33);
				}
				if (type == 2) {
					int wox = ((horizontal += farX) << fixedShift) / farZ + centerX;
					g.drawImage(houseSetE[tileIndex], wox, prevY - 45 + 20, 33);
				}
				if (type == 3) {
					int wox = ((horizontal += farX) << fixedShift) / farZ + centerX;
					g.drawImage(houseSetB[tileIndex], wox, prevY - 45 + 10, 33);
				}
				if (type == 4) {
					int wox = (horizontal + farX << fixedShift) / farZ + centerX;
					if (type % 2 == 0)
						wox -= 3;
					else
						wox += 3;
					g.drawImage(trees[tileIndex], wox, prevY - 45 + 20, 33);
					wox = ((horizontal += farX) << fixedShift) / farZ + centerX;
					g.drawImage(houseSetF[tileIndex], wox, prevY - 45 + 20, 33);
				}
				if (type == 5) {
					int wox = ((horizontal += farX) << fixedShift) / farZ + centerX;
					g.drawImage(houseSetC[tileIndex], wox, prevY - 45 + 20, 33);
				}
				if (type == 6) {
					int wox = ((horizontal += farX) << fixedShift) / farZ + centerX;
					g.drawImage(houseSetG[tileIndex], wox, prevY - 45 + 20, 33);
				}
				if (type == 7) {
					int wox = (horizontal + farX << fixedShift) / farZ + centerX;
					if (type % 2 == 0)
						wox -= 3;
					else
						wox += 3;
					g.drawImage(trees[tileIndex], wox, prevY - 45 + 20, 33);
					wox = ((horizontal += farX) << fixedShift) / farZ + centerX;
					g.drawImage(houseSetD[tileIndex], wox, prevY - 45 + 20, 33);
				}
				if (type == 8) {
					int wox = (horizontal + farX << fixedShift) / farZ + centerX;
					g.drawImage(houseSetH[tileIndex], wox, prevY - 45 + 20, 33);
				}
			}

			// The finish ends the race only after more than five passes through patternData;
			// drawHud raises routeCount to 6 when it is below 5 at the finish. With more than
			// three pickups the canvas is marked won first.
			if (finishReached == 1 && routeCount > 5) {
				if (pickupCount > 3) {
					GMIDlet.canvas.won = true;
				}
				System.out.println("===============bc==3&&routeCount>5=============");
				endRace();
			}
			// countdownStage lamps use the lit image, the five centred across the screen;
			// startTime is reset on every frame they show, so the clock starts when they go out.
			if (countdownStage < 6) {
				// 倒计时灯
				markerX = screenWidth / 2 - ((roadImages[1].getWidth() << 1) + roadImages[1].getWidth() / 2);
				markerY = screenHeight / 2 - 49 + 19;
				markerSpacing = roadImages[1].getWidth();
				for (int i = 0; i < 5; i++) {
					if (i >= countdownStage)
						g.drawImage(roadImages[1], markerX, markerY, 20);
					else
						g.drawImage(roadImages[0], markerX, markerY, 20);
					markerX += markerSpacing;
				}
				startTime = System.currentTimeMillis();
				return;
			}
			// Once the race is under way the lamp images are dropped and later frames skip this
			// block.
			if (roadImages != null) {
				roadImages[0] = null;
				roadImages[1] = null;
				roadImages = null;
			}
		} catch (Exception ex) {
			System.out.println(x + "!!!!!makeRoadSide Exception !!!!!!" + ex);
		}
	}

	/**
	 * Advances the frame counters and, once updateRace has produced a frame and the race is not
	 * won, paints a blue fill and copies the back buffer centred horizontally and aligned to the
	 * bottom.
	 */
	public final void render(Graphics g) {
		if (frameTick > 2000)
			frameTick = 0;
		else
			frameTick++;
		// tickCount advances on every other frame and wraps after 2800.
		if (tickCount > 2800) {
			tickCount = 0;
		} else if (frameTick % 2 == 0)
			tickCount++;

		if (frameReady && !GMIDlet.canvas.won) {
			g.setColor(50, 150, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			int wo = (screenWidth - backBuffer.getWidth()) / 2;
			int ho = screenHeight - backBuffer.getHeight();
			g.drawImage(backBuffer, wo, ho, 20);
		}
	}

	/**
	 * True from state 8, reached two seconds after the car stops, or waitTimeB after state 7.
	 */
	public final boolean isFinished() {
		return gameState == 8;
	}
}
