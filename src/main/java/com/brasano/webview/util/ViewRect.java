/*
 * Places a video of a given aspect ratio inside a layout cell and stores the result as a size plus
 * offsets from each screen edge. computeLayout does all the derivation; the getters only return
 * the stored values.
 */
package com.brasano.webview.util;

public final class ViewRect {
    private int width, height, top, left, right, bottom;

    public ViewRect(int width, int height, int top, int left, int right, int bottom) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    public static ViewRect computeLayout(float targetAspectRatio, int cellLeft, int cellTop, int cellWidth, int cellHeight,
                                         String scalingMode, ScreenSize screenSize) {
        float aspectRatio = targetAspectRatio == 0 ? 1.7777f : targetAspectRatio;
        float cellAspectRatio = (float) cellWidth / (float) cellHeight;

        int finalWidth = cellWidth;
        int finalHeight = cellHeight;

        // A zero ratio falls back to about 16:9. "zoom" covers the cell and may overflow it, while
        // other non-fit modes fit inside it. Example: for a 1000x1000 cell with ratio 2, the
        // default mode gives 1000x500 at top offset 250, and zoom gives 2000x1000 at left offset
        // -500.
        if(scalingMode.equals("fit")) {
            // "fit" keeps the whole cell size
        } else if((scalingMode.equals("zoom") && cellAspectRatio > aspectRatio)
                || (!scalingMode.equals("zoom") && cellAspectRatio < aspectRatio)) {
            finalHeight = (int) (finalWidth / aspectRatio);
        } else {
            finalWidth = (int) (finalHeight * aspectRatio);
        }

        int left = cellLeft + (cellWidth - finalWidth) / 2;
        int top = cellTop + (cellHeight - finalHeight) / 2;

        int screenWidth = screenSize.width;
        int screenHeight = screenSize.height;

        // right and bottom are the gaps to the screen's right and bottom edges, and they are
        // negative when the view overflows the screen.
        return new ViewRect(finalWidth, finalHeight, top, left, screenWidth - left - finalWidth, screenHeight - top - finalHeight);
    }

    public int getBottom() {
        return bottom;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

}
