/*
 * Lays out, draws and handles input for a set of components in the screen's back buffer: images,
 * buttons, radios, sliders and lists holding other components. Each factory call gives its
 * component the next id from componentCount, and lookups by id or name search the top-level
 * components and one level of list items. Call setComponents before drawAll or any focus method.
 * Heights are measured only while needsLayout is true, and focus moves read each component's y
 * from the last drawAll.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rendering system for modular GUI
*/

public final class GuiPanel
{
        /**
         * The layout states. State equal to topDownState lays components out top-down with
         * scrolling; state equal to bottomUpState stacks them up from the bottom.
         */
        public int topDownState           = 0;
        public int bottomUpState          = 1;
        /**
         * Taken off the canvas width to get contentWidth; the scrollbar is drawn in this strip.
         */
        public int margin                 = 6;
        /**
         * Pads lists and sets x insets; the top-down layout puts twice this between components,
         * the bottom-up layout once.
         */
        public int itemGap                = 5;
        //
        public int highlightColor         = 0xA60121;
        /**
         * Background behind a focused slider's value.
         */
        public int valueColor             = 0x640000;
        //
        public int lightBorderColor       = 0x777777;
        public int listBackColor          = 0x454545;
        public int darkBorderColor        = 0x252525;
        //
        public int scrollThumbColor       = 0xFFFFFF;
        public int scrollTrackColor       = 0x454545;
        //
        public int state;
        //
        public Graphics graphics;
        /**
         * Canvas width minus margin; the scrollbar sits at contentWidth + 2.
         */
        public int contentWidth;
        /**
         * Total laid-out height, rebuilt by each top-down drawAll; it bounds scrollOffset.
         */
        public int contentHeight;
        public int viewHeight;
        public BitmapFont font;
        /**
         * Running y during drawAll. After a top-down pass it equals contentHeight - scrollOffset,
         * which updateScroll compares with viewHeight.
         */
        public int cursorY;
        /**
         * On-screen y of the newly focused component; updateScroll moves it opposite to the
         * scroll.
         */
        public int focusY;
        /**
         * How many pixels the top-down content is shifted up.
         */
        public int scrollOffset;
        public int scrollPercent;
        /**
         * While true, every component is drawn and measures its height; drawAll clears it after
         * one pass.
         */
        public boolean needsLayout;
        /**
         * Set by the focus moves and cleared by updateScroll once the scroll is done.
         */
        public boolean scrolling;
        //
        public GuiComponent[] components;
        /**
         * Next id to hand out; list items are counted too.
         */
        public int componentCount;
        /**
         * The id of the focused component, not its array index.
         */
        public int focusIndex;

        //====================================================================

        public GuiPanel(GameScreen aGameScreen, int aState)
        {
                // The panel draws straight into the screen's back buffer and uses the screen's
                // font.
                graphics     = aGameScreen.backGraphics;
                contentWidth = aGameScreen.canvasWidth - margin;
                viewHeight   = aGameScreen.canvasHeight;
                font         = aGameScreen.font;
                //
                componentCount = 0;
                needsLayout  = true;
                //
                state        = aState;
        }


        /**
         * Copies the references into a new array, so later changes to the caller's array are not
         * seen, then focuses the first focusable component.
         */
        public final void setComponents(GuiComponent[] anArray)
        {
                //set
                components = new GuiComponent[anArray.length];
                for (int i = 0; i < anArray.length; i++)
                        components[i] = anArray[i];
                focusFirst();
        }

        //====================================================================
        // component list view
        //====================================================================

        public final GuiComponent createImage(final Image anImage)//always centered
        {
                // An anonymous component whose id is taken in the instance initializer. Its x is
                // the content centre, since it is drawn with HCENTER.
                return new GuiComponent()
                        {
                                public Image picture;

                                {//constructor
                                        id          = GuiPanel.this.componentCount++;
                                        type        = "image";
                                        focusable   = false;
                                        picture     = anImage;
                                        //
                                        x           = GuiPanel.this.contentWidth / 2;
                                        width       = picture.getWidth();
                                }

                                public final void draw()
                                {
                                        if (hidden)
                                                return;

                                        // Height is 0 until the first layout pass and is refreshed
                                        // only during layout.
                                        if (GuiPanel.this.needsLayout)
                                                height = picture.getHeight();

                                        graphics.drawImage( picture, x, y, Graphics.HCENTER | Graphics.TOP );
                                }
                        };
        }

        //====================================================================

        private class ListComponent extends GuiComponent
        {
                /**
                 * The list's own copy of its children; a refused or null entry stays null.
                 */
                public GuiComponent[] items;

                ListComponent(String aTitle, GuiComponent[] aList)
                {
                        id        = componentCount++;
                        type      = "list";
                        label     = aTitle;
                        focusable = false;
                        //
                        items     = new GuiComponent[aList.length];
                        x         = itemGap;
                        width     = contentWidth - itemGap*2;
                        //
                        for (int i = 0; i < aList.length; i++)
                                if (aList[i] != null)
                                {
                                        // Lookups search only one level of items, so a list inside
                                        // a list is not stored; its slot stays null and a message
                                        // is printed.
                                        if (aList[i].type.compareTo("list") != 0)
                                        {
                                                items[i] = aList[i];
                                                // The passed-in item is changed in place: it is
                                                // moved right by the list's x and narrowed to fit
                                                // inside the list.
                                                items[i].x += x;
                                                items[i].width = width - itemGap;
                                        }
                                        else
                                                System.out.println("ERROR : vpGUI.list.list : component 'list' in 'list'");
                                }
                }

                /**
                 * Unlike the other components, the list rebuilds its height on every draw, from
                 * the title's wrapped height plus each item's height and gap.
                 */
                public final void draw()
                {
                        if (hidden)
                                return;
                        //
                        graphics.setColor( listBackColor );
                        graphics.fillRect( x, y, width, height );//"height" was init in last call of "draw()" method...
                        //-------
                        graphics.setColor( darkBorderColor );
                        graphics.drawLine( x, y + height, x + width, y + height );
			graphics.drawLine( x + width, y, x + width, y + height );
			//---
			graphics.setColor( lightBorderColor );
			graphics.drawLine( x, y, x + width, y );
			graphics.drawLine( x, y, x, y + height );
			//
			height = font.drawWrapped(graphics, label, x + itemGap, y + itemGap, x + width, 0) + itemGap*2;
			//little triangle
			font.drawAligned( graphics, "\u0076", width, y, 9 );
			//line under title
			graphics.setColor( lightBorderColor );
			// Two lines, light then dark, sit just above the bottom padding of the title area.
			graphics.drawLine( x + 1, y + height - itemGap - 1, x + width - 1, y + height - itemGap - 1 );
                        graphics.setColor( darkBorderColor );
			graphics.drawLine( x + 1, y + height - itemGap, x + width - 1, y + height - itemGap );
			//list items
			for (int i = 0; i < items.length; i++)
                                if (items[i] != null)
                                {
                                        // Each item is placed below the ones before it and drawn
                                        // whenever the list draws, visible or not.
                                        items[i].y = height + y;

                                        items[i].draw();
                                        height += items[i].height;
                                        height += itemGap;
                                }
                }
        }

        public final GuiComponent createList(String aTitle, GuiComponent[] aList)
        {
                return new ListComponent(aTitle, aList);
        }

        //====================================================================

        public final GuiComponent createButton(final String aName, final String aText)
        {
                // An anonymous button centred on the content. yShifting is subtracted from y at
                // each draw; drawAll and list draws reset y before drawing.
                return new GuiComponent()
                        {
                                public int yShifting;

                                {//constructor
                                        id          = GuiPanel.this.componentCount++;
                                        type        = "button";
                                        name        = aName;
                                        label       = aText;
                                        focusable   = true;
                                        x           = GuiPanel.this.contentWidth / 2;
                                        // The width is the label's text width; the highlight is
                                        // sized from it.
                                        width       = font.getTextWidth(label);
                                }

                                public final void draw()
                                {
                                        if (hidden)
                                                return;

                                        y -= yShifting;

                                        // One font line plus 2 px.
                                        if (needsLayout)
                                                height  = font.lineHeight + 2;

                                        //button body
                                        if (label.length() > 4)
                                                graphics.drawImage(MIDLET.game.longButtonImage, x, y-3, Graphics.HCENTER | Graphics.TOP);
                                        else
                                                graphics.drawImage(MIDLET.game.shortButtonImage, x, y-3, Graphics.HCENTER | Graphics.TOP);
                                        //highlight
                                        if (focused)
                                        {
                                                graphics.setColor(highlightColor);
                                                // The highlight covers the label's width plus 3 px
                                                // on each side.
                                                graphics.fillRect(x - width/2 - 3, y - 1, width + 6, height);
                                        }
                                        //text
                                        font.drawAligned(graphics, label, x, y, Graphics.HCENTER | Graphics.TOP);
                                }
                        };
        }

        //====================================================================

        private class RadioComponent extends GuiComponent
        {
                /**
                 * Radios sharing this value form a group in which activateFocused leaves only one
                 * selected.
                 */
                public int groupId;
                public boolean selected;

                RadioComponent(String aName, String aText, int aGroup, boolean aValue)
                {
                        id       = componentCount++;
                        type     = "radio";
                        name     = aName;
                        label    = aText;
                        focusable = true;
                        //
                        groupId  = aGroup;

                        x        = itemGap;
                        width    = contentWidth - itemGap;
                        //
                        selected = aValue;
                }

                public final void draw()
                {
                        if (hidden)
                                return;

                        // During layout the text is drawn once just to get its height; the draws
                        // below overlay it.
                        if (needsLayout)
                                height = font.drawWrapped(graphics, "/ " + label, x + 5, y, x + width-10, 0);

                        //highlight
                        if (focused)
                        {
                                graphics.setColor(highlightColor);
                                graphics.fillRect(x, y - 2, width - itemGap, height + 4);
                        }

                        String radioButton = "/ ";
                        // "* " marks the selected radio and "/ " the others.
                        if (selected)
                                radioButton = "* ";

                        //text
                        font.drawWrapped(graphics, radioButton + label, x + 5, y, x + width-10, 0);
                }
        }

        public final GuiComponent createRadio(String aName, String aText, int aGroup, boolean aValue)
        {
                return new RadioComponent(aName, aText, aGroup, aValue);
        }

        //====================================================================

        private class SliderComponent extends GuiComponent
        {
                public int min;
                public int max;
                public int step;
                /**
                 * increaseSlider and decreaseSlider keep value within min and max, but the
                 * starting value is not clamped.
                 */
                public int value;

                SliderComponent(String aName, String aText, int aMin, int aMax, int aStep, int aValue)
                {
                        id               = componentCount++;
                        type             = "slider";
                        name             = aName;
                        label            = aText;
                        focusable        = true;
                        //
                        min = aMin; max = aMax; step = aStep; value = aValue;

                        x = itemGap;
                        width = contentWidth - itemGap;
                }

                public final void draw()
                {
                        if (hidden)
                                return;

                        String limLeft = "", limRight = "";

                        // Height comes from the wrapped label only; the value is drawn on the
                        // first line.
                        if (needsLayout)
                                height = font.drawWrapped(graphics, label, x, y, x + width-20, 0);

                        if (focused)
                        {
                                // An arrow shows only on a side where the value can still move.
                                if (value != min) { limLeft = "<"; }
                                if (value != max) { limRight = ">"; }

                                graphics.setColor( highlightColor );
                                graphics.fillRect( x, y - 2, width - itemGap, height + 4);
                                //
                                graphics.setColor( valueColor );
                                // The box ends where the right-aligned text ends, at x = width,
                                // and covers only the digits. Example: for value 50 with ">", it
                                // starts at width - w("50>") and is w("50") wide.
                                graphics.fillRect( width - font.getTextWidth(value + limRight), y - 1, font.getTextWidth("" + value), height + 2 );
                        }

                        font.drawWrapped(graphics, label, x, y, x + width-20, 0);
                        // Anchor 9 makes the text end at x = width.
                        font.drawAligned(graphics, limLeft + value + limRight, width, y, 9);
                }
        }

        public final GuiComponent createSlider(String aName, String aText, int aMin, int aMax, int aStep, int aValue)
        {
                return new SliderComponent(aName, aText, aMin, aMax, aStep, aValue);
        }

        //====================================================================
        // list movements
        //====================================================================

        public final void updateScroll()
	{
		// Meant to be called once per frame: each call moves the view 10 px, and it acts only in
		// the top-down state when the last drawAll ran past the view's bottom and a focus move set
		// scrolling. Example: with viewHeight 320 and focusY 300, each call adds 10 to
		// scrollOffset and takes 10 from focusY, until focusY reaches 213 or the offset hits its
		// limit.
		if (state == topDownState && cursorY > viewHeight)
    if (scrolling)//external control
    {
			// focusY tracks the focused component's y. While it is in the top third the view
			// scrolls up 10 px per call; in the bottom third it scrolls down 10 px. Scrolling
			// stops in the middle third, or when the offset reaches 1 or contentHeight -
			// viewHeight - 1. Example: a viewHeight of 320 gives a middle third from 106 to 213.
			if (focusY < viewHeight / 3)//state-up
      {
				scrollOffset -= 10;//speed
				focusY += 10;
				if (scrollOffset < 1)
        {
					scrollOffset = 1;
					scrolling = false;
				}
			}
      else if (focusY > viewHeight * 2 / 3)//state-down
      {
        focusY -= 10;
        // The offset is raised inside the test and then clamped.
        if ((scrollOffset += 10) > contentHeight - viewHeight - 1)//speed
        {
					scrollOffset = contentHeight - viewHeight - 1;
					scrolling = false;
				}
			}
      else//state-middle
				scrolling = false;
		}
	}

	public final void drawAll()
	{
		// in the bottom-up layout this stays as set for the previous item
		boolean drawItem = true;
		//
		if (state == topDownState)
    {
			// Content starts scrollOffset px above the view's top; each component is placed using
			// the height measured earlier.
			cursorY = -scrollOffset;
			for (int i = 0; i < components.length; i++)
        if (components[i] != null)
				{
					components[i].y = cursorY;
					// Outside layout, only components at least partly inside the view are drawn.
					if (needsLayout || (cursorY < viewHeight && cursorY + components[i].height > 0))
						components[i].draw();

					cursorY += components[i].height;
					cursorY += itemGap * 2;
				}
			// Adding back the offset gives the full content height, trailing gap included.
			contentHeight = cursorY + scrollOffset;

			//scroller
			int len = (contentHeight - viewHeight) / 10;
			// scrollPercent is scrollOffset as a percentage of the scrollable range. Example:
			// contentHeight 520 and viewHeight 320 give len 20, and offset 100 then gives 50.
			// Content within nine pixels of the view height gives len 0, and then 0 percent.
			scrollPercent = len == 0 ? 0 : (scrollOffset*10) / len;
			// The scroll thumb is 20 px tall.
			int height = 20;
			// Maps 0 to 100 percent onto y 2 to viewHeight - 22. Example: viewHeight 320 and 50
			// percent give 2 + 50 * 296 / 100 = 150. The clamp keeps it inside the track if the
			// percentage is over 100.
			int pos = 2 + ( (scrollPercent * (viewHeight - 4 - height)) / 100);
			if (pos > (viewHeight - height - 2))
				pos = viewHeight - height - 2;
			graphics.setColor(scrollTrackColor);
			graphics.fillRect(contentWidth + 2, 2, 2, viewHeight - 4);
			graphics.setColor(scrollThumbColor);
			graphics.fillRect(contentWidth + 2, pos, 2, height);

      if (needsLayout)
				needsLayout = false;
		}
    else if (state == bottomUpState)
    {
			// Components are stacked from the last to the first, starting one font line above the
			// bottom.
			cursorY = viewHeight - font.lineHeight;
			for (int i = components.length - 1; i >= 0; i--)
        if (components[i] != null)
				{
					// Each component's bottom sits at cursorY; the cursor then moves up by its
					// height and one itemGap.
					components[i].y = cursorY - components[i].height;
					if (needsLayout)
						drawItem = true;
					if (cursorY < viewHeight && cursorY + components[i].height > 0)
						drawItem = true;
					if (cursorY >= viewHeight)
						drawItem = false;
					if (drawItem)
						components[i].draw();
					cursorY -= components[i].height;
					cursorY -= itemGap;
				}
      if (needsLayout)
        needsLayout = false;
    }
  }

  //====================================================================
  // user actions
  //====================================================================

  public final void focusFirst()
  {
    // First clears focus on every focusable component, list items included, by walking all ids. It
    // then focuses the lowest such id; if there is none, focusIndex is left as it was.
    for (int i = 0; i < componentCount; i++)
    {
      GuiComponent c = findById(i);
      if (c != null)
        if (c.focusable)
          c.focused = false;
    }
    // find focusable
    for (int i = 0; i < componentCount; i++)
    {
      GuiComponent c = findById(i);
      if (c != null)
        if (c.focusable)
        {
          c.focused = true;
          //
          focusIndex = i;
          //
          return;
        }
    }
  }

  // Look down for focusable
  public final void focusNext()
  {
    if (focusIndex + 1 < componentCount)
    {
      // scrolling is set before the search, even when no later focusable component is found.
      // focusY takes the new component's y from the last drawAll. The component at focusIndex
      // must still be findable.
      scrolling = true;
      for (int i = focusIndex + 1; i < componentCount; i++)
      {
        GuiComponent c = findById(i);
        if (c != null)
          if (c.focusable)
          {
            // The old focus is cleared only once a new focusable component is found.
            findById(focusIndex).focused = false;
            c.focused = true;
            //
            focusIndex = i;
            //
            focusY = c.y;
            //
            return;
          }
      }
    }
  }

  // Look up for focusable
  public final void focusPrevious()
  {
    // Mirrors focusNext, searching toward lower ids and taking focusY from the component found.
    if (focusIndex - 1 >= 0)
    {
      scrolling = true;
      for (int i = focusIndex - 1; i >= 0; i--)
      {
        GuiComponent c = findById(i);
        if (c != null)
          if (c.focusable)
          {
            findById(focusIndex).focused = false;
            c.focused = true;
            //
            focusIndex = i;
            //
            focusY = c.y;
            //
            return;
          }
      }
    }
  }

  /**
   * Returns the focused component for the caller to act on. For a radio, every member of its group
   * is deselected first and then this one is selected. Example: activating the second of three
   * radios in a group leaves only it selected.
   */
  public final GuiComponent activateFocused()
  {
    GuiComponent c = findById(focusIndex);

    if (c.type.compareTo("radio") == 0)
    {
      GuiComponent[] r = findRadioGroup(((RadioComponent)c).groupId);
      for (int i = 0; i < r.length; i++)
        if (r[i] != null)
          ((RadioComponent)r[i]).selected = false;
      //current
      ((RadioComponent)c).selected = true;
    }

    return c;
  }

  public final void decreaseSlider()
  {
    // Does nothing unless the focused component is a slider.
    GuiComponent c = findById(focusIndex);

    if (c.type.compareTo("slider") == 0)
    {
      // Steps down only from above min, then clamps. Example: min 0, step 10 and value 5 give -5
      // at first, then 0.
      if (((SliderComponent)c).value > ((SliderComponent)c).min)
        ((SliderComponent)c).value -= ((SliderComponent)c).step;

      if (((SliderComponent)c).value < ((SliderComponent)c).min)
        ((SliderComponent)c).value = ((SliderComponent)c).min;
    }
  }

  public final void increaseSlider()
  {
    GuiComponent c = findById(focusIndex);

    if (c.type.compareTo("slider") == 0)
    {
      // Steps up only from below max, then clamps to max.
      if (((SliderComponent)c).value < ((SliderComponent)c).max)
        ((SliderComponent)c).value += ((SliderComponent)c).step;

      if (((SliderComponent)c).value > ((SliderComponent)c).max)
        ((SliderComponent)c).value = ((SliderComponent)c).max;
    }
  }

  //====================================================================
  // radio wrapper
  //====================================================================

  private GuiComponent[] findRadioGroup(int groupId)
  {
    // Room for every component the panel created; unused slots stay null.
    GuiComponent[] r = new GuiComponent[componentCount];
    // members found so far
    int memberCount = 0;

    // Collects radios with the given group from the top level and from inside lists, in array
    // order.
    for (int i = 0; i < components.length; i++)
      if (components[i] != null)
        if (components[i].type.compareTo("list") == 0)
          // list of many radios
          for (int j = 0; j < ((ListComponent)components[i]).items.length; j++)
          {
            if (((ListComponent)components[i]).items[j] != null)
              if (((ListComponent)components[i]).items[j].type.compareTo("radio") == 0)
                if (((RadioComponent)((ListComponent)components[i]).items[j]).groupId == groupId)
                {
                  r[memberCount] = ((ListComponent)components[i]).items[j];
                  memberCount++;
                }
          }
        else if (components[i].type.compareTo("radio") == 0)
          if (((RadioComponent)components[i]).groupId == groupId)
          {
            r[memberCount] = components[i];
            memberCount++;
          }

    return r;
  }

  //====================================================================
  // domesticated attributes
  //====================================================================

  public final boolean isRadioSelected(String rName)
  {
    // findByName returns null when no name matches; a name belonging to a non-radio fails the
    // cast.
    return ((RadioComponent)findByName(rName)).selected;
  }

  public final int getSliderValue(String sName)
  {
    return ((SliderComponent)findByName(sName)).value;
  }

  //====================================================================
  //--------------------------------------------------------------------

  private GuiComponent findById(int id)
  {
    // A list's own id is never matched; only its items are checked.
    for (int i = 0; i < components.length; i++)
      if (components[i] != null)
        if (components[i].type.compareTo("list") == 0)
        {// list of many
          for (int j = 0; j < ((ListComponent)components[i]).items.length; j++)
          {
            if (((ListComponent)components[i]).items[j] != null)
              if (((ListComponent)components[i]).items[j].id == id)
                return ((ListComponent)components[i]).items[j];
          }
        }
        else if (components[i].id == id)
          return components[i];
    // Null when no component has this id.
    return null;
  }

  //--------------------------------------------------------------------

  private GuiComponent findByName(String aName)
  {
    // Walks ids in increasing order, so with duplicate names the lowest id wins.
    for (int i = 0; i < componentCount; i++)
    {
      GuiComponent c = findById(i);
      if (c != null)
        if (c.name != null)
          if (c.name.compareTo(aName) == 0)
            return c;
    }
    return null;
  }
}
