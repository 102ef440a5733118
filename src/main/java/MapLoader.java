/*
 * Reads a map text resource into GameWorld. readTokens splits the file into tokens. loadMap then
 * takes the header values from key and value token pairs and fills GameWorld.grid, adding one row
 * for each row-label token found for each layer.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MapLoader {
	public static MapLoader instance = new MapLoader();

	public final void loadMap(String mapPath) {
		String[] str = null;
		str = readTokens("/map/" + mapPath + ".sup");

		// Each header key takes the token right after it, and a later repeat overwrites an earlier
		// one.
		for (int z = 0; z < str.length; z++) {
			if (str[z].equals("layerNum")) {
				GameWorld.layerCount = Integer.parseInt(str[z + 1]);
			}
			if (str[z].equals("mapWidth")) {
				GameWorld.cols = Integer.parseInt(str[z + 1]);
			}
			if (str[z].equals("mapHeight")) {
				GameWorld.rows = Integer.parseInt(str[z + 1]);
			}
			if (str[z].equals("tileWidth")) {
				GameWorld.tileWidth = Integer.parseInt(str[z + 1]);
			}
			if (str[z].equals("tileHeight")) {
				GameWorld.tileHeight = Integer.parseInt(str[z + 1]);
			}
			if (str[z].equals("mapAnimation")) {
			}
		}
		
		GameWorld.grid = new int[GameWorld.layerCount][GameWorld.rows][GameWorld.cols];

		// Row labels are mapName followed by "_" and the layer number. mapName is the text after
		// the index that StringUtil.lastIndexOf returns for '/'.
		String mapName = mapPath.substring(StringUtil.lastIndexOf(mapPath, '/', false) + 1, mapPath.length() );
		for (int j = 0; j < GameWorld.layerCount; j++) {
			int x = 0;
			// Each matching label fills the next row x with the cols tokens that follow it.
			// Scanning stops once rows rows are filled.
			for (int i = 0; i < str.length && x != GameWorld.rows; i++) {
				if (str[i].equals( (String.valueOf(mapName) + "_" + j) )) {
                    for (int k = i; k < GameWorld.cols + i ; k++) {
                        GameWorld.grid[j][x][k - i] = Integer.parseInt(str[k + 1]);
                    }
					x++;
				}
			}
		}
	}

	private String[] readTokens(String filePath) {
		int count = 0;

		byte bs[] = null;
		String[] str = null;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			InputStream inputStream = getClass().getResourceAsStream(filePath);
			int ch;
			while ((ch = inputStream.read()) != -1) {
				byteArrayOutputStream.write(ch);
			}
			bs = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.reset();
			// If the first three bytes match this signature, they become spaces so that trim
			// removes them from the first token.
			if (bs[0] == -17 && bs[1] == -69 && bs[2] == -65) {
				bs[0] = 32;
				bs[1] = 32;
				bs[2] = 32;
			}
			// Line breaks become spaces. A comma adds one token and a semicolon adds two, the
			// second being a literal ";". So "a,b;" sizes the array to 3 and yields a, b and ;,
			// and text after the last delimiter is never stored.
			for (int i = 0; i < bs.length; i++) {
				if (bs[i] == 13 || bs[i] == 10) {
					bs[i] = 32;
				}
				if (bs[i] == 44) {
					count++;
				}
				if (bs[i] == 59) {
					count += 2;
				}
			}
			str = new String[count];
			int index = 0;
			for (int i = 0; i < bs.length; i++) {
				String s;
				if (bs[i] == 44) {
					s = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
					s = s.trim();
					str[index++] = s;
					byteArrayOutputStream.reset();
				} else if (bs[i] == 59) {
					s = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
					s = s.trim();
					str[index++] = s;
					str[index++] = ";";
					byteArrayOutputStream.reset();
				} else {
					byteArrayOutputStream.write(bs[i]);
				}
			}
			inputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception e) {
		}
		// After any exception, str is returned as it stood, which is null if the sizing step was
		// not reached.
		return str;
	}
}
