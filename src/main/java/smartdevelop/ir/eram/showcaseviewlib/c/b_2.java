/*
 * Declares two plain enum constants, auto and center, with no fields or methods.
 */
package smartdevelop.ir.eram.showcaseviewlib.c;

public enum b_2 {
    auto,
    center
}
