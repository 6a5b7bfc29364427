package app.factories;

/** What ServiceFactory provides: a new instance on each get(). */
final class DefaultService {
}
