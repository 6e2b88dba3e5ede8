package unnamed;

// Placeholder Jupiter surface art: 61 rows x 180 columns of one solid pale tan (R 205, G 175, B 130), three ints a cell in B, G, R order.
public class PrimaryColorTable {
	public int[] colorTable;

	public PrimaryColorTable() {
		colorTable = new int[61 * 180 * 3];
		for (int i = 0; i < colorTable.length; i += 3) {
			colorTable[i] = 130;
			colorTable[i + 1] = 175;
			colorTable[i + 2] = 205;
		}
	}
}
