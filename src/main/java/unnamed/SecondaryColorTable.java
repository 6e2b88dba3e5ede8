package unnamed;

// Placeholder Mars surface art: 61 rows x 180 columns of one solid rusty orange-red (R 200, G 95, B 55), three ints a cell in B, G, R order.
public class SecondaryColorTable {
	public int[] colorTable;

	public SecondaryColorTable() {
		colorTable = new int[61 * 180 * 3];
		for (int i = 0; i < colorTable.length; i += 3) {
			colorTable[i] = 55;
			colorTable[i + 1] = 95;
			colorTable[i + 2] = 200;
		}
	}
}
