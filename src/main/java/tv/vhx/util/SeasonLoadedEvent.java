package tv.vhx.util;

/**
 * EventBus event posted when a collection's browse list (its seasons) has been loaded.
 */
public class SeasonLoadedEvent {
}
