/*
 * Empty interface; MemoryStorage implements it and StorageFacade holds its store through it.
 */
package app.storage.prefs;

public interface Storage {
}
