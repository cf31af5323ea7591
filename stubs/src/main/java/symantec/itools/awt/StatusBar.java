// Stand-in for the third-party symantec.itools.awt.StatusBar, which no registry serves:
// a plain AWT panel that shows its status text, with only the members this project calls.
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.beans.PropertyVetoException;

/**
 * Draws a flat rectangle in the border colour, then the text; the bevel style is stored but never
 * drawn in this stub, unlike the library class, which paints a bevelled border.
 */
public class StatusBar extends Panel {
	private String text = "";
	private Color borderColor = Color.gray;
	private int bevelStyle;
	private int padLeft, padRight, padTop, padBottom, iPadTop, iPadBottom;

	public StatusBar() {
	}

	public void setStatusText(String text) throws PropertyVetoException {
		this.text = text == null ? "" : text;
		repaint();
	}

	/** The text shown now (read by tests). */
	public String getStatusText() {
		return text;
	}

	public void clear() {
		text = "";
		repaint();
	}

	public void setBevelStyle(int style) throws PropertyVetoException {
		bevelStyle = style;
	}

	public void setBorderColor(Color color) throws PropertyVetoException {
		borderColor = color;
		repaint();
	}

	public void setIPadTop(int pad) throws PropertyVetoException {
		iPadTop = pad;
	}

	public void setIPadBottom(int pad) throws PropertyVetoException {
		iPadBottom = pad;
	}

	public void setPaddingLeft(int pad) throws PropertyVetoException {
		padLeft = pad;
	}

	public void setPaddingRight(int pad) throws PropertyVetoException {
		padRight = pad;
	}

	public void setPaddingTop(int pad) throws PropertyVetoException {
		padTop = pad;
	}

	public void setPaddingBottom(int pad) throws PropertyVetoException {
		padBottom = pad;
	}

	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(borderColor);
		g.drawRect(padLeft, padTop, w - padLeft - padRight - 1, h - padTop - padBottom - 1);
		g.setColor(getForeground());
		int ascent = g.getFontMetrics().getAscent();
		g.drawString(text, padLeft + 3, padTop + iPadTop + (h - padTop - padBottom - iPadTop - iPadBottom + ascent) / 2 - 1);
	}
}
