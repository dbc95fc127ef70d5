/**
 * The animation tables that drawSprite reads. A rect row is {image index, src x, src y, width,
 * height}. A frame is {rect, dx, dy} and an animation table is [group][action][frame]. The art is
 * a blank placeholder, so each frame is one part drawn at its centre.
 */
public class SpriteTables {
	/**
	 * Rects over uiImages: 0 kuang, 1 windos, 2 ui, 3 shuzi, 4 xuanzhe, 5 to 11 c0 to c6, 12 to 14
	 * work1-1 to work1-3, 15 work2-1, 16 to 19 work3-1 to work3-4.
	 */
	public short[][] sprites = {{0, 0, 0, 32, 32}, {0, 32, 0, 8, 8}, {1, 0, 0, 176, 44}, {1, 0, 44, 48, 20},
			{2, 0, 0, 19, 19}, {3, 0, 0, 9, 11}, {3, 9, 0, 6, 8}, {4, 0, 0, 24, 10}, {4, 0, 10, 16, 16},
			{5, 0, 0, 6, 8}, {6, 0, 0, 40, 40}, {7, 0, 0, 40, 40}, {8, 0, 0, 40, 40}, {9, 0, 0, 40, 40},
			{10, 0, 0, 40, 40}, {11, 0, 0, 40, 40}, {12, 0, 0, 40, 40}, {12, 0, 40, 18, 6}, {13, 0, 0, 24, 24},
			{14, 0, 0, 16, 16}, {15, 0, 0, 18, 18}, {15, 18, 0, 12, 12}, {16, 0, 0, 176, 34},
			{17, 0, 0, 16, 16}, {18, 0, 0, 24, 24}, {19, 0, 0, 16, 8}};
	/**
	 * All 15 groups are filled in the constructor.
	 */
	public short[][][][] actionData = new short[15][][][];
	/**
	 * Rects over startImages: the seven start menu rows of zi, then the selector of biao.
	 */
	public short[][] rects = {{0, 0, 0, 80, 16}, {0, 0, 16, 80, 16}, {0, 0, 32, 80, 16}, {0, 0, 48, 80, 16},
			{0, 0, 64, 80, 16}, {0, 0, 80, 80, 16}, {0, 0, 96, 80, 16}, {1, 0, 0, 16, 16}};
	/**
	 * Group 0 has one single-frame action per start menu row, rects 0 to 6; group 1 is the
	 * selector, rect 7.
	 */
	public short[][][][] animSeqs = {{frames(0, 1), frames(1, 1), frames(2, 1), frames(3, 1), frames(4, 1),
			frames(5, 1), frames(6, 1)}, {frames(7, 1)}};
	/**
	 * Rect n is the whole of girlImages slot n.
	 */
	public short[][] objectRects = new short[25][];
	/**
	 * [girl][type][level], each one frame whose first value indexes objectRects.
	 */
	public short[][][][] objectAnims = new short[5][4][4][];

	public SpriteTables() {
		short[][][][] a = actionData;
		// panel tiles, the next-line arrow and the cursors
		a[0] = new short[][][] {frames(0, 3), frames(0, 2), frames(0, 3), {}, frames(1, 2), frames(1, 2), frames(1, 2)};
		// the five status windows
		a[1] = new short[][][] {frames(2, 1), frames(2, 1), frames(3, 1), frames(3, 1), frames(3, 1)};
		// action icons 0 to 9, the cell and the cursor
		a[2] = new short[12][][];
		for (int i = 0; i < 10; i++) a[2][i] = frames(4, 2);
		a[2][10] = frames(4, 1);
		a[2][11] = frames(4, 6);
		// stat and money digits
		a[3] = new short[10][][];
		for (int i = 0; i < 10; i++) a[3][i] = frames(5, 1);
		// small digits and weekdays
		a[4] = new short[][][] {frames(6, 10), frames(7, 7)};
		// change digits and the sign, gain and loss
		a[5] = new short[11][][];
		// Eleven entries, the ten digits and the sign, all on rect 9.
		for (int i = 0; i < 11; i++) a[5][i] = frames(9, 2);
		// the stat rolls: rolling, success, failure
		for (int i = 6; i < 12; i++) a[i] = new short[][][] {frames(i + 4, 2), frames(i + 4, 1), frames(i + 4, 1)};
		// job 1: waiter, seat, cards, answer slots, hit and miss
		a[12] = new short[][][] {frames(16, 4), frames(18, 1), frames(19, 8), frames(8, 2), frames(8, 2)};
		// job 2: card faces, card values, life bars
		a[13] = new short[][][] {frames(20, 3), frames(21, 10), frames(17, 2)};
		// job 3: the bar, the marker, the target and its offset
		a[14] = new short[][][] {frames(22, 1), frames(23, 3), frames(24, 1), frames(25, 4)};

		// Each rect takes all 80 by 120 of its slot, so 25 rects cover five girls with five slots
		// each, girl*5 to girl*5+4.
		for (int i = 0; i < objectRects.length; i++) objectRects[i] = new short[] {(short) i, 0, 0, 80, 120};
		// [girl][type][level]. Type 0 level 0, the profile picture, cuts from slot girl*5+1; the
		// others spread over her five slots.
		for (int girl = 0; girl < 5; girl++) {
			for (int type = 0; type < 4; type++) {
				for (int level = 0; level < 4; level++) {
					// Girl 2, type 0, level 0 gives 2*5 + 1 = 11; type 3, level 2 gives 10 + 6 % 5
					// = 11 too, so entries can share a slot.
					objectAnims[girl][type][level] = new short[] {(short) (girl * 5 + (type + level + 1) % 5), 0, 0};
				}
			}
		}
	}

	/**
	 * count frames, each the one rect at the anchor.
	 */
	private static short[][] frames(int rect, int count) {
		// A fresh array per frame, with dx and dy 0, so changing one frame's offset moves no
		// other.
		short[][] frames = new short[count][];
		for (int i = 0; i < count; i++) frames[i] = new short[] {(short) rect, 0, 0};
		return frames;
	}
}
