/*
 * Defines one runnable step whose run method may throw an IOException.
 */
package sav.parse;

import java.io.IOException;

abstract class Action {
	abstract void run() throws IOException;
}
