/*
 * Holds a single static method that takes no arguments and does nothing.
 */
package app.driver.ui;

public final class Placeholder {
  public static void doNothing() {}
}
