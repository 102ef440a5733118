/*
 * Draws a grid of tile indices from one tile-sheet image onto a 240 by 240 view. The constructor
 * checks the sizes, and initTiles records where each tile sits in the sheet. setCell marks the
 * layer dirty, so the next paint resizes its per-cell arrays. paint then lays out every non-empty
 * cell from the offset and draws those near the view, each through its own clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final  class TileLayer {
	/**
	 * When false, paint returns without drawing.
	 */
	protected boolean enabled = true;
	private int rows;
	private int cols;
	private int[][] cells;
	private Image tileImage;
	private int tileCount;
	private int tileWidth;
	private int tileHeight;
	private int[] tileX;
	private int[] tileY;
	/**
	 * Set by the constructor and by setCell, so that paint recounts the non-empty cells before
	 * laying them out.
	 */
	private boolean dirty;
	private int visibleCount;
	/**
	 * drawX and drawY hold each non-empty cell's source corner in the sheet, and screenX and
	 * screenY hold its screen position. These arrays only grow, and visibleCount says how many
	 * entries are current.
	 */
	private int[] drawX;
	private int[] drawY;
	private int[] screenX;
	private int[] screenY;
	private int offsetX;
	private int offsetY;
	private int viewWidth;
	private int viewHeight;

	public TileLayer(int columns, int rows, Image tileImage, int tileWidth, int tileHeight,
			 int spacing, int margin) {
	if (columns < 0) {
		throw new IllegalArgumentException();
	} else {
		this.cols = columns;
		if (rows < 0) {
			throw new IllegalArgumentException();
		} else {
			this.rows = rows;
			this.dirty = true;
			this.drawX = null;
			this.drawY = null;
			this.screenX = null;
			this.screenY = null;
			this.viewWidth = 240;
			this.viewHeight = 240;
		
			int imageWidth = tileImage.getWidth();
			int imageHeight = tileImage.getHeight();
			// The sheet must split exactly into tiles. Index 0 stays empty, hence the +1, so a 64
			// by 32 sheet of 16 by 16 tiles gives 9 indices with tiles at 1 to 8.
			if (imageWidth % tileWidth == 0 && imageHeight % tileHeight == 0) {
				this.cols = columns;
				this.rows = rows;
				this.cells = new int[rows][columns];
				int totalTiles = (imageWidth / tileWidth) * (imageHeight / tileHeight) + 1;
				this.initTiles(tileImage, totalTiles, tileWidth, tileHeight, true);
			} else {
				throw new IllegalArgumentException();
			}
		}
	}
}

	public final void resetOffset(int x, int y) {
		this.offsetX = 0;
		this.offsetY = 0;
	}

	/**
	 * Index 0 clears a cell, and valid tiles are 1 to tileCount - 1. Any other index, or a cell
	 * outside the grid, throws IndexOutOfBoundsException.
	 */
	public final void setCell(int x, int y, int tileIndex) {
		if (x >= 0 && x < this.cols && y >= 0 && y < this.rows) {
			if (tileIndex > 0) {
				if (tileIndex >= this.tileCount) {
					throw new IndexOutOfBoundsException();
				}
			} else if (tileIndex < 0) {
				throw new IndexOutOfBoundsException();
			}

			this.cells[y][x] = tileIndex;
			this.dirty = true;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getCell(int x, int y) {
		if (x >= 0 && x < this.cols && y >= 0 && y < this.rows) {
			return this.cells[y][x];
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public final void paint(Graphics g) {
		if (g == null) 
		{
			throw new NullPointerException();
		} 
		else if(enabled==false)
			return;
			
			int x = 0;
			int y = 0;

			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			if (this.dirty) {
				int totalCells = 0;
				int i;
				for (i = 0; i < this.cells.length; ++i) {
					int[] row = this.cells[i];
					int len = row.length;
					for (int j = 0; j < len; ++j) {
						if (row[j] != 0) 
						{
							++totalCells;
						}
					}
				}
				// The arrays are replaced only when more cells are filled than they can hold. When
				// fewer cells are filled, the larger arrays are kept.
				if (this.drawX == null || totalCells > this.drawX.length) {
					this.drawX = new int[totalCells];
					this.drawY = new int[totalCells];
					this.screenX = new int[totalCells];
					this.screenY = new int[totalCells];
				}

				this.visibleCount = totalCells;
				this.dirty = false;
			}

			// Pixel x and y of the current cell, both starting from the offset.
			y = this.offsetY;
			int cellIndex = 0;

			int i, col, tileIndex;
			for ( i = 0; i < this.cells.length; ++i) {
				x = this.offsetX;
				int[] row = this.cells[i];
				int len = row.length;

				for ( col = 0; col < len; ++col) {
					tileIndex = row[col];
					if (tileIndex != 0) {
						this.drawX[cellIndex] = this.tileX[tileIndex];
						this.drawY[cellIndex] = this.tileY[tileIndex];
						this.screenX[cellIndex] = x;
						this.screenY[cellIndex] = y;
						++cellIndex;
					}

					x += this.tileWidth;
				}

				y += this.tileHeight;
			}

			// A cell is drawn when it lies within one tile of the view on each side. Its clip is
			// the tile's rectangle, and the whole sheet is drawn shifted by the source corner. For
			// example, a tile from (32, 16) placed at (48, 0) draws the sheet at (16, -16).
			for ( i = 0; i < this.visibleCount; ++i) {
				if (this.screenX[i] >= -this.tileWidth && this.screenX[i] <= this.viewWidth && this.screenY[i] >= -this.tileHeight && this.screenY[i] <= this.viewHeight) {

					g.setClip(this.screenX[i], this.screenY[i], this.tileWidth, this.tileHeight);
					g.drawImage(this.tileImage, this.screenX[i] - this.drawX[i], this.screenY[i] - this.drawY[i], 0);
				}
			}

			// Restores the caller's clip after the per-tile clips.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	

	private void initTiles(Image image, int count, int width, int height, boolean hasMargin) {
		this.tileWidth = width;
		this.tileHeight = height;
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();
		this.tileImage = image;
		this.tileCount = count;
		this.tileX = new int[this.tileCount];
		this.tileY = new int[this.tileCount];
		int i = 1;

		// Tiles are numbered from 1, left to right and then top to bottom. In a 64 by 32 sheet of
		// 16 by 16 tiles, tile 5 therefore starts at (0, 16).
		for (int j = 0; j < imgHeight; j += height) {
			for (int k = 0; k < imgWidth; k += width) {
				this.tileX[i] = k;
				this.tileY[i] = j;
				++i;
			}
		}
	}
}
