package da;

/** A source of text that MiscUtils.appendAndGet appends. */
public interface a_2 {
    String n();
}
