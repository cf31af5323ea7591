/*
 * A console printer that puts a fixed prefix, such as "Session 3: ", before every println line.
 */
package sav.example.javaz;

import sav.parse.ConsolePrinter;

// Session printer for prefix printing

class MyPrinter extends ConsolePrinter {

  String info;

  MyPrinter(String info) {
    this.info=info;
  }

  @Override
  public void println(String s) {
    super.println(info+s);
  }
}
