package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's tile map: the floor layer drawn by TileMap and the collision codes read by Actor.
 * Codes (low 6 bits): 0 empty, 12 slope, 15 solid, 17 one-way platform, 18 safe zone.
 */
public final class TileSetData {
    public static int columns, rows, rowStride;
    public static byte[] tileCodes;
    /** The whole code byte of the last tileAt call. */
    public static int tileFlags;
    public static int tileWidth = 16, tileHeight = 16;
    public static ItemSprite[] tileImages;

    public byte[] floorTiles, objectTiles;
    public int layerCount = 1;
    public byte[] tileIndex, tileData, objectIndex, objectData;
    public int widthPx, heightPx;

    // One character a cell: '.' sky, 's' safe zone, '#' ground, 'B' raised block, '\\' slope,
    // '=' one-way platform. Column 0 and row 0 hold no empty cell.
    private static final String CELLS = ".s#B\\=";
    private static final byte[] CODES = {0, 18, 15, 15, 12, 17};
    private static final int[] COLOURS = {0x6090d0, 0x80c8a0, 0x7a5230, 0x505060, 0x7a5230, 0xc0a060};
    private static final String[] LEVEL = new String[24];

    static {
        String sky = "................................................................";
        for (int r = 0; r < 24; r++) {
            // Rows 20 to 23 are solid ground; the rest start as sky.
            LEVEL[r] = r >= 20 ? sky.replace('.', '#') : sky;
        }
        LEVEL[14] = ".............=======............................................";
        LEVEL[17] = "....ssssssssss......BBBBB\\......................................";
        LEVEL[18] = "....ssssssssss......BBBBBB\\.....................................";
        LEVEL[19] = "....ssssssssss......BBBBBBB\\....................................";
    }

    public TileSetData() {
        // The map sizes and code table are static, so the last TileSetData built is the one tileAt
        // and Trig read.
        columns = rowStride = LEVEL[0].length();
        rows = LEVEL.length;
        widthPx = columns * tileWidth;
        heightPx = rows * tileHeight;
        floorTiles = new byte[columns * rows];
        objectTiles = new byte[columns * rows];
        tileCodes = new byte[columns * rows];
        for (int i = 0; i < floorTiles.length; i++) {
            // Every level character must appear in CELLS. Its index is the tile value: 's' is 1,
            // collision code 18.
            int value = CELLS.indexOf(LEVEL[i / columns].charAt(i % columns));
            floorTiles[i] = (byte) value;
            // -1 marks no object on the cell.
            objectTiles[i] = -1;
            tileCodes[i] = CODES[value];
        }
        tileIndex = new byte[CELLS.length() * 2];
        tileData = new byte[CELLS.length() * 2];
        for (int v = 0; v < CELLS.length(); v++) {
            tileIndex[v * 2] = (byte) v;
            tileData[v * 2 + 1] = (byte) v;
        }
        objectIndex = objectData = new byte[0];
        // Placeholder art: one plain 16 x 16 box a tile value, the slope drawn as a triangle.
        Image sheet = Image.createImage(16 * CELLS.length(), 16);
        Graphics g = sheet.getGraphics();
        for (int v = 0; v < CELLS.length(); v++) {
            // Slope and platform cells are filled with sky colour first. Only the triangle or the
            // top strip then shows their own colour.
            g.setColor(COLOURS[CELLS.charAt(v) == '\\' || CELLS.charAt(v) == '=' ? 0 : v]);
            g.fillRect(v * 16, 0, 16, 16);
            g.setColor(COLOURS[v]);
            if (CELLS.charAt(v) == '\\') {
                // Full height at the left edge, falling to the bottom-right corner.
                g.fillTriangle(v * 16, 0, v * 16, 16, v * 16 + 16, 16);
            } else if (CELLS.charAt(v) == '=') {
                // The platform is a strip along the top 5 pixels.
                g.fillRect(v * 16, 0, 16, 5);
            }
        }
        tileImages = new ItemSprite[] {new ItemSprite(sheet, 0, 0, 0)};
    }

    /** The collision code at a cell; above the map is empty, beside and below it solid. */
    public int tileAt(int col, int row) {
        if (row < 0) {
            // Above the map is empty, so a jump past the top row does not collide. Beside and
            // below it read as 15, solid.
            tileFlags = 0;
        } else if (col < 0 || col >= columns || row >= rows) {
            tileFlags = 15;
        } else {
            // & 0xFF keeps codes of 128 and above from going negative.
            tileFlags = tileCodes[row * rowStride + col] & 0xFF;
        }
        // tileFlags keeps the whole byte; only the low 6 bits are returned.
        return tileFlags & 0x3F;
    }

    public int topLayerAt(int col, int row) {
        return -1;
    }
}
