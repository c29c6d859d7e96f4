package c.b.a.a.a;

/**
 * Stand-in for the billing client's purchase details. The stand-in never completes a purchase, so
 * it never makes one.
 */
public class h {
}
