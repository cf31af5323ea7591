package sav.outfit;

/**
 * Marker of the engine's lexical parts (Session, PropertyTable, TreeWalker2, Command,
 * CommandRunner, SearchExpression); the token codes they use are written inline.
 */
public interface Lexis {
}
