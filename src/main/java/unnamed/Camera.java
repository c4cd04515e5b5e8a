/*
 * Keeps a 360-pixel-square viewport centred on a target point and held inside the map's pixel
 * size. Callers set the target, then call updateCamera; the smooth path eases cameraX and cameraY
 * toward the clamped position over repeated calls, while the other path jumps there and pulls the
 * target back to the clamped centre. viewBounds publishes the resulting edges.
 */
package unnamed;

public final class Camera {
    public static int targetX = 180, targetY = 180;
    public static int cameraX, cameraY;
    public static short[] viewBounds = new short[4];
    public static short[] limits = new short[4];
    public static boolean clamped;

    public static Actor focus;

    public static final void updateCamera(boolean smooth) {
        int x, y, dx, dy, w;
        w = 0;
        // x and y are the viewport's top-left corner, half the 360 view size back from the target
        // centre.
        x = targetX - 180;
        y = targetY - 180;
        if (clamped) {
            // limits[0] and limits[2] act as extra left and right edges, and the map checks after
            // them take precedence.
            if (x < limits[0]) x = limits[0];
            if (x >= limits[2] - 360) x = limits[2] - 360 - 1;
            if (x < 0) x = 0;
            if (x >= TileMap.map.widthPx - 360) x = TileMap.map.widthPx - 360 - 1;
            if (y < 0) y = 0;
            if (y >= TileMap.map.heightPx - 360) y = TileMap.map.heightPx - 360 - 1;
        } else {
            if (x < 0) x = 0;
            if (x >= TileMap.map.widthPx - 360) x = TileMap.map.widthPx - 360 - 1;
            if (y < 0) y = 0;
            if (y >= TileMap.map.heightPx - 360) y = TileMap.map.heightPx - 360 - 1;
        }
        if (smooth) {
            dx = x - cameraX;
            dy = y - cameraY;
            w = dx >= 0 ? dx : -dx;
            // y now holds the absolute vertical gap, and below it is reused again to hold the
            // slope.
            y = dy >= 0 ? dy : -dy;
            // limit the step along the dominant axis to 30, keeping the direction (10-bit fixed point slope)
            if (w >= y) {
                if (w > 30) {
                    // Example: dx 100 and dy 50 give slope 512, so dx becomes 30 and dy 15, and
                    // the halving below then moves the camera 15 and 7.
                    y = (dy << 10) / dx;
                    dx = dx > 0 ? 30 : -30;
                    dy = y * dx >> 10;
                }
            } else if (w < y) {
                if (y > 30) {
                    y = (dx << 10) / dy;
                    dy = dy > 0 ? 30 : -30;
                    dx = y * dy >> 10;
                }
            }
            // Small gaps snap fully so halving never stalls short of the target.
            if (Math.abs(dx) > 5) {
                cameraX += dx / 2;
            } else {
                cameraX += dx;
            }
            if (Math.abs(dy) > 5) {
                cameraY += dy / 2;
            } else {
                cameraY += dy;
            }
        } else {
            cameraX = x;
            cameraY = y;
            // Writing back the clamped centre keeps the target at a point the camera can actually
            // reach.
            targetX = cameraX + 180;
            targetY = cameraY + 180;
        }
        // Stored as left, top, right, bottom, and the short casts truncate coordinates beyond the
        // short range.
        viewBounds[0] = (short) cameraX;
        viewBounds[1] = (short) cameraY;
        viewBounds[2] = (short) (cameraX + 360);
        viewBounds[3] = (short) (cameraY + 360);
    }

    /**
     * Only records the point, and the camera moves toward it on the next updateCamera call.
     */
    public static final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

}
