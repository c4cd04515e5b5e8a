/*
 * Renders a tile map through a 384×384 off-screen image that wraps in both directions, so
 * scrolling redraws only the newly exposed rows and columns of tiles. createBuffer must run before
 * anything draws. initScroll sets the scroll limits that scrollTo and paintMap both use to scale a
 * map position into buffer space. scrollTo keeps the buffer filled for the current 24×24-tile
 * window, and drawTiles renders floor tiles into it. paintMap copies a 360×360 window of the
 * buffer to g in one to four pieces where it wraps, then draws object-layer tiles straight onto g
 * on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * Static, so the constructor overwrites it and the most recently built TileMap decides what
     * every instance draws.
     */
    public static TileSetData map;

    // scroll variables
    public static int tileBufWidth, tileBufHeight;

    /**
     * Off-screen tile cache: tile (col, row) sits at pixel (col*16 mod width, row*16 mod height),
     * so it wraps in both directions.
     */
    public static Image buffer;

    /**
     * drawTiles draws through this and changes its clip when it fills empty cells.
     */
    public static Graphics bufferGraphics;

    /**
     * Tile range, inclusive at both ends, that the buffer currently holds; scrollTo compares each
     * new window with it to decide which strip to redraw.
     */
    public static int viewCol0, viewRow0, viewCol1, viewRow1;

    /**
     * Scroll limits in pixels, set by initScroll; a map position of widthPx-360 scales to
     * scrollOffsetX-360.
     */
    public static int scrollOffsetX, scrollOffsetY;

    /**
     * When false, paintMap draws nothing at all.
     */
    public static boolean visible;

    public static short[] tileSpacing =
        {
            320, 320, 320, 320, 320, 320, 320, 320,
            320, 320, 320, 320, 320, 320, 320, 320,
            320, 320, 320, 320, 320, 320, 320, 320,
            320, 320, 320, 320, 320, 320
        };

    public static Image cachedImage, overlayImage, spriteImage;

    /**
     * Layer numbers that drawTiles compares with its layer loop counter.
     */
    public static byte layerFloor = 0, layerObject = 1, layerTop = 2;

    /**
     * When false, paintMap skips the buffer blit and draws only the object layer.
     */
    public static boolean drawAll = true;

    public TileMap(TileSetData map)
    {
        TileMap.map = map;
    }

    /**
     * Turns a map pixel position into buffer space and redraws only what the move exposes; with
     * init true the whole window is drawn and recorded first, so the strip checks below then find
     * nothing to do.
     */
    public final void scrollTo(int x, int y, boolean init)
    {
        // Scales into 0..scrollOffsetX-360: with widthPx 1000 and scrollOffsetX 800, x 320 becomes
        // 320*440/640 = 220; a map exactly 360 wide would divide by zero, so x is left unchanged
        // then.
        x = ((map.widthPx - 360) != 0) ?
            x * (scrollOffsetX - 360) / (map.widthPx - 360) : x;
        if ((map.heightPx - 360) != 0)
        {
            y = y * (scrollOffsetY - 360) / (map.heightPx - 360);
        }

        int viewCol0, viewRow0, viewCol1, viewRow1;
        // 220/16 gives column 13, and the window spans 24 tiles (13 to 36), which matches the
        // 384-pixel buffer.
        viewCol0 = x / 16;
        viewRow0 = y / 16;

        viewCol1 = viewCol0 + 23;
        viewRow1 = viewRow0 + 23;

        if (init)
        {
            drawTiles(viewCol0, viewRow0, viewCol1, viewRow1);

            TileMap.viewCol0 = viewCol0;
            TileMap.viewRow0 = viewRow0;
            TileMap.viewCol1 = viewCol1;
            TileMap.viewRow1 = viewRow1;
        }

        // Only the newly exposed strip of columns needs drawing: those right of the old view when
        // scrolling right, or left of it when scrolling left. After an init the view is unchanged,
        // so nothing more is drawn.
        if (viewCol0 != TileMap.viewCol0 || viewCol1 != TileMap.viewCol1)
        {
            int colStart, colEnd;
            // Scrolling right from 13..36 to 15..38 draws columns 37..38; scrolling left to 11..34
            // draws 11..12; either strip uses the new row range.
            if (TileMap.viewCol0 < viewCol0)
            {
                colStart = TileMap.viewCol1 + 1;
                colEnd = viewCol1;
            }
            else
            {
                colStart = viewCol0;
                colEnd = TileMap.viewCol0 - 1;
            }

            drawTiles(colStart, viewRow0, colEnd, viewRow1);

            TileMap.viewCol0 = viewCol0;
            TileMap.viewCol1 = viewCol1;
        }
        // Handled after the columns so that the row strip, which spans the full new column range,
        // also covers the corner exposed by a diagonal move.
        if (viewRow0 != TileMap.viewRow0 || viewRow1 != TileMap.viewRow1)
        {
            int rowStart, rowEnd;
            if (TileMap.viewRow0 < viewRow0)
            {
                rowStart = TileMap.viewRow1 + 1;
                rowEnd = viewRow1;
            }
            else
            {
                rowStart = viewRow0;
                rowEnd = TileMap.viewRow0 - 1;
            }

            drawTiles(viewCol0, rowStart, viewCol1, rowEnd);

            TileMap.viewRow0 = viewRow0;
            TileMap.viewRow1 = viewRow1;
        }
    }

    /**
     * Draws the inclusive tile rectangle into the buffer after clamping it to the map;
     * createBuffer must have run, since a zero buffer size makes the modulo below throw
     * ArithmeticException.
     */
    public final void drawTiles(int colA, int rowA, int colB, int rowB)
    {
        if (colA < 0)
        {
            colA = 0;
        }
        if (rowA < 0)
        {
            rowA = 0;
        }
        if (colB >= TileSetData.columns)
        {
            colB = TileSetData.columns - 1;
        }
        if (rowB >= TileSetData.rows)
        {
            rowB = TileSetData.rows - 1;
        }

        int value = 0;
        int index = 0;
        int x, y, row, col;
        // buffer coordinates wrap around the tile buffer
        for (y = rowA * 16 % tileBufHeight, row = rowA;
             row <= rowB;
             y += 16, y = (y >= tileBufHeight) ?
            y - tileBufHeight : y, ++row)
        {
            // Column 25 starts at buffer x 400 % 384 = 16; each step adds 16 and subtracts the
            // buffer width on reaching the edge, and rows wrap the same way.
            for (x = colA * 16 % tileBufWidth, col = colA;
                 col <= colB;
                 x += 16, x = (x >= tileBufWidth) ? x - tileBufWidth : x, ++col)
            {
                for (int layer = 0; layer < map.layerCount; ++layer)
                {
                    // Recomputed for every layer because the floor branch below reuses index for
                    // its own lookup.
                    index = TileSetData.columns * row + col;
                    if (layer == layerFloor)
                    {
                        value = map.floorTiles[index];
                        // Values below -1 are masked to their low 8 bits (-56 becomes 200), so
                        // only -1 marks an empty cell.
                        value = (value < -1) ? value & 0xFF : value;
                    }
                    else if (layer == layerObject)
                    {
                        value = map.objectTiles[index];
                        value = (value < -1) ? value & 0xFF : value;
                    }
                    else if (layer == layerTop)
                    {
                        value = map.topLayerAt(col, row);
                    }

                    // Only the floor layer draws. An empty floor cell is filled black so stale buffer
                    // content does not show through.
                    if (value >= 0)
                    {
                        if (layer == layerFloor)
                        {
                            // Two-step lookup: tileIndex holds a (slot, data) pair per tile
                            // number, and the slot picks a (tile set, frame) pair in tileData;
                            // tile 3 reads tileIndex[6..7], and a slot of 5 then reads
                            // tileData[10..11].
                            index = map.tileIndex[value << 1] & 0xFF;
                            byte data = map.tileIndex[(value << 1) + 1];

                            index = index << 1;

                            byte tileSet = map.tileData[index++];
                            value = map.tileData[index] & 0xFF;

                            TileSetData.tileImages[tileSet].drawTile(bufferGraphics, value, x, y, Graphics.LEFT | Graphics.TOP, data);
                        }
                    }
                    else
                    {
                        if (layer == layerFloor)
                        {
                            bufferGraphics.setColor(0);
                            bufferGraphics.setClip(x, y, 16, 16);
                            bufferGraphics.fillRect(x, y, 16, 16);
                        }
                    }
                }
            }
        }
    }

    /**
     * Allocates the wrapping buffer at 24 tiles each way, more than the 360-pixel window that
     * paintMap shows.
     */
    public static final void createBuffer()
    {
        tileBufWidth = 384; // 24 tiles
        tileBufHeight = 384; // 24 tiles

        buffer = Image.createImage(tileBufWidth, tileBufHeight);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * Derives the scroll limits from the floor layer, and drops cachedImage unless GameWorld
     * reports state 2 or state 4 active.
     */
    public static final void initScroll(int id)
    {
        scrollOffsetX = findFreeColumn();
        scrollOffsetY = findFreeRow();
        if (!GameWorld.isActive((byte) 2) && !GameWorld.isActive((byte) 4))
        {
            cachedImage = null;
        }
    }

    /**
     * Pixel x of the first empty (-1) floor cell in row 0, or the full map width if that row has
     * none; with a tileWidth of 16 and the first gap at column 50, that is 800.
     */
    private static int findFreeColumn()
    {
        for (int i = 0; i < TileSetData.columns; ++i)
        {
            if (TileMap.map.floorTiles[i] == -1)
            {
                return i * TileSetData.tileWidth;
            }
        }
        return TileSetData.columns * TileSetData.tileWidth;
    }

    /**
     * The same search down column 0, stepping one whole row of cells at a time, giving a pixel y.
     */
    private static int findFreeRow()
    {
        for (int i = 0; i < TileSetData.rows; ++i)
        {
            if (TileMap.map.floorTiles[i * TileSetData.columns] == -1)
            {
                return i * TileSetData.tileHeight;
            }
        }
        return TileSetData.rows * TileSetData.tileHeight;
    }

    /**
     * Draws the visible window onto g: the buffered floor tiles first, then the object layer
     * placed from the unscaled position.
     */
    public final void paintMap(Graphics g, int x, int y)
    {
        int clipX, clipY, clipW, clipH, mapX, mapY;
        mapX = mapY = 0;
        int oldX = x, oldY = y;

        // Same scaling as scrollTo, except that a map exactly 360 wide gives 0 here instead of the
        // raw x.
        x = ((map.widthPx - 360) != 0) ?
            x * (scrollOffsetX - 360) / (map.widthPx - 360) : 0;

        if ((map.heightPx - 360) != 0)
        {
            y = y * (scrollOffsetY - 360) / (map.heightPx - 360);
        }

        // Left and right edges of the window inside the buffer: x 0 gives 0 and 360, with no wrap;
        // x 100 gives 100 and 460 % 384 = 76, so the right edge has wrapped past the left.
        clipX = x % tileBufWidth;

        clipW = (x + 360) % tileBufWidth; // right edge inside the wrapping buffer

        // At or beyond the vertical limit the window is pinned there and clipH is 0, so any second
        // vertical piece has zero height.
        if (y >= scrollOffsetY - 360)
        {
            clipY = scrollOffsetY - 360;
            clipH = 0;
        }
        else
        {
            clipY = y % tileBufHeight;
            clipH = (y + 360) % tileBufHeight;
        }

        if (visible)
        {
            if (!drawAll)
            {
                drawOverlay(g, oldX / 16, oldY / 16, oldX % 16, oldY % 16);
            }
            else
            {
                // The buffer from the clip corner to its far edges goes to the screen's top-left,
                // and wrapped parts from buffer row or column 0 follow it; with y 100, buffer rows
                // 100..383 fill screen rows 0..283 and rows 0..75 fill rows 284..359.
                if (clipW > clipX)
                {
                    if (clipH > clipY)
                    {
                        drawClipped(g, clipX, clipY, 360, 360, mapX, mapY);
                    }
                    else
                    {
                        drawClipped(g, clipX, clipY, 360, 360 - clipH, mapX, mapY);
                        drawClipped(g, clipX, 0, 360, clipH, mapX, 360 - clipH);
                    }
                }
                else
                {
                    if (clipH > clipY)
                    {
                        drawClipped(g, clipX, clipY, 360 - clipW, 360, mapX, mapY);
                        drawClipped(g, 0, clipY, clipW, 360, 360 - clipW, mapX);
                    }
                    else
                    {
                        drawClipped(g, clipX, clipY, 360 - clipW, 360 - clipH, mapX,
                            mapY);
                        drawClipped(g, clipX, 0, 360 - clipW, clipH, mapX, 360 -
                            clipH);
                        drawClipped(g, 0, clipY, clipW, 360 - clipH, 360 - clipW,
                            mapY);
                        drawClipped(g, 0, 0, clipW, clipH, 360 - clipW, 360 - clipH);
                    }
                }
            }
        }

        // Object tiles go straight to g after the buffer on every visible frame.
        if (visible)
        {
            drawOverlay(g, oldX / 16, oldY / 16, oldX % 16, oldY % 16);
        }
    }

    /**
     * Takes the column and row from position/16 and uses the remainder as a sub-tile shift
     * (position 100 gives column 6, shifted 4 px left); walks up to 91 rows and columns, skipping
     * negative ones and stopping at the map edge.
     */
    private void drawOverlay(Graphics g, int colA, int rowA, int offX, int offY)
    {
        int objTileValue = 0;
        int yA = rowA;
        int yB = rowA + 90;
        int xA = colA;
        int xB = colA + 90;
        for (int y = yA; y <= yB; ++y)
        {
            if (y < 0)
            {
                continue;
            }
            if (y >= TileSetData.rows)
            {
                break;
            }
            for (int x = xA; x <= xB; ++x)
            {
                if (x < 0)
                {
                    continue;
                }
                if (x >= TileSetData.columns)
                {
                    break;
                }

                int destX = (x - colA) * TileSetData.tileWidth - offX;
                int destY = (y - rowA) * TileSetData.tileHeight - offY;

                int tileIndex = 0;
                objTileValue = map.objectTiles[y * TileSetData.columns + x];
                // Any value other than -1 is masked to 0..255, so only -1 means no object in this
                // cell.
                objTileValue = (objTileValue != -1) ? objTileValue & 0xFF : objTileValue;
                if (objTileValue > -1)
                {
                    // Same pair lookup as the floor layer, through objectIndex and objectData.
                    tileIndex = map.objectIndex[objTileValue << 1] & 0xFF;
                    byte data = map.objectIndex[(objTileValue << 1) + 1];

                    tileIndex = tileIndex << 1;

                    byte tileSet = map.objectData[tileIndex++];
                    objTileValue = map.objectData[tileIndex] & 0xFF;

                    TileSetData.tileImages[tileSet].drawTile(g, objTileValue, destX, destY, Graphics.LEFT | Graphics.TOP, data);
                }
            }
        }
    }

    /**
     * Shows the clipW×clipH region of the buffer that starts at (clipX, clipY) at (dstX, dstY) on
     * g, by clipping g to the destination and offsetting the whole image; the clip stays set on g
     * afterwards.
     */
    public final static void drawClipped(Graphics g, int clipX, int clipY, int clipW,
                                         int clipH, int dstX, int dstY)
    {
        g.setClip(dstX, dstY, clipW, clipH);
        g.drawImage(buffer, dstX - clipX, dstY - clipY, Graphics.LEFT | Graphics.TOP);
    }
}
