package a.a.a.a.a;

/**
 * Stand-in for the weather library's exception listener (the library is gone).
 */
public interface f {
    /** onFailConnection(Exception). */
    void a(Exception e);

    /** onFailParsing(Exception). */
    void b(Exception e);
}
