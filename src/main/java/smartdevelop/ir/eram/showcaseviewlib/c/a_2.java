/*
 * Declares three plain enum constants, outside, anywhere and targetView, with no state.
 */
package smartdevelop.ir.eram.showcaseviewlib.c;

public enum a_2 {
    outside,
    anywhere,
    targetView
}
