/*
 * Loads one level's map from a binary resource and then serves three jobs: moving sprites against
 * a 32-pixel passability grid, easing a shared camera toward a target, and drawing the visible
 * tiles and sprites. setCamera must run before followTarget and drawTiles, because it sets the
 * clip size and the camera limits that both use, and tileImages must be assigned before drawTiles.
 * Camera position and the passability grid are static, so every instance shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements GameConfig {
   /**
    * Camera position in map pixels, shared by all callers; followTarget keeps it between 0 and the
    * max camera values.
    */
   public static int cameraX = 0;

   public static int cameraY = 0;

   private static int screenWidth = GameScreen.displayWidth;
   public int mapPixelWidth;
   public int mapPixelHeight;
   private int tileWidth;
   private int tileHeight;
   private static int mapRows;
   private static int mapCols;
   /**
    * drawTiles indexes this by column (from x) first; the low 8 bits pick the tile image and bits
    * 8 and 9 pick a transform.
    */
   private int[][] tileIds;
   /**
    * Nonzero means walkable; the collision checks index it with y / 32 first and x / 32 second.
    */
   private static byte[][] passable;
   public Image[] tileImages;
   private UnitRecord[] tileTypes;
   /**
    * Five draw buckets, rebuilt on every renderSprites call and chosen by each sprite's direction
    * value.
    */
   private AnimatedSprite[][] layers;
   private boolean layerVisible = true;
   private short viewWidth;
   private short viewHeight;
   private short clipWidth;
   private short clipHeight;
   private short offsetX;
   private short offsetY;
   private short clipX;
   private short clipY;
   private short firstCol;
   private short firstRow;
   private short maxCameraX;
   private short maxCameraY;

   public final int getTileCount() {
      return this.tileTypes.length;
   }

   public final String getTileName(int index) {
      return this.tileTypes[index].name;
   }

   public final byte getTileKind(int index) {
      return this.tileTypes[index].kind;
   }

   public final byte getTileFlags(int index) {
      return this.tileTypes[index].flags;
   }

   public final byte getTileLayer(int index) {
      return this.tileTypes[index].layer;
   }

   public final int getTileX(int index) {
      return this.tileTypes[index].x;
   }

   public final int getTileY(int index) {
      return this.tileTypes[index].y;
   }

   public final int getTilePower(int index) {
      return this.tileTypes[index].power;
   }

   public final short getTileSpeed(int index) {
      return this.tileTypes[index].speed;
   }

   public final short getTileArmor(int index) {
      return this.tileTypes[index].armor;
   }

   public final short getTileRange(int index) {
      return this.tileTypes[index].range;
   }

   public final short getTileHp(int index) {
      return this.tileTypes[index].hp;
   }

   public TileMap(int levelIndex) {
      // Resets the shared camera before loading, so a new level starts at its top-left corner.
      cameraX = TileMap.cameraY = 0;
      this.loadMap(levelNames[levelIndex]);
   }

   private void loadMap(String name) {
      try {
         // The leading slash makes the path absolute on the class path. Any failure below is only
         // printed, so fields already read keep their values and the rest keep their defaults.
         InputStream resource = "".getClass().getResourceAsStream("/" + name + ".bin");
         DataInputStream stream = new DataInputStream(resource);
         this.mapPixelHeight = stream.readShort();
         this.mapPixelWidth = stream.readShort();
         this.tileHeight = stream.readByte();
         this.tileWidth = stream.readByte();
         // The file order is fixed: sizes, then mapCols * mapRows tile ids, the same number of
         // passability bytes, then the record count and the records.
         mapCols = stream.readShort();
         mapRows = stream.readShort();
         this.tileIds = new int[mapRows][mapCols];

         int outer;
         int inner;
         for (outer = 0; outer < mapCols; ++outer) {
            for (inner = 0; inner < mapRows; ++inner) {
               this.tileIds[inner][outer] = stream.readShort();
            }
         }

         passable = new byte[mapCols][mapRows];

         for (outer = 0; outer < mapCols; ++outer) {
            for (inner = 0; inner < mapRows; ++inner) {
               passable[outer][inner] = stream.readByte();
            }
         }

         outer = stream.readShort();
         this.tileTypes = new UnitRecord[outer];

         for (inner = 0; inner < outer; ++inner) {
            // Each record is a UTF name followed by 17 bytes, read in exactly this order: two
            // bytes, six shorts, then three bytes.
            String typeName = stream.readUTF();
            byte y = stream.readByte();
            byte kind = stream.readByte();
            short x = stream.readShort();
            short power = stream.readShort();
            short hp = stream.readShort();
            short speed = stream.readShort();
            short armor = stream.readShort();
            short range = stream.readShort();
            byte flags = stream.readByte();
            byte layer = stream.readByte();
            byte unused = stream.readByte();
            this.tileTypes[inner] = new UnitRecord(typeName, y, kind, x, power, hp, speed, armor, range, flags, layer, unused);
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void resolveCollision(AnimatedSprite sprite) {
      // X is resolved fully before Y, so a blocked X still lets Y move. Each axis moves once:
      // collideX either moves by the full velocity itself or clips velX, and the move here then
      // applies the clipped value.
      if (sprite.velX != 0) {
         if (this.collideX(sprite)) {
            sprite.move(sprite.velX, 0);
         }
      }

      if (sprite.velY != 0) {
         if (this.collideY(sprite)) {
            sprite.move(0, sprite.velY);
         }
      }

   }

   // Returns true when a wall was hit and velX was clipped; otherwise moves the sprite by velX.
   private boolean collideX(AnimatedSprite sprite) {
      int step;
      if (sprite.velX > 0) {
         // Step 0 tests the current position, so a sprite already inside a blocked cell gets velX
         // -1 and is pushed back one pixel. Example: posX 60, velX 5, blocked cell from x 64: step
         // 4 hits, velX becomes 3, and the sprite ends at 63.
         for (step = 0; step <= sprite.velX; ++step) {
            if (isBlockedX(sprite, step)) {
               sprite.velX = step - 1;
               return true;
            }
         }
      } else {
         for (step = 0; step >= sprite.velX; --step) {
            if (isBlockedX(sprite, step)) {
               sprite.velX = step + 1;
               return true;
            }
         }
      }

      sprite.move(sprite.velX, 0);
      return false;
   }

   // Returns true when a wall was hit and velY was clipped; otherwise moves the sprite by velY.
   private boolean collideY(AnimatedSprite sprite) {
      int step;
      if (sprite.velY > 0) {
         // Same clipping as collideX on the vertical axis: the first blocked pixel stops the
         // sprite one pixel short of it.
         for (step = 0; step <= sprite.velY; ++step) {
            if (isBlockedY(sprite, step)) {
               sprite.velY = step - 1;
               return true;
            }
         }
      } else {
         for (step = 0; step >= sprite.velY; --step) {
            if (isBlockedY(sprite, step)) {
               sprite.velY = step + 1;
               return true;
            }
         }
      }

      sprite.move(0, sprite.velY);
      return false;
   }

   private static boolean isBlockedX(AnimatedSprite sprite, int offset) {
      boolean blocked = false;
      // Both names hold the same x, and the loop body runs once, so only the point (posX + offset,
      // posY) is tested.
      int frontX = offset + sprite.posX;
      int backX = offset + sprite.posX;

      for (int y = sprite.posY; y <= sprite.posY; ++y) {
         // Cells are 32 pixels (shift by 5); a point outside the grid counts as blocked, which
         // keeps the passable lookup in range.
         if (y >> 5 > mapCols - 1 || frontX >> 5 > mapRows - 1 || y >> 5 < 0 || backX >> 5 < 0) {
            blocked = true;
            break;
         }

         if (passable[y >> 5][frontX >> 5] == 0 || passable[y >> 5][backX >> 5] == 0) {
            blocked = true;
            break;
         }
      }

      return blocked;
   }

   private static boolean isBlockedY(AnimatedSprite sprite, int offset) {
      boolean blocked = false;
      int frontY = offset + sprite.posY;
      int backY = offset + sprite.posY;

      for (int x = sprite.posX; x <= sprite.posX; ++x) {
         if (frontY >> 5 > mapCols - 1 || x >> 5 > mapRows - 1 || backY >> 5 < 0 || x >> 5 < 0) {
            blocked = true;
            break;
         }

         if (passable[frontY >> 5][x >> 5] == 0 || passable[backY >> 5][x >> 5] == 0) {
            blocked = true;
            break;
         }
      }

      return blocked;
   }

   public final void renderSprites(Graphics graphics) {
      this.layers = new AnimatedSprite[5][0];
      AnimatedSprite[] sprites;
      int layer;

      for (layer = 0; layer < EntityGrid.slots.length; ++layer) {
         sprites = EntityGrid.slots[layer];

         for (int index = 0; index < sprites.length; ++index) {
            AnimatedSprite sprite = sprites[index];
            boolean visible = false;
            // Visibility is judged by x alone, within 60 pixels past either side of the view; y is
            // not tested.
            if (sprite.posX > cameraX - 60 && sprite.posX < cameraX + screenWidth + 60) {
               visible = true;
            }
            if (visible) {
               // Every sprite in a bucket shares its direction, so this comparison never succeeds
               // and insertAt stays at the end: sprites are appended in EntityGrid order.
               int insertAt = this.layers[sprite.direction].length;

               for (int i = 0; i < this.layers[sprite.direction].length; ++i) {
                  if (sprite.direction > this.layers[sprite.direction][i].direction) {
                     insertAt = i;
                     break;
                  }
               }

               this.layers[sprite.direction] = AnimatedSprite.resizeSpriteArray(this.layers[sprite.direction], insertAt, 1);
               this.layers[sprite.direction][insertAt] = sprite;
            }
         }
      }

      // Sort each layer by posY so lower sprites are drawn on top.
      for (layer = 0; layer < this.layers.length; ++layer) {
         sprites = this.layers[layer];

         for (int last = sprites.length - 1; last >= 0; --last) {
            for (int i = 0; i < last; ++i) {
               if (sprites[i].posY > sprites[i + 1].posY) {
                  AnimatedSprite swap = sprites[i];
                  sprites[i] = sprites[i + 1];
                  sprites[i + 1] = swap;
               }
            }
         }
      }

      // Buckets draw in index order, so bucket 4 lands over bucket 0; within a bucket, later
      // sprites (larger posY) cover earlier ones.
      for (layer = 0; layer < this.layers.length; ++layer) {
         sprites = this.layers[layer];

         for (int index = 0; index < sprites.length; ++index) {
            AnimatedSprite sprite = sprites[index];
            // While either GameUtil state is positive, sprites with setIndex 16, 17, 26 or 29 are
            // hidden; otherwise they show only while phase is at most 1, the boss is not defeated
            // and no cutscene is active.
            if (GameUtil.softState > 0 || GameUtil.numberState > 0) {
               if (sprite.setIndex != 16 && sprite.setIndex != 17
                     && sprite.setIndex != 29 && sprite.setIndex != 26) {
                  sprite.draw(graphics);
               }
            } else if ((GameEngine.phase <= 1 && !GameEngine.bossDefeated && !GameEngine.cutsceneActive)
                  || (sprite.setIndex != 16 && sprite.setIndex != 17
                     && sprite.setIndex != 29 && sprite.setIndex != 26)) {
               sprite.draw(graphics);
            }

            // The health bar and damage number show for setIndex 2 to 7 or airborne sprites while
            // the player lives, and for setIndex 1, 8, 9 and 10 only while the player has a
            // shield.
            if ((sprite.setIndex == 2 || sprite.setIndex == 3 || sprite.setIndex == 4 || sprite.setIndex == 5 || sprite.setIndex == 6 || sprite.setIndex == 7 ||
                  GameEngine.isAirborne(sprite)) && !GameEngine.getPlayer().isDead()) {
               sprite.drawHealthBar(graphics);
               sprite.drawDamageNumber(graphics);
            }

            if (GameEngine.getPlayer().hasShield && (sprite.setIndex == 10 || sprite.setIndex == 8 || sprite.setIndex == 9 || sprite.setIndex == 1)) {
               sprite.drawHealthBar(graphics);
               sprite.drawDamageNumber(graphics);
            }
         }
      }

   }

   public final void setCamera(int width, int height) {
      this.viewWidth = (short)width;
      this.viewHeight = (short)height;
      // Example: a map 200 wide in a 240 view gives clipWidth 200 and maxCameraX -40, so offsetX
      // becomes 20 and maxCameraX becomes 0, which centres the map.
      this.clipWidth = (short)Math.min(this.viewWidth, this.mapPixelWidth);
      this.clipHeight = (short)Math.min(this.viewHeight, this.mapPixelHeight);
      this.maxCameraX = (short)(this.mapPixelWidth - width);
      if (this.maxCameraX < 0) {
         this.offsetX = (short)(-this.maxCameraX >> 1);
         this.maxCameraX = 0;
      } else {
         this.offsetX = 0;
      }

      this.maxCameraY = (short)(this.mapPixelHeight - height);
      if (this.maxCameraY < 0) {
         this.offsetY = (short)(-this.maxCameraY >> 1);
         this.maxCameraY = 0;
      } else {
         this.offsetY = 0;
      }

      this.clipX = (short)(0 + this.offsetX);
      this.clipY = (short)(0 + this.offsetY);
   }

   public final void followTarget(int targetX, int targetY, int reservedX, int reservedY) {
      // The target is shifted up by the HUD offset and by half the clip size, so it ends up
      // centred in the visible map area.
      targetY -= GameEngine.hudOffset;
      int easeY = 25;
      int easeX = 25;
      targetX -= this.clipWidth >> 1;
      targetY -= this.clipHeight >> 1;
      int stepX = 0;
      if (targetX != cameraX) {
         // The camera covers 25% of the remaining distance per call, at least one pixel: a target
         // at 400 with the camera at 300 steps 25, while a gap of 3 gives 0 and is forced to 1.
         stepX = (targetX - cameraX) * easeX / 100;
         if (Math.abs(stepX) <= 0) {
            stepX = targetX < cameraX ? -1 : 1;
         }
      }

      int stepY = 0;
      if (targetY != cameraY) {
         stepY = (targetY - cameraY) * easeY / 100;
         if (Math.abs(stepY) <= 0) {
            stepY = targetY < cameraY ? -1 : 1;
         }
      }

      int newX = cameraX + stepX;
      int newY = cameraY + stepY;
      // Clamped to 0 and to the limits from setCamera, so the view never shows past the map edges.
      if (newX < 0) {
         newX = 0;
      } else if (newX > this.maxCameraX) {
         newX = this.maxCameraX;
      }

      if (newY < 0) {
         newY = 0;
      } else if (newY > this.maxCameraY) {
         newY = this.maxCameraY;
      }

      // firstCol and firstRow change only when the camera moves; at camera 0, their default of 0
      // already matches.
      if (newX != cameraX || newY != cameraY) {
         cameraX = (short)newX;
         cameraY = (short)newY;
         this.firstCol = (short)(cameraX / this.tileWidth);
         this.firstRow = (short)(cameraY / this.tileHeight);
      }

   }

   public final void drawTiles(Graphics graphics, int x, int y) {
      int savedClipX = graphics.getClipX();
      int savedClipY = graphics.getClipY();
      int savedClipWidth = graphics.getClipWidth();
      int savedClipHeight = graphics.getClipHeight();
      // The caller's clip is saved first and restored after drawing, because clipRect only narrows
      // the existing clip.
      graphics.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
      int startX = 0 + this.clipX;
      int startY = 0 + this.clipY;
      int tileW = this.tileWidth;
      int tileH = this.tileHeight;
      // The partial first tile starts left of the clip: with cameraX 70 and 32-pixel tiles,
      // firstCol is 2 and drawing starts 6 pixels before clipX.
      startX -= cameraX % tileW;
      startY -= cameraY % tileH;
      short colStart = this.firstCol;
      short rowStart = this.firstRow;
      // Last column with pixels inside the view: with cameraX 70, a 240 clip and 32-pixel tiles,
      // it is (70 + 239) / 32 = 9.
      int lastCol = (cameraX + this.clipWidth - 1) / tileW;
      int lastRow = (cameraY + this.clipHeight - 1) / tileH;
      if (this.layerVisible) {
         int drawY = startY;

         for (int row = rowStart; row <= lastRow; ++row) {
            int drawX = startX;

            for (int col = colStart; col <= lastCol; ++col) {
               int tile = this.tileIds[col][row] & 255;
               // An index past the loaded images is treated as 255, the empty tile, and skipped.
               if (tile > this.tileImages.length - 1) {
                  tile = 255;
               }

               if (tile != 255) {
                  Image image = this.tileImages[tile];
                  // bits 8 and 9 of the tile id select the transform
                  int transform = (this.tileIds[col][row] & 768) == 768 ? 3 : (Painter.hasBit(this.tileIds[col][row], 256) ? 1 : (Painter.hasBit(this.tileIds[col][row], 512) ? 2 : 0));
                  Painter.drawTile(graphics, image, drawX, drawY, transform);
               }

               drawX += tileW;
            }

            drawY += tileH;
         }
      }

      graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      // When the map is narrower than the view, black bars fill the space left and right of the
      // centred map.
      if (this.clipWidth < this.viewWidth) {
         graphics.setColor(0);
         graphics.fillRect(0, this.clipY, this.offsetX, this.viewHeight - this.offsetY);
         graphics.fillRect(this.clipX + this.clipWidth, 0, this.viewWidth - this.offsetX - this.clipWidth, this.offsetY + this.clipHeight);
      }

   }
}
