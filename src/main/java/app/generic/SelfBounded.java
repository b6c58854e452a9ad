package app.generic;

/**
 * An implementation names itself as C, as in class X implements SelfBounded<X>.
 */
public interface SelfBounded<C extends SelfBounded<C>> {
  // C : C türünü kabul eden generics 
  // (recursive *-bounded*)
}
