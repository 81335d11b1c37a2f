package game.engine.core;

/**
 * The help pages: {title, text with | line breaks} per topic.
 */
public class TextData {

    public static String[][] helpEntries;
}
