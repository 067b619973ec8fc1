/*
 * A menu widget whose public fields, set by the caller, describe its origin, box size, Graphics
 * anchor, align bits and type. layout turns these into a text position, and draw renders the item
 * according to its type, using a Settings font and MenuItem effects. Types 2, 3 and 4 are
 * single-line buttons with a selection bar, 1 and 6 are wrapped, scrollable text, 5 draws only its
 * overlay, and 7, 8 and 9 pair a label with a value field and an optional caption box. layout must
 * run before draw, because draw reads textX, textY, baseX and baseY from it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem
{

	public TextItem()
	{
		// lineCount divides the text length in layout, so it must never be zero.
		lineCount = 1;
		scrollOffset = 0;
		visibleCount = 0;
		enabledFlag = true;
		textLeft = 0;
	}

	public final void layout(int x, int y, Settings font)
	{
		// baseX and baseY keep the unaligned position for the overlay, while textX and textY start
		// there and are then shifted by the anchor and align rules.
		baseX = x + originX;
		baseY = y + originY;
		textX = x + originX;
		textY = y + originY;
		// The else branch tests only the type, so items of type 1 or 6 are laid out even when they
		// are not visible.
		if(visible
				&& (type == 4 || type == 2 || type == 3 || type == 7 || type == 8 || type == 9))
		{
			// With no text, textX and textY stay at the base position.
			if(text == null)
				return;
			// Horizontal anchor: HCENTER means the base x is the box centre, LEFT the left edge,
			// RIGHT the right edge. Align bits 1, 2 and 4 put the text at the left plus margin,
			// centred, or at the right minus margin.
			if((anchor & Graphics.HCENTER) != 0)
			{
				if((align & 1) != 0)
					textX = (textX - (width >> 1)) + margin;
				else
				if((align & 2) != 0)
					textX -= font.textWidth(text.length() / lineCount) >> 1;
				else
				if((align & 4) != 0)
					textX = ((textX + (width >> 1)) - font.textWidth(text.length() / lineCount)) - margin;
			} else
			if((anchor & Graphics.LEFT) != 0)
			{
				if((align & 1) != 0)
					textX += margin;
				else
				if((align & 2) != 0)
					textX += ((width - font.textWidth(text.length() / lineCount)) >> 1);
				else
				if((align & 4) != 0)
					textX = (textX + width - font.textWidth(text.length() / lineCount)) - margin;
			} else
			if((anchor & Graphics.RIGHT) != 0)
			{
				if((align & 1) != 0)
					textX = (textX - width) + margin;
				else
				if((align & 2) != 0)
					textX = (textX - (width >> 1) - (font.textWidth(text.length()) >> 1));
				else
				if((align & 4) != 0)
					textX -= font.textWidth(text.length() / lineCount);
			}
			// Vertical anchor: VCENTER means the base y is the box centre, TOP the top, BOTTOM the
			// bottom. Align bits 8, 0x10 and 0x20 choose top, middle or bottom. In the shift
			// forms, subtraction binds before >>, so height 40 and text height 10 give +15.
			if((anchor & Graphics.VCENTER) != 0)
			{
				if((align & 8) != 0)
					textY = (textY - (height >> 1)) + margin;
				else
				if((align & 0x10) != 0)
					textY -= font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					textY = (textY + (height >> 1)) - (font.textHeight(lineCount) >> 1);
			} else
			if((anchor & Graphics.TOP) != 0)
			{
				if((align & 8) != 0)
					textY += margin;
				else
				if((align & 0x10) != 0)
					textY += height - font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					textY = (textY + height - font.textHeight(lineCount)) - margin;
			} else
			if((anchor & Graphics.BOTTOM) != 0)
			{
				if((align & 8) != 0)
					textY = (textY - height) + margin;
				else
				if((align & 0x10) != 0)
					textY -= height + font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					textY = (textY - font.textHeight(lineCount)) - margin;
			}
		} else
		if(type == 1 || type == 6)
		{
			// Wrapped types ignore the horizontal align bits and always start at the box's left
			// edge plus margin, since the text is wrapped across width when drawn.
			if((anchor & Graphics.HCENTER) != 0)
			{
				textX = (textX - (width >> 1)) + margin;
			} else
			if((anchor & Graphics.LEFT) != 0)
			{
				textX += margin;
			} else
			if((anchor & Graphics.RIGHT) != 0)
			{
				textX = (textX - width) + margin;
			}
			if((anchor & Graphics.VCENTER) != 0)
			{
				if((align & 8) != 0)
					textY = (textY - (height >> 1)) + margin;
				else
				if((align & 0x10) != 0)
					textY -= font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					textY =(textY+ (height >> 1)) - (font.textHeight(lineCount) >> 1);
			} else
			if((anchor & Graphics.TOP) != 0)
			{
				if((align & 8) != 0)
					textY += margin;
				else
				if((align & 0x10) != 0)
					textY += height - font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					textY = (textY + height - font.textHeight(lineCount)) - margin;
			} else
			if((anchor & Graphics.BOTTOM) != 0)
			{
				if((align & 8) != 0)
					textY = (textY - height) + margin;
				else
				if((align & 0x10) != 0)
					textY -= height + font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					textY = (textY - font.textHeight(lineCount)) - margin;
			}
		}
	}

	/**
	 * Does the same alignment as layout, but for the value buffer, and writes drawX/drawY instead
	 * of textX/textY.
	 */
	private void layoutValue(int x, int y, Settings font, StringBuffer buf)
	{
		drawX = x + originX;
		drawY = y + originY;
		if(visible)
		{
			// For other types, or with a null buffer, drawX and drawY stay at origin plus x and y.
			if(type != 7 && type != 8 && type != 9 || buf == null)
				return;
			if((anchor & Graphics.HCENTER) != 0)
			{
				if((align & 1) != 0)
					drawX = (drawX - (width >> 1)) + margin;
				else
				if((align & 2) != 0)
					drawX -= font.textWidth(buf.length() / lineCount) >> 1;
				else
				if((align & 4) != 0)
					drawX = ((drawX + (width >> 1)) - font.textWidth(buf.length() / lineCount)) - margin;
			} else
			if((anchor & Graphics.LEFT) != 0)
			{
				if((align & 1) != 0)
					drawX += margin;
				else
				if((align & 2) != 0)
					drawX += ((width - font.textWidth(buf.length() / lineCount)) >> 1);
				else
				if((align & 4) != 0)
					drawX = (drawX + width - font.textWidth(buf.length() / lineCount)) - margin;
			} else
			if((anchor & Graphics.RIGHT) != 0)
			{
				if((align & 1) != 0)
					drawX = (drawX - width) + margin;
				else
				if((align & 2) != 0)
					drawX = (drawX - (width >> 1) - (font.textWidth(buf.length()) >> 1));
				else
				if((align & 4) != 0)
					drawX -= font.textWidth(buf.length() / lineCount);
			}
			if((anchor & Graphics.VCENTER) != 0)
			{
				if((align & 8) != 0)
					drawY = (drawY - (height >> 1)) + margin;
				else
				if((align & 0x10) != 0)
					drawY -= font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					drawY = (drawY + (height >> 1)) - (font.textHeight(lineCount) >> 1);
			} else
			if((anchor & Graphics.TOP) != 0)
			{
				if((align & 8) != 0)
					drawY += margin;
				else
				if((align & 0x10) != 0)
					drawY += height - font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					drawY = ((drawY + height) - font.textHeight(lineCount)) - margin;
			} else
			if((anchor & Graphics.BOTTOM) != 0)
			{
				if((align & 8) != 0)
					drawY = (drawY - height) + margin;
				else
				if((align & 0x10) != 0)
					drawY -= height + font.textHeight(lineCount) >> 1;
				else
				if((align & 0x20) != 0)
					drawY = (drawY - font.textHeight(lineCount)) - margin;
			}
		}
	}

	public final void draw(Graphics g, Settings font)
	{
		// The scroll-down arrow appears only for type 6, and only while lines remain below the
		// visible window, for example 10 lines, 4 visible and offset 3.
		if(type == 6 && visibleCount < lineCount
				&& scrollOffset + visibleCount < lineCount)
		{
			// Subtracting a quarter of the image width centres the half-width clip on x 120.
			int x = 120 - MenuRenderer.arrowImage.getWidth() / 4;
			int y = 267 - MenuRenderer.arrowImage.getHeight();
			// The clip is half the image width, so only one half of the arrow image shows.
			g.setClip(x, y, MenuRenderer.arrowImage.getWidth()/ 2, MenuRenderer.arrowImage.getHeight());
			// The image is drawn half its width to the left of the clip, so the clip shows its
			// right half; the clip is then restored to the full 240 × 297 area.
			g.drawImage(MenuRenderer.arrowImage, x - MenuRenderer.arrowImage.getWidth() / 2, y, 0);
			g.setClip(0, 0, 240, 297);
		}
		if(visible && (type == 4 || type == 2 || type == 3))
		{
			if(overlay != null)
				overlay.draw(g, baseX, baseY, iconState, textLeft, anchor);
			if(text == null)
				return;

			// iconState 1 and 2 both draw the highlight bar at x 120 and use activeEffect, and 0
			// uses normalEffect; any other value leaves the current effect in place.
			switch(iconState)
			{
			case 0:
				font.applyEffect(normalEffect);
				break;

			case 1:
				// This centres the bar on one line of text: with a bar 30 high and a text height
				// of 20, it starts at textY - (10 + 3) / 2, which is textY - 6.
				g.drawImage(MenuRenderer.selectedButtonImage, 120, textY - ((MenuRenderer.selectedButtonImage.getHeight() - font.textHeight(1)) + 3) / 2, Graphics.HCENTER | Graphics.TOP);
				font.applyEffect(activeEffect);
				break;

			case 2:
				g.drawImage(MenuRenderer.selectedButtonImage,120, textY - ((MenuRenderer.selectedButtonImage.getHeight() - font.textHeight(1)) + 3) / 2, Graphics.HCENTER | Graphics.TOP);
				font.applyEffect(activeEffect);
				break;
			}
			// Applied after the state effect, so a disabled item shows pressedEffect even when it
			// is selected.
			if(!enabledFlag)
				font.applyEffect(pressedEffect);
			font.drawText(g, textX, textY, text);
			// Resetting to normalEffect keeps the next item from inheriting this item's effect.
			font.applyEffect(normalEffect);
		} else
		if(visible && type == 5)
		{
			if(overlay != null)
				overlay.draw(g, baseX, baseY, iconState, textLeft, anchor);
			// Type 5 returns here, so it never gets a caption.
			return;
		}
		if(visible && (type == 6 || type == 1))
		{
			if(overlay != null)
				overlay.draw(g, baseX, baseY, iconState, textLeft, anchor);
			if(text != null)
			{
				switch(iconState)
				{
				case 0:
					font.applyEffect(normalEffect);
					break;

				case 1:
					font.applyEffect(activeEffect);
					break;

				case 2:
					font.applyEffect(activeEffect);
					break;
				}
				justify = (align & 2) != 0;
				// Keeps scrollOffset within 0..lineCount - visibleCount (0 when the text is shorter
				// than the window), and stores the clamped value for the next frame.
				if(scrollOffset + visibleCount <= lineCount && scrollOffset >= 0)
					font.drawWrapped(g, textX, textY, width, height, scrollOffset, text, justify);
				else
				if(scrollOffset + visibleCount > lineCount)
				{
					// For example, with lineCount 10, visibleCount 4 and scrollOffset 8, the
					// offset becomes 6; when lineCount is below visibleCount it becomes 0.
					scrollOffset = Math.max(0, lineCount - visibleCount);
					font.drawWrapped(g, textX, textY, width, height, scrollOffset, text, justify);
				} else
				if(scrollOffset < 0)
				{
					font.drawWrapped(g, textX, textY, width, height, 0, text, justify);
					scrollOffset = 0;
				}
				font.applyEffect(normalEffect);
			}
			drawCaption(g, font);
		} else
		if(visible && (type == 7 || type == 9))
		{
			if(text != null)
			{
				// layoutValue must run before drawLabelled, because that call reads drawX/drawY.
				layoutValue(lineCount, lineCount, font, valueText);
				switch(iconState)
				{
				case 0:
					font.applyEffect(normalEffect);
					break;

				case 1:
					g.drawImage(MenuRenderer.selectedButtonImage, 120, drawY + font.font.ascent - ((MenuRenderer.selectedButtonImage.getHeight() - font.textHeight(1)) + 3) / 2, Graphics.HCENTER | Graphics.TOP);
					font.applyEffect(activeEffect);
					break;

				case 2:
					g.drawImage(MenuRenderer.selectedButtonImage, 120, drawY + font.font.ascent - ((MenuRenderer.selectedButtonImage.getHeight() - font.textHeight(1)) + 3) / 2, Graphics.HCENTER | Graphics.TOP);
					font.applyEffect(activeEffect);
					break;
				}
				// editing is recomputed on every draw, and editMode 10 is the only value that
				// turns it on.
				if(editMode == 10)
					editing = true;
				else
					editing = false;
				// An exception from drawLabelled is printed and swallowed, so the effect is still
				// reset and the rest of the frame draws.
				try
				{
					font.drawLabelled(g, textX, textY, drawX, drawY + font.font.ascent, text, valueText, editing, cursorIndex, false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				font.applyEffect(normalEffect);
			}
			drawCaption(g, font);
		} else
		if(visible && type == 8)
		{
			if(text != null)
			{
				// Unlike 7 and 9, type 8 draws no highlight bar, uses pressedEffect for iconState
				// 2 and passes true as the last argument to drawLabelled.
				switch(iconState)
				{
				case 0:
					font.applyEffect(normalEffect);
					break;

				case 1:
					font.applyEffect(activeEffect);
					break;

				case 2:
					font.applyEffect(pressedEffect);
					break;
				}
				layoutValue(lineCount, lineCount, font, valueText);
				if(editMode == 10)
					editing = true;
				else
					editing = false;
				try
				{
					font.drawLabelled(g, textX, textY, drawX, drawY + font.font.ascent, text, valueText, editing, cursorIndex, true);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				font.applyEffect(normalEffect);
			}
			drawCaption(g, font);
		}
	}

	private void drawCaption(Graphics g, Settings font)
	{
		if(caption != null)
		{

			try
			{
				// The caption box sits two ascents plus 5 px below drawY, which only layoutValue
				// updates.
				captionY = drawY + (font.font.ascent << 1) + 5;

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			g.setColor(0, 0, 0);
			// The box is captionLines line heights plus one rowHeight tall; for example, 2 lines
			// of 12 with rowHeight 10 give 34, so the text block starts 17 - 12 = 5 px below the
			// top.
			captionHeight = captionLines * font.lineHeight + TextInputConfig.rowHeight;
			g.fillRoundRect(TextInputConfig.margin / 2, captionY, TextInputConfig.contentWidth, captionHeight, 15, 15);
			g.setColor(0, 0, 0);
			g.drawRoundRect(TextInputConfig.margin / 2, captionY, TextInputConfig.contentWidth, captionHeight , 15, 15);
			font.drawWrapped(g, TextInputConfig.margin / 2, captionY + captionHeight/ 2 - (captionLines * font.lineHeight) / 2, TextInputConfig.contentWidth, captionHeight, 0, caption, true);
		}
	}

	/**
	 * captionLines is assigned only here, so a caller that edits the caption buffer in place must
	 * call setCaption again for the box height to follow.
	 */
	public final void setCaption(StringBuffer string)
	{
		caption = string;
		if(caption != null)
		{
			Settings font = Settings.getInstance();
			// Lines are counted for the wrapped width contentWidth within a 297 px height, with
			// justification on, matching how drawCaption draws the caption.
			captionLines = font.wrapLines(TextInputConfig.contentWidth , 297 , caption, true);
		} else
		{
			// With a null caption, drawCaption draws nothing, so this 1 only keeps the count at a
			// valid default.
			captionLines = 1;
		}
	}

	public StringBuffer caption;
	public int captionY;
	public int captionLines;
	public int captionHeight;
	public boolean visible;
	/**
	 * The type chooses both the layout rules and the draw path: 1 to 9 as handled in layout and
	 * draw, and any other value draws nothing.
	 */
	public int type;
	/**
	 * Bits 1, 2 and 4 choose the horizontal position and bits 8, 0x10 and 0x20 the vertical one;
	 * bit 2 also turns on justification for wrapped text.
	 */
	public int align;
	public int margin;
	/**
	 * 0 is normal, and 1 and 2 are both drawn as active (type 8 draws 2 as pressed); the value is
	 * also passed to the overlay.
	 */
	public int iconState;
	public int anchor;
	public StringBuffer text;
	public int baseX;
	public int baseY;
	public int textX;
	public int textY;
	public int originX;
	public int originY;
	public MenuItem overlay;
	public int width;
	public int height;
	/**
	 * For wrapped types this is the total number of text lines, compared against visibleCount and
	 * scrollOffset to clamp scrolling and show the arrow.
	 */
	public int lineCount;
	public StringBuffer valueText;
	public StringBuffer hintText;
	public int cursorIndex;
	public int drawX;
	public int drawY;
	public int editMode;
	public boolean editing;
	public boolean enabledFlag;
	public MenuItem normalEffect;
	public MenuItem activeEffect;
	public MenuItem pressedEffect;
	public int textLeft;
	public int textTop;
	public boolean blinking;
	/**
	 * This is the first visible line of wrapped text; draw may rewrite it when it falls out of
	 * range.
	 */
	public int scrollOffset;
	public int visibleCount;
	private boolean justify;
	public boolean clipEnabled;
}
