// Stand-in for the third-party symantec.itools.multimedia.ScrollingText, which no registry
// serves: a plain AWT canvas that scrolls its messages upward, with only the members called.
package symantec.itools.multimedia;

import java.awt.Canvas;
import java.awt.Graphics;
import java.beans.PropertyVetoException;

public class ScrollingText extends Canvas {
	private String[] messages = new String[0];
	private int interval = 100;
	private int unit = 1;
	private int offset;
	private Thread scroller;

	public ScrollingText() {
	}

	public void setScrollInterval(int interval) throws PropertyVetoException {
		this.interval = Math.max(1, interval);
	}

	public void setScrollUnit(int unit) throws PropertyVetoException {
		this.unit = unit;
	}

	public void setMessageList(String[] messages) throws PropertyVetoException {
		this.messages = messages == null ? new String[0] : messages.clone();
		offset = 0;
		repaint();
	}

	/** The messages shown (read by tests). */
	public String[] getMessageList() {
		return messages.clone();
	}

	public void addNotify() {
		super.addNotify();
		scroller = new Thread(() -> {
			while (scroller == Thread.currentThread()) {
				offset += unit;
				repaint();
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		scroller.setDaemon(true);
		scroller.start();
	}

	public void removeNotify() {
		scroller = null;
		super.removeNotify();
	}

	public void paint(Graphics g) {
		int line = g.getFontMetrics().getHeight();
		int total = Math.max(1, line * messages.length + getHeight());
		int y = getHeight() - Math.floorMod(offset, total) + line;
		for (String m : messages) {
			g.drawString(m, 4, y);
			y += line;
		}
	}
}
