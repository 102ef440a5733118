/*
 * Drives a full-screen game UI from a thread that runs a loop of screen states, all held in static
 * fields. Each pass of run reads key flags through AnyFlagCache and moves between splash, menu,
 * level select, info, settings, chart, game and pause screens. It then starts or stops music,
 * steps the timed splash sequences or the GameController, repaints, and sleeps to keep a pace of
 * about 100 ms per frame. paint draws whatever the shared state field selects. keyPressed and
 * keyReleased keep the keys bit mask up to date. A high score and a five-slot score table are
 * stored as one record of six ints in the "SHIFT" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ShiftGameCanvas extends Canvas implements Runnable {
   private ShiftMidlet midlet;
   /**
    * Current screen: -4 and -3 are timed image sequences, -2 is the sound prompt, -1 the main
    * menu, 0 the game, 1 level select, 2 and 3 info pages, 4 settings, 5 the score chart, 6 exit
    * and 9 pause. It starts at -4.
    */
   private static int state = -4;
   /**
    * Screen to go back to when the pause screen (9) is left. showNotify also passes it to
    * GameController.setState.
    */
   public static int previousState = -4;
   // Bit mask of the keys currently held down
   public static int keys;
   /**
    * Selected main-menu item, 0 to 6. Item 0 sits alone in the top row, and (1,2), (3,4), (5,6)
    * form the rows below it, as the navigation in run and the coin positions in paint show.
    */
   private static int menuIndex;
   /**
    * Selected level, 0 to 14, on the five-by-three select grid.
    */
   private static int levelIndex;
   /**
    * Keeps the run loop going. Only state 6 clears it.
    */
   private static boolean running = true;
   /**
    * The user's music choice. It is set on the sound prompt and toggled on the settings screen.
    * The music block in run acts on it once per frame.
    */
   private static boolean musicOn = false;
   /**
    * True once the track has been loaded and started. Clearing it while musicOn is true makes
    * the next pass outside the pause screen load and play it again.
    */
   private static boolean musicActive = false;
   /**
    * Player for "music.mid". Stopping and releasing go through static AudioPlayer calls, not
    * through this instance.
    */
   private static AudioPlayer music;
   /**
    * On the settings screen, a value of 1 makes the back key return to the game instead of the
    * menu. loadStage resets it to 0.
    */
   public static int stageIndex = 0;
   /**
    * On info screen 2, a value of 1 makes the back key return to the game instead of the menu.
    * loadStage resets it to 0.
    */
   public static int subStage = 0;
   public static int pendingAction = 0;
   /**
    * Frames shown for the current splash image. It resets to 0 each time the image advances, after
    * 10 frames in state -4 and 15 in state -3.
    */
   private static int frameTick = 0;
   /**
    * Index of the splash image being shown: logos in state -4, heads in state -3.
    */
   private static int imageIndex = 0;
   /**
    * Five scores kept in ascending order. A 0 marks an empty slot, and empty slots come after all
    * used ones.
    */
   private static int[] scores;
   /**
    * Highest level reached. Level n on the select grid is reachable and drawn as unlocked only
    * when highScore is at least n.
    */
   private static int highScore = 0;
   /**
    * When false, addScore ignores its argument. A new game sets it true and level select sets it
    * false.
    */
   public static boolean scoreRecording = true;

   /**
    * Loads saved scores and the logo images before starting the loop thread, so the first pass of
    * run and paint find them ready. The menu and level selections start at 0.
    */
   public ShiftGameCanvas(ShiftMidlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
      music = new AudioPlayer("music.mid", "audio/midi");
      scores = new int[5];
      this.loadScores();
      ImageAssets.loadLogos();
      menuIndex = 0;
      levelIndex = 0;
      (new Thread(this)).start();
   }

   /**
    * Called when the canvas leaves the screen. Unless it is already paused, it stops and releases
    * the music and clears musicActive so the track is reloaded later. It then loads the pause
    * image, remembers the current state, and switches to the pause screen.
    */
   protected final void hideNotify() {
      // Skipping this when already paused stops previousState from being overwritten with 9 on a
      // repeated hide.
      if (state != 9) {
         if (musicOn) {
            AudioPlayer.stop();
            AudioPlayer.release();
            System.gc();
            musicActive = false;
         }

         ImageAssets.loadMainPause();
         previousState = state;
         state = 9;
      }   
   }

   /**
    * Called when the canvas comes back into view. Clearing musicActive while musicOn is set makes
    * the next frame outside the pause screen reload and play the track.
    */
   protected final void showNotify() {
      if (state != 9) {
         if (musicOn) {
            musicActive = false;
         }

         // In game state, if GameController reports its own state 9, it is given previousState
         // back.
         if (state == 0 && GameController.state == 9) {
            GameController.setState(previousState);
         }
      }
   }


   /**
    * Keeps the largest value GameController.getLevel() has returned. It does not write to storage;
    * saveScores does that.
    */
   public static void updateHighScore() {
      if (GameController.getLevel() > highScore) {
         highScore = GameController.getLevel();
      }

   }

   // Inserts a score into the sorted table of the five lowest scores
   public static void addScore(int score) {
      // Scores are only inserted while scoreRecording is set.
      if (scoreRecording) {
         boolean changed = false;

         // Slots are scanned from the lowest. The first empty slot, first larger score or equal
         // score decides the outcome.
         for(int slot = 0; slot < 5; ++slot) {
            // Reaching an empty slot means every used slot holds a smaller score, so the new one
            // is appended.
            if (scores[slot] == 0) {
               changed = true;
               scores[slot] = score;
               break;
            }

            // The scores from this slot onward move down one place, and the last one is lost.
            // Example: with {30,50,0,0,0}, adding 40 stops at slot 1. The shift gives
            // {30,50,50,0,0} and the write gives {30,40,50,0,0}.
            if (scores[slot] > score) {
               changed = true;

               for(int shift = 4; shift > slot; --shift) {
                  scores[shift] = scores[shift - 1];
               }

               scores[slot] = score;
               break;
            }

            // A score already in the table is not added a second time, and nothing is saved.
            if (scores[slot] == score) {
               break;
            }
         }
         // Storage is written only when the table changed.
         if (changed) {
            saveScores();
         }
      }
   }

   /**
    * Returns true only if a store named "SHIFT" exists and holds at least one record. Checking the
    * name first lets it open the store without creating one. Any exception counts as no saved
    * data.
    */
   private static boolean hasSavedRecord() {
      try {
         String[] names;
         // listRecordStores returns null when the MIDlet owns no record stores.
         if ((names = RecordStore.listRecordStores()) != null && names.length != 0) {
            for(int idx = 0; idx < names.length; ++idx) {
               if (names[idx].equals("SHIFT")) {
                  RecordStore store = RecordStore.openRecordStore("SHIFT", false);
                  if (store.getNumRecords() > 0) {
                     store.closeRecordStore();
                     return true;
                  }
                  store.closeRecordStore();
                  return false;
               }
            }
         }
         return false;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Writes highScore followed by the five scores as big-endian ints, 24 bytes in all, as a single
    * record. Any exception is printed and the data is not written.
    */
   public static void saveScores() {
      try {
         RecordStore store = RecordStore.openRecordStore("SHIFT", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(highScore);

         for(int i = 0; i < 5; ++i) {
            out.writeInt(scores[i]);
         }

         byte[] data = bytes.toByteArray();
         bytes.close();
         out.close();
         // The store holds one record. The first addRecord in a new store gets id 1, so later
         // saves overwrite record 1.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads record 1 back in the order saveScores writes it. Without saved data, highScore stays 0
    * and every slot stays empty.
    */
   private void loadScores() {
      if (hasSavedRecord()) {
         try {
            RecordStore store;
            byte[] data = (store = RecordStore.openRecordStore("SHIFT", false)).getRecord(1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            // A record shorter than 24 bytes throws during reading. The fields read before that
            // point keep their new values.
            highScore = in.readInt();
            for(int i = 0; i < 5; ++i) {
               scores[i] = in.readInt();
            }

            in.close();
            bytes.close();
            store.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Draws the screen chosen by state on a fixed 240 by 320 area. Cases that draw full-screen
    * images set the clip to the whole area first, because digit and level-button drawing narrow
    * it.
    */
   protected final void paint(Graphics graphics) {
      switch(state) {
      case -4:
         graphics.setClip(0, 0, 240, 320);
         // The background is white behind the logos while imageIndex is below 2.
         if (imageIndex < 2) {
            graphics.setColor(255, 255, 255);
         } else {
            graphics.setColor(0);
         }

         graphics.fillRect(0, 0, 240, 320);
         // The logo is centred on the screen.
         graphics.drawImage(ImageAssets.logos[imageIndex], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
         break;
      case -3:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.heads[imageIndex], 0, 0, 0);
         break;
      case -2:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.sound, 0, 0, 0);
         break;
      case -1:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.menu, 0, 0, 0);
         // Only the selected menu item gets its coin image, drawn centred at that item's place on
         // the menu picture.
         switch(menuIndex) {
         case 0:
            graphics.drawImage(ImageAssets.mainCoins[0], 124, 145, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 1:
            graphics.drawImage(ImageAssets.mainCoins[1], 80, 185, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 2:
            graphics.drawImage(ImageAssets.mainCoins[2], 170, 188, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 3:
            graphics.drawImage(ImageAssets.mainCoins[3], 60, 215, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 4:
            graphics.drawImage(ImageAssets.mainCoins[4], 145, 223, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 5:
            graphics.drawImage(ImageAssets.mainCoins[5], 76, 256, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 6:
            graphics.drawImage(ImageAssets.mainCoins[6], 170, 258, Graphics.HCENTER | Graphics.VCENTER);
         }
         break;
      case 0:
         GameController.instance.render(graphics);
         break;
      case 1:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.choose, 0, 0, 0);

         // Buttons are laid out in a snake pattern. Rows 0, 2 and 4 run left to right and rows 1
         // and 3 run right to left: level 3 is on the right of row 1 and level 5 on the left. The
         // grid navigation in run follows this layout.
         for(int level = 0; level < 15; ++level) {
            switch(level) {
            case 0:
               drawLevelButton(graphics, 0, 43, 62);
               break;
            case 1:
               drawLevelButton(graphics, 1, 102, 62);
               break;
            case 2:
               drawLevelButton(graphics, 2, 162, 62);
               break;
            case 3:
               drawLevelButton(graphics, 3, 162, 108);
               break;
            case 4:
               drawLevelButton(graphics, 4, 102, 108);
               break;
            case 5:
               drawLevelButton(graphics, 5, 43, 108);
               break;
            case 6:
               drawLevelButton(graphics, 6, 43, 155);
               break;
            case 7:
               drawLevelButton(graphics, 7, 102, 155);
               break;
            case 8:
               drawLevelButton(graphics, 8, 162, 155);
               break;
            case 9:
               drawLevelButton(graphics, 9, 162, 201);
               break;
            case 10:
               drawLevelButton(graphics, 10, 102, 201);
               break;
            case 11:
               drawLevelButton(graphics, 11, 43, 201);
               break;
            case 12:
               drawLevelButton(graphics, 12, 43, 245);
               break;
            case 13:
               drawLevelButton(graphics, 13, 102, 245);
               break;
            case 14:
               drawLevelButton(graphics, 14, 162, 245);
            }
         }
         break;
      case 2:
      case 3:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.info, 0, 0, 0);
         break;
      case 4:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.setPanel, 0, 0, 0);
         if (!musicOn) {
            graphics.drawImage(ImageAssets.setCoin, 118, 222, Graphics.HCENTER | Graphics.VCENTER);
         }
         break;
      case 5:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.chart, 0, 0, 0);

         for(int row = 0; row < 5; ++row) {
            // Empty slots (0) leave their row blank.
            if (scores[row] != 0) {
               // Splits the score into five decimal digits, ten-thousands first, so 305 becomes
               // {0,0,3,0,5}.
               int[] digits = new int[5];
               digits[0] = scores[row] / 10000;
               digits[1] = scores[row] % 10000 / 1000;
               digits[2] = scores[row] % 1000 / 100;
               digits[3] = scores[row] % 100 / 10;
               digits[4] = scores[row] % 10;
               int firstDigit = 0;

               int digit;
               int offset;
               // Skip leading zeros
               for(digit = 0; digit < 5; ++digit) {
                  if (digits[digit] != 0) {
                     firstDigit = digit;
                     break;
                  }
               }

               // Each digit keeps the column of its place value, so numbers are right-aligned.
               // With 305, firstDigit is 2 and digits are drawn at x 128, 142 and 156 in row y 93
               // + row * 42.
               for(digit = firstDigit; digit < 5; ++digit) {
                  // A 10 by 12 window is clipped for this digit cell.
                  graphics.setClip(100 + digit * 14, 93 + row * 42, 10, 12);
                  // Horizontal offset of the digit inside the digit strip image
                  offset = 0;
                  switch(digits[digit]) {
                  case 0:
                     offset = 0;
                     break;
                  case 1:
                     offset = 15;
                     break;
                  case 2:
                     offset = 29;
                     break;
                  case 3:
                     offset = 45;
                     break;
                  case 4:
                     offset = 60;
                     break;
                  case 5:
                     offset = 75;
                     break;
                  case 6:
                     offset = 90;
                     break;
                  case 7:
                     offset = 105;
                     break;
                  case 8:
                     offset = 119;
                     break;
                  case 9:
                     offset = 134;
                  }

                  // The digit strip is shifted left by the glyph's offset, so only the wanted
                  // glyph falls inside the clip. For digit 3 in column 2, the clip starts at x 128
                  // and the strip is drawn at x 128 - 45 = 83.
                  graphics.drawImage(ImageAssets.mainDigits, 100 + digit * 14 - offset, 93 + row * 42, 0);
               }
            }
         }

      // The chart case falls through to here. These states draw nothing.
      case 6:
      case 7:
      case 8:
      default:
         break;
      // Pause shows a single full-screen image.
      case 9:
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(ImageAssets.mainPause, 0, 0, 0);
      }

   }

    /**
     * Game loop. Input is handled first according to the current state, then the music is updated,
     * then time-driven transitions or a game update run. Because of the else-if chains, at most
     * one key is acted on per state per frame. serviceRepaints waits for paint to finish before
     * the frame time is measured.
     */
    public final void run() {
       while(running) {
          long startTime = System.currentTimeMillis();
          switch(state) {
          case -2:
             // Left soft turns music on and right soft turns it off. Either one drops the prompt
             // image and opens the menu.
             if (AnyFlagCache.isLeftSoftPressed()) {
                AnyFlagCache.clearLeftSoft();
                musicOn = true;
                ImageAssets.sound = null;
                System.gc();
                state = -1;
             } else if (AnyFlagCache.isRightSoftPressed()) {
                AnyFlagCache.clearRightSoft();
                musicOn = false;
                ImageAssets.sound = null;
                System.gc();
                state = -1;
             }
             break;
          case -1:
             // Up goes from 0 to 5, from 1 to 0, and otherwise up one row (index minus 2). Down
             // goes from 0 to 1, from the bottom row back to 0, and otherwise plus 2.
             if (AnyFlagCache.isUpPressed()) {
                AnyFlagCache.clearUp();
                if (menuIndex == 0) {
                   menuIndex = 5;
                } else if (menuIndex == 1) {
                   menuIndex = 0;
                } else {
                   menuIndex -= 2;
                }
             } else if (AnyFlagCache.isDownPressed()) {
                AnyFlagCache.clearDown();
                if (menuIndex == 0) {
                   menuIndex = 1;
                } else if (menuIndex == 5 || menuIndex == 6) {
                   menuIndex = 0;
                } else {
                   menuIndex += 2;
                }
             } else if (AnyFlagCache.isLeftPressed()) {
                AnyFlagCache.clearLeft();
                if (menuIndex == 2) {
                   menuIndex = 1;
                } else if (menuIndex == 4) {
                   menuIndex = 3;
                } else if (menuIndex == 6) {
                   menuIndex = 5;
                }
             } else if (AnyFlagCache.isRightPressed()) {
                AnyFlagCache.clearRight();
                if (menuIndex == 1) {
                   menuIndex = 2;
                } else if (menuIndex == 3) {
                   menuIndex = 4;
                } else if (menuIndex == 5) {
                   menuIndex = 6;
                }
             } else if (AnyFlagCache.isFirePressed()) {
                AnyFlagCache.clearFire();
                loadStage();
             } else if (AnyFlagCache.isLeftSoftPressed()) {
                AnyFlagCache.clearLeftSoft();
                loadStage();
             }
             break;
          // During play, input handling belongs to GameController.
          case 0:
             GameController.instance.handleInput();
             break;
          case 1:
             // Level select grid; a level is reachable only once unlocked by the high score
             if (AnyFlagCache.isUpPressed()) {
                AnyFlagCache.clearUp();
                switch(levelIndex) {
                case 0:
                   if (highScore >= 12) {
                      levelIndex = 12;
                   }
                   break;
                case 1:
                   if (highScore >= 13) {
                      levelIndex = 13;
                   }
                   break;
                case 2:
                   if (highScore >= 14) {
                      levelIndex = 14;
                   }
                   break;
                case 3:
                   levelIndex = 2;
                   break;
                case 4:
                   levelIndex = 1;
                   break;
                case 5:
                   levelIndex = 0;
                   break;
                case 6:
                   levelIndex = 5;
                   break;
                case 7:
                   levelIndex = 4;
                   break;
                case 8:
                   levelIndex = 3;
                   break;
                case 9:
                   levelIndex = 8;
                   break;
                case 10:
                   levelIndex = 7;
                   break;
                case 11:
                   levelIndex = 6;
                   break;
                case 12:
                   levelIndex = 11;
                   break;
                case 13:
                   levelIndex = 10;
                   break;
                case 14:
                   levelIndex = 9;
                }
             } else if (AnyFlagCache.isDownPressed()) {
                AnyFlagCache.clearDown();
                switch(levelIndex) {
                case 0:
                   if (highScore >= 5) {
                      levelIndex = 5;
                   }
                   break;
                case 1:
                   if (highScore >= 4) {
                      levelIndex = 4;
                   }
                   break;
                case 2:
                   if (highScore >= 3) {
                      levelIndex = 3;
                   }
                   break;
                case 3:
                   if (highScore >= 8) {
                      levelIndex = 8;
                   }
                   break;
                case 4:
                   if (highScore >= 7) {
                      levelIndex = 7;
                   }
                   break;
                case 5:
                   if (highScore >= 6) {
                      levelIndex = 6;
                   }
                   break;
                case 6:
                   if (highScore >= 11) {
                      levelIndex = 11;
                   }
                   break;
                case 7:
                   if (highScore >= 10) {
                      levelIndex = 10;
                   }
                   break;
                case 8:
                   if (highScore >= 9) {
                      levelIndex = 9;
                   }
                   break;
                case 9:
                   if (highScore >= 14) {
                      levelIndex = 14;
                   }
                   break;
                case 10:
                   if (highScore >= 13) {
                      levelIndex = 13;
                   }
                   break;
                case 11:
                   if (highScore >= 12) {
                      levelIndex = 12;
                   }
                   break;
                case 12:
                   levelIndex = 0;
                   break;
                case 13:
                   levelIndex = 1;
                   break;
                case 14:
                   levelIndex = 2;
                }
             } else if (AnyFlagCache.isLeftPressed()) {
                AnyFlagCache.clearLeft();
                switch(levelIndex) {
                case 0:
                   if (highScore >= 2) {
                      levelIndex = 2;
                   }
                   break;
                case 1:
                   levelIndex = 0;
                   break;
                case 2:
                   levelIndex = 1;
                   break;
                case 3:
                   if (highScore >= 4) {
                      levelIndex = 4;
                   }
                   break;
                case 4:
                   if (highScore >= 5) {
                      levelIndex = 5;
                   }
                   break;
                case 5:
                   levelIndex = 3;
                   break;
                case 6:
                   if (highScore >= 8) {
                      levelIndex = 8;
                   }
                   break;
                case 7:
                   levelIndex = 6;
                   break;
                case 8:
                   levelIndex = 7;
                   break;
                case 9:
                   if (highScore >= 10) {
                      levelIndex = 10;
                   }
                   break;
                case 10:
                   if (highScore >= 11) {
                      levelIndex = 11;
                   }
                   break;
                case 11:
                   levelIndex = 9;
                   break;
                case 12:
                   if (highScore >= 14) {
                      levelIndex = 14;
                   }
                   break;
                case 13:
                   levelIndex = 12;
                   break;
                case 14:
                   levelIndex = 13;
                }
             } else if (AnyFlagCache.isRightPressed()) {
                AnyFlagCache.clearRight();
                switch(levelIndex) {
                case 0:
                   if (highScore >= 1) {
                      levelIndex = 1;
                   }
                   break;
                case 1:
                   if (highScore >= 2) {
                      levelIndex = 2;
                   }
                   break;
                case 2:
                   levelIndex = 0;
                   break;
                case 3:
                   if (highScore >= 5) {
                      levelIndex = 5;
                   }
                   break;
                case 4:
                   levelIndex = 3;
                   break;
                case 5:
                   levelIndex = 4;
                   break;
                case 6:
                   if (highScore >= 7) {
                      levelIndex = 7;
                   }
                   break;
                case 7:
                   if (highScore >= 8) {
                      levelIndex = 8;
                   }
                   break;
                case 8:
                   levelIndex = 6;
                   break;
                case 9:
                   if (highScore >= 11) {
                      levelIndex = 11;
                   }
                   break;
                case 10:
                   levelIndex = 9;
                   break;
                case 11:
                   levelIndex = 10;
                   break;
                case 12:
                   if (highScore >= 13) {
                      levelIndex = 13;
                   }
                   break;
                case 13:
                   if (highScore >= 14) {
                      levelIndex = 14;
                   }
                   break;
                case 14:
                   levelIndex = 12;
                }
             } else if (AnyFlagCache.isFirePressed()) {
                // Starts the chosen level, freeing the title images first.
                AnyFlagCache.clearFire();
                ImageAssets.releaseTitle();
                GameController.instance.advanceLevel(levelIndex);
                state = 0;
             } else if (AnyFlagCache.isLeftSoftPressed()) {
                AnyFlagCache.clearLeftSoft();
                ImageAssets.releaseTitle();
                GameController.instance.advanceLevel(levelIndex);
                state = 0;
             } else if (AnyFlagCache.isRightSoftPressed()) {
                AnyFlagCache.clearRightSoft();
                ImageAssets.releaseTitle();
                ImageAssets.loadMenu();
                state = -1;
             }
             break;
          case 2:
          case 3:
             // Back from an info page frees its image and reloads the menu images. It returns to
             // the game only from page 2 with subStage 1.
             if (AnyFlagCache.isRightSoftPressed()) {
                AnyFlagCache.clearRightSoft();
                ImageAssets.info = null;
                System.gc();
                ImageAssets.loadMenu();
                if (state == 2 && subStage == 1) {
                   state = 0;
                } else {
                   state = -1;
                }
             }
             break;
          case 4:
             if (AnyFlagCache.isRightSoftPressed()) {
                AnyFlagCache.clearRightSoft();
                ImageAssets.setPanel = null;
                ImageAssets.setCoin = null;
                System.gc();
                ImageAssets.loadMenu();
                if (stageIndex == 1) {
                   state = 0;
                } else {
                   state = -1;
                }
             } else if (AnyFlagCache.isLeftSoftPressed()) {
                AnyFlagCache.clearLeftSoft();
                if (!musicOn) {
                   musicOn = true;
                } else {
                   musicOn = false;
                }
             } else if (AnyFlagCache.isFirePressed()) {
                AnyFlagCache.clearFire();
                if (!musicOn) {
                   musicOn = true;
                } else {
                   musicOn = false;
                }
             }
             break;
          case 5:
             if (AnyFlagCache.isRightSoftPressed()) {
                AnyFlagCache.clearRightSoft();
                ImageAssets.setPanel = null;
                ImageAssets.setCoin = null;
                System.gc();
                ImageAssets.loadMenu();
                state = -1;
             }
             break;
          case 9:
             // Any key leaves the pause screen; the key that was used is consumed
             if (AnyFlagCache.isAnyKeyPressed()) {
                if (AnyFlagCache.isLeftSoftPressed()) {
                   AnyFlagCache.clearLeftSoft();
                } else if (AnyFlagCache.isFirePressed()) {
                   AnyFlagCache.clearFire();
                } else if (AnyFlagCache.isDownPressed()) {
                   AnyFlagCache.clearDown();
                } else if (AnyFlagCache.isLeftPressed()) {
                   AnyFlagCache.clearLeft();
                } else if (AnyFlagCache.isUpPressed()) {
                   AnyFlagCache.clearUp();
                } else if (AnyFlagCache.isRightPressed()) {
                   AnyFlagCache.clearRight();
                } else if (AnyFlagCache.isRightSoftPressed()) {
                   AnyFlagCache.clearRightSoft();
                } else if (AnyFlagCache.isKey0Pressed()) {
                   AnyFlagCache.clearKey0();
                } else if (AnyFlagCache.isKey1Pressed()) {
                   keys &= -2;
                } else if (AnyFlagCache.isKey3Pressed()) {
                   keys &= -3;
                } else if (AnyFlagCache.isKey7Pressed()) {
                   AnyFlagCache.clearKey7();
                } else if (AnyFlagCache.isKey9Pressed()) {
                   keys &= -9;
                } else if (AnyFlagCache.isPoundPressed()) {
                   keys &= -65;
                } else if (AnyFlagCache.isStarPressed()) {
                   keys &= -33;
                } else if (AnyFlagCache.isClearKeyPressed()) {
                   keys &= -129;
                } else if (AnyFlagCache.isBackKeyPressed()) {
                   keys &= -2049;
                }
                ImageAssets.mainPause = null;
                System.gc();
                // The track was released on pause, so clearing musicActive makes the block below
                // reload and restart it in this same frame.
                if (musicOn) {
                   musicActive = false;
                }

                state = previousState;
             }
          }

          // Music plays while musicOn is true. The first frame with it set and musicActive
          // clear, outside the pause screen, loads and starts the track. The first frame with it
          // clear stops and releases the player.
          if (musicOn) {
             if (!musicActive && state != 9) {
                musicActive = true;
                music.load();
                music.play();
             }
          } else if (musicActive) {
             musicActive = false;
             AudioPlayer.stop();
             AudioPlayer.release();
             System.gc();
          }

          switch(state) {
          case -4:
             // Each logo stays for 10 frames, about one second at the frame pace. Its image is
             // freed before the next one shows. The heads images load while the second logo is on
             // screen.
             ++frameTick;
             if (frameTick == 10) {
                ImageAssets.logos[imageIndex] = null;
                frameTick = 0;
                ++imageIndex;
                if (imageIndex > 1) {
                   ImageAssets.logos = null;
                   imageIndex = 0;
                   state = -3;  
                } else if (imageIndex == 1) {
                   ImageAssets.loadHeads();
                }
             }
             break;
          case -3:
             // Seven head images show for 15 frames each. The menu and sound images are loaded
             // ahead of time at images 3 and 5, then the sound prompt follows.
             ++frameTick;
             if (frameTick == 15) {
                ImageAssets.heads[imageIndex] = null;
                frameTick = 0;
                ++imageIndex;
                if (imageIndex > 6) {
                   ImageAssets.heads = null;
                   imageIndex = 0;
                   state = -2;
                } else if (imageIndex == 3) {
                   ImageAssets.loadMenu();
                } else if (imageIndex == 5) {
                   ImageAssets.loadSound();
                }
             }
             break;
          case 0:
             GameController.instance.update();
             break;
          // Exit happens in the same pass that loadStage sets state 6. Clearing running ends the
          // loop after this frame's repaint and sleep.
          case 6:
             AudioPlayer.release();
             running = false;
             this.midlet.exitApp();
          }

          this.repaint();
          this.serviceRepaints();
          long elapsed = System.currentTimeMillis() - startTime;

          // Aim for roughly 10 frames per second
          try {
             // Sleeps for the rest of a 100 ms frame, for example 70 ms after a 30 ms frame. A
             // slow frame still sleeps 1 ms so other threads get to run.
             if (elapsed < 100L) {
                Thread.sleep(100L - elapsed);
             } else {
                Thread.sleep(1L);
             }
          } catch (InterruptedException e) {
             e.printStackTrace();
          }
       }

    }

   /**
    * Sets one bit in keys per key; negative codes are device-specific. Keys 2, 4, 5, 6 and 8 share
    * a bit with a negative code, so either key sets the same bit.
    */
   protected final void keyPressed(int keyCode) {
      // Bits 1 to 64 belong to keys 1, 3, 7, 9, 0, star and pound. Bits 128 to 2048 belong to
      // codes -8, -7, -6 and -11. Bits 1024 to 32768 belong to codes -5 to -1 or their paired
      // number keys.
      switch(keyCode) {
      case -11:
         keys |= 2048;
         break;
      case -8:
         keys |= 128;
         break;
      case -7:
         keys |= 256;
         break;
      case -6:
         keys |= 512;
         break;
      case -5:
      case KEY_NUM5:
         keys |= 1024;
         break;
      case -4:
      case KEY_NUM6:
         keys |= 4096;
         break;
      case -3:
      case KEY_NUM4:
         keys |= 8192;
         break;
      case -2:
      case KEY_NUM8:
         keys |= 16384;
         break;
      case -1:
      case KEY_NUM2:
         keys |= 32768;
         break;
      case KEY_POUND:
         keys |= 64;
         break;
      case KEY_STAR:
         keys |= 32;
         break;
      case KEY_NUM0:
         keys |= 16;
         break;
      case KEY_NUM1:
         keys |= 1;
         break;
      case KEY_NUM3:
         keys |= 2;
         break;
      case KEY_NUM7:
         keys |= 4;
         break;
      case KEY_NUM9:
         keys |= 8;
      }

   }

   /**
    * Clears the bit that keyPressed set for the same code by and-ing with its complement. For
    * example, -1025 is ~1024, so code -5 or key 5 clears bit 1024. Releasing either key of a
    * shared pair clears the bit even if the other key is still held.
    */
   protected final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -11:
         keys &= -2049;
         break;
      case -8:
         keys &= -129;
         break;
      case -7:
         keys &= -257;
         break;
      case -6:
         keys &= -513;
         break;
      case -5:
      case KEY_NUM5:
         keys &= -1025;
         break;
      case -4:
      case KEY_NUM6:
         keys &= -4097;
         break;
      case -3:
      case KEY_NUM4:
         keys &= -8193;
         break;
      case -2:
      case KEY_NUM8:
         keys &= -16385;
         break;
      case -1:
      case KEY_NUM2:
         keys &= -32769;
         break;
      case KEY_POUND:
         keys &= -65;
         break;
      case KEY_STAR:
         keys &= -33;
         break;
      case KEY_NUM0:
         keys &= -17;
         break;
      case KEY_NUM1:
         keys &= -2;
         break;
      case KEY_NUM3:
         keys &= -3;
         break;
      case KEY_NUM7:
         keys &= -5;
         break;
      case KEY_NUM9:
         keys &= -9;
      }

   }

    /**
     * Frees the main-menu images, then opens the screen for menuIndex. Each branch loads only the
     * images its screen draws.
     */
    private static void loadStage() {
       for(int i = 0; i < 7; ++i) {
          ImageAssets.mainCoins[i] = null;
       }

       ImageAssets.mainCoins = null;
       ImageAssets.menu = null;
       System.gc();
       switch(menuIndex) {
       // A new game starts at level 1 with score recording on. It reloads game assets and puts
       // GameController into state 13.
       case 0:
          state = 0;
          GameController.level = 1;
          GameController.reloadAssets();
          scoreRecording = true;
          GameController.setState(13); 
          break;
       case 1:
          // Games started from level select do not add to the score table.
          ImageAssets.loadTitle();
          scoreRecording = false;
          state = 1;
          break;
       case 2:
          ImageAssets.loadInfo(0);
          // subStage and stageIndex are reset so the back key on these screens returns to the
          // menu.
          subStage = 0;
          state = 2;
          break;
       case 3:
          ImageAssets.loadSetPanel();
          stageIndex = 0;
          state = 4;
          break;
       case 4:
          ImageAssets.loadInfo(1);
          state = 3;
          break;
       case 5:  
          ImageAssets.loadChart();
          state = 5;
          break;
       case 6:
          // State 6 is handled in the same pass of run, which exits the app.
          state = 6;
       }

    }

   /**
    * The titleChars images are drawn at the origin but clipped to the 33 by 33 button square, so
    * only the part under the button shows. The selected button uses titleChars[1] on a white
    * square. Unlocked buttons use titleChars[0] on black, and locked ones get the thumb image. The
    * full-screen clip is restored afterward.
    */
   private static void drawLevelButton(Graphics graphics, int level, int x, int y) {
      if (level == levelIndex) {
         graphics.drawImage(ImageAssets.white, x, y, 0);
         graphics.setClip(x, y, 33, 33);
         graphics.drawImage(ImageAssets.titleChars[1], 0, 0, 0);
         graphics.setClip(0, 0, 240, 320);
      } else {
         graphics.drawImage(ImageAssets.black, x, y, 0);
         if (level <= highScore) {
            graphics.setClip(x, y, 33, 33);
            graphics.drawImage(ImageAssets.titleChars[0], 0, 0, 0);
            graphics.setClip(0, 0, 240, 320);
         } else {
            graphics.drawImage(ImageAssets.thumb, x, y, 0);
         }

      }
   }

   /**
    * Switches screens directly, without the image loading or freeing that run and loadStage do
    * around their own transitions.
    */
   public static void setState(int newState) {
      state = newState;
   }
}
