package tv.vhx.util;

/**
 * EventBus event posted when an adapter is handed a fetched list of elements.
 */
public class FetchedEvent {
}
