/*
 * Loads a bitmap font from a resource and draws strings with it. The constructor reads, in order,
 * a glyph count, that many chars, that many int widths, an int byte length and that many encoded
 * image bytes. It then cuts the decoded strip into one image per glyph. getTextWidth and drawRun
 * find each char's glyph by a linear search of glyphChars. drawAligned moves the origin by an
 * anchor code and calls drawRun. drawWrapped splits text into lines, draws each line through
 * drawAligned and returns the height used. If loading throws, the constructor only prints a
 * message, so any array not yet assigned stays null.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * wrapper rendering bitmap font images
*/

public final class   BitmapFont
{
        /**
         * Set to the strip image's height, so every glyph has this height; drawWrapped also uses
         * it for line spacing.
         */
        public int    lineHeight           = 0;//font height
        /**
         * Extra advance added after each known glyph, the last one included, both when measuring
         * and when drawing.
         */
        public int    letterSpacing        = 1;//px
        public int    lineGap              = 2;//px
        /**
         * Advance used for any char that has no glyph, a space included.
         */
        public int    spaceWidth           = 10;//px
        /**
         * Parallel to glyphChars and glyphImages: entry i is the pixel width of glyph i in the
         * strip.
         */
        public int[]  glyphWidths;
        /**
         * One-char strings; only charAt(0) of each is compared, and the index links it to its
         * width and image.
         */
        public String[] glyphChars;//chars for drawing
        //
        private Image[] glyphImages;//images of font characters for drawing

        //====================================================================

        public BitmapFont(String fontFileName)
        {
                // Declared outside the try so the finally block can close it.
                DataInputStream dis = null;
                try
                {
                        // The resource is resolved through the midlet instance's class, so
                        // MIDLET.inst must already be set.
                        dis = new DataInputStream( MIDLET.inst.getClass().getResourceAsStream( fontFileName ) );
                        //
                        //string of right characters
                        int glyphNum = dis.readInt();
                        // readChar takes two bytes per char, so the file holds glyphNum two-byte
                        // chars after the count.
                        glyphChars = new String[glyphNum];
                        for (int i = 0; i < glyphNum; i++)
                                glyphChars[i] = "" + dis.readChar();
                        //
                        glyphWidths = new int[glyphNum];
                        // Widths follow the chars in the same order, one int per glyph.
                        for (int i = 0; i < glyphNum; i++)
                                glyphWidths[i] = dis.readInt();
                        //right picture
                        int length;
                        // The length is read and the buffer sized in a single expression, just
                        // before the image bytes.
                        byte[] bytes = new byte[ length = dis.readInt() ];
                        // readFully throws an EOFException if the stream ends early; the catch
                        // below handles it.
                        dis.readFully( bytes, 0, length );
                        // The whole strip is decoded once; glyph images are cut from it below.
                        Image bigImage = Image.createImage(bytes, 0, bytes.length);
                        //
                        glyphImages = new Image[glyphChars.length];
		        lineHeight = bigImage.getHeight();
		        int startShift = 0;
		        // Glyphs lie side by side with no gaps, so a glyph's x is the sum of the widths
		        // before it. Example: widths 5, 7 and 4 give x offsets 0, 5 and 12.
		        for (int i = 0; i < glyphChars.length; i++)
                        {
                                // Transform 0 copies the region as it is; each region spans the
                                // strip's full height.
                                glyphImages[i] = Image.createImage(bigImage, startShift, 0, glyphWidths[i], lineHeight, 0);
		                startShift += glyphWidths[i];
                        }
                }
                catch (Exception e)
		{
			// Loading stops at the first exception; the fields keep whatever was set before it.
			System.out.println( "ERROR : loading font : vpFont : " + fontFileName );
		}
                finally
                {
                        // the stream is closed whether the font loaded or not
                        try { if (dis != null) dis.close(); } catch (Exception e) {}
                }
	}

  /**
   * Returns the index of the first entry whose char matches, or -1 if there is none. Every
   * measured or drawn char costs one scan over all glyphs.
   */
  private int getGlyphIndex(char aChar)
  {
          //
          for (int i = 0; i < glyphChars.length; i++)
                  if (aChar == glyphChars[i].charAt(0))
                          return i;
          //
          return -1;
  }

	//====================================================================

  public final int getTextWidth(String aText)
  {
          // Every char of the string counts, a leading space included. Example: "ab" with widths 5
          // and 6 and letterSpacing 1 gives 6 + 7 = 13. An empty string gives 0.
          int strWidth = 0;
          int glyphIndex;
          //
          for (int i = 0; i < aText.length(); i++)
                  if ((glyphIndex = getGlyphIndex(aText.charAt(i))) != -1)
                          strWidth += glyphWidths[glyphIndex] + letterSpacing;
                  else
                          strWidth += spaceWidth;
          //
          return strWidth;
  }

  /**
   * Draws glyphs left to right with their top edge at yKord. The letterSpacing and spaceWidth
   * parameters hide the fields of the same name; drawAligned passes the field values.
   */
  private void drawRun(Graphics graphics, String s, int xKord, int yKord, int letterSpacing, int spaceWidth)
  {
          int realXkord = xKord;
          int glyphID;
          //
          for (int i = 0; i < s.length(); i++)
          {
                  // Only a space at index 0 is skipped, with no advance; any later space advances
                  // by spaceWidth.
                  if (i != 0 || s.charAt(i) != ' ')//skip a space in string start
                  {
                          if ((glyphID = getGlyphIndex(s.charAt(i))) != -1)//symbol supported
                          {
                                  // Anchor 0 places the glyph's top-left corner at the point.
                                  graphics.drawImage(glyphImages[glyphID], realXkord, yKord, 0);
                                  realXkord += glyphWidths[glyphID] + letterSpacing;
                          }
                          else
                                  realXkord += spaceWidth;
                  }
          }
  }

  //===========================================================

  /**
   * draw a simple string with user's shift: top+left, etc.
   * the anchor codes are this font's own values, not Graphics anchors
  */
  public final void drawAligned(Graphics graphics, String s, int xKord, int yKord, int alignAnchor)
  {
          // Both coordinates start at the given point; only the cases below move them.
          int realXkord = xKord;
          int realYkord = yKord;
          //
          switch (alignAnchor)
          {
                  // 6 puts the text one line height above y, 9 makes it end at x, 17 centres it on
                  // x and 36 centres it vertically on y; 10, 18, 40 and 48 combine these shifts.
                  // Any other code, 0 included, leaves the point as the top-left corner.
                  case 6  : realYkord = yKord - lineHeight;                            break;
                  case 9  : realXkord = xKord - getTextWidth(s);                       break;
                  // Example: a text 40 px wide drawn at x 120 starts at x 100.
                  case 17 : realXkord = xKord - getTextWidth(s) / 2;                   break;
                  case 36 : realYkord = yKord - lineHeight / 2;                        break;
                  case 10 : realXkord = xKord - getTextWidth(s); realYkord = yKord - lineHeight;                break;
                  case 18 : realXkord = xKord - getTextWidth(s) / 2; realYkord = yKord - lineHeight;           break;
                  case 40 : realXkord = xKord - getTextWidth(s); realYkord = yKord - lineHeight / 2;            break;
                  case 48 : realXkord = xKord - getTextWidth(s) / 2; realYkord = yKord - lineHeight / 2;       break;
                  default: break;
          }
          //Equal for all cases, "realXkord" is not ignored
          drawRun(graphics, s, realXkord, realYkord, letterSpacing, spaceWidth);
  }

  /**
   * draw a text: word wrapping, hyphenation
  */
  public final int drawWrapped(Graphics g, String s, int xKord, int yKord, int xLinkOfRight, int mode)
  {
          // Counts the lines drawn; the result is curLine * (lineHeight + lineGap). Mode 0 wraps
          // left-aligned at the saved break chars and compares each line's text width directly
          // with xLinkOfRight. Mode 1 breaks at any char, allows a width of xLinkOfRight - xKord
          // and centres each line between xKord and xLinkOfRight.
          int curLine          = 0;
          // Only mode 1 uses this.
          String hyphen        = null;
          //
          switch (mode)
          {
                  //-----------------------------------------------------------------
                  case 0://left
                  {
                          // startLineShift is where the current line begins, and curWordCharShift
                          // is the last saved break char (space, '.' or ','), where the line can
                          // be cut. curCharShift is the scan position.
                          int startLineShift   = 0;
                          int curWordCharShift = 0;
                          int curCharShift = 0;
                          while (curCharShift < s.length())
                          {
                                  // The index is raised before it is tested, so index 0 is never
                                  // checked as a break char and reaching the length triggers the
                                  // final flush.
                                  curCharShift++;
                                  //
                                  if (curCharShift == s.length())//the end of the string - draw all!
                                  {
                                          // The rest fits, or no break has been saved since the
                                          // line began, so it goes on one line; otherwise it is
                                          // cut at the saved break. Example: in "aa bb cc", if "aa
                                          // bb" fits but the whole text does not, the breaks at 2
                                          // and 5 are saved, "aa bb" is drawn, " cc" goes to the
                                          // next line with its leading space skipped, and two
                                          // lines are counted.
                                          if (getTextWidth( s.substring(startLineShift,curCharShift) ) < xLinkOfRight || curWordCharShift == startLineShift)
                                          {
                                                  drawAligned(g, s.substring(startLineShift, curCharShift), xKord, yKord + curLine * (lineHeight + lineGap), 0);
                                          }
                                          else
                                          {
                                                  drawAligned(g, s.substring(startLineShift, curWordCharShift), xKord, yKord + curLine * (lineHeight + lineGap), 0);
                                                  // The extra line taken by the split.
                                                  curLine++;
                                                  drawAligned(g, s.substring(curWordCharShift, curCharShift), xKord, yKord + curLine * (lineHeight + lineGap), 0);
                                          }
                                          // Counts the last line drawn.
                                          curLine++;
                                          // This break leaves the while loop, not the switch, and
                                          // so reaches the mode's return.
                                          break;
                                  }//go to the return
                                  //
                                  if (s.charAt(curCharShift) == ' ' || s.charAt(curCharShift) == '.' || s.charAt(curCharShift) == ',')//spaces
                                  {
                                          // A word wider than the line, with no break saved before it, runs on.
                                          if (getTextWidth( s.substring(startLineShift,curCharShift) ) < xLinkOfRight || curWordCharShift == startLineShift)
                                                  curWordCharShift = curCharShift;//"save" a space position
                                          else//we have gone out of paragraph right border with a last word!
                                          {
                                                  //first we draw the text before the word...
                                                  drawAligned(g, s.substring(startLineShift, curWordCharShift), xKord, yKord + curLine * (lineHeight + lineGap), 0);
                                                  // After a cut the new line begins at the saved break
                                                  // char, so a space there leads the line and drawRun
                                                  // skips it.
                                                  curLine++;
                                                  //... now to the next line without hyphen, starting on the break char
                                                  startLineShift = curWordCharShift;
                                                  // The break char just found becomes the only saved
                                                  // break of the new line.
                                                  curWordCharShift = curCharShift;
                                          }
                                  }
                                  else if (s.charAt(curCharShift) == '\n')//new-line character - in paragraph
                                  {
                                          // The '\n' ends the line; the text before it is drawn
                                          // whole if it fits, or split at the saved break.
                                          if (getTextWidth( s.substring(startLineShift,curCharShift) ) < xLinkOfRight || curWordCharShift == startLineShift)
                                          {
                                                  drawAligned(g, s.substring(startLineShift, curCharShift), xKord, yKord + curLine * (lineHeight + lineGap), 0);
                                                  // Both indices move past the '\n', so it is never
                                                  // drawn.
                                                  curWordCharShift = curCharShift + 1;
                                                  startLineShift = curCharShift + 1;
                                          }
                                          else//we have gone out of paragraph right border with a last word!
                                          {
                                                  //first we draw the text before the word...
                                                  drawAligned(g, s.substring(startLineShift, curWordCharShift), xKord, yKord + curLine * (lineHeight + lineGap), 0);
                                                  curLine++;
                                                  //... now to the next line without hyphen
                                                  drawAligned(g, s.substring(curWordCharShift, curCharShift), xKord, yKord + curLine * (lineHeight + lineGap), 0);
                                                  //
                                                  curWordCharShift = curCharShift + 1;
                                                  startLineShift = curCharShift + 1;
                                          }
                                          // One line counted per '\n', plus the one counted above
                                          // if the text was split.
                                          curLine++;
                                  }
                          }
                          //...the returning code
                          return (curLine*lineHeight + curLine*lineGap);
                  }
                  //-----------------------------------------------------------------
                  case 1://center
                  {
                          // Mode 1 keeps no word breaks; a line ends at whatever char makes it too
                          // wide.
                          int startLineShift   = 0;
                          int curCharShift     = 0;
                          // The line grows one char per pass while its text plus a "-" still fits.
                          while (curCharShift < s.length())
                          {
                                  //
                                  curCharShift++;
                                  // The end of the string is checked before the width, so the
                                  // final piece is drawn even if it is too wide.
                                  if (curCharShift == s.length())//the end of the string - draw all!
                                  {
                                          // Lines are centered on (xKord + xLinkOfRight) / 2,
                                          // because 17 (HCENTER | TOP) is the font's centering
                                          // code.
                                          drawAligned(g, s.substring(startLineShift, curCharShift), (xKord + xLinkOfRight) / 2, yKord + curLine * (lineHeight + lineGap), Graphics.HCENTER | Graphics.TOP);
                                          curLine++;
                                          break;
                                  }//go to the return
                                  // A trailing "-" is always counted, so room for a hyphen is kept
                                  // even when none is added. Example: xKord 10 and xLinkOfRight
                                  // 230 allow 220 px and centre lines on x 120.
                                  if (getTextWidth( s.substring(startLineShift,curCharShift) + "-" ) < (xLinkOfRight - xKord) )
                                          continue;
                                  //
                                  // The last char made the line too wide, so it starts the next one,
                                  // unless it is the line's only char.
                                  if (curCharShift - 1 > startLineShift)
                                          curCharShift--;
                                  //hyphen
                                  if (s.charAt(curCharShift) == '-' || s.charAt(curCharShift) == ' ')
                                          hyphen = "";
                                  else
                                          hyphen = "-";
                                  // No hyphen is added when the first char of the next line is '-'
                                  // or a space; otherwise the cut is marked with "-".
                                  drawAligned(g, s.substring(startLineShift, curCharShift) + hyphen, (xKord + xLinkOfRight) / 2, yKord + curLine * (lineHeight + lineGap), Graphics.HCENTER | Graphics.TOP);
                                  curLine++;
                                  // The char at the cut starts the next line, so a '-' there is
                                  // drawn at that line's start.
                                  startLineShift = curCharShift;
                          }
                          //...the returning code
                          return (curLine*lineHeight + curLine*lineGap);
                  }
          }
          // Any mode other than 0 or 1 draws nothing and returns 0.
          return (curLine*lineHeight + curLine*lineGap);
  }
}
