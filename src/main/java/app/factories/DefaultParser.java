package app.factories;

/** What ParserFactory provides: a new instance on each get(). */
final class DefaultParser {
}
