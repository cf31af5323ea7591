// Stand-in for the third-party symantec.itools.multimedia.Firework, which no registry serves:
// a plain AWT canvas; the animation is not rebuilt.
package symantec.itools.multimedia;

import java.awt.Canvas;

public class Firework extends Canvas {
	public Firework() {
	}
}
