package text;

/** A source of text that MiscUtils.appendAndGet appends. */
public interface TextSource {
    String getText();
}
